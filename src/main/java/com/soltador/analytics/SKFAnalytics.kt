/*
 * Wraps App Center analytics and crash reporting behind a singleton. AppCenterStart must run
 * first: it starts App Center and attaches an AppLifeCycleHandler to the application. Most
 * tracking methods build a string property map with toMap and pass an Analytics.trackEvent call to
 * AnalyticsRunnable.initAndStart rather than calling it inline, while logLatency runs its socket
 * probes on a thread of its own. URLResponseTime times one request from its construction until end
 * or timeout. The only kept state is the load-time start, held in the Service object, and the
 * first-launch flag, held in default shared preferences.
 */
package com.soltador.analytics

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.util.ArrayMap
import android.util.Log

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.soltador.analytics.Models.SKFAnalyticsHTTPMethod

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

object SKFAnalytics {

    /**
     * Timer for one request: startTime is read at construction, so create it just before the
     * request and call end or timeout once it finishes.
     */
    class URLResponseTime(val url: String, val method: SKFAnalyticsHTTPMethod) {

        var startTime = System.currentTimeMillis()

        /**
         * Sends the elapsed milliseconds as a "Response time" event, with response as Code, and
         * returns that value; construction at 1000 ms and end at 1250 ms sends Time "250" and
         * returns 250.
         */
        fun end(response: String, error: String): Long {
            val endTime = System.currentTimeMillis()
            val rtMs = endTime - startTime

            Service.trackEvent("Response time", Service.toMap("URL", url, "Method", method.toString(), "TimeUnit", "ms", "Time", rtMs.toString(), "Code", response))

            return rtMs
        }

        /**
         * Sends the elapsed time through Service.timeout as a "Timeout" event instead of a
         * response-time event.
         */
        fun timeout() {
            val endTime = System.currentTimeMillis()
            val rtMs = endTime - startTime
            Service.timeout(url, method, "ms", rtMs.toString())
        }
    }

    object Service {

        private val TAG = Service::class.java.simpleName
        private var PREF_TRACKED_FIRST_LAUNCH = "TRACKED_FIRST_LAUNCH"
        /**
         * Set when the Service object is first initialized, which Kotlin does on first access
         * rather than at process start; trackLoadTime measures from here and sets it to -1 once
         * reported.
         */
        private var startTime = System.currentTimeMillis()

        /**
         * Call once at startup, before any tracking. Failures are logged and swallowed, and
         * because registration follows AppCenter.start inside the try, a failed start leaves no
         * lifecycle handler.
         */
        fun AppCenterStart(application: Application, appSecret: String) {
            try {
                Log.d(TAG, "AppCenterStart - starting")
                AppCenter.start(application, appSecret, Analytics::class.java, Crashes::class.java)
                // Add lifecycle
                registerLifecycleHandler(application)
                Log.d(TAG, "AppCenterStart - started")
            }
            catch (e : Exception){
                Log.e(TAG, "AppCenterStart: " + e.message )
            }
        }

        /**
         * One handler instance takes both registrations, so its foreground flag sees both resume
         * and trim-memory callbacks.
         */
        private fun registerLifecycleHandler(application: Application){
            val appLifecycle = AppLifeCycleHandler()
            application.registerActivityLifecycleCallbacks(appLifecycle)
            application.registerComponentCallbacks(appLifecycle)
        }

