package logging;

/**
 * Logging facade of the SDK's commands: the shared Timber-backed logger.
 */
public final class Log {

    public static final Logger2 logger = Log2.logger;

    private Log() {
    }
}
