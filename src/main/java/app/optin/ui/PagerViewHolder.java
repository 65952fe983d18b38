/*
 * Holds a row with a ViewPager2 and a TabLayout, both found by resource ID once when the holder is
 * created.
 */
package app.optin.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public final class PagerViewHolder extends BaseViewHolder {
    public final ViewPager2 frame;
    public final TabLayout tabs;

    public PagerViewHolder(View itemView) {
        super(itemView);
        this.frame = (ViewPager2) itemView.findViewById(2131362396);
        this.tabs = (TabLayout) itemView.findViewById(2131362395);
    }
}
