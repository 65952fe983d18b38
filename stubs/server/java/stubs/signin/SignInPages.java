package stubs.signin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * STAND-IN, for tests only, for the sign-in pages that the device shows outside the app: a custom
 * tab's authorize page (the identity provider's, and for the form_post web sign-in the backend's
 * page that hands the answer back to the app) and Facebook's login activity. Each answers as the
 * provider does once the user has signed in.
 */
public final class SignInPages {

    private SignInPages() {
    }

    /**
     * The redirect back to the app after the user signed in on the authorize page [authorize] and
     * the provider issued [code]. [state] is the state the answer carries: null keeps the
     * request's. A code-flow page redirects to redirect_uri with code and state as query
     * parameters; a form_post page posts them to redirect_uri (the backend), which hands them
     * back as one more path segment, base64 of the JSON answer.
     */
    public static Uri answer(Uri authorize, String code, String state) {
        final String returned = state != null ? state : authorize.getQueryParameter("state");
        final Uri redirect = Uri.parse(authorize.getQueryParameter("redirect_uri"));
        if ("form_post".equals(authorize.getQueryParameter("response_mode"))) {
            final String json = "{\"state\":\"" + returned + "\",\"code\":\"" + code + "\"}";
            return redirect.buildUpon()
                    .appendPath(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                    .build();
        }
        return redirect.buildUpon().appendQueryParameter("code", code).appendQueryParameter("state", returned).build();
    }

    /** Installs a web browser on the device, as the package manager lists one, to show the pages. */
    public static void installBrowser() {
        final ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        final PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.signatures = new Signature[] {new Signature("0b1e")};
        packages.installPackage(browser);
        final ComponentName activity = new ComponentName(browser.packageName, browser.packageName + ".BrowserActivity");
        packages.addActivityIfNotPresent(activity);
        final IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addCategory(Intent.CATEGORY_BROWSABLE);
        pages.addDataScheme("http");
        pages.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, pages);
    }

    /** Facebook's login activity's result for its request [login]: [user] signed in and granted what was asked. */
    public static Intent facebookResult(Intent login, String user, String token) {
        final LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        final AccessToken accessToken = new AccessToken(token, request.getApplicationId(), user,
                new ArrayList<>(request.getPermissions()), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, accessToken));
    }
}
