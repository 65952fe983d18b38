package auth.signin.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.B_2;

import connection.ConnectionInfo;
import creator.ParcelCreator;

/**
 * Parcelable result carrying a version code, connection info and an extra object. It is written in
 * SafeParcel form as fields 1 to 3 and is rebuilt through ParcelCreator variant 23, which must
 * read the same field numbers.
 */
public final class AccountResult extends parcelable.SafeParcelableBase {

    public static final Parcelable.Creator<AccountResult> CREATOR = new ParcelCreator(23);
    public final ConnectionInfo resultInfo;
    public final int version;
    public final B_2 extra;

    public AccountResult(int versionCode, ConnectionInfo info, B_2 extraData) {
        this.version = versionCode;
        this.resultInfo = info;
        this.extra = extraData;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // U opens the object header and returns its position; V closes it at the end, and every
        // field must be written between the two calls.
        int header = safeparcel.SafeParcelWriter.U(parcel, 20293);
        // Field 1 is an int: W writes its header with size 4, and then the raw value follows.
        safeparcel.SafeParcelWriter.W(parcel, 1, 4);
        parcel.writeInt(this.version);
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 2, this.resultInfo, flags, false);
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 3, this.extra, flags, false);
        safeparcel.SafeParcelWriter.V(parcel, header);
    }
}
