package app.hero

import android.view.ViewGroup
import android.widget.TextView
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ConfigurableScrollRecyclerView

/**
 * View holder for a section with a title and a single list
 *
 * @param parent the parent view group
 *
 */
class ListSectionViewHolder(parent: ViewGroup) : LayoutViewHolder(parent, R.layout.list_section_layout) {
	/**
	 * Both ids must exist in list_section_layout. A missing one fails construction, since the
	 * properties are non-null.
	 */
	val title: TextView = itemView.findViewById(R.id.list_section_title_text_view)
	val recyclerView: ConfigurableScrollRecyclerView = itemView.findViewById(R.id.list_section_recycler_view)
}
