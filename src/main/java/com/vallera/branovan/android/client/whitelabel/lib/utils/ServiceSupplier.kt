package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.app.Application

import app.push.ComponentHelper
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import logging.Log2

/**
 * type 0 supplies FirebaseAnalytics, and any other value activates app events and returns an
 * app events logger. owner must be a WhiteLabelApplication, or the casts throw ClassCastException.
 */
class ServiceSupplier(val application: ComponentHelper, val type: Int) : () -> Any {
        override fun invoke(): Any {
            when (type) {
                0 -> {
                    return FirebaseAnalytics.getInstance(application.owner as WhiteLabelApplication)
                }
                else -> {
                    // Activation failures are only logged, so the logger is still returned.
                    try {
                        ((application.owner as WhiteLabelApplication).applicationContext as? Application)?.let {
                            AppEventsLogger.activateApp(it, null)
                        }
                    } catch (ext: Exception) {
                        Log2.logger.error(ext, "Exception thrown at AppEventsLogger.activateApp")
                    }
                    return AppEventsLogger.newLogger(application.owner as WhiteLabelApplication)
                }
            }
        }
    }
