/*
 * Helpers for detail-screen fragments and Material widgets: they set a Displayable's footer click
 * action, card background and status text, build menu items from hero images, tint and configure
 * icon buttons, resolve theme attributes, and copy or read streams. setupDisplay is the main path
 * for a detail screen: it resets refresh, binds the item, then calls bindClickListener, which
 * reads the fragment's footer. Several helpers dereference fragment views such as footer and
 * spacer with !!, so they must run after those views exist. Each int converter maps a fixed set of
 * codes and throws IllegalArgumentException on any other input.
 */
package app.display

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.TextView
import app.factory.ObjectFactory
import app.hero.BaseDetailFragment
import app.hero.DetailLayoutListener
import app.hero.DispatchClickListener
import app.hero.WalletClickListener
import app.pritefen.HeroImageMenuItem
import app.pritefen.TextIconMenuItem
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.textfield.TextInputLayout
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils as StringUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils as UiUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.WalletDisplayHelper
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.OfferStatus
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.nio.charset.Charset
import java.text.DateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.Objects

object DisplayUtils {

    /**
     * Picks the footer action. The first branch is taken when the item has points, is an advert
     * Offer, or is neither an offer nor a loyalty scheme. Example: a plain non-advert Offer
     * without points skips it and gets a DispatchClickListener with code 1.
     */
    @JvmStatic
    fun bindClickListener(
        fragment: BaseDetailFragment<*>,
        displayable: Displayable,
    ) {
        val context = fragment.context
        if (
            displayable.hasPoints()
            || (displayable.isOffer()
                    && (displayable.item as Offer).advert)
            || !(displayable.isOffer() || displayable.isLoyaltyScheme()
                    || (displayable.isLoyaltyScheme()
                            && (displayable.item as LoyaltyScheme).type == LoyaltyScheme.Type.POINT))
        ) {
            // A null context (fragment not attached) and a negative answer from
            // shouldToggleWalletLoad both end with the footer listener cleared.
            if (context != null && WalletDisplayHelper.shouldToggleWalletLoad(
                    context, displayable)) {
                // footer is dereferenced with !!, so it throws if the footer view is not yet
                // created.
                fragment.footer!!.setOnClickListener(
                    WalletClickListener(context, fragment, displayable, 0))
            } else {
                fragment.footer!!.setOnClickListener(null)
            }
        } else {
            fragment.footer!!.setOnClickListener(
                DispatchClickListener(1, fragment, displayable)
            )
        }
    }

    // Scrambles the hash bits by multiplication and rotation.
    fun mixHashInt(input: Int): Int {
        // The multiplications overflow and wrap in 32-bit Int arithmetic, so every input has a
        // defined result. Example: 0 stays 0 through multiply, rotate and multiply again.
        var k = input * -0x3361_D2AF
        k = Integer.rotateLeft(k, 15)
        return (k * 0x1B87_3593).toInt()
    }

    /**
     * A null object is hashed as 0, and mixHashInt(0) is 0, so null matches any object whose
     * hashCode is 0.
     */
    fun hashObject(obj: Any?): Int = mixHashInt(obj?.hashCode() ?: 0)

    @JvmStatic
    fun showHint(
        fragment: BaseDetailFragment<*>,
        displayable: Displayable,
    ) {
        // Both the view and the built strategy may be null; in either case the card background is
        // left unchanged.
        val cardStrategy =
            ObjectFactory.buildCard(fragment.view?.context, displayable)
        cardStrategy?.applyBackgroundToChild(fragment.view, R.id.site_detail_card)
    }

    @JvmStatic
    fun applyTheme(
        fragment: BaseDetailFragment<*>,
        displayable: Displayable,
        isSelected: Boolean,
    ) {
        // The cast throws ClassCastException if the application object is not a
        // WhiteLabelApplication.
        val appContext = fragment.spacer!!.context.applicationContext as WhiteLabelApplication
        val theme = appContext.dataStore.configuration.resolver
        val strategy =
            ObjectFactory.buildCardWithTheme(displayable, theme)
        // When selected, the background is textSecondary at alpha 26 of 255 (about 10%) and the
        // card strategy is not applied; otherwise cardBase is set first and the strategy's
        // background is then applied on top.
        if (isSelected) {
            fragment.spacer!!.setBackgroundColor(
                ColorUtils.setAlphaComponent(theme.getColor(
                    ThemeAttr.textSecondary), 26))
        } else {
            fragment.spacer!!.setBackgroundColor(theme.getColor(ThemeAttr.cardBase))
            strategy.applyBackground(fragment.spacer!!)
        }
    }

