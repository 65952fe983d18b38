package preferences;

/**
 * Keys of the SDK's plain shared preferences.
 */
public final class PrefKeys {

    public static final String androidIdKey = "androidId";

    private PrefKeys() {
    }
}
