package cache;

import android.webkit.WebView;

import com.vallera.branovan.android.client.whitelabel.lib.utils.CacheEntry;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps loaded web pages (their WebViews, by url) for timeoutMs after their last use, so a web
 * screen opened again shows the page without loading it anew. Web screens put their pages into
 * cache when they close.
 */
public final class TransactionViewHolder {
    public final long timeoutMs;
    public final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    public TransactionViewHolder(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * The page kept for url, or null when there is none or it has timed out; a hit counts as a
     * use.
     */
    public WebView get(String url) {
        if (url == null) {
            return null;
        }
        CacheEntry entry = cache.get(url);
        if (entry == null) {
            return null;
        }
        if (isExpired(entry, System.currentTimeMillis())) {
            cache.remove(url);
            return null;
        }
        entry.setLastUsed(new Date());
        return entry.getInstance();
    }

    /**
     * Prepares the cache for the pages that may be opened next: timed-out pages are dropped, and
     * when urls is given (the current web and share heroes' resources) so are pages not among
     * them.
     */
    public void preload(List<String> urls) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, CacheEntry>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheEntry> entry = iterator.next();
            if (isExpired(entry.getValue(), now) || (urls != null && !urls.contains(entry.getKey()))) {
                iterator.remove();
            }
        }
    }

    private boolean isExpired(CacheEntry entry, long now) {
        return now - entry.getLastUsed().getTime() > timeoutMs;
    }
}
