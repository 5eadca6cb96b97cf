/*
 * Exercises the kit's authentication singleton under Robolectric with real plumbing. That means
 * encrypted preferences behind an installed key-store provider, fingerprint and lock-screen
 * shadows, and a PublicClientApplication whose next result is queued with setTestResult.
 * playTheHost resets the shared secure store, empties the client's account cache and clears the
 * Azure AD state before each test, as a new process would, and builds an activity to host sign-in.
 * login walks the sign-in screen through its button and any device-credential confirmation.
 * Outcomes reach the test through seen, which collects each AccountDetails, null included, passed
 * to the callback.
 */
package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static skf.catalogue.CatalogueTest.idle;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAccountIdentifier;
import com.microsoft.identity.client.PublicClientApplication;
import com.soltador.skfappkit.AccountDetails;
import com.soltador.skfappkit.AuthenticationMode;
import com.soltador.skfappkit.AzureADLoginActivity;
import com.soltador.skfappkit.ImplementationMode;
import com.soltador.skfappkit.SKFAuthentication;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;
import keystore.AndroidKeyStoreProvider;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 14 and 15: secure storage and Azure AD sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private static final SKFAuthentication auth = SKFAuthentication.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AccountDetails> seen = new ArrayList<>();
    private AppCompatActivity host;

    @Before
    public void playTheHost() throws Exception {
        // Must run before the secure store or KeyStore.getInstance("AndroidKeyStore") is used, as
        // the PINCODE key check relies on.
        AndroidKeyStoreProvider.install();
        // a new process: the shared store is set up again, with no signed-in state
        Field store = SecuredPreferenceStore.class.getDeclaredField("sharedInstance");
        // Nulling the static sharedInstance drops the store kept from an earlier test.
        store.setAccessible(true);
        store.set(null, null);
        // Each account left in the client cache is removed, so no earlier sign-in can be restored
        // here.
        PublicClientApplication cache = new PublicClientApplication(app, "");
        for (IAccount account : cache.getAccounts()) cache.removeAccount(account);
        // With no result queued, pressing login in errorCancelAndLogout ends in the no-internet
        // dialog instead of a sign-in.
        PublicClientApplication.setTestResult(null);
        auth.setAzureAD(null);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The home identifier is "id-" plus the name, so ann is expected back as id-ann under
     * azureAccountIdentifier.
     */
    private static IAccount account(String name) {
        return new IAccount() {
            public String getUsername() {
                return name;
            }

            public IAccountIdentifier getHomeAccountIdentifier() {
                return () -> "id-" + name;
            }
        };
    }

    /**
     * The fingerprint feature flag is always on, so only the three arguments decide. Keyguard and
     * device security are set together, so one flag covers both.
     */
    private void biometrics(boolean hardware, boolean enrolled, boolean secure) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(hardware);
        fingerprints.setDefaultFingerprints(enrolled ? 1 : 0);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(secure);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
    }

    /**
     * Reads in BIOMETRIC mode; an absent or cleared value comes back as null.
     */
    private String stored(String key) {
        return auth.retrieveEncryptedProperty(key, app, AuthenticationMode.BIOMETRIC);
    }

    private AzureADLoginActivity login(String user, long expiresIn) {
        // With biometrics available, sign-in may start a confirm-credential request; if it does,
        // it is answered with RESULT_OK so sign-in can finish.
        biometrics(true, true, true);
        // The next token request returns this result, with an expiry expiresIn milliseconds from
        // now.
        PublicClientApplication.setTestResult(new AuthenticationResult(account(user), "token-" + user, new Date(System.currentTimeMillis() + expiresIn)));
        AzureADLoginActivity login = CatalogueTest.open(AzureADLoginActivity.class, new Intent(app, AzureADLoginActivity.class));
        login.findViewById(R.id.buttonLogin).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(login).getNextStartedActivityForResult();
        if (confirm != null) {
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
            shadowOf(login).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        }
        // Runs the main-looper work posted after sign-in so that the account has reached seen
        // before the caller checks it.
        idle();
        return login;
    }

    @Test
    public void valuesAreStoredEncryptedAndReadBack() throws Exception {
        // Values stored without authentication must read back unchanged and stay separate per key.
        // The azureStore preferences must not hold them as plain text, and an unknown key reads as
        // null.
        auth.storeEncryptedPropertyWithoutAuthentication("note", "plain text", app);
        assertEquals("plain text", auth.retrieveEncryptedPropertyWithoutAuthentication("note", app));
        auth.storeEncryptedPropertyWithoutAuthentication("other", "more text", app);
        assertEquals("plain text", auth.retrieveEncryptedPropertyWithoutAuthentication("note", app));
        assertEquals("more text", auth.retrieveEncryptedPropertyWithoutAuthentication("other", app));
        String raw = app.getSharedPreferences("azureStore", 0).getString("note", null);
        assertFalse(raw, raw.contains("plain text"));
        assertNull(auth.retrieveEncryptedPropertyWithoutAuthentication("missing", app));

        List<String> done = new ArrayList<>();
        // Writing in PINCODE mode must create a key under PINCODE_MASTER_KEY and call the block
        // once with the value written.
        auth.writePropertyAndDo("pin", "1234", app, AuthenticationMode.PINCODE, value -> {
            done.add(value);
            return Unit.INSTANCE;
        });
        assertEquals(List.of("1234"), done);
        KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);
        assertTrue(keystore.containsAlias("PINCODE_MASTER_KEY"));
        assertFalse(app.getSharedPreferences("azureStore", 0).getString("pin", "").contains("1234"));
        auth.identifyUserForReading("pin", app, AuthenticationMode.PINCODE, value -> {
            done.add(value);
            return Unit.INSTANCE;
        });
        assertEquals(List.of("1234", "1234"), done);
        // The PINCODE value does not read back in NONE mode; that call returns null.
        assertNull(auth.retrieveEncryptedProperty("pin", app, AuthenticationMode.NONE));

        // Once deleted, the value is gone even in the mode it was written with.
        auth.deleteProperty("pin", app);
        assertNull(auth.retrieveEncryptedProperty("pin", app, AuthenticationMode.PINCODE));
    }

    @Test
    public void biometricsNeedHardwareAnEnrolledFingerprintAndASecureLockScreen() {
        // Each later case turns off one condition, and any single one missing must make biometrics
        // unusable.
        biometrics(true, true, true);
        assertTrue(auth.canUseBiometrics(app));
        biometrics(false, true, true);
        assertFalse(auth.canUseBiometrics(app));
        biometrics(true, false, true);
        assertFalse(auth.canUseBiometrics(app));
        biometrics(true, true, false);
        assertFalse(auth.canUseBiometrics(app));
    }

    @Test
    public void loginStoresTheAccountAndItsExpiryTimerClearsIt() throws Exception {
        // seen::add records every account update, so the latest one is always at the end of seen.
        auth.setupAzureAD("client-id", ImplementationMode.MANUAL, app, host, seen::add);
        // A three-second expiry lets the test wait out the expiry timer quickly.
        AzureADLoginActivity login = login("ann", 3000);
        assertTrue(login.isFinishing());
        AccountDetails details = seen.get(seen.size() - 1);
        assertEquals("ann", details.getIAccount().getUsername());
        assertEquals("token-ann", stored("azureToken"));
        assertEquals("ann", stored("azureUsername"));
        assertEquals("id-ann", stored("azureAccountIdentifier"));
        // The expiry is stored as Date.toString text, so it is compared in that form.
        assertEquals(details.getExpiresOn().toString(), stored("azureExpiresOn"));

        // Sleeps until half a second past the expiry, never a negative time, then idles so the
        // timer's posted work runs; the last update must then be null and the token gone.
        Thread.sleep(Math.max(0, details.getExpiresOn().getTime() - System.currentTimeMillis()) + 500);
        idle();
        assertNull(seen.get(seen.size() - 1));
        assertNull(stored("azureToken"));
    }

    @Test
    public void withoutBiometricsTheLoginIsHandedOnAtOnce() {
        auth.setupAzureAD("client-id", ImplementationMode.MANUAL, app, host, seen::add);
        // Biometrics are switched off after setup. No credential is confirmed, sign-in finishes at
        // once, and the token reads back even in NONE mode.
        biometrics(false, false, false);
        PublicClientApplication.setTestResult(new AuthenticationResult(account("cy"), "token-cy", new Date(System.currentTimeMillis() + 3600_000)));
        AzureADLoginActivity login = CatalogueTest.open(AzureADLoginActivity.class, new Intent(app, AzureADLoginActivity.class));
        login.findViewById(R.id.buttonLogin).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertEquals("cy", seen.get(seen.size() - 1).getIAccount().getUsername());
        assertEquals("token-cy", auth.retrieveEncryptedProperty("azureToken", app, AuthenticationMode.NONE));
    }

    @Test
    public void aStoredAccountIsRestoredUntilItExpires() {
        // An account an hour from expiry, known to the client through acquireToken and stored
        // through handleAzureLoggedIn, must be handed to seen with its expiry.
        Date expiry = new Date(System.currentTimeMillis() + 3600_000);
        AuthenticationResult result = new AuthenticationResult(account("ann"), "token-ann", expiry);
        PublicClientApplication.setTestResult(result);
        // The callback ignores the outcome; only the queued result taken by the client matters.
        new PublicClientApplication(app, "client-id").acquireToken(host, new String[0], new Callback());
        auth.handleAzureLoggedIn(result, app, AuthenticationMode.BIOMETRIC);
        auth.setupAzureAD("client-id", ImplementationMode.MANUAL, app, host, seen::add);
        auth.retrieveAzureADAccount(AuthenticationMode.BIOMETRIC);
        idle();
        assertEquals("ann", seen.get(0).getIAccount().getUsername());
        assertEquals(expiry.toString(), seen.get(0).getExpiresOn().toString());

        // In every mode, an account that expired a second ago must be cleared: seen gets null and
        // the token is removed. MANUAL starts nothing, while the other modes open the login screen
        // with FLAG_ACTIVITY_NEW_TASK.
        for (ImplementationMode mode : ImplementationMode.values()) {
            // Clearing the Azure AD state lets setupAzureAD start over for each mode.
            auth.setAzureAD(null);
            auth.handleAzureLoggedIn(new AuthenticationResult(account("bob"), "token-bob", new Date(System.currentTimeMillis() - 1000)), app, AuthenticationMode.BIOMETRIC);
            auth.setupAzureAD("client-id", mode, app, host, seen::add);
            auth.retrieveAzureADAccount(AuthenticationMode.BIOMETRIC);
            idle();
            assertNull(seen.get(seen.size() - 1));
            assertNull(stored("azureToken"));
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (mode == ImplementationMode.MANUAL) {
                assertNull(opened);
            } else {
                assertEquals(AzureADLoginActivity.class.getName(), opened.getComponent().getClassName());
                assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
        }
    }

    /**
     * Outcomes are ignored; only the token request itself is needed.
     */
    private static class Callback implements AuthenticationCallback {
        public void onSuccess(AuthenticationResult result) {}
        public void onError(com.microsoft.identity.client.exception.MsalException exception) {}
        public void onCancel() {}
    }

    @Test
    public void errorCancelAndLogout() throws Exception {
        auth.setupAzureAD("client-id", ImplementationMode.MANUAL, app, host, seen::add);
        // No result is queued here, so pressing login gives the no-internet dialog and leaves the
        // account null.
        AzureADLoginActivity login = CatalogueTest.open(AzureADLoginActivity.class, new Intent(app, AzureADLoginActivity.class));
        login.findViewById(R.id.buttonLogin).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.loginNoInternetMessage), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertNull(auth.getAzureAD().accountDetails.getValue());
        // Confirming the dialog finishes the login screen.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(login.isFinishing());

        login("ann", 3600_000);
        assertNotNull(auth.getAzureAD().accountDetails.getValue());
        AzureADLoginActivity again = CatalogueTest.open(AzureADLoginActivity.class, new Intent(app, AzureADLoginActivity.class));
        // Reached by reflection. A cancel from the interactive callback clears the account but
        // leaves the screen open; only the cancel button finishes it.
        Method callback = AzureADLoginActivity.class.getDeclaredMethod("getAuthInteractiveCallback");
        callback.setAccessible(true);
        ((AuthenticationCallback) callback.invoke(again)).onCancel();
        assertNull(auth.getAzureAD().accountDetails.getValue());
        assertFalse(again.isFinishing());
        again.findViewById(R.id.buttonAzureADCancel).performClick();
        assertTrue(again.isFinishing());

        login("ann", 3600_000);
        // Logout must clear the account update, the stored token and every account in the client
        // cache.
        auth.logoutAzureAD();
        idle();
        assertNull(seen.get(seen.size() - 1));
        assertNull(stored("azureToken"));
        assertTrue(new PublicClientApplication(app, "client-id").getAccounts().isEmpty());
    }
}
