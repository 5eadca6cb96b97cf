package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.microsoft.identity.client.exception.MsalClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for MSAL's PublicClientApplication (a sign-in service, out of reach here), with
 * the members that the app calls. With no service, acquireToken reports an MsalClientException,
 * unless a test's own call to setTestResult has given the result it is to return; the accounts
 * it returned are kept, one per account as MSAL's cache keeps them, until removeAccount.
 */
public class PublicClientApplication {

    private static AuthenticationResult testResult;
    private static final List<IAccount> accounts = new ArrayList<>();

    public PublicClientApplication(Context context, String clientId) {
    }

    /** For tests only: the result that the next sign-ins return; null to report the error again. */
    public static void setTestResult(AuthenticationResult result) {
        testResult = result;
    }

    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        if (testResult == null) {
            callback.onError(new MsalClientException("The sign-in service cannot be reached"));
            return;
        }
        // the cache holds one entry per account, as MSAL's does
        accounts.remove(getAccount(testResult.getAccount().getHomeAccountIdentifier().getIdentifier()));
        accounts.add(testResult.getAccount());
        callback.onSuccess(testResult);
    }

    public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
        // No interactive request is ever pending without the service.
    }

    public IAccount getAccount(String homeAccountIdentifier) {
        for (IAccount account : accounts) {
            if (account.getHomeAccountIdentifier().getIdentifier().equals(homeAccountIdentifier)) {
                return account;
            }
        }
        return null;
    }

    public List<IAccount> getAccounts() {
        return new ArrayList<>(accounts);
    }

    public boolean removeAccount(IAccount account) {
        return accounts.remove(account);
    }
}
