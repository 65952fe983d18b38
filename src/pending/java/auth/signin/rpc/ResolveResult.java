package auth.signin.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.A_2;

import creator.ParcelCreator;

/**
 * Parcelable that pairs a status code with a resolution object. Inside one SafeParcel header,
 * field 1 holds the int and field 2 the object, and ParcelCreator variant 22 recreates it.
 */
public final class ResolveResult extends parcelable.SafeParcelableBase {

    public static final Parcelable.Creator<ResolveResult> CREATOR = new ParcelCreator(22);
    public final int statusCode;
    public final A_2 resolution;

    public ResolveResult(int statusCode, A_2 resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = safeparcel.SafeParcelWriter.U(parcel, 20293);
        safeparcel.SafeParcelWriter.W(parcel, 1, 4);
        parcel.writeInt(this.statusCode);
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 2, this.resolution, flags, false);
        safeparcel.SafeParcelWriter.V(parcel, header);
    }
}
