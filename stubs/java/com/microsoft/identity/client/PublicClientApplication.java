// Stand-in for MSAL (the registry serves msal but not the common4j library it needs): creates the
// client application from its configuration file (client_id). No identity provider is reachable
// from here: the application holds no accounts, and an interactive sign-in ends in onError with
// the code "no_identity_provider", as MSAL reports an unreachable provider.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    private final String clientId;
    private final List<IAccount> accounts = new ArrayList<>();

    private PublicClientApplication(String clientId) {
        this.clientId = clientId;
    }

    public static void createMultipleAccountPublicClientApplication(Context context, File configFile,
            IMultipleAccountApplicationCreatedListener listener) {
        try {
            String text = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
            String clientId = new JSONObject(text).optString("client_id", "");
            if (clientId.isEmpty()) {
                listener.onError(new MsalException("invalid_configuration", "No client_id in " + configFile));
                return;
            }
            listener.onCreated(new PublicClientApplication(clientId));
        } catch (Exception e) {
            listener.onError(new MsalException("invalid_configuration", e.getMessage()));
        }
    }

    @Override
    public void getAccounts(LoadAccountsCallback callback) {
        synchronized (accounts) {
            callback.onTaskCompleted(new ArrayList<>(accounts));
        }
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        callback.onError(new MsalException("no_identity_provider", "Cannot reach the identity provider for " + clientId));
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority, SilentAuthenticationCallback callback) {
        callback.onError(new MsalException("no_account_found", "No account is signed in"));
    }
}
