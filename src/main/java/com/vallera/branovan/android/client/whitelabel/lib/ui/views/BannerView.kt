/*
 * Provides a banner with a message text, an action button and a top spacer, inflated from
 * custom_banner. The text colour comes from a theme key in the XML attributes, resolved through
 * the application's configuration resolver. Background colour is pushed to every inner view. Two
 * helpers guarantee a minimum top offset, either by raising the banner's own top margin or by
 * enlarging the spacer.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import callbacks.PermissionResultCallback
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import app.config.SearchAttributes

class BannerView(context: Context, attrs: AttributeSet) : ThemedRelativeLayout(context, attrs) {

    val textView: TextView
    val buttonView: TextView
    val cardView: CardView
    private val topSpacer: View

    /**
     * Inflation must come before the lookups, and setup must come after them, because setup
     * colours the text and button views.
     */
    init {
        inflate(context, R.layout.custom_banner, this)
        textView = findViewById<TextView>(R.id.info_message_text)!!
        buttonView = findViewById<TextView>(R.id.info_message_button)!!
        cardView = findViewById<CardView>(R.id.banner_card_view)!!
        topSpacer = findViewById<View>(R.id.top_spacer)!!
        // window insets listener for this banner
        ViewCompat.setOnApplyWindowInsetsListener(this, PermissionResultCallback(this, 4))
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        // Index 1 of searchAttrs is read as the colour key. The text and button colour change only
        // when the resolver finds a colour for that key. The typed array is recycled afterwards.
        val typedValue = context.obtainStyledAttributes(attrs, SearchAttributes.searchAttrs)
        val textKey = typedValue.getString(1)
        val themeResources =
            (context.applicationContext as WhiteLabelApplication)
                .dataStore.configuration.resolver
        val textColor = themeResources.findColorByKey(textKey)
        if (textColor != null) {
            textView.setTextColor(textColor)
            buttonView.setTextColor(textColor)
        }
        typedValue.recycle()
    }

    var messageText: String
        get() {
            return textView.text.toString()
        }
        set(txt) {
            textView.text = txt
        }

    fun setButtonOnClickListener(listener: View.OnClickListener) {
        buttonView.setOnClickListener(listener)
    }

    var buttonText: String
        get() {
            return buttonView.text.toString()
        }
        set(txt) {
            buttonView.text = txt
        }

    /**
     * The colour is repeated on the card, button and text, so no inner view shows its own
     * background through.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        cardView.setBackgroundColor(color)
        buttonView.setBackgroundColor(color)
        textView.setBackgroundColor(color)
    }

    fun setMinimumTopMargin(minTopMargin: Int) {
        // The cast requires the banner's parent to use margin layout params.
        val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
        val spacerHeight = topSpacer.layoutParams.height
        val spokenParams = topSpacer.layoutParams
        val spokenLayoutParams = if (spokenParams is ViewGroup.MarginLayoutParams) spokenParams else null
        // The spacer's top margin (0 if it has no margin params) plus its height is compared with
        // the minimum. Example: 8 + 20 = 28 < 48 sets the banner's top margin to 48. The layout
        // params are reassigned either way.
        if ((spokenLayoutParams?.topMargin ?: 0) + spacerHeight < minTopMargin) {
            layoutParams.setMargins(
                layoutParams.leftMargin,
                minTopMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin,
            )
        }
        setLayoutParams(layoutParams)
    }

    fun setMinimumTopSpacerHeight(height: Int) {
        val spacerHeight = topSpacer.layoutParams.height
        val spacerParams = topSpacer.layoutParams
        val spokenLayoutParams = if (spacerParams is ViewGroup.MarginLayoutParams) spacerParams else null
        // The test is the same as in setMinimumTopMargin, but the spacer height becomes the target
        // itself, so its margin still adds on top. Example: margin 8, height 20, target 48 gives a
        // spacer of 48 and a total of 56.
        if ((spokenLayoutParams?.topMargin ?: 0) + spacerHeight < height) {
            val spacerLayoutParams = topSpacer.layoutParams
            spacerLayoutParams.height = height
            topSpacer.layoutParams = spacerLayoutParams
        }
    }
}
