package app.hero

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Base view holder to inflate any layout
 * @param parent the parent view the item will be added to
 * @param layoutId the layout id to inflate the view for
 */
abstract class LayoutViewHolder(parent: ViewGroup, layoutId: Int) : androidx.recyclerview.widget.RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
)
