/*
 * Does step 1 of ConnectingState. It computes the scope set once, stores it on the facade, then
 * asks each listed client for its remote service with the current account and those scopes. The
 * listed clients are those that had no recorded result when startRemoteServiceStep built the list.
 * Their replies come back through ConnectingState's step-1 callbacks.
 */
package com.google.android.gms.common.api.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class RemoteServiceTask extends LockedConnectingTask {
	private final ConnectingState connectingState;
	private final ArrayList<com.google.android.gms.common.api.ApiClient> clients;

	public RemoteServiceTask(ConnectingState owner, ArrayList clients) {
		super( owner, (byte) 0 );
		this.connectingState = owner;
		this.clients = clients;
	}

	@Override
	public final void runLocked() {
		ClientFacade clientState = this.connectingState.connection.facade;
		// Without settings no scopes are sent. Each client gets account and the resolved scopes.
		clientState.grantedScopes = this.connectingState.clientSettings == null ? Collections.emptySet() : resolveScopes( this.connectingState );
		ArrayList arrayList = this.clients;
		int i = 0;
		int i2 = arrayList.size();
		while ( i < i2 ) {
			Object obj = arrayList.get( i );
			i = i + 1;

			((com.google.android.gms.common.api.ApiClient) obj).getRemoteService( this.connectingState.account, this.connectingState.connection.facade.grantedScopes );
		}
	}

	// Settings scopes plus those of every API that has not failed yet.
	private static Set resolveScopes(ConnectingState owner) {
		// Copies requiredScopes, so adding optional scopes leaves the settings' own set unchanged.
		Set hashSet = new HashSet( owner.clientSettings.requiredScopes );
		Map map = owner.clientSettings.optionalApiSettings;
		Iterator itr = map.keySet().iterator();

		while ( itr.hasNext() ) {
			com.google.android.gms.common.api.Api api = (com.google.android.gms.common.api.Api) itr.next();

			// Example: optional APIs A and B, with B already failed, add only A's scopes.
			if ( !owner.connection.connectionResults.containsKey( api.getClientKey() ) ) {
				hashSet.addAll( ((com.google.android.gms.common.internal.OptionalApiSettings) map.get( api )).scopes );
			}
		}
		return hashSet;
	}
}
