/*
 * Feeds InvitesFragment's invite list to a RecyclerView. Each InviteHolder's parent InviteItemType
 * supplies both its view type and, by ordinal, the layout to inflate and the way to bind it. Items
 * are stored in a CopyOnWriteArrayList and shown again via refresh. The fragment is held weakly,
 * so once it is collected, rows are created but left unbound.
 */
package app.hero

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class InviteSectionAdapter(fragment: InvitesFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField val fragmentRef: WeakReference<InvitesFragment> = WeakReference(fragment)

    /**
     * Holds rows in display order; getItemViewType and onBindViewHolder index it directly.
     */
    @JvmField val items: CopyOnWriteArrayList<InviteHolder> = CopyOnWriteArrayList()

    override fun getItemCount(): Int {
        Timber.d("Returning item count: %s", items.size)
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder maps this value back to a section by searching InviteItemType entries
        // for the same viewType.
        return items[position].parent.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val handler = items[position]
        val section = handler.parent
        Timber.d("Binding view holder for position: $position section: $section")

        val fragment = fragmentRef.get()

        // Without the fragment the recycled view keeps whatever it showed before.
        fragment?.run {
            val view = holder.itemView
            // Binding and inflation branch on enum ordinal, so reordering
            // InviteItemType entries changes which layout and binding each section
            // gets.
            when (section.ordinal) {
                0 -> Unit

                1 -> {
                    // The maximum is read from configuration each bind, defaulting to 0 when
                    // absent, and formatted into the localized header.
                    val count = whiteLabelApplication!!.dataStore.configuration.configuration.getInt("maximumInvitations", 0)
                    val header = view.findViewById<TextView>(2131362405)!!
                    header.text = String.format(getLocalizedString(2131886208)!!, count)
                }

                2 -> {
                    val item = handler.invite
                    val clickListener = DispatchClickListener(2, this@InviteSectionAdapter, item)
                    // Holders are recycled, so text, listener and visibility from a previous row
                    // are reset before this row is bound.
                    view.findViewById<TextView>(2131362408)!!.text = null
                    view.findViewById<TextView>(2131362409)!!.text = null
                    view.setOnClickListener(null)
                    view.findViewById<View>(2131362404)!!.visibility = View.GONE
                    view.findViewById<View>(2131362409)!!.visibility = View.GONE

                    // padded unless a pending status line is shown
                    var addPadding = true

                    // Named invites show the name. An unnamed or null item shows "+" instead.
                    if (item != null && item.getName() != null) {
                        view.findViewById<TextView>(2131362408)!!.text = item.getName()
                        // Case-insensitive check, so "accepted" keeps the padding. Any other
                        // status, null included, shows the extra line and removes the padding.
                        if (!"Accepted".equals(item.getStatus(), true)) {
                            view.findViewById<View>(2131362409)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(2131362409)!!.text = AppUtils.getThemeString(view.context, 2131886224)
                            addPadding = false
                        }
                    } else {
                        view.findViewById<View>(2131362404)!!.visibility = View.VISIBLE
                        view.findViewById<TextView>(2131362404)!!.text = "+"
                    }

                    view.setOnClickListener(clickListener)

                    if (addPadding) {
                        // 20 dp converted to pixels: at density 2.0 this is 40 px on every side.
                        val padding = (20 * view.context.resources.displayMetrics.density).toInt()
                        view.setPadding(padding, padding, padding, padding)
                    } else {
                        view.setPadding(0, 0, 0, 0)
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }//run
    }//onBindViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unknown view type falls back to INVITE instead of failing.
        val section = InviteItemType.entries.firstOrNull { it.viewType == viewType }
            ?: InviteItemType.INVITE
        val inflater = LayoutInflater.from(parent.context)
        Timber.d("creating view holder for section $section")
        val view: View

        // Must map ordinals to layouts in the same order as the binding branches in
        // onBindViewHolder; any ordinal above 2 throws.
        when (section.ordinal) {
            0 -> view = inflater.inflate(2131558519, parent, false)
            1 -> view = inflater.inflate(2131558518, parent, false)
            2 -> view = inflater.inflate(2131558450, parent, false)
            else -> throw NoWhenBranchMatchedException()
        }

        return BaseViewHolder(view)
    }//onCreateViewHolder

    /**
     * Rebinds every row; the invite list posts this on the main thread after replacing items.
     */
    fun refresh() {
        // Rebinds all rows, since no item-level change is reported.
        notifyDataSetChanged()
    }

}//InviteSectionAdapter
