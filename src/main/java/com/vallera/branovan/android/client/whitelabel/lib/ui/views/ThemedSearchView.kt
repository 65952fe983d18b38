/*
 * Search view that applies the theme's typeface to its inner query text field on each attach.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import com.vallera.branovan.android.client.whitelabel.lib.R

/**
 * A themed [SearchView], that styles the typeface per app theme.
 */
class ThemedSearchView
/**
 * No overloads are added, since neither parameter has a default value.
 */
@JvmOverloads
constructor(
            context: Context,
            attrs: AttributeSet?)
  : SearchView(context, attrs) {
  val helper: ViewThemer = ViewThemer(this.context)

  init {
    helper.readAttributes(attrs)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val searchText = findViewById<TextView>(R.id.search_src_text)
    // If no search_src_text child is found, nothing is styled.
    if (searchText != null) {
      helper.applyTypeface(searchText)
    }
  }
}
