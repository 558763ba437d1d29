// Stand-in for Google Play services (Plus): the Plus API; bsm is its login scope, bsn (= AccountApi) its account API, which
// names the local player's account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.GoogleApiClient;

import example.servers.Players;

public final class Plus {
    public static final Object API = "plus";
    public static final Scope bsm = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final a_2 bsn = new a_2() {
        public void d(GoogleApiClient client) {
            client.disconnect();
        }

        public String e(GoogleApiClient client) {
            return client.isConnected() ? Players.LOCAL[2].toLowerCase() + "@player.example" : null;
        }
    };
    public static final AccountApi AccountApi = new AccountApi();

    private Plus() {
    }

    public static final class AccountApi {
        public void clearDefaultAccount(GoogleApiClient client) {
            bsn.d(client);
        }
    }
}
