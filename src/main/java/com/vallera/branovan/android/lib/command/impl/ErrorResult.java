package com.vallera.branovan.android.lib.command.impl;

/**
 * One error message read from a server's error body.
 */
public final class ErrorResult {
    public final String message;

    public ErrorResult(final String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
