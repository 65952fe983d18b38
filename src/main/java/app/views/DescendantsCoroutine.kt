/*
 * Lazily yields the view itself and then, for a view group, all its descendants.
 */
package app.views

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

internal fun View.descendants(): Sequence<View> = sequence {
    yield(this@descendants)
    if (this@descendants is ViewGroup) {
        yieldAll(this@descendants.descendants)
    }
}
