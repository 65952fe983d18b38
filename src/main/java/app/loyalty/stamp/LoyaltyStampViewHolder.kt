package app.loyalty.stamp

import android.view.View
import android.widget.ImageView
import com.vallera.branovan.android.client.whitelabel.lib.R

/**
 * Views of one stamp cell, kept as the cell's tag. isCollected is the state of the stamp last
 * bound to it.
 */
class LoyaltyStampViewHolder(view: View) {
    val imageView: ImageView = view.findViewById<ImageView>(R.id.image_view_stamp)!!
    var isCollected: Boolean = false
}
