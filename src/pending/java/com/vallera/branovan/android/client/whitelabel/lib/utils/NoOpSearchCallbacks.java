package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import cart.CartAction;
import app.core.ModeWrapper;
import app.hero.InviteDeleteCallback;
import app.camera.HomeView;
import notifications.BeaconNotificationFactory;
import app.push.DialogForwardAction;
import app.push.MyStuffDisplayables;

import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

/**
 * Every HomeView callback here is ignored and hasHeroImage always answers false, so this can stand
 * in wherever a HomeView is required but nothing should be shown or changed on screen. Because the
 * class is final and each method is final, it cannot be subclassed to react to one callback; a new
 * HomeView method must also be added here with an empty body or this class stops compiling.
 */
public final class NoOpSearchCallbacks implements HomeView {
    @Override
    public final void hideLoading() {
    }

    @Override
    public final void showHomeTabs() {
    }

    @Override
    public final void showMenu() {
    }

    @Override
    public final void hideMenu() {
    }

    @Override
    public final void showItemDetails(Displayable wrap, DisplayAttributes location) {
    }

    @Override
    public final void refreshContent() {
    }

    @Override
    public final void setRefreshing(boolean refreshing) {
    }

    /**
     * Always reports that no hero image is present, so a caller that checks this before
     * showHeroImage gets no image either way.
     */
    @Override
    public final boolean hasHeroImage(HeroImage heroImage) {
        return false;
    }

    @Override
    public final void showHeroImage(HeroImage heroImage) {
    }

    @Override
    public final void showEmptyState() {
    }

    @Override
    public final void hideEmptyState() {
    }

    @Override
    public final void showErrorState() {
    }

    @Override
    public final void showBanner(ModeWrapper modeWrapper) {
    }

    @Override
    public final void showOfferDialog(String title, String message, DisplayAttributes location) {
    }

    @Override
    public final void showDialogWithFlag(String title, String message, boolean flag, DisplayAttributes location) {
    }

    @Override
    public final void showSearchBar() {
    }

    @Override
    public final void hideSearchBar() {
    }

    @Override
    public final void showNavigation() {
    }

    @Override
    public final void hideNavigation() {
    }

    @Override
    public final void showWelcome() {
    }

    @Override
    public final void hideWelcome() {
    }

    @Override
    public final void showPicker(DisplayAttributes location) {
    }

    @Override
    public final void showInviteDialog(String title, String message, DisplayAttributes location) {
    }

    @Override
    public final void showSiteAction(Site site, String action) {
    }

    @Override
    public final void setScrollOffset(float offset) {
    }

    /**
     * Nothing is bound: the given ViewGroup is left as it is.
     */
    @Override
    public final void bindView(EmptyMarker emptyMarker, ViewGroup viewGroup) {
    }

    @Override
    public final void showInvite(Invite invite, InviteDeleteCallback inviteDeleteCallback) {
    }

    @Override
    public final void showMessage(String message, DisplayAttributes location) {
    }

    @Override
    public final void showSiteInfo(Site site) {
    }

    @Override
    public final void showLoyaltyCard() {
    }

    @Override
    public final void showHeroDetails(HeroImage heroImage) {
    }

    @Override
    public final void showSiteDetails(Site site) {
    }

    @Override
    public final void clearContent() {
    }

    @Override
    public final void resetContent() {
    }

    /**
     * No image is loaded, so the ImageView keeps whatever it already shows.
     */
    @Override
    public final void loadImage(Displayable wrap, ImageView imageView) {
    }

    @Override
    public final void showLink(String title, String link, DisplayAttributes location) {
    }

    @Override
    public final void showRetry() {
    }

    @Override
    public final void showPlaces(DialogForwardAction dialogForwardAction, BeaconNotificationFactory beaconNotificationFactory) {
    }

    @Override
    public final void dismissDialog() {
    }

    @Override
    public final void selectTab(int index) {
    }

    @Override
    public final void openScanner() {
    }

    @Override
    public final void showTitle(String title) {
    }

    @Override
    public final void showMapFor(String key, DisplayAttributes location) {
    }

    @Override
    public final void showFilter(DisplayAttributes location) {
    }

    @Override
    public final void showOfferFor(Displayable wrap, DisplayAttributes location) {
    }

    @Override
    public final void showLoyaltyScheme(LoyaltyScheme loyaltyScheme, Displayable menuToLink) {
    }

    @Override
    public final void showAccount() {
    }

    @Override
    public final void hideAccount() {
    }

    @Override
    public final void showList(DisplayAttributes location) {
    }

    @Override
    public final void showTutorial() {
    }

    @Override
    public final void showSplash() {
    }

    @Override
    public final void showMessageText(String message) {
    }

    @Override
    public final void showTerms() {
    }

    @Override
    public final void showDetail(MyStuffDisplayables myStuffDisplayables) {
    }

    @Override
    public final void showTag(Tag tag) {
    }

    @Override
    public final void showAbout() {
    }

    @Override
    public final void showCart(CartAction cartAction) {
    }

    @Override
    public final void showOffer(Offer offer, Displayable clientShop) {
    }

    @Override
    public final void hideOffer() {
    }

    @Override
    public final void showToast(String message) {
    }

    @Override
    public final void showItemMenu(Displayable wrap, DisplayAttributes location) {
    }

    @Override
    public final void loadItemImage(Displayable wrap, ImageView imageView, String imageUrl) {
    }
}
