package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.graphics.Typeface
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageSettings
import fonts.FontRequest

/**
 * What a hero tile writes over its image (TextBlockDrawer draws it): the tile's "text on image",
 * followed by the tile's count label when it has one, in the tile's settings, colour and the app's
 * font.
 *
 * @property context the application
 * @property activateAction the resource the tile opens, or null
 * @property heroImage the tile
 */
open class HeroImageDescriptor(
    @JvmField val context: Context,
    val activateAction: String?,
    val heroImage: HeroImage
) : HeroImageData {
    /**
     * A count to show after the text, such as the number of wallet items; none here.
     */
    open fun getCountLabel(): String? = null

    /** The context given, which callers pass as the WhiteLabelApplication. */
    override val application: Context
        get() = context

    override val settings: HeroImageSettings?
        get() = heroImage.settings

    override val typeface: Typeface?
        get() = FontRequest(context, 7).lazyTypeface.value

    /**
     * The text colour when the tile's settings give none: the theme's primary text colour.
     */
    override val color: Int
        get() = AppUtils.getThemeHolder(context).getColor(ThemeAttr.textPrimary)

    /**
     * The text on image and the count label, separated by a space; null when there is neither,
     * and for a tile without settings, which TextBlockDrawer reads the text's look from.
     */
    override val text: String?
        get() {
            val textOnImage = (settings ?: return null).textOnImage
            val countLabel = getCountLabel()
            return when {
                countLabel == null -> textOnImage
                textOnImage.isNullOrEmpty() -> countLabel
                else -> "$textOnImage $countLabel"
            }
        }
}
