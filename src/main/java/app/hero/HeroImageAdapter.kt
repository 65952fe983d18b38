/*
 * Binds a list of hero images to `RecyclerView` rows. Each row's image is loaded with Glide, and a
 * click listener is attached per item. When a row is created, the image height is set from the
 * configured aspect ratio and the home-screen border. The fragment is held weakly, and its screen
 * width is read once when the adapter is built.
 */
package app.hero

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.model.GlideUrl
import logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScreenWidthFraction
import com.vallera.branovan.android.sdk.model.HeroImage
import java.lang.ref.WeakReference

class HeroImageAdapter(myDataset: MutableList<HeroImage>, fragment: HeroImageFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<HeroImage> = myDataset
    /**
     * If the fragment is gone when a row is created, the height adjustment is skipped and the
     * layout's own height stays.
     */
    val fragmentRef: WeakReference<HeroImageFragment> = WeakReference(fragment)
    /**
     * The width is captured at construction, so later changes to the fragment's `screenWidth` do
     * not reach this adapter.
     */
    val containerWidth: Int = fragment.screenWidth

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HeroImageViewHolder
        val heroImage: HeroImage = items[position]
        // A new listener is made on each bind and replaces the one left on a recycled row, so a
        // click always refers to the item currently shown.
        val clickListener: DispatchClickListener = DispatchClickListener(
            this,
            heroImage,
            viewHolder
        )
        val itemView: View = viewHolder.rootView
        val heroImageView: AspectRatioPointedImageView = itemView.findViewById(R.id.hero_image_view)!!
        AppUtils.loadImageWithContext(
            context = itemView.context,
            url = GlideUrl(
                AppUtils.appendImageWidth(heroImage.imageUrl, 0.0)!!
            ),
            view = heroImageView
        )
        itemView.setOnClickListener(clickListener)
        DisplayUtils.setupHeroDrawers(heroImageView, heroImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.hero_image_item, parent, false)
        val currentFragment: HeroImageFragment? = fragmentRef.get()

        if (currentFragment != null) {
            val context: Context = parent.context
            val screenWidthFractionValue = currentFragment.whiteLabelApplication!!.dataStore.configuration
                .homeScreenBorder
            val screenWidthFraction: ScreenWidthFraction = ScreenWidthFraction(
                context = context,
                percent = screenWidthFractionValue
            )
            val aspectRatio: Double = currentFragment.whiteLabelApplication!!.dataStore.configuration.aspectRatio
            val aspectPixelsWidth: Int = containerWidth
            val doubleBorderSize: Double = 2.0 * screenWidthFraction.widthPx
            // The border is removed from both sides before dividing. For example, width 1080 with
            // a 20 px border and ratio 1.6 gives (1080 − 40) / 1.6 = 650. A ratio of 0 would give
            // an infinite height.
            val aspectPixelsHeight: Double = (aspectPixelsWidth.toDouble() - doubleBorderSize) / aspectRatio

            Log2.logger.debug("AspectPixelsHeight: $aspectPixelsHeight for width: $aspectPixelsWidth with border (x2): $doubleBorderSize having ratio: $aspectRatio")

            val imageLayout: ViewGroup.LayoutParams? =  v.findViewById<AspectRatioPointedImageView>(R.id.hero_image_view)!!.layoutParams

            if (imageLayout != null) {
                // Only the height is changed. The fractional part is dropped by `toInt`, and the
                // width stays as inflated.
                imageLayout.height = aspectPixelsHeight.toInt()
            }
        }

        return HeroImageViewHolder(v)
    }
}
