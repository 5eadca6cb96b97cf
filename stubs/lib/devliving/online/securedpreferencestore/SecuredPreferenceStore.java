package devliving.online.securedpreferencestore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for devliving's SecuredPreferenceStore, which no registry here serves: the shared
 * store that init sets up, its values kept in the SharedPreferences file of the given name. The
 * library's own encryption of the stored values is not rebuilt (the key prefix and seed are
 * unused): SKFAuthentication encrypts every value it stores itself.
 */
public class SecuredPreferenceStore {

    private static SecuredPreferenceStore sharedInstance;

    private final SharedPreferences preferences;

    private SecuredPreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String storeName, String keyPrefix, byte[] seedKey,
                            DefaultRecoveryHandler recoveryHandler) {
        sharedInstance = new SecuredPreferenceStore(
                context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE));
    }

    public static SecuredPreferenceStore getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("SecuredPreferenceStore is not initialized; call init first");
        }
        return sharedInstance;
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
