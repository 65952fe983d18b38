/*
 * Drives a registration and profile-editing form whose shown fields, required fields and locked
 * fields come from lists in the app configuration, separated by whitespace or commas. onCreate
 * reads the fragment arguments, and onCreateView picks the regular or compact layout.
 * onViewCreated parses the field lists and then calls bindFields, which hides unlisted rows,
 * pre-fills rows from the signed-in consumer, inserts opt-in and extra text views and attaches
 * listeners. Those listeners and the submit button run validateFields. A submit then goes through
 * showRegistrationForm and buildConsumer to a register or update call on the SDK. Most methods use
 * registrationFields and mandatoryFields with !!, so they may only run after onViewCreated has set
 * them.
 */
package app.hero

import timber.log.Timber

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.channel.ChannelManager
import app.core.ModeWrapper
import app.country.CountryCode
import app.pritefen.HeroImageMenuListener
import app.lookup.FieldLookup
import app.optin.ui.OptinRelativeView
import app.optin.ui.RadioOptinView
import app.optin.ui.SingleLineTextInputField
import app.optin.ui.TextInputField2
import app.push.TelephonyHelper
import app.scroll.ScrollHelper
import app.actions.DispatchRunnable
import app.cache.SiteUtils
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AdditionalText
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings
import com.vallera.branovan.android.client.whitelabel.lib.model.Optin
import com.vallera.branovan.android.client.whitelabel.lib.model.SelectList
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomDatePicker
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedImageView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ConsumerFilter
import com.vallera.branovan.android.client.whitelabel.lib.utils.ConsumerNameFormatter
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.EmptyMarker
import com.vallera.branovan.android.client.whitelabel.lib.utils.FilteredFormParams
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ValueFlag
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.ConsumerVerification
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.Sex
import com.vallera.branovan.android.sdk.model.Site
import java.lang.ref.WeakReference
import app.callbacks.MutableRef
import app.dialogs.LoggedOutAction
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern

/**
 * Fragment showing the registration and profile form.
 */
class RegistrationFormFragment : BaseFragment(), HeroImageMenuListener, EmptyMarker {
    /**
     * Bound to R.id.title_label in setupSkipButton and again in onViewCreated for external logins.
     * Its click goes to ActionClickListener2 kind 9, or kind 1 on the external-login path.
     */
    @JvmField var titleTextView: TextView? = null
    /**
     * Bound in setupSkipText. It is only made visible in edit mode outside continuation mode.
     */
    @JvmField var skipTextView: TextView? = null
    @JvmField var closeButton: ThemedCloseImageButton? = null
    /**
     * Key of the chosen site. It is filled from the consumer's "site" attribute in bindFields or
     * by setSite, and it is written back as the "site" attribute by buildConsumer. A mandatory
     * "site" passes validateFields only when both this and siteName are non-null.
     */
    @JvmField var siteKey: String? = null
    /**
     * Display name paired with siteKey. It is stored as the "siteName" attribute and shown in
     * siteView.
     */
    @JvmField var siteName: String? = null
    /**
     * Set by submitVerification before it either verifies or saves. showRegistrationForm resets it
     * to null on every path except the one that calls updateConsumer, so it survives only into an
     * update.
     */
    @JvmField var verification: ConsumerVerification? = null
    /**
     * Built in onCreate and holding, in its first to fourth slots, the application, its permission
     * checker, the host activity and a MultiTypeHolder.
     */
    @JvmField var registrationValidator: ChannelManager? = null

    /**
     * Required field keys, parsed in onViewCreated from formConfig.getMandatoryFields() with
     * SEPARATOR_PATTERN. The list is empty when the setting is absent.
     */
    @JvmField var mandatoryFields: List<String>? = null

    /**
     * Field keys shown on the form, parsed like mandatoryFields. Under quick registration
     * onViewCreated replaces it with mandatoryFields, so only required rows appear.
     */
    @JvmField var registrationFields: List<String>? = null

    /**
     * Keys from the "nonEditableFields" configuration string. lockReadonlyFields uses them to
     * freeze rows that already hold a saved value.
     */
    @JvmField var nonEditableFields: List<String>? = null

    /**
     * Built at the end of bindFields with the email field, password editor, date-of-birth picker
     * and month-of-birth picker in its first to fourth slots. showRegistrationForm casts those
     * slots back in the same order. It is assigned after applyFieldListeners, so the first
     * validateFields(false) of the first bind skips the password-strength check.
     */
    @JvmField var registrationHolder: ChannelManager? = null

    /**
     * Receives the result of sdk.registerConsumer. It is created in onCreate with this fragment
     * and the application.
     */
    @JvmField var registerCallback: RegisterConsumerCallback? = null
    /**
     * Receives the result of sdk.updateConsumer. It is created in onCreate alongside
     * registerCallback.
     */
    @JvmField var updateCallback: UpdateConsumerCallback? = null

    /**
     * Options for the first configurable select row, parsed in bindFields from
     * config.getSelectField(1). While it is null, bindSelectField hides the row and buildConsumer
     * stores the raw field text.
     */
    @JvmField var select1Values: SelectList? = null
    @JvmField var select2Values: SelectList? = null
    @JvmField var select3Values: SelectList? = null
    @JvmField var select4Values: SelectList? = null
    @JvmField var select5Values: SelectList? = null

    /**
     * The R.id.parentContainer layout. onResume gives it focus and onDestroyView drops it.
     */
    @JvmField var rootLayout: LinearLayout? = null
    /**
     * Snapshot of sdk.consumer taken in onViewCreated and used to pre-fill and lock rows. Other
     * checks read whiteLabelApplication.sdk.consumer live, so the two can differ after a register
     * or logout.
     */
    @JvmField var consumer: Consumer? = null

    /**
     * Inflated view saved in onViewCreated. hideViews and the insert-index helpers search it, and
     * onDestroyView clears it.
     */
    @JvmField var rootView: View? = null
    @JvmField var scrollView: ScrollView? = null

    @JvmField var usernameField: EditText? = null
    @JvmField var emailField: EditText? = null
    @JvmField var passwordField: CustomPasswordEditor? = null
    @JvmField var fullNameField: EditText? = null
    @JvmField var mobileField: EditText? = null
    @JvmField var postcodeField: EditText? = null
    /**
     * Gender radio group. bindFields sets it to null when "gender" is not listed, so buildConsumer
     * then takes the gender from the existing consumer.
     */
    @JvmField var genderGroup: RadioGroup? = null
    /**
     * Checked when no gender is chosen. validateFields treats its checked state as a missing
     * mandatory gender.
     */
    @JvmField var unknownGenderButton: RadioButton? = null
    @JvmField var maleButton: RadioButton? = null
    @JvmField var femaleButton: RadioButton? = null

    /**
     * Full date picker. buildConsumer prefers it over monthOfBirthPicker whenever "dateOfBirth" is
     * listed.
     */
    @JvmField var dateOfBirthPicker: CustomDatePicker? = null

    /**
     * Month-and-year picker. It is used for the birth date only when "dateOfBirth" is not listed.
     */
    @JvmField var monthOfBirthPicker: CustomDatePicker? = null

    @JvmField var membershipNumberField: EditText? = null

    @JvmField var siteView: TextView? = null
    @JvmField var siteContainer: ViewGroup? = null

    @JvmField var select1Field: TextView? = null
    @JvmField var select2Field: TextView? = null
    @JvmField var select3Field: TextView? = null
    @JvmField var select4Field: TextView? = null
    @JvmField var select5Field: TextView? = null
    @JvmField var selectContainer1: ViewGroup? = null
    @JvmField var selectContainer2: ViewGroup? = null
    @JvmField var selectContainer3: ViewGroup? = null
    @JvmField var selectContainer4: ViewGroup? = null
    @JvmField var selectContainer5: ViewGroup? = null

    @JvmField var promotionCodeField: EditText? = null

    @JvmField var termsCheckBox: CheckBox? = null
    @JvmField var termsContainer: ViewGroup? = null

    @JvmField var privacyCheckBox: CheckBox? = null
    @JvmField var privacyContainer: ViewGroup? = null

    @JvmField var termsTextView: TextView? = null
    @JvmField var privacyTextView: TextView? = null

    /**
     * Shows either the newly taken bitmap or the saved image URL. When the photo is mandatory, its
     * changeListener is set to the shared SiteSelectListener.
     */
    @JvmField var membershipPhotoView: ThemedImageView? = null
    /**
     * Tap target for adding a photo. It is visible only while the consumer has no image URL, and
     * lockReadonlyFields hides it for a locked photo.
     */
    @JvmField var addPhotoView: View? = null
    /**
     * Label that turns red when a mandatory photo is missing and showErrors is true.
     */
    @JvmField var membershipPhotoLabel: TextView? = null

    @JvmField var inviteIdField: EditText? = null
    /**
     * Found in setupSubmitButton. applyFieldListeners sets its initial enabled state from
     * validateFields(false) and hands it to the shared FieldValidator.
     */
    @JvmField var submitButton: Button? = null

    // Divider after the last shown field; hidden once the form is bound
    @JvmField var focusTarget: View? = null

    /**
     * Missing-field count from the previous validateFields call, with -1 before the first call.
     * With 3 missing on the first call nothing is toasted; a later call with showErrors and 4
     * missing toasts, while one with 3 or fewer does not.
     */
    @JvmField var lastErrorCount = -1

    /**
     * From KEY_IS_EDIT_MODE. newInstance sets it for both FormMode.EDIT and
     * FormMode.UPDATE_REQUIRED.
     */
    @JvmField var editMode = false
    /**
     * Set in onCreateView from isEnhancedRegistration(). It chooses the compact layout, the
     * compact container ids and the compact opt-in and text view types.
     */
    @JvmField var useCompactLayout = false
    /**
     * Read in bindFields. When true and a consumer exists, the password toggle view is shown; when
     * true, the strength text is shown for any listed password.
     */
    @JvmField var showPasswordToggle = false
    /**
     * From KEY_IS_CONTINUATION_MODE. Like FormMode.NEW, it allows quick registration, and it keeps
     * the skip text hidden.
     */
    @JvmField var isContinuationMode = false
    /**
     * Null until onViewCreated, then true only for NEW or continuation forms whose configuration
     * enables "quickRegistration". It is compared with == true, so null counts as off.
     */
    @JvmField var quickRegistrationEnabled: Boolean? = null
    /**
     * Deserialized from KEY_CURRENT_MODE. It decides quick registration, the edit-path consumer
     * build, the banners in onResume and isUpdateRequired.
     */
    @JvmField var formMode: FormMode? = null
    /**
     * Optional per-screen settings from the arguments. When present, formConfig wraps the app
     * settings in FilteredFormParams, and it also supplies button titles, banner text and the hide
     * flags for headers, logout and close.
     */
    @JvmField var fragmentConfig: RegisterFragmentConfiguration? = null
    /**
     * Photo set by setMembershipPhoto. It satisfies a mandatory photo on its own and is passed to
     * builder.setImage when "membershipPhoto" is listed.
     */
    @JvmField var membershipPhotoBitmap: Bitmap? = null
    /**
     * Opt-in definitions parsed in bindFields. Under quick registration they are cut down to the
     * mandatory ones, and each is matched to its view by name through AppUtils.findOptinView.
     */
    @JvmField var optins: Array<Optin>? = null
    /**
     * Extra text field definitions parsed in bindFields and filtered like optins. Each view is
     * found by name through FieldLookup.find, and its value is stored as an attribute under that
     * name.
     */
    @JvmField var additionalTexts: Array<AdditionalText>? = null
    /**
     * Created in onViewCreated with the view's context. Its weakly referenced context gives the
     * SIM country, and its country table gives the dial code shown beside the mobile field.
     */
    @JvmField var telephonyHelper: TelephonyHelper? = null
    /**
     * Handed to sdk.logoutConsumer by the cartItem action. It is created in onViewCreated.
     */
    @JvmField var logoutCallback: LogoutCallback? = null
    /**
     * The logout of the title button (ActionClickListener2 9): the navigator asks a signed-out
     * user to confirm first, then it runs like the logout of action 1.
     */
    @JvmField val cartItem: MutableRef = object : MutableRef {
        // Confirmation and direct invocation share onAction, so the logout runs the same way on
        // both paths.
        override fun proceed() = onAction()
        override fun onAction() {
            // The progress indicator is shown before the asynchronous logout, whose result goes to
            // logoutCallback.
            showProgress()
            sdk!!.logoutConsumer(logoutCallback as MessageListener<LogoutConsumerMessage>?)
        }
    }
    /**
     * The skip text (ActionClickListener2 10): leaves the form for the home screen, after the
     * navigator's confirmation for a signed-out user.
     */
    @JvmField val bannerItem: LoggedOutAction = object : LoggedOutAction {
        override fun proceed() = onAction()
        override fun onAction() = navigator.navigateHome()
    }
    /**
     * Created in onViewCreated with this fragment and kind 4.
     */
    @JvmField var modeWrapper: ModeWrapper? = null
    @JvmField var deleteCallback: DeleteConsumerCallback? = null
    /**
     * Message listener of kind 0 bound to this fragment.
     */
    @JvmField val errorListener = ConsumerMessageListener(this, 0)
    /**
     * Message listener of kind 1 bound to this fragment. submitVerification passes it to
     * sdk.verifyConsumer.
     */
    @JvmField val verifyListener = ConsumerMessageListener(this, 1)

    /**
     * Chooses the title in a fixed order: "create account" when the SDK has no signed-in consumer,
     * "required details" in UPDATE_REQUIRED mode, and "our details" otherwise. With no application
     * the first branch is skipped.
     */
    override fun getTitle(): String? {
        val application = whiteLabelApplication

        return if (application != null && application.sdk.consumer == null) {
            getLocalizedString(R.string.create_account)
        } else if (isUpdateRequired) {
            getLocalizedString(R.string.required_details)
        } else {
            getLocalizedString(R.string.our_details)
        }
    }

    /**
     * Starts verification of the signed-in consumer's email or mobile number and records the
     * target in verification. When the entered value differs from the saved one, the form is saved
     * through showRegistrationForm instead, so the new value is stored first. Both branches expect
     * sdk.consumer to be non-null.
     */
    fun submitVerification(isEmail: Boolean) {
        val callback = verifyListener as MessageListener<VerifyConsumerMessage>
        if (isEmail) {
            // The trim lambda removes every character up to and including the space, so leading
            // and trailing control characters are cut as well.
            val email = emailField!!.text.toString().trim { it <= ' ' }

            verification = ConsumerVerification.usingEmail(email)
            if (email != sdk!!.consumer.email) {
                // Changing the email requires a full registration
                showRegistrationForm()
            } else {
                showProgress()
                sdk!!.verifyConsumer(callback, verification)
            }
        } else {
            // A blank mobile field shows enter_phone_prompt and sends nothing.
            if (!AppUtils.isStringBlank(mobileField!!.text.toString())) {
                val number = mobileField!!.text.toString()

                // The weak reference may already be cleared. In that case, or without a SIM
                // country, the country code passed to usingPhoneNumber stays null.
                val context = (telephonyHelper!!.contextRef as WeakReference<*>).get() as Context?
                var countryCode: String? = null
                if (context != null) {
                    val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    val simCountryIso = manager?.simCountryIso
                    if (simCountryIso != null) {
                        // Upper-cased with the default locale, so a SIM ISO of "gb" becomes "GB".
                        countryCode = simCountryIso.uppercase(Locale.getDefault())
                    }
                }
                verification = ConsumerVerification.usingPhoneNumber(number, countryCode)
                if (number != sdk!!.consumer.phoneNumber) {
                    // Changing the mobile number requires a full registration
                    showRegistrationForm()
                } else {
                    showProgress()
                    sdk!!.verifyConsumer(callback, verification)
                }
            } else {
                DisplayUtils.showResourceMessage(requireContext(), R.string.enter_phone_prompt)
            }
        }
    }

