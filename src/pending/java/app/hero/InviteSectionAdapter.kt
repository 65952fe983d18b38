package app.hero

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallera.branovan.android.client.whitelabel.lib.utils.StringUtils
import xd.d_2
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Rows are typed by each item's parent section. The fragment is held weakly, and binding does
 * nothing once it is gone.
 */
class InviteSectionAdapter(fragment: InviteDialogFragment) : k2.w_2<k2.W_2>() {
    val fragmentRef: WeakReference<InviteDialogFragment> = WeakReference(fragment)

    val items: CopyOnWriteArrayList<InviteSectionItem> = CopyOnWriteArrayList()

    override fun a(): Int {
        d_2.a.b("Returning item count: %s", items.size)
        return items.size
    }

    override fun c(position: Int): Int {
        return items[position].parent.viewType
    }

    override fun f(holder: k2.W_2, position: Int) {
        val handler = items[position]
        val section = handler.parent
        d_2.a.b("Binding view holder for position: $position section: $section")

        val fragment = fragmentRef.get()

        fragment?.run {
            val view = holder.a
            // Binding and inflation branch on enum ordinal, so reordering
            // LoyaltySchemeBalanceBundle entries changes which layout and binding each section
            // gets.
            when (section.ordinal) {
                0 -> Unit

                1 -> {
                    // A missing "maximumInvitations" formats as 0.
                    val count = whiteLabelApplication.configStore.configurationOrDefault.configuration.getInt("maximumInvitations", 0)
                    val header = view.findViewById<TextView>(2131362405)
                    header.text = String.format(getLocalizedString(2131886208), count)
                }

                2 -> {
                    val item = handler.invite
                    val clickListener = DispatchClickListener(2, this@InviteSectionAdapter, item)
                    // Holders are recycled, so the previous row's text, click listener and
                    // visibility are reset before binding.
                    view.findViewById<TextView>(2131362408).text = null
                    view.findViewById<TextView>(2131362409).text = null
                    view.setOnClickListener(null)
                    view.findViewById<View>(2131362404).visibility = View.GONE
                    view.findViewById<View>(2131362409).visibility = View.GONE

                    // padded unless a pending status line is shown
                    var addPadding = true

                    // An item with no name is an empty slot shown as "+".
                    if (item != null && item.getName() != null) {
                        view.findViewById<TextView>(2131362408).text = item.getName()
                        // The comparison ignores case; any other status, null included, shows the
                        // pending line and drops the padding.
                        if (!"Accepted".equals(item.getStatus(), true)) {
                            view.findViewById<View>(2131362409).visibility = View.VISIBLE
                            view.findViewById<TextView>(2131362409).text = StringUtils.getString(view.context, 2131886224)
                            addPadding = false
                        }
                    } else {
                        view.findViewById<View>(2131362404).visibility = View.VISIBLE
                        view.findViewById<TextView>(2131362404).text = "+"
                    }

                    view.setOnClickListener(clickListener)

                    if (addPadding) {
                        // 20dp in pixels: density 2.0 gives 40px on every side.
                        val padding = (20 * view.context.resources.displayMetrics.density).toInt()
                        view.setPadding(padding, padding, padding, padding)
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }//run
    }//onBindViewHolder

    override fun g(parent: ViewGroup, viewType: Int): k2.W_2 {
        // An unknown viewType falls back to INVITE.
        val section = LoyaltySchemeBalanceBundle.entries.firstOrNull { it.viewType == viewType }
            ?: LoyaltySchemeBalanceBundle.INVITE
        val inflater = LayoutInflater.from(parent.context)
        d_2.a.b("creating view holder for section $section")
        val view: View

        when (section.ordinal) {
            0 -> view = inflater.inflate(2131558519, parent, false)
            1 -> view = inflater.inflate(2131558518, parent, false)
            2 -> view = inflater.inflate(2131558450, parent, false)
            else -> throw NoWhenBranchMatchedException()
        }

        return InviteHolder(view)
    }//onCreateViewHolder

}//InviteSectionAdapter
