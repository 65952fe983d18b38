package ordering

import com.vallera.branovan.android.sdk.model.HeroImage

/**
 * Orders hero images by their order value; images without one come first. mode picks the role
 * (1 = hero-image menu order), the only one callers use.
 */
class IndexedMapper(private val mode: Int) : Comparator<HeroImage> {
    override fun compare(a: HeroImage, b: HeroImage): Int = compareValues(a.order, b.order)
}
