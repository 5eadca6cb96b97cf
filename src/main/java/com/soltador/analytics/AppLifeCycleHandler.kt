package com.soltador.analytics

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

import com.microsoft.appcenter.analytics.Analytics

/**
 * Reports app-wide foreground and background changes, not per-activity ones, so it is registered
 * for both activity and memory callbacks.
 */
class AppLifeCycleHandler : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private var appInForeground = false

    override fun onActivityPaused(p0: Activity?) {}
    override fun onActivityStopped(p0: Activity?) {}
    override fun onActivityCreated(p0: Activity?, p1: Bundle?) {}
    override fun onActivitySaveInstanceState(p0: Activity?, p1: Bundle?) {}
    override fun onActivityDestroyed(p0: Activity?) {}
    override fun onActivityStarted(p0: Activity?) {}

    override fun onActivityResumed(p0: Activity?) {
        // The flag suppresses extra "Active" events while moving between activities; only the
        // first resume after the UI was hidden sends one.
        if (!appInForeground) {
            appInForeground = true
            Analytics.trackEvent("AppState", SKFAnalytics.Service.toMap("State", "Active"))
        }
    }

    override fun onTrimMemory(level: Int) {
        // TRIM_MEMORY_UI_HIDDEN means all of the app's UI has left the screen, so it marks the
        // move to background.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false
            Analytics.trackEvent("AppState", SKFAnalytics.Service.toMap("State", "Inactive"))
        }
    }

    override fun onLowMemory() {}
    override fun onConfigurationChanged(p0: Configuration?) {}
}
