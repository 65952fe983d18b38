/*
 * Shows hero images in a RecyclerView through a HeroPagerAdapter and keeps that list in step with
 * the app's data store. onViewCreated builds the grid layout manager, the adapter and a
 * main-looper MessageHandler, and the adapter is handed the fragment's heroImages list, which
 * later code changes in place with clear and addAll rather than replacing it. onResume reattaches
 * the adapter, registers settingsListener, loads cached images when the list is empty, and posts
 * handler messages when the layout style or border value has changed. onPause reverses the
 * registration and empties the list. clearRefreshing starts a hero-image search whose results go
 * to searchListener. onResume, onPause and setHeroImages dereference adapter or updateHandler with
 * !!, so they rely on onViewCreated having run first.
 */
package app.hero

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.actions.DataUpdateListener
import app.heroviews.HeroItemDecoration
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomGridLayoutManager
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes
import timber.log.Timber
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList

class HeroImageFragment2 : BaseFragment() {

    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var adapter: HeroPagerAdapter? = null
    @JvmField var layoutManager: CustomGridLayoutManager? = null
    @JvmField var searchListener: HeroImageSearchHandler? = null
    @JvmField var layoutStyle: HeroImageStyle? = null
    /**
     * Last seen homeScreenBorder value, compared in onViewCreated and onResume to detect a change.
     */
    @JvmField var aspectRatio = 0.0
    /**
     * Null until onViewCreated, so any path that uses it with !! throws if it runs before the view
     * exists.
     */
    @JvmField var updateHandler: MessageHandler? = null
    @JvmField var itemListener: HeroImageClickListener? = null
    @JvmField var itemDecoration: HeroItemDecoration? = null
    /**
     * Replaced with a CopyOnWriteArrayList in onViewCreated before the adapter is built; iterators
     * over that list see a snapshot, so a concurrent clear or addAll does not throw
     * ConcurrentModificationException.
     */
    @JvmField var heroImages: MutableList<Any> = mutableListOf<Any>()
    @JvmField val refreshAction = SdkMessageListener<VerifyConsumerMessage>(this, 2)
    /**
     * Added to the data store in onResume and removed in onPause, so it is registered only while
     * the fragment is resumed.
     */
    @JvmField val settingsListener = DataUpdateListener(this, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getParcelable returns null when the arguments hold no value under DISP_ATTRIBUTES_KEY.
        uiConfig = AppUtils.nonNullBundle(arguments).getParcelable<DisplayAttributes>(DISP_ATTRIBUTES_KEY)
        itemListener = HeroImageClickListener(this)
        // Receives the result of the search started in clearRefreshing.
        searchListener = HeroImageSearchHandler(this, this)
    }//onCreate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_heroimage_2, container, false)

