package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.microsoft.identity.client.PublicClientApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import java.io.File;
import java.util.function.Predicate;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import app.hero.LoginFragment;
import app.hero.SiteMapFragment;
import app.hero.RegistrationFormFragment;
import app.hero.WelcomeFragment;
import app.pritefen.HeroImageMenuItem;
import stubs.backend.BackendStandIn;
import stubs.host.AppHost;
import stubs.signin.CredentialProviderStandIn;
import stubs.signin.SignInPages;

/**
 * Social and platform sign-in from the app's start: each provider answers through its served
 * package or its stand-in, and the app logs the consumer in at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignInJobsTest.LoginFirst.class)
public class SignInJobsTest {

    /** The app, its backend stand-in started first, whose configuration asks for sign-in at start. */
    public static class LoginFirst extends AppHost.StandInApplication {
        /**
         * Subclasses override this hook to change the configuration merged into the catalogue;
         * this base value only turns on sign-in at start.
         */
        String settings() {
            return "{\"loginAtStartup\":true}";
        }

        @Override
        public void onCreate() {
            // The server must exist before super.onCreate runs, since the app reads its
            // configuration from AppHost.server while it starts.
            serve(settings());
            super.onCreate();
        }
    }

    /** Configured for sign-in with an OpenID provider. */
    public static class Oidc extends LoginFirst {
        @Override
        String settings() {
            // The oauthConfig value is itself a JSON document stored as a string, so its quotes
            // are escaped twice: once for the outer JSON and once for Java.
            return "{\"loginAtStartup\":true,\"identityService\":\"OAUTH\",\"oauthConfig\":"
                    + "\"{\\\"client_id\\\":\\\"loyalty-app\\\",\\\"authorization_endpoint\\\":\\\"https://idp.example/authorize\\\",\\\"scopes\\\":[\\\"openid\\\"]}\"}";
        }
    }

    /** Configured for Azure AD sign-in, with sign-in not asked for at start. */
    public static class Azure extends LoginFirst {

        @Override
        String settings() {
            // There is no loginAtStartup key, so sign-in waits until the user asks for it.
            // azureConfig is a string-encoded JSON document, like oauthConfig above.
            return "{\"identityService\":\"MICROSOFT_AZURE\","
                    + "\"azureConfig\":\"{\\\"client_id\\\":\\\"azure-client\\\",\\\"scopes\\\":[\\\"api://loyalty/user\\\"]}\"}";
        }
    }

    /** Configured for Azure AD sign-in, asked for at start. */
    public static class AzureFirst extends Azure {
        @Override
        String settings() {
            // Splices loginAtStartup into the parent's text, so the result begins
            // {"loginAtStartup":true,"identityService":"MICROSOFT_AZURE",... This only works while
            // Azure.settings() begins with that exact prefix; otherwise replace changes nothing
            // and sign-in at start stays off.
            return super.settings().replace("{\"identityService", "{\"loginAtStartup\":true,\"identityService");
        }
    }

    @Before
    public void freshDevice() {
        // The device's credential provider is the stand-in, asked as on devices without the
        // platform's credential service.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        CredentialProviderStandIn.reset();
        // With no user set, Azure sign-in has no account to return until a test sets one before
        // launch.
        PublicClientApplication.signInUser = null;
    }

    @After
    public void stopServer() {
        // Each test's application calls serve() and replaces AppHost.server, so the server is
        // closed after every test rather than once per class.
        AppHost.server.close();
    }

    @Test
    public void aSavedPasswordSignsInAtTheWelcomeScreen() throws Exception {
        // The backend account and the saved password must agree. Because chosen names the account,
        // the sign-in at start picks it without any tap.
        AppHost.server.addConsumer("ann@example.com", "s3cret!");
        CredentialProviderStandIn.passwords.put("ann@example.com", "s3cret!");
        CredentialProviderStandIn.chosen = "ann@example.com";
        WhiteLabelMainActivity main = AppHost.launch();
        // Leaving the welcome screen is checked as well as the consumer, so the test waits until
        // the app has moved on after logging in.
        assertTrue(AppHost.idleUntilAnswered(() -> main.application.sdk.getConsumer() != null && !(screen(main) instanceof WelcomeFragment)));
        assertEquals("ann@example.com", main.application.sdk.getConsumer().getUserName());
    }

    @Test
    public void aGoogleAccountSignsInWithItsIdToken() throws Exception {
        CredentialProviderStandIn.googleAccounts.put("bob@gmail.example", "google-id-token-bob");
        CredentialProviderStandIn.chosen = "bob@gmail.example";
        WhiteLabelMainActivity main = AppHost.launch();
        assertTrue(AppHost.idleUntilAnswered(() -> consumer("googleid:google-id-token-bob") != null && !(screen(main) instanceof WelcomeFragment)));
        assertNotNull(main.application.sdk.getConsumer());
    }

    /** The welcome screen's Google button offers every account of the device, also one that never signed in here. */
    @Test
    public void theGoogleButtonSignsInAnAccountNewToTheApp() throws Exception {
        CredentialProviderStandIn.googleAccounts.put("dan@gmail.example", "google-id-token-dan");
        WhiteLabelMainActivity main = AppHost.launch();
        // chosen is still unset during launch, so no consumer exists yet; the account is picked
        // only for the button's request that follows.
        assertNull(main.application.sdk.getConsumer());
        CredentialProviderStandIn.chosen = "dan@gmail.example";
        assertEquals("Sign in with Google", ((TextView) main.findViewById(R.id.googleLogin)).getText().toString());
        main.findViewById(R.id.googleLogin).performClick();
        assertTrue(AppHost.idleUntilAnswered(() -> consumer("googleid:google-id-token-dan") != null && !(screen(main) instanceof WelcomeFragment)));
        assertNotNull(main.application.sdk.getConsumer());
    }

    @Test
    public void backFromTheLoginFormShowsTheWelcomeScreenAgain() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        main.findViewById(R.id.emailLoginButton).performClick();
        assertTrue(AppHost.idleUntil(() -> screen(main) instanceof LoginFragment && screen(main).isResumed()));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppHost.idleUntil(() -> screen(main) instanceof WelcomeFragment && screen(main).isResumed()));
        assertTrue(main.findViewById(R.id.emailLoginButton).isShown());
    }

    @Test
    public void aPasswordLoginIsSavedToThePasswordManager() throws Exception {
        AppHost.server.addConsumer("cat@example.com", "m1aow!");
        WhiteLabelMainActivity main = AppHost.launch();
        // The password login form; no screen of the app opens it yet (account area).
        main.navigator.switchFragment(new LoginFragment(), true, true, true);
        assertTrue(AppHost.idleUntil(() -> screen(main) instanceof LoginFragment && screen(main).getView() != null));
        LoginFragment login = (LoginFragment) screen(main);
        login.identifierField.setText("cat@example.com");
        // The password field is an EditText held inside the editor component, not the component
        // itself.
        login.passwordEditor.editText.setText("m1aow!");
        login.getView().findViewById(R.id.loginButton).performClick();
        assertTrue(AppHost.idleUntilAnswered(() -> "m1aow!".equals(CredentialProviderStandIn.passwords.get("cat@example.com"))
                && !(screen(main) instanceof LoginFragment)));
    }

    @Test
    public void webSignInComesBackThroughTheRedirectAndLogsIn() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        main.findViewById(R.id.appleLogin).performClick();
        // Only the view intent of the sign-in page is taken; any other started intents before it
        // are drained and dropped.
        Intent page = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The redirect starts a new main activity, and the checks below run on that instance
        // rather than on main.
        WhiteLabelMainActivity back = redirect(SignInPages.answer(page.getData(), "apple-code-1", null));
        // The expected username is the provider prefix plus the code from the redirect, here
        // "apple:apple-code-1".
        assertTrue(AppHost.idleUntilAnswered(() -> consumer("apple:apple-code-1") != null && !(screen(back) instanceof WelcomeFragment)));
        assertNotNull(back.application.sdk.getConsumer());
    }

    @Test
    public void aRedirectWithAnotherStateIsTurnedDown() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        main.findViewById(R.id.appleLogin).performClick();
        Intent page = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The redirect carries a state value other than the one in the page's request URI.
        WhiteLabelMainActivity back = redirect(SignInPages.answer(page.getData(), "apple-code-2", "someone-elses-state"));
        // Waits for the login-failed toast, then checks that neither the backend nor the SDK holds
        // a consumer for the code.
        assertTrue(AppHost.idleUntil(() -> back.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(consumer("apple:apple-code-2"));
        assertNull(back.application.sdk.getConsumer());
    }

    @Test
    @Config(application = Oidc.class)
    public void oidcSignInExchangesTheCodeAtTheBackend() throws Exception {
        // Registers a browser before launch, so the authorization request can open a page.
        SignInPages.installBrowser();
        WhiteLabelMainActivity main = AppHost.launch();
        main.findViewById(R.id.smartLogin).performClick();
        // The click starts AuthorizationManagementActivity for a result. Building it with that
        // intent and running setup makes it start the browser view intent taken next.
        ShadowActivity.IntentForResult authorization = startedForResult(main, AuthorizationManagementActivity.class);
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, authorization.intent).setup();
        Intent page = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The page's answer arrives as an app link that the manifest routes to
        // IntentForwardingActivity.
        Activity forwarder = deliver(new Intent(Intent.ACTION_VIEW, SignInPages.answer(page.getData(), "oidc-code-1", null)));
        assertTrue(forwarder instanceof IntentForwardingActivity);
        // The forwarder's next started intent goes to RedirectUriReceiverActivity, which in turn
        // starts the management activity again.
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, nextStarted(i -> true)).setup();
        // That intent reaches the existing management activity through newIntent between pause and
        // resume, as it would for an activity already running, and it then sets its result.
        management.pause().newIntent(nextStarted(i -> true)).resume();
        // Hands the management activity's result back to main against the original request intent,
        // which finishes the chain at main.
        shadowOf(main).receiveResult(authorization.intent, shadowOf(management.get()).getResultCode(),
                shadowOf(management.get()).getResultIntent());
        assertTrue(AppHost.idleUntilAnswered(() -> consumer("oauth:oidc-code-1") != null && !(screen(main) instanceof WelcomeFragment)));
    }

    @Test
    @Config(application = Azure.class)
    public void azureSignInStartsFromTheAccountTab() throws Exception {
        PublicClientApplication.signInUser = "erin@contoso.example";
        WhiteLabelMainActivity main = AppHost.launch();
        // This configuration has no loginAtStartup, so the account tab is what starts Azure
        // sign-in.
        accountTab(main.findViewById(R.id.bottom_fragment_container)).performClick();
        assertTrue(AppHost.idleUntilAnswered(() -> main.application.sdk.getConsumer() != null));
        // The username begins with "azure:" plus the client_id from azureConfig and a dot; only
        // that prefix is checked.
        assertTrue(main.application.sdk.getConsumer().getUserName().startsWith("azure:azure-client."));
    }

    @Test
    @Config(application = AzureFirst.class)
    public void azureSignInRunsAtStartWhenSignInIsRequired() throws Exception {
        PublicClientApplication.signInUser = "gus@contoso.example";
        WhiteLabelMainActivity main = AppHost.launch();
        // With sign-in at start, a successful Azure login is expected to land on the site map
        // screen.
        assertTrue(AppHost.idleUntilAnswered(() -> main.application.sdk.getConsumer() != null && screen(main) instanceof SiteMapFragment));
        assertTrue(main.application.sdk.getConsumer().getUserName().startsWith("azure:azure-client."));
    }

    @Test
    public void theFacebookButtonSignsInWithItsAccessToken() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        main.findViewById(R.id.facebookLogin).performClick();
        ShadowActivity.IntentForResult login = startedForResult(main, FacebookActivity.class);
        // Returns RESULT_OK with a Facebook result built for the request, carrying user id
        // "100042" and access token "fb-token-1".
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, SignInPages.facebookResult(login.intent, "100042", "fb-token-1"));
        assertTrue(AppHost.idleUntilAnswered(() -> consumer("facebook:fb-token-1") != null && !(screen(main) instanceof WelcomeFragment)));
    }

    /** The profile of a member signed in through an outside provider: the form with their details. */
    @Test
    public void theProfileOpensAfterAGoogleSignIn() throws Exception {
        CredentialProviderStandIn.googleAccounts.put("dan@gmail.example", "google-id-token-dan");
        CredentialProviderStandIn.chosen = "dan@gmail.example";
        WhiteLabelMainActivity main = AppHost.launch();
        assertTrue(AppHost.idleUntil(() -> consumer("googleid:google-id-token-dan") != null && !(screen(main) instanceof WelcomeFragment)));
        accountTab(main.findViewById(R.id.bottom_fragment_container)).performClick();
        // For a member signed in through an outside provider, the account tab is expected to open
        // the registration form showing their details.
        assertTrue(AppHost.idleUntil(() -> screen(main) instanceof RegistrationFormFragment && screen(main).isResumed()));
        TextView title = screen(main).requireView().findViewById(R.id.title_label);
        assertEquals(main.getString(R.string.my_details), title.getText().toString());
    }

    /** Starts the backend stand-in with the catalogue, its configuration plus [settings] and an account tab. */
    private static void serve(String settings) {
        // The catalogue is read from a path relative to the working directory. IOException is
        // wrapped because onCreate, the caller, cannot throw checked exceptions.
        try {
            ObjectMapper json = new ObjectMapper();
            ObjectNode catalogue = (ObjectNode) json.readTree(new File("stubs/server/catalogue.json"));
            ((ObjectNode) catalogue.get("configuration")).setAll((ObjectNode) json.readTree(settings));
            // Appends a menu entry of screen ACCOUNT with order 2; withArray creates menuImages if
            // the catalogue has none. accountTab finds the item built from this entry.
            catalogue.withArray("menuImages").addObject().put("heroImageKey", "menu-account").put("screen", "ACCOUNT")
                    .put("screenTitle", "Me").put("order", 2).put("active", true).put("imageUrl", "https://img.backend.example/me.png");
            // The merged catalogue is written to a temporary file that is deleted when the JVM
            // exits, because BackendStandIn takes a path.
            File file = File.createTempFile("catalogue", ".json");
            file.deleteOnExit();
            json.writeValue(file, catalogue);
            AppHost.server = new BackendStandIn(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment screen(WhiteLabelMainActivity main) {
        // The fragment currently in the main container, or null when none is there.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Object consumer(String username) {
        return AppHost.server.consumers.values().stream().filter(c -> username.equals(c.path("username").asText())).findFirst().orElse(null);
    }

    private static <T> T await(java.util.function.Supplier<T> next) throws InterruptedException {
        // A one-element array lets the lambda save the value it fetched, so the condition both
        // gets the value and tests it.
        Object[] found = new Object[1];
        // The assertion fails the test if next never returns a non-null value before idleUntil
        // gives up.
        assertTrue(AppHost.idleUntil(() -> (found[0] = next.get()) != null));
        @SuppressWarnings("unchecked") T result = (T) found[0];
        return result;
    }

    /** The next activity the app started that [wanted] accepts (others are passed over). */
    private static Intent nextStarted(Predicate<Intent> wanted) throws InterruptedException {
        return await(() -> {
            Intent next;
            // Takes intents from the application's started-activity queue until one passes wanted.
            // Rejected intents are consumed and lost; an empty queue returns null, so await idles
            // and tries again.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !wanted.test(next)) {
                continue;
            }
            return next;
        });
    }

    /** The next activity [main] started for a result that is an [activity] (others, like permission requests, are passed over). */
    private static ShadowActivity.IntentForResult startedForResult(Activity main, Class<?> activity) throws InterruptedException {
        return await(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(main).getNextStartedActivityForResult()) != null
                    && (next.intent.getComponent() == null || !activity.getName().equals(next.intent.getComponent().getClassName()))) {
                continue;
            }
            return next;
        });
    }

    /** Android's delivery of a view intent (an app link of this app) to the activity whose manifest filter takes it. */
    private static Activity deliver(Intent intent) throws Exception {
        // setPackage limits resolution to this app's own manifest filters, as a verified app link
        // would resolve.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity of the app takes " + intent.getData(), target);
        // Turns the intent into an explicit one for the resolved activity and builds that class by
        // name; asSubclass throws if the class is not an Activity.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The redirect back from the sign-in page, through the trampoline to the main activity it starts. */
    private static WhiteLabelMainActivity redirect(android.net.Uri uri) throws Exception {
        // The trampoline then starts the main activity, and its next started intent is taken
        // without filtering.
        assertTrue(deliver(new Intent(Intent.ACTION_VIEW, uri)) instanceof IntentForwardingActivity);
        return Robolectric.buildActivity(WhiteLabelMainActivity.class, nextStarted(i -> true)).setup().get();
    }

    private static View accountTab(View view) {
        // Depth-first search for the bottom-menu item whose hero image opens the ACCOUNT screen,
        // or null when no such item exists.
        if (view instanceof HeroImageMenuItem && ((HeroImageMenuItem) view).heroImage.getScreen() == HeroImageScreen.ACCOUNT) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group skips the
        // loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = accountTab(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
