/*
 * Narrows the app's registration settings to one form configuration by subclassing AppSettings
 * built from the same configuration. Registration and mandatory fields come straight from the
 * form. Opt-ins, additional texts and select fields from the base settings are kept only when
 * their name appears in the form's registration fields. Enhanced registration is always reported
 * as on.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.text.TextUtils
import app.hero.RegisterFragmentConfiguration
import logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AdditionalText
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings
import com.vallera.branovan.android.client.whitelabel.lib.model.Optin

class FilteredFormParams(application: WhiteLabelApplication,
                         settings: AppSettings,
                         val formConfiguration: RegisterFragmentConfiguration) : AppSettings(application, settings.configuration) {

    override fun getRegistrationFields(): String {
        // Comma-joins the form's field names, e.g. [email, password] becomes "email,password".
        return TextUtils.join(",", formConfiguration.registrationFields)
    }

    override fun isEnhancedRegistration(): Boolean {
        return true
    }

    override fun getOptIns(): String? {
        // If the unfiltered opt-in JSON parses to null, the method returns null straight away.
        val original = AppUtils.parseOptins(super.getOptIns()) ?: return null
        val fields: MutableList<Optin> = ArrayList()
        for (optin in original) {
            if (formConfiguration.registrationFields.contains(optin.name)) {
                fields.add(optin)
            }
        }
        // An empty filtered list returns null rather than an empty JSON array, so a form that
        // lists none of the opt-ins reads the same as having none. A serialization failure is
        // logged and also returns null.
        if (fields.isNotEmpty()) {
            try {
                return ObjectMapperHolder.mapper.writeValueAsString(fields)
            } catch (e: Exception) {
                Log2.logger.error(e, "Could not parse optin fields to string")
            }
        }
        return null
    }

    override fun getTexts(): String? {
        val original = AppUtils.parseAdditionalTexts(super.getTexts()) ?: return null
        val texts: MutableList<AdditionalText> = ArrayList()
        for (text in original) {
            if (formConfiguration.registrationFields.contains(text.name)) {
                texts.add(text)
            }
        }
        if (texts.isNotEmpty()) {
            try {
                return ObjectMapperHolder.mapper.writeValueAsString(texts)
            } catch (e: Exception) {
                Log2.logger.error(e, "Could not parse additional text fields to string")
            }
        }
        return null
    }

    override fun getSelectField(selectFieldIndex: Int): String? {
        val originalValue = super.getSelectField(selectFieldIndex)
        return if (originalValue != null &&
            formConfiguration.registrationFields.contains("select$selectFieldIndex")) {
            originalValue
        } else {
            null
        }
    }

    override fun getMandatoryFields(): String {
        return TextUtils.join(",", formConfiguration.mandatoryFields)
    }
}
