package callbacks;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewCompat;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView;
import com.vallera.branovan.android.client.whitelabel.lib.utils.FragmentWebViewClient;

import app.hero.WebPageFragment;

/**
 * Callback shared by several owners; the mode picks the role.
 * 4: window insets listener of a BannerView: its top spacer grows to at least the status bar inset.
 * 17: visual state callback of a FragmentWebViewClient: once the first page is drawn, the loading
 *     indicators of its fragment are hidden.
 */
public final class PermissionResultCallback implements OnApplyWindowInsetsListener, WebViewCompat.VisualStateCallback {
    public final Object owner;
    public final int mode;

    public PermissionResultCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (mode) {
            case 4:
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                ((BannerView) owner).setMinimumTopSpacerHeight(top);
                return insets;
            default:
                return insets;
        }
    }

    @Override
    public void onComplete(long requestId) {
        switch (mode) {
            case 17: {
                // A detached fragment gives null, and then nothing is left to update.
                WebPageFragment fragment = ((FragmentWebViewClient) owner).getAttachedFragment();
                if (fragment != null) {
                    fragment.hideLoadingIndicators();
                }
                break;
            }
            default:
                break;
        }
    }
}
