// STAND-IN for the device's credential provider (the password manager and Google accounts that
// androidx.credentials asks below API 34; Play services' provider is no library that runs here).
// Registered like such a provider, through the manifest's androidx.credentials.CREDENTIAL_PROVIDER_KEY
// meta-data. It keeps the device's saved passwords and Google accounts in memory and answers
// androidx.credentials' requests from them. A get is answered as the user answers the provider's
// sheet: with the credential the caller chose for the user ([chosen]) when an option of the request
// offers it; else, when the request offers saved credentials, the user dismisses the sheet
// (GetCredentialCancellationException); with none to offer, NoCredentialException. A create saves
// a password; a clear forgets which accounts signed in.
package stubs.signin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.IBinder;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.CreatePasswordResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class CredentialProviderStandIn implements CredentialProvider {

    /** Saved passwords of the device, by id (user name). */
    public static final Map<String, String> passwords = new LinkedHashMap<>();
    /** Google accounts on the device: id (e-mail) to the ID token Google issues for it. */
    public static final Map<String, String> googleAccounts = new LinkedHashMap<>();
    /** Accounts that signed in to this app, offered when a request filters by authorized accounts. */
    public static final Set<String> authorized = new HashSet<>();
    /** How often the app cleared its credential state (on sign-out). */
    public static int clears;
    /** The id (user name or e-mail) of the credential the user picks in the next sheet that offers it; null: none. */
    public static String chosen;

    /** Forgets everything, as a fresh device. */
    public static synchronized void reset() {
        passwords.clear();
        googleAccounts.clear();
        authorized.clear();
        clears = 0;
        chosen = null;
    }

    public CredentialProviderStandIn(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final Credential credential = pick(request);
        final boolean offered = credential != null || offers(request);
        executor.execute(() -> {
            if (credential == null && offered) {
                callback.onError(new GetCredentialCancellationException("The user dismissed the sheet"));
            } else if (credential == null) {
                callback.onError(new NoCredentialException("No credential available"));
            } else {
                callback.onResult(new GetCredentialResponse(credential));
            }
        });
    }

    /** The chosen credential, when an option of the request offers it; the choice is used up. */
    private static synchronized Credential pick(GetCredentialRequest request) {
        final String id = chosen;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (id != null && offered(option).contains(id)) {
                chosen = null;
                if (option instanceof GetPasswordOption) {
                    return new PasswordCredential(id, passwords.get(id));
                }
                authorized.add(id);
                return new GoogleIdTokenCredential.Builder().setId(id).setIdToken(googleAccounts.get(id)).build();
            }
        }
        return null;
    }

    /** Whether the sheet has anything to offer for the request. */
    private static synchronized boolean offers(GetCredentialRequest request) {
        return request.getCredentialOptions().stream().anyMatch(option -> !offered(option).isEmpty());
    }

    /** The ids of the saved credentials that the option asks for. */
    private static Set<String> offered(CredentialOption option) {
        if (option instanceof GetPasswordOption) {
            return passwords.keySet();
        }
        boolean google = option instanceof GetSignInWithGoogleOption || option instanceof GetGoogleIdOption;
        boolean onlyAuthorized = option instanceof GetGoogleIdOption && ((GetGoogleIdOption) option).getFilterByAuthorizedAccounts();
        Set<String> ids = new HashSet<>(google ? googleAccounts.keySet() : Set.of());
        if (onlyAuthorized) {
            ids.retainAll(authorized);
        }
        return ids;
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        if (!(request instanceof CreatePasswordRequest)) {
            executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Only passwords are saved here")));
            return;
        }
        CreatePasswordRequest password = (CreatePasswordRequest) request;
        synchronized (CredentialProviderStandIn.class) {
            passwords.put(password.getId(), password.getPassword());
        }
        executor.execute(() -> callback.onResult(new CreatePasswordResponse()));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        synchronized (CredentialProviderStandIn.class) {
            authorized.clear();
            clears++;
        }
        executor.execute(() -> callback.onResult(null));
    }

    /** The service entry that carries the provider's meta-data in the manifest, as providers declare it. */
    public static final class MetadataHolder extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
