package app.selection

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import app.hero.DialogType
import app.hero.SelectionMode
import com.vallera.branovan.android.client.whitelabel.lib.R
import picker.SelectionItem

/**
 * Rows of a selection dialog. items holds every row; visibleItems the rows shown (all of them, or
 * those matching the search). A selected row is shown in bold.
 */
class SelectionAdapter(
    val type: DialogType,
    val mode: SelectionMode,
    val multiple: Boolean
) : RecyclerView.Adapter<SelectionAdapter.RowHolder>() {

    val items = ArrayList<SelectionItem>()
    val visibleItems = ArrayList<SelectionItem>()
    var selectionTracker: SelectionTracker<SelectionItem>? = null

    /** Redraws the rows after visibleItems changed. */
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = visibleItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.selection_dialog_item, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = visibleItems[position]
        val selected = selectionTracker?.isSelected(item) == true
        holder.title.text = item.title
        holder.title.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        // Sites show their address and distance; plain values have neither.
        val subtitle = listOfNotNull(item.subtitle, item.detail).joinToString("  ")
        holder.subtitle.text = subtitle
        holder.subtitle.visibility = if (type == DialogType.SITE && subtitle.isNotEmpty()) View.VISIBLE else View.GONE
        holder.itemView.isActivated = selected
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.selection_item_title)!!
        val subtitle: TextView = view.findViewById<TextView>(R.id.selection_item_subtitle)!!
    }
}
