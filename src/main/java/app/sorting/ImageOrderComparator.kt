package app.sorting

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.model.HeroImage

/**
 * Orders images by their configured order, lowest first; images without an order go last. Kind 2
 * (welcome images) compares the hero images held by displayables; any other kind compares hero
 * images themselves.
 */
class ImageOrderComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        val a = orderOf(first)
        val b = orderOf(second)
        return when {
            a == b -> 0
            a == null -> 1
            b == null -> -1
            else -> a.compareTo(b)
        }
    }

    private fun orderOf(value: Any?): Int? {
        val image = when (kind) {
            2 -> (value as? Displayable)?.item as? HeroImage ?: value as? HeroImage
            else -> value as? HeroImage
        }
        return image?.order
    }
}
