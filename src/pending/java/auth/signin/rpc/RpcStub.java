package auth.signin.rpc;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.T_2;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

import connection.ConnectionInfo;
import dispatch.PostedTask;

/**
 * Binder stub base that decodes incoming transactions by code. For codes 3, 4, 6, 7, 8 and 9, it
 * reads that code's parcelables in a fixed order, calls zac.zab on the data, and writes a
 * no-exception reply. Only code 8 acts on what it reads, posting the AccountResult to the concrete
 * callbacks object; the other codes read their values and drop them. Unknown codes return false
 * and write no reply.
 */
public abstract class RpcStub extends zab {
    public RpcStub(String descriptor) {
        super(descriptor);
    }

    @Override
    public final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3: {
                // Values must be read in the order the sender wrote them: the connection info
                // comes before the intent result.
                ConnectionInfo connectionInfo = (ConnectionInfo) zac.zaa(data, ConnectionInfo.CREATOR);
                AuthIntentResult intentResult = (AuthIntentResult) zac.zaa(data, AuthIntentResult.CREATOR);
                zac.zab(data);
                break;
            }
            case 4: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
                break;
            }
            case 6: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
                break;
            }
            case 7: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) zac.zaa(data, GoogleSignInAccount.CREATOR);
                zac.zab(data);
                break;
            }
            case 8: {
                AccountResult accountResult = (AccountResult) zac.zaa(data, AccountResult.CREATOR);
                zac.zab(data);
                // The concrete callback hands the result over to its own handler thread
                T_2 callbacks = (T_2) this;
                // The cast assumes every concrete subclass is also a T_2, or code 8 throws
                // ClassCastException; PostedTask variant 19 carries the callbacks and the result
                // to the posted work.
                PostedTask task = new PostedTask(19, callbacks, accountResult, false);
                callbacks.f.post(task);
                break;
            }
            case 9: {
                ScopeListResult scopeListResult = (ScopeListResult) zac.zaa(data, ScopeListResult.CREATOR);
                zac.zab(data);
                break;
            }
            default:
                return false;
        }
        // Every handled code reaches this point through break; only the default branch returns
        // before it.
        reply.writeNoException();
        return true;
    }
}
