package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.app.Application

import app.push.ComponentHelper
import appevents.AppActivation
import services.ContextHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import functions.FunctionHolderBase
import logging.Log2

/**
 * type 0 supplies FirebaseAnalytics, and any other value activates app events and returns a
 * ContextHolder. owner must be a WhiteLabelApplication, or the casts throw ClassCastException.
 */
class ServiceSupplier(val application: ComponentHelper, val type: Int) : FunctionHolderBase {
        override fun invoke(): Any {
            when (type) {
                0 -> {
                    return FirebaseAnalytics.getInstance(application.owner as WhiteLabelApplication)
                }
                else -> {
                    // Activation failures are only logged, so the ContextHolder is still returned.
                    try {
                        ((application.owner as WhiteLabelApplication).applicationContext as? Application)?.let {
                            AppActivation.activateApp(it, null)
                        }
                    } catch (ext: Exception) {
                        Log2.logger.error(ext, "Exception thrown at AppEventsLogger.activateApp")
                    }
                    return ContextHolder(application.owner as WhiteLabelApplication)
                }
            }
        }
    }