    /**
     * Colours a consent checkbox's hint: a fixed resource colour while checked, and the theme's
     * primary colour while unchecked.
     */
    fun applyHintColor(box: CheckBox) {
        if (box.isChecked) {
            box.setHintTextColor(resources.getColor(R.color.checkbox_checked_hint))
        } else {
            val application = box.context.applicationContext as WhiteLabelApplication
            val themeResources = application.dataStore.configuration.resolver
            box.setHintTextColor(themeResources.getColor(ThemeAttr.primary))
        }
    }

    /**
     * True only when attr is non-blank and either the field is optional or attr is neither "false"
     * nor "0". For example, mandatory "privacy" with "1" gives true, mandatory with "0" gives
     * false, optional with "0" gives true, and a blank value gives false. lockReadonlyFields uses
     * the result to lock consent rows.
     */
    fun isConsentDenied(field: String, attr: String?): Boolean {
        return !AppUtils.isStringBlank(attr) && (!mandatoryFields!!.contains(field) || ("false" != attr && "0" != attr))
    }

    /**
     * Decides whether leaving the form would lose input. In edit mode it compares the saved SDK
     * consumer with one built from an empty builder, field by field; each check runs only while
     * nothing differs, so the first difference ends the comparison. Outside edit mode any content
     * in the built consumer counts as a change. A null build, when there is no host, gives false
     * in both modes. buildConsumer also hides the soft keyboard, so every call has that side
     * effect.
     */
    fun hasProfileChanges(): Boolean {
        var dirty = true

        val builder = Consumer.Builder()
        val unsaved = buildConsumer(builder)
        if (editMode) {
            val application = whiteLabelApplication
            val saved = application!!.sdk.consumer

            dirty = false

            if (saved != null && unsaved != null) {
                val visibility = buildFieldVisibility()
                val whitelist = buildFieldVisibility()

                // Only the select lists that were parsed are collected here, and then just their
                // keys are carried into attrWhitelist.
                val selectAttributes: MutableMap<String, SelectList> = HashMap()

                val select1 = select1Values
                if (select1 != null) {
                    selectAttributes["select1"] = select1
                }

                val select2 = select2Values
                if (select2 != null) {
                    selectAttributes["select2"] = select2
                }

                val select3 = select3Values
                if (select3 != null) {
                    selectAttributes["select3"] = select3
                }

                val select4 = select4Values
                if (select4 != null) {
                    selectAttributes["select4"] = select4
                }

                val select5 = select5Values
                if (select5 != null) {
                    selectAttributes["select5"] = select5
                }

                // Attribute keys passed to AppUtils.attributesEqual, each with a ValueFlag.
                // Selects get 1; site, extra texts, membershipNo and promotionCode get 2; opt-ins
                // and both consents get 0. How each flag is read is up to attributesEqual.
                val attrWhitelist: MutableMap<String, ValueFlag> = HashMap()

                for (key in selectAttributes.keys) {
                    attrWhitelist[key] = ValueFlag(1)
                }

                selectAttributes.clear()

                if (registrationFields!!.contains("site")) {
                    attrWhitelist["site"] = ValueFlag(2)
                }

                if (optins != null) {
                    for (optin in optins!!) {
                        attrWhitelist[optin.name] = ValueFlag(0)
                    }
                }

                if (additionalTexts != null) {
                    for (addText in additionalTexts!!) {
                        attrWhitelist[addText.name] = ValueFlag(2)
                    }
                }

                if (whitelist.hasMembershipNumber) {
                    attrWhitelist["membershipNo"] = ValueFlag(2)
                }

                if (whitelist.hasPromotionCode) {
                    attrWhitelist["promotionCode"] = ValueFlag(2)
                }

                if (whitelist.hasTermsAndConditions) {
                    attrWhitelist["termsAndConditions"] = ValueFlag(0)
                }

                if (whitelist.hasPrivacyPolicy) {
                    attrWhitelist["privacy"] = ValueFlag(0)
                }

                // Dates are compared as ISO strings, so two date values for the same day match.
                // AppUtils.matchesIfRequired receives the row's visibility flag with each pair.
                dirty = !AppUtils.matchesIfRequired(
                    AppUtils.toIsoDateString(saved.dob),
                    AppUtils.toIsoDateString(unsaved.dob),
                    visibility.hasDateOfBirth
                )
                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.email, unsaved.email, visibility.hasEmail)
                }

                if (!dirty) {
                    dirty = !AppUtils.matchesIfRequired(saved.firstName, unsaved.firstName, visibility.hasFirstName)
                }

                if (!dirty) {
                    val savedImage = saved.image
                    val unsavedImage = unsaved.image
                    // The image counts only when the photo row is listed, and its bitmaps are
                    // compared with equals.
                    dirty = (visibility.hasImage && (savedImage != unsavedImage))
                }

                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.inviteId, unsaved.inviteId, visibility.hasInviteId)
                }

                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.lastName, unsaved.lastName, visibility.hasLastName)
                }

                if (!dirty) {
                    dirty = !AppUtils.matchesIfRequired(
                        AppUtils.toIsoDateString(saved.monthYearOfBirth),
                        AppUtils.toIsoDateString(unsaved.monthYearOfBirth), visibility.hasMonthYearOfBirth
                    )
                }

                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.password, unsaved.password, visibility.hasPassword)
                }

                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.phoneNumber, unsaved.phoneNumber, visibility.hasPhoneNumber)
                }

                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.postcode, unsaved.postcode, visibility.hasPostCode)
                }

                if (!dirty) {
                    // Genders are compared by enum name, with null kept when a side has no gender.
                    val savedGender: String? = saved.sex?.name
                    val unsavedGender: String? = unsaved.sex?.name
                    dirty = !AppUtils.matchesIfRequired(savedGender, unsavedGender, visibility.hasSex)
                }

                if (!dirty) {
                    dirty =
                        !AppUtils.matchesIfRequired(saved.userName, unsaved.userName, visibility.hasUserName)
                }

                if (!dirty) {
                    // attributesEqual is called a second time with the saved and unsaved maps
                    // swapped, so the comparison runs from both sides.
                    dirty = !AppUtils.attributesEqual(attrWhitelist, saved.attributes, unsaved.attributes)
                }

                if (!dirty) {
                    dirty = !AppUtils.attributesEqual(attrWhitelist, unsaved.attributes, saved.attributes)
                }
            }
        } else {
            // A new form counts as changed only when the built consumer reports content through
            // hasContent.
            dirty = !(unsaved == null || !unsaved.hasContent())
        }

        return dirty
    }

    /**
     * Returns true to consume the hero image click while there are unsaved changes. The confirm
     * dialog carries DispatchRunnable kind 13 with the clicked image, for the "leave" choice.
     * Without changes it returns false so the caller handles the click.
     */
    override fun onHeroImageClick(heroImage: HeroImage): Boolean {
        if (hasProfileChanges()) {
            DisplayUtils.showConfirmDialog(
                hostActivity as WhiteLabelMainActivity?,
                DispatchRunnable(13, this, heroImage),
                R.string.profile_unsaved_header, R.string.profile_unsaved_message, R.string.cancel, R.string.profile_leave_button
            )
            return true
        } else {
            return false
        }
    }

    /**
     * Checks every mandatory field, then every mandatory opt-in and every mandatory extra text,
     * counting the missing ones. With showErrors it marks each missing view with an error, red
     * text or a cleared opt-in. It returns true only when nothing is missing, and false at once
     * when there is no host activity. The count is kept in lastErrorCount so the summary toast
     * appears only when the number of gaps grows.
     */
    fun validateFields(showErrors: Boolean): Boolean {
        val host = hostActivity as WhiteLabelMainActivity? ?: return false

        var missingCount = 0

        var missingField = false

        for (field in mandatoryFields!!) {
            when (field) {
                "username" -> if (AppUtils.isStringBlank(usernameField!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        usernameField!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }
                    missingField = true
                }

                "email" -> if (AppUtils.isStringBlank(emailField!!.text.toString().trim { it <= ' ' })) {
                    missingCount++
                    if (showErrors) {
                        emailField!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "password" -> {
                    // A blank password and a too-weak password each add to the count, so one blank
                    // password can count twice.
                    if (AppUtils.isStringBlank(passwordField!!.text)) {
                        missingCount++
                        if (showErrors) {
                            passwordField!!.setError(
                                getLocalizedString(R.string.field_validation_required_field)
                            )
                        }

                        missingField = true
                    }

                    // The strength check runs only once registrationHolder exists. Its minimum
                    // comes from formConfig.getPasswordStrength(), which follows fragmentConfig
                    // when set.
                    if (registrationHolder != null) {
                        val editor = passwordField!!
                        val minimumScore = formConfig.getPasswordStrength()
                        if (editor.getPasswordScore() < minimumScore) {
                            missingCount++
                            if (showErrors) {
                                passwordField!!.setError(
                                    getLocalizedString(R.string.field_validation_required_field)
                                )
                            }

                            missingField = true
                        }
                    }
                }

                "fullname" -> if (AppUtils.isStringBlank(fullNameField!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        fullNameField!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "mobile" -> if (AppUtils.isStringBlank(mobileField!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        mobileField!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "postcode" -> if (AppUtils.isStringBlank(postcodeField!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        postcodeField!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "membershipNumber" -> if (AppUtils.isStringBlank(membershipNumberField!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        membershipNumberField!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "gender" -> if (unknownGenderButton!!.isChecked) {
                    missingCount++
                    if (showErrors) {
                        unknownGenderButton!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "dateOfBirth" -> if (!AppUtils.isStringBlank(dateOfBirthPicker!!.getDateString())) {
                    val picker = dateOfBirthPicker!!
                    val dateString = picker.getDateString()
                    if (dateString != null) {
                        picker.setDate(dateString)
                    }
                } else {
                    missingCount++
                    if (showErrors) {
                        dateOfBirthPicker!!.setError(true)
                    }

                    missingField = true
                }

                "monthOfBirth" -> if (!AppUtils.isStringBlank(monthOfBirthPicker!!.getDateString())) {
                    val picker = monthOfBirthPicker!!
                    val dateString = picker.getDateString()
                    if (dateString != null) {
                        picker.setDate(dateString)
                    }
                } else {
                    missingCount++
                    if (showErrors) {
                        monthOfBirthPicker!!.setError(true)
                    }
                    missingField = true
                }

                "membershipPhoto" -> if (membershipPhotoBitmap == null) {
                    if (consumer == null || consumer!!.imageUrl == null) {
                        missingCount++
                        if (showErrors) {
                            membershipPhotoLabel!!.setTextColor(Color.RED)
                        }
                        missingField = true
                    }
                }

                "termsAndConditions" -> if (!termsCheckBox!!.isChecked) {
                    missingCount++
                    if (showErrors) {
                        termsTextView!!.setTextColor(Color.RED)
                    }
                    missingField = true
                }

                "privacy" -> if (!privacyCheckBox!!.isChecked) {
                    missingCount++
                    if (showErrors) {
                        privacyTextView!!.setTextColor(Color.RED)
                    }
                    missingField = true
                }

                "site" -> if (siteKey == null || siteName == null) {
                    missingCount++
                    if (showErrors) {
                        siteView!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "select1" -> if (AppUtils.isStringBlank(select1Field!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        select1Field!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "select2" -> if (AppUtils.isStringBlank(select2Field!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        select2Field!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }
                    missingField = true
                }

                "select3" -> if (AppUtils.isStringBlank(select3Field!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        select3Field!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "select4" -> if (AppUtils.isStringBlank(select4Field!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        select4Field!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "select5" -> if (AppUtils.isStringBlank(select5Field!!.text.toString())) {
                    missingCount++
                    if (showErrors) {
                        select5Field!!.error =
                            getLocalizedString(R.string.field_validation_required_field)
                    }

                    missingField = true
                }

                "promotionCode" -> if (consumer == null) {
                    if (AppUtils.isStringBlank(promotionCodeField!!.text.toString())) {
                        missingCount++
                        if (showErrors) {
                            promotionCodeField!!.error =
                                getLocalizedString(R.string.field_validation_required_field)
                        }

                        missingField = true
                    }
                }

                "inviteId" -> if (!editMode) {
                    if (AppUtils.isStringBlank(inviteIdField!!.text.toString())) {
                        missingCount++
                        if (showErrors) {
                            inviteIdField!!.error =
                                getLocalizedString(R.string.field_validation_required_field)
                        }
                        missingField = true
                    }
                }
            }
        }

        val fragmentView = view

        // Opt-ins are looked up under the fragment's own view. A mandatory opt-in whose view is
        // missing is skipped rather than counted.
        if (optins != null && fragmentView != null) {
            for (optin in optins!!) {
                if (optin.mandatory) {
                    val cb =
                        AppUtils.findOptinView(optin.name, host, fragmentView)
                    if (cb != null && !cb.isChecked) {
                        missingCount++
                        if (showErrors) {
                            cb.clear()
                        }
                        missingField = true
                    }
                }
            }
        }

        if (additionalTexts != null) {
            for (addText in additionalTexts!!) {
                if (addText.mandatory) {
                    // Extra text views are found by name in the host activity. When no view
                    // matches, the field is not counted.
                    val editText = FieldLookup.find(addText.name, host)

                    if (editText != null) {
                        if (AppUtils.isStringBlank(editText.text.toString())) {
                            missingCount++
                            if (showErrors) {
                                editText.setError(
                                    getLocalizedString(R.string.field_validation_required_field)
                                )
                            }

                            missingField = true
                        }
                    }
                }
            }
        }

        // The summary toast needs a previous count, at least one missing field, more gaps than
        // last time and showErrors. Starting at -1 keeps the first validation silent.
        if (lastErrorCount != -1 && missingField && missingCount > lastErrorCount && showErrors) {
            DisplayUtils.showResourceMessage(requireContext(), R.string.field_validation_error)
        }

        lastErrorCount = missingCount

        return !missingField
    }

    /**
     * Collects the form into a Consumer. The builder's prior state, the saved consumer on the edit
     * path or empty otherwise, is read first as existingConsumer and serves as the fallback for
     * unlisted username, email and gender. Only listed rows overwrite builder values. The
     * attributes are merged over a copy of the existing ones, so keys that are not on the form
     * keep their saved values. It returns null without a host activity, and it hides the soft
     * keyboard from the username or email window.
     */
    fun buildConsumer(builder: Consumer.Builder): Consumer? {
        val logger = Timber.Forest
        logger.i("DO REGISTER UPDATE PROFILE")
        val host = hostActivity as WhiteLabelMainActivity? ?: return null

        val existingConsumer = builder.build()

        val usernameEntryVisible = registrationFields!!.contains("username")
        val emailEntryVisible = registrationFields!!.contains("email")

        val imm =
            (hostActivity as WhiteLabelMainActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            if (usernameEntryVisible) {
                imm.hideSoftInputFromWindow(usernameField!!.windowToken, 0)
            } else {
                imm.hideSoftInputFromWindow(emailField!!.windowToken, 0)
            }
        }

        // Default username to email if username is not used for the registration
        val username: String? = if (usernameEntryVisible) {
            usernameField!!.text.toString()
        } else if (!AppUtils.isStringBlank(existingConsumer.userName)) {
            existingConsumer.userName
        } else {
            null
        }

        // A listed email is trimmed; otherwise the existing email is kept when non-blank, and null
        // is used when it is blank.
        val useremail: String? = if (emailEntryVisible) {
            emailField!!.text.toString().trim { it <= ' ' }
        } else if (!AppUtils.isStringBlank(existingConsumer.email)) {
            existingConsumer.email
        } else {
            null
        }

        builder.setUserName(username ?: useremail)
        builder.setEmail(useremail)

        if (inviteIdField != null && inviteIdField!!.text != null) {
            if (registrationFields!!.contains("inviteId")) {
                builder.setInviteId(inviteIdField!!.text.toString())
            }
        }

        if (passwordField != null) {
            if (registrationFields!!.contains("password")) {
                builder.setPassword(passwordField!!.text)
            }
        }

        // The full name is split at the first space only when that space is not the first
        // character. "Ann Marie Lee" gives first "Ann" and last "Marie Lee"; "Ann" or " Ann" keeps
        // the whole text as the first name and an empty last name.
        if (fullNameField != null) {
            if (registrationFields!!.contains("fullname")) {
                var firstName = fullNameField!!.text.toString()
                val spaceIndex = firstName.indexOf(" ")
                val lastName: String
                if (firstName.trim { it <= ' ' }.length > 0 && spaceIndex > 0) {
                    lastName = firstName.substring(spaceIndex + 1)
                    firstName = firstName.substring(0, spaceIndex)
                } else {
                    lastName = ""
                }

                builder.setFirstName(firstName)
                builder.setLastName(lastName)
            }
        }

        if (mobileField != null) {
            if (registrationFields!!.contains("mobile")) {
                builder.setPhoneNumber(mobileField!!.text.toString())
            }
        }

        if (postcodeField != null) {
            if (registrationFields!!.contains("postcode")) {
                builder.setPostcode(postcodeField!!.text.toString())
            }
        }

        // With the gender row listed, the checked button decides; if none is checked the builder's
        // sex is left as it was. Without the row, the existing sex is kept, or UNKNOWN when there
        // is none.
        if (genderGroup != null && registrationFields!!.contains("gender")) {
            if (unknownGenderButton!!.isChecked) {
                builder.setSex(Sex.UNKNOWN)
            } else if (maleButton!!.isChecked) {
                builder.setSex(Sex.MALE)
            } else if (femaleButton!!.isChecked) {
                builder.setSex(Sex.FEMALE)
            }
        } else {
            builder.setSex(if (existingConsumer != null && existingConsumer.sex != null) existingConsumer.sex else Sex.UNKNOWN)
        }

        // A listed date picker wins; otherwise the month picker is used when "monthOfBirth" is
        // listed. A null date string leaves the builder's dob unchanged.
        var dateStr: String? = null
        if (registrationFields!!.contains("dateOfBirth") && dateOfBirthPicker != null) {
            // Get dob from date picker
            dateStr = dateOfBirthPicker!!.getDateString()
        } else if (registrationFields!!.contains("monthOfBirth")) {
            // otherwise get dob from month picker
            dateStr = monthOfBirthPicker?.getDateString()
        }

        if (dateStr != null) {
            logger.d("Consumer Birth date str: %s", dateStr)
            builder.setDob(dateStr)
        }

        if (membershipPhotoBitmap != null) {
            if (registrationFields!!.contains("membershipPhoto")) {
                builder.setImage(membershipPhotoBitmap)
            }
        }

        val fragmentView = view
        val optinAttributes: MutableMap<String, String?> = HashMap()

        // Each opt-in found on screen contributes its view's value. Exceptions are unchecked
        // "checkbox" opt-ins on a new form, or on an edit whose saved value is blank, which are
        // stored as an empty string.
        if (optins != null && optins!!.isNotEmpty() && fragmentView != null) {
            for (optin in optins!!) {
                val cb =
                    AppUtils.findOptinView(optin.name, host, fragmentView)

                if (cb != null) {
                    val checkVal = cb.value
                    if (optin.type == "checkbox" && !cb.isChecked &&
                        (!editMode ||
                                (whiteLabelApplication!!.sdk.consumer != null &&
                                        AppUtils.isStringBlank(
                                            whiteLabelApplication!!.sdk.consumer.attributes[optin.name]
                                        )))
                    ) {
                        // When editing, an unchecked checkbox is only blanked if the saved profile has no value for it
                        optinAttributes[optin.name] = ""
                    } else {
                        optinAttributes[optin.name] = checkVal
                    }
                }
            }
        }

        // Every extra text view found by name is stored under that name, with null when the view
        // has no text.
        if (additionalTexts != null) {
            for (addText in additionalTexts!!) {
                val editText = FieldLookup.find(addText.name, hostActivity as WhiteLabelMainActivity)
                if (editText != null) {
                    val text = editText.text
                    optinAttributes[addText.name] = text?.toString()
                }
            }
        }

        // Consents are stored as "1" when checked and as an empty string otherwise, the values
        // hasMissingMandatoryFields accepts or rejects.
        if (registrationFields!!.contains("termsAndConditions")) {
            optinAttributes["termsAndConditions"] =
                if (termsCheckBox!!.isChecked) "1" else ""
        }

        if (registrationFields!!.contains("privacy")) {
            optinAttributes["privacy"] =
                if (privacyCheckBox!!.isChecked) "1" else ""
        }

        if (registrationFields!!.contains("membershipNumber")) {
            val text = membershipNumberField!!.text
            optinAttributes["membershipNo"] = text?.toString()
        }

        // Site name and key are written whenever they are set, even if the "site" row is not
        // listed.
        if (siteName != null) {
            optinAttributes["siteName"] = siteName
        }

        if (siteKey != null) {
            optinAttributes["site"] = siteKey
        }

        // Select values go through joinSelectValues, which reformats multi-choice lists with plain
        // commas.
        if (registrationFields!!.contains("select1")) {
            optinAttributes["select1"] = joinSelectValues(
                select1Values,
                select1Field!!.text.toString()
            )
        }

        if (registrationFields!!.contains("select2")) {
            optinAttributes["select2"] = joinSelectValues(
                select2Values,
                select2Field!!.text.toString()
            )
        }

        if (registrationFields!!.contains("select3")) {
            optinAttributes["select3"] = joinSelectValues(
                select3Values,
                select3Field!!.text.toString()
            )
        }

        if (registrationFields!!.contains("select4")) {
            optinAttributes["select4"] = joinSelectValues(
                select4Values,
                select4Field!!.text.toString()
            )
        }

        if (registrationFields!!.contains("select5")) {
            optinAttributes["select5"] = joinSelectValues(
                select5Values,
                select5Field!!.text.toString()
            )
        }

        if (registrationFields!!.contains("promotionCode")) {
            val text = promotionCodeField!!.text
            optinAttributes["promotionCode"] = text?.toString()
        }

        // The existing attributes are copied, and then the form's values replace any keys they
        // share.
        val fullAttributes: MutableMap<String, String?> =
            if (existingConsumer != null) HashMap(
                existingConsumer.attributes
            ) else HashMap()

        fullAttributes.putAll(optinAttributes)
        builder.setAttributes(fullAttributes)

        val consumer = builder.build()

        return consumer
    }

    /**
     * Fills the layout's BannerView with text and an optional button and shows it. Each part uses
     * the theme's action bar text colour as background and the primary colour as text. When the
     * close button exists, a global layout listener is registered on it with the banner and a
     * BannerMarginAdjuster, so the adjustment can run after layout.
     */
    fun showBanner(view: View, text: String?, buttonText: String?, listener: View.OnClickListener?) {
        val application = view.context.applicationContext as WhiteLabelApplication
        val themeResources = application.dataStore.configuration.resolver
        val bannerView = view.findViewById<BannerView>(R.id.bannerView)
        val textView = bannerView.textView
        textView.text = text
        textView.setBackgroundColor(themeResources.getColor(ThemeAttr.actionBarText))
        textView.setTextColor(themeResources.getColor(ThemeAttr.primary))
        val buttonView = bannerView.buttonView
        buttonView.text = buttonText
        buttonView.setBackgroundColor(themeResources.getColor(ThemeAttr.actionBarText))
        buttonView.setTextColor(themeResources.getColor(ThemeAttr.primary))
        buttonView.setTypeface(buttonView.typeface, Typeface.BOLD)
        buttonView.setOnClickListener(listener)
        buttonView.visibility = View.VISIBLE
        val anchor: View? = closeButton
        val layoutCallback = BannerMarginAdjuster()
        if (anchor != null) {
            val viewTreeObserver = anchor.viewTreeObserver
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener2(anchor, layoutCallback, bannerView))
            }
        }
        bannerView.visibility = View.VISIBLE
    }

    /**
     * Submits the form. validateFields(true) must pass first. An EDIT form with fragmentConfig and
     * a signed-in consumer is built from that consumer with no further checks; every other case
     * runs the password-strength, email-format and minimum-age checks and then builds from an
     * empty builder. A non-null result is registered when the SDK has no consumer and updated
     * otherwise, while each abort or failure clears verification.
     */
    fun showRegistrationForm() {
        if (validateFields(true)) {
            val app = whiteLabelApplication
            if (app != null) {
                val loggedIn = app.sdk.consumer

                val consumer: Consumer?

                if (fragmentConfig != null && loggedIn != null && formMode == FormMode.EDIT) {
                    consumer = buildConsumer(Consumer.Builder(loggedIn))
                } else {
                    // The run block returns null at the first failed check, after showing a toast
                    // or message, so later checks and the build are skipped.
                    consumer = run {
                        val holder = registrationHolder!!
                        val emailRequired = registrationFields!!.contains("email")
                        val application = whiteLabelApplication!!
                        val minimumScore = application.dataStore.configuration.passwordStrength
                        // The holder slots are cast in the order bindFields stored them: second is
                        // the password editor, first the email field, third and fourth the date
                        // and month pickers.
                        val passwordEditor = holder.second as CustomPasswordEditor
                        if (passwordEditor.getPasswordScore() < minimumScore) {
                            // The theme string's "%@" placeholder is replaced with the strength
                            // label for the configured minimum level.
                            val message = AppUtils.getThemeString(application, R.string.password_strength_error)
                                .replace(
                                    "%@",
                                    passwordEditor.getStrengthLabel(
                                        application.dataStore.configuration.passwordStrength
                                    )
                                )
                            DisplayUtils.showToast(context, message)
                            return@run null
                        }

                        val email = (holder.first as EditText).text.toString().trim { it <= ' ' }
                        if (emailRequired && !Pattern.compile(
                                "^.+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2}[A-Za-z]*$",
                                Pattern.CASE_INSENSITIVE
                            ).matcher(email).matches()
                        ) {
                            DisplayUtils.showResourceMessage(requireContext(), R.string.invalid_email)
                            return@run null
                        }

                        // Use the date of birth picker when shown, otherwise the month of birth picker
                        var picker = holder.third as CustomDatePicker
                        if (picker.visibility != View.VISIBLE) {
                            picker = holder.fourth as CustomDatePicker
                        }
                        // The "minimumAge" configuration value defaults to 0, which turns the
                        // check off. With 18, the limit is now minus 18 years, and a birth date
                        // strictly later than that limit is rejected; one exactly on the limit
                        // passes.
                        if (picker.visibility == View.VISIBLE && picker.getDateString() != null) {
                            val minimumAge = (activity!!.application as WhiteLabelApplication).dataStore
                                .configuration.configuration.getInt("minimumAge", 0)
                            if (minimumAge != 0) {
                                val date = picker.getDate()!!
                                val limit = Calendar.getInstance()
                                limit.add(Calendar.YEAR, -minimumAge)
                                if (date.time > limit.time.time) {
                                    val message = AppUtils.getFormattedThemeString(
                                        R.string.minimum_age_error,
                                        application,
                                        application.dataStore.configuration.configuration.getInt("minimumAge", 0)
                                    )
                                    DisplayUtils.showToast(context, message)
                                    return@run null
                                }
                            }
                        }

                        Timber.i("REGISTER DATA OK")
                        buildConsumer(Consumer.Builder())
                    }
                }

                if (consumer != null) {
                    showProgress()
                    if (app.sdk.consumer == null) {
                        sdk!!.registerConsumer(registerCallback as MessageListener<RegisterConsumerMessage>?, consumer)
                        verification = null
                    } else {
                        sdk!!.updateConsumer(updateCallback as MessageListener<UpdateConsumerMessage>?, consumer)
                    }
                } else {
                    verification = null
                }
            } else {
                verification = null
            }
        } else {
            DisplayUtils.showResourceMessage(requireContext(), R.string.field_validation_error)
            verification = null
        }
    }

    /**
     * Builds a hint of the form "P (S)" from prompt P and the localized required suffix S.
     * StringBuilder appends a null prompt as the text "null".
     */
    fun hintWithRequiredSuffix(prompt: String?): String {
        val hint =
            StringBuilder().append(prompt).append(" (").append(
                getLocalizedString(R.string.required_suffix)
            ).append(")").toString()

        return hint
    }

    /**
     * Re-evaluated on every read. When fragmentConfig is set, the app settings are wrapped in
     * FilteredFormParams; otherwise they are returned as they are.
     */
    val formConfig: AppSettings
        get() {
            val application = whiteLabelApplication
            val settings =
                application!!.dataStore.configuration
            val filter = fragmentConfig
            if (filter != null) {
                return FilteredFormParams(
                    application,
                    settings,
                    filter
                )
            } else {
                return settings
            }
        }

    /**
     * Passes one flag per row to ConsumerFilter in a fixed positional order, each flag meaning the
     * key is listed. The invite-id flag is also false in edit mode. hasProfileChanges reads the
     * flags to decide which fields to compare.
     */
    fun buildFieldVisibility(): ConsumerFilter {
        val fields = registrationFields!!
        val builder = ConsumerFilter(
            fields.contains("email"),
            fields.contains("dateOfBirth"),
            fields.contains("fullname"),
            fields.contains("membershipPhoto"),
            fields.contains("inviteId") && !editMode,
            fields.contains("fullname"),
            fields.contains("membershipNumber"),
            fields.contains("monthOfBirth"),
            fields.contains("password"),
            fields.contains("mobile"),
            fields.contains("postcode"),
            fields.contains("privacy"),
            fields.contains("promotionCode"),
            fields.contains("gender"),
            fields.contains("termsAndConditions"),
            fields.contains("username")
        )
        return builder
    }

    /**
     * Finds where extra text views go in the given container: just after the last present anchor,
     * tried in a fixed fallback order. The compact layout tries the select containers from 5 down
     * to 1 and then the site separators; the regular layout tries the select separators, the site
     * label and then the rows down to full name. Anchors are matched among direct children
     * whatever their visibility. When none is found the index is 0, and without a host activity it
     * is -1.
     */
    fun findOptionalInsertIndex(containerId: Int): Int {
        val activity = hostActivity as WhiteLabelMainActivity?
        var index = -1

        if (activity != null) {
            val container =
                rootView!!.findViewById<View>(containerId) as LinearLayout

            var childIndex: Int
            if (useCompactLayout) {
                childIndex = indexOfChildWithId(container, R.id.select5Container)
                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select4Container)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select3Container)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select2Container)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select1Container)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.siteSeparator)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.sitesSeparatorCompact)
                }
            } else {
                childIndex = indexOfChildWithId(container, R.id.select5Separator)
                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select4Separator)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select3Separator)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select2Separator)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.select1Separator)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.siteLabel)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.membershipPhotoRow)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.membershipNumberContainer)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.monthOfBirthRow)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.dateOfBirthRow)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.genderContainer)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.postcodeContainer)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.mobileContainer)
                }

                if (childIndex == -1) {
                    childIndex = indexOfChildWithId(container, R.id.fullNameContainer)
                }
            }

            index = childIndex + 1
        }

        return index
    }

    /**
     * Finds where opt-in views go. The compact layout inserts just after the privacy, terms or
     * combined separator, whichever is found first, or at 0 when none is. The regular layout
     * inserts just before the terms container or the second terms container, or at the end. With
     * no terms container in a regular layout of 5 children, opt-ins start at index 5.
     */
    fun findOptinInsertIndex(containerId: Int): Int {
        val rootContainer = rootView!!.findViewById<View>(containerId) as LinearLayout
        var insertIndex: Int

        if (useCompactLayout) {
            insertIndex = indexOfChildWithId(
                rootContainer,
                R.id.privacySeparator
            )
            if (insertIndex == -1) {
                insertIndex = indexOfChildWithId(
                    rootContainer,
                    R.id.termsSeparator
                )
            }

            if (insertIndex == -1) {
                insertIndex = indexOfChildWithId(
                    rootContainer,
                    R.id.termsPrivacySeparatorCompact
                )
            }

            insertIndex++
        } else {
            insertIndex = indexOfChildWithId(
                rootContainer,
                R.id.termsContainer
            )
            if (insertIndex == -1) {
                insertIndex = indexOfChildWithId(
                    rootContainer,
                    R.id.terms2Container
                )
            }
            if (insertIndex == -1) {
                insertIndex = rootContainer.childCount
            }
        }

        return insertIndex
    }

    /**
     * Returns true when the back press is consumed: for external accounts,
     * while an update is required, or after raising the unsaved-changes dialog.
     */
    override fun isBackEnabled(): Boolean {
            // External-login users and UPDATE_REQUIRED forms never go back from here. Other users
            // only see the dialog when hasProfileChanges finds a difference.
            if (
                whiteLabelApplication!!.preferences.externalLoginType == LoginProvider.NONE &&
                !isUpdateRequired
            ) {
                if (hasProfileChanges()) {
                    DisplayUtils.showConfirmDialog(
                        hostActivity as WhiteLabelMainActivity?,
                        DispatchRunnable(13, this, null),
                        R.string.profile_unsaved_header, R.string.profile_unsaved_message, R.string.cancel, R.string.profile_leave_button
                    )
                    return true
                }
                return false
            }

            return true
        }

    /**
     * Sets each found view to GONE inside rootView. Ids with no view, or a missing rootView, are
     * skipped; this method never makes a view visible.
     */
    fun hideViews(vararg viewIds: Int) {
        val rootView = rootView
        if (rootView != null) {
            for (id in viewIds) {
                val view = rootView.findViewById<View?>(id)
                if (view != null) {
                    view.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Configures every row of the inflated form. Unlisted rows are hidden, and listed rows get
     * pre-filled values, required hints and click or touch handlers. Opt-in and extra text views
     * are inserted, account fields are hidden for external logins, and the button and lock helpers
     * run last. Each shown section moves focusTarget to its own container, and the last one is
     * hidden at the end. The ChannelManager built last needs the email, password and picker views
     * found earlier in this method.
     */
    fun bindFields(root: View) {
        val config = formConfig

        // The select lists are parsed before any row is bound, because bindSelectField and
        // hasProfileChanges read them.
        select1Values = AppUtils.parseSelectList(config.getSelectField(1))
        select2Values = AppUtils.parseSelectList(config.getSelectField(2))
        select3Values = AppUtils.parseSelectList(config.getSelectField(3))
        select4Values = AppUtils.parseSelectList(config.getSelectField(4))
        select5Values = AppUtils.parseSelectList(config.getSelectField(5))

        val inviteIdContainer = root.findViewById<View>(R.id.inviteIdContainer)
        inviteIdField = root.findViewById<EditText?>(R.id.inviteIdField)

        // The invite id row shows only for listed, non-edit forms, matching validateFields.
        if (!registrationFields!!.contains("inviteId") || editMode) {
            hideViews(
                R.id.inviteIdSeparator,
                R.id.inviteIdField,
                R.id.inviteIdContainer
            )
        } else {
            focusTarget = inviteIdContainer
            if (mandatoryFields!!.contains("inviteId")) {
                inviteIdField!!.hint =
                    hintWithRequiredSuffix(getLocalizedString(R.string.invite_id_required_label))
                addFocusHint(inviteIdField!!)
            }
        }

        val usernameContainer = root.findViewById<View>(R.id.userNameContainer)
        usernameField = root.findViewById<EditText?>(R.id.usernameField)
        if (!registrationFields!!.contains("username")) {
            hideViews(
                R.id.userNameSeparator,
                R.id.usernameField,
                R.id.userNameContainer
            )
        } else {
            focusTarget = usernameContainer
            // A consumer snapshot pre-fills the username; the required hint and focus hint are
            // added only without a snapshot.
            if (consumer != null) {
                Timber.d("Setting user username to: %s", consumer!!.userName)
                usernameField!!.setText(consumer!!.userName)
            } else if (mandatoryFields!!.contains("username")) {
                usernameField!!.hint =
                    hintWithRequiredSuffix(getLocalizedString(R.string.username_prompt))
                addFocusHint(usernameField!!)
            }

            if (editMode && consumer != null && !AppUtils.isStringBlank(consumer!!.userName)) {
                // Disable editing on username if we're editing and have a value
                usernameField!!.isEnabled = false
            }
        }

        val emailContainer = root.findViewById<View>(R.id.emailContainer)
        emailField = root.findViewById<EditText?>(R.id.emailField)
        if (!registrationFields!!.contains("email")) {
            hideViews(R.id.emailSeparator, R.id.emailField, R.id.emailContainer)
        } else {
            focusTarget = emailContainer
            // The email has no focus hint, because its focus listener slot is taken by the
            // PageUpListener set below.
            if (consumer != null) {
                Timber.d("Setting user email to: %s", consumer!!.email)
                emailField!!.setText(consumer!!.email)
            } else if (mandatoryFields!!.contains("email")) {
                emailField!!.hint =
                    hintWithRequiredSuffix(getLocalizedString(R.string.email_prompt))
            }

            emailField!!.onFocusChangeListener = PageUpListener(this, 0)
        }

        val passwordContainer = root.findViewById<View>(R.id.passwordContainer)
        // The container is made visible first so that only the listing decides whether the
        // password row shows.
        passwordContainer.visibility = View.VISIBLE
        passwordField = root.findViewById<CustomPasswordEditor?>(R.id.passwordField)
        if (!registrationFields!!.contains("password")) {
            hideViews(
                R.id.passwordSeparator,
                R.id.passwordField,
                R.id.passwordContainer
            )
        } else {
            focusTarget = passwordContainer
            // The saved password is pre-filled, and the visibility of the show toggle is set only
            // when a consumer snapshot exists.
            if (consumer != null) {
                passwordField!!.setText(consumer!!.password)
                if (showPasswordToggle) {
                    passwordField!!.toggleView.visibility = View.VISIBLE
                } else {
                    passwordField!!.toggleView.visibility = View.GONE
                }
            }

            if (useCompactLayout) {
                passwordField!!.setTextSize(18f)
            } else {
                passwordField!!.setTextSize(15f)
            }

            passwordField!!.initViews()
            // Edit forms and new forms get different PageUpListener kinds, 1 and 2, on password
            // focus.
            if (editMode) {
                passwordField!!.onFocusChangeListener = PageUpListener(this, 1)
            } else {
                passwordField!!.onFocusChangeListener = PageUpListener(this, 2)
            }
            if (showPasswordToggle) {
                passwordField!!.strengthText.visibility = View.VISIBLE
            }
        }

        // The gap above the personal fields is hidden when none of those fields is listed. It is
        // also hidden when section headers are hidden, or when quick registration is on and none
        // of them is mandatory. Collections.disjoint is true when the lists share no key.
        val gap = root.findViewById<View?>(R.id.passwordSelectGap)
        val personalInfoFields = listOf("fullname", "mobile", "postcode", "gender", "dateOfBirth", "monthOfBirth")

        if (gap != null) {
            if (!Collections.disjoint(registrationFields, personalInfoFields)) {
                if (fragmentConfig != null && fragmentConfig!!.hideSectionHeaders ||
                    (Collections.disjoint(mandatoryFields, personalInfoFields) && quickRegistrationEnabled == true)
                ) {
                    hideViews(R.id.passwordSelectGap)
                }
            } else {
                hideViews(R.id.passwordSelectGap)
            }
        }

        val fullNameContainer = root.findViewById<View>(R.id.fullNameContainer)
        fullNameField = root.findViewById<EditText?>(R.id.fullNameField)
        if (!registrationFields!!.contains("fullname")) {
            hideViews(
                R.id.fullNameSeparator,
                R.id.fullNameField,
                R.id.fullNameContainer
            )
            // The field reference is dropped when the row is hidden, and buildConsumer then skips
            // the full name.
            fullNameField = null
        } else {
            focusTarget = fullNameContainer
            val fullName = ConsumerNameFormatter.formatFullName(consumer)
            Timber.d("User name: %s", fullName)

            if (fullName != null) {
                fullNameField!!.setText(fullName)
            }

            // The required hint is set even when a saved name is present; the hint shows only
            // while the field is empty.
            if (mandatoryFields!!.contains("fullname")) {
                fullNameField!!.hint =
                    hintWithRequiredSuffix(getLocalizedString(R.string.full_name_prompt))
                addFocusHint(fullNameField!!)
            }
        }

        val mobileContainer = root.findViewById<View>(R.id.mobileContainer)
        mobileField = root.findViewById<EditText?>(R.id.mobileField)
        if (!registrationFields!!.contains("mobile")) {
            hideViews(
                R.id.mobileSeparator,
                R.id.mobileField,
                R.id.mobileContainer
            )
            mobileField = null
        } else {
            focusTarget = mobileContainer
            if (consumer != null) {
                mobileField!!.setText(consumer!!.phoneNumber)
            }

            if (mandatoryFields!!.contains("mobile")) {
                mobileField!!.hint =
                    hintWithRequiredSuffix(getLocalizedString(R.string.mobile_prompt))
                addFocusHint(mobileField!!)
            }

            // show prefix for device's country code
            val helper = telephonyHelper!!
            var countryCode: String? = null

            // The SIM country, upper-cased, is matched case-insensitively against the helper's
            // country table. The first match's dial code appears beside the mobile field, and the
            // extra view is hidden when there is no match.
            val context = (helper.contextRef as WeakReference<*>).get() as Context?
            if (context != null) {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val simCountryIso = manager?.simCountryIso
                if (simCountryIso != null) {
                    countryCode = simCountryIso.uppercase(Locale.getDefault())
                }
            }

            @Suppress("UNCHECKED_CAST")
            val countries = helper.countries as Array<CountryCode>
            var deviceCountry: CountryCode? = null
            for (country in countries) {
                if ((country.isoCode as String).equals(countryCode, ignoreCase = true)) {
                    deviceCountry = country
                    break
                }
            }

            var deviceCountryCode: String? = null
            if (deviceCountry != null) {
                deviceCountryCode = deviceCountry.dialCode as String?
            }

            val mobileExtra = root.findViewById<TextView>(R.id.mobileExtra)

            if (deviceCountryCode != null) {
                mobileExtra.text = deviceCountryCode
                mobileExtra.visibility = View.VISIBLE
            } else {
                mobileExtra.visibility = View.GONE
            }
        }

        val postcodeContainer = root.findViewById<View>(R.id.postcodeContainer)
        postcodeField = root.findViewById<EditText?>(R.id.postcodeField)
        if (!registrationFields!!.contains("postcode")) {
            hideViews(
                R.id.postcodeSeparator,
                R.id.postcodeField,
                R.id.postcodeContainer
            )
            postcodeField = null
        } else {
            focusTarget = postcodeContainer
            if (consumer != null) {
                postcodeField!!.setText(consumer!!.postcode)
            }

            if (mandatoryFields!!.contains("postcode")) {
                postcodeField!!.hint =
                    hintWithRequiredSuffix(getLocalizedString(R.string.postcode_prompt))
                addFocusHint(postcodeField!!)
            }
        }

        // The buttons are always looked up, but the group reference becomes null when gender is
        // not listed. buildConsumer keys off the group.
        genderGroup = root.findViewById<RadioGroup?>(R.id.genderGroup)
        unknownGenderButton = root.findViewById<RadioButton?>(R.id.unknownGenderButton)
        maleButton = root.findViewById<RadioButton?>(R.id.maleButton)
        femaleButton = root.findViewById<RadioButton?>(R.id.femaleButton)
        val genderContainer = root.findViewById<View>(R.id.genderContainer)
        if (!registrationFields!!.contains("gender")) {
            hideViews(
                R.id.genderSeparator,
                R.id.genderLayout,
                R.id.genderContainer
            )
            genderGroup = null
        } else {
            focusTarget = genderContainer
            // The group and each button dispatch touches as kind 2.
            genderGroup!!.setOnTouchListener(TouchActionDispatcher(this, 2))

            unknownGenderButton!!.setOnTouchListener(
                TouchActionDispatcher(this, 2)
            )
            maleButton!!.setOnTouchListener(TouchActionDispatcher(this, 2))
            femaleButton!!.setOnTouchListener(
                TouchActionDispatcher(this, 2)
            )

            // A saved MALE or FEMALE checks that button; anything else, including no snapshot,
            // checks "unknown".
            val sex = if (consumer != null) consumer!!.sex else null
            if (sex != null) {
                if (sex == Sex.MALE) {
                    maleButton!!.isChecked = true
                } else if (sex == Sex.FEMALE) {
                    femaleButton!!.isChecked = true
                } else {
                    unknownGenderButton!!.isChecked = true
                }
            } else {
                unknownGenderButton!!.isChecked = true
            }

            if (mandatoryFields!!.contains("gender")) {
                val genderLabel = root.findViewById<TextView>(R.id.genderLabel)

                genderLabel.text =
                    hintWithRequiredSuffix(getLocalizedString(R.string.gender_prompt))
            }
        }

        val dobContainer =
            root.findViewById<View>(R.id.dateOfBirthContainer)
        // The date container's click is dispatched as kind 8 whether or not the row is listed.
        dobContainer.setOnClickListener(ActionClickListener2(this, 8))

        dateOfBirthPicker =
            dobContainer.findViewById<CustomDatePicker>(R.id.dateOfBirthPicker)
        if (!registrationFields!!.contains("dateOfBirth")) {
            hideViews(
                R.id.dateOfBirthSeparator,
                R.id.dateOfBirthContainer,
                R.id.dateOfBirthRow,
                R.id.dateOfBirthPicker
            )
        } else {
            focusTarget = root.findViewById<View>(R.id.dateOfBirthRow)

            // The picker is editable except when an edit form already has a saved date of birth.
            dateOfBirthPicker!!.setEditable(
                !(editMode && consumer != null && consumer!!.dob != null)
            )
            if (registrationFields!!.contains("dateOfBirth")) {
                val consumerDobStr = if (consumer == null) null else consumer!!.dob
                if (!AppUtils.isStringBlank(consumerDobStr)) {
                    dateOfBirthPicker!!.setDate(consumerDobStr!!)
                }
            }

            if (mandatoryFields!!.contains("dateOfBirth") && whiteLabelApplication != null) {
                // Enhanced registration uses the compact label id, matching the layout chosen in
                // onCreateView.
                if (formConfig.isEnhancedRegistration()) {
                    val dobLabel =
                        root.findViewById<TextView>(R.id.dateOfBirthLabelCompact)
                    dobLabel.text =
                        hintWithRequiredSuffix(getLocalizedString(R.string.dob_prompt))
                } else {
                    val dobLabel = root.findViewById<TextView>(R.id.dateOfBirthLabel)
                    dobLabel.text =
                        hintWithRequiredSuffix(getLocalizedString(R.string.dob_prompt))
                }
            }

            // The info row is hidden when the localized dob_info text is empty.
            if (getLocalizedString(R.string.dob_info).isNullOrEmpty()) {
                root.findViewById<View>(R.id.dateOfBirthInfo).visibility = View.GONE
            }
        }

        val monthContainer =
            root.findViewById<View>(R.id.monthOfBirthContainer)
        // The month container's click is dispatched as kind 0.
        monthContainer.setOnClickListener(ActionClickListener2(this, 0))

        monthOfBirthPicker =
            monthContainer.findViewById<CustomDatePicker>(R.id.monthOfBirthPicker)
        if (!registrationFields!!.contains("monthOfBirth")) {
            hideViews(
                R.id.monthOfBirthSeparator,
                R.id.monthOfBirthContainer,
                R.id.monthOfBirthRow,
                R.id.monthOfBirthPicker
            )
        } else {
            focusTarget = root.findViewById<View>(R.id.monthOfBirthRow)

            // Editing is blocked only when an edit form has a saved monthYearOfBirth. The pre-fill
            // below reads consumer.dob, the same source as the full date picker.
            monthOfBirthPicker!!.setEditable(
                !(editMode && consumer != null && consumer!!.monthYearOfBirth != null)
            )

            if (registrationFields!!.contains("monthOfBirth")) {
                val consumerDobStr = if (consumer == null) null else consumer!!.dob
                if (!AppUtils.isStringBlank(consumerDobStr)) {
                    monthOfBirthPicker!!.setDate(consumerDobStr!!)
                }
            }

            if (mandatoryFields!!.contains("monthOfBirth") && whiteLabelApplication != null) {
                if (formConfig.isEnhancedRegistration()) {
                    val monthOfBirthLabel =
                        root.findViewById<TextView>(R.id.monthOfBirthLabelCompact)
                    monthOfBirthLabel.text =
                        hintWithRequiredSuffix(getLocalizedString(R.string.mob_prompt))
                } else {
                    val monthOfBirthLabel =
                        root.findViewById<TextView>(R.id.monthOfBirthLabel)
                    monthOfBirthLabel.text =
                        hintWithRequiredSuffix(getLocalizedString(R.string.mob_prompt))
                }
            }

            if (getLocalizedString(R.string.mob_info).isNullOrEmpty()) {
                root.findViewById<View>(R.id.monthOfBirthInfo).visibility = View.GONE
            }
        }

        membershipNumberField =
            root.findViewById<EditText?>(R.id.membershipNumberField)
        if (!registrationFields!!.contains("membershipNumber")) {
            hideViews(
                R.id.membershipNumberSeparator,
                R.id.membershipNumberField,
                R.id.membershipNumberContainer
            )
        } else {
            // The number is pre-filled from the "membershipNo" attribute, the same key
            // buildConsumer writes.
            focusTarget = root.findViewById<View>(R.id.membershipNumberContainer)
            if (consumer != null) {
                membershipNumberField!!.setText(
                    consumer!!.attributes["membershipNo"]
                )
            }

            if (mandatoryFields!!.contains("membershipNumber")) {
                membershipNumberField!!.hint =
                    hintWithRequiredSuffix(
                        getLocalizedString(R.string.membership_number_prompt)
                    )
                addFocusHint(membershipNumberField!!)
            }
        }

        val photoContainer = root.findViewById<View>(R.id.membershipPhotoContainer)
        addPhotoView = root.findViewById<View>(R.id.addPhotoView)
        membershipPhotoView =
            root.findViewById<ThemedImageView?>(R.id.membershipPhotoView)
        membershipPhotoLabel = root.findViewById<TextView>(R.id.membershipPhotoLabel)

        if (!registrationFields!!.contains("membershipPhoto")) {
            hideViews(
                R.id.membershipPhotoContainer,
                R.id.membershipPhotoRow
            )
        } else {
            focusTarget = root.findViewById<View>(R.id.membershipPhotoRow)
            photoContainer.visibility = View.VISIBLE

            // Force the height to be the same as the width
            val layoutParams = photoContainer.layoutParams
            // The container's height is copied from its width so the photo area is square.
            layoutParams.height = layoutParams.width
            photoContainer.layoutParams = layoutParams

            if (membershipPhotoBitmap != null) {
                membershipPhotoView!!.setImageBitmap(membershipPhotoBitmap)
            }

            var imageUrl: String? = null
            if (consumer != null) {
                imageUrl = consumer!!.imageUrl
            }

            // A saved image URL is loaded through Glide and hides the add-photo target. Without
            // one, tapping that target dispatches kind 3 with the root view.
            if (imageUrl != null) {
                AppUtils.loadImageUrl(
                    this, com.bumptech.glide.load.model.GlideUrl(
                        AppUtils.appendImageWidth(imageUrl, 0.0)
                    ), membershipPhotoView
                )
                addPhotoView!!.visibility = View.GONE
            } else {
                addPhotoView!!.visibility = View.VISIBLE
                addPhotoView!!.setOnClickListener(DispatchClickListener(3, this, root))
            }

            // The required label appears only when no image URL is saved.
            if (mandatoryFields!!.contains("membershipPhoto")) {
                if (imageUrl == null) {
                    membershipPhotoLabel!!.text =
                        hintWithRequiredSuffix(
                            getLocalizedString(R.string.membership_photo_label)
                        )
                }
            }
        }

        val sitesSeparatorCompact = root.findViewById<TextView?>(R.id.sitesSeparatorCompact)
        val siteFields = listOf("site", "select1", "select2", "select3", "select4", "select5")

        // The compact site section header is hidden under the same three rules as the password
        // gap, applied to the site and select keys.
        if (sitesSeparatorCompact != null) {
            if (!Collections.disjoint(registrationFields, siteFields)) {
                if (fragmentConfig != null && fragmentConfig!!.hideSectionHeaders ||
                    (Collections.disjoint(mandatoryFields, siteFields) && quickRegistrationEnabled == true)
                ) {
                    hideViews(R.id.sitesSeparatorCompact)
                }
            } else {
                hideViews(R.id.sitesSeparatorCompact)
            }
        }

        siteContainer = root.findViewById<ViewGroup?>(R.id.siteContainer)
        siteView = root.findViewById<TextView?>(R.id.siteView)
        val app = whiteLabelApplication
        // The site row is configured only when the application is available; otherwise it is left
        // as the layout has it.
        if (app != null) {
            if (!registrationFields!!.contains("site")) {
                hideViews(
                    R.id.siteSeparator,
                    R.id.siteContainer,
                    R.id.siteLabel
                )
            } else {
                focusTarget = root.findViewById<View>(R.id.siteLabel)

                // The snapshot's "site" and "siteName" attributes replace whatever siteKey and
                // siteName held before.
                if (consumer != null) {
                    siteKey = consumer!!.attributes["site"]
                    siteName = consumer!!.attributes["siteName"]
                    Timber.d("user site key: %s name: %s", siteKey, siteName)
                }

                if (!AppUtils.isStringBlank(siteName)) {
                    siteView!!.text = siteName
                }

                val mandatory = mandatoryFields!!.contains("site")

                if (mandatory) {
                    siteView!!.hint =
                        "(" + getLocalizedString(R.string.required_suffix) + ")"
                } else {
                    siteView!!.hint = getLocalizedString(R.string.site_prompt)
                }

                // ActionClickListener4 receives the application and whether a site is required, so
                // the chooser can act on that.
                siteContainer!!.setOnClickListener(
                    ActionClickListener4(
                        this,
                        app,
                        mandatory
                    )
                )
            }
        }

        select1Field = root.findViewById<TextView?>(R.id.select1Field)
        selectContainer1 = root.findViewById<ViewGroup?>(R.id.select1Container)
        // Each select row is bound the same way; only the ids, the list and the attribute key
        // differ.
        bindSelectField(
            root,
            selectContainer1,
            R.id.select1Separator,
            R.id.select1Label,
            select1Field,
            select1Values,
            "select1"
        )

        select2Field = root.findViewById<TextView?>(R.id.select2Field)
        selectContainer2 = root.findViewById<ViewGroup?>(R.id.select2Container)
        bindSelectField(
            root,
            selectContainer2,
            R.id.select2Separator,
            R.id.select2Label,
            select2Field,
            select2Values,
            "select2"
        )

        select3Field = root.findViewById<TextView?>(R.id.select3Field)
        selectContainer3 = root.findViewById<ViewGroup?>(R.id.select3Container)
        bindSelectField(
            root,
            selectContainer3,
            R.id.select3Separator,
            R.id.select3Label,
            select3Field,
            select3Values,
            "select3"
        )

        select4Field = root.findViewById<TextView?>(R.id.select4Field)
        selectContainer4 = root.findViewById<ViewGroup?>(R.id.select4Container)
        bindSelectField(
            root,
            selectContainer4,
            R.id.select4Separator,
            R.id.select4Label,
            select4Field,
            select4Values,
            "select4"
        )

        select5Field = root.findViewById<TextView?>(R.id.select5Field)
        selectContainer5 = root.findViewById<ViewGroup?>(R.id.select5Container)
        bindSelectField(
            root,
            selectContainer5,
            R.id.select5Separator,
            R.id.select5Label,
            select5Field,
            select5Values,
            "select5"
        )

        promotionCodeField =
            root.findViewById<EditText?>(R.id.promotionCodeField)
        // Because && binds tighter than ||, the row is hidden when it is not listed, or in edit
        // mode without fragmentConfig.
        if (!registrationFields!!.contains("promotionCode") || editMode && fragmentConfig == null) {
            hideViews(
                R.id.promotionCodeSeparator,
                R.id.promotionCodeField,
                R.id.promotionCodeContainer
            )
        } else {
            focusTarget = root.findViewById<View>(R.id.promotionCodeContainer)

            if (mandatoryFields!!.contains("promotionCode")) {
                promotionCodeField!!.hint =
                    hintWithRequiredSuffix(
                        getLocalizedString(R.string.promotion_code_prompt)
                    )
                addFocusHint(promotionCodeField!!)
            }
        }

        val host = hostActivity as WhiteLabelMainActivity?
        if (host != null) {
            val application = whiteLabelApplication

            additionalTexts =
                AppUtils.parseAdditionalTexts(
                    formConfig.getTexts()
                )
            // For new or continuation forms with "quickRegistration" on, only mandatory extra
            // texts are kept.
            if (((formMode == FormMode.NEW) || isContinuationMode) &&
                application != null && application.dataStore.configuration.configuration
                    .getBoolean("quickRegistration", false) && additionalTexts != null
            ) {
                val updated: MutableList<AdditionalText> = ArrayList()
                for (addText in additionalTexts!!) {
                    if (addText.mandatory) {
                        updated.add(addText)
                    }
                }
                additionalTexts = updated.toTypedArray()
            }

            val marketingSeparator = root.findViewById<View?>(R.id.marketingSeparator)
            if (useCompactLayout) {
                // Earlier views with the same tags are removed first, so a second bind does not
                // duplicate them. Views are added at insertIndex plus their position, which keeps
                // the configured order.
                if (additionalTexts != null && additionalTexts!!.isNotEmpty()) {
                    removeAdditionalTextViews(R.id.compactFormContainer)
                    val insertIndex = findOptionalInsertIndex(R.id.compactFormContainer)
                    val rootContainer =
                        rootView!!.findViewById<View>(R.id.compactFormContainer) as LinearLayout
                    for (i in additionalTexts!!.indices) {
                        val addText = additionalTexts!![i]
                        val inputField =
                            TextInputField2(
                                host,
                                addText
                            )

                        if (consumer != null) {
                            val value = getConsumerAttribute(consumer, addText.name)
                            if (value != null) {
                                inputField.setText(value)
                            }
                        }
                        rootContainer.addView(inputField, insertIndex + i)
                    }
                }
            } else {
                // The regular layout inserts extra texts only when the marketing separator exists;
                // otherwise it hides that separator.
                if ((additionalTexts != null && additionalTexts!!.isNotEmpty()) && marketingSeparator != null) {
                    removeAdditionalTextViews(R.id.formContainer)
                    val insertIndex = findOptionalInsertIndex(R.id.formContainer)
                    val rootContainer =
                        rootView!!.findViewById<View>(R.id.formContainer) as LinearLayout
                    for (i in additionalTexts!!.indices) {
                        val addText = additionalTexts!![i]
                        val inputField =
                            SingleLineTextInputField(
                                host,
                                addText
                            )

                        if (consumer != null) {
                            val value = getConsumerAttribute(consumer, addText.name)
                            if (value != null) {
                                inputField.setText(value)
                            }
                        }
                        // The marketing separator is hidden once the last extra text is placed.
                        if ((i == (additionalTexts!!.size - 1))) {
                            hideViews(R.id.marketingSeparator)
                        }
                        rootContainer.addView(inputField, insertIndex + i)
                    }

                    focusTarget = marketingSeparator
                } else {
                    marketingSeparator!!.visibility = View.GONE
                }
            }
        }

        run {
            val optinConfig = formConfig
            val application = whiteLabelApplication

            // Opt-ins are parsed from the same settings source as the rest of the form and
            // filtered under quick registration like the extra texts.
            optins = AppUtils.parseOptins(optinConfig.getOptIns())
            if (((formMode == FormMode.NEW) || isContinuationMode) &&
                (application != null && application.dataStore.configuration.configuration
                    .getBoolean("quickRegistration", false)) && optins != null
            ) {
                val updated: MutableList<Optin> = ArrayList()
                for (optin in optins!!) {
                    if (optin.mandatory) {
                        updated.add(optin)
                    }
                }
                optins = updated.toTypedArray()
            }

            val optinSeparatorCompact = root.findViewById<View?>(R.id.optinSeparatorCompact)

            if (useCompactLayout) {
                if (optins != null && optins!!.isNotEmpty()) {
                    removeOptinViews(R.id.compactFormContainer)
                    val insertIndex = findOptinInsertIndex(R.id.compactFormContainer)

                    val rootContainer = root.findViewById<View>(R.id.compactFormContainer) as LinearLayout
                    for (i in optins!!.indices) {
                        val optin = optins!![i]
                        val optinView = RadioOptinView(
                            root.context,
                            optin
                        )
                        // Saved values pre-select each opt-in view. A new form, or an attribute
                        // missing from the snapshot, gives an empty or null value.
                        if (consumer != null) {
                            optinView.setValue(
                                getConsumerAttributeOrEmpty(consumer, optin.name)
                            )
                        } else {
                            optinView.setValue("")
                        }

                        rootContainer.addView(optinView, insertIndex + i)
                    }
                }
            } else {
                // The regular layout needs optinSeparatorCompact to exist, and it hides that
                // separator once opt-ins are added.
                if (optins != null && optins!!.isNotEmpty() && optinSeparatorCompact != null) {
                    focusTarget = optinSeparatorCompact

                    removeOptinViews(R.id.formContainer)
                    val currentSeparator =
                        root.findViewById<View>(R.id.optinSeparatorCompact)
                    currentSeparator.visibility = View.GONE
                    val insertIndex = findOptinInsertIndex(R.id.formContainer)

                    val rootContainer = root.findViewById<View>(R.id.formContainer) as LinearLayout
                    for (i in optins!!.indices) {
                        val optin = optins!![i]
                        val optinView = OptinRelativeView(
                            requireContext(),
                            optin
                        )
                        if (consumer != null) {
                            optinView.setValue(
                                getConsumerAttributeOrEmpty(consumer, optin.name)
                            )
                        } else {
                            optinView.setValue("")
                        }

                        // The last opt-in drops its own separator when neither a terms row nor a
                        // privacy row follows it.
                        if ((i == optins!!.size - 1) && !registrationFields!!.contains("termsAndConditions")
                            && !registrationFields!!.contains("privacy")
                        ) {
                            optinView.separatorView.visibility = View.GONE
                        }

                        rootContainer.addView(optinView, insertIndex + i)
                    }
                } else {
                    optinSeparatorCompact?.visibility = View.GONE
                }
            }
        }

        termsContainer = root.findViewById<ViewGroup?>(R.id.termsContainer)
        val termsLabel = root.findViewById<RelativeLayout>(R.id.termsLabel)
        val terms2Container = root.findViewById<View?>(R.id.terms2Container)
        termsCheckBox = root.findViewById<CheckBox?>(R.id.termsCheckBox)
        if (!registrationFields!!.contains("termsAndConditions")) {
            hideViews(
                R.id.termsSeparator,
                R.id.termsContainer,
                R.id.termsLabel,
                R.id.terms2Container
            )
        } else {
            focusTarget = terms2Container
            termsTextView = root.findViewById<TextView>(R.id.termsView)
            // The terms checkbox gets a listener that recolours termsTextView. For a mandatory
            // row, applyFieldListeners later replaces it with a CheckChangeListener, since a
            // CompoundButton holds one checked-change listener.
            termsCheckBox!!.setOnCheckedChangeListener(
                TextColorCheckListener(
                    this,
                    termsTextView!!, "termsAndConditions"
                )
            )

            termsCheckBox!!.setOnTouchListener(
                TouchActionDispatcher(this, 2)
            )

            termsContainer!!.setOnTouchListener(
                TouchActionDispatcher(this, 2)
            )

            // Tapping the terms container is dispatched as kind 2, while touches on it and on the
            // checkbox go through TouchActionDispatcher kind 2.
            termsContainer!!.setOnClickListener(ActionClickListener2(this, 2))

            if (consumer != null) {
                val acceptedStr = consumer!!.attributes["termsAndConditions"]
                // A saved "true" or "1" checks the box; anything else leaves it unchecked.
                termsCheckBox!!.isChecked =
                    "true" == acceptedStr || "1" == acceptedStr
            }

            if (mandatoryFields!!.contains("termsAndConditions")) {
                termsCheckBox!!.hint =
                    AppUtils.getThemeString(
                        root.context,
                        R.string.field_required_label
                    )

                // Accepted terms cannot be withdrawn on an edit form when they are mandatory.
                if (termsCheckBox!!.isChecked && editMode) {
                    termsCheckBox!!.isEnabled = false
                }
            } else {
                // Optional terms hide their text and label, leaving just the checkbox.
                termsTextView!!.visibility = View.GONE
                termsLabel.visibility = View.GONE
            }
        }

        privacyContainer = root.findViewById<ViewGroup?>(R.id.privacyContainer)
        val privacyLabel = root.findViewById<RelativeLayout>(R.id.privacyLabel)
        val privacy2Container = root.findViewById<View?>(R.id.privacy2Container)
        privacyCheckBox = root.findViewById<CheckBox?>(R.id.privacyCheckBox)
        if (!registrationFields!!.contains("privacy")) {
            hideViews(
                R.id.privacySeparator,
                R.id.privacyContainer,
                R.id.privacyLabel,
                R.id.privacy2Container
            )
        } else {
            // The privacy row mirrors the terms row, with click kind 3 and the "privacy"
            // attribute.
            focusTarget = privacy2Container
            privacyTextView = root.findViewById<TextView?>(R.id.privacyView)
            privacyCheckBox!!.setOnTouchListener(
                TouchActionDispatcher(this, 2)
            )

            privacyCheckBox!!.setOnCheckedChangeListener(
                TextColorCheckListener(
                    this,
                    privacyTextView!!,
                    "privacy"
                )
            )

            privacyContainer!!.setOnTouchListener(
                TouchActionDispatcher(this, 2)
            )

            privacyContainer!!.setOnClickListener(ActionClickListener2(this, 3))

            if (consumer != null) {
                val acceptedStr = consumer!!.attributes["privacy"]
                privacyCheckBox!!.isChecked =
                    "true" == acceptedStr || "1" == acceptedStr
            }

            if (mandatoryFields!!.contains("privacy")) {
                privacyCheckBox!!.hint =
                    AppUtils.getThemeString(
                        root.context,
                        R.string.field_required_label
                    )
                if (privacyCheckBox!!.isChecked && editMode) {
                    privacyCheckBox!!.isEnabled = false
                }
            } else {
                privacyTextView!!.visibility = View.GONE
                privacyLabel.visibility = View.GONE
            }
        }

        val termsPrivacyCompact =
            root.findViewById<TextView?>(R.id.termsPrivacySeparatorCompact)
        val consentFields = listOf("privacy", "termsAndConditions")

        // The compact consent section header follows the same hiding rules as the other compact
        // headers.
        if (termsPrivacyCompact != null) {
            if (!Collections.disjoint(registrationFields, consentFields)) {
                if (fragmentConfig != null && fragmentConfig!!.hideSectionHeaders ||
                    (Collections.disjoint(mandatoryFields, consentFields) && quickRegistrationEnabled == true)
                ) {
                    hideViews(R.id.termsPrivacySeparatorCompact)
                }
            } else {
                hideViews(R.id.termsPrivacySeparatorCompact)
            }
        }

        // Only the last section's container or separator recorded in focusTarget is hidden.
        if (focusTarget != null) {
            focusTarget!!.visibility = View.GONE
        }

        // Hide account fields for consumers logged in through an external provider
        val loggedInApp = whiteLabelApplication
        if (loggedInApp!!.sdk.consumer != null &&
            loggedInApp.preferences.externalLoginType != LoginProvider.NONE
        ) {
            hideViews(
                R.id.userNameSeparator,
                R.id.usernameField,
                R.id.userNameContainer
            )
            hideViews(
                R.id.passwordSeparator,
                R.id.passwordField,
                R.id.passwordContainer
            )
            hideViews(
                R.id.emailSeparator,
                R.id.emailField,
                R.id.emailContainer
            )
        }

        // Views must be found before these run. setupSubmitButton must come before
        // applyFieldListeners, which uses submitButton with !!, and lockReadonlyFields runs after
        // the listeners and handlers it removes have been set.
        setupAccountFields(root)
        setupSubmitButton(root)
        setupSkipButton(root)
        setupSkipText(root)
        applyHintColors(root)
        lockReadonlyFields(consumer)
        applyFieldListeners()

        // Assigned only after applyFieldListeners, so the validation that sets the button's
        // initial state runs without the password-strength check on the first bind.
        registrationHolder = ChannelManager(
            emailField,
            passwordField,
            dateOfBirthPicker,
            monthOfBirthPicker
        )
    }

    /**
     * Shows the account section label when the first three clauses find a listed, visible
     * username, email or password, or when the fourth finds "password" or "membershipPhoto"
     * listed. Section headers must also not be hidden, and either an account field is mandatory or
     * quick registration is off. Otherwise the label is hidden.
     */
    fun setupAccountFields(root: View?) {
        val accountFields = listOf("username", "email", "password", "password")
        if (root != null) {
            val labelId = R.id.accountLabel
            val label = root.findViewById<TextView?>(labelId)
            if (label != null) {
                if ((registrationFields!!.contains("username") && usernameField != null && usernameField!!.visibility == View.VISIBLE) ||
                    (registrationFields!!.contains("email") && emailField != null && emailField!!.visibility == View.VISIBLE) ||
                    (registrationFields!!.contains("password") && passwordField != null && passwordField!!.visibility == View.VISIBLE) ||
                    (registrationFields!!.contains("password") || registrationFields!!.contains("membershipPhoto"))
                ) {
                    if ((fragmentConfig == null || !fragmentConfig!!.hideSectionHeaders) &&
                        (!Collections.disjoint(mandatoryFields, accountFields) || quickRegistrationEnabled != true)
                    ) {
                        label.visibility = View.VISIBLE
                        return
                    }
                }
                hideViews(labelId)
            }
        }
    }

    /**
     * Sets the submit button's initial state from a silent validation, which also sets
     * lastErrorCount. Listeners are attached only to mandatory fields. One FieldValidator of kind
     * 2 is shared by all text rows, CheckChangeListener kinds 2, 1 and 0 serve gender, terms and
     * privacy, and one SiteSelectListener serves pickers, photo, opt-ins and extra texts. Nothing
     * happens without a host activity.
     */
    fun applyFieldListeners() {
        val host = hostActivity as WhiteLabelMainActivity? ?: return

        submitButton!!.isEnabled = validateFields(false)
        val validator = FieldValidator(
            this, submitButton,
            2
        )
        val focuser = SiteSelectListener(this)

        for (field in mandatoryFields!!) {
            when (field) {
                "username" -> usernameField!!.addTextChangedListener(
                    validator
                )

                "email" -> emailField!!.addTextChangedListener(validator)
                "password" -> passwordField!!.editText
                    .addTextChangedListener(validator)

                "gender" -> unknownGenderButton!!.setOnCheckedChangeListener(
                    CheckChangeListener(
                        this,
                        2
                    )
                )

                "fullname" -> fullNameField!!.addTextChangedListener(
                    validator
                )

                "mobile" -> mobileField!!.addTextChangedListener(
                    validator
                )

                "postcode" -> postcodeField!!.addTextChangedListener(
                    validator
                )

                "dateOfBirth" -> dateOfBirthPicker!!.setChangeListener(
                    focuser
                )

                "monthOfBirth" -> monthOfBirthPicker!!.setChangeListener(
                    focuser
                )

                "membershipNumber" -> membershipNumberField!!.addTextChangedListener(
                    validator
                )

                "membershipPhoto" -> membershipPhotoView!!.changeListener =
                    focuser

                "termsAndConditions" -> termsCheckBox!!.setOnCheckedChangeListener(
                    CheckChangeListener(
                        this,
                        1
                    )
                )

                "privacy" -> privacyCheckBox!!.setOnCheckedChangeListener(
                    CheckChangeListener(
                        this,
                        0
                    )
                )

                "site" -> siteView!!.addTextChangedListener(
                    validator
                )

                "select1" -> select1Field!!.addTextChangedListener(
                    validator
                )

                "select2" -> select2Field!!.addTextChangedListener(
                    validator
                )

                "select3" -> select3Field!!.addTextChangedListener(
                    validator
                )

                "select4" -> select4Field!!.addTextChangedListener(
                    validator
                )

                "select5" -> select5Field!!.addTextChangedListener(
                    validator
                )

                "promotionCode" -> promotionCodeField!!.addTextChangedListener(
                    validator
                )

                "inviteId" -> inviteIdField!!.addTextChangedListener(
                    validator
                )
            }
        }

        val fragmentView = this.view

        // Only mandatory opt-ins and extra texts with a view on screen get the change listener.
        if (this.optins != null && fragmentView != null) {
            for (optin in this.optins!!) {
                if (optin.mandatory) {
                    val cb = AppUtils.findOptinView(
                        optin.name, host, fragmentView
                    )
                    if (cb != null) {
                        cb.setChangeListener(focuser)
                    }
                }
            }
        }

        if (additionalTexts != null) {
            for (addText in additionalTexts!!) {
                if (addText.mandatory) {
                    val textView =
                        FieldLookup.find(addText.name, host)
                    if (textView != null) {
                        textView.setChangeListener(focuser)
                    }
                }
            }
        }
    }

    /**
     * The skip text is hidden for UPDATE_REQUIRED forms or when fragmentConfig hides logout. It is
     * shown with click kind 10 only on edit forms outside continuation mode, and left as the
     * layout has it in every other case.
     */
    fun setupSkipText(root: View) {
        skipTextView = root.findViewById<TextView>(R.id.skip_text)
        if (isUpdateRequired || (fragmentConfig != null && fragmentConfig!!.hideLogoutButton)) {
            skipTextView!!.visibility = View.GONE
        } else if (editMode && !isContinuationMode) {
            skipTextView!!.visibility = View.VISIBLE
            skipTextView!!.setOnClickListener(ActionClickListener2(this, 10))
        }
    }

    /**
     * Reads the arguments into the mode fields, creates the register and update callbacks and the
     * validator holder, and registers the back callback. Without an application it returns early,
     * leaving these fields null. Absent display attributes fall back to
     * DisplayAttributes.emptyAttributes().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        val args = AppUtils.nonNullBundle(arguments)

        val app = whiteLabelApplication

        if (app == null) {
            return
        }

        fragmentConfig = args.getParcelable(KEY_FORM_CONFIGURATION)
        editMode = args.getBoolean(KEY_IS_EDIT_MODE)

        val attrs = args.getParcelable<DisplayAttributes>(KEY_DISPLAY_ATTRIBUTES)
        val defaultAttrs = DisplayAttributes.emptyAttributes()
        uiConfig = attrs ?: defaultAttrs
        formMode = args.getSerializable(KEY_CURRENT_MODE) as FormMode?
        isContinuationMode = args.getBoolean(KEY_IS_CONTINUATION_MODE, false)
        app.getSystemService(Context.INPUT_METHOD_SERVICE)
        registerCallback = RegisterConsumerCallback(this, this, app)
        updateCallback = UpdateConsumerCallback(this, this, app)
        val permissionUtils = app.permissionChecker
        val host = hostActivity as WhiteLabelMainActivity
        val holder = MultiTypeHolder(app)
        val validator = ChannelManager()
        validator.first = app
        validator.second = permissionUtils
        validator.third = host
        validator.fourth = holder
        registrationValidator = validator
        registerBackCallback()
    }

    /**
     * Inflates the compact layout when isEnhancedRegistration() is true and the regular one
     * otherwise, recording the choice in useCompactLayout. It returns null without an application.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, state: Bundle?): View? {
        val app = whiteLabelApplication
        var view: View? = null

        if (app != null) {
            val newLayout = formConfig.isEnhancedRegistration()

            if (newLayout) {
                useCompactLayout = true
                view = inflater.inflate(R.layout.fragment_register_form_compact, group, false)
            } else {
                useCompactLayout = false
                view = inflater.inflate(R.layout.fragment_register_form, group, false)
            }
        }

        return view
    }

    /**
     * Removes click, focus, touch and check listeners from the kept views, since those listeners
     * were built with this fragment. Other view fields keep their old views until the next
     * bindFields.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearListeners(genderGroup)
        clearListeners(unknownGenderButton)
        clearListeners(maleButton)
        clearListeners(femaleButton)
        clearListeners(termsCheckBox)
        clearListeners(termsContainer)
        clearListeners(privacyCheckBox)
        clearListeners(privacyContainer)
        clearListeners(titleTextView)
        clearListeners(skipTextView)
        clearListeners(submitButton)
        clearListeners(addPhotoView)
        clearListeners(siteContainer)
        clearListeners(selectContainer1)
        clearListeners(selectContainer2)
        clearListeners(selectContainer3)
        clearListeners(selectContainer4)
        clearListeners(selectContainer5)
        clearListeners(toolbar)
        clearListeners(passwordField)

        rootLayout = null
        rootView = null
    }

    /**
     * Stops receiving navigator events; onResume adds the listener back.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("onPause()")
        (hostActivity as WhiteLabelMainActivity).getNavigatorOrDefault()
            .removeListener(this)
    }

    /**
     * Picks at most one banner for a signed-in EDIT form, in order: the fragmentConfig message
     * with kind 5, email verification with kind 6, then SMS verification with kind 7. Otherwise it
     * scrolls to the top and hides the banner. Redirecting to the account screen for login at
     * startup does not stop the rest of this method. Every path ends by focusing rootLayout and
     * selecting the account screen in the navigator.
     */
    override fun onResume() {
        super.onResume()
        Timber.d(
            "onResume(), consumer exists in app: %s user exists: %s logged in from external: %s",
            whiteLabelApplication!!.sdk.consumer != null, consumer != null,
            whiteLabelApplication!!.preferences.externalLoginType
        )
        if (whiteLabelApplication!!.sdk.consumer == null && whiteLabelApplication!!.isLoginAtStartup) {
            (hostActivity as WhiteLabelMainActivity).navigator.showAccountScreen()
        }

        val consumer = whiteLabelApplication!!.sdk.consumer

        val root = this.view

        // Email verification is offered only for app logins, with "verifyEmail" enabled and an
        // unverified email. SMS verification needs "verificationEnabled" and an unverified phone.
        if (consumer != null && formMode == FormMode.EDIT && root != null) {
            val config = fragmentConfig
            if (config != null) {
                val listener = ActionClickListener2(this, 5)
                showBanner(
                    root, config.message, config.bannerButtonTitle, listener
                )
            } else if (whiteLabelApplication!!.preferences.externalLoginType == LoginProvider.NONE &&
                formConfig.configuration.getBoolean("verifyEmail", false) &&
                !consumer.emailVerified
            ) {
                showBanner(
                    root,
                    getLocalizedString(R.string.verify_your_email), getLocalizedString(R.string.verify_button),
                    ActionClickListener2(this, 6)
                )
            } else if (formConfig.configuration.getBoolean("verificationEnabled", false) &&
                !consumer.smsVerified
            ) {
                showBanner(
                    root, getLocalizedString(R.string.verification_required_label),
                    getLocalizedString(R.string.verify_button),
                    ActionClickListener2(this, 7)
                )
            } else {
                // A banner still visible from an earlier resume gets the floating button set up
                // before it is hidden.
                if (root.findViewById<View>(R.id.bannerView).visibility == View.VISIBLE) {
                    setupFloatingButton(root)
                }
                ScrollHelper.scrollTo(scrollView!!, closeButton!!, 0)
                hideViews(R.id.bannerView)
            }
        } else {
            ScrollHelper.scrollTo(scrollView!!, closeButton!!, 0)
        }

        rootLayout!!.requestFocus()

        (hostActivity as WhiteLabelMainActivity).getNavigatorOrDefault().addListener(this)
        (hostActivity as WhiteLabelMainActivity).getNavigatorOrDefault().selectScreen(HeroImageScreen.ACCOUNT)
    }

    /**
     * Builds the form. It creates the callbacks, wires the delete button and takes the consumer
     * snapshot. The three field lists are then parsed and quick registration decided before
     * bindFields runs, because bindFields depends on them. External logins then get a toolbar
     * without the account rows, and setupAccountFields is run again on the result.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logoutCallback = LogoutCallback(this, this)
        modeWrapper = ModeWrapper(this, 4)
        deleteCallback = DeleteConsumerCallback(this, this)
        // The signed-in user's profile offers deleting the account; the SDK then logs out.
        val deleteButton = view.findViewById<View>(R.id.deleteAccountButton)
        // Account deletion is offered only on edit forms with a signed-in consumer, and the
        // progress indicator is shown before the request.
        deleteButton.visibility = if (editMode && sdk!!.consumer != null) View.VISIBLE else View.GONE
        deleteButton.setOnClickListener {
            showProgress()
            sdk!!.deleteConsumer(deleteCallback as MessageListener<DeleteConsumerMessage>?)
        }

        rootView = view
        val headerImage = view.findViewById<ImageView>(R.id.headerImage)

        AppUtils.loadWelcomeImage(whiteLabelApplication, headerImage)

        rootLayout = view.findViewById<LinearLayout>(R.id.parentContainer)
        closeButton = view.findViewById<ThemedCloseImageButton?>(R.id.closeButton)

        scrollView = view.findViewById<ScrollView?>(R.id.scrollView)
        scrollView!!.smoothScrollTo(0, 0)
        val application = whiteLabelApplication
        if (application != null) {
            consumer = application.sdk.consumer
            // The close button is hidden for external logins, UPDATE_REQUIRED forms, a config flag
            // or display attributes without a close button; otherwise it is raised above sibling
            // views.
            if (application.preferences.externalLoginType != LoginProvider.NONE || formMode == FormMode.UPDATE_REQUIRED ||
                (fragmentConfig != null && fragmentConfig!!.hideCloseButton) || !uiConfig!!.hasCloseButton
            ) {
                closeButton!!.visibility = View.GONE
            } else {
                closeButton!!.bringToFront()
                closeButton!!.visibility = View.VISIBLE
            }
        }

        telephonyHelper = TelephonyHelper(view.context, 11)

        val logger = Timber.Forest

        val requiredFields = formConfig.getRegistrationFields()

        logger.i("REGISTRATION_FIELDS = %s", requiredFields)

        // SEPARATOR_PATTERN turns "email, password  mobile" into ["email", "password", "mobile"].
        // A leading separator yields an empty first key, which matches no field.
        registrationFields = if (requiredFields != null) SEPARATOR_PATTERN.split(requiredFields).asList() else Collections.emptyList()

        val mandatoryFieldsAttr = formConfig.getMandatoryFields()
        logger.i("MANDATORY_FIELDS = %s", mandatoryFieldsAttr)

        mandatoryFields = if (mandatoryFieldsAttr != null) SEPARATOR_PATTERN.split(mandatoryFieldsAttr).asList() else Collections.emptyList()

        val nonEditableFieldsStr =
            formConfig.configuration
                .getString("nonEditableFields", null)

        logger.i("NON_EDITABLE_FIELDS = %s", nonEditableFieldsStr)

        nonEditableFields = if (nonEditableFieldsStr != null) SEPARATOR_PATTERN.split(
            nonEditableFieldsStr
        ).asList() else Collections.emptyList()

        if ((formMode == FormMode.NEW) || isContinuationMode) {
            // Only enable quick registration when doing registration where required
            if (application != null && application.dataStore.configuration.configuration
                    .getBoolean("quickRegistration", false)
            ) {
                // Quick registration shows exactly the mandatory fields and nothing else.
                registrationFields = mandatoryFields
                quickRegistrationEnabled = true
            } else {
                quickRegistrationEnabled = false
            }
        } else {
            quickRegistrationEnabled = false
        }

        bindFields(rootView!!)


        // UPDATE_REQUIRED forms set up the toolbar through MultiTypeHolder and refresh the options
        // menu.
        if (isUpdateRequired) {
            val navigationHolder = MultiTypeHolder(
                hostActivity as WhiteLabelMainActivity
            )

            navigationHolder.setupToolbar(toolbar, false)
            (hostActivity as WhiteLabelMainActivity).supportInvalidateOptionsMenu()
        }

        // External logins relabel the submit button, show a title with click kind 1 and hide the
        // email, password and username rows after bindFields has bound them.
        if (whiteLabelApplication!!.preferences.externalLoginType != LoginProvider.NONE) {
            val navigationHolder = MultiTypeHolder(
                hostActivity as WhiteLabelMainActivity
            )
            navigationHolder.setupToolbar(toolbar, false)
            submitButton!!.text = getLocalizedString(R.string.submit_button)
            titleTextView =
                rootView!!.findViewById<TextView?>(R.id.title_label)
            titleTextView!!.visibility = View.VISIBLE
            titleTextView!!.text = getLocalizedString(R.string.my_details)
            titleTextView!!.setOnClickListener(ActionClickListener2(this, 1))
            hideViews(
                R.id.emailSeparator,
                R.id.emailField,
                R.id.emailContainer
            )
            hideViews(
                R.id.passwordSeparator,
                R.id.passwordField,
                R.id.passwordContainer
            )
            hideViews(
                R.id.userNameSeparator,
                R.id.usernameField,
                R.id.userNameContainer
            )

            setupAccountFields(this.view)

            (hostActivity as WhiteLabelMainActivity).supportInvalidateOptionsMenu()
        }
    }

    /**
     * Only on edit forms with non-editable keys and a host activity, disables each listed,
     * non-editable row that already holds a saved value, so empty rows stay fillable. Selects,
     * site and photo also lose their click handlers. Consent rows lose touch and click handling
     * and have their text disabled, while the checkbox itself stays enabled. The existing consumer
     * must be non-null for any listed key.
     */
    fun lockReadonlyFields(existingConsumer: Consumer?) {
        // Check if we are in edit mode
        if (!editMode) {
            return
        }
        // Check if there are any readonly fields
        if (nonEditableFields!!.isEmpty()) {
            return
        }

        val activity = hostActivity as WhiteLabelMainActivity?
        if (activity == null) {
            return
        }

        for (field in registrationFields!!) {
            if (nonEditableFields!!.contains(field)) {
                when (field) {
                    "email" -> if (hasText(existingConsumer!!.email)) {
                        disableView(emailField)
                    }

                    "username" -> if (hasText(existingConsumer!!.userName)) {
                        disableView(usernameField)
                    }

                    "password" -> if (hasText(existingConsumer!!.password)) {
                        disableView(passwordField)
                    }

                    "mobile" -> if (hasText(existingConsumer!!.phoneNumber)) {
                        disableView(mobileField)
                    }

                    "fullname" -> if (hasText(existingConsumer!!.firstName) &&
                        hasText(existingConsumer.lastName)
                    ) {
                        disableView(fullNameField)
                    }

                    "gender" -> {
                        // Gender locks only when a known MALE or FEMALE value is saved.
                        val gender = existingConsumer!!.sex
                        if (gender != null && gender != Sex.UNKNOWN) {
                            disableView(genderGroup)
                            disableView(unknownGenderButton)
                            disableView(maleButton)
                            disableView(femaleButton)
                        }
                    }

                    "postcode" -> if (hasText(existingConsumer!!.postcode)) {
                        disableView(postcodeField)
                    }

                    "dateOfBirth" -> if (hasText(existingConsumer!!.dob)) {
                        disableView(dateOfBirthPicker)
                    }

                    "monthOfBirth" -> if (hasText(existingConsumer!!.monthYearOfBirth)) {
                        disableView(monthOfBirthPicker)
                    }

                    "membershipNumber" -> if (hasText(existingConsumer!!.membershipNumber)) {
                        disableView(membershipNumberField)
                    }

                    "membershipPhoto" -> if (hasText(existingConsumer!!.imageUrl)) {
                        disableView(membershipPhotoView)
                        addPhotoView!!.setOnClickListener(null)
                        addPhotoView!!.visibility = View.GONE
                    }

                    "site" -> if (hasText(existingConsumer!!.attributes["site"])) {
                        disableView(siteView)
                        siteContainer!!.setOnClickListener(null)
                    }

                    "select1" -> if (hasText(
                            existingConsumer!!.attributes["select1"]
                        )
                    ) {
                        select1Field!!.isEnabled = false
                        selectContainer1!!.setOnClickListener(null)
                    }

                    "select2" -> if (hasText(
                            existingConsumer!!.attributes["select2"]
                        )
                    ) {
                        select2Field!!.isEnabled = false
                        selectContainer2!!.setOnClickListener(null)
                    }

                    "select3" -> if (hasText(
                            existingConsumer!!.attributes["select3"]
                        )
                    ) {
                        select3Field!!.isEnabled = false
                        selectContainer3!!.setOnClickListener(null)
                    }

                    "select4" -> if (hasText(
                            existingConsumer!!.attributes["select4"]
                        )
                    ) {
                        select4Field!!.isEnabled = false
                        selectContainer4!!.setOnClickListener(null)
                    }

                    "select5" -> if (hasText(
                            existingConsumer!!.attributes["select5"]
                        )
                    ) {
                        select5Field!!.isEnabled = false
                        selectContainer5!!.setOnClickListener(null)
                    }

                    "promotionCode" -> if (hasText(
                            existingConsumer!!.attributes["promotionCode"]
                        )
                    ) {
                        disableView(promotionCodeField)
                    }

                    "inviteId" -> if (hasText(existingConsumer!!.inviteId)) {
                        disableView(inviteIdField)
                    }

                    "privacy" -> if (isConsentDenied(
                            "privacy",
                            getConsumerAttributeOrEmpty(existingConsumer, "privacy")
                        )
                    ) {
                        privacyCheckBox!!.setOnTouchListener(null)
                        privacyContainer!!.setOnTouchListener(null)
                        privacyContainer!!.setOnClickListener(null)
                        privacyTextView!!.isEnabled = false
                    }

                    "termsAndConditions" -> if (isConsentDenied(
                            "termsAndConditions",
                            getConsumerAttributeOrEmpty(
                                existingConsumer,
                                "termsAndConditions"
                            )
                        )
                    ) {
                        termsCheckBox!!.setOnTouchListener(null)

                        termsContainer!!.setOnTouchListener(null)
                        termsContainer!!.setOnClickListener(null)
                        termsTextView!!.isEnabled = false
                    }
                }
            }
        }

        // Extra texts are locked by their own editable flag, not by nonEditableFields, whenever a
        // saved value exists.
        if (additionalTexts != null) {
            for (addText in additionalTexts!!) {
                if (!AppUtils.isStringBlank(getConsumerAttribute(existingConsumer, addText.name))) {
                    if (!addText.editable) {
                        val textView = FieldLookup.find(addText.name, activity)

                        if (textView != null) {
                            textView.setEnabled(false)
                        }
                    }
                }
            }
        }

        val fragmentView = this.view
        if (optins != null && fragmentView != null) {
            for (optin in optins!!) {
                val existingVal = getConsumerAttributeOrEmpty(existingConsumer, optin.name)
                val optinView = AppUtils.findOptinView(
                    optin.name, activity, fragmentView
                )
                if (optinView != null) {
                    // A non-editable opt-in with a saved value is disabled, except a mandatory one
                    // saved as "false" or "0", which stays changeable.
                    if (!optin.editable && !AppUtils.isStringBlank(existingVal) && !(optin.mandatory && ("false" == existingVal || "0" == existingVal))) {
                        optinView.setEnabled(false)
                    }
                }
            }
        }
    }

    /**
     * Configures the title label rather than a skip button. It is hidden for UPDATE_REQUIRED forms
     * or when logout is hidden by config, and shown with click kind 9 when there is a snapshot
     * consumer, an external login or edit mode.
     */
    fun setupSkipButton(root: View) {
        titleTextView = root.findViewById<TextView>(R.id.title_label)
        val application = whiteLabelApplication

        if (isUpdateRequired || (fragmentConfig != null && fragmentConfig!!.hideLogoutButton)) {
            titleTextView!!.visibility = View.GONE
        } else if (consumer != null || application!!.preferences.externalLoginType != LoginProvider.NONE || editMode) {
            titleTextView!!.visibility = View.VISIBLE
            titleTextView!!.setOnClickListener(ActionClickListener2(this, 9))
        }
    }

    /**
     * Colours the hints or labels of mandatory rows with the theme's primary colour. Consent
     * checkboxes instead go through applyHintColor, which depends on whether they are checked.
     */
    fun applyHintColors(root: View?) {
        if (root == null) {
            return
        }

        val context = root.context
        val whiteLabelApplication =
            context.applicationContext as WhiteLabelApplication

        val themeResources =
            whiteLabelApplication.dataStore.configuration.resolver
        val hintColor = themeResources.getColor(ThemeAttr.primary)

        for (field in mandatoryFields!!) {
            when (field) {
                "username" -> usernameField!!.setHintTextColor(hintColor)
                "email" -> emailField!!.setHintTextColor(hintColor)
                "password" -> passwordField!!.setHintTextColour(hintColor)
                "gender" -> {
                    val genderLabel = root.findViewById<TextView>(R.id.genderLabel)
                    genderLabel.setTextColor(hintColor)
                }

                "fullname" -> fullNameField!!.setHintTextColor(hintColor)
                "mobile" -> mobileField!!.setHintTextColor(hintColor)
                "postcode" -> postcodeField!!.setHintTextColor(hintColor)
                "dateOfBirth" -> if (formConfig.isEnhancedRegistration()) {
                    val dobLabel =
                        root.findViewById<TextView>(R.id.dateOfBirthLabelCompact)
                    dobLabel.setTextColor(hintColor)
                } else {
                    val dobLabel =
                        root.findViewById<TextView>(R.id.dateOfBirthLabel)
                    dobLabel.setTextColor(hintColor)
                }

                "monthOfBirth" -> if (formConfig.isEnhancedRegistration()) {
                    val monthOfBirthLabel =
                        root.findViewById<TextView>(R.id.monthOfBirthLabelCompact)
                    monthOfBirthLabel.setTextColor(hintColor)
                } else {
                    val monthOfBirthLabel =
                        root.findViewById<TextView>(R.id.monthOfBirthLabel)
                    monthOfBirthLabel.setTextColor(hintColor)
                }

                "membershipNumber" -> membershipNumberField!!.setHintTextColor(
                    hintColor
                )

                "membershipPhoto" -> membershipPhotoLabel!!.setTextColor(hintColor)
                "termsAndConditions" -> applyHintColor(termsCheckBox!!)
                "privacy" -> applyHintColor(privacyCheckBox!!)
                "site" -> siteView!!.setHintTextColor(hintColor)
                "select1" -> select1Field!!.setHintTextColor(hintColor)
                "select2" -> select2Field!!.setHintTextColor(hintColor)
                "select3" -> select3Field!!.setHintTextColor(hintColor)
                "select4" -> select4Field!!.setHintTextColor(hintColor)
                "select5" -> select5Field!!.setHintTextColor(hintColor)
                "promotionCode" -> promotionCodeField!!.setHintTextColor(hintColor)
                "inviteId" -> inviteIdField!!.setHintTextColor(hintColor)
            }
        }
    }

    /**
     * The button text comes from fragmentConfig's save title when present, then "create account"
     * without a consumer snapshot, and "submit" otherwise. Clicks dispatch kind 4.
     */
    fun setupSubmitButton(root: View) {
        val button = root.findViewById<Button>(R.id.submitButton)
        submitButton = button

        val config = fragmentConfig
        val bundleButtonText: String? = config?.saveButtonTitle

        if (config != null && bundleButtonText != null) {
            button.text = bundleButtonText
        } else if (consumer == null) {
            button.text = getLocalizedString(R.string.create_account)
        } else {
            button.text = getLocalizedString(R.string.submit_button)
        }

        submitButton!!.visibility = View.VISIBLE
        submitButton!!.setOnClickListener(ActionClickListener2(this, 4))
    }

    /**
     * Shows a select row only when its list was parsed and its key is listed, labelling it from
     * the list and wiring SelectListClickListener. A saved multi-choice value is displayed through
     * SiteUtils.joinCommaList with ", ", while joinSelectValues uses "," when saving. Otherwise
     * the container and separator are hidden, so the container must exist.
     */
    fun bindSelectField(
        root: View,
        container: ViewGroup?,
        separatorId: Int,
        labelId: Int,
        field: TextView?,
        list: SelectList?,
        key: String
    ) {
        val separator = root.findViewById<View>(separatorId)
        if (list != null && registrationFields!!.contains(key)) {
            focusTarget = separator
            root.findViewById<TextView>(labelId).text = list.label
            val mandatory = mandatoryFields!!.contains(key)
            if (mandatory) {
                field!!.hint = "(" + getLocalizedString(R.string.required_suffix) + ")"
            } else {
                field!!.hint = getLocalizedString(R.string.site_prompt)
            }
            container!!.setOnClickListener(SelectListClickListener(this, list, field, key, mandatory))
            val savedConsumer = consumer
            if (savedConsumer != null) {
                val value = savedConsumer.attributes[key]
                if (value != null) {
                    if (list.multiple) {
                        field.text = SiteUtils.joinCommaList(value, ", ")
                    } else {
                        field.text = value
                    }
                }
            }
        } else {
            container!!.visibility = View.GONE
            separator.visibility = View.GONE
        }
    }

    /**
     * Sets or clears the site key, name and text together. When "site" is mandatory, the text
     * change reaches the shared validator attached to siteView.
     */
    fun setSite(site: Site?) {
        if (site == null) {
            siteKey = null
            siteName = null
            siteView!!.text = ""
        } else {
            siteKey = site.siteKey
            siteName = site.name
            siteView!!.text = siteName
        }
    }

    val isUpdateRequired: Boolean
        get() = FormMode.UPDATE_REQUIRED == formMode

    /**
     * Walks the children from last to first so that removing one leaves the indexes still to be
     * visited in place. A child is removed when its tag equals an extra text's name.
     * additionalTexts must be non-null.
     */
    fun removeAdditionalTextViews(parentContainerId: Int) {
        val optinContainer =
            rootView!!.findViewById<View?>(parentContainerId) as LinearLayout?
                ?: return

        for (i in optinContainer.childCount - 1 downTo 0) {
            val child = optinContainer.getChildAt(i)

            for (addText in additionalTexts!!) {
                if (child.tag != null && child.tag == addText.name) {
                    optinContainer.removeViewAt(i)
                }
            }
        }
    }

    /**
     * Same backward removal for children tagged with an opt-in name. optins must be non-null.
     */
    fun removeOptinViews(parentContainerId: Int) {
        val optinContainer =
            rootView!!.findViewById<View?>(parentContainerId) as LinearLayout?
                ?: return

        for (i in optinContainer.childCount - 1 downTo 0) {
            val child = optinContainer.getChildAt(i)

            for (optin in optins!!) {
                if (child.tag != null && child.tag == optin.name) {
                    optinContainer.removeViewAt(i)
                }
            }
        }
    }

    companion object {
        /**
         * Argument keys are prefixed with the class name so they cannot clash with other bundle
         * keys.
         */
        @JvmField val KEY_IS_EDIT_MODE: String = RegistrationFormFragment::class.java.name + ".isEditMode"
        @JvmField val KEY_IS_CONTINUATION_MODE: String = RegistrationFormFragment::class.java.name + ".isInContinuationMode"

        @JvmField val KEY_CURRENT_MODE: String = RegistrationFormFragment::class.java.name + ".currentMode"
        @JvmField val KEY_FORM_CONFIGURATION: String = RegistrationFormFragment::class.java.name + ".formConfiguration"
        @JvmField val KEY_DISPLAY_ATTRIBUTES: String = RegistrationFormFragment::class.java.name + ".displayAttributes"

        @JvmField val KEY_DIALOG_REQUEST: String = RegistrationFormFragment::class.java.name + ".dialogRequestKey"

        @JvmField val KEY_SITE_RESULT: String = RegistrationFormFragment::class.java.name + ".siteResult"
        @JvmField val KEY_SITE_RESULT_ALT: String = RegistrationFormFragment::class.java.name + ".siteResultAlt"

        /**
         * Splits on any run of whitespace or commas.
         */
        @JvmField val SEPARATOR_PATTERN: Pattern = Pattern.compile("[\\s,]+")

        @JvmStatic
        fun hasText(value: String?): Boolean {
            return !AppUtils.isStringBlank(value)
        }

        /**
         * Reports whether a consumer lacks required data. A null consumer is never reported.
         * Mandatory keys are looked up in a map of blank checks, and keys absent from the map are
         * ignored. Mandatory opt-ins and extra texts are checked even when no mandatory keys are
         * set. "fullname" is missing only when both names are blank, and "monthOfBirth" reads the
         * dob.
         */
        @JvmStatic
        fun hasMissingMandatoryFields(consumer: Consumer?, settings: AppSettings): Boolean {
            var mandatory: List<String> = Collections.emptyList()
            if (settings.getMandatoryFields() != null) {
                mandatory = SEPARATOR_PATTERN.split(settings.getMandatoryFields()).asList()
            }

            if (consumer == null) {
                return false
            }

            if (mandatory.isNotEmpty()) {
                val missing: MutableMap<String, Boolean> = HashMap()
                for (key in listOf("select1", "select2", "select3", "select4", "select5")) {
                    missing[key] = AppUtils.isStringBlank(consumer.attributes[key])
                }
                missing["site"] = AppUtils.isStringBlank(consumer.attributes["site"])
                missing["dateOfBirth"] = AppUtils.isStringBlank(consumer.dob)
                missing["email"] = AppUtils.isStringBlank(consumer.email)
                missing["password"] = AppUtils.isStringBlank(consumer.password)
                missing["gender"] = consumer.sex == null || consumer.sex == Sex.UNKNOWN
                missing["membershipNumber"] = AppUtils.isStringBlank(consumer.membershipNumber)
                missing["monthOfBirth"] = AppUtils.isStringBlank(consumer.dob)
                missing["membershipPhoto"] = AppUtils.isStringBlank(consumer.imageUrl)
                missing["fullname"] =
                    AppUtils.isStringBlank(consumer.firstName) && AppUtils.isStringBlank(consumer.lastName)
                missing["mobile"] = AppUtils.isStringBlank(consumer.phoneNumber)
                missing["postcode"] = AppUtils.isStringBlank(consumer.postcode)
                missing["promotionCode"] = AppUtils.isStringBlank(consumer.attributes["promotionCode"])
                // Consents count as present only when stored as "true" or "1".
                for (key in listOf("privacy", "termsAndConditions")) {
                    missing[key] = "true" != consumer.attributes[key] && "1" != consumer.attributes[key]
                }

                val fields: List<String> = if (settings.getMandatoryFields() != null) {
                    SEPARATOR_PATTERN.split(settings.getMandatoryFields()).asList()
                } else {
                    Collections.emptyList()
                }
                for (field in fields) {
                    if (missing.containsKey(field) && true == missing[field]) {
                        return true
                    }
                }
            }

            val optins = AppUtils.parseOptins(settings.getOptIns())
            if (optins != null) {
                for (optin in optins) {
                    if (optin.mandatory) {
                        val value = getConsumerAttributeOrEmpty(consumer, optin.name)
                        // A mandatory opt-in passes with "true" or "1", or, for "radio" type, with
                        // any non-blank value. A radio value of "no" passes, while a checkbox
                        // value of "no" fails.
                        if ("true" != value && "1" != value &&
                            ("radio" != optin.type || AppUtils.isStringBlank(value))
                        ) {
                            return true
                        }
                    }
                }
            }

            val texts = AppUtils.parseAdditionalTexts(settings.getTexts())
            if (texts != null) {
                for (text in texts) {
                    if (text.mandatory && AppUtils.isStringBlank(getConsumerAttribute(consumer, text.name))) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun joinSelectValues(list: SelectList?, selected: String?): String? {
            var selected = selected
            if (list != null && list.multiple) {
                selected = SiteUtils.joinCommaList(selected, ",")
            }

            return selected
        }

        /**
         * Packs the arguments for onCreate. Edit mode is derived from the mode, so EDIT and
         * UPDATE_REQUIRED both open in edit mode.
         */
        @JvmStatic
        fun newInstance(
            attrs: DisplayAttributes?,
            fragmentConfig: RegisterFragmentConfiguration?,
            mode: FormMode?,
            isContinuingToActualEntry: Boolean
        ): RegistrationFormFragment {
            val fragment = RegistrationFormFragment()
            val args = Bundle()

            val isEditMode = (mode == FormMode.EDIT || mode == FormMode.UPDATE_REQUIRED)

            args.putBoolean(KEY_IS_EDIT_MODE, isEditMode)
            args.putSerializable(KEY_CURRENT_MODE, mode)
            args.putParcelable(KEY_DISPLAY_ATTRIBUTES, attrs)
            args.putParcelable(KEY_FORM_CONFIGURATION, fragmentConfig)
            args.putBoolean(KEY_IS_CONTINUATION_MODE, isContinuingToActualEntry)
            fragment.arguments = args
            return fragment
        }

        /**
         * Takes the membership photo taken for the form (ValueCallback kind 2) and shows it.
         */
        @JvmStatic
        fun setMembershipPhoto(fragment: RegistrationFormFragment, bitmap: Bitmap?) {
            // A null bitmap is ignored. The view must already be bound, because
            // membershipPhotoView is dereferenced with !!.
            if (bitmap != null) {
                fragment.membershipPhotoBitmap = bitmap

                val imageViewContext = fragment.membershipPhotoView!!.context
                val imageView = fragment.membershipPhotoView
                // An immutable bitmap is copied into a mutable ARGB_8888 bitmap before loading.
                // Glide then skips its disk cache and applies a centre crop.
                val photo = if (!bitmap.isMutable) bitmap.copy(
                    Bitmap.Config.ARGB_8888,
                    true
                ) else bitmap
                com.bumptech.glide.Glide.with(imageViewContext).`as`(Drawable::class.java).load(photo)
                    .apply(com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .apply(com.bumptech.glide.request.RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                    .into(imageView!!)
            }
        }

        @JvmStatic
        fun addFocusHint(text: EditText) {
            text.onFocusChangeListener = FocusListener(text, 0)
        }

        @JvmStatic
        fun clearListeners(view: View?) {
            if (view != null) {
                view.setOnClickListener(null)
                view.onFocusChangeListener = null
                view.setOnTouchListener(null)

                if (CompoundButton::class.java.isAssignableFrom(view.javaClass)) {
                    (view as CompoundButton).setOnCheckedChangeListener(null)
                }
            }
        }

        @JvmStatic
        fun disableView(v: View?) {
            if (v == null) {
                Timber.e("Cannot disable null view")
            } else {
                v.isEnabled = false
            }
        }

        @JvmStatic
        fun getConsumerAttributeOrEmpty(
            consumer: Consumer?,
            attribute: String
        ): String? {
            if (consumer != null) {
                return consumer.attributes[attribute]
            }
            return ""
        }

        @JvmStatic
        fun getConsumerAttribute(
            consumer: Consumer?,
            attribute: String
        ): String? {
            return if (consumer != null) consumer.attributes[attribute] else null
        }

        @JvmStatic
        fun indexOfChildWithId(parentContainer: LinearLayout, id: Int): Int {
            for (i in 0..<parentContainer.childCount) {
                if (parentContainer.getChildAt(i).id == id) {
                    return i
                }
            }

            return -1
        }
    }
}
