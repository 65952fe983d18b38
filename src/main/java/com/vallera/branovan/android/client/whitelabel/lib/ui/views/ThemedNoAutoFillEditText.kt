/*
 * Text input edit text that reads theming attributes at construction and applies the theme's text
 * styling on each attach.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.textfield.TextInputEditText

/** A themed view. */
class ThemedNoAutoFillEditText(context: Context, attrs: AttributeSet) :
    TextInputEditText(context, attrs) {

  val helper = ViewThemer(this.context)

  init {
    helper.readAttributes(attrs)
  }

  override fun getAutofillType(): Int {
    // AUTOFILL_TYPE_NONE keeps the autofill framework from filling this field.
    return View.AUTOFILL_TYPE_NONE
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    helper.applyTextTheme(this)
  }

}
