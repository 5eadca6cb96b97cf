/*
 * Shows a web page in a WebView, taking the address and an optional action-bar title from the
 * "url" and "title" fragment arguments. Once the view exists, the WebView is configured, given a
 * client that handles load errors, and then loads the address. If the main page fails, the
 * no-connection view is shown in place of the page.
 */
package com.soltador.skfappkit

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class WebViewFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false)

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view starts in the loaded state, so only a main-frame error below switches to the
        // no-connection view.
        this.requireView().findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
        this.requireView().findViewById<RelativeLayout>(R.id.noConnectionView).visibility = View.GONE

        // With a title such as "Terms", the action bar shows "Terms" and the view is reported as
        // "Legal-Terms"; with no title, neither happens.
        val title = arguments?.getString("title")
        title?.let {
            (activity as? AppCompatActivity)?.supportActionBar?.title = it
            AppKit.reportViewLaunched("Legal-$it")
        }

        val url = arguments?.getString("url")
        // Pages can run scripts, use DOM storage, render at full layout width fitted to the
        // screen, and zoom.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()

        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {}
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ){
                // A failed sub-resource, such as an image, leaves the page shown.
                if (request?.isForMainFrame == false) return
                requireView().findViewById<WebView>(R.id.webView).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.noConnectionView).visibility = View.VISIBLE
                // Here url is the fragment argument captured in onViewCreated, not the address of
                // the failing request.
                Log.e("AppKit", "Could not load url: " + url)
                // WebResourceError.getDescription exists only from API 23, so the reason is logged
                // only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Log.e("AppKit", "Reason: " + error?.description)
                }
            }
            override fun onLoadResource(view: WebView, url: String) {}
        }

        // Loading starts after the error-handling client is set, so failures in this load reach
        // that handler.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)

    }

}
