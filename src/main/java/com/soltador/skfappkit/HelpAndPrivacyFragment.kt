/*
 * Top help-and-privacy screen: it shows the app version read from the package manager and a
 * divided list of four menu entries. Taps go to activityCallback through MenuClickListener, which
 * DataPrivacyFragment uses too. The entries are typed "url", "acknowledgements" and "submenu", and
 * the host's listener decides what each type opens; the "submenu" entry is the data-privacy one.
 */
package com.soltador.skfappkit

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltador.skfappkit.adapters.MenuAdapter
import com.soltador.skfappkit.models.MenuItemObject

class HelpAndPrivacyFragment : Fragment() {
    var activityCallback: HelpAndPrivacyFragment.MenuClickListener? = null
    /**
     * The host implements this and assigns it to activityCallback; onButtonClick receives the
     * tapped MenuItemObject as built below.
     */
    public interface MenuClickListener {
        fun onButtonClick(item: MenuItemObject)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_help_and_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.menuList).layoutManager = linearLayoutManager

        try {
            // With no activity attached, info is null and the text reads "App version: null"; on
            // NameNotFoundException the layout's default text is left in place.
            val info = activity?.let {
                if (activity != null && activity?.packageManager != null)
                    activity?.packageManager!!.getPackageInfo(
                        it.packageName, 0
                    )
                else
                    null }

            requireView().findViewById<TextView>(R.id.textViewAppVersion).text = "App version: ${info?.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val menu = ArrayList<MenuItemObject>()
        menu.add(MenuItemObject(getString(R.string.terms_conditions), "url", getString(R.string.terms_conditions_url)))
        // For the "acknowledgements" and "submenu" entries, the value repeats the title string
        // instead of holding a URL.
        menu.add(MenuItemObject(getString(R.string.acknowledgements), "acknowledgements", getString(R.string.acknowledgements)))
        menu.add(MenuItemObject(getString(R.string.data_privacy), "submenu", getString(R.string.data_privacy)))
        menu.add(MenuItemObject(getString(R.string.support_knowledge_base), "url", getString(R.string.support_knowledge_base_url)))


        val mAdapter = MenuAdapter(menu) {
            onMenuItemClicked(it)
        }
        requireView().findViewById<RecyclerView>(R.id.menuList).adapter = mAdapter

        requireView().findViewById<RecyclerView>(R.id.menuList).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )

        mAdapter.notifyDataSetChanged()
    }
    override fun onResume() {
        (activity as AppCompatActivity?)?.supportActionBar?.title = getString(R.string.help)
        super.onResume()
    }

    private fun onMenuItemClicked(item: MenuItemObject) {
        // While activityCallback is null, taps do nothing.
        activityCallback?.let {
            it.onButtonClick(item)
        }
    }
}
