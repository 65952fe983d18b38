/*
 * Shows a message dialog with a title, body text and either one button or a left and right pair,
 * sliding its content in over a coloured backdrop. Callers fill a Bundle with putArguments, plus
 * the dialog type and button text keys. onCreate reads these back, and onViewCreated binds them to
 * the layout and wires the click and touch listeners. animateSlide then moves the slide container.
 * slideContainer and contentTextView are set only between onViewCreated and onDestroyView, so
 * anything that uses them must run in that window. The cancellable flag decides, through
 * isBackEnabled, whether back presses are ignored.
 */
package app.hero

import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.actions.DispatchRunnable
import app.actions.RunnableAction
import app.factory.ProfileInstallerAdapter
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.MainBackPressCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder

/**
 *
 * Class to display messages as a dialog fragment
 *
 *
 */
class MessageDialogFragment() : DialogFragment(), BackHandler {
    var title: String? = null
    var content: String? = null
    var singleButtonText: String? = null
    var leftButtonText: String? = null
    var rightButtonText: String? = null
    var dialogType: ChoiceMode? = null
    /**
     * When true, the backdrop touch listener is attached and isBackEnabled returns false. It is
     * set true at construction and read again from the arguments in onCreate, with true as the
     * default when the key is absent.
     */
    var cancellable: Boolean = false
    var slideContainer: FrameLayout? = null
    var dismissHandler: ActionCallback2? = null
    var clickListener: ActionCallback? = null
    var touchHandler: MultiTypeHolder? = null
    /**
     * Read from the arguments; animateSlide adds a quarter of sheetHeight to it to get the
     * container's target y.
     */
    var containerHeight: Int = 0
    var fragmentTag: String? = null
    var contentTextView: TextView? = null
    /**
     * This is a colour resource id, not a packed colour value, because onViewCreated resolves it
     * with ContextCompat.getColor.
     */
    var backdropColour: Int = 0
    var identifier: String? = null
    /**
     * No method of this class assigns it, so unless it is set from outside, the slide target is
     * just containerHeight.
     */
    var sheetHeight: Int = 0

    init {
        this.cancellable = true
    }

    /**
     *
     * Handles customised back press behaviour
     *
     * @return boolean specifying whether the back button should be ignored or not
     */
    public override fun isBackEnabled(): Boolean {
        // Returns true exactly when the dialog is not cancellable, so a non-cancellable dialog
        // reports its back press as one to ignore.
        return !cancellable
    }