    /**
     * Tints the icon of an end or start icon button. The drawable is mutated first so the tint is
     * not shared with other users of the same drawable state.
     */
    fun applyIconTint(
        textInputLayout: TextInputLayout,
        iconButton: CheckableImageButton,
        iconImageTintList: ColorStateList?,
        iconImagePorterDuffMode: PorterDuff.Mode?,
    ) {
        var icon: Drawable? = iconButton.drawable
        if (icon != null) {
            icon = icon.mutate()
            // For a stateful list the states of the layout and the button are joined and one
            // colour is picked. Example: 3 layout states and 2 button states give a 5-element
            // array with the button's states at indices 3 and 4.
            if (iconImageTintList != null && iconImageTintList.isStateful) {
                val states1 = textInputLayout.drawableState
                val states2 = iconButton.drawableState
                val newState = Arrays.copyOf(states1, states1.size + states2.size)
                System.arraycopy(states2, 0, newState, states1.size, states2.size)
                val clr = iconImageTintList.getColorForState(
                    newState, iconImageTintList.defaultColor)
                DrawableCompat.setTintList(icon, ColorStateList.valueOf(clr))
            } else {
                // A null list is passed through as is, which removes any tint.
                DrawableCompat.setTintList(icon, iconImageTintList)
            }
            if (iconImagePorterDuffMode != null) {
                DrawableCompat.setTintMode(icon, iconImagePorterDuffMode)
            }
        }

        // mutate can return the same instance, so the drawable is re-set only when a new object
        // was made; with no icon both sides are null and nothing is set.
        if (iconButton.drawable !== icon) {
            iconButton.setImageDrawable(icon)
        }
    }

