/*
 * Hosts the legal and privacy screens as child fragments in one container. On first creation it
 * shows the HelpAndPrivacyFragment menu and acts as the click listener for it and for the
 * DataPrivacyFragment submenu. Each click swaps the container's content for a screen picked by the
 * item's type and records it on the child back stack. The host must forward back presses to
 * onBackPressed, whose result tells whether a child screen was popped.
 */
package com.soltador.skfappkit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.soltador.skfappkit.models.MenuItemObject

class LegalFragment : Fragment(), HelpAndPrivacyFragment.MenuClickListener {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_legal_appkit, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The first screen is added without a back stack entry, so onBackPressed returns false
        // while only it is showing. After a configuration change the restored screens stay.
        if (savedInstanceState == null) {
            val fragment = HelpAndPrivacyFragment().apply {
                //wire click listener
                activityCallback = this@LegalFragment
            }
            childFragmentManager.beginTransaction()
                .add(R.id.legal_fragment_holder, fragment)
                .commit()
        }
    }

    // Menus restored after a configuration change are wired back to this fragment too.
    @Deprecated("Deprecated in Java")
    override fun onAttachFragment(childFragment: Fragment) {
        (childFragment as? HelpAndPrivacyFragment)?.activityCallback = this
        (childFragment as? DataPrivacyFragment)?.activityCallback = this
    }

    //for when menu in HelpAndPrivacyFragment is clicked
    override fun onButtonClick(item: MenuItemObject) {
        // An item whose type matches none of the four strings below does nothing.
        when (item.type) {
            "url" -> {
                // The url and title travel as fragment arguments, so the WebViewFragment gets them
                // back when it is recreated.
                val args = Bundle().apply {
                    putString("url", item.url)
                    putString("title", item.title)
                }
                val newFragment = WebViewFragment().apply {
                    arguments = args
                }
                // Replace plus addToBackStack lets popping the entry bring back the previous
                // screen; all four branches use the same entry name.
                childFragmentManager.beginTransaction()
                    .replace(R.id.legal_fragment_holder, newFragment)
                    .addToBackStack("LegalActivity")
                    .commit()
            }
            "acknowledgements" -> {
                val newFragment = AcknowledgementsFragment()
                childFragmentManager.beginTransaction()
                    .replace(R.id.legal_fragment_holder, newFragment)
                    .addToBackStack("LegalActivity")
                    .commit()
            }
            "whatwecollect" -> {
                val newFragment = WhatWeCollectFragment()
                childFragmentManager.beginTransaction()
                    .replace(R.id.legal_fragment_holder, newFragment)
                    .addToBackStack("LegalActivity")
                    .commit()
            }
            "submenu" -> {
                // The submenu reports its clicks back here, so a submenu item can open a further
                // screen on the same stack.
                val newFragment = DataPrivacyFragment().apply {
                    //wire click listener
                    activityCallback = this@LegalFragment
                }
                childFragmentManager.beginTransaction()
                    .replace(R.id.legal_fragment_holder, newFragment)
                    .addToBackStack("LegalActivity")
                    .commit()
            }
        }

    }

    /**
     * Example: menu, then submenu, then a url screen gives a count of 2; three back presses return
     * true, true, then false. popBackStack runs asynchronously, so the count drops only after the
     * pop executes.
     */
    fun onBackPressed(): Boolean {
        return if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            true
        } else {
            false
        }
    }
}
