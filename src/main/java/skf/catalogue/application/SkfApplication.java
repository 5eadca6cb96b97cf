/*
 * An Application subclass whose onCreate only calls the superclass.
 */
package skf.catalogue.application;

import android.app.Application;

public class SkfApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
