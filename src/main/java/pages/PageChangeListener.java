package pages;

import androidx.viewpager2.widget.ViewPager2;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.PagePersistenceCallback;

import app.hero.OfferDetailFragment;

/**
 * Page change callback shared by several owners; the mode picks the role.
 * 2: the offer detail pager (OfferDetailFragment): the key of the item now shown is stored as
 *    the last detail key, which a later refresh of the pager and the wallet list return to.
 * 3: the welcome carousel's PagePersistenceCallback hands its selected pages here: the page's
 *    image name is stored and the next turn of the carousel is scheduled.
 */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final Object owner;
    public final int mode;

    public PageChangeListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onPageSelected(int position) {
        switch (mode) {
            case 2: {
                final OfferDetailFragment fragment = (OfferDetailFragment) owner;
                final Displayable item = fragment.positionResolver != null ? fragment.positionResolver.getItem(position) : null;
                if (item != null) {
                    fragment.getWhiteLabelApplication().preferences.setLastDetailKey(item.getKey());
                }
                break;
            }
            case 3: {
                final PagePersistenceCallback callback = (PagePersistenceCallback) owner;
                callback.saveSelectedPage(position);
                callback.scheduleSave();
                break;
            }
            default:
                break;
        }
    }
}
