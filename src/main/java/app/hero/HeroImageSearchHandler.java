/*
 * Receives the result of a hero image search for HeroImageFragment2 and ends the fragment's
 * refresh state. On success with at least one image, it stores the list in the application's
 * dataStore. A missing connection also shows a message.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.HeroImage;

import consumer.ListenerBase;

import java.util.List;

import logging.Log2;
import logging.Logger2;

public final class HeroImageSearchHandler extends ListenerBase {
    public final HeroImageFragment2 screen;

    public HeroImageSearchHandler(HeroImageFragment2 screen, HeroImageFragment2 owner) {
        super(owner, 1);
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Object obj) {
        SearchResultMessage searchResultMessage = (SearchResultMessage) obj;
        Logger2 logger = Log2.logger;
        logger.debug("search hero images msg:%s", searchResultMessage.getType());
        HeroImageFragment2 heroImageFragment2 = this.screen;
        // Cleanup runs before the result type is checked, so every outcome stops the refresh
        // animation, failures included.
        heroImageFragment2.stopRefreshAnimation();
        heroImageFragment2.updateRefreshing(false);
        switch (searchResultMessage.getType()) {
            case SUCCESS:
                List<HeroImage> heroImages = searchResultMessage.getResult().getHeroImages();
                // A null or empty list leaves the stored images as they were and does not clear
                // them.
                if (heroImages == null || heroImages.isEmpty()) {
                    logger.debug("Fetched hero images is empty");
                    break;
                }
                logger.debug("Successfully fetched hero images count:%s", Integer.valueOf(heroImages.size()));
                heroImageFragment2.getWhiteLabelApplication().dataStore.setHeroImages(heroImages);
                break;
            case FAILED:
                logger.debug("Failed to fetch hero images");
                break;
            case FAILED_NO_CONNECTION:
                logger.debug("Failed to fetch hero images!");
                DisplayUtils.showResourceMessage(heroImageFragment2.getContext(), R.string.no_internet_connection);
                // Only the no-connection case sets refreshing back to true after the message.
                // Every other outcome leaves it false.
                heroImageFragment2.updateRefreshing(true);
                break;
            // Any other type gets only the cleanup done above.
            default:
                break;
        }
    }
}
