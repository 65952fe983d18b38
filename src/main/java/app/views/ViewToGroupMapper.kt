/*
 * Gives an iterator over a view group's direct children, or null for a plain view.
 */
package app.views

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

internal object ViewToGroupMapper : (View) -> Iterator<View>? {

    override fun invoke(view: View): Iterator<View>? {
        return (view as? ViewGroup)?.children?.iterator()
    }
}
