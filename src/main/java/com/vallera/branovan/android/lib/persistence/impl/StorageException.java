/*
 * Unchecked exception thrown by SqliteStorageHelper, carrying either the underlying database error
 * or a message.
 */
package com.vallera.branovan.android.lib.persistence.impl;

public final class StorageException extends RuntimeException {
    public StorageException(Throwable cause) {
        super(cause);
    }

    public StorageException(String msg) {
        super(msg);
    }
}
