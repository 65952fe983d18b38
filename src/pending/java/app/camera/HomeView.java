package app.camera;

import screens.PasswordScreen;

import app.core.ModeWrapper;
import app.pritefen.HeroImageMenuListener;
import app.hero.InviteSubmitListener;
import app.optin.ui.SiteActionListener;
import app.push.DialogForwardAction;
import app.push.MyStuffDisplayables;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.EmptyMarker;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

import beacons.BeaconNotificationFactory;

/**
 * Home screen view contract. It also extends the hero image menu and site action listeners, so one
 * implementation receives those callbacks as well.
 */
public interface HomeView extends HeroImageMenuListener, SiteActionListener {

  /**
   * Loading, refresh and empty or error state.
   */
  void showProgress();
  void hideLoading();
  void showItemDetails(Displayable displayable, DisplayAttributes attributes);

  void showHomeTabs();
  void setScrollOffset(float scrollOffset);
  void hideMenu();
  void resetContent();
  void showTitle(String title);
  void refreshContent();
  void setRefreshing(boolean refreshing);
  void clearContent();
  void showBanner(ModeWrapper wrapper);
  void showLoyaltyCard();
  void hideSearchBar();
  void showSearchBar();
  void showSiteInfo(Site site);
  /**
   * The item key and the displayable key are passed separately.
   */
  void showOfferDialog(String itemKey, String displayableKey,
      DisplayAttributes attributes);

  void showEmptyState();
  void hideOffer();
  void hideNavigation();
  void showNavigation();
  void hideWelcome();
  void showHeroImage(HeroImage heroImage);
  void showHeroDetails(HeroImage heroImage);
  void showSiteDetails(Site site);
  void showWelcome();
  void hideAccount();
  void showInviteDialog(String shareKey, String message, DisplayAttributes attributes);
  void showAbout();
  /**
   * Navigation to other screens and dialogs.
   */
  void showCart(PasswordScreen screen);
  void showList(DisplayAttributes attributes);
  void handleDialogAction(DialogForwardAction action, BeaconNotificationFactory factory);
  void dismissDialog();
  void showInvite(Invite invite, InviteSubmitListener listener);
  void showMessage(String messageKey, DisplayAttributes attributes);
  void showToast(String message);
  void showOffer(Offer offer, Displayable displayable);
  /**
   * Binding and image loading for list rows. loadItemImage also takes the tag of the target view.
   */
  void bindView(EmptyMarker marker, ViewGroup viewGroup);
  void showItemMenu(Displayable disp, DisplayAttributes attributes);
  void openItem(Displayable disp, DisplayAttributes attributes);
  void showLink(String title, String link, DisplayAttributes attributes);
  void showMapFor(String key, DisplayAttributes attributes);
  void showPicker(DisplayAttributes attributes);
  void hideAccountScreen();
  /**
   * Switches the home tabs by index.
   */
  void selectTab(int index);
  void hideEmptyState();
  void showFilter(DisplayAttributes attributes);
  void showWebPage(String title, String link, boolean external, DisplayAttributes attributes);
  void showMessageText(String text);
  void openScanner();
  void showSplash();
  void showErrorState();
  void hideWelcomeScreen();
  void loadImage(Displayable disp, ImageView imageView);
  void showLoyaltyScheme(LoyaltyScheme loyaltyScheme, Displayable displayable);
  void loadItemImage(Displayable disp, ImageView imageView, String viewTag);
  void showTag(Tag tag);
  void showMyStuff(MyStuffDisplayables type);
  void showTutorial();
  void showAccount();
}
