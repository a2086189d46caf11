// Stand-in for Play services' GoogleSignInAccount: read from a stand-in chooser answer; no photo, expires in 1 h.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Intent answer;
    private final long expiresAt = System.currentTimeMillis() + 3600_000L;

    GoogleSignInAccount(Intent answer) { this.answer = new Intent(answer); }

    public String getId() { return answer.getStringExtra("id"); }

    public String getDisplayName() { return answer.getStringExtra("display_name"); }

    /**
     * Gives the answer's token even if unrequested; Play services returns null without
     * requestIdToken.
     */
    public String getIdToken() { return answer.getStringExtra("id_token"); }

    public String getEmail() { return answer.getStringExtra("email"); }

    public Uri getPhotoUrl() { return null; }

    public boolean isExpired() { return System.currentTimeMillis() >= expiresAt; }
}
