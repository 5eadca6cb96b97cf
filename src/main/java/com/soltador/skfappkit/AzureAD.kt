/*
 * Manages an Azure AD account through MSAL's PublicClientApplication and publishes the current
 * account, or null, through accountDetails LiveData, which the constructor observes for the
 * requesting activity. retrieveAccount reads the token, username, expiry and account identifier
 * through SKFAuthentication. If the expiry is still ahead, it posts the account; otherwise
 * invalidateAccount posts null, clears the stored values and, in AUTOMATIC mode, opens the login
 * activity. logout removes the matching cached account and deletes the stored properties.
 * setTimerForTokenExpiration runs invalidateAccount on a Timer thread at the expiry time.
 */
package com.soltador.skfappkit

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.microsoft.identity.client.PublicClientApplication

import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AzureAD(newClientId: String, mode: ImplementationMode, appCtx: Context, requestingActivity: AppCompatActivity, azureAccountLoaded: Observer<AccountDetails>) {

    /**
     * Read once in init to build azureApp; assigning it later does not rebuild the client.
     */
    var clientId: String = newClientId

    companion object {
        public const val azureUsernameKey = "azureUsername"
        public const val azureTokenKey = "azureToken"
        public const val azureExpiresOnKey = "azureExpiresOn"
        public const val azureAccountIdentifierKey = "azureAccountIdentifier"
        private val tag = "-AzureAD-"
    }
    private var token: String? = null
    private var expiresOn: String? = null
    private var username: String? = null
    private var accountIdentifier: String? = null
    /**
     * Decides whether invalidation opens the login screen; inside retrieveAccount, the
     * AuthenticationMode parameter shadows this name.
     */
    private lateinit var mode: ImplementationMode
    private lateinit var applicationContext: Context

    private var azureApp: PublicClientApplication? = null
    private var expirationTimer: Timer? = null

    private var securedKeystore = SKFAuthentication.getSecuredKeystore(appCtx)

    private fun mayShowLoginScreen() {
        if (mode == ImplementationMode.AUTOMATIC) {
            val loginIntent = Intent(applicationContext, AzureADLoginActivity::class.java)
            // Starting an activity from a non-activity context requires the new-task flag.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(loginIntent)
        }
    }

    private fun deleteAzureLoginDetails() {
        // Each key is removed in its own synchronously committed edit, so the keystore is cleared
        // before the login screen opens.
        securedKeystore.edit().remove(azureUsernameKey).commit()
        securedKeystore.edit().remove(azureTokenKey).commit()
        securedKeystore.edit().remove(azureExpiresOnKey).commit()
        securedKeystore.edit().remove(azureAccountIdentifierKey).commit()
    }

    fun retrieveAccount(mode: AuthenticationMode) {
        token = SKFAuthentication.retrieveEncryptedProperty(azureTokenKey, applicationContext, mode)
        username = SKFAuthentication.retrieveEncryptedProperty(azureUsernameKey, applicationContext, mode)
        expiresOn = SKFAuthentication.retrieveEncryptedProperty(azureExpiresOnKey, applicationContext, mode)
        accountIdentifier = SKFAuthentication.retrieveEncryptedProperty(azureAccountIdentifierKey, applicationContext, mode)
        // Without a stored token there is nothing to validate or reset
        if (token != null) {
            if (username != null && expiresOn != null &&
                    Date(expiresOn).after(Date())
            ) {
                // Date(String) parses the stored expiry, so it must be in a format that parser
                // accepts; azureApp was set in init.
                accountDetails.postValue(AccountDetails(azureApp!!.getAccount(accountIdentifier), Date(expiresOn)))
                Log.d(tag, "account for $username is still valid with home account: ${azureApp!!.getAccount(accountIdentifier)}")
            } else {
                invalidateAccount()
            }
        }
    }

    private fun invalidateAccount() {
        Log.d(tag, "account for $username is invalid and keystore information will be reset")
        // postValue is needed because this also runs on the expiration timer's background thread.
        accountDetails.postValue(null)
        deleteAzureLoginDetails()
        mayShowLoginScreen()
    }

    fun logout() {
        // value reflects a posted account only after it has been delivered on the main thread, so
        // an account posted just before may not be seen yet.
        if (accountDetails.value != null) {
            for (cachedAccount in azureApp!!.accounts) {
                // Accounts are matched by username and only the first match is removed; if nothing
                // matches, the stored properties are left in place.
                if (cachedAccount.username == accountDetails.value!!.iAccount?.username) {
                    Log.d(tag, "logging out account: ${accountDetails.value!!.iAccount?.username}")
                    azureApp!!.removeAccount(cachedAccount)
                    accountDetails.postValue(null)
                    SKFAuthentication.deleteProperty(azureTokenKey, applicationContext)
                    SKFAuthentication.deleteProperty(azureExpiresOnKey, applicationContext)
                    SKFAuthentication.deleteProperty(azureUsernameKey, applicationContext)
                    SKFAuthentication.deleteProperty(azureAccountIdentifierKey, applicationContext)
                    return
                }
            }
        }
    }

    lateinit var accountDetails: MutableLiveData<AccountDetails>

    init {
        azureApp = PublicClientApplication(appCtx, clientId)
        this.mode = mode
        applicationContext = appCtx
        accountDetails = MutableLiveData<AccountDetails>()
        // Observation follows the requesting activity's lifecycle, so the callback stops once that
        // activity is destroyed.
        accountDetails.observe(requestingActivity, azureAccountLoaded)
    }

    /**
     * run executes on the Timer's own thread and does nothing if azureAD was never set.
     */
    class ExpirationTimer : TimerTask() {
        var azureAD: AzureAD? = null
        override fun run() {
            azureAD?.invalidateAccount()
        }
    }

    private fun createExpirationTimer(): ExpirationTimer {
        val et = ExpirationTimer()
        et.azureAD = this
        return et
    }

    fun setTimerForTokenExpiration(expiration: Date?) {
        // A new login's timer replaces the one before, whose thread is stopped. A past expiration
        // runs the task at once, and expiration must not be null.
        expirationTimer?.cancel()
        val timer = Timer()
        expirationTimer = timer
        timer.schedule(createExpirationTimer(), expiration)
    }
}
