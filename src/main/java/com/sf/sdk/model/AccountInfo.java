/*
 * Immutable pair of the e-mail and password that AccountStore writes to preferences and reads
 * back, each kept exactly as passed, null included.
 */
package com.sf.sdk.model;

/**
 * An e-mail account as saved by AccountStore.
 */
public class AccountInfo {
    private final String email;
    private final String password;

    public AccountInfo(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
