package com.microsoft.identity.client.exception;

/** Stand-in for MSAL's MsalServiceException: an error that the service returned. */
public class MsalServiceException extends MsalException {

    public MsalServiceException(String message) {
        super(message);
    }
}
