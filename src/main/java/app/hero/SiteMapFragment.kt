package app.hero

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import app.actions.AppHandler
import app.actions.DataUpdateListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import app.mapcluster.SiteClusterManager
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.sdk.model.Site
import holder.MultiTypeHolder
import logging.Log2

/**
 * Map of the network's sites, clustered, with a search field that opens the site search panel.
 * The map is set up once it is ready (MapReadyCallback) and camera and markers once its view is
 * laid out (LayoutReadyListener kind 0); markers follow the store's sites (DataUpdateListener
 * kind 6 -> messageHandler -> MapUpdateTask kind 1).
 */
class SiteMapFragment : BaseFragment() {
    @JvmField var mapView: MapView? = null
    @JvmField var googleMap: GoogleMap? = null
    @JvmField var clusterManager: SiteClusterManager? = null
    @JvmField var markerRenderer: SiteMarkerRenderer? = null
    @JvmField val siteMarkers = HashSet<SiteInfo>()
    /** The view whose first layout starts the camera and marker setup. */
    @JvmField var recyclerView: View? = null
    @JvmField var searchFocused = false
    @JvmField var searchResultsPanel: View? = null
    @JvmField var contentView: View? = null
    @JvmField var backButtonView: View? = null
    @JvmField var searchView: SearchView? = null
    @JvmField var floatingActionButton: View? = null
    @JvmField val messageHandler = AppHandler(this)
    @JvmField val sitesListener = DataUpdateListener(this, 6)
    /** Added with the view and removed with it, so a map left behind hears no later stack change. */
    @JvmField val clusterUnselect = ClusterUnselectCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        uiConfig = args.getParcelable(ARG_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.emptyAttributes()
        screenTag = args.getString(ARG_SCREEN_TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_site_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = view.findViewById(R.id.map_content)
        recyclerView = view.findViewById(R.id.map_container)
        searchResultsPanel = view.findViewById(R.id.sliding_search_panel_container)
        backButtonView = view.findViewById(R.id.map_back_button)
        floatingActionButton = view.findViewById(R.id.map_location_button)
        floatingActionButton?.setOnClickListener(ActionClickListener(this, 0))
        searchView = view.findViewById(R.id.map_search_view)
        searchView?.setOnQueryTextFocusChangeListener(SearchFocusListener(this, 0))
        // A submitted text searches the sites through the open search panel, which lists them
        // and shows them on the map.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                val panel = childFragmentManager.findFragmentByTag(SEARCH_PANEL_FRAGMENT_TAG) as SiteSearchFragment?
                panel?.updateResults(query)
                return panel != null
            }

            override fun onQueryTextChange(newText: String?): Boolean = false
        })
        view.viewTreeObserver.addOnWindowFocusChangeListener(WindowFocusListener(this))
        parentFragmentManager.addOnBackStackChangedListener(clusterUnselect)
        val map = view.findViewById<MapView>(R.id.map_view)!!
        mapView = map
        map.onCreate(savedInstanceState?.getBundle(MAP_STATE_KEY))
        map.getMapAsync(MapReadyCallback(this, PresenterHolder(this), null, CameraLocationSaver(this)))
    }

    /**
     * Sets up clustering and camera-idle handling on the ready map, then waits for the layout
     * before moving the camera and drawing the markers.
     */
    fun onMapReady(map: GoogleMap, presenterHolder: PresenterHolder, mapHost: MultiTypeHolder?, cameraSaver: CameraLocationSaver) {
        val context = context ?: return
        Log2.logger.debug("onMapReady()")
        googleMap = map
        val manager = SiteClusterManager(context, map)
        val renderer = SiteMarkerRenderer(presenterHolder.presenter, context, map, manager)
        manager.renderer = renderer
        manager.setOnClusterItemClickListener { siteInfo ->
            selectSite(siteInfo.site)
            navigator.showSiteInfo(siteInfo.site)
            true
        }
        clusterManager = manager
        markerRenderer = renderer
        // The cluster manager reclusters and the saver keeps the camera position on each idle.
        val idleListeners = CallbackBroadcaster()
        idleListeners.listeners.add(manager)
        idleListeners.listeners.add(cameraSaver)
        map.setOnCameraIdleListener(idleListeners)
        map.setOnMarkerClickListener(manager)
        val layoutView = recyclerView ?: return
        layoutView.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(this, map, 0))
        layoutView.requestLayout()
    }

    /**
     * Moves the camera to the saved camera position, else the device location, and draws the
     * markers of the stored sites.
     */
    fun onMapReadyLayout(map: GoogleMap) {
        val application = whiteLabelApplication ?: return
        val prefs = application.preferences?.sharedPreferences
        val location: Location? = if (prefs != null && prefs.contains(AppPreferences.MAP_LAST_LAT)) {
            Location(SiteMapFragment::class.java.simpleName).apply {
                latitude = prefs.getFloat(AppPreferences.MAP_LAST_LAT, 0f).toDouble()
                longitude = prefs.getFloat(AppPreferences.MAP_LAST_LON, 0f).toDouble()
            }
        } else {
            application.locationProvider.location
        }
        if (location != null) {
            MapUpdateTask(0, this, location).onMapReady(map)
        }
        messageHandler.sendEmptyMessage(1)
        val siteKey = arguments?.getString(ARG_SITE_KEY)
        // The markers are drawn later (message 1), so the site is found among the stored sites;
        // the renderer highlights it when its marker is drawn.
        val site = if (siteKey != null) application.dataStore.sites.firstOrNull { it?.siteKey == siteKey } else null
        if (site != null) {
            selectSite(site)
            centerOnSite(site)
        }
    }

    /** The marker item of the site with this key, if it is on the map. */
    fun findSiteMarker(siteKey: String): SiteInfo? = siteMarkers.firstOrNull { it.site?.siteKey == siteKey }

    /** Remembers the site as the selected one and highlights its marker. */
    fun selectSite(site: Site) {
        val application = whiteLabelApplication ?: return
        val previous = application.preferences?.getMapLastSite()
        application.preferences?.setMapLastSite(site.siteKey)
        val renderer = markerRenderer ?: return
        if (previous != null && previous != site.siteKey) {
            findSiteMarker(previous)?.let { renderer.getMarker(it)?.setIcon(BitmapDescriptorFactory.defaultMarker()) }
        }
        findSiteMarker(site.siteKey)?.let { renderer.getMarker(it)?.setIcon(BitmapDescriptorFactory.defaultMarker(120.0f)) }
    }

    /** Moves the camera onto the site; a site without a location leaves it where it is. */
    fun centerOnSite(site: Site) {
        val location = site.location ?: return
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
    }

    /** Shows only these sites (the search panel's results) on the map. */
    fun showSites(sites: List<*>) {
        mapView?.getMapAsync(MapUpdateTask(1, this, ArrayList(sites)))
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
        whiteLabelApplication?.dataStore?.addListener(sitesListener)
    }

    override fun onPause() {
        super.onPause()
        whiteLabelApplication?.dataStore?.removeListener(sitesListener)
        mapView?.onPause()
    }

    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(clusterUnselect)
        messageHandler.removeCallbacksAndMessages(null)
        mapView?.onDestroy()
        mapView = null
        googleMap = null
        clusterManager = null
        markerRenderer = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapState = Bundle()
        mapView?.onSaveInstanceState(mapState)
        outState.putBundle(MAP_STATE_KEY, mapState)
    }

    companion object {
        @JvmField
        val ARG_SITE_KEY: String = SiteMapFragment::class.java.name + ".siteKey"
        @JvmField
        val ARG_DISPLAY_ATTRIBUTES: String = SiteMapFragment::class.java.name + ".displayAttributes"
        @JvmField
        val ARG_SCREEN_TAG: String = SiteMapFragment::class.java.name + ".screenTag"
        @JvmField
        val SAVED_MARKER_SITE_KEY: String = SiteMapFragment::class.java.name + ".savedMarkerSiteKey"
        @JvmField
        val SEARCH_PANEL_FRAGMENT_TAG: String = SiteMapFragment::class.java.name + ".searchPanel"
        private val MAP_STATE_KEY: String = SiteMapFragment::class.java.name + ".mapState"
    }
}
