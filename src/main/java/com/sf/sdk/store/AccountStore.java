/*
 * Static access to one private preferences file, "sf_account", which holds two independent groups:
 * email and password, and uid and token. clearSession removes only the second group, so the login
 * form can still be filled after a logout. Every call needs SFSDKContext to already hold a
 * context.
 */
package com.sf.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.AccountInfo;

/**
 * Keeps the last e-mail account (to fill in the login form) and the session (to log in again at
 * the next start) in the app's preferences.
 */
public class AccountStore {

    private static SharedPreferences prefs() {
        return SFSDKContext.getInstance().getContext().getSharedPreferences("sf_account", Context.MODE_PRIVATE);
    }

    public static void saveAccount(AccountInfo info) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getAccount right after sees the new values; a null email removes the key, and
        // getAccount then returns null.
        prefs().edit().putString("email", info.getEmail()).putString("password", info.getPassword()).apply();
    }

    /**
     * Null when no account was saved.
     */
    public static AccountInfo getAccount() {
        String email = prefs().getString("email", null);
        // The email alone decides whether an account exists; a missing password comes back as an
        // empty string.
        return email == null ? null : new AccountInfo(email, prefs().getString("password", ""));
    }

    public static void saveSession(SFUser user) {
        // A user with a null uid removes the key, so getSession then returns null.
        prefs().edit().putString("uid", user.getUid()).putString("token", user.getToken()).apply();
    }

    /**
     * The saved uid and token as a user, or null.
     */
    public static SFUser getSession() {
        String uid = prefs().getString("uid", null);
        if (uid == null) {
            return null;
        }
        SFUser user = new SFUser();
        user.setUid(uid);
        // A missing token becomes an empty string rather than null.
        user.setToken(prefs().getString("token", ""));
        return user;
    }

    public static void clearSession() {
        prefs().edit().remove("uid").remove("token").apply();
    }
}
