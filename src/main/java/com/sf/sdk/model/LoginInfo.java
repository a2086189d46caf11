/*
 * Mutable holder for one third-party sign-in: the caller fills it through the setters and the
 * login request reads it through the getters. Every field stays null, or 0 for loginType, until
 * its setter runs.
 */
package com.sf.sdk.model;

/**
 * A third-party sign-in result, sent to the SF server's third-party login.
 */
public class LoginInfo {
    private int loginType;
    private String userId;
    private String displayName;
    private String token;
    private String email;
    private String avatarUrl;

    public int getLoginType() {
        return loginType;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public void setLoginType(int val) {
        loginType = val;
    }

    public void setUserId(String val) {
        userId = val;
    }

    public void setDisplayName(String val) {
        displayName = val;
    }

    public void setToken(String val) {
        token = val;
    }

    public void setEmail(String val) {
        email = val;
    }

    public void setAvatarUrl(String val) {
        avatarUrl = val;
    }
}
