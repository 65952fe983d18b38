package auth.signin.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import creator.ParcelCreator;

import java.util.ArrayList;

/**
 * Parcelable result listing scopes for an account name. It reports its Status by whether the name
 * is set, and it writes the list and the name as SafeParcel fields 1 and 2; ParcelCreator variant
 * 21 rebuilds it.
 */
public final class ScopeListResult extends parcelable.SafeParcelableBase implements Result {

    public static final Parcelable.Creator<ScopeListResult> CREATOR = new ParcelCreator(21);
    public final ArrayList scopes;
    public final String accountName;

    public ScopeListResult(String mAccountName, ArrayList arrayList) {
        this.scopes = arrayList;
        this.accountName = mAccountName;
    }

    @Override
    public final Status getStatus() {
        // A non-null accountName gives Status.p and a null one gives Status.x; scopes is not
        // consulted, so an empty list with a name still gives Status.p.
        return this.accountName != null ? Status.p : Status.x;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = safeparcel.SafeParcelWriter.U(parcel, 20293);
        // The scope list goes into field 1 through R, and the account name into field 2 as a
        // string.
        safeparcel.SafeParcelWriter.R(parcel, 1, this.scopes);
        safeparcel.SafeParcelWriter.writeString(parcel, 2, this.accountName, false);
        safeparcel.SafeParcelWriter.V(parcel, header);
    }
}
