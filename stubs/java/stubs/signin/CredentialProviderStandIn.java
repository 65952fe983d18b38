// STAND-IN for the device's credential provider (the password manager and Google accounts that
// androidx.credentials asks below API 34; Play services' provider is no library that runs here).
// Registered like such a provider, through the manifest's androidx.credentials.CREDENTIAL_PROVIDER_KEY
// meta-data. It keeps the device's saved passwords and Google accounts in memory and answers
// androidx.credentials' requests from them: a get returns the first saved credential that an
// option of the request asks for (as if the user picked it in the provider's sheet), else
// NoCredentialException; a create saves a password; a clear forgets which accounts signed in.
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

    /** Forgets everything, as a fresh device. */
    public static synchronized void reset() {
        passwords.clear();
        googleAccounts.clear();
        authorized.clear();
        clears = 0;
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
        executor.execute(() -> {
            if (credential == null) {
                callback.onError(new NoCredentialException("No credential available"));
            } else {
                callback.onResult(new GetCredentialResponse(credential));
            }
        });
    }

    private static synchronized Credential pick(GetCredentialRequest request) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetPasswordOption && !passwords.isEmpty()) {
                Map.Entry<String, String> saved = passwords.entrySet().iterator().next();
                return new PasswordCredential(saved.getKey(), saved.getValue());
            }
            boolean google = option instanceof GetSignInWithGoogleOption || option instanceof GetGoogleIdOption;
            boolean onlyAuthorized = option instanceof GetGoogleIdOption && ((GetGoogleIdOption) option).getFilterByAuthorizedAccounts();
            for (Map.Entry<String, String> account : google ? googleAccounts.entrySet() : new HashSet<Map.Entry<String, String>>()) {
                if (!onlyAuthorized || authorized.contains(account.getKey())) {
                    authorized.add(account.getKey());
                    return new GoogleIdTokenCredential.Builder().setId(account.getKey()).setIdToken(account.getValue()).build();
                }
            }
        }
        return null;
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
