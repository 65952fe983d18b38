/*
 * Supplies the cells of the stamp grid. Until LoyaltyStampView.layoutGrid sets isReady, the
 * adapter reports one cell showing a default drawable; afterwards it reports one cell when showAll
 * is set, else one per stamp. Each stamp image is loaded through Glide, either straight into the
 * view or through an ImageViewTarget that greys uncollected stamps and calls notifyDataSetChanged
 * back on this adapter. A click listener and a spoken description are then set. columns,
 * imageWidth, imageHeight and the segment values are written by layoutGrid before it calls
 * notifyDataSetChanged.
 */
package app.loyalty.stamp

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.AccessibilityHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils as StringUtils
import kotlin.jvm.internal.Ref
import logging.Log2
import app.hero.StampRewardClickListener

/**
 * Simple adapter for stamps
 */
class LoyaltyStampAdapter(private val inflater: LayoutInflater,
                          val stamps: java.util.ArrayList<Stamp>,
                          private val loyaltyStampViewSimple: LoyaltyStampView,
                          private val hasSegments: Boolean,
                          private val showAll: Boolean,
                          var segmentIndex: Int,
                          var segmentTotal: Int

) : BaseAdapter() {
    // How many columns there are in the grid
    var columns: Int = 0

    /**
     * Holder of the last bound stamp view
     */
    lateinit var viewHolder : LoyaltyStampViewHolder
    /**
     * Supplies the context used to read the theme strings of the spoken description.
     */
    private val resourceHelper: AccessibilityHelper
    var imageWidth = 0
    var imageHeight = 0
    var isReady: Boolean = false

    init {
        this.imageHeight = 0
        this.columns = 0
        this.imageWidth = 0
        this.isReady = false
        this.resourceHelper = AccessibilityHelper(inflater.context)
    }

    /**
     * Locked on the adapter. The count is 1 before isReady and with showAll, else the stamp count,
     * so 12 stamps give 12 cells.
     */
    @Synchronized
    override fun getCount(): Int {
        var count = 1
        if (isReady) {
            if (showAll) {
                count = 1
            } else {
                count = stamps.size
                Log2.logger.debug("getting count:$count")
            }
        } else {
            count = 1
        }
        return count
    }

    override fun getItem(position: Int): Any = stamps[position]

    /**
     * Every position returns id 0, so ids cannot tell cells apart.
     */
    override fun getItemId(position: Int): Long = 0L

    /**
     * viewHolder is replaced on every call; image targets draw into their own cell, found through
     * the tag of the cell's image view.
     */
    override fun getView(portion: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        if (convertView == null) {
            Log2.logger.debug("Inflating simple stamp item")
            view = inflater.inflate(R.layout.view_loyalty_stamp_stamp, null)
            viewHolder = LoyaltyStampViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            Log2.logger.debug("Getting stamp view, already exists, trying to check parent to remove view if exists")
            // A recycled view may still be attached to a parent, so it is detached before being
            // reused.
            val parentViewGroup = convertView.parent as? ViewGroup
            parentViewGroup?.removeView(convertView)
            viewHolder = convertView.tag as LoyaltyStampViewHolder
        }

        if (!isReady) {
            val holder = viewHolder
            val context = inflater.context
            val app = context!!.applicationContext
            if (app != null) {
                // Before layout is ready, every cell shows the default drawable, loaded with
                // options built from the app resources.
                StringUtils.loadResourceImage(StringUtils.buildRequestOptions(app.resources), app, R.drawable._default, holder.imageView)
            } else {
                Log2.logger.error("Could not load image with int resourceId")
            }
        } else {
            // Positions past the list bind nothing and return the view as is, for example the
            // single showAll cell when the list is empty.
            if (portion < stamps!!.size) {
                val stamp = stamps[portion]

                val holder = viewHolder
                Log2.logger.warn("iv; width = ${holder.imageView!!.width} height = ${holder.imageView!!.height}")
                holder.isCollected = stamp.isCollected

                // The URL sits in a Ref shared with the target, so the rewrites below are also
                // what the target logs.
                val urlRef : Ref.ObjectRef<String?> = Ref.ObjectRef();
                urlRef.element = stamp.imageUrl;
                val target = ImageViewTarget(urlRef, adapter = this, holder.imageView)
                if (urlRef.element != null) {
                    Log2.logger.debug("Stamp image url:" + urlRef.element)
                    val fragment = loyaltyStampViewSimple.fragmentRef.get()
                    if (fragment != null) {
                        if (hasSegments) {
                            if (showAll) {
                                val url = urlRef.element;
                                val base = StringUtils.appendImageWidth(url!!, 1.0);
                                val index: String
                                val total: String
                                // The segment numbers sent are one-based. With segmentIndex 0 and
                                // segmentTotal 5 the URL gets segment=1 and segmentTotal=6; with
                                // segmentIndex 2 it gets segment=3 and segmentTotal=5. A null from
                                // appendImageWidth keeps the URL unchanged.
                                if (segmentIndex == 0) {
                                    index = (segmentIndex + 1).toString()
                                    total = (segmentTotal + 1).toString()
                                } else {
                                    index = (segmentIndex + 1).toString()
                                    total = (segmentTotal).toString()
                                }

                                urlRef.element = if( base == null || index == null || total == null) url else base + "&segment=" + index + "&segmentTotal=" + total;
                                val lurl = StringUtils.userAgentGlideUrl(fragment.whiteLabelApplication!!.getUserAgent(), urlRef.element as String)

                                // This branch loads straight into the image view, so no
                                // ImageViewTarget greying applies, and the colour filter below is
                                // cleared.
                                StringUtils.loadImageUrl(fragment, lurl, imageWidth, imageHeight, holder.imageView)
                            } else {
                                // Asks for an image width of one column's share of the full width,
                                // for example 0.25 with 4 columns.
                                urlRef.element = StringUtils.appendImageWidth(urlRef.element as String, 1.0 / columns)
                                val lurl = StringUtils.userAgentGlideUrl(fragment.whiteLabelApplication!!.getUserAgent(),
                                    urlRef.element as String
                                )
                                StringUtils.loadImageUrl(fragment, lurl, imageWidth, imageHeight, target)
                            }
                        } else {
                            StringUtils.loadImageUrl(fragment,
                                StringUtils.userAgentGlideUrl(fragment.whiteLabelApplication!!.getUserAgent(), urlRef.element as String),
                                imageWidth,
                                imageHeight,
                                target)
                        }
                        // The filter is set only when a URL and the fragment exist; otherwise a
                        // reused view keeps the filter it had.
                        if (showAll) {
                            holder.imageView!!.colorFilter = null
                        } else {
                            if (holder.isCollected) {
                                holder.imageView!!.colorFilter = null
                            } else {
                                val cm = ColorMatrix();
                                cm.setSaturation(0f);
                                holder.imageView!!.colorFilter = ColorMatrixColorFilter(cm);
                            }
                        }
                    }
                }
                val collected = stamp.isCollected
                val autoTrigger = stamp.isAutoTrigger
                Log2.logger.debug("Stamp collected: " + collected + " auto trigger: " + autoTrigger)
                // Only collected stamps that are not auto-triggered get a listener; it is cleared
                // otherwise, so a recycled view loses its old one.
                if (collected && !autoTrigger) {
                    holder.imageView!!.setOnClickListener(StampRewardClickListener(this, stamp, loyaltyStampViewSimple))
                } else {
                    holder.imageView!!.setOnClickListener(null)
                }
                val helper = resourceHelper
                val context = helper.context
                val sb: StringBuilder = StringBuilder()
                val state = if (collected) R.string.talkback_stamp_collected_state else R.string.talkback_stamp_notcollected_state
                val stateStr = StringUtils.getThemeString(context, state)
                sb.append(stateStr)
                // The value part needs a collected, not auto-triggered stamp with a tier name.
                // Such a stamp reads state, value and tap hint, while an uncollected one reads
                // only its state.
                sb.append(if (autoTrigger || !collected || stamp.tierName == null) "" else " " + String.format(StringUtils.getThemeString(context, R.string.talkback_stamp_value), stamp.tierName))

                if (collected && !autoTrigger) {
                    sb.append(if (stamp.tierName == null) "" else " " + StringUtils.getThemeString(context, R.string.talkback_tap_for_details))
                }
                holder.imageView!!.contentDescription = sb.toString()
            }
        }
        return view!!
    }
}
