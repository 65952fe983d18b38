/*
 * Sets the banner's minimum top margin: with the close button visible, half its height plus
 * minTopPadding (height 48, padding 10 gives 34), otherwise 8 dp in pixels. v must be a BannerView
 * or the cast throws.
 */
package app.hero

import android.view.View
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils

class BannerMarginAdjuster : (View, View, Int, Int) -> Unit {
    override fun invoke(v: View, closeButton: View, screenCenterY: Int, minTopPadding: Int) {
        if (closeButton.visibility == View.VISIBLE) {
            (v as BannerView).setMinimumTopMargin(closeButton.height / 2 + minTopPadding)
        } else {
            val bannerView = v as BannerView
            bannerView.setMinimumTopMargin(DisplayUtils.dpToPx(8f, bannerView.context).toInt())
        }
    }
}
