/*
 * Robolectric tests that drive WhiteLabelMainActivity through account flows against a
 * BackendStandIn server, which startServer builds once per class from an edited copy of the shared
 * catalogue. Each test launches the activity through AppHost, finds screens by the tag the
 * navigator gives them, clicks or types into views by id, and waits with AppHost.idleUntil or
 * idleUntilAnswered until a condition holds. Results are checked on both sides: the consumer
 * records on the server and the consumer held by the app's sdk. The server stays up for the whole
 * class, so finish() removes the configuration keys and the sign-in user a test may set, and
 * usernames come from a shared counter.
 */
package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.hero.HeroImageFragment2;
import app.hero.LoginFragment;
import app.hero.MessageDialogFragment;
import app.hero.PasswordEntryFragment;
import app.hero.PasswordResetFragment;
import app.hero.RegistrationFormFragment;
import app.hero.SiteMapFragment;
import app.hero.WalletListFragment;
import app.hero.WelcomeFragment;
import app.pritefen.HeroImageMenuItem;
import stubs.backend.BackendStandIn;
import stubs.host.AppHost;

/**
 * The account jobs from the app's start against the backend stand-in: welcome screen, login,
 * registration and profile edit, password reset, verification, logout and account deletion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
public class AccountJobsTest {

    /**
     * Static because JUnit builds a new instance for each test method; the counter keeps growing
     * across the class, so each signIn() adds a different username to the one shared server.
     */
    private static int users;
    /**
     * The activity under test. It is set by welcome(), and so by signIn(), or by AppHost.launch(),
     * and the deletion test replaces it with the restarted instance; it stays null when a test
     * never launches, which finish() checks.
     */
    private WhiteLabelMainActivity main;

    /** The app of a network that signs in with Azure AD: its configuration says so before the app starts. */
    public static class AzureNetwork extends AppHost.StandInApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the keys are already in the server's configuration
            // when the base application starts; finish() removes both keys, because the server
            // outlives each test.
            AppHost.server.configuration().put("identityService", "MICROSOFT_AZURE")
                    .put("azureConfig", "{\"client_id\":\"azure-client\",\"scopes\":[\"api://loyalty/user\"]}");
            super.onCreate();
        }
    }

    /**
     * The stand-in with the shared catalogue, its configuration asking the registration form for
     * e-mail, password and name and one opt-in, and a menu item for e-mail-verified members, as a
     * network would configure them.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The casts below need the file's root to be an object holding a "configuration" object
        // and a "menuImages" array; any other shape fails here with a ClassCastException or
        // NullPointerException.
        final ObjectMapper json = new ObjectMapper();
        final ObjectNode catalogue = (ObjectNode) json.readTree(new File("stubs/server/catalogue.json"));
        ((ObjectNode) catalogue.get("configuration")).put("registrationFields", "email, password, fullname")
                .put("optIns", "[{\"name\":\"news\",\"label\":\"News by e-mail\",\"type\":\"checkbox\"}]");
        ((ArrayNode) catalogue.get("menuImages")).addObject().put("heroImageKey", "menu-members")
                .put("imageUrl", "https://img.backend.example/menu-members.png").put("screen", "WALLET")
                .put("screenTitle", "Members").put("order", 2).put("active", true).put("verificationMethod", "EMAIL");
        // BackendStandIn is built from a path, so the edited catalogue goes to a temporary file
        // that deleteOnExit removes when the JVM exits.
        final File configured = File.createTempFile("account-catalogue", ".json");
        configured.deleteOnExit();
        json.writeValue(configured, catalogue);
        // Static, so the application and the helpers of every test read this same server.
        AppHost.server = new BackendStandIn(configured.toPath());
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test of the class.
        AppHost.server.close();
    }

    /** The device starts the manifest's providers with the app; Robolectric leaves that to the test. */
    @Before
    public void startProviders() {
        // Runs before each test, so every launch has the provider in place.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @After
    public void finish() {
        if (main != null) {
            main.finish();
        }
        // The Azure keys that AzureNetwork writes are removed even when the test did not use them,
        // so later tests start without them.
        AppHost.server.configuration().remove(Arrays.asList("identityService", "azureConfig"));
        // Cleared so a later launch does not pick up the Azure test's user.
        PublicClientApplication.signInUser = null;
    }

    /**
     * Whatever fragment is in the main container, or null; used in failure messages and screen
     * checks.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The screen of this type the navigator put up (it tags each with its class name), once resumed. */
    private <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        final Fragment[] found = new Fragment[1];
        // The wait holds only once the tagged fragment exists, is resumed and has its view; on
        // timeout the message names the screen that is shown instead.
        assertTrue("no " + type.getSimpleName() + " shown, but " + shown(), AppHost.idleUntil(() ->
                (found[0] = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName())) != null
                        && found[0].isResumed() && found[0].getView() != null));
        // Throws ClassCastException if a fragment of another type carries the same tag.
        return type.cast(found[0]);
    }

    private void click(View view) {
        assertNotNull(view);
        // View.performClick returns true only when a click listener ran, so a view without one
        // fails here.
        assertTrue(view.performClick());
    }

    /** The bottom menu's item for the hero image key. */
    private static View menuItem(View view, String key) {
        // A depth-first search that returns the first match in child order; null when no item has
        // the key, which click(View) then reports through assertNotNull.
        if (view instanceof HeroImageMenuItem && key.equals(((HeroImageMenuItem) view).getHeroImage().getHeroImageKey())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tile of this key on the Home tab's screen, laid out. */
    private View homeTile(String key) throws InterruptedException {
        // Uses HomeJobsTest's helpers, so it depends on that class's way of reaching the Home
        // screen.
        View tile = HomeJobsTest.tile(HomeJobsTest.home(main), key);
        assertNotNull("no tile " + key, tile);
        return tile;
    }

    /** The message dialog shown over the screen, or null. */
    private MessageDialogFragment dialog() {
        Fragment dialog = main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container);
        // Null unless the modal container holds a MessageDialogFragment that already has its view,
        // so dialog() != null waits for the view and dialog() == null holds once the fragment or
        // its view is gone.
        return dialog instanceof MessageDialogFragment && dialog.getView() != null ? (MessageDialogFragment) dialog : null;
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    private void click(Fragment screen, int id) {
        // Unlike click(View), there is no null check; a missing id throws NullPointerException
        // rather than failing an assertion.
        assertTrue(screen.requireView().findViewById(id).performClick());
    }

    private void type(Fragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    /**
     * The password editor wraps an EditText, and the text is set on that inner field.
     */
    private void typePassword(Fragment screen, int id, String text) {
        ((CustomPasswordEditor) screen.requireView().findViewById(id)).editText.setText(text);
    }

    private ObjectNode serverConsumer(String username) {
        // A linear scan over every consumer on the server. path() and asText() give an empty
        // string for a missing username, so such records never match.
        for (ObjectNode consumer : AppHost.server.consumers.values()) {
            if (consumer.path("username").asText().equals(username)) {
                return consumer;
            }
        }
        // Null when no consumer has the username; the deletion test uses this as its sign that the
        // account is gone.
        return null;
    }

    /** The signed-in user's account screen: the profile form. */
    private RegistrationFormFragment profile() throws InterruptedException {
        // Opens the account menu; for a signed-in user this shows the profile form, while
        // welcome() gets WelcomeFragment from the same call when signed out.
        main.navigator.openAccount();
        return await(RegistrationFormFragment.class);
    }

    /** The account menu's screen for a signed-out user. */
    private WelcomeFragment welcome() throws InterruptedException {
        // Each call launches a new activity and overwrites main.
        main = AppHost.launch();
        main.navigator.openAccount();
        return await(WelcomeFragment.class);
    }

    /** A new consumer on the server, signed in through the login screen. */
    private String signIn() throws InterruptedException {
        final String username = "user" + ++users + "@example.com";
        AppHost.server.addConsumer(username, "Secret#123");
        click(welcome(), R.id.emailLoginButton);
        LoginFragment login = await(LoginFragment.class);
        type(login, R.id.username_field_custom, username);
        typePassword(login, R.id.password, "Secret#123");
        click(login, R.id.loginButton);
        // Waits for both the sdk's consumer and the login screen to go away, so the caller starts
        // on the screen that follows login.
        assertTrue("not signed in", AppHost.idleUntil(() -> main.navigator.getApp().sdk.getConsumer() != null
                && !(shown() instanceof LoginFragment)));
        return username;
    }

    @Test
    public void welcomeButtonsOpenSignInAndSignUp() throws Exception {
        // Launches signed out; the two buttons are checked by their labels before each is
        // followed.
        WelcomeFragment welcome = welcome();
        assertEquals("Log in with e-mail", ((Button) welcome.requireView().findViewById(R.id.emailLoginButton)).getText().toString());
        assertEquals("Sign up with e-mail", ((Button) welcome.requireView().findViewById(R.id.loginButton)).getText().toString());
        click(welcome, R.id.emailLoginButton);
        await(LoginFragment.class);
        // Pops the login screen so the welcome screen comes back for the second button.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(await(WelcomeFragment.class), R.id.loginButton);
        RegistrationFormFragment form = await(RegistrationFormFragment.class);
        assertEquals(form.getLocalizedString(R.string.create_account), form.getTitle());
    }

    @Test
    public void loginWithUsernameAndPasswordShowsHome() throws Exception {
        final String username = signIn();
        assertEquals(username, main.navigator.getApp().sdk.getConsumer().getUserName());
        // home: the first menu item's screen, the site map
        assertTrue(AppHost.idleUntil(() -> shown() instanceof SiteMapFragment && shown().isResumed()));
    }

    /** A wrong password is refused with a message; the reset link then sets a new one. */
    @Test
    public void forgottenPasswordIsResetThroughTheLink() throws Exception {
        AppHost.server.addConsumer("forgot@example.com", "Secret#123");
        click(welcome(), R.id.emailLoginButton);
        LoginFragment login = await(LoginFragment.class);
        type(login, R.id.username_field_custom, "forgot@example.com");
        typePassword(login, R.id.password, "not-it");
        click(login, R.id.loginButton);
        // Waits only for any toast to show; the failed login is then confirmed by the app having
        // no consumer.
        assertTrue("no message", AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertNull(login.getWhiteLabelApplication().sdk.getConsumer());

        click(login, R.id.forgotten_password);
        PasswordResetFragment reset = await(PasswordResetFragment.class);
        // The reset form is prefilled with the address typed on the login screen.
        assertEquals("forgot@example.com", ((EditText) reset.requireView().findViewById(R.id.email_input)).getText().toString());
        resetThroughTheLink(reset, "forgot@example.com");
    }

    /** "Forgotten password" on the login screen before any login was tried: the address typed there is reset. */
    @Test
    public void forgottenPasswordIsResetWithoutALoginTriedFirst() throws Exception {
        AppHost.server.addConsumer("fresh@example.com", "Secret#123");
        click(welcome(), R.id.emailLoginButton);
        click(await(LoginFragment.class), R.id.forgotten_password);
        PasswordResetFragment reset = await(PasswordResetFragment.class);
        type(reset, R.id.email_input, "fresh@example.com");
        resetThroughTheLink(reset, "fresh@example.com");
    }

    /** Sends the reset request for [address], opens the link it mails and sets a new password there: signed in with it. */
    private void resetThroughTheLink(PasswordResetFragment reset, String address) throws InterruptedException {
        click(reset, R.id.reset_button);
        // The server records one reset token per address; its appearance means the request reached
        // it.
        assertTrue("no reset link sent", AppHost.idleUntil(() -> AppHost.server.resetTokens.containsKey(address)));

        // The mailed link is delivered as a VIEW intent through onNewIntent, built from the token
        // the server stored.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://localhost/app/reset_password/" + AppHost.server.resetTokens.get(address))));
        PasswordEntryFragment entry = await(PasswordEntryFragment.class);
        typePassword(entry, R.id.password_editor, "Brand#New456");
        click(entry, R.id.next_button);
        assertTrue("not signed in: " + ShadowToast.getTextOfLatestToast(),
                AppHost.idleUntil(() -> main.navigator.getApp().sdk.getConsumer() != null));
        // The server's password field must now hold the new password.
        assertEquals("Brand#New456", serverConsumer(address).path("password").asText());
        assertTrue("no home, but " + shown(), AppHost.idleUntilAnswered(() -> shown() instanceof SiteMapFragment && shown().isResumed()));
    }

    /** A menu item for verified members asks for the e-mail address; the link's code confirms it. */
    @Test
    public void emailVerificationThroughTheContactDialog() throws Exception {
        final String username = signIn();
        click(menuItem(main.getWindow().getDecorView(), "menu-members"));
        // The contact dialog is an AlertDialog shown through the platform, so Robolectric's latest
        // dialog is used instead of a fragment lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no contact dialog", dialog);
        ((EditText) dialog.findViewById(R.id.dialog_phone_number_field)).setText(username);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server keeps verification codes by userKey, not by username, so the key is read from
        // the consumer's record.
        final String userKey = serverConsumer(username).path("userKey").asText();
        assertTrue("no code sent", AppHost.idleUntil(() -> AppHost.server.verificationCodes.containsKey(userKey)));

        main.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://localhost/app/verification/" + AppHost.server.verificationCodes.get(userKey))));
        // The server is checked first, then the app's copy of the consumer, since the app gets the
        // flag only after a sync.
        assertTrue("not verified", AppHost.idleUntil(() -> serverConsumer(username).path("emailVerified").asBoolean()));
        // the sync the confirmation starts brings the verified member: the item opens their screen
        assertTrue("not verified in the app", AppHost.idleUntilAnswered(() -> main.navigator.getApp().sdk.getConsumer().getEmailVerified()));
        click(menuItem(main.getWindow().getDecorView(), "menu-members"));
        // A verified member goes straight to the wallet list without the contact dialog.
        assertTrue("asked again: " + shown(), AppHost.idleUntilAnswered(() -> shown() instanceof WalletListFragment && shown().isResumed()));
    }

    @Test
    public void registrationSendsTheFormWithItsOptIn() throws Exception {
        click(welcome(), R.id.loginButton);
        RegistrationFormFragment form = await(RegistrationFormFragment.class);
        type(form, R.id.emailField, "nina@example.com");
        typePassword(form, R.id.passwordField, "Secret#123");
        type(form, R.id.fullNameField, "Nina Novak");
        ((CheckBox) form.requireView().findViewWithTag("news").findViewById(R.id.checkbox)).setChecked(true);
        click(form, R.id.submitButton);
        assertTrue("not registered", AppHost.idleUntil(() -> serverConsumer("nina@example.com") != null));
        // The server must store the first word of the typed full name as firstName.
        assertEquals("Nina", serverConsumer("nina@example.com").path("firstName").asText());
        // The checked opt-in arrives as a "news" attribute with the value "true".
        assertEquals("true", serverConsumer("nina@example.com").path("attributes").path("news").asText());
        assertTrue("not signed in", AppHost.idleUntil(() -> main.navigator.getApp().sdk.getConsumer() != null));
        assertTrue("no home, but " + shown(), AppHost.idleUntilAnswered(() -> shown() instanceof SiteMapFragment && shown().isResumed()));
    }

    @Test
    public void profileEditUpdatesTheServer() throws Exception {
        final String username = signIn();
        RegistrationFormFragment form = profile();
        // The e-mail field is typed again with the same address, so only the name changes.
        type(form, R.id.emailField, username);
        type(form, R.id.fullNameField, "Ada Lovelace");
        click(form, R.id.submitButton);
        assertTrue("not updated: " + ShadowToast.getTextOfLatestToast(),
                AppHost.idleUntil(() -> "Ada".equals(serverConsumer(username).path("firstName").asText())));
        assertEquals("Lovelace", serverConsumer(username).path("lastName").asText());
        assertTrue("no review message: " + ShadowToast.getTextOfLatestToast(), AppHost.idleUntilAnswered(() ->
                main.getString(R.string.reg_review_message).equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The account screen through its Home tile, left by the Home tab: untouched, the tab goes
     * home at once; with a changed field, a dialog over the form asks about the unsaved changes,
     * and leaving there goes home.
     */
    @Test
    public void leavingTheProfileAsksOnlyAboutUnsavedChanges() throws Exception {
        signIn();
        // Waits for home first, so the Home tile is on screen.
        assertTrue(AppHost.idleUntil(() -> shown() instanceof SiteMapFragment && shown().isResumed()));
        click(homeTile("hero-account"));
        await(RegistrationFormFragment.class);
        click(menuItem(main.getWindow().getDecorView(), "menu-home"));
        assertTrue("no home, but " + shown(), AppHost.idleUntil(() -> shown() instanceof HeroImageFragment2 && shown().isResumed()));
        // Leaving an untouched form must not show the dialog; the message shows the dialog's text
        // if it did.
        assertNull("asked: " + (dialog() == null ? "" : text(dialog(), R.id.message)), dialog());

        click(homeTile("hero-account"));
        RegistrationFormFragment form = await(RegistrationFormFragment.class);
        type(form, R.id.fullNameField, "Ada Lovelace");
        click(menuItem(main.getWindow().getDecorView(), "menu-home"));
        assertTrue("no dialog", AppHost.idleUntil(() -> dialog() != null));
        assertEquals("Unsaved changes", text(dialog(), R.id.title));
        assertEquals("Leave without saving your changes?", text(dialog(), R.id.message));
        assertEquals("Cancel", text(dialog(), R.id.left_button));
        assertEquals("Leave", text(dialog(), R.id.right_button));
        // While the dialog is open, the form stays the shown screen and remains resumed.
        assertTrue("left before the answer: " + shown(), shown() == form && form.isResumed());
        // The right button is Leave, as checked above.
        click(dialog(), R.id.right_button);
        assertTrue("no home, but " + shown(), AppHost.idleUntil(() -> dialog() == null
                && shown() instanceof HeroImageFragment2 && shown().isResumed()));
    }

    /** Back on a changed profile asks the same question; its Leave goes back, nothing saved. */
    @Test
    public void backOnAChangedProfileLeavesOnLeave() throws Exception {
        final String username = signIn();
        click(homeTile("hero-account"));
        RegistrationFormFragment form = await(RegistrationFormFragment.class);
        type(form, R.id.fullNameField, "Ada Lovelace");
        // The back press goes through the activity's OnBackPressedDispatcher, the same path as the
        // device's back key.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("no dialog", AppHost.idleUntil(() -> dialog() != null));
        assertEquals("Leave without saving your changes?", text(dialog(), R.id.message));
        click(dialog(), R.id.right_button);
        assertTrue("the form stays: " + shown(), AppHost.idleUntil(() -> dialog() == null
                && shown() instanceof HeroImageFragment2 && shown().isResumed()));
        // Leave discards the edit, so the server's firstName must not have become "Ada".
        assertNotEquals("Ada", serverConsumer(username).path("firstName").asText());
    }

    @Test
    public void logoutFromTheProfileShowsTheWelcomeScreen() throws Exception {
        signIn();
        RegistrationFormFragment form = profile();
        assertEquals("Log out", ((TextView) form.requireView().findViewById(R.id.title_label)).getText().toString());
        // On the profile, the title label works as the Log out button.
        click(form, R.id.title_label);
        await(WelcomeFragment.class);
        assertNull(main.navigator.getApp().sdk.getConsumer());
    }

    @Test
    public void deleteAccountRemovesTheConsumer() throws Exception {
        final String username = signIn();
        // The delete button is clicked on a profile opened after signIn().
        click(profile(), R.id.deleteAccountButton);
        assertTrue("not deleted", AppHost.idleUntil(() -> serverConsumer(username) == null));
        assertTrue("still signed in", AppHost.idleUntil(() -> main.navigator.getApp().sdk.getConsumer() == null));
        // signed out, the main screen starts again at home
        final ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // Waits for the controller to hold a new activity instance whose main container shows the
        // site map.
        assertTrue("not restarted at home", AppHost.idleUntilAnswered(() -> controller.get() != main
                && ((WhiteLabelMainActivity) controller.get()).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SiteMapFragment));
        // main is replaced so finish() ends the new instance, not the old one.
        main = (WhiteLabelMainActivity) controller.get();
        // the restarted screen has one tab bar, and its tabs still switch screens
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.bottom_fragment_container)).getChildCount());
        HomeJobsTest.home(main);
    }

    /**
     * Azure sign-in: the user's account is signed out of MSAL elsewhere; on coming back to the app
     * the consumer is logged out and a dialog offers to sign in again, which runs the Azure sign-in.
     */
    @Test
    @Config(application = AzureNetwork.class)
    public void azureAccountGoneLogsOutOnResumeAndTheDialogSignsInAgain() throws Exception {
        // Set before launch; finish() clears it again.
        PublicClientApplication.signInUser = "dana@contoso.example";
        main = AppHost.launch();
        main.navigator.openAccount();
        // openAccount here runs the Azure sign-in for the configured user.
        assertTrue("not signed in", AppHost.idleUntil(() -> main.application.sdk.getConsumer() != null));

        final IMultipleAccountPublicClientApplication msal = main.azureHelper.getAzureApp();
        // Removes the first account MSAL reports; any MSAL error fails the test through
        // AssertionError.
        msal.getAccounts(new IPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(List<IAccount> accounts) {
                msal.removeAccount(accounts.get(0), new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                    @Override
                    public void onRemoved() {
                    }

                    @Override
                    public void onError(MsalException exception) {
                        throw new AssertionError(exception);
                    }
                });
            }

            @Override
            public void onError(MsalException exception) {
                throw new AssertionError(exception);
            }
        });
        // The user leaves the app and comes back: the controller AppHost.launch() built drives it.
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().resume();
        assertTrue("no re-login dialog", AppHost.idleUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.modal_dialog_container) instanceof MessageDialogFragment));
        // On resume the consumer is already logged out while the dialog is shown.
        assertNull(main.application.sdk.getConsumer());
        // The re-login dialog has a single button, which starts the Azure sign-in again.
        click(main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container).requireView().findViewById(R.id.single_button));
        assertTrue("not signed in again", AppHost.idleUntilAnswered(() -> main.application.sdk.getConsumer() != null));
        // The new consumer's username starts with "azure:" and the client id from azureConfig.
        assertTrue(main.application.sdk.getConsumer().getUserName().startsWith("azure:azure-client."));
    }
}
