// Stand-in for Google Play services (Plus): the Plus API; SCOPE_PLUS_LOGIN is its login scope, AccountApi its account API, which
// names the local player's account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.GoogleApiClient;

import example.servers.Players;

public final class Plus {
    public static final Object API = "plus";
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account() {
        public void clearDefaultAccount(GoogleApiClient client) {
            client.disconnect();
        }

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? Players.LOCAL[2].toLowerCase() + "@player.example" : null;
        }
    };

    private Plus() {
    }
}
