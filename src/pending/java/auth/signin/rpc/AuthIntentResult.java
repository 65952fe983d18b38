package auth.signin.rpc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import creator.ParcelCreator;

/**
 * Parcelable result holding a status code, a result code and an Intent. It derives its Status from
 * the result code alone and writes the three fields as SafeParcel fields 1 to 3; ParcelCreator
 * variant 20 rebuilds it.
 */
public final class AuthIntentResult extends parcelable.SafeParcelableBase implements Result {

    public static final Parcelable.Creator<AuthIntentResult> CREATOR = new ParcelCreator(20);
    public final int resultCode;
    public final int statusCode;
    public final Intent data;

    public AuthIntentResult(int statusCode, int resultCode, Intent intent) {
        this.statusCode = statusCode;
        this.resultCode = resultCode;
        this.data = intent;
    }

    @Override
    public final Status getStatus() {
        // A result code of 0 maps to Status.p and any other value to Status.x; statusCode plays no
        // part.
        return this.resultCode == 0 ? Status.p : Status.x;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = safeparcel.SafeParcelWriter.U(parcel, 20293);
        safeparcel.SafeParcelWriter.W(parcel, 1, 4);
        parcel.writeInt(this.statusCode);
        // resultCode is field 2 and the Intent is field 3; the reading side must use the same
        // numbers.
        safeparcel.SafeParcelWriter.W(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 3, this.data, flags, false);
        safeparcel.SafeParcelWriter.V(parcel, header);
    }
}