    /**
     * A date is formatted with medium date and short time in the default locale and inserted into
     * the string id; with a null date the string is returned without arguments.
     */
    fun formatDateString(
        context: Context,
        id: Int,
        date: Date?,
    ): String {
        return if (date != null) {
            val df: DateFormat =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT,
                    Locale.getDefault())
            val formattedDate: String = df.format(date)
            StringUtils.getFormattedThemeString(id,
                context,
                formattedDate)
        } else {
            StringUtils.getThemeString(context, id)
        }
    }

    /**
     * Codes 0 to 3, 5 and 6 map to specific scale types; 4 and any other value give CENTER.
     */
    fun toScaleType(coordinatorLayoutBehavior: Int): ImageView.ScaleType = when (coordinatorLayoutBehavior) {
        0 -> ImageView.ScaleType.FIT_XY
        1 -> ImageView.ScaleType.FIT_START
        2 -> ImageView.ScaleType.FIT_CENTER
        3 -> ImageView.ScaleType.FIT_END
        5 -> ImageView.ScaleType.CENTER_CROP
        6 -> ImageView.ScaleType.CENTER_INSIDE
        else -> ImageView.ScaleType.CENTER
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and flushes once at the end. It closes
     * neither stream. Example: 10000 bytes are read as 4096, 4096 and 1808 and 10000 is returned.
     */
    fun copyStream(input: InputStream, output: OutputStream): Int {
        Objects.requireNonNull(input, "No InputStream specified")
        Objects.requireNonNull(output, "No OutputStream specified")
        val buffer = ByteArray(4096)
        var count = 0
        var n1: Int
        while (input.read(buffer).also { n1 = it } != -1) {
            output.write(buffer, 0, n1)
            count += n1
        }
        output.flush()
        return count
    }

    /**
     * Decodes the whole stream with the given charset in 4096-char chunks. An empty stream gives
     * an empty string. The reader is not closed, so the caller still owns the stream.
     */
    fun readString(input: InputStream, encoding: Charset): String {
        Objects.requireNonNull(input, "No InputStream specified")
        val result = StringBuilder()
        val r: Reader = InputStreamReader(input, encoding)
        val buffer = CharArray(4096)
        restart@ while (true) {
            val n: Int = r.read(buffer)
            when (n) {
                -1 -> break@restart
                else -> result.append(buffer, 0, n)
            }
        }
        return result.toString()
    }

    /**
     * Code 1 gives cut corners; 0 and any other value give rounded corners.
     */
    fun createStrategy(state: Int): CornerTreatment = when (state) {
        0 -> RoundedCornerTreatment()
        1 -> CutCornerTreatment()
        else -> RoundedCornerTreatment()
    }

    /**
     * Status text by precedence: a future voucher start date, then an Offer in status USED, then a
     * past expiry date, then an Offer not available at the current hour; otherwise null. Example:
     * a voucher that is both used and expired shows the bought text. The == true checks make a
     * missing date skip its case.
     */
    @JvmStatic
    fun getStatusMessage(
        fragment: BaseDetailFragment<*>,
        context: Context,
        displayable: Displayable,
    ): String? {

        var text: String? = null
        val bookingDisplay =
            StringUtils.getVoucherStartDate(displayable)?.after(Date()) == true
        val broughtDisplay = (displayable.isOffer()
                && (displayable.item as Offer?)?.status == OfferStatus.USED) == true
        val expiredDisplay: Boolean =
            StringUtils.getVoucherExpiryDate(displayable)?.before(Date()) == true

        if (bookingDisplay) {
            text = formatDateString(
                context,
                R.string.offer_vouchers_booking_era,
                StringUtils.getVoucherStartDate(displayable)
            )
        } else if (broughtDisplay) {
            text = formatDateString(
                context,
                R.string.offer_vouchers_bought,
                StringUtils.getStatusChangedDate(displayable)
            )
        } else if (expiredDisplay) {
            text = formatDateString(
                context,
                R.string.offer_vouchers_expired,
                StringUtils.getVoucherExpiryDate(displayable)
            )
        } else if (displayable.isOffer()
            && !StringUtils.isAvailableAtCurrentHour(displayable.item as Offer)) {
            text = StringUtils.getThemeString(context, R.string.offer_vouchers_not_available_now)
        }
        return text
    }

    /**
     * 0 and 1 become 1 and 2; other values throw.
     */
    fun toBackoffPolicy(value: Int): Int = when (value) {
        0 -> 1
        1 -> 2
        else -> throw IllegalArgumentException("Could not convert $value to BackoffPolicy")
    }

    /**
     * Codes 0 to 4 are each raised by one. Code 5 becomes 6 only on API level 30 or higher; below
     * that it throws like an unknown code.
     */
    fun toNetworkType(value: Int): Int = when (value) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 4
        4 -> 5
        5 -> if (Build.VERSION.SDK_INT >= 30) 6
        else throw IllegalArgumentException("Could not convert $value to NetworkType")
        else -> throw IllegalArgumentException("Could not convert $value to NetworkType")
    }

    /**
     * 0 and 1 become 1 and 2; other values throw.
     */
    fun toOutOfQuotaPolicy(value: Int): Int = when (value) {
        0 -> 1
        1 -> 2
        else -> throw IllegalArgumentException("Could not convert $value to OutOfQuotaPolicy")
    }

    /**
     * Codes 0 to 5 each become their value plus one; other values throw.
     */
    fun toWorkState(value: Int): Int = when (value) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 4
        4 -> 5
        5 -> 6
        else -> throw IllegalArgumentException("Could not convert $value to State")
    }

    /**
     * Builds a menu item for a hero image. A TextIconMenuItem is used when either URL is
     * non-empty, otherwise a plain HeroImageMenuItem. The inflated layout must contain all four
     * ids, because the !! lookups throw otherwise.
     */
    fun instanciateHeroImageMenuItem(
        context: Context,
        hero: HeroImage,
    ): HeroImageMenuItem {
        val imageUrl = hero.imageUrl
        val secondaryImageUrl = hero.secondaryImageUrl

        // The emptiness checks here differ from the blank checks below. Example: a URL of spaces
        // selects TextIconMenuItem, but no image is loaded for it.
        val heroImageMenutItem = if (imageUrl.isNullOrEmpty().not() || secondaryImageUrl.isNullOrEmpty().not()) {
            TextIconMenuItem(context, secondaryImageUrl)
        } else {
            HeroImageMenuItem(context, null, 0)
        }

        heroImageMenutItem.heroImage = hero

        val key = hero.heroImageKey
        // A missing title becomes an empty string and is used for both the text and the tag.
        val title = hero.screenTitle ?: ""
        heroImageMenutItem.key = key
        val menuItem: View = View.inflate(heroImageMenutItem.context, R.layout.layout_herimagemenuitem, null)
        heroImageMenutItem.imageIconSelected = menuItem.findViewById<ImageView>(R.id.image_view_menuitem_selected)!!
        heroImageMenutItem.imageIconUnselected = menuItem.findViewById<ImageView>(R.id.image_view_menuitem_unselected)!!
        heroImageMenutItem.textView = (menuItem.findViewById<TextView>(R.id.text_view_menu_badge))!!
        heroImageMenutItem.textView.text = title
        heroImageMenutItem.badgeCounter = (menuItem.findViewById<TextView>(R.id.badge_counter))!!
        heroImageMenutItem.setSelected(false)
        heroImageMenutItem.tag = title

        // The inflated layout is attached before the icon lookups below, because those search the
        // item's own view tree.
        heroImageMenutItem.addView(menuItem)
        if (!imageUrl.isNullOrBlank()) {
            val selectedIcon = heroImageMenutItem.findViewById<ImageView>(R.id.image_view_menuitem_selected)
            // The selected icon loads from imageUrl and the unselected icon from
            // secondaryImageUrl. Each request carries the app's user agent and a width of 0.0
            // appended by appendImageWidth.
            StringUtils.loadImageWithContext(context,
                StringUtils.userAgentGlideUrl(AppVersionUtils.getWhiteLabelApplication(context).getUserAgent(),
                    StringUtils.appendImageWidth(imageUrl, 0.0)!!),
                selectedIcon)
        }

        if (!secondaryImageUrl.isNullOrBlank()) {
            val unSelectedIcon = heroImageMenutItem.findViewById<ImageView>(R.id.image_view_menuitem_unselected)
            StringUtils.loadImageWithContext(context,
                StringUtils.userAgentGlideUrl(AppVersionUtils.getWhiteLabelApplication(context).getUserAgent(),
                    StringUtils.appendImageWidth(secondaryImageUrl, 0.0)!!),
                unSelectedIcon)
        }

        return heroImageMenutItem
    }

    /**
     * Order matters: the refresh layout is reset and the item is bound before the footer listener
     * is chosen. Every call registers another DetailLayoutListener on the recycler view's tree
     * observer.
     */
    @JvmStatic
    fun setupDisplay(fragment: BaseDetailFragment<*>, displayable: Displayable, requestRating: Boolean) {
        fragment.resetRefreshLayout()
        fragment.bindItem(displayable)
        bindClickListener(fragment, displayable)

        fragment.recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(
            DetailLayoutListener(fragment, 1)
        )

        if (requestRating) {
            // The cast throws if the host activity is not a WhiteLabelMainActivity.
            val activity = fragment.hostActivity as WhiteLabelMainActivity
            UiUtils.requestAppReview(fragment.whiteLabelApplication, activity)
        }
    }

    @JvmStatic
    fun loadNearbySites(fragment: BaseDetailFragment<*>, displayable: Displayable, siteItems: ArrayList<Displayable>) {
        // The count comes from the "nearbySites" configuration key, with a default of 1.
        // whiteLabelApplication is dereferenced with !!, so it throws if absent.
        val nearbyList = displayable.getNearbyItems(
            fragment.whiteLabelApplication!!.dataStore.configuration.configuration.getInt("nearbySites", 1),
            fragment.whiteLabelApplication!!.dataStore.sites,
            fragment.whiteLabelApplication!!.locationProvider.location
        )
        // The list is cleared and refilled in place, so any holder of the same list sees the new
        // contents.
        siteItems.clear()
        siteItems.addAll(nearbyList)
    }

    /**
     * Uses the same state merging as applyIconTint, but it acts only for a present icon with a
     * stateful tint list; otherwise the icon and its tint mode are left untouched.
     */
    fun tintIconOnState(textInputLayout: TextInputLayout,
                        iconButton: CheckableImageButton, iconImageTintList: ColorStateList?) {
        val icon = iconButton.drawable
        if (icon != null && iconImageTintList != null && iconImageTintList.isStateful) {
            val states1 = textInputLayout.drawableState
            val states2 = iconButton.drawableState
            val newState = Arrays.copyOf(states1, states1.size + states2.size)
            System.arraycopy(states2, 0, newState, states1.size, states2.size)
            val clr = iconImageTintList.getColorForState(newState, iconImageTintList.defaultColor)
            val newIcon = icon.mutate()
            DrawableCompat.setTintList(newIcon, ColorStateList.valueOf(clr))
            iconButton.setImageDrawable(newIcon)
        }
    }

    /**
     * resolveAttribute is called with resolveRefs true, so references are followed. It returns
     * null when the theme lacks the attribute. A null context throws NullPointerException at the
     * !!.
     */
    fun resolveThemeAttr(context: Context?, resId: Int): TypedValue? {
        val outValue = TypedValue()
        return if (context?.theme!!.resolveAttribute(resId, outValue, true)) {
            outValue
        } else {
            null
        }
    }

    /**
     * The default is returned unless the attribute resolves to a boolean type. Example: an
     * attribute set to integer 1 still gives the default.
     */
    fun resolveBooleanAttr(context: Context?, attrRes: Int, defaultValue: Boolean): Boolean {
        val truncateValue = resolveThemeAttr(context, attrRes)
        return if (truncateValue == null || truncateValue.type != TypedValue.TYPE_INT_BOOLEAN) defaultValue else truncateValue.data != 0
    }

    /**
     * Unlike resolveThemeAttr, this fails loudly. The message names the caller's text and the
     * resource name of the missing attribute.
     */
    fun requireThemeAttr(attributeResId: Int, context: Context, errorMessage: String): TypedValue {
        val outValue = resolveThemeAttr(context, attributeResId)
        if (outValue == null) {
            throw IllegalArgumentException(String.format(
                "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either " + "set the attribute in your theme or update your theme to inherit " + "from Theme.MaterialComponents (or a descendant).",
                errorMessage,
                context.resources.getResourceName(attributeResId)))
        } else {
            return outValue
        }
    }

    /**
     * NaN is rejected. Other values go through Math.round, which rounds halves upward: 2.5f gives
     * 3, -2.5f gives -2, and infinities clamp to Int.MIN_VALUE or Int.MAX_VALUE.
     */
    fun roundToInt(value: Float): Int {
        if (value.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        return Math.round(value).toInt()
    }

    /**
     * Only the listener's presence is checked; it is not attached here. Focus and accessibility
     * are on if either a click or a long-click handler exists, while clickable and pressable
     * follow click listeners alone.
     */
    fun setLongClickCompat(iconView: CheckableImageButton, onLongClickListener: View.OnLongClickListener?) {
        val hasOnClickListeners = iconView.hasOnClickListeners()
        val hasLongClickListener = onLongClickListener != null
        val isForAccessibility = hasOnClickListeners || hasLongClickListener
        iconView.isFocusable = isForAccessibility
        iconView.isClickable = hasOnClickListeners
        iconView.setPressable(hasOnClickListeners)
        iconView.setLongClickable(hasLongClickListener)
        iconView.importantForAccessibility = if (isForAccessibility) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Sums the elevations of every View ancestor, excluding the widget's own, and stops at the
     * first parent that is not a View. Example: ancestors with elevations 2 and 4 give 6. Nothing
     * happens when the elevation overlay is disabled.
     */
    fun syncElevation(widget: View, shapeDrawable: MaterialShapeDrawable) {
        if (!shapeDrawable.isElevationOverlayEnabled) {
            return
        }
        var surfaceColorOverlayAlpha = 0f
        var currentView: View = widget
        var viewParent: ViewParent? = widget.getParent()
        while (viewParent is View) {
            currentView = viewParent
            surfaceColorOverlayAlpha += ViewCompat.getElevation(currentView)
            viewParent = currentView.getParent()
        }
        // The drawable updates only when the summed value differs from the stored one.
        shapeDrawable.parentAbsoluteElevation = surfaceColorOverlayAlpha
    }

}
