/*
 * Shows a list of sites and fills it from the data store's cached sites or from an SDK search
 * around the current location. onCreate creates the presenter, onViewCreated sets up the
 * RecyclerView margins and adapter, and onViewCreated and onResume both call updateResults.
 * updateResults either starts a search, whose results go to the presenter, or hands the cached
 * sites to the dismiss listener and redraws through refreshResults. The mutable fields items,
 * adapter and recyclerView are shared by these steps. The full-screen argument affects both the
 * top spacing and what happens on pause.
 */
package app.hero

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DismissCallback
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.EventType
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.SiteListAdapter
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.client.whitelabel.lib.R
import logging.Log2

open class SiteSearchFragment: BaseFragment() {

    lateinit var presenter: SiteSearchPresenter
    
    var recyclerView: RecyclerView? = null
    var adapter: SiteListAdapter? = null
    @JvmField
    var listener: DismissCallback? = null
    @JvmField
    var items: ArrayList<Site> = ArrayList()
    
    /**
     * No action bar helper is supplied for this screen.
     */
    override fun findActionBarHelper(): MultiTypeHolder? { return null }
    
    /**
     * Nothing happens until onViewCreated has set both the adapter and the list. The adapter's
     * list is then swapped for items, the list is fully redrawn and scrolled to the top.
     */
    fun refreshResults() {
        val listAdapter = this.adapter
        val rv = this.recyclerView
        if ((listAdapter == null) || (rv == null)) return
        listAdapter.sites = items
        listAdapter.notifyDataSetChanged()
        rv.scrollToPosition(0)
    }
    
    /**
     * Only non-blank terms are logged as search events. A null term, as sent by updateResults when
     * the cache is empty, builds a site-type search with no text.
     */
    fun runSearch(search: String?) {
        Log2.logger.debug("Executing site filtering search")

        // Record the search term
        if (!AppUtils.isStringBlank(search)) {
            whiteLabelApplication!!.eventBus.logItemEvent(EventType.SEARCH, search)
        }
        
        // Create the search parameters
        val searchBuilder: Search.Builder = Search.Builder()
        val recordTypeHotspot = SearchResourceTypes.siteType()
        searchBuilder.addType(recordTypeHotspot)
        searchBuilder.setLocation(whiteLabelApplication!!.locationProvider.location)
        // The radius comes from configuration and the location from the location provider as it
        // stands at call time.
        val radius = whiteLabelApplication!!.dataStore.configuration.searchRadius
        searchBuilder.setDistance(radius)
        // The search is then sent through the SDK with the presenter as its listener. The
        // presenter must implement MessageListener<SearchResultMessage>, or the cast fails.
        searchBuilder.setSearchText(search)
        
        // Execute the search; results arrive via the presenter
        sdk!!.search(presenter as MessageListener<SearchResultMessage>, searchBuilder.build())
    }
    
    /**
     * Example: an empty cache with terms "cafe" runs runSearch(null), so the terms are neither
     * searched nor logged. A non-empty cache with "cafe" searches for "cafe". A non-empty cache
     * with blank terms redraws from the cache, but only when a listener is set.
     */
    fun updateResults(searchTerms: String?) {
        items = whiteLabelApplication!!.dataStore.sites
        if (items.isEmpty()) {
            runSearch(null)
        } else if (!AppUtils.isStringBlank(searchTerms)) {
            runSearch(searchTerms)
        } else {
            val fragListener = this.listener
            if (fragListener != null) {
                fragListener.setItems(items)
                refreshResults()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before updateResults can run a search from onViewCreated or
        // onResume.
        presenter = SiteSearchPresenter(this, this)
    }
    
    override fun onCreateView(inflater: LayoutInflater, 
                              container: ViewGroup?, 
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.site_search_fragment, container, false)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        Log2.logger.debug("onDestroy()")
    }
    
    override fun onPause() {
        super.onPause()
        Log2.logger.debug("onPause()")
        val activity: WhiteLabelMainActivity? = hostActivity as WhiteLabelMainActivity?
        if (activity != null) {
            // Missing arguments count as non-full-screen.
            val bundle: Bundle = arguments ?: Bundle()
            if (bundle.getBoolean(SiteSearchFragment.fullScreenKey)) {
                DisplayUtils.enableFullWindow(activity)
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        Log2.logger.debug("onResume()")
        // On first display, updateResults runs twice: once from onViewCreated and again here.
        updateResults(null)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log2.logger.debug("onViewCreated()")
        recyclerView = view.findViewById<RecyclerView>(R.id.site_search_results)
        val rv: RecyclerView = recyclerView!!
        val ctx: Context? = context
        
        // Leave room for the status bar when shown in full-screen mode
        val bundle: Bundle = arguments ?: Bundle()
        var padding: Int = 0
        if (bundle.getBoolean(SiteSearchFragment.fullScreenKey)) {
            if (ctx != null) {
                // The platform's status bar height resource is used when it exists. Otherwise the
                // fallback is 24 raw pixels, unscaled by density. Without a context, the padding
                // stays 0.
                val identifier = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
                padding = if (identifier > 0) ctx.resources.getDimensionPixelSize(identifier) else 24
            }
        }
        // The cast requires the RecyclerView's parent to be a FrameLayout.
        val params: FrameLayout.LayoutParams =
            (rv.layoutParams as FrameLayout.LayoutParams)
        
        // Provides room to accommodate a camera cutout
        if (AppVersionUtils.sdkVersion >= 28) {
            // rootWindowInsets can be null while the view is not yet attached, and then the cutout
            // step is skipped.
            val insets = view.rootWindowInsets
            if (insets != null) {
                val cutout = insets.displayCutout
                if (cutout != null) {
                    val density = resources.displayMetrics.density.toDouble()
                    params.topMargin = (cutout.safeInsetTop / density + 95 * density).toInt()
                }
            }
        }
        
        // Provide room for status bar
        params.topMargin += padding
        rv.layoutParams = params
        rv.layoutManager = LinearLayoutManager(context ?: null)
        // A fresh list is made for each view creation. refreshResults later points the adapter at
        // whatever items holds.
        items = ArrayList<Site>()
        adapter = SiteListAdapter(context, items, this)
        rv.adapter = adapter
        updateResults(null)
    }
    
    companion object {
        
        /**
         * Arguments key indicating that the fragment is displayed in
         * full-screen mode.
         */
        @JvmField
        val fullScreenKey = "${SiteSearchFragment::class.java.getName()}.isFullScreen"
    }
}
