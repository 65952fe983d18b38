/*
 * Maps a list of Site records onto the platform's two-line list rows. onCreateViewHolder builds
 * each row once and onBindViewHolder fills it again each time it is reused. The sites list is read
 * only at bind time, so a new list assigned to sites shows only after the adapter is told of the
 * change.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.hero.BaseFragment
import com.vallera.branovan.android.sdk.model.Site

/**
 * Rows of the site list screen: each site's name above the first line of its address and its
 * city. A tap opens the site through the fragment's navigator.
 */
class SiteListAdapter(val context: Context?, var sites: List<Site>, val fragment: BaseFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both TextViews are looked up once, when the row is made, so binding does no view lookups;
     * text1 and text2 are the two lines of simple_list_item_2.
     */
    class SiteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(android.R.id.text1)
        val addressView: TextView = view.findViewById(android.R.id.text2)
    }

    override fun getItemCount(): Int = sites.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // When context is null, the parent's context is used; attachToRoot is false because
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        return SiteViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val site = sites[position]
        // The cast holds because onCreateViewHolder only ever makes SiteViewHolder.
        val rowHolder = holder as SiteViewHolder
        rowHolder.nameView.text = site.name
        val address = site.address
        // Null and blank parts are dropped before joining, so ("1 High St", "Leeds") gives "1 High
        // St, Leeds", (" ", "Leeds") gives "Leeds", and a null address gives an empty line.
        rowHolder.addressView.text = if (address == null) "" else
            listOfNotNull(address.addressLineOne, address.city).filter { it.isNotBlank() }.joinToString(", ")
        // The listener is set on every bind, so a recycled row opens the site it now shows and not
        // the one it showed before.
        holder.itemView.setOnClickListener { fragment.navigator.showSiteInfo(site) }
    }
}
