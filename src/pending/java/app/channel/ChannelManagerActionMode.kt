/*
 * Adapts callbacks from o.a_2 to the platform ActionMode.Callback held in first. second is the
 * Context given to every wrapper, third lists the mode wrappers and fourth caches the menu
 * wrappers. Each callback first finds or creates the mode wrapper through getActionModeWrapper,
 * then calls the matching platform method. The results of prepare, click and create come straight
 * from the platform callback.
 */
package app.channel

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import x.G_2

// Left out of the build: ChannelManager's action-mode callback role (AppCompat's SupportActionModeWrapper internals); nothing in the app reaches it.
class ChannelManager(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    var fourth: Any?
) : Nb.k_2, hc.e_2, o.a_2 {

    @Suppress("UNCHECKED_CAST")
    override fun a(mode: o.b_2, menu: p.l): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as G_2<p.l, Menu>
        // Wrapped menus are cached per menu, so create and prepare receive the same wrapper
        // object.
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = p.A_2(second as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (first as ActionMode.Callback).onPrepareActionMode(wrapper, wrappedMenu)
    }

    override fun c(mode: o.b_2, item: MenuItem): Boolean {
        val wrapper = getActionModeWrapper(mode)
        // Unlike menus, the item wrapper is not cached, so each click gets a new wrapper object.
        val wrappedItem = p.s_2(second as Context, item as n1.a_2)
        return (first as ActionMode.Callback).onActionItemClicked(wrapper, wrappedItem)
    }

    @Suppress("UNCHECKED_CAST")
    override fun d(mode: o.b_2, menu: p.l): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as G_2<p.l, Menu>
        // This reads the same cache as the prepare path, so whichever of create or prepare runs
        // first builds the wrapper.
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = p.A_2(second as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (first as ActionMode.Callback).onCreateActionMode(wrapper, wrappedMenu)
    }

    override fun h(mode: o.b_2) {
        val wrapper = getActionModeWrapper(mode)
        (first as ActionMode.Callback).onDestroyActionMode(wrapper)
    }

    @Suppress("UNCHECKED_CAST")
    fun getActionModeWrapper(mode: o.b_2): o.f_2 {
        val wrappers = third as ArrayList<o.f_2?>
        val size = wrappers.size
        // The search is linear and skips null entries. The first wrapper whose b is this mode
        // wins.
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            // Matching is by identity. Wrappers are added here and never removed.
            if (wrapper != null && wrapper.b === mode) {
                return wrapper
            }
        }
        // A mode that is not yet known adds one wrapper, so the list grows by one for each
        // distinct mode.
        val wrapper = o.f_2(second as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }
}
