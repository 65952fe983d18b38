/*
 * Recreates parcelled objects for the mode fixed at construction. Mode 14 reads two strings back
 * into a PushStylePayload and sizes arrays of that type. Any other mode makes both methods throw
 * IllegalStateException.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallera.branovan.android.client.whitelabel.lib.push.PushStylePayload;

/**
 * Shared Parcelable creator; the mode picks the type it reads back. 14: PushStylePayload (type, then
 * bigPicture, in the order writeToParcel wrote them).
 */
public final class PayloadCreator implements Parcelable.Creator<Object> {
    private final int mode;

    public PayloadCreator(int mode) {
        this.mode = mode;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (mode) {
            case 14:
                // The reads must follow the write order: swapping these two would silently put
                // type and bigPicture in each other's fields.
                String type = source.readString();
                String bigPicture = source.readString();
                return new PushStylePayload(type, bigPicture);
            default:
                throw new IllegalStateException("Unknown payload mode: " + mode);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (mode) {
            case 14:
                return new PushStylePayload[size];
            default:
                throw new IllegalStateException("Unknown payload mode: " + mode);
        }
    }
}
