/*
 * Signs the user in to Azure AD through MSAL, asking for the Microsoft Graph User.Read scope, and
 * hands the result to SKFAuthentication. onCreate builds the PublicClientApplication only when
 * SKFAuthentication.azureAD and its clientId are both non-null; otherwise azureApp stays null and
 * the login button does nothing. On success with biometrics available, the result is parked in a
 * field and a crypto-object request is started under loginRequest, and a matching onActivityResult
 * then completes the login. Without biometrics the login is completed at once. Every other
 * activity result goes to MSAL's redirect handler so its interactive flow can finish.
 */
package com.soltador.skfappkit

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.AuthenticationResult
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException

class AzureADLoginActivity : AppCompatActivity(), View.OnClickListener {
    private var azureApp: PublicClientApplication? = null

    /**
     * Holds the login between onSuccess and onActivityResult; while it is null, a loginRequest
     * result is ignored and the activity stays open.
     */
    private var authenticationResult: AuthenticationResult? = null
    val tag = "AzureADLoginActivity"
    /**
     * Request code passed to initiateGettingCryptoObject; onActivityResult uses it to keep that
     * result away from MSAL's redirect handler.
     */
    val loginRequest = 100
    override fun onClick(v: View?) {
        if (v?.id == R.id.buttonLogin) {
            azureApp?.acquireToken(this, arrayOf("https://graph.microsoft.com/User.Read"), getAuthInteractiveCallback())
        }
    }

    private fun getAuthInteractiveCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: AuthenticationResult) {
                Log.d(tag, "success")

                if (SKFAuthentication.canUseBiometrics(applicationContext)) {
                    this@AzureADLoginActivity.authenticationResult = authenticationResult

                    SKFAuthentication.initiateGettingCryptoObject(loginRequest, applicationContext, this@AzureADLoginActivity)
                } else {
                    // Without biometrics the login is handed on at once, kept under a key that
                    // needs no user authentication.
                    SKFAuthentication.handleAzureLoggedIn(authenticationResult, applicationContext, AuthenticationMode.NONE)
                    finish()
                }

            }

            override fun onError(exception: MsalException) {
                // Clears any account details before the dialog is shown; the dialog cannot be
                // cancelled, so its only button is the way out, and that button closes the
                // activity.
                SKFAuthentication.azureAD?.accountDetails?.value = null
                Log.e(tag, "Login error: " + exception.message)
                val builder = AlertDialog.Builder(this@AzureADLoginActivity)
                builder.setTitle(getString(R.string.loginNoInternetTitle)).setMessage(getString(R.string.loginNoInternetMessage))
                        .setPositiveButton(getString(R.string.okTitle), object: DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface?, which: Int) { finish() }}).setCancelable(false)
                builder.show()
                if (exception is MsalClientException) {

                } else if (exception is MsalServiceException) {

                }
            }

            override fun onCancel() {
                // Unlike onError, a cancel leaves the activity open, so the user can tap login
                // again or use the cancel button.
                SKFAuthentication.azureAD?.accountDetails?.value = null
                Log.d(tag, "Authentication cancelled by the user")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_azure_adlogin)

        SKFAuthentication.azureAD?.let { azureAD ->
            azureAD.clientId?.let {
                Log.d(tag, "create azure app with client id: $it")

                azureApp = PublicClientApplication(this, it)
            }
        }

        findViewById<TextView>(R.id.buttonAzureADCancel).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()

        val restrictionsMgr = getSystemService(Context.USER_SERVICE) as UserManager
        Log.d("SharedDevices", "Restrictions found: ${restrictionsMgr.getApplicationRestrictions(packageName).size()}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == loginRequest) {
            val authResult = authenticationResult
            if (authResult != null) {
                // Below API 23 the login is not handed on here, but the activity still finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SKFAuthentication.handleAzureLoggedIn(authResult, applicationContext, AuthenticationMode.BIOMETRIC)
                }

                Log.d(tag, "finishing")
                finish()

            }
        } else {
            // Any code other than loginRequest is treated as MSAL's own redirect.
            azureApp?.handleInteractiveRequestRedirect(requestCode, resultCode, data)
        }
    }
}
