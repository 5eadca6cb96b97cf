package com.microsoft.identity.client;

import java.util.Date;

/** Stand-in for MSAL's AuthenticationResult: the account, its access token and the token's expiry. */
public class AuthenticationResult {

    private final IAccount account;
    private final String accessToken;
    private final Date expiresOn;

    public AuthenticationResult(IAccount account, String accessToken, Date expiresOn) {
        this.account = account;
        this.accessToken = accessToken;
        this.expiresOn = expiresOn;
    }

    public IAccount getAccount() {
        return account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }
}
