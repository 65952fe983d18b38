package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder of the app's list adapters.
 */
open class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
