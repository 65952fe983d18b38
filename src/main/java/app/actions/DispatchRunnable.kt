/*
 * Runs one of many small UI actions, picked by an integer category, as a plain Runnable. Each
 * branch of run casts target and task to the types that category expects and then acts: it routes
 * deep links, asks for location permissions, updates list adapters, shows verification results,
 * registers fragment result listeners or opens a site selection dialog. The two values carry no
 * type of their own, so callers must pair each category with matching objects, or the cast at the
 * start of the branch throws ClassCastException. A category without a branch makes run do nothing.
 */
package app.actions

import timber.log.Timber

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentResultListener
import app.hero.BaseDetailFragment
import app.hero.BaseFragment
import app.hero.HeroImageFragment
import app.hero.HeroImageFragment2
import app.hero.MessageDialogFragment
import app.hero.OfferDetailFragment2
import app.hero.OfferListFragment
import app.hero.RegistrationFormFragment
import app.hero.RewardListFragment
import app.hero.SelectionDialogFragment
import app.hero.DialogType
import app.hero.SiteMapFragment
import app.hero.SwipeRefreshTask
import app.hero.WalletListFragment
import app.hero.TextChangeListener
import app.camera.ConsumerLoginCallback
import app.camera.MainNavigator
import app.camera.VerifyConsumerListener
import app.cache.SiteUtils
import app.config.WalletSearchListener
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.branovan.android.client.whitelabel.lib.utils.AnalyticsEvent
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallbackWrapper
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.model.ConsumerVerification
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.Site
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several small actions, chosen by [category], on [target] with [task].
 */
class DispatchRunnable(dispatchType: Int, target: Any?, task: Any?) : Runnable {
    /**
     * Selects the branch of run. Each handled value expects its own types in target and task, and
     * any other value leaves run without effect.
     */
    val category: Int
    /**
     * The object acted on, cast per category in run. The secondary constructor stores its
     * WhiteLabelMainActivity argument here and puts its own first argument into task.
     */
    val target: Any?
    val task: Any?

    constructor(target: Any?, task: WhiteLabelMainActivity, category: Int) : this(
        category,
        task,
        target
    ) {
    }

    /**
     * Copies the primary constructor parameters into the read-only fields. Nothing here checks
     * that they fit the category.
     */
    init {
        this.category = dispatchType
        this.target = target
        this.task = task
    }

