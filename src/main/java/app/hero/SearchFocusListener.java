/*
 * Reacts to the search field gaining or losing focus. On the first gain it reveals the results
 * panel, attaches a SiteSearchFragment to it, slides the panel to the top and, outside full-screen
 * mode, pushes the content down by the top inset. Every gain also opens the keyboard, and every
 * loss empties the query.
 */
package app.hero;

import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.DismissCallback;
import logging.Log2;
import logging.Logger2;
import app.push.BeaconMapper;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;

/**
 * Search focus handling. Kind 0, the only kind built, drives the site map's search results panel.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object owner;

    public SearchFocusListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                SiteMapFragment fragment = (SiteMapFragment) owner;
                if (hasFocus) {
                    BeaconMapper.showKeyboard(fragment.getActivity());
                    // searchFocused makes the panel setup run once. This listener sets it but
                    // never clears it, and it is set even when the panel is missing, so a missing
                    // panel is not retried on later focus.
                    if (!fragment.searchFocused) {
                        fragment.searchFocused = true;
                        View searchResultsPanel = fragment.searchResultsPanel;
                        if (searchResultsPanel != null) {
                            searchResultsPanel.setVisibility(View.VISIBLE);
                            Logger2 logger = Log2.logger;
                            logger.debug("Showing search results panel");
                            try {
                                logger.debug("Setting up SearchResultsFragment");
                                logger.debug("Search panel Y:" + fragment.searchResultsPanel.getY() + " height:" + fragment.searchResultsPanel.getHeight());
                                boolean fullScreen = fragment.uiConfig.isFullScreen;
                                SiteSearchFragment siteSearchFragment = new SiteSearchFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(SiteSearchFragment.fullScreenKey, fullScreen);
                                siteSearchFragment.setArguments(bundle);
                                // The search fragment reports dismissal through a DismissCallback
                                // on this fragment with kind 6.
                                siteSearchFragment.listener = new DismissCallback(fragment, 6);
                                FragmentManager fragmentManager = fragment.getChildFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                // replace removes any fragment already in the container, so a
                                // repeated setup does not stack two search panels; the tag allows
                                // lookup by findFragmentByTag.
                                transaction.replace(R.id.sliding_search_panel_container, siteSearchFragment, SiteMapFragment.SEARCH_PANEL_FRAGMENT_TAG);
                                transaction.commit();
                                // executePendingTransactions runs the commit immediately, so the
                                // search fragment is attached before the slide animation starts.
                                fragmentManager.executePendingTransactions();
                            } catch (Exception exception) {
                                // Any exception from the setup is logged and swallowed, and the
                                // panel still animates in, possibly empty.
                                Log2.logger.error(exception, "Could not set up search results sliding panel");
                            }
                            // The panel slides to y 0 over 300 ms, and the FabAnimatorListener
                            // with kind 0 receives the animation's callbacks.
                            fragment.searchResultsPanel.animate().y(0.0F).setDuration(300L).setListener(new FabAnimatorListener(fragment, 0));
                            if (!fragment.uiConfig.isFullScreen) {
                                ViewPropertyAnimator animation = fragment.contentView.animate();
                                View myStuffListMap = fragment.contentView;
                                // Shifts the content down by the safe top inset, over the same 300
                                // ms as the panel slide.
                                animation.yBy(DisplayUtils.getSafeTopInset(myStuffListMap)).setDuration(300L);
                            }
                            // In full-screen mode the content does not move; the back button is
                            // hidden instead.
                            if (fragment.uiConfig.isFullScreen && fragment.backButtonView != null) {
                                fragment.backButtonView.setVisibility(View.GONE);
                            }
                        } else {
                            Log2.logger.debug("Expanding search panel - slidingSearchPanelContainer is null, cannot expand!");
                        }
                    }
                } else {
                    // Clear the query text and the stored query
                    SearchView searchView = fragment.searchView;
                    // Empties the query text (cursor at 0) and the stored query, without
                    // submitting.
                    searchView.setQuery("", false);
                }
                break;
            default:
                break;
        }
    }
}
