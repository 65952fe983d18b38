package com.vallera.branovan.android.sdk.message;

/**
 * Base of every SDK result message. errorMessage carries the first server error, if any, and the
 * type extension marks failures that need special handling, such as SSL failures.
 */
public abstract class BaseMessage {

    public String errorMessage;

    private TypeExtension typeExtension = TypeExtension.NONE;

    public TypeExtension getTypeExtension() {
        return typeExtension;
    }

    public void setTypeExtension(TypeExtension typeExtension) {
        this.typeExtension = typeExtension;
    }

    public enum TypeExtension {
        NONE,
        FAILED_SSL
    }
}
