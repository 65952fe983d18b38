/*
 * Wraps a Context and the TypedArray obtained from it, so that attributes holding a resource id
 * are resolved through the app's own loaders before the array's plain getters are used. obtain
 * builds an instance from obtainStyledAttributes, and the getters then read from that array.
 * recycle has to come last, because a recycled TypedArray can no longer be read. The inherited
 * cache field holds the Context, properties holds the array, and context lazily holds a TypedValue
 * that font loading reuses.
 */
package app.config

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue

import callbacks.UserInfoCallback

import compat.PermissionChecker

import fonts.FontLoader

import resources.DrawableLoader

import rest.WeakFragmentHolder

import widget.DrawableManager
import widget.FontCallback

// Left out of the build: ConfigStore's styled-attributes role (AppCompat's TintTypedArray internals); nothing in the app reaches it.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    /**
     * The inherited fields are untyped, so each method casts them back; if either argument is
     * null, those casts throw on first use.
     */
    constructor(context: Context?, attributes: TypedArray?) {
        this.cache = context
        this.properties = attributes
    }

    fun recycle() {
        (properties as TypedArray).recycle()
    }

    /**
     * Prefers the resource id: a non-zero id goes to PermissionChecker.getColorStateList with the
     * stored Context. Only when that returns null, or the attribute is absent or holds no
     * reference, does the array's own getColorStateList answer.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val attributes = properties as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val colorStateList = PermissionChecker.getColorStateList(cache as Context, resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    /**
     * Follows the same order as getColorStateList, but a non-zero id returns DrawableLoader's
     * result directly, even when that is null. Only an absent attribute or an id of 0 falls back
     * to the array.
     */
    fun getDrawable(index: Int): Drawable? {
        val attributes = properties as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                return DrawableLoader.loadDrawable(cache as Context, resourceId)
            }
        }
        return attributes.getDrawable(index)
    }

    /**
     * Unlike getDrawable, this never falls back to the array: an absent attribute or an id of 0
     * gives null.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((properties as TypedArray).hasValue(index)) {
            val resourceId = (properties as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = DrawableManager.get()
                val themedContext = this.cache as Context
                // The lookup holds the shared DrawableManager's monitor, so concurrent calls on
                // the same manager run one at a time.
                val drawable: Drawable? = synchronized(manager) {
                    manager.resourceManager.getDrawable(themedContext, resourceId, true)
                }
                return drawable
            }
        }
        return null
    }

    /**
     * An id of 0 returns null at once. Otherwise the font is loaded through FontLoader with the
     * stored Context, unless that Context is restricted, in which case the still-null typeface is
     * returned.
     */
    fun getFont(index: Int, style: Int, callback: FontCallback?): Typeface? {
        val resourceId = (properties as TypedArray).getResourceId(index, 0)
        val typeface: Typeface? = null
        if (resourceId == 0) {
            return null
        }
        // The TypedValue is created on first use and kept in the context field, so later calls on
        // the same instance reuse it.
        if ((this.context as TypedValue?) == null) {
            this.context = TypedValue()
        }
        val typedValue = this.context as TypedValue
        val tempValue = FontLoader.tempValue
        val themedContext = this.cache as Context
        return if (!themedContext.isRestricted) {
            FontLoader.loadFont(themedContext, resourceId, typedValue, style, callback, true, false)
        } else {
            typeface
        }
    }

    companion object {
        /**
         * Passes 0 as defStyleRes, so only the set and defStyleAttr supply values; the caller owns
         * the result and must call recycle when done.
         */
        @JvmStatic
        fun obtain(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): ConfigStore {
            return ConfigStore(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }
    }
}
