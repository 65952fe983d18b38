/*
 * Turns push payloads, deep-link URIs and hero images into navigation calls on a MainNavigator.
 * forwardUri parses the path into a screen and a resource and tries a cached hero image first.
 * Otherwise it builds a PushHolder for forwardRequest, which may remap the target to the menu bar
 * through a cached hero image before calling forwardToScreen. forwardToScreen dispatches on the
 * screen name. When a key is not in the ConfigStore cache, it sends a search through the delegate
 * with a result handler that carries this forwarder and a numeric mode. The activity and navigator
 * are held weakly, so a missing navigator makes forwardToScreen return false.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.net.Uri
import app.camera.MainNavigator
import app.push.DialogForwardAction
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes
import app.config.ConfigStore
import push.PushHolder
import push.PushSource
import logging.Log2
import java.lang.ref.WeakReference
import java.net.URL
import java.util.ArrayList
import java.util.Locale

/**
 * Helper class for forwarding 'requests' to the [MainNavigator].
 */
class DeepLinkForwarder(activity: WhiteLabelMainActivity, navigator: MainNavigator, val searchService: BranovanSdkDelegate, val poshCache: ConfigStore) {

    /**
     * Weak references let the activity and navigator be collected while searches are pending, so
     * each get() here can return null.
     */
    val activityRef = WeakReference(activity)
    val navigatorRef = WeakReference(navigator)
    /**
     * A single listener, built once, is shared by every tag search sent from the TAG branch and
     * receives this forwarder.
     */
    val searchCallback = BrowseTagResultListener(this)

    /**
     * Forwards to the destination described by the given request.
     */
    fun forwardRequest(request: PushHolder): Boolean {
        // Holds either the incoming request or a copy rewritten for the menu bar. The caller's
        // PushHolder is left unchanged.
        var mutableReadRequest = request
        var screen = request.screen
        var attributes = DisplayAttributes.emptyAttributes()
        var resource = request.resource

        // If a screen has been specified in the request.
        if (screen != null) {
            // Attempt to find the matching screen value from the string
            val itemType = HeroImageScreen.values().firstOrNull { it.name.equals(screen, true) }

            // If we have found the screen value.
            if (itemType != null) {
                // Attempt to find a matching cached hero image.
                val listItem = HeroImageHelper.findMenuImage(poshCache, itemType, resource)

                // If we have found a hero image in the cache.
                if (listItem != null) {
                    // Forward through the menu bar using the hero image key.
                    attributes = DisplayAttributes.forHeroImage(listItem)
                    // Example: screen "wallet" with a cached hero image keyed "h1" becomes screen
                    // MENUBAR with resource "h1". forwardToScreen then takes the MENUBAR branch
                    // and opens that menu image by key.
                    screen = HeroImageScreen.MENUBAR.name
                    resource = listItem.heroImageKey
                    mutableReadRequest = request.copy(screen = screen)
                    // A null hero key is stored as an empty string in the copied request.
                    mutableReadRequest = mutableReadRequest.copy(resource = resource ?: "")
                }
            }
        }

        // Shadows the parameter so the rest of the method reads only the possibly rewritten
        // request.
        val request = mutableReadRequest
        // screenTitle wins over title when both are set.
        val title = request.screenTitle ?: request.title
        val action = request.action
        // Expanded requests go to the dialog branch before any screen name is considered.
        val isDialog = request.expanded
        val notify = request.isPost
        // The local screen and resource are passed rather than the request's own fields, so a
        // MENUBAR remap takes effect. Action, title and flags still come from the request.
        return forwardToScreen(request, attributes, isDialog, screen, action, resource, title, notify)
    }

