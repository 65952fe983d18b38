/*
 * Runs deferred UI work for several screens, with kind choosing the cast applied to target and the
 * step performed. Each branch casts without checking, so a mismatched pair fails with a
 * ClassCastException when run rather than when built. Kind 0 shows a snackbar whose action is a
 * ClickAction of kind 0 on the same activity, so tapping the action starts the main search. Kind 6
 * slides a sheet up from below its container, and kind 8 passes the height of a list's first child
 * to the navigator.
 */
package app.actions

import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.hero.DetailSectionAdapter
import app.hero.MessageDialogFragment
import app.hero.SelectionDialogFragment
import app.hero.SiteDetailFragment
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import logging.Log2

/** Runs one of several deferred actions on [target], chosen by [kind]. */
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // Any kind not listed here, including negative values, does nothing.
        when (kind) {
            0 -> {
                val splashScreenActivity = this.target as SplashScreenActivity
                // The message and the action label come from string resources, and the snackbar is
                // anchored to the window's content view.
                DisplayUtils.showSnackbar(
                    splashScreenActivity.getString(2131886110),
                    splashScreenActivity.getWindow().getDecorView()
                        .findViewById<View?>(android.R.id.content),
                    -2,
                    splashScreenActivity.getString(2131886111),
                    ClickAction(splashScreenActivity, 0)
                )
            }

            // Target must be a function with no parameters. Whatever it returns is discarded.
            2 -> (target as () -> Any?).invoke()
            5 -> (target as DetailSectionAdapter).refresh()
            6 -> {
                val messageDialogFragment = this.target as MessageDialogFragment
                val view = messageDialogFragment.slideContainer
                if (view != null) {
                    // The measured height is saved on the fragment, and that saved value sets both
                    // the start and end positions below.
                    messageDialogFragment.sheetHeight = view.height
                    // Integer division applies. With height 200 and containerHeight 1000, offset is
                    // 50, so the view starts at 1050 and animates to 1000 - 200 - 50 = 750.
                    val offset = messageDialogFragment.sheetHeight / 4
                    // The sheet starts a quarter of its own height below the container's bottom
                    // edge.
                    view.y = (messageDialogFragment.containerHeight + offset).toFloat()
                    val targetY = messageDialogFragment.containerHeight - messageDialogFragment.sheetHeight - offset
                    // No listener: one left on this view's animator by an earlier slide is cleared.
                    view.animate().y(targetY.toFloat()).setDuration(300L)
                        .setInterpolator(DecelerateInterpolator(1.0f))
                        .setListener(null)
                }
            }

            7 -> (target as SelectionDialogFragment).dismiss()
            8 -> {
                val siteDetailFragment = this.target as SiteDetailFragment
                val i: Array<Any?> = arrayOfNulls<Any?>(0)
                Log2.logger.debug("View is laid out!!!", *i)
                try {
                    val descriptionRecycler: ViewGroup? = siteDetailFragment.recyclerView
                    if (descriptionRecycler != null) {
                        Log2.logger.debug(
                            "Recyclerview views: %s",
                            descriptionRecycler.getChildCount()
                        )
                        // Only the first child's height is reported. When the list has no children
                        // yet, nothing is sent to the navigator and only a debug line is logged.
                        val child: View? = descriptionRecycler.getChildAt(0)
                        if (child != null) {
                            siteDetailFragment.navigator
                                .onSiteDetailDescriptionHeightObtained(child.getHeight().toFloat())
                        } else {
                            Log2.logger.debug("not communicating height as view is null!")
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including one thrown by the navigator, is logged here instead
                    // of propagating out of run.
                    Log2.logger.error(
                        e,
                        "Exception when communicating description height",
                        *arrayOfNulls<Any?>(0)
                    )
                }
            }

            13 -> (target as WhiteLabelMainActivity).hideKeyboard()
        }
    }
}
