package logging;

/**
 * Logging facade of the SDK's listeners and client: the shared Timber-backed logger.
 */
public final class Logger {

    public static final Logger2 tree = Log2.logger;

    private Logger() {
    }
}
