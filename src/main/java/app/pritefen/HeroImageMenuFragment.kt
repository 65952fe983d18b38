/*
 * A menu fragment that turns a list of hero images into one weighted item view each and keeps one
 * selected item by key. updateHeroImages rebuilds the items. handleItemClick offers a click to the
 * registered listeners, newest first. If none of them takes the click, the clicked item's key
 * becomes the selection. selectedKey is shared by every path and outlives rebuilds, so a selection
 * made before an update is applied again afterwards. onViewCreated must run before
 * updateHeroImages, because rootView is only set there.
 */
package app.pritefen

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.actions.LifecycleHandler
import app.actions.ScreenHost
import app.display.DisplayUtils
import app.hero.BaseFragment
import app.hero.DispatchClickListener
import ordering.IndexedMapper
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import logging.Log2
import java.util.concurrent.CopyOnWriteArrayList

class HeroImageMenuFragment : BaseFragment(), HeroImageMenu {
    /**
     * Null entries are allowed and count as a listener that never takes the click.
     */
    private val listeners: MutableList<HeroImageMenuListener?> = CopyOnWriteArrayList()
    /**
     * This is the key of the highlighted item, or null. setSelectedKey sets it back to null when
     * no item matches.
     */
    private var selectedKey: String? = null
    /**
     * Items are kept in the same order as the child views of rootView.
     */
    private val menuItems: MutableList<HeroImageMenuItem> = CopyOnWriteArrayList()
    private lateinit var rootView: LinearLayout

    /**
     * Screens add themselves on each resume, also when the back stack re-syncs them, so a listener
     * is held once. The latest comes first, before the navigator the activity added: a screen can
     * hold a click (and ask first) before the navigator acts on it.
     */
    override fun addListener(listener: HeroImageMenuListener?) {
        this.listeners.remove(listener)
        this.listeners.add(0, listener)
    }

    override fun removeListener(listener: HeroImageMenuListener?) {
        this.listeners.remove(listener)
    }

    override fun selectHeroImage(hero: HeroImage) {
        // Items are matched by heroImageKey, not by instance. A hero with no item is ignored.
        val filtered = menuItems.filter { it.heroImage.heroImageKey == hero.heroImageKey }
        if (filtered.any()) {
            handleItemClick(filtered.first())
        }
    }

    /**
     * A listener that returns true takes the click, and the selection stays as it was. An
     * exception from a listener is logged and also ends handling without selecting. Only when
     * every listener returns false is the item selected. Opening the wallet then clears its badge.
     */
    fun handleItemClick(menuItem: HeroImageMenuItem) {
        val heroImage = menuItem.heroImage
        if (listeners.isNotEmpty()) {
            // The loop runs over a copy, so listeners added or removed during a callback do not
            // change this pass.
            for (listener in listeners.toList()) {
                var retVal: Boolean
                try {
                    retVal = listener?.onHeroImageClick(heroImage) ?: false
                } catch (e: Exception) {
                    Log2.logger.error(
                        e,
                        "Exception thrown by listener when handling menu click, stopping menu click handling"
                    )
                    return
                }
                if (retVal) {
                    return
                }
            }
            setSelectedKey(menuItem.key)
            if (heroImage.screen == HeroImageScreen.WALLET) {
                updateWalletBadge(0)
            }
        } else {
            // With no listeners the item is simply selected, and the wallet badge is left
            // unchanged.
            setSelectedKey(menuItem.key)
        }
    }

    @Synchronized
    fun updateHeroImages(heroImages: List<HeroImage>) {
        // Updates that arrive while the fragment is not added are dropped, not queued.
        if (!isAdded) {
            Log2.logger.warn(
                "Ignoring update as %s is not attached",
                HeroImageMenuFragment::class.java.toString()
            )
            return
        }
        // The menu is rebuilt from scratch, so old item views and their click listeners are
        // discarded.
        rootView.removeAllViews()
        this.menuItems.clear()

        for (heroImage in heroImages.sortedWith(IndexedMapper(1))) {
            val menuItem = DisplayUtils.instanciateHeroImageMenuItem(rootView.context, heroImage)
            menuItem.setOnClickListener(DispatchClickListener(5, this, menuItem))
            menuItems.add(menuItem)
            rootView.addView(menuItem)
        }

        rootView.requestLayout()
        for (menuItem in menuItems) {
            // A width of 0 with weight 1 gives each item an equal share of a horizontal row. With
            // four items, each takes a quarter.
            val layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
            )
            menuItem.layoutParams = layoutParams
        }

        // On the first load, the first item is selected and its click is sent through the
        // listeners so its screen opens. Otherwise the old key is applied again. If that key is
        // gone, nothing is highlighted, selectedKey becomes null, and the next update selects the
        // first item.
        if (selectedKey == null && menuItems.isNotEmpty()) {
            val first = menuItems.first()
            selectedKey = first.heroImage.heroImageKey
            setSelectedKey(selectedKey)
            handleItemClick(first)
        } else {
            setSelectedKey(selectedKey)
        }
    }

    @Synchronized
    override fun isHeroSelected(hero: HeroImage): Boolean {
        // The answer is read from the item view's own selected flag.
        val filtered = menuItems.filter { it.heroImage.heroImageKey == hero.heroImageKey }
        if (filtered.any()) {
            return filtered.first().isSelected
        }

        return false
    }

    @Synchronized
    override fun first(): HeroImage? {
        if (menuItems.isNotEmpty()) {
            return menuItems.first().heroImage
        }
        return null
    }

    @Synchronized
    override fun setSelectedKey(key: String?) {
        // A null key is ignored, so the current highlight and selectedKey stay. selectScreen
        // relies on this when no item shows the screen.
        if (key == null) {
            return
        }
        var tempKey: String? = null
        for (i in menuItems) {
            // Every item is set, so the previous highlight is cleared. Each item whose key matches
            // is highlighted, including duplicates.
            i.isSelected = i.key == key
            if (i.isSelected) {
                tempKey = key
            }
        }
        selectedKey = tempKey
    }

    override fun setAccessibilityImportance(importance: Int) {
        // This does nothing when the view is not created.
        view?.importantForAccessibility = importance
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // A ScreenHost host must also be a WhiteLabelMainActivity, or the cast throws.
        if (ctx is ScreenHost) {
            (ctx as WhiteLabelMainActivity).setBottomNavigator(this)
            lifecycle.addObserver(LifecycleHandler(0, ctx, this))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout root must be a LinearLayout, because onViewCreated casts the view to that
        // type.
        return inflater.inflate(
            R.layout.fragment_hero_image_menu, container, false
        ) as LinearLayout
    }

    override fun onDetach() {
        super.onDetach()
        val activity = activity
        // This clears the navigator reference that onAttach set on the activity.
        if (activity is ScreenHost) {
            (activity as WhiteLabelMainActivity).setBottomNavigator(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.rootView = view as LinearLayout
    }

    @Synchronized
    override fun selectScreen(screen: HeroImageScreen) {
        // The first item showing that screen is selected. If none shows it, the key is null and
        // the selection is unchanged.
        val heroImage = menuItems.firstOrNull { it.heroImage.screen == screen }
        val key = heroImage?.heroImage?.heroImageKey
        setSelectedKey(key)
    }

    @Synchronized
    override fun updateWalletBadge(count: Int): Boolean {
        // Only the first wallet item gets the count. false tells the caller that no wallet item
        // exists.
        val menuItems = menuItems.filter { it.heroImage.screen == HeroImageScreen.WALLET }.toList()
        if (menuItems.any()) {
            menuItems.first().badgeCount = count
            return true
        }
        return false
    }
}
