package com.microsoft.identity.client;

/** Stand-in for MSAL's IAccountIdentifier: the identifier of an account. */
public interface IAccountIdentifier {

    String getIdentifier();
}
