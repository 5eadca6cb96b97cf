/*
 * Shows the data-privacy submenu as a divided vertical list of two entries and forwards each tap
 * to activityCallback, using the listener interface declared by HelpAndPrivacyFragment. Each
 * MenuItemObject carries a title, a type string and a value, and the listener decides what to do
 * with them. The host must assign activityCallback; while it is null, taps are dropped. Each time
 * the view is created, the screen is also reported to AppKit.
 */
package com.soltador.skfappkit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltador.skfappkit.adapters.MenuAdapter
import com.soltador.skfappkit.models.MenuItemObject

class DataPrivacyFragment : Fragment() {
    var activityCallback: HelpAndPrivacyFragment.MenuClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_data_privacy, container, false)
    }

    /**
     * Assigned in onViewCreated; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppKit.reportViewLaunched("DataPrivacyFragment")

        linearLayoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.menuList).layoutManager = linearLayoutManager
        val menu = ArrayList<MenuItemObject>()
        menu.add(MenuItemObject(getString(R.string.privacy_policy), "url", getString(R.string.data_privacy_url)))

        // This entry is typed "whatwecollect" but carries the knowledge-base URL as its value.
        menu.add(MenuItemObject(getString(R.string.whatwecollect), "whatwecollect", getString(R.string.support_knowledge_base_url)))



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

    private fun onMenuItemClicked(item: MenuItemObject) {
        activityCallback?.let {
            it.onButtonClick(item)
        }
    }

    override fun onResume() {
        (activity as AppCompatActivity?)?.supportActionBar?.title = getString(R.string.data_privacy)
        super.onResume()
    }

}
