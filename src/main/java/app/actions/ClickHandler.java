/*
 * Handles clicks for several screens through one listener and picks the work by mode. Mode 0 runs
 * an optional callback and collapses the activity's top card. Mode 1 builds and shows a phone
 * number dialog for an offer detail fragment, naming the SIM's country and prefilling the
 * consumer's stored number. Mode 2 flips a password editor between shown and hidden, and mode 5
 * runs the target as a callback. Any other mode does nothing. The constructor chosen fixes the
 * mode and callback for the listener's life.
 */
package app.actions;

import app.hero.NonEmptyTextFilter;
import app.hero.OfferDetailFragment2;
import app.hero.VerificationClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;

import java.lang.ref.WeakReference;

import countries.CountryCode;

/**
 * One click listener shared by several views. Mode decides how target is cast and which action
 * runs, so a target of the wrong type throws ClassCastException.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Fixed at construction; only 0, 1, 2 and 5 lead to any action.
     */
    public final int mode;
    public final Object target;
    /**
     * Set only by the activity constructor; the generic constructor leaves it null, so a mode 0
     * handler made that way only collapses the top card.
     */
    public final ActionCallback callback;

    /**
     * Fixes mode 0: clicks run the dialog's callback, if any, and collapse the top card.
     */
    public ClickHandler(final WhiteLabelMainActivity target, final ActionCallback callback) {
        this.mode = 0;
        this.target = target;
        this.callback = callback;
    }

    /**
     * The target must match the mode: the main activity for 0, an offer detail fragment for 1, a
     * password editor for 2 and an action callback for 5.
     */
    public ClickHandler(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
        this.callback = null;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                // The callback runs before the collapse, so it acts while the card is still
                // expanded.
                if (callback != null) {
                    callback.onAction();
                }
                ((WhiteLabelMainActivity)target).collapseTopCard();
                break;
            case 1:
                final var key = OfferDetailFragment2.KEY_DISPLAYABLE;
                final OfferDetailFragment2 detail = (OfferDetailFragment2)target;
                final var builder = new AlertDialog.Builder(detail.getContext());
                // The content is inflated with no parent so the builder can own it; the edit field
                // and the country label are looked up from this view below.
                final var inflate = detail.getLayoutInflater().inflate(2131558436, null);
                builder.setView(inflate);
                builder.setTitle(detail.getLocalizedString(2131886475));
                builder.setMessage(detail.getLocalizedString(2131886474));
                final var context = detail.getContext();
                final var array = new CountryCode[] { new CountryCode("AF"), new CountryCode("AX"), new CountryCode("AL"), new CountryCode("DZ"), new CountryCode("AS"), new CountryCode("AD"), new CountryCode("AO"), new CountryCode("AI"), new CountryCode("AQ"), new CountryCode("AG"), new CountryCode("AR"), new CountryCode("AM"), new CountryCode("AW"), new CountryCode("AU"), new CountryCode("AT"), new CountryCode("AZ"), new CountryCode("BS"), new CountryCode("BH"), new CountryCode("BD"), new CountryCode("BB"), new CountryCode("BY"), new CountryCode("BE"), new CountryCode("BZ"), new CountryCode("BJ"), new CountryCode("BM"), new CountryCode("BT"), new CountryCode("BO"), new CountryCode("BQ"), new CountryCode("BA"), new CountryCode("BW"), new CountryCode("BV"), new CountryCode("BR"), new CountryCode("IO"), new CountryCode("BN"), new CountryCode("BG"), new CountryCode("BF"), new CountryCode("BI"), new CountryCode("KH"), new CountryCode("CM"), new CountryCode("CA"), new CountryCode("CV"), new CountryCode("KY"), new CountryCode("CF"), new CountryCode("TD"), new CountryCode("CL"), new CountryCode("CN"), new CountryCode("CX"), new CountryCode("CC"), new CountryCode("CO"), new CountryCode("KM"), new CountryCode("CG"), new CountryCode("CD"), new CountryCode("CK"), new CountryCode("CR"), new CountryCode("CI"), new CountryCode("HR"), new CountryCode("CU"), new CountryCode("CW"), new CountryCode("CY"), new CountryCode("CZ"), new CountryCode("DK"), new CountryCode("DJ"), new CountryCode("DM"), new CountryCode("DO"), new CountryCode("EC"), new CountryCode("EG"), new CountryCode("SV"), new CountryCode("GQ"), new CountryCode("ER"), new CountryCode("EE"), new CountryCode("ET"), new CountryCode("FK"), new CountryCode("FO"), new CountryCode("FJ"), new CountryCode("FI"), new CountryCode("FR"), new CountryCode("GF"), new CountryCode("PF"), new CountryCode("TF"), new CountryCode("GA"), new CountryCode("GM"), new CountryCode("GE"), new CountryCode("DE"), new CountryCode("GH"), new CountryCode("GI"), new CountryCode("GR"), new CountryCode("GL"), new CountryCode("GD"), new CountryCode("GP"), new CountryCode("GU"), new CountryCode("GT"), new CountryCode("GG"), new CountryCode("GN"), new CountryCode("GW"), new CountryCode("GY"), new CountryCode("HT"), new CountryCode("HM"), new CountryCode("VA"), new CountryCode("HN"), new CountryCode("HK"), new CountryCode("HU"), new CountryCode("IS"), new CountryCode("IN"), new CountryCode("ID"), new CountryCode("IR"), new CountryCode("IQ"), new CountryCode("IE"), new CountryCode("IM"), new CountryCode("IL"), new CountryCode("IT"), new CountryCode("JM"), new CountryCode("JP"), new CountryCode("JE"), new CountryCode("JO"), new CountryCode("KZ"), new CountryCode("KE"), new CountryCode("KI"), new CountryCode("KP"), new CountryCode("KR"), new CountryCode("KW"), new CountryCode("KG"), new CountryCode("LA"), new CountryCode("LV"), new CountryCode("LB"), new CountryCode("LS"), new CountryCode("LR"), new CountryCode("LY"), new CountryCode("LI"), new CountryCode("LT"), new CountryCode("LU"), new CountryCode("MO"), new CountryCode("MK"), new CountryCode("MG"), new CountryCode("MW"), new CountryCode("MY"), new CountryCode("MV"), new CountryCode("ML"), new CountryCode("MT"), new CountryCode("MH"), new CountryCode("MQ"), new CountryCode("MR"), new CountryCode("MU"), new CountryCode("YT"), new CountryCode("MX"), new CountryCode("FM"), new CountryCode("MD"), new CountryCode("MC"), new CountryCode("MN"), new CountryCode("ME"), new CountryCode("MS"), new CountryCode("MA"), new CountryCode("MZ"), new CountryCode("MM"), new CountryCode("NA"), new CountryCode("NR"), new CountryCode("NP"), new CountryCode("NL"), new CountryCode("NC"), new CountryCode("NZ"), new CountryCode("NI"), new CountryCode("NE"), new CountryCode("NG"), new CountryCode("NU"), new CountryCode("NF"), new CountryCode("MP"), new CountryCode("NO"), new CountryCode("OM"), new CountryCode("PK"), new CountryCode("PW"), new CountryCode("PS"), new CountryCode("PA"), new CountryCode("PG"), new CountryCode("PY"), new CountryCode("PE"), new CountryCode("PH"), new CountryCode("PN"), new CountryCode("PL"), new CountryCode("PT"), new CountryCode("PR"), new CountryCode("QA"), new CountryCode("RE"), new CountryCode("RO"), new CountryCode("RU"), new CountryCode("RW"), new CountryCode("BL"), new CountryCode("SH"), new CountryCode("KN"), new CountryCode("LC"), new CountryCode("MF"), new CountryCode("PM"), new CountryCode("VC"), new CountryCode("WS"), new CountryCode("SM"), new CountryCode("ST"), new CountryCode("SA"), new CountryCode("SN"), new CountryCode("RS"), new CountryCode("SC"), new CountryCode("SL"), new CountryCode("SG"), new CountryCode("SX"), new CountryCode("SK"), new CountryCode("SI"), new CountryCode("SB"), new CountryCode("SO"), new CountryCode("ZA"), new CountryCode("GS"), new CountryCode("SS"), new CountryCode("ES"), new CountryCode("LK"), new CountryCode("SD"), new CountryCode("SR"), new CountryCode("SJ"), new CountryCode("SZ"), new CountryCode("SE"), new CountryCode("CH"), new CountryCode("SY"), new CountryCode("TW"), new CountryCode("TJ"), new CountryCode("TZ"), new CountryCode("TH"), new CountryCode("TL"), new CountryCode("TG"), new CountryCode("TK"), new CountryCode("TO"), new CountryCode("TT"), new CountryCode("TN"), new CountryCode("TR"), new CountryCode("TM"), new CountryCode("TC"), new CountryCode("TV"), new CountryCode("UG"), new CountryCode("UA"), new CountryCode("AE"), new CountryCode("GB"), new CountryCode("US"), new CountryCode("UY"), new CountryCode("UZ"), new CountryCode("VU"), new CountryCode("VE"), new CountryCode("VN"), new CountryCode("VG"), new CountryCode("VI"), new CountryCode("WF"), new CountryCode("EH"), new CountryCode("YE"), new CountryCode("ZM"), new CountryCode("ZW") };
                // The context is read through a weak reference, and if that yields null the
                // country is left unknown.
                final var reference = new WeakReference<Object>(context);
                final var editText = (EditText)inflate.findViewById(2131362170);
                editText.setHint(detail.getLocalizedString(2131886394));
                final String phoneNumber = detail.getSdk().getConsumer().getPhoneNumber();
                final var referent = (Context)reference.get();
                TelephonyManager telephonyManager;
                String simCountryIso;
                String countryIso;
                // SIM country in upper case, if a SIM reports one
                if (referent != null
                        && (telephonyManager = (TelephonyManager)referent.getSystemService("phone")) != null
                        && (simCountryIso = telephonyManager.getSimCountryIso()) != null) {
                    countryIso = simCountryIso.toUpperCase();
                }
                else {
                    // A missing context, a missing telephony service or a SIM with no country all
                    // leave the country null.
                    countryIso = null;
                }
                final var codes = array;
                final int length = codes.length;
                int n = 0;
                CountryCode countryCode;
                // Linear search over the fixed list that ignores case. A null country never
                // matches, so the loop ends with countryCode still null. Example: a SIM reporting
                // "de" becomes "DE", matches the entry built from "DE" and stops there.
                while (true) {
                    // Reset on every pass, so running off the end of the array leaves null.
                    countryCode = null;
                    if (n >= length) {
                        break;
                    }
                    final var candidate = codes[n];
                    if (candidate.getCode().equalsIgnoreCase(countryIso)) {
                        countryCode = candidate;
                        break;
                    }
                    ++n;
                }
                String name;
                if (countryCode != null) {
                    name = countryCode.getDisplayName();
                }
                else {
                    name = null;
                }
                // The country label is made visible and filled only when both the code and its
                // display name are non-blank; otherwise it keeps its inflated state.
                if (!AppUtils.isStringBlank(countryIso) && !AppUtils.isStringBlank(name)) {
                    final var textView = (TextView)inflate.findViewById(2131362204);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(name);
                }
                // A stored number is prefilled and the cursor is placed after its last character,
                // so a 12-character number puts the selection at 12.
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    editText.setText((CharSequence)phoneNumber);
                    editText.setSelection(phoneNumber.length());
                }
                final int sdkVersion = AppVersionUtils.sdkVersion;
                // Input type depends on whether the app reports the QA server: free text there,
                // the phone keypad otherwise.
                if (((WhiteLabelApplication)((WhiteLabelMainActivity)detail.hostActivity).getApplication()).isQaServer()) {
                    editText.setInputType(524321);
                }
                else {
                    editText.setInputType(524291);
                }
                builder.setNegativeButton((CharSequence)detail.getLocalizedString(2131886422), null);
                // The verification listener gets the field and the SIM country found above, which
                // may be null.
                builder.setPositiveButton((CharSequence)detail.getLocalizedString(2131886476), new VerificationClickListener(detail, editText, countryIso));
                // show() must come before the button lookups below, because the dialog's buttons
                // can be fetched only once it is shown; -1 is the positive button.
                final var alertDialog = builder.show();
                // The filter is given the positive button so that edits to the field can act on
                // it.
                editText.addTextChangedListener(new NonEmptyTextFilter((View)alertDialog.getButton(-1), 0));
                // Focus is requested only when the app state reports accessibility as off.
                if (!detail.getWhiteLabelApplication().appState.isAccessibilityEnabled()) {
                    editText.requestFocus();
                }
                // A prefilled number enables the positive button at once, because the prefill
                // happened before the filter was attached and so never reached it.
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    alertDialog.getButton(-1).setEnabled(true);
                }
                // Tinting runs last, on the dialog already shown.
                DisplayUtils.INSTANCE.tintDialogButton(alertDialog);
                break;
            case 2:
                final var password = (CustomPasswordEditor)target;
                // The flag is flipped first so applyShowHide receives the new state: hidden
                // becomes shown and shown becomes hidden.
                password.showPassword = !password.showPassword;
                CustomPasswordEditor.applyShowHide(password, password.showPassword);
                break;
            case 5:
                ((ActionCallback)target).onAction();
                break;
            default:
                break;
            }
    }
}
