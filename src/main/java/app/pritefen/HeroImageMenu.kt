package app.pritefen

import androidx.lifecycle.LifecycleOwner
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen

/**
 * The hero-image menu (tab bar) as its host sees it: click listeners, the selected item and the
 * wallet badge.
 */
interface HeroImageMenu : LifecycleOwner {
    fun addListener(listener: HeroImageMenuListener?)

    fun removeListener(listener: HeroImageMenuListener?)

    fun selectHeroImage(hero: HeroImage)

    fun isHeroSelected(hero: HeroImage): Boolean

    fun first(): HeroImage?

    fun setSelectedKey(key: String?)

    fun setAccessibilityImportance(importance: Int)

    fun selectScreen(screen: HeroImageScreen)

    /**
     * Returns true when the badge was shown on a menu item.
     */
    fun updateWalletBadge(badgeCount: Int): Boolean
}
