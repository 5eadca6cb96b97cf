/*
 * Authentication modes that AzureAD.retrieveAccount passes when reading encrypted properties.
 */
package com.soltador.skfappkit

enum class AuthenticationMode {
    BIOMETRIC,
    PINCODE,
    NONE
}
