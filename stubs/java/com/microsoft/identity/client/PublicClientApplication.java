// Stand-in for MSAL (the registry serves msal but not the common4j library it needs): creates the
// client application from its configuration file (client_id). The identity provider's sign-in page
// is played by [signInUser]: an interactive sign-in signs that user in (an account of this
// application, with a fresh access token for the scopes), or, with none set, ends in onCancel as
// when the user closes the page. A silent request answers for an account signed in before;
// removeAccount signs one out.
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

    /** The user who signs in on the provider's page; null: the user closes it. */
    public static volatile String signInUser;

    private final String clientId;
    private final List<IAccount> accounts = new ArrayList<>();
    private int issued;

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
        final String user = signInUser;
        if (user == null) {
            callback.onCancel();
            return;
        }
        IAccount account = null;
        synchronized (accounts) {
            for (IAccount known : accounts) {
                account = user.equals(known.getUsername()) ? known : account;
            }
            if (account == null) {
                account = new Account(user);
                accounts.add(account);
            }
        }
        callback.onSuccess(result(account, scopes));
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority, SilentAuthenticationCallback callback) {
        synchronized (accounts) {
            if (account == null || !accounts.contains(account)) {
                callback.onError(new MsalException("no_account_found", "No account is signed in"));
                return;
            }
        }
        callback.onSuccess(result(account, scopes));
    }

    @Override
    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        synchronized (accounts) {
            if (account == null || !accounts.remove(account)) {
                callback.onError(new MsalException("no_account_found", "No such account is signed in"));
                return;
            }
        }
        callback.onRemoved();
    }

    private synchronized IAuthenticationResult result(final IAccount account, final String[] scopes) {
        final String token = clientId + "." + account.getId() + "." + (++issued) + "." + String.join("+", scopes);
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public IAccount getAccount() {
                return account;
            }
        };
    }

    private static final class Account implements IAccount {
        private final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getId() {
            return Integer.toHexString(username.hashCode());
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getAuthority() {
            return "https://login.microsoftonline.com/common";
        }
    }
}
