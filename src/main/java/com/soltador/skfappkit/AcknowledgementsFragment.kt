/*
 * Shows acknowledgements as rendered Markdown: the bundled asset file followed by extra text that
 * AppKit.setAcknowledgements stores in the library's shared preferences. onViewCreated builds and
 * loads this text each time the view is created. Each onResume also sets the action bar title.
 */
package com.soltador.skfappkit

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import java.io.InputStream

import us.feras.mdv.MarkdownView

class AcknowledgementsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_whatwecollect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppKit.reportViewLaunched("AcknowledgementsFragment")
        val markdownView: MarkdownView = requireView().findViewById(R.id.markdownView)
        val libName: String? = context?.getString(R.string.appkit_library_name)
        // This is the same private preferences file AppKit uses, since it is named by the same
        // library name resource.
        val prefs: SharedPreferences? = activity?.getSharedPreferences(libName, Context.MODE_PRIVATE)
        // Defaults to an empty string when no extra text has been stored.
        val addText: String? = prefs?.getString("Acknowledgements","")
        val fileName = getString(R.string.acknowledgement_file)
        val input: InputStream? = context?.assets?.open(fileName)
        // use closes the reader even if reading fails.
        val originalText = input?.bufferedReader().use { it?.readText() }
        val finalText = originalText + "\n" + addText
        // The stylesheet is loaded from the app's assets folder.
        markdownView.loadMarkdown(finalText, "file:///android_asset/SKFstyle.css")
    }

    override fun onResume() {
        (activity as AppCompatActivity?)?.supportActionBar?.setTitle(getString(R.string.acknowledgements))
        super.onResume()
    }
}
