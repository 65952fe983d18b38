// Stand-in for MSAL (the registry serves msal but not the common4j library it needs): only the
// members the app calls. An account signed in with the identity provider.
package com.microsoft.identity.client;

public interface IAccount {
    String getId();

    String getUsername();

    String getAuthority();
}
