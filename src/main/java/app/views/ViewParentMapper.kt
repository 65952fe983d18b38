/*
 * Maps a view parent to its own parent, null at the top.
 */
package app.views

import android.view.ViewParent

internal object ViewParentMapper : (ViewParent) -> ViewParent? {

    override fun invoke(viewParent: ViewParent): ViewParent? {
        return viewParent.parent
    }
}