    /**
     * Forwards users to the location described by the given values.
     *
     * @param request the request to forward, or null.
     * @param attributes the attributes to display, or null.
     * @param launchDialog if true, launches the active dialog.
     * @param screen the screen to use.
     * @param action the action to use.
     * @param resource the resource key to use.
     * @param title the title to set.
     * @param notify passed on when opening a web page.
     * @return true if forwarding was handled.
     */
    fun forwardToScreen(request: PushHolder?, attributes: DisplayAttributes?, launchDialog: Boolean, screen: String?, action: String?, resource: String?, title: String?, notify: Boolean): Boolean {
        // Branches that cannot proceed set this to false, which triggers a single retry screen at the
        // end.
        var success = true
        // Read once for the synchronous branches. The search branches read the reference again
        // when building their handlers.
        val navigator = navigatorRef.get()

        Log2.logger.debug("Forwarding with dialog:" + launchDialog + " screen:" + screen + " action:" + action + " resource:" + resource + " navigator:" + navigator)
        // Null attributes become empty ones, so each navigator call below that takes attributes
        // gets a non-null value.
        val displayAttributes = attributes ?: DisplayAttributes.emptyAttributes()
        if (navigator != null) {
            var list: ArrayList<Displayable>?
            if (launchDialog) {
                // The navigator receives a DialogForwardAction that wraps this forwarder. No
                // screen branch runs, and success stays true.
                navigator.showPushMessage(DialogForwardAction(this, request, false), request!!)

            } else if (screen == null && action != null) {
                // An action without a screen is only logged. Success stays true, so no retry
                // screen appears.
                Log2.logger.debug("unknown/unhandled action (or missing data) action:$action resource:$resource")
            } else if (screen == null && action == null) {
                val message = "Cannot handle forwarding for null screen and no action"
                Log2.logger.warn(message)
                // Retry is shown here directly and success stays true, so retry is not shown
                // a second time below.
                navigator.onScreenResourceForwardingFailed()
            } else {
                Log2.logger.debug("The screen is:$screen and resource:$resource")
                // Screen names are compared against HeroImageScreen enum names ignoring case, so
                // "offer" and "OFFER" both match.
                if (screen.equals(HeroImageScreen.OFFER.name, true)) {
                    // A null or blank key fails this branch, which leads to the single retry call
                    // at the end.
                    if (resource.isNullOrBlank()) {
                        success = false
                    } else if (resource != null) {
                        Log2.logger.debug("Browsing to offer with offerKey: %s", resource)
                        val offerKey = resource
                        // The cache is tried first. Only a miss sends a nearby search, and its
                        // handler gets mode 0.
                        val offer = poshCache.findOffer(offerKey)
                        if (offer == null) {
                            Log2.logger.debug("Could not find offer in posh cache, will browse against server")
                            Log2.logger.debug("Browsing offer with key: %s", resource)
                            val search = Search.Builder()
                            search.addType(SearchResourceTypes.nearbyType())
                            search.setSearchText(resource)
                            // The result arrives later through the handler, so this method returns
                            // true before anything is shown.
                            searchService.search(SearchResultHandler(this, navigatorRef.get(), displayAttributes, 0), search.build())
                        } else {
                            Log2.logger.debug("now going to show offer that was found")
                            val validNav = navigatorRef.get()
                            if (validNav != null) {
                                validNav.showItemDetails(Displayable.wrap(offer), displayAttributes)
                            } else {
                                Log2.logger.debug("Cannot show offer as navigator reference null!")
                            }
                        }
                    } else {
                        Log2.logger.debug("Cannot browse offer with null key")
                    }
                } else if (screen.equals(HeroImageScreen.WEB.name, true) || screen.equals(HeroImageScreen.FACEBOOK.name, true) || screen.equals(HeroImageScreen.TWITTER.name, true)) {
                    if (resource.isNullOrBlank()) {
                        success = false
                    } else {
                        Log2.logger.debug("Forwarding to web url: %s", resource)
                        try {
                            // URL throws for strings without a known protocol, such as
                            // "example.com/page". The catch below turns that into a failed
                            // forward.
                            val linkUrl = URL(resource)
                            // The host, not the screen name, picks the target. A WEB screen with a
                            // facebook.com link goes to showLink, and a TWITTER screen with any
                            // other host goes to openUrl.
                            if (linkUrl.host.endsWith("twitter.com")) {
                                // The title falls back to the screen name. The screen is non-null
                                // here because both null-screen cases were handled earlier.
                                navigator.openTwitter(title ?: screen!!, resource, displayAttributes)
                            } else if (linkUrl.host.endsWith("instagram.com")) {
                                navigator.openInstagram(title ?: screen!!, resource, displayAttributes)
                            } else if (linkUrl.host.endsWith("facebook.com")) {
                                navigator.showLink(title ?: screen!!, resource, displayAttributes)
                            } else {
                                // Only the generic URL path passes notify on to the navigator.
                                navigator.openUrl(title ?: screen!!, resource, notify, displayAttributes)
                            }
                        } catch (ext: Exception) {
                            Log2.logger.error(ext, "Invalid url")
                            success = false
                        }

                    }
                } else if (screen.equals(HeroImageScreen.WALLET.name, ignoreCase = true)) {
                    navigator.showWallet(displayAttributes)
                } else if (screen.equals(HeroImageScreen.LOYALTY.name, ignoreCase = true) || screen.equals(HeroImageScreen.POINT.name, ignoreCase = true)) {
                    if (resource.isNullOrBlank()) {
                        success = false
                    } else {
                        // First searches a snapshot of the "list.mystuff" cache list for a loyalty
                        // scheme whose key equals the resource. Items that are not loyalty schemes
                        // yield a null key and are skipped.
                        list = ArrayList(poshCache.getList<Displayable>("list.mystuff"))
                        var result: Displayable? = null
                        for (item in list) {
                            val value = if (item.isLoyaltyScheme()) item.item as LoyaltyScheme else null
                            val key = value?.loyaltySchemeKey
                            if (key != null) {
                                if (resource == key) {
                                    result = item
                                    break
                                }
                            }
                        }

                        // On a miss, each cached tag's search results are scanned in turn, and
                        // scanning stops at the first match.
                        if (result == null) {
                            val cachedTags = ArrayList(poshCache.tags)
                            val tagIterator = cachedTags.iterator()
                            while (tagIterator.hasNext()) {
                                val tag = tagIterator.next()
                                list = ArrayList(poshCache.getSearchDisplayables(tag.name))
                                for (item in list) {
                                    val value = if (item.isLoyaltyScheme()) item.item as LoyaltyScheme else null
                                    val key = value?.loyaltySchemeKey
                                    if (key != null) {
                                        if (resource == key) {
                                            result = item
                                            break
                                        }
                                    }
                                }
                                // The inner break only ends the current tag's list, so this break
                                // is what leaves the tag loop once a match is found.
                                if (result != null) break
                            }
                            // A nearby search with mode 1 is sent only when neither cache holds
                            // the scheme. result then stays null, so the let below does nothing.
                            if (result == null) {
                                val search = Search.Builder()
                                search.addType(SearchResourceTypes.nearbyType())
                                search.setSearchText(resource)
                                searchService.search(
                                    SearchResultHandler(this, navigatorRef.get(), displayAttributes, 1),
                                    search.build()
                                )
                            }
                        }
                        result?.let {
                            val validNav = navigatorRef.get()
                            // The match is rewrapped from its underlying model before the item
                            // menu is shown. Nothing is shown if the navigator has been collected.
                            validNav?.showItemMenu(Displayable.wrap(it.item), displayAttributes)
                        }
                    }
                } else if (screen.equals(HeroImageScreen.HOME.name, ignoreCase = true)) {
                    navigator.showHomePage()
                } else if (screen.equals(HeroImageScreen.BROWSE.name, ignoreCase = true)) {
                    navigator.showBrowse()
                } else if (screen.equals(HeroImageScreen.TAG.name, ignoreCase = true)) {
                    if (resource.isNullOrBlank()) {
                        success = false
                    } else {
                        // A cached tag is shown directly. Otherwise a tag-type search goes to the
                        // shared searchCallback.
                        val tag = poshCache.findTag(resource)
                        if (tag != null) {
                            val valNav = navigatorRef.get()
                            valNav?.showTag(tag)
                        } else {
                            val search = Search.Builder()
                            search.addType(SearchResourceTypes.tagType())
                            search.setSearchText(resource)
                            searchService.search(searchCallback, search.build())
                        }
                    }
                } else if (screen.equals(HeroImageScreen.LOCATION.name, ignoreCase = true)) {
                    if (resource.isNullOrBlank()) {
                        // Without a resource, the first cached site is shown. With no cached
                        // sites, a site search is sent around the current location.
                        val sites = poshCache.sites
                        if (sites.size == 0)
                        {
                            // The activity supplies the application, and through it the location
                            // provider. If the activity is gone, the forward fails.
                            val valid = activityRef.get()
                            if (valid == null) {
                                success = false
                            } else {
                                val search = Search.Builder()
                                search.addType(SearchResourceTypes.siteType())
                                search.setLocation((valid.application as WhiteLabelApplication).locationProvider!!.location)
                                // Page size comes from the "pageSize" configuration key and
                                // defaults to 20. The search radius also comes from configuration.
                                search.setSize(poshCache.configuration.configuration.getInt("pageSize", 20))
                                search.setDistance(poshCache.configuration.searchRadius)
                                // Mode 4 marks this search as a nearest-site lookup with no key.
                                searchService.search(SearchResultHandler(this, navigatorRef.get(), displayAttributes, 4), search.build())
                            }
                        }
                        else
                        {
                            // When several sites are cached, only the first one is used.
                            val key = sites[0].siteKey
                            showSite(key, displayAttributes)
                        }
                    } else {
                        showSite(resource, displayAttributes)
                    }
                } else if (screen.equals(HeroImageScreen.MAP.name, ignoreCase = true)) {
                    navigator.showMap(displayAttributes)
                } else if (screen.equals(HeroImageScreen.ACCOUNT.name, ignoreCase = true)) {
                    navigator.openAccount()
                } else if (screen.equals(HeroImageScreen.BARCODE.name, ignoreCase = true)) {
                    navigator.showBarcode()
                } else if (screen.equals(HeroImageScreen.HERO.name, ignoreCase = true)) {
                    if (resource.isNullOrBlank()) {
                        success = false
                    } else {
                        Log2.logger.debug("Browsing for hero: $resource")
                        // The resource is compared with heroImageKey using equals, so case matters
                        // here, unlike for screen names.
                        val heroImages: List<HeroImage>? = poshCache.getList<HeroImage>("list.heroimages")
                        val heroImage = heroImages?.firstOrNull { it.heroImageKey.equals(resource) }
                        if (heroImage != null) {
                            //Has been found in posh cache.
                            Log2.logger.debug("Found hero, now forwarding")
                            // A found hero is opened as a menu image when one matches its screen
                            // and resource. Otherwise forwardHeroImage forwards its own screen and
                            // resource back into forwardToScreen.
                            val image = HeroImageHelper.findMenuImage(poshCache, heroImage.screen, heroImage.resource)
                            val valid = navigatorRef.get()
                            if (image != null && valid != null) {
                                valid.openHero(image)
                            } else {
                                forwardHeroImage(heroImage, displayAttributes)
                            }
                        } else {
                            //Has not been found in posh cache.
                            Log2.logger.debug("Hero NOT found, now going to search")
                            val search = Search.Builder()
                            search.addType(SearchResourceTypes.heroImageType())
                            search.setSearchText(resource)
                            search.setDistance(10000.0)
                            // Handler mode 3 marks a hero-image search.
                            searchService.search(
                                SearchResultHandler(this, navigatorRef.get(), displayAttributes, 3),
                                search.build())
                        }
                    }
                } else if (screen.equals(HeroImageScreen.PROMOTION.name, ignoreCase = true)) {
                    // PROMOTION shows a message titled with the title or the screen name and
                    // ignores the resource.
                    navigator.showMessage(title ?: screen!!, displayAttributes)
                } else if (screen.equals(HeroImageScreen.RESET_PASSWORD.name, ignoreCase = true)) {
                    // A missing resource becomes "" rather than failing the forward. The same
                    // holds for VERIFICATION below.
                    navigator.showPasswordEntry(resource.orEmpty())
                } else if (screen.equals(HeroImageScreen.VERIFICATION.name, ignoreCase = true)) {
                    navigator.verifyConsumer(resource.orEmpty())
                } else if (screen.equals(HeroImageScreen.INVITE.name, ignoreCase = true)) {
                    navigator.showInvites()
                } else if (screen.equals(HeroImageScreen.MEMBERSHIP.name, ignoreCase = true)) {
                    // The membership card is shown only while the activity is still reachable.
                    // Otherwise nothing happens and success stays true.
                    val valid = activityRef.get()
                    if (valid != null) {
                        navigator.showMembershipCard()
                    }
                } else if (screen.equals(HeroImageScreen.MENUBAR.name, true) && !resource.isNullOrBlank()) {
                    Log2.logger.debug("Browsing for menu: %s", resource)
                    val list = HeroImageHelper.findMenuImageByKey(poshCache,resource)
                    if (list != null) {
                        Log2.logger.debug("Found menu, now forwarding")
                        val valNav = navigatorRef.get()
                        valNav?.openHero(list)
                    } else {
                        Log2.logger.debug("Menu NOT found, now going to search")
                        val search = Search.Builder()
                        search.addType(SearchResourceTypes.menuImageType())
                        search.setSearchText(resource)
                        search.setDistance(10000.0)
                        // The handler gets the navigator read at the start of this method, not a
                        // reference read again.
                        searchService.search(
                            MenuSearchResultHandler(this, navigator),
                            search.build()
                        )
                    }
                } else {
                    // Unrecognised screen names fail the forward.
                    success = false
                }
            }
            // Every failing branch that has a navigator shares this one retry call.
            if (!success) {
                navigator.onScreenResourceForwardingFailed()
            }
        } else {
            Log2.logger.debug("Cannot forward as navigator is null!")
            // With no navigator, nothing can show a retry screen, so the method only returns
            // false.
            success = false
        }
        // True means a branch handled the request, including searches whose results are still
        // pending. It does not mean a screen was shown.
        return success
    }

