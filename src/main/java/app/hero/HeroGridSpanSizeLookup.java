/*
 * Tells a GridLayoutManager how many columns each hero grid item spans. The answer depends on the
 * layout style held in the adapter's currentStyle and on the item's position. Every result is
 * either the full count from the hero_images_grid_span_count resource or half of it.
 */
package app.hero;

import androidx.recyclerview.widget.GridLayoutManager;

import app.optin.ui.HeroImageBinder;

import com.vallera.branovan.android.client.whitelabel.lib.R;

public final class HeroGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HeroPagerAdapter owner;

    public HeroGridSpanSizeLookup(HeroPagerAdapter heroPagerAdapter) {
        this.owner = heroPagerAdapter;
    }

    @Override
    public final int getSpanSize(int position) {
        int integer;
        HeroImageBinder heroImageBinder = this.owner.currentStyle;
        // The style is read on every call, so a change to the adapter's currentStyle takes effect
        // on the next layout pass.
        switch (heroImageBinder.Default) {
            case 0:
                integer = heroImageBinder.context.getResources().getInteger(R.integer.hero_images_grid_span_count);
                // In styles 0 and 1 the first item fills a row and all later items take half. With
                // a span count of 4, position 0 gets 4 and position 1 gets 2.
                if (position != 0) {
                    return integer / 2;
                }
                return integer;
            case 1:
                integer = heroImageBinder.context.getResources().getInteger(R.integer.hero_images_grid_span_count);
                if (position != 0) {
                    return integer / 2;
                }
                return integer;
            case 2:
                integer = heroImageBinder.context.getResources().getInteger(R.integer.hero_images_grid_span_count);
                // Style 2 also widens every third position. With 4 columns, positions 0, 3 and 6
                // get 4, and positions 1, 2, 4 and 5 get 2.
                if (position != 0 && position % 3 != 0) {
                    return integer / 2;
                }
                return integer;
            case 3:
                return heroImageBinder.context.getResources().getInteger(R.integer.hero_images_grid_span_count);
            case 4:
                // Style 4 makes every item half width. Integer division means an odd count such as
                // 3 gives items of 1 column.
                return heroImageBinder.context.getResources().getInteger(R.integer.hero_images_grid_span_count) / 2;
            default:
                return heroImageBinder.context.getResources().getInteger(R.integer.hero_images_grid_span_count);
        }
    }
}
