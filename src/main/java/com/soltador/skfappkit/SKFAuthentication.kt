/*
 * Encrypts string properties and stores them in a SecuredPreferenceStore file, with an AES/CBC
 * master key chosen per AuthenticationMode. For PINCODE and BIOMETRIC the key lives in the Android
 * keystore and needs user authentication within the previous 60 seconds, which
 * initiateGettingCryptoObject prompts for. The "WithoutAuthentication" methods instead keep a
 * generated AES key Base64-encoded in the same preference store. Azure sign-in results enter
 * through handleAzureLoggedIn, which updates the shared azureAD instance and stores the account
 * id, token, username and expiry encrypted. The azureAD field is set by setupAzureAD, and Azure
 * calls made before that are skipped through the null checks.
 */
package com.soltador.skfappkit

import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.Observer

import com.microsoft.identity.client.AuthenticationResult

import devliving.online.securedpreferencestore.DefaultRecoveryHandler
import devliving.online.securedpreferencestore.SecuredPreferenceStore

import java.security.KeyStore

import javax.crypto.BadPaddingException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object SKFAuthentication {
    private val keyPrefix = "vss"
    private val storeFileName = "azureStore"
    private val seedKey = "SecuredSeedData".toByteArray()
    private var tag = "SKFAuthentication"
    /**
     * One wrapper serves every encrypt and decrypt call, and its block mode and padding match
     * those set on keystore keys in createAndStoreMasterKey.
     */
    private var cipher = CipherWrapper("AES/CBC/PKCS7Padding")
    var azureAD: AzureAD? = null

    /**
     * Created on first use; load(null) must run before an AndroidKeyStore instance can be queried.
     */
    private val androidKeystore: KeyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
    }

    /**
     * True only when all three hold: fingerprint hardware is present, at least one fingerprint is
     * enrolled, and the lock screen is secure.
     */
    fun canUseBiometrics(context: Context): Boolean {
        val fingerprintManager = FingerprintManagerCompat.from(context)
        if (!fingerprintManager.isHardwareDetected || !fingerprintManager.hasEnrolledFingerprints()) return false
        return canUsePincode(context)
    }

    private fun canUsePincode(context: Context): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (keyguardManager.isKeyguardSecure) return true
        return false
    }

    // Azure specific authentication
    private fun storeAzureAccountDetails(
        result: AuthenticationResult,
        context: Context,
        mode: AuthenticationMode
    ) {
        // All four values use the same mode, so reading them back needs that same mode's key;
        // expiresOn is stored as its toString text.
        storeEncryptedProperty(
            AzureAD.azureAccountIdentifierKey,
            result.account.homeAccountIdentifier.identifier,
            context,
            mode
        )
        storeEncryptedProperty(AzureAD.azureTokenKey, result.accessToken, context, mode)
        storeEncryptedProperty(AzureAD.azureUsernameKey, result.account.username, context, mode)
        storeEncryptedProperty(AzureAD.azureExpiresOnKey, result.expiresOn.toString(), context, mode)
        azureAD?.let {
            it.setTimerForTokenExpiration(result.expiresOn)
        }
    }

    //  master generation and storage
    private fun getMasterKeyAliasFromMode(mode: AuthenticationMode): String {
        return when (mode) {
            AuthenticationMode.PINCODE -> "PINCODE_MASTER_KEY"
            AuthenticationMode.BIOMETRIC -> "BIOMETRIC_MASTER_KEY"
            AuthenticationMode.NONE -> "NONE_MASTER_KEY"
        }
    }

    /**
     * Generates a 256-bit AES key outside the keystore and commits its Base64 form under the
     * mode's alias, replacing any key already stored there.
     */
    fun createAndStoreMasterKeyWithoutAuthentication(
        mode: AuthenticationMode,
        context: Context
    ): SecretKey {
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256)
        val key = keyGenerator.generateKey()
        val keyAlias = getMasterKeyAliasFromMode(mode)

        getSecuredKeystore(context).edit()
            .putString(keyAlias, Base64.encodeToString(key.encoded, Base64.DEFAULT))
            .commit()
        Log.d(tag, "CREATED and SAVED master key for without user authentication")
        return key
    }

    /**
     * generateKey also saves the key inside the Android keystore under the alias, which is how
     * safelyProvideMasterKey finds it afterwards. Only BIOMETRIC and PINCODE keys require
     * authentication, and such a key stays usable for 60 seconds after the user confirms their
     * credentials.
     */
    fun createAndStoreMasterKey(mode: AuthenticationMode): SecretKey {
        val keyGenerator = KeyGenerator.getInstance("AES")
        val keyAlias = getMasterKeyAliasFromMode(mode)

        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(
                    mode == AuthenticationMode.BIOMETRIC || mode == AuthenticationMode.PINCODE
                )
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationValidityDurationSeconds(60)
                .build()
        )
        Log.d(tag, "CREATED and SAVED master key for user authentication")
        return keyGenerator.generateKey()
    }

    /**
     * Shows the system screen for confirming device credentials; the outcome comes back to the
     * activity's onActivityResult with the given requestCode.
     */
    fun initiateGettingCryptoObject(
        requestCode: Int,
        context: Context,
        activity: AppCompatActivity
    ) {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val authIntent = keyguardManager.createConfirmDeviceCredentialIntent(
            "Please verify your identity",
            "Use any of the available authentication methods"
        )
        activity.startActivityForResult(
            authIntent,
            requestCode
        )
    }

    //  encrypt
    private fun storeEncryptedProperty(
        propertyKey: String,
        propertyValue: String,
        context: Context,
        mode: AuthenticationMode
    ) {
        // The mode's keystore key is fetched, or created if absent, before encrypting; the
        // ciphertext then overwrites any value under propertyKey.
        val masterKey: SecretKey? = safelyProvideMasterKey(mode)
        val encryptedProperty = cipher.encrypt(propertyValue, masterKey, true)
        getSecuredKeystore(context)
            .edit()
            .putString(propertyKey, encryptedProperty)
            .commit()
        Log.d(tag, "stored property $propertyKey WITH authentication")
    }

    fun storeEncryptedPropertyWithoutAuthentication(
        propertyKey: String,
        propertyValue: String,
        context: Context
    ) {
        // The key stored under the NONE alias is reused, so earlier properties stay readable; the
        // first call generates it.
        val keyAlias: String = getMasterKeyAliasFromMode(AuthenticationMode.NONE)
        val storedKey = getSecuredKeystore(context).getString(keyAlias, null)
        val masterKey: SecretKey = if (storedKey != null) {
            SecretKeySpec(Base64.decode(storedKey, Base64.DEFAULT), "AES")
        } else {
            val keyGen = KeyGenerator.getInstance("AES")
            keyGen.init(256)
            keyGen.generateKey()
        }
        val encryptedBase64EncodedKey: String = Base64.encodeToString(masterKey.encoded, Base64.DEFAULT)

        // store the key in keyStore
        getSecuredKeystore(context).edit().putString(keyAlias, encryptedBase64EncodedKey).commit()

        // encrypt the property
        val encryptedProperty = cipher.encrypt(propertyValue, masterKey, true)

        // store the property
        getSecuredKeystore(context).edit().putString(propertyKey, encryptedProperty).commit()
        Log.d(tag, "stored property $propertyKey WITHOUT authentication")
    }

    /**
     * Looks up the alias, creates the key if it is missing, then reads it back from the keystore;
     * null comes back only when both lookups find nothing.
     */
    private fun safelyProvideMasterKey(
        mode: AuthenticationMode
    ): SecretKey? {
        val keyAlias = getMasterKeyAliasFromMode(mode)

        // Keystore entries carry no password, hence null.
        val existingKey = androidKeystore.getKey(keyAlias, null) as SecretKey?
        if (existingKey != null) return existingKey

        createAndStoreMasterKey(mode)

        val newKey = androidKeystore.getKey(keyAlias, null) as SecretKey?
        if (newKey != null) return newKey
        return null
    }

    // decrypt
    fun retrieveEncryptedProperty(key: String, context: Context, mode: AuthenticationMode): String? {
        // Reading never creates a key: a missing key or a missing stored value yields null. A
        // BadPaddingException, as when the value was encrypted under a different key, also yields
        // null, while other exceptions propagate.
        val keyAlias = getMasterKeyAliasFromMode(mode)
        val masterKey = androidKeystore.getKey(keyAlias, null) as SecretKey?

        masterKey?.let {
            val encryptedProperty = getSecuredKeystore(context).getString(key, null)
            encryptedProperty?.let {
                return try {
                    cipher.decrypt(encryptedProperty, masterKey, true)
                } catch (bpe: BadPaddingException) {
                    Log.d(tag, bpe.cause.toString())
                    null
                }
            }
        }
        return null
    }

    fun retrieveEncryptedPropertyWithoutAuthentication(key: String, context: Context): String? {
        // find the key
        val keyAlias = getMasterKeyAliasFromMode(AuthenticationMode.NONE)
        // Returns null when either the stored key or the property is missing; decryption errors
        // are not caught here.
        val encryptedKey = getSecuredKeystore(context).getString(keyAlias, null)

        encryptedKey?.let {
            // decode the base64-encoded key
            val decodedKey = Base64.decode(encryptedKey, Base64.DEFAULT)
            // rebuild the master key
            val masterKeySpec = SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")

            // find the property
            val encryptedProperty = getSecuredKeystore(context).getString(key, null)
            encryptedProperty?.let {
                // decrypt the property
                return cipher.decrypt(encryptedProperty, masterKeySpec, true)
            }
        }
        return null
    }

    fun deleteProperty(key: String, context: Context) {
        // Removes only the property, so the master keys stay in place.
        getSecuredKeystore(context).edit().remove(key).commit()
    }

    // storage
    fun getSecuredKeystore(context: Context): SecuredPreferenceStore {
        // getSharedInstance throws IllegalStateException until the store is initialized, so the
        // first call sets it up with the file name, prefix and seed, and later calls ignore the
        // context.
        return try {
            SecuredPreferenceStore.getSharedInstance()
        } catch (isl: IllegalStateException) {
            SecuredPreferenceStore.init(
                context,
                storeFileName,
                keyPrefix,
                seedKey,
                DefaultRecoveryHandler()
            )
            SecuredPreferenceStore.getSharedInstance()
        }
    }

    //  UI
    fun identifyUserForReading(
        key: String,
        context: Context,
        mode: AuthenticationMode,
        prop: (String?) -> Unit
    ) {
        // Runs synchronously; the callback gets null in every case where retrieveEncryptedProperty
        // returns null.
        prop.invoke(retrieveEncryptedProperty(key, context, mode))
    }

    fun writePropertyAndDo(
        key: String,
        value: String,
        context: Context,
        mode: AuthenticationMode,
        prop: (String) -> Unit
    ) {
        // The callback gets the plaintext value, and only after the write returns; if storing
        // throws, it is not called.
        storeEncryptedProperty(key, value, context, mode)
        prop.invoke(value)
    }

    // Azure AD

    fun setupAzureAD(
        clientId: String,
        implementationMode: ImplementationMode,
        context: Context,
        activity: AppCompatActivity,
        observer: Observer<AccountDetails>
    ) {
        // Replaces any earlier instance, so later Azure calls go to the newest one.
        azureAD = AzureAD(clientId, implementationMode, context, activity, observer)
    }

    fun retrieveAzureADAccount(authenticationModeFromKeychainMode: AuthenticationMode) {
        azureAD?.retrieveAccount(authenticationModeFromKeychainMode)
    }

    fun logoutAzureAD() {
        azureAD?.logout()
    }

    fun handleAzureLoggedIn(
        authenticationResult: AuthenticationResult,
        context: Context,
        mode: AuthenticationMode
    ) {
        // The account details value is updated first and the encrypted account data is written
        // afterwards; with no azureAD set, only the storage step runs.
        azureAD?.let {
            it.accountDetails?.let {
                it.value = AccountDetails(
                    authenticationResult.account,
                    authenticationResult.expiresOn
                )
            }
        }
        storeAzureAccountDetails(authenticationResult, context, mode)
    }
}
