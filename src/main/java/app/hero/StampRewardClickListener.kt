/*
 * A single View.OnClickListener serves two kinds of click, and the constructor fixes which kind
 * through mode. The untyped holder, source and target fields are cast back according to that mode.
 * In list mode the click goes to a RewardListFragment with its item and view. In stamp mode the
 * listener finds the detail fragment through the stamp view's parentRef, picks the matching reward
 * tier of the shown loyalty scheme and asks the fragment's navigator to show it.
 */
package app.hero

import android.view.View
import app.loyalty.stamp.LoyaltyStampAdapter
import app.loyalty.stamp.LoyaltyStampView
import app.loyalty.stamp.Stamp
import app.loyalty.stamp.StampDetailListener
import app.push.MyStuffDisplayables
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.RewardTier
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import logging.Log2

class StampRewardClickListener: View.OnClickListener {
    
    override fun onClick(view: View) {
        // Only the stamp constructor sets 1, and any other mode value is handled as a list click.
        when (mode) {
            1 -> {
                val stampAdapter: LoyaltyStampAdapter = source as LoyaltyStampAdapter
                Log2.logger.debug("onClick!")
                // The stamp and its view are held weakly, so the listener does not keep them
                // alive, and a collected stamp or view makes the click do nothing.
                val stampRef: WeakReference<Stamp?> = holder as WeakReference<Stamp?>
                val stamp: Stamp? = stampRef.get()
                if (stamp != null) {
                    val stampViewRef: WeakReference<LoyaltyStampView?> = target
                        as WeakReference<LoyaltyStampView?>
                    val stampView: LoyaltyStampView? = stampViewRef.get()
                    if (stampView != null) {
                        Log2.logger.debug("Handling simple stamp view on click now...")
                        val position: Int = stampAdapter.segmentIndex
                        val handlerRef: Reference<*>? = stampView.parentRef
                        if (handlerRef != null) {
                            val parent: StampDetailListener? = handlerRef.get() as StampDetailListener?
                            if (parent != null) {
                                Log2.logger.debug("Calling action handler for tier reward collection...")
                                // The listener found through parentRef must be a
                                // LoyaltyDetailFragment whose displayable item is a LoyaltyScheme,
                                // or these casts throw.
                                val detail: LoyaltyDetailFragment = parent as LoyaltyDetailFragment
                                val triggerValue: Int = stamp.pointValue
                                Log2.logger.debug("Reward collection for tier with point value: " + triggerValue)
                                val scheme: LoyaltyScheme?
                                scheme = detail.displayable.item as LoyaltyScheme
                                // A tier matches when its point value equals the stamp's point
                                // value, or when the stamp is pending and the value equals the
                                // adapter's segment index. For example, a pending stamp worth 5 at
                                // segment 3 matches a tier of 5 or 3. The first match in list
                                // order is shown.
                                for (tier: RewardTier in scheme.rewardTiers) {
                                    if ((tier.getPointValue() == triggerValue)
                                        || (stamp.pending 
                                            && (tier.getPointValue() == position))) {
                                        Log2.logger.debug("Actioning reward tier collection ...")
                                        detail.navigator.showDetail(
                                            MyStuffDisplayables(detail, scheme, tier)
                                        )
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } else -> {
                // List mode: the click is forwarded to the list fragment along with the item and
                // its view.
                val itemTarget: RewardListFragment = holder as RewardListFragment
                // The source was stored as the clicked View, so it is passed back along with the
                // displayable.
                val displayable: Displayable = target as Displayable
                itemTarget.bindItemView(displayable, this.source as View)
            }
        }
    }
    
    /**
     * In mode 0, holder is the fragment, target the displayable and source the view. In mode 1,
     * source is the adapter, and holder and target are weak references.
     */
    val mode: Int
    val holder: Any
    val source: Any
    val target: Any
    
    /**
     * Click constructor for list items.
     * @param [mutableRef] the list fragment that receives the click
     * @param [displayable] the clicked item
     * @param [view] the clicked view
     */
    constructor(mutableRef: RewardListFragment, displayable: Displayable, view: View) : super() {
        this.mode = 0
        this.holder = mutableRef
        this.target = displayable
        this.source = view
    }
    
    /**
     * Click constructor for loyalty stamp / reward actions.
     * @param [source] supplies the segment index that is also matched
     * against the reward tiers.
     */
    constructor(source: LoyaltyStampAdapter, holder: Stamp?, simpleStampView: LoyaltyStampView) : super() {
        this.mode = 1
        this.source = source
        // A null stamp is still wrapped, and its reference then yields null, so clicks do nothing.
        this.holder = WeakReference<Stamp?>(holder)
        this.target = WeakReference<LoyaltyStampView?>(simpleStampView)
    }
}