    override fun run() {
        var notify = false
        when (this.category) {
            0 -> {
                // Category 0 handles deep links. When the first search has completed and no
                // consumer is signed in, the URI goes to the deep link handler only if it is a
                // password reset link or its scheme equals the string resource the activity looks
                // up. Any other URI sends the user to the account screen. Otherwise the URI is
                // forwarded unchanged.
                val mainActivity = target as WhiteLabelMainActivity
                val ready = mainActivity.application.searchCompleted
                val needsLogin = ready && mainActivity.application.sdk.consumer == null
                val uri = task as Uri?
                if (needsLogin) {
                    // A reset link needs at least three path segments. The second names the screen
                    // and is matched to RESET_PASSWORD ignoring case; the third must be present.
                    // For example, a path /x/reset_password/abc gives screenName reset_password
                    // and is forwarded before any other check.
                    if (uri?.pathSegments != null && uri.pathSegments.size >= 3) {
                        val screenName = uri.pathSegments[1]
                        val items = uri.pathSegments[2]
                        if (items != null &&
                            screenName.equals(HeroImageScreen.RESET_PASSWORD.name, true)
                        ) {
                            mainActivity.deepLinkHandler.forwardUri(uri)
                            return
                        }
                    }
                    if (uri != null &&
                        mainActivity.getString(2131886552) == uri.scheme
                    ) {
                        mainActivity.deepLinkHandler.forwardUri(uri)
                    } else {
                        // The back stack is popped first, then the account screen is shown in
                        // place of the link target.
                        mainActivity.navigator.popBackStackSafely()
                        mainActivity.navigator.showAccountScreen()
                    }
                } else {
                    if (uri != null &&
                        mainActivity.getString(2131886552) == uri.scheme
                    ) {
                        mainActivity.deepLinkHandler.forwardUri(uri)
                    } else {
                        mainActivity.deepLinkHandler.forwardUri(uri)
                    }
                }
            }
            1 -> {
                // Category 1 takes a HandlerThread as task and quits it at the end of the branch.
                // The activity's locationPermissionRequest holder supplies the application, the
                // activity and the result callback.
                val callback = task as HandlerThread
                val holder = (target as WhiteLabelMainActivity).locationPermissionRequest
                val application = holder.application as WhiteLabelApplication
                // Location permissions are asked for only once, after the configuration is loaded
                if (!application.locationPermissionRequested && application.dataStore.hasConfiguration()) {
                    // Set before anything is asked, so a later run of this branch requests nothing
                    // again, even while a dialog is still open.
                    application.locationPermissionRequested = true
                    val permissionCallback = holder.resultCallback
                    if (!application.permissionChecker.hasLocationPermission()) {
                        val activity = holder.activity as WhiteLabelMainActivity
                        // The system dialog is requested only when neither location permission
                        // needs a rationale. If either one does, a themed rationale toast is shown
                        // and the callback is told true without asking.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                "android.permission.ACCESS_COARSE_LOCATION"
                            )
                            && !ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                "android.permission.ACCESS_FINE_LOCATION"
                            )
                        ) {
                            Timber.d("Requesting permissions now")
                            val includeBackground = application.resources.getBoolean(2131034117)
                            val resultCallback = BooleanCallbackWrapper(permissionCallback, 16)
                            val permissions = ArrayList<String>()
                            permissions.add("android.permission.ACCESS_COARSE_LOCATION")
                            permissions.add("android.permission.ACCESS_FINE_LOCATION")
                            // Background location is added only when a boolean resource allows it
                            // and the device runs API level 29. On any other level, the request
                            // holds just coarse and fine location.
                            if (includeBackground && AppVersionUtils.sdkVersion == 29) {
                                permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                            }
                            val activityResultRegistry = activity.activityResultRegistry
                            val names = permissions.toTypedArray()
                            // Requests through the activity result registry, and the wrapper
                            // around permissionCallback receives the outcome.
                            PermissionHelper.requestPermissions(activityResultRegistry, resultCallback, *names)
                        } else {
                            val rationale = AppUtils.getThemeString(application, 2131886332)
                            Timber.d("checkPermissions() showing rationale...")
                            DisplayUtils.showToast(application, rationale)
                            permissionCallback.invoke(true)
                        }
                    } else {
                        // The permission is already held, so the callback gets true at once and no
                        // dialog appears.
                        permissionCallback.invoke(true)
                    }
                }
                // The thread is stopped whether or not the permission block ran. quitSafely lets
                // messages already due finish before the looper stops.
                val thread = callback
                thread?.quitSafely()
            }
            3 -> {
                // Category 3 reports a verification result on the hero image screen. Success shows
                // a fixed string. Failure shows the server's error message when there is one and a
                // fallback string otherwise. Categories 9, 12 and 18 follow the same pattern with
                // other targets and strings.
                val verify = target as VerifyConsumerMessage
                val listener = task as HeroImageFragment
                if (verify.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showToast(listener.context, listener.getString(2131886480))
                } else {
                    val message = verify.errorMessage
                    if (message != null) {
                        DisplayUtils.showToast(listener.context, message)
                    } else {
                        DisplayUtils.showToast(listener.context, listener.getString(2131886478))
                    }
                }
            }
            4 -> {
                val fragment = target as RewardListFragment
                // Category 4 replaces the reward list contents. Nothing happens while the fragment
                // has no adapter.
                val TABLE = fragment.adapter
                if (TABLE != null) {
                    val incoming = task as ArrayList<Displayable>
                    Timber.v("Base adapter updated with list of size:${incoming.size} is on ui thread:${Thread.currentThread() == Looper.getMainLooper().thread}")
                    incoming.iterator().forEach {
                        Timber.v("Update >> %s", it)
                    }
                    // The old items are cleared first, so the adapter ends up with only the new
                    // data. While the adapter is pending, every incoming item is kept. Otherwise,
                    // saved displayables are dropped using the fragment's application and nulls
                    // are removed. If the weak reference to the fragment has been cleared, the
                    // list stays empty.
                    TABLE.displayables.clear()
                    if (TABLE.pending) {
                        TABLE.displayables.addAll(incoming)
                    } else {
                        val existingFragment = TABLE.fragmentRef.get() as RewardListFragment?
                        existingFragment?.let {
                            TABLE.displayables.addAll(AppUtils.excludeSavedDisplayables(incoming, it.whiteLabelApplication).filterNotNull())
                        }
                    }
                    TABLE.notifyDataSetChanged()
                    // Visibility follows the incoming size, not the filtered list. Three incoming
                    // items that are all filtered out still show the list, with no rows.
                    if (incoming.size > 0) {
                        fragment.showList()
                    } else {
                        fragment.recyclerView?.visibility = View.GONE
                        fragment.emptyView?.visibility = View.VISIBLE
                    }
                }
            }
            5 -> {
                // Category 5 removes the first item whose key equals the task's key. With keys [a,
                // b, c] and task key b, the loop stops at position 1, removes that item and
                // notifies one removed row at 1. With no match, a warning is logged and the list
                // is unchanged.
                val DELETE = (target as RewardListFragment).adapter
                if (DELETE != null) {
                    var position: Int = 0
                    val existingDisplayables = DELETE.displayables
                    val itemSize = existingDisplayables.size
                    val newItem = task as Displayable
                    var found = -1
                    while (position < itemSize) {
                        if ((existingDisplayables[position] as Displayable).key == newItem.key) {
                            found = position
                            break
                        }
                        position++
                    }
                    if (found > -1) {
                        Timber.v("Removing item at pos:%s", found)
                        existingDisplayables.removeAt(found)
                        DELETE.notifyItemRangeRemoved(found, 1)
                    } else {
                        Timber.w("Could not remove displayable: $newItem" + "as not found in adapter list!")
                    }
                }
            }
            6 -> {
                // Category 6 updates or inserts by key. Every item with the task's key is replaced
                // in a copied list, and itemExists ends at the last such position. For keys [a, b,
                // c] and task key b, the list becomes [a, b', c] and row 1 is notified. With no
                // match, the item is inserted at the top and the whole adapter is refreshed, since
                // every position shifts by one.
                val PUT = (target as OfferListFragment).adapter
                if (PUT != null) {
                    val newItem = task as Displayable
                    Timber.v("update with displayable:%s", newItem)
                    val newDisplayableList = ArrayList<Displayable>()
                    var itemExists = -1
                    val displayables = PUT.displayables
                    displayables.forEachIndexed { position, item ->
                        val displayable = item as Displayable
                        if (displayable.key == newItem.key) {
                            itemExists = position
                            newDisplayableList.add(newItem)
                        } else {
                            newDisplayableList.add(displayable)
                        }
                    }
                    val adapter = PUT
                    if (itemExists > -1) {
                        Timber.d("Update item at pos:%s", itemExists)
                        // The adapter's list is rebuilt in place from the copy, so the adapter
                        // keeps the same list object.
                        displayables.clear()
                        displayables.addAll(newDisplayableList)
                        adapter.notifyItemChanged(itemExists, null)
                    } else {
                        Timber.d("Update (inserting new) item at pos:%s", itemExists)
                        displayables.add(0, newItem)
                        adapter.notifyDataSetChanged()
                    }
                    // Whenever the adapter holds items after the change, the list is shown through
                    // the fragment in the adapter's weak reference. A cleared reference skips this
                    // step.
                    if (!displayables.isEmpty()) {
                        val fragment = PUT.fragmentRef.get() as RewardListFragment?
                        fragment?.showList()
                    }
                }
            }
            7 -> {
                // Category 7 replaces the detail adapter's items with the task list. addAll takes
                // that list unchecked, so it must hold items the adapter can display.
                val adapter = (target as BaseDetailFragment<*>).adapter
                if (adapter != null) {
                    adapter.items.clear()
                    adapter.items.addAll(task as List<*>)
                    // The adapter is also handed to RunnableAction category 5 on the main thread,
                    // while notifyDataSetChanged below runs on the current thread right away.
                    DisplayUtils.runOnMainThread(RunnableAction(adapter, 5))
                    adapter.notifyDataSetChanged()
                }
            }
            8 -> {
                // Category 8 sends an accessibility event from the dialog's text view. If there is
                // no view, no event is sent.
                val dialogView = (target as MessageDialogFragment).contentTextView
                if (dialogView != null) {
                    dialogView.sendAccessibilityEvent(8)
                }
            }
            9 -> {
                val verify = target as HeroImageFragment2
                val type = task as VerifyConsumerMessage
                if (type.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showToast(verify.context, verify.getString(2131886281))
                } else {
                    val message = type.errorMessage
                    if (message != null) {
                        DisplayUtils.showToast(verify.context, message)
                    } else {
                        DisplayUtils.showToast(verify.context, verify.getString(2131886415))
                    }
                }
            }
            10 -> {
                // Category 10 focuses the field and forces the soft keyboard open through the
                // fragment's activity. If the fragment has no activity, the field only gains
                // focus.
                val it = target as EditText
                it.requestFocus()
                val activity = (task as BaseFragment).mainActivity as WhiteLabelMainActivity?
                activity?.let {
                    val inputMethod = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                }
            }
            11 -> {
                // Category 11 reports a verification result on a base fragment. On success, a
                // message is shown for an email or phone verification, other verification types
                // show none, and then a server sync starts.
                val view = target as BaseFragment
                val verify = task as VerifyConsumerMessage
                if (verify.type == VerifyConsumerMessage.Type.SUCCESS) {
                    when (verify.verificationType) {
                        ConsumerVerification.Type.EMAIL -> {
                            DisplayUtils.showResourceMessage(view.requireContext(), 2131886471)
                        }
                        ConsumerVerification.Type.PHONE_NUMBER -> {
                            DisplayUtils.showResourceMessage(view.requireContext(), 2131886482)
                        }
                        else -> {
                        }
                    }
                    Timber.d("Executing reloadFromServer()")
                    // The !! makes this branch throw when the fragment has no application.
                    // syncWithServer gets a WalletSearchListener built on the application. The
                    // refresh spinner starts on the main thread only when the fragment has a swipe
                    // refresh view.
                    view.whiteLabelApplication!!.apply {
                        sdk.syncWithServer(WalletSearchListener(this))
                        Timber.v("Starting swipe refreshing")
                        when (view.swipeRefresh) {
                            null -> {
                            }
                            else -> {
                                DisplayUtils.runOnMainThread(SwipeRefreshTask(view, 0))
                            }
                        }
                    }
                } else {
                    // A failure shows the server's message as a toast when there is one and falls
                    // back to a resource message.
                    val message = verify.errorMessage
                    if (message != null) {
                        DisplayUtils.showToast(view.context, message)
                    } else {
                        DisplayUtils.showResourceMessage(view.requireContext(), 2131886479)
                    }
                }
            }
            12 -> {
                val it = target as OfferDetailFragment2
                val message = task as VerifyConsumerMessage
                if (message.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showToast(it.context, it.getString(2131886480))
                } else {
                    val error = message.errorMessage
                    if (error != null) {
                        DisplayUtils.showToast(it.context, error)
                    } else {
                        DisplayUtils.showToast(it.context, it.getString(2131886478))
                    }
                }
            }
            13 -> {
                // Category 13 leaves the registration form. It logs a cancellation event when the
                // application is set, then hides the keyboard and navigates, but only while the
                // fragment has an activity.
                val it = target as RegistrationFormFragment
                val application = it.whiteLabelApplication
                if (application != null) {
                    application.eventBus.logItemEvent(
                        AnalyticsEvent.REGISTRATION_CANCELLED,
                        null
                    )
                }
                val activity = it.mainActivity as WhiteLabelMainActivity?
                if (activity != null) {
                    activity.hideKeyboard()
                    val screen = task as HeroImage?
                    // Without a screen (the back press), leaving goes back as back does.
                    if (screen == null) {
                        activity.navigator.goBack()
                    } else if (screen.screen != null) {
                        activity.navigator.goBack()
                        activity.navigator.openHero(screen)
                    }
                }
            }
            14 -> {
                val it = target as RegistrationFormFragment
                // Category 14 listens for the dialog result key on the parent fragment manager.
                // The listener is bound to the view lifecycle, so it is removed once the view is
                // destroyed. Category 16 registers the same way.
                it.parentFragmentManager.setFragmentResultListener(
                    RegistrationFormFragment.KEY_DIALOG_REQUEST,
                    it.viewLifecycleOwner,
                    task as FragmentResultListener
                )
            }
            15 -> {
                val message = target as RegistrationFormFragment
                val confirmation = task as VerifyConsumerMessage
                // Category 15 shows a toast on success. On failure, it passes the verification
                // message and a fallback string id to showErrorMessage.
                if (confirmation.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showToast(message.context, message.getString(2131886281))
                } else {
                    DisplayUtils.showErrorMessage(2131886415, confirmation, message.requireContext())
                }
            }
            16 -> {
                val registration = target as RegistrationFormFragment
                registration.parentFragmentManager.setFragmentResultListener(
                    RegistrationFormFragment.KEY_DIALOG_REQUEST,
                    registration.viewLifecycleOwner,
                    task as FragmentResultListener
                )
            }
            17 -> {
                // Category 17 selects the site first, then centers the map on it.
                val view = target as SiteMapFragment
                val entry = task as Site
                view.selectSite(entry)
                view.centerOnSite(entry)
            }
            18 -> {
                val message = task as VerifyConsumerMessage
                val activity = target as WhiteLabelMainActivity
                if (message.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showToast(activity, AppUtils.getThemeString(activity, 2131886281))
                } else {
                    val error = message.errorMessage
                    if (error != null) {
                        DisplayUtils.showToast(activity, error)
                    } else {
                        DisplayUtils.showToast(activity, AppUtils.getThemeString(activity, 2131886415))
                    }
                }
            }
            19 -> {
                // Category 19 marks the home tab as selected first, then opens the given hero, or
                // the home screen when task is null.
                val fragment = target as MainNavigator
                Timber.d("Showing home now!")
                fragment.activity.navigatorOrDefault.selectScreen(HeroImageScreen.HOME)
                val screen = task as HeroImage?
                if (screen != null) {
                    fragment.openHero(screen)
                } else {
                    fragment.showHomeScreen()
                }
            }
            20 -> {
                val fragment = target as MainNavigator
                // Category 20 shows the favorite site dialog only when no fragment with its tag is
                // already attached, so repeated runs do not stack dialogs.
                val manager = fragment.activity.supportFragmentManager
                if (manager.findFragmentByTag("CHOOSE_FAVORITE_SITE") == null) {
                    // The site is required only when a configuration exists and lists site among
                    // its mandatory fields. A missing field list counts as not required.
                    val siteRequired = fragment.app.dataStore.hasConfiguration()
                        && fragment.app.dataStore.configuration.mandatoryFields?.contains("site") == true
                    val type = DialogType.SITE
                    val arguments = Bundle()
                    val contents = ArrayList<Parcelable>()
                    val selected = arrayListOf<Parcelable>()
                    // No entries come ahead of the site items.
                    contents.addAll(emptyList<Parcelable>())
                    arguments.putInt("items_before_editor", 12)
                    arguments.putString("dialog_type", type.name)
                    arguments.putString(
                        "dialog_title",
                        AppUtils.getThemeString(fragment.app, 2131886342)
                    )
                    arguments.putString(
                        "dialog_message",
                        AppUtils.getThemeString(fragment.app, 2131886341)
                    )
                    val siteParcelables = task as ArrayList<Parcelable>
                    val siteContent = SiteUtils.buildSiteItems(fragment.app, siteParcelables as ArrayList<Site>)
                    contents.addAll(siteContent)
                    arguments.putString(
                        "dialog_action_primary",
                        AppUtils.getThemeString(fragment.app, 2131886084)
                    )
                    arguments.putString(
                        "dialog_selection_mode",
                        "SELECT_ROW"
                    )
                    // An optional site makes the dialog cancelable and adds a secondary button. A
                    // required site allows neither, so the user can only choose a row with the
                    // primary action.
                    notify = !siteRequired
                    arguments.putString("dialog_label", "CHOOSE_FAVORITE_SITE")
                    val callbackKey = MainNavigator.SITE_REQUEST_KEY
                    arguments.putString("dialog_request_key", callbackKey)
                    val resultKey = MainNavigator.SITE_RESULT_KEY
                    arguments.putString("dialog_result_key", resultKey)
                    // The result listener is registered on the activity's fragment manager, tied
                    // to the activity lifecycle, before the dialog is shown. This lets a result
                    // reach ConsumerLoginCallback.
                    manager.setFragmentResultListener(callbackKey, fragment.activity, ConsumerLoginCallback(fragment))
                    if (!siteRequired) {
                        arguments.putString(
                            "dialog_action_secondary",
                            AppUtils.getThemeString(fragment.app, 2131886161)
                        )
                    }
                    // Nothing is shown for an empty site list or when no consumer is signed in,
                    // even though the listener above is already registered.
                    if (siteParcelables.isNotEmpty()
                        && fragment.app.sdk.consumer != null
                    ) {
                        // Inside apply, arguments names the local bundle, because a local wins
                        // over the fragment's property. The content lists and the bundle are
                        // copied, so the fragment does not hold the local objects.
                        val selectionDialog = SelectionDialogFragment().apply {
                            isCancelable = notify
                            arguments.putParcelableArrayList(
                                "list_contents",
                                ArrayList(contents)
                            )
                            arguments.putParcelableArrayList(
                                "list_contents_selected",
                                ArrayList(selected)
                            )
                            this.arguments = Bundle(arguments)
                        }
                        selectionDialog.show(manager, "CHOOSE_FAVORITE_SITE")
                    }
                }
            }
            21 -> {
                // Category 21 handles the result like category 11 but without the server sync.
                // Every message uses the application context of the listener's owner, so no
                // fragment or activity is needed.
                val verify = target as VerifyConsumerListener
                val task = task as VerifyConsumerMessage
                if (task.type == VerifyConsumerMessage.Type.SUCCESS) {
                    when (task.verificationType) {
                        ConsumerVerification.Type.EMAIL -> {
                            DisplayUtils.showResourceMessage(verify.owner.app.applicationContext, 2131886471)
                        }
                        ConsumerVerification.Type.PHONE_NUMBER -> {
                            DisplayUtils.showResourceMessage(verify.owner.app.applicationContext, 2131886482)
                        }
                        else -> {
                        }
                    }
                } else {
                    val error = task.errorMessage
                    if (error != null) {
                        DisplayUtils.showToast(verify.owner.app.applicationContext, error)
                    } else {
                        DisplayUtils.showResourceMessage(verify.owner.app.applicationContext, 2131886479)
                    }
                }
            }
            // ACTION_DIAL only fills in the number in the dialler. The user still has to start the
            // call.
            24 -> {
                // The site detail's secondary button: the dialler opens with the site's contact
                // phone. Nothing happens when the fragment had no context.
                val site = target as Site
                (task as Context?)?.startActivity(
                    android.content.Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + site.contactPhone))
                )
            }
            26 -> {
                // Category 26 scores the changed text and applies that strength to the password
                // editor that owns the listener. The owner must be a CustomPasswordEditor.
                val it = target as TextChangeListener
                val filter = it.owner as CustomPasswordEditor
                CustomPasswordEditor.applyPasswordStrength(filter, filter.computeScore(task as CharSequence))
            }
        }
    }
}
