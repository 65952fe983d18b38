package app.lookup

import android.app.Activity
import android.view.View
import app.optin.ui.TextInputField

/**
 * Finds the input field of a configured additional text (registration form) by its name, which
 * the field (TextInputField2 or SingleLineTextInputField) carries as its view tag.
 */
object FieldLookup {
    @JvmStatic
    fun find(name: String?, activity: Activity?): TextInputField? {
        if (name == null || activity == null) return null
        return activity.findViewById<View>(android.R.id.content)?.findViewWithTag<View>(name) as? TextInputField
    }
}
