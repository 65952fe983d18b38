/*
 * Declares the screen and flow operations a navigator must provide: showing content items together
 * with DisplayAttributes, opening external links, account, registration and welcome flows, and the
 * hero and site menu callbacks it inherits. Every method returns void, so anything a caller needs
 * back travels through objects passed in, such as InviteDeleteCallback, LoggedOutAction,
 * DialogForwardAction or MutableRef, or through the implementation's own state. Callers hand over
 * model objects or keys and leave all navigation decisions to the implementation.
 */
package app.camera;

import app.callbacks.MutableRef;
import app.dialogs.LoggedOutAction;
import app.hero.InviteDeleteCallback;
import app.pritefen.HeroImageMenuListener;
import app.optin.ui.SiteActionListener;
import app.push.DialogForwardAction;
import app.push.MyStuffDisplayables;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallera.branovan.android.client.whitelabel.lib.utils.EmptyMarker;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

import push.PushHolder;

/**
 * Besides its own methods, an implementer must supply those of HeroImageMenuListener and
 * SiteActionListener, so one object serves both the menu callbacks and navigation.
 */
public interface HomeView extends HeroImageMenuListener, SiteActionListener {

  /**
   * Login, registration, back navigation and the screens of the app; MainNavigator implements it.
   */
  void onLoginComplete();
  void showBarcode();
  /**
   * The same Displayable and DisplayAttributes pair is taken by showItemMenu and showLocation, so
   * one caller can route an item to any of the three.
   */
  void showItemDetails(Displayable displayable, DisplayAttributes attributes);

  void goBack();
  void onSiteDetailDescriptionHeightObtained(float height);
  void closeScreen();
  void onBackClicked();
  void verifyConsumer(String code);
  void onCloseClicked();
  void setRefreshing(boolean refreshing);
  void onRegistrationComplete();
  void confirmLoggedOutAction(LoggedOutAction action);
  void showInvites();
  void showMembershipCard();
  void resetToAccount();
  void showSiteInfo(Site site);
  /**
   * The title and the URL of the link are passed separately.
   */
  void openTwitter(String title, String url, DisplayAttributes attributes);

  void navigateHome();
  void showRegistration();
  void showHomePage();
  void clearAndShowHome();
  void showWelcomeOverlay();
  void openHero(HeroImage menuItem);
  void showHeroDetails(HeroImage heroImage);
  void navigateToSite(Site site);
  void onRegisterLogoutComplete();
  void onWelcomePrivacyPolicyClicked();
  void openInstagram(String title, String url, DisplayAttributes attributes);
  void showAbout();
  void showCart(MutableRef action);
  void showAccount(DisplayAttributes attributes);
  void showPushMessage(DialogForwardAction action, PushHolder message);
  void dismissDialog();
  void showInvite(Invite invite, InviteDeleteCallback inviteDeleteCallback);
  void showMessage(String messageKey, DisplayAttributes attributes);
  void showPasswordEntry(String token);
  void showOffer(Offer offer, Displayable displayable);
  /**
   * Adds the photo-source sheet (camera or gallery) to the container.
   */
  void bindView(EmptyMarker provider, ViewGroup container);
  void showItemMenu(Displayable disp, DisplayAttributes attributes);
  void showLocation(Displayable displayable, DisplayAttributes attributes);
  void showLink(String title, String link, DisplayAttributes attributes);
  /**
   * Takes the hero as an id string, unlike openHero and showHeroDetails, which take a HeroImage
   * object.
   */
  void forwardToHero(String heroForwardingId, DisplayAttributes attributes);
  void showMap(DisplayAttributes attributes);
  void showOverlayPanel();
  /**
   * Shows the message with this string resource, or proceeds at once when a screen reader is on.
   */
  void showMessageOrProceed(int messageRes);
  void showBrowse();
  void showWallet(DisplayAttributes attributes);
  /**
   * Unlike openTwitter, openInstagram and showLink, this variant also takes a post flag alongside
   * the title and URL.
   */
  void openUrl(String title, String url, boolean post, DisplayAttributes attributes);
  void showMessageText(String text);
  void onWelcomeTermsAndConditionsClicked();
  void openAccount();
  void onScreenResourceForwardingFailed();
  void showPrivacyPolicy();
  void showImageDetail(Displayable displayable, ImageView sharedView);
  void showLoyaltyScheme(LoyaltyScheme loyaltyScheme, Displayable displayable);
  /**
   * Same inputs as showImageDetail plus a title string.
   */
  void showImageDetailWithTitle(Displayable displayable, ImageView sharedView, String title);
  void showTag(Tag tag);
  void showDetail(MyStuffDisplayables next);
  void showTerms();
  void showAppVersion();
  /**
   * Tells the user that the device may not change its owner (login or registration refused).
   */
  void showOwnershipChangeError();
}
