package app.pritefen

import com.vallera.branovan.android.sdk.model.HeroImage

/**
 * Told of clicks on the hero-image menu, in the order the listeners were added.
 */
interface HeroImageMenuListener {
    /**
     * Returns true when this listener consumed the click; the menu then stops and keeps its
     * selection.
     */
    fun onHeroImageClick(heroImage: HeroImage): Boolean
}
