package concurrent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's executors: a fixed pool of the given size for independent commands, and one
 * single-thread executor per serial name, created when first needed.
 */
public final class ExecutorHolder {
    public final ExecutorService executorService;
    public final HashMap<String, ThreadPoolExecutor> serialExecutors = new HashMap<>();

    public ExecutorHolder(final int poolSize) {
        this.executorService = Executors.newFixedThreadPool(poolSize);
    }
}
