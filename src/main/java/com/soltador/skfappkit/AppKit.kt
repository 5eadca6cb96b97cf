package com.soltador.skfappkit

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.util.ArrayMap
import android.view.View
import android.view.Window
import android.widget.ImageView

import com.soltador.analytics.SKFAnalytics

/**
 * Holds app-level hooks for analytics and for the acknowledgement texts, all sharing one private
 * preferences file. reportAppLaunched starts App Center through SKFAnalytics, tracks the first
 * launch and the network, and keeps a per-version launch counter that triggers the happiness
 * dialog. userHappiness builds that dialog and reports the chosen rating. The setters store text
 * that screens later read.
 */
object AppKit {
    /**
     * Every preference read and write in this object goes through this file, opened on the
     * application context.
     */
    private fun getSharedPreferences(ctx: Context): SharedPreferences {
        val libName = ctx.getString(R.string.appkit_library_name)
        return ctx.applicationContext.getSharedPreferences(libName, Context.MODE_PRIVATE)
    }

    private fun getAppName(ctx: Context): String {
        val pm = ctx.packageManager
        val info = pm.getPackageInfo(ctx.packageName, 0)
        // The package name is what trackFirstLaunch receives as the app name.
        return info.packageName
    }

    private fun getAppVersion(ctx: Context): String {
        val pm = ctx.packageManager
        val info = pm.getPackageInfo(ctx.packageName, 0)
        // The version name is the key for the launch counter, so each new version starts counting
        // from zero.
        return info.versionName
    }

    fun reportViewLaunched(viewName: String)
    {
        SKFAnalytics.Service.logPageView(viewName)
    }

    fun reportAppLaunched(app: Application, ctx: Context, appKitKey: String) {
        // Start App Center SDK
        SKFAnalytics.Service.AppCenterStart(app, appKitKey)
        SKFAnalytics.Service.trackFirstLaunch(ctx, getAppName(ctx))
        SKFAnalytics.Service.trackNetwork(ctx)

        // Launches are counted per app version; the happiness dialog is shown once on the tenth launch
        val prefs = getSharedPreferences(ctx)
        val currentVersion = getAppVersion(ctx)
        val count = prefs.getInt(currentVersion, 0)

        // Trace: the first launch reads 0 and stores 1, and the ninth stores 9. The tenth reads 9,
        // stores 100 and shows the dialog. After that, 100 matches neither branch, so nothing more
        // happens for this version.
        if(count == 9)
        {
            prefs.edit().putInt(currentVersion, 100).apply()
            userHappiness(ctx)
        }
        else if(count < 9) {
            if (count == 0) {

                // Runs once per version, on the launch that reads 0, and reports these fixed SDK
                // version strings as one event.
                val sdkVersions: MutableMap<String, String> = mutableMapOf()

                sdkVersions["ThemeKit"] = "1.0.7"
                sdkVersions["AnalyticsKit"] = "1.1.3"
                sdkVersions["AppKit"] = "0.3.5"

                SKFAnalytics.Service.trackEvent("InstalledSdkVersions",sdkVersions)
            }

            prefs.edit().putInt(currentVersion, count + 1).apply()
        }
    }

    fun userHappiness(ctx: Context): Dialog{

        // The dialog is already shown when it is returned; each of the four icons reports through
        // SKFAnalytics and then dismisses it.
        var dialog = Dialog(ctx, R.style.Theme_AppCompat_Light)
        dialog.setContentView(R.layout.hapiness_overlay)

        var window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.findViewById<ImageView>(R.id.imageViewClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closing without choosing sends a separate event that carries no rating.
                SKFAnalytics.Service.trackEvent("UserHappinessDeclinedAnswer")
                dialog.dismiss()
            }
        })

        dialog.findViewById<ImageView>(R.id.imageViewSad).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val properties = ArrayMap<String, String>()
                // Ratings are sent as strings: sad is 1, neutral is 3 and happy is 5.
                properties["Rating"] = "1"

                SKFAnalytics.Service.trackEvent("UserHappiness", properties)
                dialog.dismiss()
            }
        })

        dialog.findViewById<ImageView>(R.id.imageViewNeutral).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val properties = ArrayMap<String, String>()
                properties["Rating"] = "3"

                SKFAnalytics.Service.trackEvent("UserHappiness", properties)
                dialog.dismiss()
            }
        })

        dialog.findViewById<ImageView>(R.id.imageViewHappy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val properties = ArrayMap<String, String>()
                properties["Rating"] = "5"

                SKFAnalytics.Service.trackEvent("UserHappiness", properties)
                dialog.dismiss()
            }
        })

        dialog.show()
        return dialog
    }

    fun setAcknowledgements(ctx: Context, ackTxt: String) {
        val prefs = getSharedPreferences(ctx)
        // AcknowledgementsFragment reads this back and appends it after the bundled
        // acknowledgements file.
        prefs.edit().putString("Acknowledgements", ackTxt).apply()
    }

    fun setWhatWeCollect(ctx: Context, whatWeCollectTxt: String) {
        val prefs = getSharedPreferences(ctx)
        prefs.edit().putString("Whatwecollect", whatWeCollectTxt).apply()
    }

    //only for testing purposes
    fun resetTestSetup(ctx: Context) {
        // Only the "test" key is reset; the per-version launch counters stay as they are.
        val prefs = getSharedPreferences(ctx)
        prefs.edit().putInt("test", 0).apply()
    }
}
