/*
 * A HomeView in which every method does nothing, for callers that need a HomeView but must not
 * navigate or change the screen.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import app.callbacks.MutableRef;
import app.camera.HomeView;
import app.dialogs.LoggedOutAction;
import app.hero.InviteDeleteCallback;
import app.push.DialogForwardAction;
import app.push.MyStuffDisplayables;

import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

import push.PushHolder;

/**
 * Every HomeView callback here is ignored and onHeroImageClick always answers false, so this can
 * stand in wherever a HomeView is required but nothing should be shown or changed on screen.
 * Because the class is final and each method is final, it cannot be subclassed to react to one
 * callback; a new HomeView method must also be added here with an empty body or this class stops
 * compiling.
 */
public final class NoOpSearchCallbacks implements HomeView {
    /**
     * Nothing handles the click here.
     */
    @Override
    public final boolean onHeroImageClick(HeroImage heroImage) {
        return false;
    }

    @Override
    public final void onSiteAction(Site site, String value) {
    }

    @Override
    public final void onLoginComplete() {
    }

    @Override
    public final void showBarcode() {
    }

    @Override
    public final void showItemDetails(Displayable wrap, DisplayAttributes location) {
    }

    public final void refreshContent() {
    }

    @Override
    public final void goBack() {
    }

    @Override
    public final void onSiteDetailDescriptionHeightObtained(float height) {
    }

    @Override
    public final void closeScreen() {
    }

    @Override
    public final void onBackClicked() {
    }

    /**
     * The code is discarded, so no verification is started.
     */
    @Override
    public final void verifyConsumer(String code) {
    }

    @Override
    public final void onCloseClicked() {
    }

    /**
     * The refresh state is ignored; nothing on screen starts or stops refreshing.
     */
    @Override
    public final void setRefreshing(boolean refreshing) {
    }

    /**
     * Returns false for any image, null included, so callers always see "no hero image".
     */
    public final boolean hasHeroImage(HeroImage heroImage) {
        return false;
    }

    @Override
    public final void onRegistrationComplete() {
    }

    @Override
    public final void confirmLoggedOutAction(LoggedOutAction action) {
    }

    @Override
    public final void showInvites() {
    }

    @Override
    public final void showMembershipCard() {
    }

    @Override
    public final void resetToAccount() {
    }

    @Override
    public final void showSiteInfo(Site site) {
    }

    public final void showLoyaltyCard() {
    }

    @Override
    public final void openTwitter(String title, String url, DisplayAttributes attributes) {
    }

    @Override
    public final void navigateHome() {
    }

    @Override
    public final void showRegistration() {
    }

    @Override
    public final void showHomePage() {
    }

    @Override
    public final void clearAndShowHome() {
    }

    @Override
    public final void showWelcomeOverlay() {
    }

    @Override
    public final void openHero(HeroImage menuItem) {
    }

    @Override
    public final void showHeroDetails(HeroImage heroImage) {
    }

    public final void showSiteDetails(Site site) {
    }

    @Override
    public final void navigateToSite(Site site) {
    }

    @Override
    public final void onRegisterLogoutComplete() {
    }

    @Override
    public final void onWelcomePrivacyPolicyClicked() {
    }

    @Override
    public final void openInstagram(String title, String url, DisplayAttributes attributes) {
    }

    @Override
    public final void showAbout() {
    }

    /**
     * The MutableRef is neither read nor written, so whatever the caller placed in it stays as it
     * is.
     */
    @Override
    public final void showCart(MutableRef action) {
    }

    @Override
    public final void showAccount(DisplayAttributes attributes) {
    }

    /**
     * Both the push message and its forward action are dropped, so no dialog appears and the
     * action never runs.
     */
    @Override
    public final void showPushMessage(DialogForwardAction action, PushHolder message) {
    }

    @Override
    public final void dismissDialog() {
    }

    public final void selectTab(int index) {
    }

    @Override
    public final void showInvite(Invite invite, InviteDeleteCallback inviteDeleteCallback) {
    }

    @Override
    public final void showMessage(String messageKey, DisplayAttributes attributes) {
    }

    /**
     * The token is discarded and no password screen opens.
     */
    @Override
    public final void showPasswordEntry(String token) {
    }

    @Override
    public final void showOffer(Offer offer, Displayable displayable) {
    }

    /**
     * The container is not changed and no child views are added to it.
     */
    @Override
    public final void bindView(EmptyMarker provider, ViewGroup container) {
    }

    @Override
    public final void showItemMenu(Displayable wrap, DisplayAttributes location) {
    }

    public final void loadItemImage(Displayable wrap, ImageView imageView, String imageUrl) {
    }

    @Override
    public final void showLocation(Displayable displayable, DisplayAttributes attributes) {
    }

    @Override
    public final void showLink(String title, String link, DisplayAttributes attributes) {
    }

    @Override
    public final void forwardToHero(String heroForwardingId, DisplayAttributes attributes) {
    }

    @Override
    public final void showMap(DisplayAttributes attributes) {
    }

    @Override
    public final void showOverlayPanel() {
    }

    /**
     * Neither shows the message nor proceeds, so a caller that waits for the proceed step gets
     * nothing.
     */
    @Override
    public final void showMessageOrProceed(int messageRes) {
    }

    @Override
    public final void showOwnershipChangeError() {
    }

    @Override
    public final void showBrowse() {
    }

    @Override
    public final void showWallet(DisplayAttributes attributes) {
    }

    @Override
    public final void openUrl(String title, String url, boolean post, DisplayAttributes attributes) {
    }

    @Override
    public final void showMessageText(String text) {
    }

    @Override
    public final void onWelcomeTermsAndConditionsClicked() {
    }

    @Override
    public final void openAccount() {
    }

    @Override
    public final void onScreenResourceForwardingFailed() {
    }

    @Override
    public final void showPrivacyPolicy() {
    }

    /**
     * The shared view is not used for any transition.
     */
    @Override
    public final void showImageDetail(Displayable displayable, ImageView sharedView) {
    }

    @Override
    public final void showLoyaltyScheme(LoyaltyScheme loyaltyScheme, Displayable displayable) {
    }

    @Override
    public final void showImageDetailWithTitle(Displayable displayable, ImageView sharedView, String title) {
    }

    @Override
    public final void showTag(Tag tag) {
    }

    @Override
    public final void showDetail(MyStuffDisplayables next) {
    }

    @Override
    public final void showTerms() {
    }

    @Override
    public final void showAppVersion() {
    }
}
