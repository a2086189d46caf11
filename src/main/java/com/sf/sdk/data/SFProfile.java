/*
 * Immutable snapshot of a user's uid, name, e-mail and account type, all set once by the
 * constructor.
 */
package com.sf.sdk.data;

/**
 * 当前用户的资料
 */
public class SFProfile {

    private final String uid;
    private final String name;
    private final String email;
    /**
     * A plain int code that nothing here checks.
     */
    private final int accountType;

    public SFProfile(String uid, String name, String email, int accountType) {
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.accountType = accountType;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getAccountType() {
        return accountType;
    }
}
