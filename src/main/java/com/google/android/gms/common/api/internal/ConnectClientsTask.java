/*
 * Runs on the connection executor at the start of a connecting attempt. It splits the clients by
 * whether their API allows sign-in and uses availability checks to decide whether the attempt may
 * go on. It then either posts a ConnectFailureTask, or starts the sign-in client and then every
 * client. All clients without sign-in must be available; when every client allows sign-in, one
 * available client is enough. It runs under ConnectingState's lock through LockedConnectingTask.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ConnectClientsTask extends LockedConnectingTask {
	final ConnectingState connectingState;
	private final Map<com.google.android.gms.common.api.ApiClient, ServiceBindingCallback> clientCallbacks;

	public ConnectClientsTask(ConnectingState owner, Map clientCallbacks) {
		super( owner, (byte) 0 );
		this.connectingState = owner;
		this.clientCallbacks = clientCallbacks;
	}

	@Override
	public final void runLocked() {
		int checkAvailability = -1;
		// The same checker instance serves both gating loops and the per-client loop below.
		com.google.android.gms.common.internal.GoogleApiAvailabilityCache availabilityChecker = new com.google.android.gms.common.internal.GoogleApiAvailabilityCache( this.connectingState.availability );
		List clientsWithoutSignIn = new ArrayList();
		List signInClients = new ArrayList();
		Iterator it = this.clientCallbacks.keySet().iterator();
		while ( it.hasNext() ) {
			com.google.android.gms.common.api.ApiClient apiClient = (com.google.android.gms.common.api.ApiClient) it.next();

			// signInAllowed is the value ConnectingState.begin copied from apiAllowsSignIn into
			// this client's callback.
			if ( ((ServiceBindingCallback) this.clientCallbacks.get( apiClient )).signInAllowed ) {
				signInClients.add( apiClient );
			}
			else {
				clientsWithoutSignIn.add( apiClient );
			}
		}
		com.google.android.gms.common.api.ApiClient client;

		// An empty map leaves checkAvailability at -1 and ends the attempt with that code.
		if ( clientsWithoutSignIn.isEmpty() ) {
			// all clients allow sign-in: one available client is enough
			int size = signInClients.size();
			int index = 0;

			// Example: sign-in clients A and B returning 2 then 0 stop at B with 0, so the attempt
			// continues. If both returned nonzero, B's code is the one reported.
			while ( index < size ) {
				Object obj = signInClients.get( index );
				client = (com.google.android.gms.common.api.ApiClient)obj;

				checkAvailability = availabilityChecker.checkAvailability( this.connectingState.mContext , client );
				// Stops at the first available sign-in client; one is enough.
				if ( checkAvailability == 0 ) {
					break;
				}
				index = index + 1;
			}
		}
		else {
			// every client without sign-in has to be available
			int size = clientsWithoutSignIn.size();
			int index = 0;

			// Example: A returns 0 and B returns 9. The loop stops at B and the attempt fails with
			// 9, even if some sign-in clients are available.
			while ( index < size ) {
				Object obj = clientsWithoutSignIn.get( index );
				client = (com.google.android.gms.common.api.ApiClient)obj;

				checkAvailability = availabilityChecker.checkAvailability( this.connectingState.mContext , client );
				// Stops at the first client without sign-in that is unavailable.
				if ( checkAvailability != 0 ) {
					break;
				}

				index = index + 1;
			}
		}

		if ( checkAvailability != 0 ) {
			ConnectionResult connectionResult = new ConnectionResult( checkAvailability, null );
			// The failure goes back to the state machine as a posted task rather than a direct
			// failConnecting call, and the return skips connecting any client.
			this.connectingState.connection.post( new ConnectFailureTask( this, this.connectingState, connectionResult ) );
			return;
		}
		// The sign-in client connects before the API clients do.
		if ( this.connectingState.useSignIn ) {
			this.connectingState.signInClient.connect();
		}

		// Covers every client again, not only the gating list. In the sign-in case, unavailable
		// clients therefore get their own failure while the rest connect.
		for ( com.google.android.gms.common.api.ApiClient apiClient : this.clientCallbacks.keySet() ) {
			com.google.android.gms.common.internal.ConnectionReportCallbacks callback = this.clientCallbacks.get( apiClient );

			// Each unavailable client gets code 16 through ClientUnavailableTask instead of being connected.
			if ( availabilityChecker.checkAvailability( this.connectingState.mContext, apiClient ) != 0 ) {
				this.connectingState.connection.post( new ClientUnavailableTask( this.connectingState, callback ) );
			}
			else {
				apiClient.connect( callback );
			}
		}
	}
}
