package logging;

/**
 * Holds the SDK's shared logger.
 */
public final class Log2 {

    public static final Logger2 logger = new Logger2();

    private Log2() {
    }
}
