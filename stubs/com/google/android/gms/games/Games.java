// Stand-in for Google Play services (Games): the games API of the local player (example.servers.Players.LOCAL).
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.request.GameRequest;

import example.servers.Players;

import java.util.ArrayList;

public final class Games {
    public static final Object API = "games";
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            public GamesOptions build() { return new GamesOptions(); }
        }
    }

    public static final class Players {
        private Players() {
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player("g" + example.servers.Players.LOCAL[0], example.servers.Players.LOCAL[1]) : null;
        }
    }

    public static final class Requests {
        private Requests() {
        }

        /** The stand-in's connection hints carry no requests. */
        public static ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
            // Always empty, whatever the bundle holds, unlike Google Play services, which reads
            // the requests out of it.
            return new ArrayList<GameRequest>();
        }
    }

    public static void signOut(GoogleApiClient client) {
        // Only disconnects and returns nothing, unlike Google Play services, whose signOut returns
        // a PendingResult.
        client.disconnect();
    }

    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(client.isConnected() ? "authcode-" + example.servers.Players.LOCAL[0] : null));
    }
}
