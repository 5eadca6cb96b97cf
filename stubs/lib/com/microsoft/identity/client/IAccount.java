package com.microsoft.identity.client;

/** Stand-in for MSAL's IAccount: a signed-in account. */
public interface IAccount {

    String getUsername();

    IAccountIdentifier getHomeAccountIdentifier();
}
