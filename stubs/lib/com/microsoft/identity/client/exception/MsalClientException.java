package com.microsoft.identity.client.exception;

/** Stand-in for MSAL's MsalClientException: a failure on the client side. */
public class MsalClientException extends MsalException {

    public MsalClientException(String message) {
        super(message);
    }
}
