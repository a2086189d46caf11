/*
 * Immutable pair of an account type code and its account name, both set once by the constructor.
 */
package com.sf.sdk.data;

/**
 * 绑定的账号: its type (1 visitor, 2 e-mail, 3 Google) and account name.
 */
public class SFAccount {

    private final int type;
    private final String account;

    public SFAccount(int type, String account) {
        this.type = type;
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }
}
