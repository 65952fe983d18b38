/*
 * Runs one of two actions on the given activity when executed. Mode 0 sets the window background
 * to a layer stack of a drawable with a rectangle in the theme background color drawn over it. Any
 * other mode recreates the activity unless it is finishing.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication

class ActivityRunnable(val activity: Activity, val mode: Int) : Runnable {

    override fun run() {
        val activity = activity
        when (mode) {
            0 -> {
                val brandedOverlay = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                }
                val application = activity.applicationContext as WhiteLabelApplication
                // dataStore!! throws NullPointerException if the application has no data store
                // yet.
                val colors = application.dataStore!!.configuration.resolver
                brandedOverlay.setColor(colors.getColor(ThemeAttr.background))

                val startDrawable = ContextCompat.getDrawable(activity, 2131230846)
                // LayerDrawable draws its layers in array order, so the colored rectangle is
                // painted over startDrawable.
                val startAnimationDrawable = LayerDrawable(arrayOf(startDrawable, brandedOverlay))

                activity.window.setBackgroundDrawable(startAnimationDrawable)
            }

            else -> if (!activity.isFinishing) {
                // From P on this is a plain recreate; below P, ActivityCompat relaunches the
                // activity through the activity thread when it can, else it recreates.
                ActivityCompat.recreate(activity)
            }
        }
    }
}
