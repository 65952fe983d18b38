package app.actions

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
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.callbacks.PermissionResultCallback
import app.callbacks.ResultCallbackAdapter
import app.hero.HeroImageFragment
import app.hero.HeroImageFragment2
import app.fragments.InputFragment
import app.hero.InvitesFragment
import app.hero.MessageDialogFragment
import app.hero.OfferDetailFragment2
import app.hero.OfferListFragment
import app.fragments.ProfileFragment
import app.hero.RegistrationFormFragment
import app.fragments.RegistrationResultListener
import app.hero.RewardListFragment
import app.hero.SelectionDialogFragment
import app.fragments.SelectionDialogType
import app.hero.SiteMapFragment
import app.hero.SwipeRefreshTask
import app.hero.TextChangeListener
import app.listeners.ListResultListener
import app.navigation.FavoriteSiteResultListener
import app.camera.MainNavigator
import app.camera.VerifyConsumerListener
import app.cache.SiteUtils
import app.config.WalletSearchListener
import app.tasks.ListRequest
import app.threads.HandlerThreadTask
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.branovan.android.client.whitelabel.lib.utils.AnalyticsEvent
import com.vallera.branovan.android.client.whitelabel.lib.utils.DeviceInfo
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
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
     * The secondary constructor swaps its first two arguments: its WhiteLabelMainActivity becomes
     * target and its first argument becomes task. This matches category 0, where target is the
     * activity and task the Uri.
     */
    val category: Int
    val target: Any?
    val task: Any?

    constructor(target: Any?, task: WhiteLabelMainActivity, category: Int) : this(
        category,
        task,
        target
    ) {
    }

    init {
        this.category = dispatchType
        this.target = target
        this.task = task
    }

    /**
     * Each listener is called while holding the monitor of processor.k, so a callback that blocks
     * keeps that monitor held until it returns.
     */
    private fun notifyListeners() {
        val processor = target as G2.f_2
        val workId = task as O2.j_2
        synchronized(processor.k) {
            processor.j.iterator().forEach { (it as G2.c_2).a(workId,
                false
            ) }
        }
    }

    /**
     * Each category casts target and task to fixed types, so a pair that doesn't match its
     * category throws ClassCastException. Only category 20 assigns notify.
     */
    override fun run() {
        var notify = false
        when (this.category) {
            0 -> {
                val mainActivity = target as WhiteLabelMainActivity
                val ready = mainActivity.whiteLabelApplication.isReady()
                // Login is needed only when the application is ready and has no consumer. If the
                // application is not ready, the Uri is routed without any login step.
                val needsLogin = ready && mainActivity.whiteLabelApplication.sdk.getConsumer() == null
                val uri = task as Uri?
                if (needsLogin) {
                    // A reset-password link is routed even without a consumer. For example,
                    // "/a/reset_password/t" gives segments [a, reset_password, t]; the second
                    // segment is compared ignoring case.
                    if (uri?.pathSegments != null && uri.pathSegments.size >= 3) {
                        val screenName = uri.pathSegments[1]
                        val items = uri.pathSegments[2]
                        if (items != null &&
                            screenName.equals(HeroImageScreen.RESET_PASSWORD.name, true)
                        ) {
                            mainActivity.linkRouter.route(uri)
                            return
                        }
                    }
                    // A Uri whose scheme equals this string resource goes to the custom scheme
                    // handler in both branches, whether or not login is needed.
                    if (uri != null &&
                        mainActivity.getString(2131886552) == uri.scheme
                    ) {
                        mainActivity.customSchemeHandler.handle(uri)
                    } else {
                        mainActivity.resetNavigation()
                        mainActivity.loginFlow.start()
                    }
                } else {
                    if (uri != null &&
                        mainActivity.getString(2131886552) == uri.scheme
                    ) {
                        mainActivity.customSchemeHandler.handle(uri)
                    } else {
                        mainActivity.linkRouter.route(uri)
                    }
                }
            }
            1 -> {
                val callback = task as HandlerThreadTask
                val holder = (target as WhiteLabelMainActivity).locationPermissionRequest
                val application = holder.application as WhiteLabelApplication
                // Location permissions are asked for only once, after the configuration is loaded
                if (!application.locationPermissionRequested && application.config.isLoaded()) {
                    // The flag is set before any check or request. Later runs skip this block even
                    // if the request is refused or never completes.
                    application.locationPermissionRequested = true
                    val permissionCallback = holder.resultCallback as PermissionCallback
                    // When location is already granted, the callback gets true without prompting.
                    if (!application.permissionHelper.hasLocationPermission()) {
                        val activity = holder.activity as WhiteLabelMainActivity
                        // The system dialog is requested only when neither coarse nor fine
                        // location needs a rationale. Otherwise the rationale text is shown
                        // instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                "android.permission.ACCESS_COARSE_LOCATION"
                            )
                            && !ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                "android.permission.ACCESS_FINE_LOCATION"
                            )
                        ) {
                            xd.d_2.a.b("Requesting permissions now")
                            val includeBackground = application.resources.getBoolean(2131034117)
                            val resultCallback = PermissionResultCallback(permissionCallback, 16)
                            val permissions = ArrayList<String>()
                            permissions.add("android.permission.ACCESS_COARSE_LOCATION")
                            permissions.add("android.permission.ACCESS_FINE_LOCATION")
                            // Background location is added only on API 29, and only when the
                            // boolean resource allows it.
                            if (includeBackground && DeviceInfo.sdkInt == 29) {
                                permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                            }
                            val activityResultRegistry = activity.activityResultRegistry
                            val names = (Ua.p_2.C0(permissions) as Collection<String>).toTypedArray()
                            PermissionHelper.request(activityResultRegistry, resultCallback, *names)
                        } else {
                            val rationale = StringUtils.localized(application, 2131886332)
                            xd.d_2.a.b("checkPermissions() showing rationale...")
                            DisplayUtils.showMessage(application, rationale)
                            // This path reports true to the callback even though no permission was
                            // requested.
                            permissionCallback.invoke(true)
                        }
                    } else {
                        permissionCallback.invoke(true)
                    }
                }
                // The thread is stopped whether or not the permission block ran. If the weak
                // reference was already cleared, nothing is quit. quitSafely lets messages already
                // due finish before the looper stops.
                val thread = (callback.threadRef as WeakReference<*>).get() as HandlerThread?
                thread?.quitSafely()
            }
            2 -> {
                val request = target as ListRequest
                (request.listener as ListResultListener).onResult(request.key as String, task as List<*>)
            }
            3 -> {
                val verify = target as VerifyConsumerMessage
                val listener = task as HeroImageFragment
                // Categories 3, 9, 12 and 18 share one order: a success string, else the server's
                // error message, else a fallback string.
                if (verify.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showMessage(listener.context, listener.getString(2131886480))
                } else {
                    val message = verify.errorMessage
                    if (message != null) {
                        DisplayUtils.showMessage(listener.context, message)
                    } else {
                        DisplayUtils.showMessage(listener.context, listener.getString(2131886478))
                    }
                }
            }
            4 -> {
                val fragment = target as InvitesFragment
                val TABLE = fragment.adapter
                if (TABLE != null) {
                    val incoming = task as ArrayList<Displayable>
                    xd.d_2.a.j("Base adapter updated with list of size:${incoming.size} is on ui thread:${Thread.currentThread() == Looper.getMainLooper().thread}")
                    incoming.iterator().forEach {
                        xd.d_2.a.j("Update >> %s", it)
                    }
                    // The list is cleared first. If the fragment reference is gone and the adapter
                    // is not pending, it stays empty.
                    TABLE.displayables.clear()
                    // While pending, items are added unfiltered. Otherwise they pass through
                    // filterDisplayables.
                    if (TABLE.pending) {
                        TABLE.displayables.addAll(incoming)
                    } else {
                        val existingFragment = TABLE.fragmentRef.get() as InvitesFragment?
                        existingFragment?.let {
                            TABLE.displayables.addAll(StringUtils.filterDisplayables(incoming, it.getWhiteLabelApplication()))
                        }
                    }
                    TABLE.d()
                    // The list/empty decision uses the incoming size, not the size after
                    // filtering.
                    if (incoming.size > 0) {
                        fragment.showList()
                    } else {
                        fragment.listView?.visibility = View.GONE
                        fragment.emptyView?.visibility = View.VISIBLE
                    }
                }
            }
            5 -> {
                val DELETE = (target as ProfileFragment).adapter
                if (DELETE != null) {
                    var position: Int = 0
                    val existingDisplayables = DELETE.displayables
                    val itemSize = existingDisplayables.size
                    val newItem = task as Displayable
                    var found = -1
                    // Linear search by identifier; only the first match is removed. When nothing
                    // matches, the list is unchanged and only a warning is logged.
                    while (position < itemSize) {
                        if ((existingDisplayables[position] as Displayable).identifier() == newItem.identifier()) {
                            found = position
                            break
                        }
                        position++
                    }
                    if (found > -1) {
                        xd.d_2.a.j("Removing item at pos:%s", found)
                        existingDisplayables.removeAt(found)
                        DELETE.a.e(found, 1)
                    } else {
                        xd.d_2.a.m("Could not remove displayable: $newItem" + "as not found in adapter list!")
                    }
                }
            }
            6 -> {
                val PUT = (target as OfferListFragment).adapter
                if (PUT != null) {
                    val newItem = task as Displayable
                    xd.d_2.a.j("update with displayable:%s", newItem)
                    val newDisplayableList = ArrayList<Displayable>()
                    var itemExists = -1
                    val displayables = PUT.displayables
                    // Every item with a matching identifier is replaced. itemExists ends at the
                    // last match, and only that position is reported to the adapter.
                    displayables.forEachIndexed { position, item ->
                        val displayable = item as Displayable
                        if (displayable.identifier() == newItem.identifier()) {
                            itemExists = position
                            newDisplayableList.add(newItem)
                        } else {
                            newDisplayableList.add(displayable)
                        }
                    }
                    val adapter = PUT.a
                    if (itemExists > -1) {
                        xd.d_2.a.b("Update item at pos:%s", itemExists)
                        displayables.clear()
                        displayables.addAll(newDisplayableList)
                        adapter.c(itemExists, null)
                    } else {
                        xd.d_2.a.b("Update (inserting new) item at pos:%s", itemExists)
                        displayables.add(0, newItem)
                        adapter.d()
                    }
                    if (!displayables.isEmpty()) {
                        val fragment = PUT.fragmentRef.get() as InvitesFragment?
                        fragment?.showList()
                    }
                }
            }
            7 -> {
                val adapter = (target as RewardListFragment).adapter
                if (adapter != null) {
                    adapter.items.clear()
                    // Items are replaced in place, so the adapter keeps the same list instance.
                    adapter.items.addAll(task as List<*>)
                    DisplayUtils.runOnUiThread(TaskRunnable(adapter, 5))
                    adapter.d()
                }
            }
            8 -> {
                val dialogView = (target as MessageDialogFragment).messageView
                // Nothing is sent when the message view does not exist.
                if (dialogView != null) {
                    dialogView.sendAccessibilityEvent(8)
                }
            }
            9 -> {
                val verify = target as HeroImageFragment2
                val type = task as VerifyConsumerMessage
                if (type.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showMessage(verify.context, verify.getString(2131886281))
                } else {
                    val message = type.errorMessage
                    if (message != null) {
                        DisplayUtils.showMessage(verify.context, message)
                    } else {
                        DisplayUtils.showMessage(verify.context, verify.getString(2131886415))
                    }
                }
            }
            10 -> {
                val it = target as EditText
                // Focus is requested before the keyboard call so the soft input targets this
                // field. toggleSoftInput hides the keyboard if it is already shown. With
                // SHOW_FORCED it stays open until hidden explicitly.
                it.requestFocus()
                val activity = (task as InputFragment).mainActivity as WhiteLabelMainActivity?
                activity?.let {
                    val inputMethod = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                }
            }
            11 -> {
                val view = target as ProfileFragment
                val verify = task as VerifyConsumerMessage
                if (verify.type == VerifyConsumerMessage.Type.SUCCESS) {
                    // Only EMAIL and PHONE_NUMBER show a message; other verification types show
                    // nothing, but the sync still runs.
                    when (verify.verificationType) {
                        VerifyConsumerMessage.VerificationType.EMAIL -> {
                            DisplayUtils.showMessageRes(view.context, 2131886471)
                        }
                        VerifyConsumerMessage.VerificationType.PHONE_NUMBER -> {
                            DisplayUtils.showMessageRes(view.context, 2131886482)
                        }
                        else -> {
                        }
                    }
                    xd.d_2.a.b("Executing reloadFromServer()")
                    view.getWhiteLabelApplication().apply {
                        sdk.syncWithServer(WalletSearchListener(this))
                        xd.d_2.a.j("Starting swipe refreshing")
                        // The refresh spinner is started only when the layout exists. The server
                        // sync runs either way.
                        when (view.swipeRefreshLayout) {
                            null -> {
                            }
                            else -> {
                                DisplayUtils.runOnUiThread(SwipeRefreshTask(view, 0))
                            }
                        }
                    }
                } else {
                    val message = verify.errorMessage
                    if (message != null) {
                        DisplayUtils.showMessage(view.context, message)
                    } else {
                        DisplayUtils.showMessageRes(view.context, 2131886479)
                    }
                }
            }
            12 -> {
                val it = target as OfferDetailFragment2
                val message = task as VerifyConsumerMessage
                if (message.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showMessage(it.context, it.getString(2131886480))
                } else {
                    val error = message.errorMessage
                    if (error != null) {
                        DisplayUtils.showMessage(it.context, error)
                    } else {
                        DisplayUtils.showMessage(it.context, it.getString(2131886478))
                    }
                }
            }
            13 -> {
                val it = target as RegistrationFormFragment
                val application = it.getWhiteLabelApplication()
                // The cancellation is tracked even when there is no activity to navigate with.
                if (application != null) {
                    application.analytics.track(
                        AnalyticsEvent.REGISTRATION_CANCELLED,
                        null
                    )
                }
                val activity = it.mainActivity as WhiteLabelMainActivity?
                if (activity != null) {
                    StringUtils.hideKeyboard(activity)
                    val screen = task as HeroImage?
                    if (screen != null && screen.screen != null) {
                        activity.navigation.remove(it)
                        activity.navigation.showHeroImage(screen)
                    }
                }
            }
            14 -> {
                val it = target as RegistrationFormFragment
                // The listener is tied to the view lifecycle, so it is dropped when the view is
                // destroyed. Categories 14 and 16 use the same key, and the later registration
                // replaces the earlier one.
                it.parentFragmentManager.setFragmentResultListener(
                    RegistrationFormFragment.REQUEST_KEY,
                    it.viewLifecycleOwner,
                    task as ResultCallbackAdapter
                )
            }
            15 -> {
                val message = target as RegistrationFormFragment
                val confirmation = task as VerifyConsumerMessage
                if (confirmation.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showMessage(message.context, message.getString(2131886281))
                } else {
                    DisplayUtils.showVerificationError(2131886415, confirmation, message.context)
                }
            }
            16 -> {
                val registration = target as RegistrationFormFragment
                registration.parentFragmentManager.setFragmentResultListener(
                    RegistrationFormFragment.REQUEST_KEY,
                    registration.viewLifecycleOwner,
                    task as RegistrationResultListener
                )
            }
            17 -> {
                val view = target as SiteMapFragment
                val entry = task as Site
                // The site is selected before the map is centered on it.
                view.selectSite(entry)
                view.centerOnSite(entry)
            }
            18 -> {
                val message = task as VerifyConsumerMessage
                val activity = target as WhiteLabelMainActivity
                if (message.type == VerifyConsumerMessage.Type.SUCCESS) {
                    DisplayUtils.showMessage(activity, StringUtils.localized(activity, 2131886281))
                } else {
                    val error = message.errorMessage
                    if (error != null) {
                        DisplayUtils.showMessage(activity, error)
                    } else {
                        DisplayUtils.showMessage(activity, StringUtils.localized(activity, 2131886415))
                    }
                }
            }
            19 -> {
                val fragment = target as MainNavigator
                xd.d_2.a.b("Showing home now!")
                // The current screen is set to HOME and the drawer closed before either home
                // variant is shown.
                fragment.mainActivity.navigation.setCurrentScreen(HeroImageScreen.HOME)
                fragment.closeDrawer()
                val screen = task as HeroImage?
                if (screen != null) {
                    fragment.mainActivity.dismissOverlays()
                    fragment.heroImageController.show(screen, DisplayAttributes.of(screen))
                } else {
                    fragment.showDefaultHome()
                }
            }
            20 -> {
                val fragment = target as MainNavigator
                val manager = fragment.mainActivity.supportFragmentManager
                // The tag check keeps a second site dialog from opening while one is present.
                if (manager.findFragmentByTag("CHOOSE_FAVORITE_SITE") == null) {
                    // If the configuration is not loaded, the site counts as not required, so the
                    // dialog is cancelable and gets a secondary action.
                    val siteRequired = fragment.application.config.isLoaded()
                        && fragment.application.config.getSettings().getRequiredFields().contains("site")
                    val type = SelectionDialogType.SITE
                    val arguments = Bundle()
                    val contents = ArrayList<Parcelable>()
                    val selected = arrayListOf<Parcelable>()
                    // Entries from Ua.x_2.d come first in the list, ahead of the site items.
                    contents.addAll(Ua.x_2.d as Collection<Parcelable>)
                    arguments.putInt("items_before_editor", 12)
                    arguments.putString("dialog_type", type.name)
                    arguments.putString(
                        "dialog_title",
                        StringUtils.localized(fragment.application, 2131886342)
                    )
                    arguments.putString(
                        "dialog_message",
                        StringUtils.localized(fragment.application, 2131886341)
                    )
                    val siteParcelables = task as ArrayList<Parcelable>
                    val siteContent = SiteUtils.toListItems(fragment.application, siteParcelables)
                    contents.addAll(siteContent)
                    arguments.putString(
                        "dialog_action_primary",
                        StringUtils.localized(fragment.application, 2131886084)
                    )
                    arguments.putString(
                        "dialog_selection_mode",
                        "SELECT_ROW"
                    )
                    notify = !siteRequired
                    arguments.putString("dialog_label", "CHOOSE_FAVORITE_SITE")
                    val callbackKey = MainNavigator.SITE_REQUEST_KEY
                    arguments.putString("dialog_request_key", callbackKey)
                    val resultKey = MainNavigator.SITE_RESULT_KEY
                    arguments.putString("dialog_result_key", resultKey)
                    // The result listener is registered even when the dialog is not shown below.
                    manager.setFragmentResultListener(callbackKey, fragment.mainActivity, FavoriteSiteResultListener(fragment))
                    if (!siteRequired) {
                        arguments.putString(
                            "dialog_action_secondary",
                            StringUtils.localized(fragment.application, 2131886161)
                        )
                    }
                    // The dialog opens only with at least one site and a logged-in consumer.
                    if (siteParcelables.isNotEmpty()
                        && fragment.application.sdk.getConsumer() != null
                    ) {
                        val selectionDialog = SelectionDialogFragment().apply {
                            isCancelable = notify
                            // The local bundle shadows the fragment's arguments inside apply. The
                            // lists go into the local bundle, which is then copied into the
                            // fragment.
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
                        selectionDialog.C0(manager, "CHOOSE_FAVORITE_SITE")
                    }
                }
            }
            21 -> {
                val verify = target as VerifyConsumerListener
                val task = task as VerifyConsumerMessage
                if (task.type == VerifyConsumerMessage.Type.SUCCESS) {
                    // Same messages as category 11, but without the server sync or refresh.
                    when (task.verificationType) {
                        VerifyConsumerMessage.VerificationType.EMAIL -> {
                            DisplayUtils.showMessageRes(verify.navigator.application.applicationContext, 2131886471)
                        }
                        VerifyConsumerMessage.VerificationType.PHONE_NUMBER -> {
                            DisplayUtils.showMessageRes(verify.navigator.application.applicationContext, 2131886482)
                        }
                        else -> {
                        }
                    }
                } else {
                    val error = task.errorMessage
                    if (error != null) {
                        DisplayUtils.showMessage(verify.navigator.application.applicationContext, error)
                    } else {
                        DisplayUtils.showMessageRes(verify.navigator.application.applicationContext, 2131886479)
                    }
                }
            }
            22 -> {
                notifyListeners()
            }
            23 -> {
                val view = target as G2.t
                val work = task as Q2.k_2
                val endBlock = {
                    if (view.F.d is Q2.a_2) {
                        work.cancel(true)
                    }
                }
                endBlock.invoke()
            }
            24 -> {
                val it = target as G7.b_2
                val task = task as CountDownLatch
                // Any exception from scheduling is swallowed.
                try {
                    val transport = it.h
                    val job = (transport.n as i5.j_2).b(f5.d_2.HIGHEST)
                    i5.q_2.a().d.a(job, 1)
                } catch (ex: Exception) {
                }
                // countDown runs even after a failure, so a thread waiting on the latch is not
                // blocked forever.
                task.countDown()
            }
            25 -> {
                val it = target as H2.d_2
                val task = task as G2.k_2
                (it.k as oa.d_2).t(task, 3)
            }
            26 -> {
                val it = target as TextChangeListener
                val filter = it.editor as CustomPasswordEditor
                CustomPasswordEditor.showValidationResult(filter, filter.validate(task as CharSequence))
            }
            27 -> {
                val it = target as List<L2.b_2>
                val task = task as M2.f_2
                it.forEach { listener ->
                    listener.a(task.e)
                }
            }
            28 -> {
                val it = target as P2.p_2
                val task = task as Q2.k_2
                val endBlock = {
                    if (it.d.d !is Q2.a_2) {
                        task.l(it.n.a())
                    } else {
                        task.cancel(true)
                    }
                }
                endBlock.invoke()
            }
            else -> {
                val it = target as ConstraintTrackingWorker
                val task = task as l7.b_2
                synchronized(it.q) {
                    when (it.r) {
                        true -> it.t.j(F2.n_2())
                        false -> it.t.l(task)
                    }
                }
            }
        }
    }
}