        fun trackHandledError(exception: Exception){
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent("Error", toMap("Message", exception.toString()))
                }
            })
        }

        fun trackHandledError(message: String){
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent("Error", toMap("Message", message))
                }
            })
        }

        /**
         * Check-then-set on a shared-preferences flag, so "First launch" is sent once per install
         * unless preferences are cleared; name is recorded only on that first call.
         */
        fun trackFirstLaunch(context:Context, name: String){
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    if (!getPrefBoolean(context, PREF_TRACKED_FIRST_LAUNCH)){
                        Analytics.trackEvent("First launch", toMap("Name", name))
                        putPrefBoolean(context, PREF_TRACKED_FIRST_LAUNCH, true)
                    }
                }
            })
        }

        fun trackNetwork(context: Context){
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent("Network",
                            toMap("Status", networkStatus(context),
                                    "Type", networkType(context)))
                }
            })
        }

        /**
         * Reports the time from Service initialization to this call once per process; later calls
         * find startTime at -1 and send nothing.
         */
        fun trackLoadTime(){
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    val endTime = System.currentTimeMillis()
                    if (startTime != -1L && endTime > startTime){
                        val timeToLoad = endTime - startTime
                        trackEvent("Load time", toMap("Time", "" + timeToLoad))
                        startTime = -1
                    }
                }
            })

        }

        /**
         * Measures TCP connect time to the host three times in sequence on a new thread, each
         * attempt waiting at most 10 seconds, then sends one "Latency" summary.
         */
        fun logLatency(url: String, port: Int) {
            Thread(Runnable {
                var wUrl = url
                // Only the scheme prefix is removed; the rest of the string is used as the host
                // name.
                wUrl = wUrl.replace("http://", "")
                wUrl = wUrl.replace("https://", "")

                val latencyResponses = arrayListOf<Long>()
                for (x in 0..2) {
                    val startTime = System.currentTimeMillis()

                    try {
                        val socket = Socket()
                        val socketAddress = InetSocketAddress(wUrl, port)

                        socket.connect(socketAddress, 10000)
                        if (socket.isConnected){
                            if (startTime != -1L && System.currentTimeMillis() > startTime){
                                latencyResponses.add(System.currentTimeMillis() - startTime)
                            }
                            socket.close()

                        } else {
                            val timeout = System.currentTimeMillis() - startTime
                            trackEvent("Timeout", toMap("URL", url, "Method", SKFAnalyticsHTTPMethod.get.toString(), "TimeUnit", "ms", "Time", timeout.toString()))
                        }

                    } catch (e: SocketTimeoutException) {
                        // A connect timeout sends a "Timeout" event labelled with the get method
                        // and the unstripped url; other IO failures are only printed. Neither adds
                        // a sample, so both count as loss.
                        val timeout = System.currentTimeMillis() - startTime
                        trackEvent("Timeout", toMap("URL", url, "Method", SKFAnalyticsHTTPMethod.get.toString(), "TimeUnit", "ms", "Time", timeout.toString()))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // Packet loss as a percentage of the three attempts
                val lossCountPercentage = (3 - latencyResponses.size) * 33
                // Loss steps by 33: one success gives 66 and three give 0. With no successes, Min
                // and Max become the text "null" and Avg is 0, because the divisor is at least 1.
                trackEvent("Latency", toMap("URL", wUrl, "Min", latencyResponses.minOrNull().toString(), "Max", latencyResponses.maxOrNull().toString(), "Avg", (latencyResponses.sum() / maxOf(latencyResponses.size, 1)).toString(), "PacketLoss", lossCountPercentage.toString(), "Packets", latencyResponses.size.toString(), "Unit", "ms"))
            }).start()
        }

        fun networkStatus(context: Context): String{
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connManager.activeNetworkInfo
            // A network that is still connecting is reported as connected.
            if(networkInfo != null && networkInfo.isConnectedOrConnecting){
                return "connected"
            }

            return "not connected"
        }


        /**
         * Returns an empty string when there is no active network; for mobile it appends the
         * generation class and subtype name, giving something like "MOBILE, 4G (LTE)".
         */
        fun networkType(context: Context): String{
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connManager.activeNetworkInfo
            val result = StringBuilder()

            networkInfo?.let {
                result.append(it.typeName)
                if (it.type == ConnectivityManager.TYPE_MOBILE){
                    result.append(", ")
                    result.append(networkSubTypeClass(it.subtype))
                    result.append(" (").append(it.subtypeName).append(")")
                }
            }
            return result.toString()
        }

        /**
         * Maps a TelephonyManager subtype to a generation label; any subtype not listed falls to
         * "Unknown".
         */
        private fun networkSubTypeClass(subType: Int): String{
            return when(subType){
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GPRS -> "2G"

                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS -> "3G"

                TelephonyManager.NETWORK_TYPE_LTE -> "4G"

                TelephonyManager.NETWORK_TYPE_UNKNOWN -> "Unknown"
                else -> "Unknown"
            }
        }
        /**
         * Pairs arguments as key, value, key, value. ("A","1","B") gives {A=1}, because the loop
         * stops once fewer than two items remain, so a trailing unpaired key is dropped; a
         * repeated key keeps its last value.
         */
        fun toMap(vararg properties:String): Map<String, String>{
            val result = mutableMapOf<String, String>()
            var index = 0
            while (properties.size >= index + 2){
                // The pre-increment reads the value at index+1 and leaves index on it, so the next
                // increment lands on the following key.
                result[properties[index]] = properties[++index]
                index++ //Moving forward 2 index values added
            }
            return result
        }

        fun trackEvent(name:String, properties:Map<String, String>){
            AnalyticsRunnable.initAndStart(object :AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent(name, properties)
                }
            })
        }

        /**
         * The map is built inside the runnable, so toMap's pairing rules apply when it executes.
         */
        fun trackEvent(name:String, vararg properties: String){
            AnalyticsRunnable.initAndStart(object: AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent(name, toMap(*properties))
                }
            })
        }
        fun trackEvent(name:String){
            AnalyticsRunnable.initAndStart(object: AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent(name)
                }
            })

        }

        /**
         * Uses the fixed event name "PageView" with the view name as its single property.
         */
        fun logPageView(name:String){
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    val map = ArrayMap<String,String>()
                    map["View"] = name
                    Analytics.trackEvent("PageView", map)
                }
            })
        }

        /**
         * Copies properties before adding "KPI", so the caller's map is unchanged and any "KPI"
         * entry already in it is replaced by name.
         */
        fun logKPI(name: String, properties: Map<String, String>){
            var m = properties.toMutableMap()
            m["KPI"]=name
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent("AppKPI", m)
                }
            })
        }

        /**
         * Same "Timeout" property shape that logLatency sends, but queued through
         * AnalyticsRunnable.
         */
        fun timeout(url: String, method: SKFAnalyticsHTTPMethod, timeunit: String, time: String) {
            AnalyticsRunnable.initAndStart(object : AnalyticsRunnable.rInterface{
                override fun execute() {
                    Analytics.trackEvent("Timeout", toMap("URL", url, "Method", method.toString(), "TimeUnit", timeunit, "Time", time))
                }
            })
        }

        /**
         * Unset keys read as false, which is what lets trackFirstLaunch treat a fresh install as
         * not yet tracked.
         */
        fun getPrefBoolean(context: Context, key:String):Boolean{
            return sharedPreferences(context).getBoolean(key, false)
        }

        fun putPrefBoolean(context: Context, key:String, value:Boolean){
            with(sharedPreferences(context).edit()){
                putBoolean(key, value)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                apply()
            }
        }

        private fun sharedPreferences(context: Context):SharedPreferences{
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

    }
}
