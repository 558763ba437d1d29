// Stand-in for Google Play services (ClientSettings): the settings of a client (account, scopes)
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class ClientSettings {
    private final Account account;
    /** the required scopes */
    public final Set<Scope> requiredScopes;
    /** all scopes */
    public final Set<Scope> allRequestedScopes;
    /** optional settings per API */
    public final Map<com.google.android.gms.common.api.Api<?>, OptionalApiSettings> optionalApiSettings;
    /** the sign-in options */
    public final com.google.android.gms.signin.SignInOptions signInOptions;
    /** the client session id */
    public Integer clientSessionId;

    public ClientSettings(Account account, Set<Scope> scopes, Map<com.google.android.gms.common.api.Api<?>, OptionalApiSettings> optional, com.google.android.gms.signin.SignInOptions signInOptions) {
        this.account = account;
        this.requiredScopes = scopes == null ? Collections.<Scope>emptySet() : scopes;
        // allRequestedScopes is the same set as requiredScopes here, so scopes in
        // optionalApiSettings are left out, unlike Google Play services, which adds them in.
        this.allRequestedScopes = this.requiredScopes;
        this.optionalApiSettings = optional == null ? Collections.<com.google.android.gms.common.api.Api<?>, OptionalApiSettings>emptyMap() : optional;
        this.signInOptions = signInOptions;
    }

    /** the account, or a placeholder without one */
    public final Account getAccountOrDefault() {
        return account != null ? account : new Account("<<default account>>", "com.google");
    }
}
