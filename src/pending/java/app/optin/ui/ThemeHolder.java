/*
 * Builds DEFAULT_CONFIG once, at class load, from a fixed number, ComposableItemLambda.INSTANCE
 * and false.
 */
package app.optin.ui;

public abstract class ThemeHolder {
    public static final Y.a_2 DEFAULT_CONFIG;

    static {
        ComposableItemLambda lambda = ComposableItemLambda.INSTANCE;
        DEFAULT_CONFIG = new Y.a_2(2016210735, lambda, false);
    }
}
