/*
 * Binds a list of menu items to RecyclerView rows, one row for each list entry, in list order.
 * Each row is inflated from item_menu and gets a holder that carries the shared callback, so
 * tapping any row passes that row's item to the same callback.
 */
package com.soltador.skfappkit.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soltador.skfappkit.R
import com.soltador.skfappkit.models.MenuItemObject
import java.util.ArrayList

class MenuAdapter(private val arrayList: ArrayList<MenuItemObject>, private val onMenuClickedCallback: (MenuItemObject) -> Unit) : RecyclerView.Adapter<MenuHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        return MenuHolder(view, onMenuClickedCallback)
    }

    override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        val menuItem = arrayList[position]
        holder.bindMenu(menuItem)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }
}
