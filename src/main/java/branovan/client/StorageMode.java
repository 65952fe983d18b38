/*
 * Names the two storage modes, LOCAL and SYNCHRONIZED.
 */
package branovan.client;

public enum StorageMode {
    LOCAL,
    SYNCHRONIZED
}
