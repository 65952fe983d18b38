/*
 * Shows the wallet screen. Its display attributes come from the arguments bundle, its layout holds
 * a single button wired to a ClickAction, and each resume tells the host activity's navigator that
 * the wallet screen is selected.
 */
package app.hero;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import app.actions.ClickAction;

public class WalletFragment extends BaseFragment {

    /**
     * Argument key for the parcelable DisplayAttributes, built from the fully qualified class name
     * plus ".dispAttributes".
     */
    public static final String ATTRIBUTES_ARG = WalletFragment.class.getName() + ".dispAttributes";

    @Override
    public final String getTitle() {
        return getLocalizedString(2131886500);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle listMapArgs = AppUtils.nonNullBundle(getArguments());
        // A missing argument leaves uiConfig null, since getParcelable returns null for an absent
        // key.
        uiConfig = (DisplayAttributes) listMapArgs.getParcelable(ATTRIBUTES_ARG);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558507, container, false);
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button button = (Button) view.findViewById(R.id.dummy_button);
        // The click is handled by a ClickAction of kind 2 that holds this fragment as its owner.
        button.setOnClickListener(new ClickAction(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
        final WhiteLabelMainActivity activity = (WhiteLabelMainActivity) hostActivity;
        // Runs on every resume, so returning to this fragment reselects the wallet screen;
        // hostActivity must be a non-null WhiteLabelMainActivity by then.
        activity.getNavigatorOrDefault().selectScreen(HeroImageScreen.WALLET);
    }
}
