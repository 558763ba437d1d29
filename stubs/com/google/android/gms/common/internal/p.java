// Stand-in for Google Play services (p): the settings of a client (account, scopes)
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class p {
    private final Account account;
    /** the required scopes */
    public final Set<Scope> bgk;
    /** all scopes */
    public final Set<Scope> bkS;
    /** optional settings per API */
    public final Map<com.google.android.gms.common.api.Api<?>, r> bkT;
    /** the sign-in options */
    public final com.google.android.gms.signin.d bkW;
    /** the client session id */
    public Integer bkX;

    public p(Account account, Set<Scope> scopes, Map<com.google.android.gms.common.api.Api<?>, r> optional, com.google.android.gms.signin.d signInOptions) {
        this.account = account;
        this.bgk = scopes == null ? Collections.<Scope>emptySet() : scopes;
        this.bkS = this.bgk;
        this.bkT = optional == null ? Collections.<com.google.android.gms.common.api.Api<?>, r>emptyMap() : optional;
        this.bkW = signInOptions;
    }

    /** the account, or a placeholder without one */
    public final Account VM() {
        return account != null ? account : new Account("<<default account>>", "com.google");
    }
}
