/*
 * A no-op HeroImageMenu: it ignores every call, reports no item as selected and no first item, and
 * reports the wallet badge update as done. Each read of lifecycle builds a new LifecycleRegistry.
 */
package app.pritefen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen

class EmptyHeroImageMenu : HeroImageMenu {
    override fun addListener(listener: HeroImageMenuListener?) {
    }

    override fun removeListener(listener: HeroImageMenuListener?) {
    }

    override fun selectHeroImage(hero: HeroImage) {
    }

    override fun isHeroSelected(hero: HeroImage): Boolean {
        return false
    }

    override fun first(): HeroImage? {
        return null
    }

    override fun setSelectedKey(key: String?) {
    }

    override fun setAccessibilityImportance(importance: Int) {
    }

    override val lifecycle: Lifecycle
        get() = LifecycleRegistry(this)

    override fun selectScreen(screen: HeroImageScreen) {
    }

    /**
     * Returns true even though no badge exists, so callers take the update as shown.
     */
    override fun updateWalletBadge(badgeCount: Int): Boolean {
        return true
    }
}
