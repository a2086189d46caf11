// Stand-in for Play services' GoogleSignInClient: no Play services chooser answers its stand-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "standin.gms.auth.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("client_id", options.idTokenClientId)
                .putExtra("request_email", options.requestEmail);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        // Already complete when returned, unlike Play services, whose sign-out task finishes
        // asynchronously.
        return new Task<Void>(null, null) { };
    }
}