    /**
     * Shows a cached site by key. On a miss it sends a site search with mode 2. A cached site is
     * not shown if the navigator has been collected.
     */
    fun showSite(siteKey: String?, attributes: DisplayAttributes?) {
        val site = this.poshCache.findSite(siteKey)
        val navigator = this.navigatorRef.get()
        if (site != null) {
            navigator?.showLocation(Displayable.wrap(site), attributes ?: DisplayAttributes.emptyAttributes())
        } else {
            val search = Search.Builder()
            search.addType(SearchResourceTypes.siteType())
            search.setSearchText(siteKey)
            search.setDistance(10000.0)
            searchService.search(
                SearchResultHandler(this, navigatorRef.get(), attributes, 2),
                search.build()
            )
        }
    }

    /**
     * Forwards to the destination of the given [HeroImage].
     */
    public fun forwardHeroImage(hero: HeroImage?, displayAttributes: DisplayAttributes?): Boolean {
        // A null hero returns false and shows no retry screen.
        var success = false
        if (hero != null) {
            //Forward to screen.
            success = forwardToScreen(
                request = null,
                attributes = displayAttributes,
                launchDialog = false,
                screen = hero.screen?.name,
                action = null,
                resource = hero.resource,
                notify = hero.isPost,
                title = hero.screenTitle)
        }
        // Otherwise the result is whatever forwardToScreen returned for the hero's screen and
        // resource.
        return success
    }

