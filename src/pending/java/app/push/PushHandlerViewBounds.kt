/*
 * Tests child views against the parent's edges through a BoundsCallback and one shared BoundFlags
 * helper. Every check loads the parent's start and end and the child's start and end into the
 * helper, sets a flag mask and calls boundsMatch(). findViewInRange does this for each child over
 * an index range, and isViewVisible does it once for a given view. Because the helper is
 * overwritten on each check, calls on one instance must not overlap.
 */
package app.push

import android.view.View
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import notifications.PushNotificationProvider
import providers.ObjectProvider
import recycler.BoundFlags
import recycler.BoundsCallback

// Left out of the build: PushHandler's view-bounds role (kind 17: RecyclerView's ViewBoundsCheck internals); nothing in the app reaches it.
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {

    constructor(layoutManager: BoundsCallback) {
        kind = 17
        primary = layoutManager
        val helper = BoundFlags()
        // Each check below sets its own mask before boundsMatch, so this zero is never the mask a
        // match is tested with.
        helper.flags = 0
        secondary = helper
    }

    /**
     * Walks the children from [start] towards [end] and returns the first one matching the
     * [boundsRange] flags; otherwise the last one matching the [mayAdjust] flags, or null.
     */
    fun findViewInRange(start: Int, end: Int, boundsRange: Int, mayAdjust: Int): View? {
        val left: Int
        val top: Int
        val layout = primary as BoundsCallback
        left = layout.parentStart()
        top = layout.parentEnd()
        // The walk steps towards end and stops before it: start 5, end 2 visits 5, 4, 3. A start
        // equal to end visits nothing and returns null.
        val direction = if (end > start) 1 else -1
        var keepLookingForAdjacent: View? = null
        run {
            var i = start
            while (i != end) {
                val absoluteAdapterPosition = i
                val child = layout.childAt(absoluteAdapterPosition)
                val childWidth = layout.childStart(child)
                val childHeight = layout.childEnd(child)
                val helper = secondary as BoundFlags
                helper.parentStart = left
                helper.parentEnd = top
                helper.childStart = childWidth
                helper.childEnd = childHeight
                // A boundsRange match returns at once; a zero mask skips this test.
                if (boundsRange != 0) {
                    helper.flags = boundsRange
                    if (helper.boundsMatch()) {
                        return child
                    }
                }
                if (mayAdjust != 0) {
                    helper.flags = mayAdjust
                    // A mayAdjust match is only remembered, so the last one in walk order is
                    // returned, and only when no child matches boundsRange.
                    if (helper.boundsMatch()) {
                        keepLookingForAdjacent = child
                    }
                }
                i += direction
            }
        }
        return keepLookingForAdjacent
    }

    /**
     * Checks the view's bounds against the parent's bounds using the fixed flag set 24579.
     */
    fun isViewVisible(view: View): Boolean {
        val left: Int
        val top: Int
        val layout = primary as BoundsCallback
        left = layout.parentStart()
        top = layout.parentEnd()
        val childWidth = layout.childStart(view)
        val childHeight = layout.childEnd(view)
        val helper = secondary as BoundFlags
        helper.parentStart = left
        helper.parentEnd = top
        helper.childStart = childWidth
        helper.childEnd = childHeight
        helper.flags = 24579
        return helper.boundsMatch()
    }
}
