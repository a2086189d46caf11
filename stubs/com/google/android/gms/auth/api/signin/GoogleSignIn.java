// Stand-in for Play services' GoogleSignIn: with no account chooser, its answer is made by buildChooserAnswer;
// the last signed-in account is kept in process memory.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public final class GoogleSignIn {
    private static GoogleSignInAccount last;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Run/test hook: the intent the account chooser answers with once this account is picked. */
    public static Intent buildChooserAnswer(String id, String displayName, String email) {
        // An unsigned JWT ("alg": "none") carrying the account's id and email.
        String claims = "{\"sub\":" + JSONObject.quote(id) + ",\"email\":" + JSONObject.quote(email) + "}";
        String idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims) + ".";
        return new Intent(GoogleSignInClient.ACTION_SIGN_IN).putExtra("id", id)
                .putExtra("display_name", displayName).putExtra("email", email).putExtra("id_token", idToken);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(12501)) { }; // canceled
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data);
        synchronized (GoogleSignIn.class) { last = account; }
        return new Task<GoogleSignInAccount>(account, null) { };
    }

    /**
     * Finds only an account signed in during this process, while the real call also returns one
     * saved by an earlier run.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) { return last; }

    static synchronized void signOut() { last = null; }

    private static String base64Url(String s) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), flags);
    }
}
