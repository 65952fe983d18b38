/*
 * A menu item view that carries its HeroImage, which must be set before it is read.
 */
package app.pritefen

import android.content.Context
import android.util.AttributeSet
import com.vallera.branovan.android.sdk.model.HeroImage

open class HeroImageMenuItem constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : MenuItemView(
    context, attributeSet, defStyleAttr
) {

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    /**
     * DEFAULT_INDEX - 1 is -1, the value of View.NO_ID, for every item.
     */
    override fun getId(): Int {
        return DEFAULT_INDEX - 1
    }

    lateinit var heroImage: HeroImage

}