    override fun onDestroyView() {
        Timber.d("onDestroyView()")
        super.onDestroyView()

        // stop the hero auto-scroll and detach the pager and list adapters

        try {
            val p = adapter
            p?.let {
                val style = it.currentStyle
                style?.let { s ->
                    try {
                        s.pagerController?.let { l ->
                            l.autoScrollHandler?.let { h ->
                                h.sendEmptyMessage(2)
                                // Clearing the controller's handler means a later onPause or
                                // onResume finds no handler through this controller and sends
                                // nothing.
                                l.autoScrollHandler = null
                            }
                        }
                        val vp = s.viewPager
                        vp?.let { v ->
                            s.settings?.let {
                                // The view pager's adapter is detached only when the style also
                                // has settings.
                                v.adapter = null
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to destroy hero adapters")
                    }
                }
            }

            // Once this is null, the adapter?.let and adapter?.run blocks in onPause and onResume
            // are skipped.
            adapter = null

            recyclerView?.run {
                itemDecoration?.let {
                    // The decoration field is not cleared here; refreshItemDecoration removes
                    // whatever it holds before adding a new one.
                    removeItemDecoration(it)
                }
                // Inside run the receiver is the RecyclerView, so this clears the view's adapter.
                // The fragment field was already nulled above, and on the next line recyclerView
                // resolves to the fragment's field because RecyclerView has no such member.
                adapter = null
                recyclerView = null
            }

            layoutManager = null

        } catch (e: Exception) {
            Timber.e(e, "Exception when destroying / cleaning hero images fragment")
        }
    }//onDestroyView

    override fun showsNavigationIcon() = false

    /**
     * Shows the swipe-refresh indicator on the main thread, then searches for hero-image resources
     * only. The search is dropped only when there is neither a location nor a stored
     * configuration. With no location but a configuration present, the search runs with
     * setLocation(null).
     */
    override fun clearRefreshing() {
        val log = Timber
        log.i("Starting swipe refreshing")
        if (swipeRefresh != null) {
            DisplayUtils.runOnMainThread(SwipeRefreshTask(this, 0))
        }

        log.d("Executing search for hero images!")

        val builder = Search.Builder()
        builder.addType(SearchResourceTypes.heroImageType())

        val location = whiteLabelApplication!!.locationProvider.location
        if (location == null && !whiteLabelApplication!!.dataStore.hasConfiguration()) {
            log.d("Location is null and configuration null, app not intialised, cancelling search")
        } else {
            builder.setLocation(location)
            // Unchecked cast: searchListener is created in onCreate and must accept
            // SearchResultMessage.
            sdk!!.search(searchListener as MessageListener<SearchResultMessage>, builder.build())
        }//if
    }//clearRefreshing

    override fun onPause() {
        super.onPause()
        val log = Timber
        log.d("onPause()")

        val app = whiteLabelApplication!!
        val configStore = app.dataStore
        configStore.removeListener(settingsListener)

        val imageCount = heroImages.size
        // Emptying the list here makes the list empty on the next onResume, so the cached
        // "list.heroimages" entry is applied again.
        heroImages.clear()

        if (imageCount > 0)
            // Tells the adapter the rows are gone. With 5 images this is notifyItemRangeRemoved(0,
            // 5); with none, no notification is sent.
            adapter!!.notifyItemRangeRemoved(0, imageCount)

        // pause the hero auto-scroll
        adapter?.let {
            log.d("onPause()")
            it.currentStyle?.pagerController?.autoScrollHandler?.sendEmptyMessage(3)
        }
    }//onPause

    override fun onResume() {
        super.onResume()

        // reattach the adapter and resume the hero auto-scroll
        adapter?.run {
            // recyclerView is the fragment's field, and this is the adapter, because run makes the
            // adapter the receiver.
            recyclerView!!.adapter = this
            configureStyle(layoutStyle)
            currentStyle?.pagerController?.autoScrollHandler?.sendEmptyMessage(1)
        }

        Timber.d("onResume()")

        val app = whiteLabelApplication!!
        val configStore = app.dataStore

        configStore.addListener(settingsListener)

        if (whiteLabelApplication!!.needsActivityRefresh) {
            DisplayUtils.postWindowUpdate((hostActivity as WhiteLabelMainActivity?)!!)
        }

        configStore.getList<Any>("list.heroimages")?.let {
            // The cached list is used only when it has items and nothing is shown yet, so it never
            // overwrites images already set by a search result.
            if (!it.isEmpty() && heroImages.isEmpty()) {
                setHeroImages(it)
                updateRefreshing(false)
            }
        }

        val config = configStore.configuration

        // the hero images layout can update without refreshing the hero query
        config.let {
            val conf = it.configuration
            // A missing key falls back to "1fullsize"; unknown strings map to the list style in
            // parseLayoutStyle.
            val newLayoutStyle = parseLayoutStyle(conf.getString("homeScreenLayout", "1fullsize"))
            if (newLayoutStyle != layoutStyle) {
                layoutStyle = newLayoutStyle

                // The adapter is restyled only on a real change, followed by a handler message of
                // code 0, the same code setHeroImages posts.
                adapter!!.configureStyle(layoutStyle)

                updateHandler!!.run {
                    sendMessage(obtainMessage(0))
                }
            }

            val newAspectRatio = it.homeScreenBorder

            // BigDecimal.valueOf compares decimal values, so 0.0 and -0.0 count as equal. A change
            // posts handler message 1.
            if (BigDecimal.valueOf(newAspectRatio).compareTo(BigDecimal.valueOf(aspectRatio)) != 0) {
                aspectRatio = newAspectRatio
                updateHandler!!.run {
                    sendMessage(obtainMessage(1))
                }
            }//if
        }

        // An empty or null key leaves the navigator's selection unchanged.
        val navImageKey: String? = HeroImageHelper.findMenuImageKey(HeroImageScreen.HOME, "", whiteLabelApplication!!)

        if (navImageKey != null && !navImageKey.isEmpty()) {
            (hostActivity as WhiteLabelMainActivity?)!!.navigatorOrDefault.setSelectedKey(navImageKey)
        }
    }//onResume

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated()")

        // Must run before the adapter is built at the HeroPagerAdapter call below, so the adapter
        // receives this list instance.
        heroImages = CopyOnWriteArrayList()

        whiteLabelApplication!!.dataStore.configuration.also {
            // Only the fields are set here, with no handler message, because the adapter does not
            // exist yet. onResume then posts a message only if the configuration differs from
            // these values.
            val newLayoutStyle = parseLayoutStyle(it.configuration.getString("homeScreenLayout", "1fullsize"))
            if (layoutStyle != newLayoutStyle) {
                layoutStyle = newLayoutStyle
            }

            val newAspectRatio = it.homeScreenBorder
            if (BigDecimal.valueOf(aspectRatio).compareTo(BigDecimal.valueOf(newAspectRatio)) != 0) {
                aspectRatio = newAspectRatio
            }
        }

        val res = resources
        // Span count comes from an integer resource, so it can vary by device configuration.
        val spanCount = res.getInteger(R.integer.heroimages_grid_placeCount)

        recyclerView = view.findViewById<RecyclerView>(R.id.rvEvents)!!.also {
            val layoutManager = CustomGridLayoutManager(spanCount)
            this.layoutManager = layoutManager

            it.layoutManager = layoutManager

            val hostActivity = hostActivity as WhiteLabelMainActivity
            val adapter = HeroPagerAdapter(hostActivity, heroImages, layoutStyle, itemListener, this, whiteLabelApplication!!.dataStore)

            this.adapter = adapter

            // The handler holds the adapter and the fragment only through weak references.
            updateHandler = MessageHandler(Looper.getMainLooper()).apply {
                ref = WeakReference(adapter)
                lock = WeakReference<HeroImageFragment2>(this@HeroImageFragment2)
            }

            it.adapter = adapter
        }//recyclerView

        // Runs after recyclerView is assigned; refreshItemDecoration does nothing while
        // recyclerView is null.
        refreshItemDecoration()

    }//onViewCreated

    /**
     * Removes the previous decoration before adding one built from the current homeScreenBorder,
     * so repeated calls leave exactly one HeroItemDecoration attached.
     */
    fun refreshItemDecoration() {
        recyclerView?.run {
            itemDecoration?.let {
                removeItemDecoration(it)
            }

            val config = whiteLabelApplication!!.dataStore.configuration
            val margin = config.homeScreenBorder
            itemDecoration = HeroItemDecoration(whiteLabelApplication, margin).also {
                addItemDecoration(it)
            }
        }//recyclerview
    }

    /**
     * A null or empty list is ignored and the current images stay. Otherwise the contents are
     * replaced in place, the adapter's layout manager is refreshed and message 0 is posted, which
     * requires adapter and updateHandler from onViewCreated.
     */
    fun setHeroImages(heroImages: List<Any>?) {
        heroImages?.let {
            if (!it.isEmpty()) {
                this.heroImages.clear()
                this.heroImages.addAll(it)
                val log = Timber
                log.d("New hero images size:%s", this.heroImages.size)

                val adapter = this.adapter!!
                log.d("Updating hero images updateStyle!")
                adapter.refreshLayoutManager()

                val handler = updateHandler!!
                handler.sendMessage(handler.obtainMessage(0))
            }
        }
    }//setHeroImages

    companion object {
        @JvmField
        val TAG: String = HeroImageFragment2::class.java.simpleName

        @JvmField
        val DISP_ATTRIBUTES_KEY = HeroImageFragment2::class.java.name + ".dispAttributes"

        @JvmStatic
        fun parseLayoutStyle(layout: String?): HeroImageStyle {
            // Default kept when the input is null: layout!! throws, the exception is logged and
            // the list style is returned. For example, "grid" gives GRID, "foo" gives LIST, and
            // null gives LIST.
            var layoutStyle = HeroImageStyle.HERO_IMAGE_STYLE_LIST
            try {
                layoutStyle = when (layout!!) {
                    "1fullsize" -> HeroImageStyle.HERO_IMAGE_STYLE_1FULLSIZE
                    "1fullsizesquare" -> HeroImageStyle.HERO_IMAGE_STYLE_1FULLSIZE_SQUARE
                    "grid" -> HeroImageStyle.HERO_IMAGE_STYLE_GRID
                    "1plus2" -> HeroImageStyle.HERO_IMAGE_STYLE_1PLUS2
                    else -> HeroImageStyle.HERO_IMAGE_STYLE_LIST
                }
            } catch (e: Exception) {
                Timber.e(e, "Could not update home screen layout")
            }
            return layoutStyle
        }
    }

}//HeroImageFragment2
