/*
 * Sends App Center "AppState" events when the app enters or leaves the foreground. It is
 * registered as both activity-lifecycle and component callbacks. It sends "Active" on the first
 * activity resume after being backgrounded, and "Inactive" when the system reports the UI hidden.
 * The appInForeground flag is shared between the two callbacks, so moving between activities
 * produces no repeat Active events.
 */
package com.soltador.analytics

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

import com.microsoft.appcenter.analytics.Analytics

class AppLifeCycleHandler : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Starts false, so the first resume after registration always reports Active.
     */
    private var appInForeground = false

    override fun onActivityPaused(activity: Activity?) {}
    override fun onActivityStopped(activity: Activity?) {}
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity?) {}
    override fun onActivityStarted(activity: Activity?) {}

    override fun onActivityResumed(activity: Activity?) {
        if (!appInForeground) {
            appInForeground = true
            Analytics.trackEvent("AppState", SKFAnalytics.Service.toMap("State", "Active"))
        }
    }

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false
            Analytics.trackEvent("AppState", SKFAnalytics.Service.toMap("State", "Inactive"))
        }
    }

    override fun onLowMemory() {}
    override fun onConfigurationChanged(newConfig: Configuration?) {}
}
