package com.microsoft.identity.client.exception;

/** Stand-in for MSAL's MsalException: a failed sign-in. */
public class MsalException extends Exception {

    public MsalException(String message) {
        super(message);
    }
}
