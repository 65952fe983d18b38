// Stand-in for MSAL: a token was granted for fewer scopes than asked for.
package com.microsoft.identity.client.exception;

import java.util.List;

public class MsalDeclinedScopeException extends MsalException {

    private final List<String> grantedScopes;
    private final List<String> declinedScopes;

    public MsalDeclinedScopeException(List<String> grantedScopes, List<String> declinedScopes) {
        super("declined_scope", "Some scopes were declined: " + declinedScopes);
        this.grantedScopes = grantedScopes;
        this.declinedScopes = declinedScopes;
    }

    public List<String> getGrantedScopes() {
        return grantedScopes;
    }

    public List<String> getDeclinedScopes() {
        return declinedScopes;
    }
}
