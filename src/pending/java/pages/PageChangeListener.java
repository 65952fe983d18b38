package pages;

import androidx.viewpager2.widget.ViewPager2;

import com.vallera.branovan.android.client.whitelabel.lib.utils.PagePersistenceCallback;

/**
 * Page change callback shared by several owners; the mode picks the role.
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
