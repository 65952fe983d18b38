/*
 * Builds the stamp grid for a loyalty scheme and sizes it once the stamp image is known. The
 * constructor picks the column mode from stampsPerRow, inflates the grid and creates the adapter
 * with segment values from LoyaltySchemeProgress. It then starts a Glide load of the stamp image,
 * whose callback receives this view. layoutGrid sets the columns, column width and left padding
 * from the window width, passes image size and segment values to the adapter, marks it ready and
 * rebinds. The adapter reads fragmentRef and passes this view to click listeners.
 */
package app.loyalty.stamp

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ExpandableHeightGridView
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoyaltySchemeProgress
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils as StringUtils
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import java.lang.ref.WeakReference
import logging.Log2
import app.hero.LoyaltyDetailFragment

/***
 * Very simple grid of the stamps of a loyalty scheme
 */
class LoyaltyStampView constructor(inflater: LayoutInflater,
                                   scheme: LoyaltyScheme,
                                   fragment: LoyaltyDetailFragment?
) {

    lateinit var view: View
    private lateinit var gridView: ExpandableHeightGridView
    lateinit var adapter: LoyaltyStampAdapter
    val stamps: java.util.ArrayList<Stamp>
    private val scheme: LoyaltyScheme
    private var usesFixedColumns: Boolean
    var isAutoFill: Boolean
    /**
     * Weak, so this view does not keep the fragment alive; every get() may return null.
     */
    val fragmentRef: WeakReference<LoyaltyDetailFragment> = WeakReference(fragment)
    var parentRef: WeakReference<*>? = null

    init {
        Log2.logger.debug("LoyaltyStampViewSimple constructor()")
        this.stamps = java.util.ArrayList<Stamp>()
        this.scheme = scheme
        this.usesFixedColumns = false
        this.isAutoFill = false
        // Everything below needs loyalty points on the scheme; without them view, gridView and
        // adapter stay uninitialised, and reading them throws
        // UninitializedPropertyAccessException.
        if (scheme!!.getLoyaltyPoints() != null) {
            val stampsPerRow = scheme!!.stampsPerRow
            val imageUrl = scheme!!.getStampImageUrl()
            val imageUrlGrid: String?
            if (stampsPerRow > 0) {
                usesFixedColumns = true
                imageUrlGrid = StringUtils.appendImageWidth(imageUrl, 1.0 / stampsPerRow)
                isAutoFill = false
            } else if (stampsPerRow == -1) {
                // Auto fill
                usesFixedColumns = true
                imageUrlGrid = StringUtils.appendImageWidth(imageUrl, 1.0)
                isAutoFill = true
            } else {
                usesFixedColumns = false
                imageUrlGrid = StringUtils.appendImageWidth(imageUrl, 0.0)
                isAutoFill = false
            }

            Log2.logger.debug("SetupViews()")
            view = inflater.inflate(R.layout.view_loyalty_stamp_grid, null)
            gridView = view.findViewById<View>(R.id.grid_view) as ExpandableHeightGridView
            val progress = LoyaltySchemeProgress.fromScheme(scheme)
            val totalToShow = progress.pointsTotal
            val segmentTotal = progress.highestTierPoints;

            // usesFixedColumns becomes the adapter's hasSegments and isAutoFill its showAll;
            // segmentIndex starts as pointsTotal and segmentTotal as highestTierPoints.
            adapter = LoyaltyStampAdapter(inflater, stamps, this, usesFixedColumns, isAutoFill, totalToShow, segmentTotal)

            gridView.adapter = adapter
            gridView.setExpanded(true)
            gridView.setDisableTouchEvents(true)
            gridView.numColumns = 0

            Log2.logger.debug("LoyaltyStampViewSimple constructor() - loading image width url: %s", imageUrlGrid)
            val fragment = fragmentRef.get()
            // The image is loaded only while the fragment is attached; otherwise the grid stays in
            // its not-ready state.
            if (fragment != null && fragment.isAdded()) {
                val resourceCallback = ImageLoadCallback(stampsPerRow, this, imageUrlGrid, fragment, fragment, StampLoadListener(this, imageUrlGrid))
                StringUtils.loadImageUrl(fragment, StringUtils.userAgentGlideUrl(fragment.whiteLabelApplication!!.getUserAgent(), StringUtils.appendImageWidth(scheme.getStampImageUrl(), 0.0)!!), resourceCallback)
            }
        }
    }

    /**
     * imgCols must be above zero, since the width is divided by it. For example, a 1080 window
     * with 4 columns gives 270 pixel columns and a 1080 grid; with 3 stamps to show they span 810,
     * so the left padding is (1080 - 810) / 2 = 135.
     */
    fun layoutGrid(imgCols: Int, width: Int, height: Int) {
        val progress = LoyaltySchemeProgress.fromScheme(scheme)
        val totalToShow = progress.highestTierPoints
        val stampsPerRow = imgCols
        Log2.logger.debug("Total to show: ${totalToShow} calc grid cols: ${imgCols} grid cols: ${stampsPerRow}")
        gridView.numColumns = stampsPerRow
        Log2.logger.debug("getView()")
        val widthpixels = DisplayUtils.getWindowWidth(view.context)
        val imgWidth = widthpixels / stampsPerRow
        val gridWidth = imgWidth * stampsPerRow
        var totalStampWidth = gridWidth
        if (totalToShow <= stampsPerRow) {
            totalStampWidth = imgWidth * totalToShow
        }
        val selRect = Rect()
        gridView.selector.getPadding(selRect)
        val selWidth = selRect.left + selRect.right
        Log2.logger.debug("Selector padding: ${selWidth} gridview padding left: ${gridView.paddingLeft}")
        var gridPadding = (widthpixels - totalStampWidth) / 2
        Log2.logger.debug("imgWidth: ${imgWidth} totalToShow: ${totalToShow} totalStampWidth: ${totalStampWidth} widthpixels: ${widthpixels} grid padding left: ${gridPadding}")

        var params = gridView.layoutParams
        if (params == null) {
            Log2.logger.warn("params is null, creating and setting params!")
            params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            gridView.layoutParams = params
        }
        Log2.logger.debug("Gridview padding left: ${gridView.paddingLeft}")
        params.width = gridWidth
        gridView.setColumnWidth(imgWidth)
        gridView.setPadding(gridPadding, 0, 0, 0)
        gridView.requestLayout()

        Log2.logger.debug("Set up grid parameters, width: " + gridWidth + " padding left: " + gridPadding + " number of columns: " + stampsPerRow)
        adapter!!.columns = imgCols
        adapter.imageWidth = imgWidth
        // Keep the image aspect ratio when its size is known
        if (width == 0 || height == 0) {
            adapter.imageHeight = imgWidth
        } else {
            adapter.imageHeight = imgWidth * height / width
        }
        // isReady switches the adapter from its placeholder cell to real stamps on the rebind that
        // follows.
        adapter.isReady = true
        adapter.segmentIndex = progress.pointsTotal
        adapter.segmentTotal = progress.highestTierPoints
        adapter.notifyDataSetChanged()
    }
}
