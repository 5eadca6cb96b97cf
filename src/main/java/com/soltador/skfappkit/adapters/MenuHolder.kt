/*
 * Holds one menu row. Binding shows the item's title and replaces the row's click listener, so a
 * recycled row passes only its current item to the callback.
 */
package com.soltador.skfappkit.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltador.skfappkit.R
import com.soltador.skfappkit.models.MenuItemObject

class MenuHolder(view: View, private val onMenuClickedCallback: (MenuItemObject) -> Unit) : RecyclerView.ViewHolder(view){

    fun bindMenu(itemMenu: MenuItemObject) {

        itemView.findViewById<TextView>(R.id.textView)?.text = itemMenu.title

        itemView.setOnClickListener {
            onMenuClickedCallback(itemMenu)
        }

    }
}
