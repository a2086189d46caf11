// Stand-in for Play services' GoogleSignInOptions: records whether the email and an id token are requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    boolean requestEmail;
    String idTokenClientId;

    public static final class Builder {
        private final GoogleSignInOptions o = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            o.requestEmail = base.requestEmail;
            o.idTokenClientId = base.idTokenClientId;
        }

        public Builder requestEmail() { o.requestEmail = true; return this; }

        public Builder requestIdToken(String serverClientId) { o.idTokenClientId = serverClientId; return this; }

        /**
         * Hands out the builder's own object each call; Play services builds a new instance per
         * build().
         */
        public GoogleSignInOptions build() { return o; }
    }
}
