/*
 * Shows a markdown document built from a bundled asset, followed by extra markdown kept in the
 * app's shared preferences, and renders it with a bundled stylesheet. The view launch is reported
 * when the view is created, and the action-bar title is set again on each resume.
 */
package com.soltador.skfappkit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import us.feras.mdv.MarkdownView

class WhatWeCollectFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_whatwecollect, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppKit.reportViewLaunched("WhatWeCollectFragment")

        val markdownView = requireView().findViewById<MarkdownView>(R.id.markdownView)

        // Extra text comes from the private preferences file named by appkit_library_name, under
        // the key "Whatwecollect".
        val extraMarkdown = activity?.getSharedPreferences(
            context?.getString(R.string.appkit_library_name), Context.MODE_PRIVATE
        )?.getString("Whatwecollect", "")

        var markdown = context?.assets?.open(getString(R.string.whatwecollect_file))?.bufferedReader().use { it?.readText() }
        // The stored text is added after a newline, so it always comes after the asset content.
        markdown += "\n$extraMarkdown"

        markdownView.loadMarkdown(
            markdown, "file:///android_asset/SKFstyle.css"
        )
    }

    override fun onResume() {
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.whatwecollect)
        super.onResume()
    }

}
