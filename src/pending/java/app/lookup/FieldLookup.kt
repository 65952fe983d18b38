package app.lookup

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

/**
 * Finds the text field of a configured additional text (registration form) by its name, which
 * the field carries as its view tag.
 */
object FieldLookup {
    @JvmStatic
    fun find(name: String?, activity: Activity?): EditText? {
        if (name == null || activity == null) return null
        val tagged = activity.findViewById<View>(android.R.id.content)?.findViewWithTag<View>(name) ?: return null
        return firstEditText(tagged)
    }

    private fun firstEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                firstEditText(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
