/*
 * Provides the white-label client's Android UI helpers. They cover dialogs, toasts and snackbars,
 * barcode and hero-image rendering, opening-hour and availability text, halo animations, window
 * and display measurement, and web view link routing. Every method is @JvmStatic on one object and
 * acts on the views, context or activity it is given. The only state they share is snackScheduler,
 * whose single-thread executor queues snack tasks in order. Work that must touch views goes
 * through runOnMainThread. Many helpers resolve the WhiteLabelApplication from a context and read
 * configuration and theme colors from its data store. The window-size helpers return 0 or an empty
 * Point when no suitable activity is found.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.DisplayCutout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.SnackbarContentLayout
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.branovan.android.sdk.BranovanSdk
import com.vallera.branovan.android.sdk.message.BaseMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.OfferAvailability
import com.vallera.branovan.android.sdk.model.OpeningHour

import app.actions.LazyValueSupplier
import actions.ReviewFlowListener
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.camera.HomeView
import app.loyalty.LoyaltyDrawData
import app.viewholder.ViewHolderTarget
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import countries.CountryCode
import app.optin.ui.AutoSizeTextDrawable
import app.optin.ui.LoyaltyPointsDrawer
import app.optin.ui.PathPainter
import app.optin.ui.TextBlockDrawer
import flags.ToastRunnable
import fonts.FontRequest
import app.hero.ApiCompat
import app.hero.BaseFragment
import app.hero.DispatchClickListener
import app.hero.PendingAction
import app.hero.HeroImageFragment2
import app.hero.NonEmptyTextFilter
import app.channel.ChannelManager
import logging.Log2
import snack.SnackTask
import tasks.TaskScheduler
import window.WindowState

import java.lang.ref.WeakReference
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object DisplayUtils {
    /**
     * Shared by every showSnackbar call, which schedules its SnackTask on this scheduler's
     * executor rather than showing the snack directly.
     */
    @JvmField
    val snackScheduler: TaskScheduler = TaskScheduler(6)

    /**
     * Installs the executor as soon as the object loads, before any snack can be scheduled.
     * Because it is single-threaded, snack tasks run one at a time in the order they were
     * submitted.
     */
    init {
        snackScheduler.executor = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Either hides the verification view or arms it. If the hero needs no verification, or the
     * signed-in consumer already verified the matching SMS or EMAIL contact, the view is hidden
     * and no listener is set. Otherwise a HeroImageTouchListener is attached, and that includes
     * the case where no consumer is signed in. The application and its sdk must be non-null, or
     * the !! throws.
     */
    @JvmStatic fun setHeroVerificationListener(
        heroImageFragment2: HeroImageFragment2,
        heroImage: HeroImage,
        view: View
    ) {
        val whiteLabelApplication = heroImageFragment2.whiteLabelApplication
        val consumer = whiteLabelApplication!!.sdk!!.consumer
        if (heroImage.verificationMethod == HeroImage.HeroVerificationMethod.NONE ||
            (heroImage.verificationMethod == HeroImage.HeroVerificationMethod.SMS && consumer != null &&
                    consumer.smsVerified) ||
            (heroImage.verificationMethod == HeroImage.HeroVerificationMethod.EMAIL && consumer != null &&
                    consumer.emailVerified)
        ) {
            view.visibility = View.GONE
            return
        }
        view.setOnTouchListener(
            HeroImageTouchListener(heroImageFragment2, heroImage)
        )
    }

    /**
     * A non-blank string makes the view visible and sets the text. A blank or null string leaves
     * the old text in place and only changes visibility: GONE gives up the layout space and
     * INVISIBLE keeps it.
     */
    @JvmStatic fun setTextOrHide(textView: TextView, str: String?, gone: Boolean) {
        if (!AppUtils.isStringBlank(str)) {
            textView.visibility = View.VISIBLE
            textView.text = str
        } else if (gone) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.INVISIBLE
        }
    }

    /**
     * A null context is dropped silently. Otherwise the toast is built and shown through
     * runOnMainThread, so callers may be on any thread.
     */
    @JvmStatic fun showToast(context: Context?, str: String?) {
        context ?: return
        runOnMainThread(ToastRunnable(1, context, str))
    }

    /**
     * Runs only when a consumer is signed in with rateApp set and an activity is given. It starts
     * the Play review flow, whose outcome goes to ReviewFlowListener with the activity. It then
     * sends a copy of the consumer with rateApp cleared, so later calls fall through. Only
     * Resources.NotFoundException is caught here, so other failures propagate. sdk must be
     * non-null.
     */
    @JvmStatic fun requestAppReview(whiteLabelApplication: WhiteLabelApplication?, activity: WhiteLabelMainActivity?) {
        if (whiteLabelApplication != null && whiteLabelApplication.sdk!!.consumer != null &&
            whiteLabelApplication.sdk!!.consumer.rateApp && activity != null
        ) {
            try {
                val applicationContext = activity.applicationContext
                // Prefers the application context for the review manager and falls back to the
                // activity only when that context is null.
                val context = applicationContext ?: activity
                val reviewClient = ReviewManagerFactory.create(context)
                reviewClient.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(reviewClient, activity))
                // The rating prompt is shown only once
                val consumer = Consumer.Builder(whiteLabelApplication.sdk!!.consumer).setRateApp(false).build()
                // The update is sent right after the flow is requested, not when it completes. The
                // flag is therefore cleared even if the prompt never appears.
                whiteLabelApplication.sdk!!.updateConsumer(ConsumerUpdateListener(0), consumer)
            } catch (e: Resources.NotFoundException) {
                Log2.logger.error(e, "App name not found")
            }
        }
    }

    /**
     * Asks the consumer for an e-mail address or a phone number and wires the Verify button to
     * VerifyConsumerClickListener. With no consumer signed in it only opens the account screen.
     * Otherwise it picks strings by showEmailDialog, prefills the field from the consumer, looks
     * up the SIM country, then shows, styles and tints the dialog. From the builder onward,
     * fragment and the application's appState must be non-null, or the !! throws.
     */
    @JvmStatic fun showContactDialog(
        showEmailDialog: Boolean,
        navigator: HomeView,
        whiteLabelApplication: WhiteLabelApplication,
        fragment: BaseFragment?,
        branovanSDK: BranovanSdk,
        messageListener: MessageListener<*>?
    ) {
        val consumer = branovanSDK.consumer
        if (consumer == null) {
            navigator.openAccount()
            return
        }
        // Both branches below assign all four values, so each val is definitely set once the if
        // ends.
        val title: String
        val message: String
        val hint: String
        val defaultString: String?
        if (showEmailDialog) {
            title = AppUtils.getThemeString(whiteLabelApplication, R.string.email_dialog_header)
            message = AppUtils.getThemeString(whiteLabelApplication, R.string.email_dialog_message)
            hint = AppUtils.getThemeString(whiteLabelApplication, R.string.email_dialog_hint)
            defaultString = consumer.email
        } else {
            title = AppUtils.getThemeString(whiteLabelApplication, R.string.sms_dialog_header)
            message = AppUtils.getThemeString(whiteLabelApplication, R.string.sms_dialog_message)
            hint = AppUtils.getThemeString(whiteLabelApplication, R.string.sms_dialog_hint)
            defaultString = consumer.phoneNumber
        }
        // The fragment may be null only when there is no consumer (the account tab opens above).
        val builder = AlertDialog.Builder(fragment!!.context)
        val inflate = fragment.layoutInflater.inflate(R.layout.dialog_get_contact, null)
        builder.setView(inflate)
        builder.setTitle(title)
        builder.setMessage(message)
        val editText = inflate.findViewById<EditText>(R.id.dialog_phone_number_field)!!
        editText.hint = hint
        // The fixed list of codes searched below. When looking up the SIM country, the first match
        // wins.
        val countryCodes = arrayOf(
            CountryCode("AF"), CountryCode("AX"), CountryCode("AL"), CountryCode("DZ"), CountryCode("AS"),
            CountryCode("AD"), CountryCode("AO"), CountryCode("AI"), CountryCode("AQ"), CountryCode("AG"),
            CountryCode("AR"), CountryCode("AM"), CountryCode("AW"), CountryCode("AU"), CountryCode("AT"),
            CountryCode("AZ"), CountryCode("BS"), CountryCode("BH"), CountryCode("BD"), CountryCode("BB"),
            CountryCode("BY"), CountryCode("BE"), CountryCode("BZ"), CountryCode("BJ"), CountryCode("BM"),
            CountryCode("BT"), CountryCode("BO"), CountryCode("BQ"), CountryCode("BA"), CountryCode("BW"),
            CountryCode("BV"), CountryCode("BR"), CountryCode("IO"), CountryCode("BN"), CountryCode("BG"),
            CountryCode("BF"), CountryCode("BI"), CountryCode("KH"), CountryCode("CM"), CountryCode("CA"),
            CountryCode("CV"), CountryCode("KY"), CountryCode("CF"), CountryCode("TD"), CountryCode("CL"),
            CountryCode("CN"), CountryCode("CX"), CountryCode("CC"), CountryCode("CO"), CountryCode("KM"),
            CountryCode("CG"), CountryCode("CD"), CountryCode("CK"), CountryCode("CR"), CountryCode("CI"),
            CountryCode("HR"), CountryCode("CU"), CountryCode("CW"), CountryCode("CY"), CountryCode("CZ"),
            CountryCode("DK"), CountryCode("DJ"), CountryCode("DM"), CountryCode("DO"), CountryCode("EC"),
            CountryCode("EG"), CountryCode("SV"), CountryCode("GQ"), CountryCode("ER"), CountryCode("EE"),
            CountryCode("ET"), CountryCode("FK"), CountryCode("FO"), CountryCode("FJ"), CountryCode("FI"),
            CountryCode("FR"), CountryCode("GF"), CountryCode("PF"), CountryCode("TF"), CountryCode("GA"),
            CountryCode("GM"), CountryCode("GE"), CountryCode("DE"), CountryCode("GH"), CountryCode("GI"),
            CountryCode("GR"), CountryCode("GL"), CountryCode("GD"), CountryCode("GP"), CountryCode("GU"),
            CountryCode("GT"), CountryCode("GG"), CountryCode("GN"), CountryCode("GW"), CountryCode("GY"),
            CountryCode("HT"), CountryCode("HM"), CountryCode("VA"), CountryCode("HN"), CountryCode("HK"),
            CountryCode("HU"), CountryCode("IS"), CountryCode("IN"), CountryCode("ID"), CountryCode("IR"),
            CountryCode("IQ"), CountryCode("IE"), CountryCode("IM"), CountryCode("IL"), CountryCode("IT"),
            CountryCode("JM"), CountryCode("JP"), CountryCode("JE"), CountryCode("JO"), CountryCode("KZ"),
            CountryCode("KE"), CountryCode("KI"), CountryCode("KP"), CountryCode("KR"), CountryCode("KW"),
            CountryCode("KG"), CountryCode("LA"), CountryCode("LV"), CountryCode("LB"), CountryCode("LS"),
            CountryCode("LR"), CountryCode("LY"), CountryCode("LI"), CountryCode("LT"), CountryCode("LU"),
            CountryCode("MO"), CountryCode("MK"), CountryCode("MG"), CountryCode("MW"), CountryCode("MY"),
            CountryCode("MV"), CountryCode("ML"), CountryCode("MT"), CountryCode("MH"), CountryCode("MQ"),
            CountryCode("MR"), CountryCode("MU"), CountryCode("YT"), CountryCode("MX"), CountryCode("FM"),
            CountryCode("MD"), CountryCode("MC"), CountryCode("MN"), CountryCode("ME"), CountryCode("MS"),
            CountryCode("MA"), CountryCode("MZ"), CountryCode("MM"), CountryCode("NA"), CountryCode("NR"),
            CountryCode("NP"), CountryCode("NL"), CountryCode("NC"), CountryCode("NZ"), CountryCode("NI"),
            CountryCode("NE"), CountryCode("NG"), CountryCode("NU"), CountryCode("NF"), CountryCode("MP"),
            CountryCode("NO"), CountryCode("OM"), CountryCode("PK"), CountryCode("PW"), CountryCode("PS"),
            CountryCode("PA"), CountryCode("PG"), CountryCode("PY"), CountryCode("PE"), CountryCode("PH"),
            CountryCode("PN"), CountryCode("PL"), CountryCode("PT"), CountryCode("PR"), CountryCode("QA"),
            CountryCode("RE"), CountryCode("RO"), CountryCode("RU"), CountryCode("RW"), CountryCode("BL"),
            CountryCode("SH"), CountryCode("KN"), CountryCode("LC"), CountryCode("MF"), CountryCode("PM"),
            CountryCode("VC"), CountryCode("WS"), CountryCode("SM"), CountryCode("ST"), CountryCode("SA"),
            CountryCode("SN"), CountryCode("RS"), CountryCode("SC"), CountryCode("SL"), CountryCode("SG"),
            CountryCode("SX"), CountryCode("SK"), CountryCode("SI"), CountryCode("SB"), CountryCode("SO"),
            CountryCode("ZA"), CountryCode("GS"), CountryCode("SS"), CountryCode("ES"), CountryCode("LK"),
            CountryCode("SD"), CountryCode("SR"), CountryCode("SJ"), CountryCode("SZ"), CountryCode("SE"),
            CountryCode("CH"), CountryCode("SY"), CountryCode("TW"), CountryCode("TJ"), CountryCode("TZ"),
            CountryCode("TH"), CountryCode("TL"), CountryCode("TG"), CountryCode("TK"), CountryCode("TO"),
            CountryCode("TT"), CountryCode("TN"), CountryCode("TR"), CountryCode("TM"), CountryCode("TC"),
            CountryCode("TV"), CountryCode("UG"), CountryCode("UA"), CountryCode("AE"), CountryCode("GB"),
            CountryCode("US"), CountryCode("UY"), CountryCode("UZ"), CountryCode("VU"), CountryCode("VE"),
            CountryCode("VN"), CountryCode("VG"), CountryCode("VI"), CountryCode("WF"), CountryCode("EH"),
            CountryCode("YE"), CountryCode("ZM"), CountryCode("ZW")
        )
        // The weak reference is read back at once while the application is still strongly held, so
        // context is the application itself. A missing TelephonyManager or SIM country leaves
        // upperCase null.
        val context = WeakReference<Context>(whiteLabelApplication).get()
        val telephonyManager = context?.getSystemService("phone") as TelephonyManager?
        val simCountryIso = telephonyManager?.simCountryIso
        // The uppercased code is matched below and is also handed to VerifyConsumerClickListener.
        val upperCase = simCountryIso?.uppercase(Locale.getDefault())
        // Look up the country matching the SIM's country code
        var countryCode: CountryCode? = null
        // Linear scan with a case-insensitive comparison. A null upperCase matches nothing, which
        // leaves countryCode and displayName null.
        for (candidate in countryCodes) {
            if ((candidate.code as String).equals(upperCase, ignoreCase = true)) {
                countryCode = candidate
                break
            }
        }
        val displayName = if (countryCode != null) countryCode.displayName as String? else null
        // In the phone variant the country label appears only when both the SIM code and its
        // display name are non-blank. A prefilled number also puts the cursor after its last
        // character. The e-mail variant sets the text even when the stored e-mail is null, which
        // leaves the field empty.
        if (!showEmailDialog) {
            if (!AppUtils.isStringBlank(upperCase) && !AppUtils.isStringBlank(displayName)) {
                val textView = inflate.findViewById<TextView>(R.id.dialog_country_code_field)!!
                textView.visibility = View.VISIBLE
                textView.text = displayName
            }
            if (defaultString != null && defaultString.isNotEmpty()) {
                editText.setText(defaultString)
                editText.setSelection(defaultString.length)
            }
        } else {
            editText.setText(defaultString)
        }
        // On a QA server the SMS dialog takes the same input type as the email dialog: a text
        // e-mail address field (524321) without suggestions; the SMS dialog gets a phone field.
        if (whiteLabelApplication.isQaServer || showEmailDialog) {
            editText.inputType = 524321
        } else {
            editText.inputType = 524291
        }
        // Cancel has no listener, so it only dismisses the dialog.
        builder.setNegativeButton(AppUtils.getThemeString(whiteLabelApplication, R.string.cancel), null as DialogInterface.OnClickListener?)
        builder.setPositiveButton(
            AppUtils.getThemeString(whiteLabelApplication, R.string.verify_dialog_verify),
            VerifyConsumerClickListener(
                fragment, editText, showEmailDialog, consumer, branovanSDK, messageListener,
                whiteLabelApplication, upperCase
            )
        )
        // show() creates and displays the dialog. Its window and buttons exist only after this
        // call, which is why the background, text watcher, button state and tint are all applied
        // afterwards.
        val create = builder.show()
        val dialogContext = builder.context
        if (dialogContext != null) {
            create.window!!.setBackgroundDrawable(
                ContextCompat.getDrawable(dialogContext, R.drawable.dialog_bg_background)
            )
        }
        // NonEmptyTextFilter watches the field and is handed the dialog's button. It is attached
        // after setText, so it never sees the prefilled value.
        editText.addTextChangedListener(
            NonEmptyTextFilter(create.getButton(-1), 1)
        )
        // With accessibility enabled, the field is not focused automatically.
        if (!whiteLabelApplication.appState!!.isAccessibilityEnabled) {
            editText.requestFocus()
        }
        // A prefilled value enables the button at once, because the watcher was attached after
        // that text was set.
        if (defaultString != null && defaultString.isNotEmpty()) {
            create.getButton(-1).isEnabled = true
        }
        tintDialogButton(create)
    }

    /**
     * Scales by densityDpi over 160 and does not round. At 320 dpi, 10 dp becomes 10 × 2 = 20 px;
     * at 160 dpi the value is unchanged.
     */
    @JvmStatic fun dpToPx(dp: Float, context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        return (dp) * (displayMetrics.densityDpi / 160.0f)
    }

    /**
     * Gives the dialog's button one text color when enabled and another when disabled. The
     * ColorStateList pairs the enabled and not-enabled state rows, in order, with the two colors.
     * Nothing happens if the dialog has no such button.
     */
    @JvmStatic fun tintDialogButton(alertDialog: AlertDialog) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)
        )
        val button = alertDialog.getButton(-1)
        if (button != null) {
            button.setTextColor(
                ColorStateList(states, intArrayOf(-16777216, -3355444))
            )
        }
    }

    /**
     * The offer-completion question unless other strings are given; the right button runs the
     * runnable.
     */
    @JvmStatic fun showConfirmDialog(whiteLabelMainActivity: WhiteLabelMainActivity?, runnable: Runnable?,
            header: Int = R.string.offer_well_done_header, message: Int = R.string.offer_well_done_message,
            leftButton: Int = R.string.offer_done_button, rightButton: Int = R.string.offer_not_done_button) {
        // A null activity makes this a no-op. The runnable is wrapped in a MultiTypeHolder, and
        // all four ids are resolved as theme strings before they reach the activity's dialog
        // handler.
        whiteLabelMainActivity ?: return
        val holder = MultiTypeHolder(runnable, 8)
        whiteLabelMainActivity.dialogHandler.showAlert(
            holder,
            AppUtils.getThemeString(whiteLabelMainActivity, header),
            AppUtils.getThemeString(whiteLabelMainActivity, message),
            AppUtils.getThemeString(whiteLabelMainActivity, leftButton),
            AppUtils.getThemeString(whiteLabelMainActivity, rightButton),
            false,
            ""
        )
    }

    /**
     * Resolves the id through the theme-aware string lookup, then shows it through showToast, so
     * it keeps that method's main-thread dispatch and null handling.
     */
    @JvmStatic fun showResourceMessage(context: Context, resId: Int) {
        showToast(
            context,
            AppUtils.getThemeString(context, resId)
        )
    }

    /**
     * Prefers the server-supplied errorMessage when the message exists and that text is non-blank.
     * Otherwise it falls back to the string resource resId.
     */
    @JvmStatic fun showErrorMessage(resId: Int, message: BaseMessage?, context: Context) {
        if (message != null && !AppUtils.isStringBlank(message.errorMessage)) {
            showToast(context, message.errorMessage)
        } else {
            showResourceMessage(context, resId)
        }
    }

    /**
     * Builds a themed snack and queues it on snackScheduler. A null view or blank text is logged
     * and ignored, and a failing ViewHolderTarget.make shows nothing. The background and message
     * get theme colors, and the action button is shown and wired only for a non-empty actionText.
     * Any later failure is logged, not thrown; that includes a ClassCastException when the first
     * child is not a SnackbarContentLayout.
     */
    @JvmStatic fun showSnackbar(
        str: String?, view: View?, duration: Int,
        actionText: String?, clickListener: View.OnClickListener?
    ) {
        if (view == null || AppUtils.isStringBlank(str)) {
            Log2.logger.warn("Tried to show empty snack (or use an empty view), not showing!")
            return
        }
        val viewHolderTarget: ViewHolderTarget
        try {
            viewHolderTarget = ViewHolderTarget.make(view, str, duration)
        } catch (e: Exception) {
            Log2.logger.error(e, "Failed to show a snack message, %s", str)
            return
        }
        val snackView = viewHolderTarget.snackView
        try {
            snackView.setBackgroundColor(
                snackView.resources.getColor(R.color.main_color)
            )
            val textView = snackView.findViewById<TextView>(R.id.snackbar_text)
            val color = view.resources.getColor(R.color.main_color_text)
            if (textView != null) {
                textView.setTextColor(color)
            } else {
                Log2.logger.debug("Snackbar text view is null!")
            }
            // Relies on the snack view's first child being the SnackbarContentLayout; its action
            // view is the button.
            val button =
                (snackView.getChildAt(0) as SnackbarContentLayout).actionView
            if (!TextUtils.isEmpty(actionText)) {
                // hasAction follows the button's visibility in both branches. The no-action branch
                // also removes any listener set earlier on the button.
                viewHolderTarget.hasAction = true
                button.visibility = View.VISIBLE
                button.text = actionText
                button.setOnClickListener(
                    DispatchClickListener(
                        6,
                        viewHolderTarget,
                        clickListener
                    )
                )
            } else {
                button.visibility = View.GONE
                button.setOnClickListener(null)
                viewHolderTarget.hasAction = false
            }
            (snackView.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(color)
            val scheduler = snackScheduler
            Log2.logger.info("Snack executing: %s", TaskScheduler.describe(viewHolderTarget))
            // Even with zero delay the task goes through the single-thread executor, so this snack
            // waits behind any task already queued there.
            val snackTask = SnackTask(13, scheduler, viewHolderTarget)
            (scheduler.executor as ScheduledExecutorService).schedule(
                snackTask,
                0,
                TimeUnit.MILLISECONDS
            )
        } catch (e2: Exception) {
            Log2.logger.error(e2, "Failed to show a snack message, %s", str)
        }
    }

    /**
     * Chooses the two drawers of a hero image view: an optional stamp or balance painter and a
     * text block drawer. The configuration's homeScreenBorder feeds ScreenWidthFraction, and its
     * widthPx becomes the text drawer's extra spacing only when enabled; otherwise the spacing is
     * 0.0. Assigning a null drawer replaces any painter the view had before.
     */
    @JvmStatic fun setupHeroDrawers(imageView: AspectRatioPointedImageView, heroImage: HeroImage) {
        val whiteLabelApplication =
            AppVersionUtils.getWhiteLabelApplication(imageView.context)
        val heroImageScreen = heroImage.screen
        val context = imageView.context
        val widthFraction = whiteLabelApplication.dataStore!!.configuration.homeScreenBorder
        val screenWidthFraction = ScreenWidthFraction(context, widthFraction)
        var extraSpacing: Double = 0.0
        if (screenWidthFraction.enabled) {
            extraSpacing = screenWidthFraction.widthPx
        }
        // A painter is built only for POINT and LOYALTY screens. It also needs a loyalty scheme
        // found for the hero's resource and settings.showBalance equal to "true", ignoring case.
        // Every other case yields null.
        val stampDrawable: PathPainter?
        if (heroImageScreen == HeroImageScreen.POINT || heroImageScreen == HeroImageScreen.LOYALTY) {
            val resource = heroImage.resource
            val settings = heroImage.settings
            val drawParams = LoyaltyDrawData()
            val themeHolder = (whiteLabelApplication.applicationContext as WhiteLabelApplication)
                .dataStore!!.configuration.resolver
            drawParams.color = themeHolder.getColor(ThemeAttr.stampCounterText)
            drawParams.scheme = whiteLabelApplication.dataStore!!.findLoyaltyScheme(resource, false)
            drawParams.settings = settings
            // The typeface is taken from FontRequest's lazy value. In the text branch it is cast
            // to a non-null Typeface, so a null typeface throws there.
            drawParams.typeface = FontRequest(whiteLabelApplication, 7).lazyTypeface.value
            val showBalance = heroImage.settings != null &&
                    "true".equals(heroImage.settings.showBalance, ignoreCase = true)
            val loyaltyScheme = drawParams.scheme as LoyaltyScheme?
            stampDrawable = if (loyaltyScheme != null && showBalance) {
                val isStoredValue =
                    loyaltyScheme.type == LoyaltyScheme.Type.STORED_VALUE
                val viewThemeHolder = (imageView.context.applicationContext as WhiteLabelApplication)
                    .dataStore!!.configuration.resolver
                val pathPainter = PathPainter(
                    viewThemeHolder.getColor(ThemeAttr.stampCounterBackground)
                )
                // With null loyaltyPoints the painter is still returned, but no state is set on
                // it. A LOYALTY screen whose scheme is not stored value gets the
                // LoyaltyPointsDrawer. A POINT screen or a stored-value scheme gets auto-sized
                // text. That text is displayValue for stored value, otherwise pointsTotal as a
                // string, so 120 shows "120".
                val loyaltyPoints = loyaltyScheme.loyaltyPoints
                if (loyaltyPoints != null) {
                    if (heroImageScreen != HeroImageScreen.POINT && !isStoredValue) {
                        pathPainter.state = LoyaltyPointsDrawer(drawParams)
                    } else {
                        val displayValue =
                            if (isStoredValue) loyaltyPoints.displayValue else loyaltyPoints.pointsTotal.toString()
                        pathPainter.state = AutoSizeTextDrawable(
                            displayValue,
                            drawParams.color, drawParams.typeface as Typeface
                        )
                    }
                }
                pathPainter
            } else {
                null
            }
        } else {
            stampDrawable = null
        }
        // WALLET screens use MyStuffDescriptor without a resource. All other screens use
        // HeroImageDescriptor with the hero's resource.
        val heroFragmentDescriptor: HeroImageDescriptor =
            if (heroImageScreen == HeroImageScreen.WALLET) MyStuffDescriptor(
                whiteLabelApplication,
                null,
                heroImage
            ) else HeroImageDescriptor(
                whiteLabelApplication,
                heroImage.resource,
                heroImage
            )
        // The spacing is set on the text drawer before it is attached to the view.
        val textBlockDrawer = TextBlockDrawer(heroFragmentDescriptor)
        textBlockDrawer.extraSpacing = extraSpacing
        imageView.drawer = (stampDrawable)
        imageView.textDrawer = (textBlockDrawer)
    }

    /**
     * Inserts spaces so that the string is grouped in blocks of 4, 5 or 3 characters,
     * depending on which of these divides its length.
     */
    @JvmStatic fun spaceOutString(str: String?): String? {
        // Stays null for null input. The debug log below still runs and prints null for both
        // values.
        var spaced: String? = null
        if (str != null) {
            val length = str.length
            val sb = StringBuilder()
            val charArray = str.toCharArray()
            // The block size depends on the whole length, checked as 4, then 5, then 3. A space
            // goes before every block, the first included, so the result starts with a space.
            // "12345678" (8) gives " 1234 5678"; a 15-character string is split into three blocks
            // of 5; a 7-character string matches none and comes back unchanged.
            for (i in charArray.indices) {
                val c = charArray[i]
                if (length % 4 == 0) {
                    if (i % 4 == 0) {
                        sb.append(" ")
                    }
                } else if (length % 5 == 0) {
                    if (i % 5 == 0) {
                        sb.append(" ")
                    }
                } else if (length % 3 == 0 && i % 3 == 0) {
                    sb.append(" ")
                }
                sb.append(c)
            }
            spaced = sb.toString()
        }
        Log2.logger.debug(
            "Processing string for readability, old:$str new:$spaced"
        )
        return spaced
    }

    /**
     * Encodes content as a ZXing bit matrix of the given format and size and paints it into an
     * ARGB_8888 bitmap. Set bits get fillColor and clear bits a fixed second color. Returns null
     * for null content or when encode throws IllegalArgumentException; other encoder exceptions
     * reach the caller.
     */
    @JvmStatic fun encodeBarcodeBitmap(
        content: String?,
        format: BarcodeFormat?,
        width: Int, height: Int,
        fillColor: Int
    ): Bitmap? {
        content ?: return null
        var hints: EnumMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.MARGIN] = 1
        var stringEncoding: String? = null
        for (index in content.indices) {
            if (content[index] > '\u00ff') {
                stringEncoding = "UTF-8"
                break
            }
        }
        if (stringEncoding != null) {
            hints = EnumMap(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = stringEncoding
        }
        val encoder = MultiFormatWriter()
        val matrix = try {
            encoder.encode(content, format, width, height, hints)
        } catch (e: IllegalArgumentException) {
            return null
        }
        // The bitmap takes the matrix's own dimensions, which may differ from the requested width
        // and height. Pixels are stored row by row at y × matrixWidth + x, so (3, 2) in a 100-wide
        // matrix is index 203.
        val matrixWidth = matrix.width
        val matrixHeight = matrix.height
        val pixels = IntArray(matrixWidth * matrixHeight)
        for (y in 0 until matrixHeight) {
            val offset = y * matrixWidth
            for (x in 0 until matrixWidth) {
                pixels[offset + x] = if (matrix.get(x, y)) fillColor else -1
            }
        }
        val createBitmap =
            Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888)
        createBitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
        return createBitmap
    }

    /**
     * Fills a barcode card in two guarded phases. The first styles the end-date label, draws the
     * barcode image and sets up the banner; an exception there is logged and ends the whole
     * method. The second sets the barcode text and account number and dispatches view events; its
     * failures are only logged. A non-null accountNumber switches to the account form: no end-date
     * label, no barcode text, the account number shown, and a different fill color.
     */
    @JvmStatic fun bindBarcodeView(
        view: View,
        barcode: String?,
        barcodeFormat: Int,
        barcodeSubformat: String?,
        touchListener: View.OnTouchListener?,
        includeText: Boolean, expandText: Boolean,
        navigator: HomeView?,
        resourceViewAttributes: BranovanResourceDisplayableViewAttributes?,
        accountNumber: String?
    ) {
        Log2.logger.debug("Inflating barcode view ...")
        var imageView: ImageView? = null
        try {
            // The labeled run lets the image checks return early without skipping the second
            // phase.
            run barcodeImage@{
                val barcodeImageView = view.findViewById<View>(R.id.barcode_image_view) as ImageView?
                imageView = barcodeImageView
                val textView = view.findViewById<View>(R.id.offer_end_date) as TextView
                // The end-date label is themed and tappable only when offers are navigable and
                // there is no account number; otherwise it is hidden. With expandText it also gets
                // a bottom margin of 12, converted through the display metrics.
                if (view.resources.getBoolean(R.bool.navigable_offers) && accountNumber == null) {
                    val themeHolder = (view.context.applicationContext as WhiteLabelApplication)
                        .dataStore!!.configuration.resolver
                    val color = themeHolder.getColor(ThemeAttr.textSecondary)
                    textView.setTextColor(color)
                    textView.background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            color,
                            BlendModeCompat.SRC_ATOP
                        )
                    if (expandText) {
                        val layoutParams =
                            textView.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.setMargins(
                            0,
                            0,
                            0,
                            TypedValue.applyDimension(
                                1, 12.0f, view.resources.displayMetrics
                            ).toInt()
                        )
                        textView.layoutParams = layoutParams
                    }
                    textView.setOnClickListener(
                        DispatchClickListener(
                            7,
                            view,
                            barcode
                        )
                    )
                } else {
                    textView.visibility = View.GONE
                }
                // Without an image view this phase ends here. The description and banner below are
                // skipped, and imageView stays null for the dispatch calls later.
                if (barcodeImageView == null) return@barcodeImage
                // Only the subformats "ean128" and "qr", in any case, draw an image; null or any
                // other value hides it. "ean128" maps to CODE_128, so "qr" gets QR_CODE.
                if (barcodeSubformat == null || barcodeSubformat.lowercase(Locale.getDefault()) != "ean128" &&
                    barcodeSubformat.lowercase(Locale.getDefault()) != "qr"
                ) {
                    barcodeImageView.visibility = View.GONE
                    return@barcodeImage
                }
                barcodeImageView.visibility = View.VISIBLE
                barcodeImageView.setOnTouchListener(touchListener)

                val equals = "ean128".equals(barcodeSubformat, ignoreCase = true)
                val codeFormat = if (equals) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE
                val integer = view.context.resources.getInteger(R.integer.barcode_size)
                // Converts the barcode_size integer by density and rounds. Density 2.0 and a size
                // of 100 give 200, so CODE_128 is drawn at 400 × 200 and QR at 200 × 200.
                val size = (view.context.resources.displayMetrics.density * integer + 0.5f).toInt()
                barcodeImageView.setImageBitmap(
                    encodeBarcodeBitmap(
                        barcode, codeFormat,
                        if (codeFormat == BarcodeFormat.QR_CODE) size else size * 2,
                        size,
                        if (accountNumber != null) -855310 else -16777216
                    )
                )
                // The content description fills a theme format string with the barcode value.
                view.contentDescription =
                    String.format(
                        AppUtils.getThemeString(view.context, 2131886087),
                        barcode
                    )
                // The banner, when present, is updated through runOnMainThread with a
                // ChannelManager built for this application and navigator.
                val imageManager =
                    ChannelManager(AppVersionUtils.getWhiteLabelApplication(view.context), navigator, null, null)
                val bannerView = view.findViewById<View>(R.id.new_message_banner) as BannerView?
                if (bannerView != null) runOnMainThread(
                    PendingAction(
                        imageManager, bannerView,
                        bannerView, 4
                    )
                )
            }
        } catch (e2: Exception) {
            Log2.logger.error(e2, "Could not generate barcode!")
            return
        }
        try {
            val textView2 = view.findViewById<View>(R.id.barcode_text) as TextView
            // barcodeFormat is applied as the text color here. With includeText the value is
            // grouped by spaceOutString; otherwise it is shown as it is.
            if (accountNumber != null) {
                textView2.visibility = View.GONE
            } else {
                if (includeText) {
                    textView2.text = spaceOutString(barcode)
                } else {
                    textView2.text = barcode
                }
                textView2.setTextColor(barcodeFormat)
            }
            if (accountNumber != null) {
                val textView3 = view.findViewById<View>(R.id.account_number) as TextView
                textView3.visibility = View.VISIBLE
                textView3.text = accountNumber
            }
            // imageView is null if the image view was missing and is passed along as it stands.
            AppUtils.dispatchViewClick(resourceViewAttributes, imageView)
            AppUtils.dispatchViewClick(resourceViewAttributes, textView2)
            AppUtils.dispatchViewEvent(resourceViewAttributes, view, 2131361970)
            Log2.logger.debug("Inflating barcode view ... set barcode footer text to:$barcode")
        } catch (e3: Exception) {
            Log2.logger.error(e3, "Could not generate barcode!")
        }
    }

    /**
     * Sets the loading card's header text. When the text is non-null, it also sets a content
     * description that joins a theme string and the text with a space. It returns the started halo
     * animator, whose color updates reach the spinner icon through BackgroundColorUpdateListener.
     */
    @JvmStatic fun bindSpinnerView(
        view: View,
        text: String?,
        resourceViewAttributes: BranovanResourceDisplayableViewAttributes?
    ): ValueAnimator {
        val textView = view.findViewById<View>(R.id.header) as TextView
        textView.text = text
        AppUtils.dispatchViewEvent(resourceViewAttributes, view, 2131362420)
        val context = view.context
        if (text != null) {
            view.contentDescription = String.format(
                "%s %s",
                AppUtils.getThemeString(context, 2131886387),
                text
            )
        }
        return createHaloAnimator(view.context, BackgroundColorUpdateListener(
            view.findViewById<View>(R.id.spinner_icon)
        ))
    }

    /**
     * A null size throws at the !! before any shape is built.
     */
    @JvmStatic fun createShapeAppearance(f: Float?): MaterialShapeDrawable {
        val floatValue = f!!
        // All four corners share one rounded treatment and the same fixed size, and every edge is
        // flat.
        val shapeModel = ShapeAppearanceModel.builder()
            .setAllCorners(CornerFamily.ROUNDED, floatValue)
            .setAllEdges(EdgeTreatment())
            .build()
        return MaterialShapeDrawable(shapeModel)
    }

    /**
     * On the main thread the runnable runs synchronously before this returns. From any other
     * thread it is posted to the main looper and runs later, so callers cannot assume it has run
     * yet.
     */
    @JvmStatic fun runOnMainThread(runnable: Runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    /**
     * Writes one "start - end" line per availability into the matching view, stopping at whichever
     * list is shorter. A null list, or the first entry missing a start or end time, puts the
     * theme's end-date text into the first view and stops. Views already written keep their lines
     * and later ones are left untouched. 10:00 and 18:00 give "10:00 - 18:00". dateTextView is
     * used only for its context.
     */
    @JvmStatic fun setOfferAvailabilityText(
        dateTextView: TextView,
        dateTextViews: Array<TextView>,
        availabilities: List<OfferAvailability>?
    ) {
        val string = AppUtils.getThemeString(dateTextView.context, R.string.tab_offer_end_date)
        if (availabilities != null) {
            val sb = StringBuilder()
            for (i in availabilities.indices) {
                if (i >= dateTextViews.size) break
                val offerAvailability =
                    availabilities[i]
                sb.setLength(0)
                val startTime = offerAvailability.startTime
                val endTime = offerAvailability.endTime
                if (startTime == null || startTime.length <= 0 || endTime == null || endTime.length <= 0) {
                    dateTextViews[0].text = string
                    return
                } else {
                    sb.append(startTime)
                    sb.append(" - ")
                    sb.append(endTime)
                    Log2.logger.debug("opening time:" + sb.toString())
                    dateTextViews[i].text = sb.toString()
                }
            }
        } else {
            dateTextViews[0].text = string
        }
    }

    /**
     * Fills one "start-end" line per opening hour, up to the shorter of the two lists, then shows
     * or hides the label and all slots together. hideTime starts true and is cleared only for a
     * non-empty list; any entry that sets it again hides everything. "--:--" gives an empty line
     * unless padding is required, and then everything is hidden. A null end with start "Closed"
     * shows the closed string; other nulls hide everything. 09:00 and 17:30 give "09:00-17:30".
     */
    @JvmStatic fun setOpeningHoursText(
        tvDate: TextView,
        dateTextViews: Array<TextView>, openingHoursList: List<OpeningHour>?,
        requiresOpeningHoursPadding: Boolean
    ) {
        var hideTime = true
        val resources = tvDate.context
        val string = AppUtils.getThemeString(resources, R.string.store_hours_closed)
        if (openingHoursList != null && !openingHoursList.isEmpty()) {
            var i = 0
            val sb = StringBuilder()
            hideTime = false
            while (i < openingHoursList.size && i < dateTextViews.size) {
                val openingHour = openingHoursList[i]
                sb.setLength(0)
                val startTime = openingHour.startTime
                val endTime = openingHour.endTime
                if (startTime != null && endTime != null) {
                    if (startTime != "--:--" && endTime != "--:--") {
                        sb.append(startTime)
                        sb.append("-")
                        sb.append(endTime)
                    } else if (!requiresOpeningHoursPadding) {
                        sb.append("")
                    } else {
                        hideTime = true
                    }
                } else if (startTime != null && startTime == "Closed") {
                    sb.append(string)
                } else {
                    hideTime = true
                }
                dateTextViews[i].text = sb.toString()
                i++
            }
        }
        if (hideTime) {
            tvDate.visibility = View.GONE
            for (i2 in dateTextViews.indices) {
                dateTextViews[i2].visibility = View.GONE
            }
            return
        }
        // The visible case shows every slot, including those past the list's length, which keep
        // their previous text.
        tvDate.visibility = View.VISIBLE
        val len3 = dateTextViews.size
        for (i3 in 0 until len3) {
            dateTextViews[i3].visibility = View.VISIBLE
        }
    }

    /**
     * Animates between the theme's haloStart and haloEnd colors with ArgbEvaluator. The period
     * comes from bouncing_animator_period and the repeat settings are fixed here. The animator is
     * started before it is returned, so the caller holds the only handle for stopping it.
     */
    @JvmStatic fun createHaloAnimator(
        context: Context, animatorUpdateListener: ValueAnimator.AnimatorUpdateListener?
    ): ValueAnimator {
        WeakReference(context)
        val themeHolder =
            lazy(LazyValueSupplier(context, 4))
        val animatorOfObject =
            ValueAnimator.ofObject(
                ArgbEvaluator(),
                (themeHolder.value as ThemeResources).getColor(ThemeAttr.haloStart),
                (themeHolder.value as ThemeResources).getColor(ThemeAttr.haloEnd)
            )
        animatorOfObject.duration =
            context.resources.getInteger(R.integer.bouncing_animator_period)
                .toLong()
        animatorOfObject.repeatCount = -1
        animatorOfObject.repeatMode = 2
        animatorOfObject.addUpdateListener(animatorUpdateListener)
        animatorOfObject.start()
        return animatorOfObject
    }

    /**
     * Loads url as a circle-cropped bitmap into the offer logo through CircularImageTarget and
     * sets a fixed content description. It returns a started halo animator that updates the stroke
     * of the logo's background using the circular_view_border_width dimension. The logo must exist
     * and its background must be a GradientDrawable, or the !! or the cast throws.
     */
    @JvmStatic fun bindImageLoadingView(
        view: View,
        url: String?,
        resourceViewAttributes: BranovanResourceDisplayableViewAttributes?
    ): ValueAnimator {
        val imageView = view.findViewById<ImageView>(R.id.offer_logo)!!
        AppUtils.dispatchViewEvent(resourceViewAttributes, view, 2131362420)
        view.contentDescription = AppUtils.getThemeString(view.context, 2131886388)
        val requestBuilder = Glide.with(view.context).asBitmap().load(url)
        val options = RequestOptions()
        val circleRequest = requestBuilder.apply(options.transform(CircleCrop()))
        circleRequest.into(CircularImageTarget(imageView, imageView))
        val mutate = imageView.background as GradientDrawable
        return createHaloAnimator(view.context, StrokeColorUpdateListener(mutate,
            view.context.resources.getDimension(R.dimen.circular_view_border_width),
            imageView
        ))
    }

    /**
     * Reads loginAtStartup from the configuration and whether a consumer is signed in, then passes
     * the result to applyWindowFlags. A null application skips everything; dataStore, sdk and
     * preferences must be non-null.
     */
    @JvmStatic fun setupStartupWindow(whiteLabelMainActivity: WhiteLabelMainActivity) {
        val obj =
            whiteLabelMainActivity.application as WhiteLabelApplication?
        obj?.let {
            val sharedPreferences = obj.dataStore!!.configuration.configuration
            // Login is required only when loginAtStartup is set and no consumer is signed in. In
            // that case, and while an external sign-in is in progress, the startup screen is
            // skipped.
            val loginRequired = sharedPreferences.getBoolean("loginAtStartup", false) && obj.sdk!!.consumer == null
            applyWindowFlags(whiteLabelMainActivity, !obj.preferences!!.isExternalLoginInProgress && !loginRequired)
        }
    }

    /**
     * Resets the decor view's system UI visibility to 0 and clears one window flag. From API 28 it
     * also sets a cutout mode through ApiCompat. These window changes happen whatever showStartup
     * is; the flag only decides whether the bottom menu is shown.
     */
    @JvmStatic fun applyWindowFlags(whiteLabelMainActivity: WhiteLabelMainActivity, showStartup: Boolean) {
        whiteLabelMainActivity.window.decorView.systemUiVisibility = 0
        whiteLabelMainActivity.window.clearFlags(512)
        if (Build.VERSION.SDK_INT >= 28) {
            ApiCompat.setCutoutNever(
                whiteLabelMainActivity.window.attributes
            )
        }
        if (showStartup) {
            whiteLabelMainActivity.showBottomMenu()
        }
    }

    /**
     * Skips null activities and activities without a window. Otherwise an ActivityRunnable for the
     * activity goes through runOnMainThread, so it runs inline when already on the main thread.
     */
    @JvmStatic fun postWindowUpdate(activity: Activity?) {
        if (activity != null) {
            activity.window?.let {
                runOnMainThread(ActivityRunnable(activity, 0))
            }
        }
    }

    /**
     * Returns the cutout's safe top inset in pixels. It returns 0 for a null view, below API 28,
     * when the view has no root insets (for example before it is attached), or when there is no
     * cutout.
     */
    @JvmStatic fun getSafeTopInset(view: View?): Int {
        var displayCutout: DisplayCutout?
        var cutoutSize = 0
        if (view != null && Build.VERSION.SDK_INT >= 28) {
            val windowInsets: WindowInsets? = view.rootWindowInsets
            windowInsets?.let {
                displayCutout = windowInsets.displayCutout
                displayCutout?.let {
                    cutoutSize = displayCutout!!.safeInsetTop
                }
            }
        }
        return cutoutSize
    }

    /**
     * When isAtLeastAndroid11 holds, the height is the window bounds minus the top and bottom
     * system-bar insets, counted even while the bars are hidden: bounds of 2400 with insets 100
     * and 130 give 2170. Otherwise it is the display metrics height from getDisplay. Either path
     * returns 0 when no activity or display is found.
     */
    @JvmStatic fun getWindowHeight(cxt: Context): Int {
        if (AppVersionUtils.isAtLeastAndroid11()) {
            val activity = AppVersionUtils.getActivity(cxt) ?: return 0
            val currentWindowMetrics = activity.windowManager.currentWindowMetrics
            val insetsIgnoringVisibility =
                currentWindowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
            return currentWindowMetrics.bounds.height() - insetsIgnoringVisibility.top - insetsIgnoringVisibility.bottom
        }
        val displayMetrics = DisplayMetrics()
        val display = getDisplay(cxt) ?: return 0
        display.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    @JvmStatic fun getDisplay(context: Context): Display? {
        val activity = AppVersionUtils.getActivity(context)
        // This matches only when the activity is a WhiteLabelMainActivity, subclasses included.
        // Any other activity gets null, and callers fall back to 0.
        if (activity != null && WhiteLabelMainActivity::class.java.isAssignableFrom(activity.javaClass)) {
            // The newer path returns the activity's own display; older versions use the window
            // manager's default display.
            if (AppVersionUtils.isAtLeastAndroid11()) {
                return activity.display
            }
            return (activity.getSystemService("window") as WindowManager).defaultDisplay
        }
        return null
    }

    /**
     * Does nothing while WindowState.current reports a state, or when the activity is null.
     * Otherwise it sets a fixed systemUiVisibility value on the decor view, then the layout flag
     * and the always-cutout mode according to the API level.
     */
    @JvmStatic fun enableFullWindow(activity: WhiteLabelMainActivity?) {
        if (WindowState.current(activity) != null) {
            return
        }
        activity ?: run {
            Log2.logger.warn("Could not enable full window as activity reference is null")
            return
        }
        val window: Window = activity.window
        window.decorView.systemUiVisibility = 5894
        val i = Build.VERSION.SDK_INT
        // FLAG_LAYOUT_IN_SCREEN is set only above API 28, while the cutout mode below applies from 28 upward.
        if (i > 28) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        if (i >= 28) {
            // The attributes are assigned back to the window so that the changed cutout mode is
            // applied.
            val attributes = window.attributes
            ApiCompat.setCutoutAlways(attributes)
            window.attributes = attributes
        }
    }

    /**
     * Mirrors getWindowHeight across the width. When isAtLeastAndroid11 holds, it is the bounds
     * width minus the left and right system-bar insets; otherwise the display metrics width. It
     * returns 0 when the activity, window manager or display is missing.
     */
    @JvmStatic fun getWindowWidth(context: Context): Int {
        if (AppVersionUtils.isAtLeastAndroid11()) {
            val activity = AppVersionUtils.getActivity(context) ?: return 0
            val windowManager = activity.windowManager ?: return 0
            val currentWindowMetrics = windowManager.currentWindowMetrics
            val insetsIgnoringVisibility =
                currentWindowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
            return currentWindowMetrics.bounds.width() - insetsIgnoringVisibility.left - insetsIgnoringVisibility.right
        }
        val displayMetrics = DisplayMetrics()
        val display = getDisplay(context) ?: return 0
        display.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    /**
     * Divides the window width by f: 1080 px with f = 4.0 gives 270.0. A non-positive f or an
     * unknown width gives 0.0, so there is never a division by zero.
     */
    @JvmStatic fun widthFraction(
        f: Double,
        activity: FragmentActivity
    ): Double {
        if (f <= 0.0) {
            return 0.0
        }
        val windowWidth = getWindowWidth(activity)
        if (windowWidth <= 0) {
            return 0.0
        }
        return windowWidth / f
    }

    /**
     * Returns the full display size, system decorations included, through getRealSize. Unlike
     * getDisplay, it requires the activity's class to be exactly WhiteLabelMainActivity. A
     * subclass therefore gets an empty Point, as does a context with no activity.
     */
    @JvmStatic fun getRealScreenSize(context: Context): Point {
        val activity = AppVersionUtils.getActivity(context)
        if (activity != null && activity.javaClass == WhiteLabelMainActivity::class.java) {
            val defaultDisplay = (activity.getSystemService("window") as
                    WindowManager).defaultDisplay
            val point = Point()
            defaultDisplay.getRealSize(point)
            return point
        }
        Log2.logger.verbose("Activity from %s is null. Cannot get screen size.", context)
        return Point()
    }

    /**
     * Follows the same exact-class rule as getRealScreenSize, but getSize reports the area
     * available to the app, which can leave out system bars. A missing window manager also gives
     * an empty Point.
     */
    @JvmStatic fun getScreenSize(cxt: Context): Point {
        val activity = AppVersionUtils.getActivity(cxt)
        if (activity != null && activity.javaClass == WhiteLabelMainActivity::class.java) {
            val windowManager = activity.getSystemService("window") as
                    WindowManager? ?: return Point()
            val defaultDisplay = windowManager.defaultDisplay
            val point = Point()
            defaultDisplay.getSize(point)
            return point
        }
        Log2.logger.verbose("Activity from %s is null. Cannot get screen size.", cxt)
        return Point()
    }

    /**
     * Returns true only when it starts handling the link itself. mailto and tel links open an
     * e-mail or dial chooser. Any other link qualifies only if its host matches brand_domain,
     * ignoring case, and its first path segment equals dev_deep_link_suffix. It then goes to the
     * current main activity's handleUri, or to IntentForwardingActivity when there is none. Any
     * exception, such as from a URI with no host, is logged and returns false.
     */
    @JvmStatic fun handleUrlOverride(view: WebView?, uri: Uri?): Boolean {
        if (view != null && uri != null) {
            try {
                val context = view.context
                if (uri.toString().startsWith("mailto:")) {
                    val intent = Intent("android.intent.action.SENDTO")
                    intent.data = uri
                    context.startActivity(
                        Intent.createChooser(intent, AppUtils.getThemeString(context, R.string.share_email_chooser))
                    )
                } else if (uri.toString().startsWith("tel:")) {
                    context.startActivity(
                        Intent.createChooser(
                            Intent("android.intent.action.DIAL", uri),
                            AppUtils.getThemeString(context, R.string.share_phone_chooser)
                        )
                    )
                } else {
                    val string = context.getString(R.string.dev_deep_link_suffix)
                    Log2.logger.info("Deep link test package suffix: %s, url: %s", string, uri)
                    val string2 = context.getString(R.string.brand_domain)
                    if (!uri.host!!.lowercase(Locale.getDefault())
                        .equals(string2.lowercase(Locale.getDefault()))
                    ) {
                        return false
                    }
                    val pathSegments = uri.pathSegments
                    if (pathSegments == null || pathSegments.size <= 0 || pathSegments[0] != string) {
                        return false
                    }
                    val whiteLabelApplication =
                        AppVersionUtils.getWhiteLabelApplication(view.context)
                    val reference = whiteLabelApplication?.currentActivityRef
                    // The current activity is cast to WhiteLabelMainActivity. If it is of another
                    // type the cast throws, and the catch below returns false.
                    val whiteLabelMainActivity = reference?.get() as WhiteLabelMainActivity?
                    if (whiteLabelMainActivity != null) {
                        whiteLabelMainActivity.handleUri(uri, 5000)
                    } else {
                        val intent2 = Intent("android.intent.action.VIEW")
                        intent2.setClassName(
                            context.packageName, IntentForwardingActivity::class.java.name
                        )
                        intent2.data = uri
                        context.startActivity(intent2)
                    }
                }
                return true
            } catch (e: Exception) {
                Log2.logger.error(e, "Failed to handle url loading in web view")
                return false
            }
        }
        return false
    }

    /**
     * Inflates resource_view_base without attaching it, so viewGroup only supplies layout
     * parameters. On failure it logs, reports the error as described below and returns an empty
     * View on the inflater's context, so callers still get a view.
     */
    @JvmStatic fun inflateSafely(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?
    ): View {
        return try {
            layoutInflater.inflate(
                R.layout.resource_view_base,
                viewGroup,
                false
            )
        } catch (e: Exception) {
            Log2.logger.error(e, "Failed to inflate")
            val context = layoutInflater.context
            val whiteLabelApplication =
                AppVersionUtils.getWhiteLabelApplication(context)
            // If Firebase is not set up, getInstance throws from inside this catch block. The
            // caller then gets that exception instead of the fallback view. The inflation error is
            // reported only when a WhiteLabelApplication can be resolved from the inflater's
            // context.
            if (whiteLabelApplication != null) {
                // Report the failure as a non-fatal crash
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            View(context)
        }
    }
}
