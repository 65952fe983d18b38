/*
 * Dispatches a click by mode to a widget target cast from target. Mode 3 switches a date picker
 * between its p values 1 and 2, mode 4 routes a dialog button click, and mode 6 handles the parts
 * of a search view. Any other mode collapses the toolbar's expanded action view if there is one.
 * Every case ends in break, so no case falls through into the next.
 */
package app.actions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedSearchView;

import actionview.ActionViewItem;
import alert.DialogController;

// Left out of the build: the AppCompat and Material widget roles of ClickHandler (modes 3, 4, 6 and the Toolbar default); nothing in the app reaches them.
public final class ClickHandler implements View.OnClickListener {
    /**
     * mode selects the switch case and fixes the type that target must have.
     */
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 3:
                final var calendarView = (com.google.android.material.datepicker.i_2)target;
                final int pickerMode = calendarView.p;
                // Example: p of 2 calls B0(1) and p of 1 calls B0(2); any other value does
                // nothing.
                if (pickerMode == 2) {
                    calendarView.B0(1);
                    break;
                }
                if (pickerMode == 1) {
                    calendarView.B0(2);
                    break;
                }
                break;
            case 4:
                final DialogController dialogController = (DialogController)target;
                Message obtain = null;
                // Only the clicked button is matched, and only if it has a stored message;
                // Message.obtain copies that message so the stored one stays reusable for later
                // clicks.
                if (view == dialogController.positiveButton && dialogController.positiveMessage != null) {
                    obtain = Message.obtain(dialogController.positiveMessage);
                }
                else if (view == dialogController.negativeButton && dialogController.negativeMessage != null) {
                    obtain = Message.obtain(dialogController.negativeMessage);
                }
                else if (view == dialogController.neutralButton && dialogController.neutralMessage != null) {
                    obtain = Message.obtain(dialogController.neutralMessage);
                }
                if (obtain != null) {
                    obtain.sendToTarget();
                }
                // Whichever view was clicked, message 1 carrying dialogRef is then sent to the
                // controller's handler, even when no button message matched.
                dialogController.handler.obtainMessage(1, dialogController.dialogRef).sendToTarget();
                break;
            case 6:
                final var searchView = (ThemedSearchView)target;
                final var hOfSearchView = searchView.J;
                final var vOfSearchView = searchView.F;
                // The clicked view is compared by identity against J, L, K, M and then F; a view
                // matching none of them does nothing.
                if (view == hOfSearchView) {
                    // For J the steps are y(false), then focus and the keyboard on F, then the
                    // optional f0 listener with the search view as source.
                    searchView.y(false);
                    vOfSearchView.requestFocus();
                    vOfSearchView.setImeVisibility(true);
                    final var onClickListener = searchView.f0;
                    if (onClickListener != null) {
                        onClickListener.onClick(searchView);
                        break;
                    }
                    break;
                }
                else if (view == searchView.L) {
                    searchView.o();
                    break;
                }
                else if (view == searchView.K) {
                    searchView.s();
                    break;
                }
                else if (view == searchView.M) {
                    final var t0 = searchView.t0;
                    // With t0 null, a click on M does nothing.
                    if (t0 != null) {
                        try {
                            // Web search wins when both options are set; its intent copies a0 and
                            // adds calling_package from the search activity, or null when there is
                            // none.
                            if (t0.getVoiceSearchLaunchWebSearch()) {
                                final var a0 = searchView.a0;
                                final var intent = new Intent(a0);
                                final var searchActivity = t0.getSearchActivity();
                                String flattenToShortString;
                                if (searchActivity == null) {
                                    flattenToShortString = null;
                                }
                                else {
                                    flattenToShortString = searchActivity.flattenToShortString();
                                }
                                intent.putExtra("calling_package", flattenToShortString);
                                searchView.getContext().startActivity(intent);
                            }
                            else if (t0.getVoiceSearchLaunchRecognizer()) {
                                final var voiceRecognizerIntent = searchView.m(searchView.b0, t0);
                                searchView.getContext().startActivity(voiceRecognizerIntent);
                            }
                        }
                        catch (ActivityNotFoundException ex) {
                            Log.w("SearchView", "Could not find voice search activity");
                        }
                        break;
                    }
                    break;
                }
                else {
                    if (view == vOfSearchView) {
                        searchView.n();
                        break;
                    }
                    break;
                }
            default:
                final var toolbar = (Toolbar)target;
                final var menuItem = toolbar.f0;
                ActionViewItem item;
                // A null f0 or a null expanded item leaves the toolbar unchanged.
                if (menuItem == null) {
                    item = null;
                }
                else {
                    item = menuItem.expandedItem;
                }
                if (item != null) {
                    item.collapseActionView();
                    break;
                }
                break;
            }
    }
}
