/*
 * Compound view that pairs a password field with a show/hide toggle, a strength bar and a strength
 * label. The constructor inflates the field and toggle, starts in hidden mode and wires
 * text-change and click handlers. initViews must run before any strength update, because it
 * creates the zxcvbn estimator and finds the bar and label, which stay null until then.
 * computeScore turns the text into a 0–4 score, and setPasswordStrength maps that score to bar
 * progress, colour, a label and a tick or cross against the configured minimum. Most other methods
 * forward to the inner edit text.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import app.actions.ClickHandler;

import app.hero.TextChangeListener;

import app.optin.ui.PasswordObserver;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AccessibilityHelper;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

import androidx.core.content.ContextCompat;

import com.nulabinc.zxcvbn.Zxcvbn;

import timber.log.Timber;

public class CustomPasswordEditor extends RelativeLayout {
    public final ThemedEditText editText;
    public final ThemedTextView toggleView;
    public String hidePasswordLabel;
    public String showPasswordLabel;
    /**
     * Starts false, so the field is masked when first shown.
     */
    public boolean showPassword = false;
    public boolean passwordChanged;
    public ProgressBar strengthBar;
    public ThemedTextView strengthText;
    public PasswordObserver observer;
    public AccessibilityHelper accessibilityHelper;
    public Zxcvbn strengthEstimator;

    public CustomPasswordEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        hidePasswordLabel = "";
        showPasswordLabel = "";
        passwordChanged = false;

        // Inflated without attaching, then added as a child at the end of the constructor once the
        // fields are wired.
        View root = LayoutInflater.from(getContext()).inflate(2131558473, this, false);
        editText = root.findViewById(2131362600);
        hidePasswordLabel = AppUtils.getThemeString(getContext(), 2131886324);
        showPasswordLabel = AppUtils.getThemeString(getContext(), 2131886323);
        editText.addTextChangedListener(new TextChangeListener(this, 3));
        toggleView = root.findViewById(2131362707);
        toggleView.setOnClickListener(new ClickHandler(this, 2));
        // Applies the initial hidden state so the toggle label and masking match showPassword from
        // the start.
        setShowHide(showPassword);
        addView(root);
    }

    /**
     * This method and applyShowHide are static entry points that let other classes reach the
     * private setters.
     */
    public static void applyPasswordStrength(CustomPasswordEditor instance, int value) {
        instance.setPasswordStrength(value);
    }

    public static void applyShowHide(CustomPasswordEditor instance, boolean on) {
        instance.setShowHide(on);
    }

    /**
     * Builds the label's content description from two theme strings followed by the label's
     * current text, so it must run after that text is set.
     */
    private String getAccessibilityString() {
        return AppUtils.getThemeString(getContext(), 2131886393) + " " +
                AppUtils.getThemeString(getContext(), 2131886445) + " " +
                this.getPasswordStrengthText();
    }

    /**
     * Score 0 gives 10% progress when there is text and 0% when the field is empty, so an empty
     * field shows an empty bar. Scores 1 to 4 give 25, 50, 75 and 100%, each with its own colour
     * for bar and label. Any other value leaves progress and colour unchanged.
     */
    private void setPasswordStrength(int strength) {
        if (strength == 0) {
            if (editText.getText().length() > 0) {
                strengthBar.setProgress(10);
            } else {
                strengthBar.setProgress(0);
            }

            strengthBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), 2131100522)));
            strengthText.setTextColor(ContextCompat.getColor(getContext(), 2131100522));
        } else if (strength == 1) {
            strengthBar.setProgress(25);
            strengthBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), 2131100521)));
            strengthText.setTextColor(ContextCompat.getColor(getContext(), 2131100521));
        } else if (strength == 2) {
            strengthBar.setProgress(50);
            strengthBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), 2131100523)));
            strengthText.setTextColor(ContextCompat.getColor(getContext(), 2131100523));
        } else if (strength == 3) {
            strengthBar.setProgress(75);
            strengthBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), 2131100520)));
            strengthText.setTextColor(ContextCompat.getColor(getContext(), 2131100520));
        } else if (strength == 4) {
            strengthBar.setProgress(100);
            strengthBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), 2131100519)));
            strengthText.setTextColor(ContextCompat.getColor(getContext(), 2131100519));
        }

        // The label is the strength name plus a tick when the score reaches the configuration's
        // getPasswordStrength value, otherwise a cross. For example, with a minimum of 3, score 2
        // shows a cross and score 3 a tick.
        strengthText.setText(getStrengthLabel(strength) + " " + ((strength >= ((WhiteLabelApplication) getContext().getApplicationContext()).dataStore.getConfiguration().getPasswordStrength()) ? "✔" : "✘"));
        strengthText.setContentDescription(getAccessibilityString());

        // accessibilityHelper is null until initViews runs, hence the null check.
        if (accessibilityHelper != null && accessibilityHelper.isAccessibilityEnabled()) {
            View view = strengthText;
            // Announce the updated strength to accessibility services
            if (view != null) {
                view.setFocusable(true);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    /**
     * True shows plain text with showPasswordLabel on the toggle; false masks the text with
     * PasswordTransformationMethod and shows hidePasswordLabel.
     */
    private void setShowHide(boolean showPassword) {
        if (showPassword) {
            toggleView.setText(showPasswordLabel);
            editText.setTransformationMethod(null);
        } else {
            toggleView.setText(hidePasswordLabel);
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }

        // Changing the transformation method can move the caret, so it is put back after the last
        // character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Returns the zxcvbn score for the text. If the estimator throws, including when initViews has
     * not yet created it, a null text or one of six or more characters gets the configured minimum
     * strength and anything shorter gets 0; for example, "abc" gives 0.
     */
    public final int computeScore(CharSequence passwordText) {
        try {
            return this.strengthEstimator.measure(passwordText).getScore();
        } catch (Throwable throwable) {
            Timber.e(throwable, "Caught a throwable, potential crash when getting strength score");
            return passwordText == null || passwordText.length() >= 6
                    ? ((WhiteLabelApplication) getContext().getApplicationContext()).dataStore.getConfiguration().getPasswordStrength()
                    : 0;
        }
    }

    /**
     * Maps scores 0 to 4 to theme strings; any other value gives an empty label.
     */
    public final String getStrengthLabel(int strength) {
        String str = "";

        switch (strength) {
            case 0:
                str = AppUtils.getThemeString(getContext(), 2131886329);
                break;
            case 1:
                str = AppUtils.getThemeString(getContext(), 2131886330);
                break;
            case 2:
                str = AppUtils.getThemeString(getContext(), 2131886326);
                break;
            case 3:
                str = AppUtils.getThemeString(getContext(), 2131886327);
                break;
            case 4:
                str = AppUtils.getThemeString(getContext(), 2131886328);
                break;
        }

        return str;
    }

    public final void initViews() {
        strengthEstimator = new Zxcvbn();
        // The bar and label are looked up from the root view, not this layout, so they must exist
        // elsewhere in the same view hierarchy. The bar is shown and the label starts hidden.
        strengthBar = getRootView().findViewById(2131362601);
        strengthBar.setVisibility(View.VISIBLE);
        strengthText = getRootView().findViewById(2131362602);
        strengthText.setVisibility(View.GONE);
        accessibilityHelper = new AccessibilityHelper(getContext());
    }

    public CharSequence getHint() {
        return editText.getHint();
    }

    public boolean getPasswordChanged() {
        return passwordChanged;
    }

    /**
     * Scores the current text on demand without updating the bar or label.
     */
    public int getPasswordScore() {
        return this.computeScore(this.getText());
    }

    public String getPasswordStrengthText() {
        return strengthText.getText().toString();
    }

    /**
     * Reports bar progress (0, 10, 25, 50, 75 or 100 after setPasswordStrength), not the raw
     * score.
     */
    public int getPasswordStrengthValue() {
        return strengthBar.getProgress();
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Also enables or disables the inner field, so input follows the layout's state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setError(String error) {
        editText.setError(error);
    }

    public void setHint(CharSequence text) {
        editText.setHint(text);
    }

    public void setHintTextColour(int color) {
        editText.setHintTextColor(color);
    }

    public void setObserver(PasswordObserver observer) {
        this.observer = observer;
    }

    /**
     * Focus listeners are attached to the inner field, so they fire on its focus changes, not on
     * the layout's.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    public void setPasswordChanged(boolean changed) {
        passwordChanged = changed;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTextSize(float textSize) {
        editText.setTextSize(textSize);
    }
}
