/*
 * Pairs a signed-in MSAL account, possibly null, with its expiry time.
 */
package com.soltador.skfappkit

import com.microsoft.identity.client.IAccount

import java.util.Date

class AccountDetails(val iAccount: IAccount?, val expiresOn: Date)