    /**
     * Reads the dialog arguments and registers the back press callback.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments: Bundle = AppUtils.nonNullBundle(getArguments())
        title = arguments.getString(TITLE_ARG, "")
        content = arguments.getString(CONTENT_ARG, "")
        // A missing type reads as null, which takes the two-button branch both here and in
        // onViewCreated.
        dialogType = arguments.getSerializable(DIALOG_TYPE_ARG) as ChoiceMode?
        cancellable = arguments.getBoolean(IS_CANCELLABLE_ARG, true)
        // Only the texts for the chosen layout are read; the texts for the other layout stay null.
        if (dialogType === ChoiceMode.SINGLE_CHOICE) {
            singleButtonText = arguments.getString(SINGLE_BUTTON_TEXT_ARG, "")
        } else {
            leftButtonText = arguments.getString(LEFT_BUTTON_TEXT_ARG, "")
            rightButtonText = arguments.getString(RIGHT_BUTTON_TEXT_ARG, "")
        }
        containerHeight = arguments.getInt(OUTER_CONTAINER_HEIGHT_ARG, 0)
        fragmentTag = arguments.getString(FRAGMENT_TAG_ARG, "")
        backdropColour = arguments.getInt(BACKDROP_COLOUR_ARG)
        identifier = arguments.getString(IDENTIFIER_ARG)
        val profileInstallerAdapter = ProfileInstallerAdapter(7)
        val activity = getActivity()
        // When the fragment is not attached to an activity, no back press callback is registered.
        if (activity != null) {
            val dispatcher = activity.onBackPressedDispatcher
            if (dispatcher != null) {
                // The callback is registered with this fragment as its lifecycle owner, so the
                // dispatcher removes it when the fragment is destroyed.
                dispatcher.addCallback(this, MainBackPressCallback(profileInstallerAdapter, this, dispatcher))
            }
        }
    }

    /**
     * Callback for this Fragment to create its view hierarchy
     *
     * @param inflater layout inflater
     * @param container view group
     * @param savedInstanceState persisted state
     */
    public override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_message_dialog, container, false)
    }

    /**
     * Clears the view references when the view is destroyed
     */
    public override fun onDestroyView() {
        super.onDestroyView()
        // These are cleared so the destroyed view tree is not held. animateSlide dereferences
        // slideContainer with !!, so it must not run after this point.
        slideContainer = null
        contentTextView = null
    }

    /**
     * Posts a delayed action when the application state is active
     */
    public override fun onResume() {
        super.onResume()
        val whiteLabelApplication: WhiteLabelApplication? = AppVersionUtils.getWhiteLabelApplication(getContext())
        val view: View? = getView()
        // The delayed action is scheduled only when the app state reports accessibility as enabled
        // and the view exists; otherwise onResume does nothing beyond the superclass call.
        if (whiteLabelApplication != null && view != null && whiteLabelApplication.appState.isAccessibilityEnabled) {
            // 1000L is the delay in milliseconds before the runnable runs on the view's UI thread.
            view.postDelayed(DispatchRunnable(8, this, whiteLabelApplication), 1000L)
        }
    }

    /**
     * Initialize any properties and variables
     *
     * @param v view after creation
     * @param savedInstanceState saved instance state
     */
    public override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        val titleTextView: TextView = v.findViewById<View>(R.id.title) as TextView
        // A blank title hides the whole title view rather than leaving an empty line; the message
        // view below follows the same rule.
        if (AppUtils.isStringBlank(title)) {
            titleTextView.setVisibility(View.GONE)
        } else {
            titleTextView.setText(title)
        }
        contentTextView = v.findViewById<View>(R.id.message) as TextView
        if (AppUtils.isStringBlank(content)) {
            contentTextView?.setVisibility(View.GONE)
        } else {
            contentTextView?.setText(content)
        }
        slideContainer = v.findViewById(R.id.slide_container)
        // Posting defers the action to a later message on the UI thread, after the new view
        // hierarchy has been attached.
        slideContainer!!.post(RunnableAction(this, 6))
        val dialogBackdrop: View? = v.findViewById<FrameLayout>(R.id.dialog_backdrop)
        if (dialogBackdrop != null) {
            // The backdrop is marked not important for accessibility, so screen readers skip it.
            dialogBackdrop.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            if (getActivity() != null) {
                dialogBackdrop.setBackgroundColor(
                        ContextCompat.getColor(getActivity()!!, backdropColour)
                )
            }
            // Backdrop touches are handled only for cancellable dialogs; for other dialogs the
            // backdrop gets no touch listener.
            if (cancellable) {
                dialogBackdrop.setOnTouchListener(TouchListener(this, 0))
            }
        }
        val button: Button?
        if (dialogType === ChoiceMode.SINGLE_CHOICE) {
            // OptionClickListener receives 0 for the single button, 1 for the left button and 2
            // for the right button, which tells it which button was pressed.
            val singleButton: Button = v.findViewById<View>(R.id.single_button) as Button
            singleButton.setText(singleButtonText)
            singleButton.setVisibility(View.VISIBLE)
            singleButton.setOnClickListener(OptionClickListener(this, 0))
            singleButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            singleButton.setClickable(true)
        } else {
            // The two-button container is made visible only in this branch and the single button
            // only in the other, so exactly one of the two layouts is shown.
            v.findViewById<View>(R.id.button_container).setVisibility(View.VISIBLE)
            val leftButton: Button = v.findViewById<View>(R.id.left_button) as Button
            leftButton.setText(leftButtonText)
            leftButton.setOnClickListener(OptionClickListener(this, 1))
            button = v.findViewById<View>(R.id.right_button) as Button
            button.setText(rightButtonText)
            button.setOnClickListener(OptionClickListener(this, 2))
            leftButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            leftButton.setClickable(true)
            button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            button.setClickable(true)
        }
    }

    /**
     * Each argument key is prefixed with the class name so that it does not collide with other
     * keys in the same Bundle.
     */
    companion object {
        @JvmField
        val TITLE_ARG: String = MessageDialogFragment::class.java.name + ".title"
        @JvmField
        val CONTENT_ARG: String = MessageDialogFragment::class.java.name + ".content"
        @JvmField
        val SINGLE_BUTTON_TEXT_ARG: String =
                MessageDialogFragment::class.java.name + ".singleButtonText"
        @JvmField
        val LEFT_BUTTON_TEXT_ARG: String = MessageDialogFragment::class.java.name + ".leftButtonText"
        @JvmField
        val RIGHT_BUTTON_TEXT_ARG: String =
                MessageDialogFragment::class.java.name + ".rightButtonText"
        @JvmField
        val DIALOG_TYPE_ARG: String = MessageDialogFragment::class.java.name + ".dialogType"
        @JvmField
        val IS_CANCELLABLE_ARG: String =
                MessageDialogFragment::class.java.name + ".isCancellable"
        @JvmField
        val OUTER_CONTAINER_HEIGHT_ARG: String =
                MessageDialogFragment::class.java.name + ".outerContainerHeight"
        @JvmField
        val FRAGMENT_TAG_ARG: String =
                MessageDialogFragment::class.java.name + ".fragmentTag"
        @JvmField
        val BACKDROP_COLOUR_ARG: String =
                MessageDialogFragment::class.java.name + ".backdropColour"
        @JvmField
        val IDENTIFIER_ARG: String =
                MessageDialogFragment::class.java.name + ".identifier"

        /**
         *
         * Method to add the dialog arguments to a bundle
         *
         * @param dialog the bundle to add all the data to
         * @param title title of dialog
         * @param content content of dialog
         * @param cancellable specifies whether the dialog when rendered can be dismissed by the back
         * press
         * @param containerHeight height of the outer container
         * @param fragmentTag tag relative to the fragment container
         * @param backdropColour the backdrop colour of the dialog
         * @param identifier identifier of the dialog
         */
        @JvmStatic
        public fun putArguments(
                dialog: Bundle,
                title: String?,
                content: String?,
                cancellable: Boolean,
                containerHeight: Int,
                fragmentTag: String?,
                backdropColour: Int,
                identifier: String?
        ) {
            // The dialog type and button texts are not written here. Callers must add
            // DIALOG_TYPE_ARG and the button text keys themselves, or onCreate sees a null type
            // and empty button texts.
            dialog.putString(TITLE_ARG, title)
            dialog.putString(CONTENT_ARG, content)
            dialog.putBoolean(IS_CANCELLABLE_ARG, cancellable)
            dialog.putInt(OUTER_CONTAINER_HEIGHT_ARG, containerHeight)
            dialog.putString(FRAGMENT_TAG_ARG, fragmentTag)
            dialog.putInt(BACKDROP_COLOUR_ARG, backdropColour)
            dialog.putString(IDENTIFIER_ARG, identifier)
        }

        /**
         * Slides the container to the outer container height plus a quarter of the sheet height.
         */
        @JvmStatic
        public fun animateSlide(
                fragment: MessageDialogFragment,
                adapter: AnimatorListenerAdapter
        ) {

            val slideContainer: FrameLayout? = fragment.slideContainer
            // Integer division happens before the conversion to float. For example,
            // containerHeight 800 and sheetHeight 402 give 402 / 4 = 100, so y is 900f.
            val y: Float = (fragment.containerHeight + fragment.sheetHeight / 4).toFloat()
            // This throws once the view has been destroyed, because slideContainer is then null.
            // The 300 ms decelerating animation reports its events to the given adapter.
            slideContainer!!.animate().y(y)
                    .setDuration(300L)
                    .setInterpolator(DecelerateInterpolator(1.0f))
                    .setListener(adapter)
        }
    }
}