    /**
     * Processes and forwards a Uri received as part of a deep link payload.
     */
    public fun forwardUri(uri: Uri?) {
        // Does nothing for a null Uri or one without path segments.
        if (uri != null && uri.pathSegments != null) {
            val segments = uri.pathSegments
            val size = segments.size
            Log2.logger.debug("Path segments: %s count: %s", segments, size)
            // Example: the path "/x/offer/abc" gives segments ["x","offer","abc"], so the screen
            // is "offer" and the resource is "abc". The first segment is ignored.
            val screenString = if (size > 1) segments[1] else null
            val resourceString = if (size > 2) segments[2] else null

            Log2.logger.debug("Got screen: %s resource: %s", screenString, resourceString)
            var screen = if (screenString != null) {
                try {
                    // Locale.ENGLISH keeps uppercasing independent of the device locale. An
                    // unknown name throws, which is caught below, leaving the screen null and the
                    // URI ignored.
                    HeroImageScreen.valueOf(screenString.uppercase(Locale.ENGLISH))
                } catch (e: Exception) {
                    Log2.logger.error(e, "No such screen value: %s", screenString)
                    null
                }
            } else {
                null
            }

            var displayDef: HeroImage? = null
            // Look for a cached hero image for the screen first.
            if (screen != null) {
                val activity = activityRef.get()
                // A collected activity leaves no application, so no cached hero image is looked up.
                val context = activity?.application as WhiteLabelApplication?
                if (context != null) {
                    // MENUBAR looks up a menu image by key, and only when a resource is present.
                    // Other screens look up by screen and optional resource.
                    if (screen == HeroImageScreen.MENUBAR) {
                        if (resourceString != null) {
                            displayDef = HeroImageHelper.findMenuImageByKey(context.dataStore!!, resourceString)
                        }
                    } else {
                        displayDef = HeroImageHelper.findMenuImage(context.dataStore!!, screen, resourceString)
                    }

                    // A cached hero image is opened directly and ends the method. Without one, or
                    // without a navigator, the URI falls through to forwardRequest.
                    if (displayDef != null) {
                        val navigator = navigatorRef.get()
                        if (navigator != null) {
                            navigator.openHero(displayDef)
                            return
                        }
                    }
                }
                // The screen name is lowercased, which is fine because later matching ignores
                // case. A missing resource becomes "", the source is PUSH_MESSAGE, and every other
                // field is null or false.
                forwardRequest(PushHolder(screen.name.lowercase(), null, null, null, resourceString ?: "", null, null, null, null, false, false, PushSource.PUSH_MESSAGE, null))
            }
        }
    }
}
