/*
 * Shows a membership card sized to fit the window at a fixed aspect ratio. The card holds a
 * configurable background image, a barcode of the consumer's membershipNo, a two-colour
 * header/name label and an optional passbook button. Layout sizes cascade: the card box is
 * computed first, the content area is derived from it, and the barcode size from the content area.
 * Configuration values come from the application's dataStore, and consumer data comes from its
 * sdk. The lifecycle methods toggle screen-orientation requests based on a shared preference, and
 * they post numbered messages to a handler.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.activity

import app.actions.AppHandler
import app.actions.BackPressCallback
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedTextView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ClickHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.ConsumerNameFormatter
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.sdk.model.Consumer
import logging.Log2
import targets.StampImageTarget
import java.util.Locale

open class MembershipCardActivity : AppCompatActivity() {

    var progressBar: ProgressBar? = null
    lateinit var backPressedCallback: BackPressCallback

    private val handler = AppHandler(this)

    /**
     * Any change back to portrait closes the card.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Message 1 is queued here and again in onResume; onPause removes it before sending
        // message 2.
        handler.sendEmptyMessageDelayed(1, 0)

        setContentView(R.layout.activity_card)

        val screenHeight = DisplayUtils.getWindowHeight(this)
        val screenWidth = DisplayUtils.getWindowWidth(this)
        val imageRatio = 1.585.toFloat()
        // This is the margin on both sides of the card.
        val totalMargin = resources.getDimension(R.dimen.margin_standard) * 2.0

        // The box starts from full height and widens by the ratio; if that overflows, width is
        // pinned and height shrinks. Example with height 1080, width 1600 and totalMargin 32: 1048
        // × 1.585 ≈ 1661, and 1661 + 32 > 1600, so the width becomes 1568 and the height ≈ 989.
        var dialogHeight = screenHeight - totalMargin
        var dialogWidth = dialogHeight * imageRatio

        if (dialogWidth + totalMargin > screenWidth) {
            dialogWidth = screenWidth - totalMargin
            dialogHeight = dialogWidth / imageRatio
        }

        val imageCard = findViewById<View>(R.id.card_image)!!
        // The cast requires the card image to sit in a FrameLayout parent.
        var layoutParams = imageCard.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = dialogWidth.toInt()
        layoutParams.height = dialogHeight.toInt()
        imageCard.layoutParams = layoutParams

        val app = (application as WhiteLabelApplication)
        val configValues = app.dataStore.configuration.configuration
        val imageUrl = configValues.getString("cardImageUrl", null)
        // The image is loaded only when cardImageUrl is configured; otherwise the card keeps its
        // layout default.
        if (imageUrl != null) {
            // Use Glide to load the image
            val request = Glide.with(imageCard.context).asBitmap().load(imageUrl)
            request.into(
                StampImageTarget(
                    imageCard,
                    imageUrl,
                ),
            )
        }

        // The content area takes half the card height less one margin, and the card width less a
        // margin on each side. Example: 989 / 2 − 24 ≈ 470.
        val margin = resources.getDimension(R.dimen.margin_expanded)
        dialogHeight = dialogHeight / 2 - margin
        dialogWidth -= margin * 2

        val contentLayout = findViewById<View>(R.id.card_content_layout)!!
        layoutParams = contentLayout.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = dialogWidth.toInt()
        layoutParams.height = dialogHeight.toInt()
        contentLayout.layoutParams = layoutParams

        var consumer: Consumer? = null
        var membershipNo: String? = null
        var application: WhiteLabelApplication? = null
        application = this.application as WhiteLabelApplication?
        if (application != null) {
            consumer = application.sdk.consumer
            if (consumer != null) {
                membershipNo = consumer.attributes["membershipNo"] as String?
            }
        }

        val amend = membershipNo
        // The barcode gets half the content width less a margin. Its height is the content height
        // less five margins and 20 dp converted to pixels through densityDpi / 160; at 480 dpi
        // that is 60 px.
        val barcodeWidth = (dialogWidth / 2 - margin).toInt()
        val barcodeHeight =
            (
                dialogHeight -
                    margin * 5.0 -
                    20 * (resources.displayMetrics.densityDpi / 160.0)
            ).toInt()

        val cardBarcode = findViewById<ImageView>(R.id.card_barcode)!!
        try {
            val barcodeType = configValues.getString("barcode", null)
            // A null membershipNo yields a null bitmap, which clears the view. Only an exact,
            // case-sensitive "QR" selects a QR code; any other value, or none, gives CODE_128.
            val image = when {
                amend == null -> null
                barcodeType != null && "QR" == barcodeType -> DisplayUtils.encodeBarcodeBitmap(
                    amend,
                    BarcodeFormat.QR_CODE,
                    barcodeWidth,
                    barcodeHeight,
                    Color.BLACK,
                )
                else -> DisplayUtils.encodeBarcodeBitmap(amend, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight, Color.BLACK)
            }
            cardBarcode.setImageBitmap(image)
        } catch (e: WriterException) {
            Log2.logger.error("Error creating membership card barcode $e")
        }

        val cardMembershipNo = findViewById<TextView>(R.id.card_membership_no)!!
        cardMembershipNo.setText(amend)

        val consumerName: String? = consumer?.let { ConsumerNameFormatter.formatFullName(it) }
        val cardConsumerName = findViewById<ThemedTextView>(R.id.card_consumer_name)!!
        val header = AppUtils.getThemeString(this, R.string.membership_card_header).uppercase(Locale.getDefault())
        // A missing consumer or name leaves only the header, followed by a newline.
        val name = if (consumerName != null) consumerName else ""
        // this is how you combine different color attributes within a single TextView
        val style = SpannableString("$header\n$name")
        // The header span covers characters 0 to header.length, and the name span starts after the
        // newline. With header "MEMBER" and name "Ann", the spans are 0–6 (black) and 7–10 (brand
        // colour).
        style.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.black)),
            0,
            header.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        style.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorBranovan)),
            header.length + 1,
            style.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        cardConsumerName.text = style

        val passbookButton = findViewById<View>(R.id.card_passbook)!!
        // The button shows only when all four hold: a consumer exists, the passbookEnabled config
        // is true (default false), the add_passbook_to_membership_card resource is true, and
        // passbookUrl is non-empty.
        if (consumer != null && (application as WhiteLabelApplication).dataStore.configuration.configuration.getBoolean("passbookEnabled", false) &&
            application.preferences.context.resources.getBoolean(R.bool.add_passbook_to_membership_card) &&
            !TextUtils.isEmpty(consumer.passbookUrl)
        ) {
            passbookButton.visibility = View.VISIBLE
            val passbookUrl = consumer.passbookUrl
            // ClickHandler receives the passbook URL captured at creation time.
            passbookButton.setOnClickListener(
                ClickHandler(
                    this,
                    passbookUrl,
                ),
            )
        } else {
            passbookButton.visibility = View.GONE
        }
        progressBar = findViewById(R.id.toolbar_progress_bar)
        // The progress bar is optional. When present, its indeterminate drawable is tinted with
        // the theme button colour using SRC_IN, which keeps the drawable's shape but replaces its
        // colour.
        if (progressBar != null) {
            var appContext = baseContext.applicationContext
            val themeResources =
                (appContext as WhiteLabelApplication).dataStore.configuration.resolver
            val color = themeResources.getColor(ThemeAttr.button)
            progressBar!!.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
        }
        backPressedCallback = BackPressCallback(this)
        // Passing this activity as the lifecycle owner ties the callback's registration to this
        // activity's lifecycle.
        this.onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onPause() {
        super.onPause()
        // Unless the MEMBERSHIP_CARD_COME_BACK_FROM_ORIENTATION_CHANGE flag is set, orientation is
        // locked to NOSENSOR while paused; onResume restores SENSOR under the same condition.
        if (!((this.application as WhiteLabelApplication).preferences.sharedPreferences).getBoolean(
                AppPreferences.MEMBERSHIP_CARD_COME_BACK_FROM_ORIENTATION_CHANGE,
                false,
            )
        ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
        }
        handler.removeMessages(1)
        handler.sendEmptyMessage(2)
    }

    override fun onResume() {
        super.onResume()
        // This uses the same flag check as onPause, so the two orientation requests always pair
        // up.
        if (!((this.application as WhiteLabelApplication).preferences.sharedPreferences).getBoolean(
                AppPreferences.MEMBERSHIP_CARD_COME_BACK_FROM_ORIENTATION_CHANGE,
                false,
            )
        ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        }
        DisplayUtils.postWindowUpdate(this)
        handler.sendEmptyMessageDelayed(1, 0)
    }
}
