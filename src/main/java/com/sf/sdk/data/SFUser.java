/*
 * Mutable logged-in user: the uid and token that userRequest sends back to the server, the display
 * and login names, a new-account flag and the account type.
 */
package com.sf.sdk.data;

/**
 * 登录用户
 */
public class SFUser {

    private String uid;
    private String token;
    private String name;
    private String loginName;
    /**
     * Stored as an int, and this class puts no limit on its value.
     */
    private int newAccount;
    /**
     * 1 visitor, 2 e-mail, 3 Google.
     */
    private int accountType;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getNewAccount() {
        return newAccount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setUid(String val) {
        uid = val;
    }

    public void setToken(String val) {
        token = val;
    }

    public void setName(String val) {
        name = val;
    }

    public void setLoginName(String val) {
        loginName = val;
    }

    public void setNewAccount(int val) {
        newAccount = val;
    }

    /**
     * AccountApi's user adapter calls this after parsing, with the type taken from the reply's
     * data object.
     */
    public void setAccountType(int val) {
        accountType = val;
    }
}
