/*
 * Drives one connect attempt of a ClientConnection. begin resets the per-attempt fields, decides
 * whether a separate sign-in client is needed and builds it, then submits ConnectClientsTask. Step
 * 0 counts remainingConnections down; once it reaches zero and sign-in is unused or marked done,
 * startRemoteServiceStep moves to step 1 and submits RemoteServiceTask. Step-1 callbacks record
 * results or merge hints, and the last one either finishes the connection or fails it with the
 * failure kept by recordResult. Methods marked GuardedBy expect mLock held, and pendingTasks keeps
 * executor futures so a disconnect or failure can cancel them.
 */
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import javax.annotation.concurrent.GuardedBy;

/**
 * Connects in two steps: 0 is bindings and sign-in, 1 is getting the remote service. remainingConnections counts
 * the callbacks still awaited in the current step.
 */
public final class ConnectingState implements ConnectionState {
	final ClientConnection connection;
	/**
	 * Only 0 or 1; checkStep compares each incoming callback against it.
	 */
	private int step;
	/**
	 * failurePriority and failure hold the single failure kept by recordResult; a lower priority
	 * number replaces a higher one.
	 */
	private int failurePriority;
	private ConnectionResult failure;
	private int remainingConnections;
	boolean useSignIn;
	boolean signedIn;
	private boolean canSkipSignIn;
	/**
	 * Collects bundles from step-1 onConnected; putAll lets a later key overwrite an earlier one.
	 */
	private final Bundle connectionHints;
	private final Set<com.google.android.gms.common.api.ApiClientKey> signInApiKeys;
	/**
	 * Futures of executor submissions; cancelPendingTasks interrupts and drops all of them.
	 */
	private ArrayList<Future<?>> pendingTasks;
	final com.google.android.gms.common.internal.ClientSettings clientSettings;
	private final Map<com.google.android.gms.common.api.Api<?>, Boolean> apiAllowsSignIn;
	final com.google.android.gms.common.GoogleApiAvailabilityLight availability;
	private final com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> signInClientBuilder;
	com.google.android.gms.signin.SignInApiClient signInClient;
	com.google.android.gms.common.internal.AccountHandle account;
	/**
	 * begin resets saveDefaultAccount to false; finishConnecting reads it together with account
	 * and fromCrossClientAuth.
	 */
	boolean saveDefaultAccount;
	boolean fromCrossClientAuth;
	final Lock mLock;
	final Context mContext;

	public ConnectingState(ClientConnection owner, com.google.android.gms.common.internal.ClientSettings clientSettings, Map<com.google.android.gms.common.api.Api<?>, Boolean> apiAllowsSignIn, com.google.android.gms.common.GoogleApiAvailabilityLight availability, com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> clientBuilder, Lock lock, Context context) {
		this.step = 0;
		this.connectionHints = new Bundle();
		this.signInApiKeys = new HashSet<>();
		this.pendingTasks = new ArrayList<>();
		this.connection = owner;
		this.clientSettings = clientSettings;
		this.apiAllowsSignIn = apiAllowsSignIn;
		this.availability = availability;
		this.signInClientBuilder = clientBuilder;
		this.mLock = lock;
		this.mContext = context;
	}

	@GuardedBy(value = "mLock")
	private final void finishConnecting() {
		// Order matters. Sign-in is handed its result and disconnected without revoking, failed
		// clients are disconnected, and only then are hints delivered.
		this.connection.onConnectionSucceeded();
		// This submission is not added to pendingTasks, so a later cancelPendingTasks does not
		// reach it.
		ConnectionExecutor.getExecutor().execute( new PrepareServicesRunnable( this ) );
		if ( this.signInClient != null ) {
			if ( this.saveDefaultAccount ) {
				this.signInClient.saveDefaultAccount( this.account, this.fromCrossClientAuth );
			}

			resetSignIn( false );
		}

		// Keys of connectionResults are APIs that already have a result recorded.
		Iterator it = this.connection.connectionResults.keySet().iterator();
		// Every client with a recorded result is disconnected, whether that result is a kept
		// failure or code 17 from continueWithoutSignIn.
		while ( it.hasNext() ) {
			this.connection.clients.get( (com.google.android.gms.common.api.ApiClientKey) it.next() ).disconnect();
		}

		// Sends null rather than an empty bundle when no hints arrived.
		Bundle bundle = this.connectionHints.isEmpty() ? null : this.connectionHints;
		this.connection.callbacks.onConnected( bundle );
	}

	/**
	 * cancel(true) interrupts a running task, and LockedConnectingTask skips its work when it sees
	 * the interrupt after locking. An empty list does nothing.
	 */
	private final void cancelPendingTasks() {
		ArrayList arrayList = this.pendingTasks;
		int i = 0;
		int i2 = arrayList.size();
		while ( i < i2 ) {
			Object obj = arrayList.get( i );
			i = i + 1;
			( (Future) obj ).cancel( true );
		}
		this.pendingTasks.clear();
	}

	/**
	 * Revokes only when asked and the sign-in client reports isConnected. It is always disconnected, and
	 * account is always cleared.
	 */
	private final void resetSignIn(boolean shouldRevoke) {
		if ( this.signInClient != null ) {
			if ( this.signInClient.isConnected() ) {
				if ( shouldRevoke ) {
					this.signInClient.clearAccountFromSessionStore();
				}
			}
			this.signInClient.disconnect();
			this.account = null;
		}
	}

	/**
	 * Used only for the text built in checkStep; any value other than 0 or 1 gives UNKNOWN.
	 */
	private static String stepName(int step) {
		String name;
		switch ( step ) {
			case 0 : {
				name = "STEP_SERVICE_BINDINGS_AND_SIGN_IN";
				break;
			}

			case 1 : {
				name = "STEP_GETTING_REMOTE_SERVICE";
				break;
			}

			default : {
				name = "UNKNOWN";
				break;
			}
		}
		return name;
	}

	/**
	 * Empty, so calling connect while this state is current has no effect.
	 */
	@Override
	public final void connect() {
	}

	@Override
	public final void begin() {
		// Resets all per-attempt state so one instance can be started again.
		this.connection.connectionResults.clear();
		this.useSignIn = false;
		this.failure = null;
		this.step = 0;
		this.canSkipSignIn = true;
		this.signedIn = false;
		this.saveDefaultAccount = false;
		// Maps each client to its binding callback; ConnectClientsTask later reads it.
		Map clientCallbacks = new HashMap();
		boolean hasPriorityApi = false;
		Iterator<com.google.android.gms.common.api.Api<?>> it = this.apiAllowsSignIn.keySet().iterator();
		while ( it.hasNext() ) {
			com.google.android.gms.common.api.Api<?> api = it.next();

			com.google.android.gms.common.api.ApiClient client = this.connection.clients.get( api.getClientKey() );
			// The non-short-circuit | keeps scanning every API.
			hasPriorityApi = ( api.clientBuilder.getPriority() == 1 ) | hasPriorityApi;
			boolean signInAllowed = this.apiAllowsSignIn.get( api ).booleanValue();

			// Assumes every API in apiAllowsSignIn has a client under its key in
			// connection.clients.
			if ( client.requiresSignIn() ) {
				this.useSignIn = true;
				// An API whose client needs sign-in but does not allow it makes canSkipSignIn false. Sign-in
				// failures then become fatal in isSignInFailureTolerated.
				if ( signInAllowed ) {
					this.signInApiKeys.add( api.getClientKey() );
				}
				else {
					this.canSkipSignIn = false;
				}
			}

			clientCallbacks.put( client, new ServiceBindingCallback( this, api, signInAllowed ) );
		}
		// Any API with priority 1 turns off the separate sign-in client.
		if ( hasPriorityApi ) {
			this.useSignIn = false;
		}

		if ( this.useSignIn ) {
			// Ties the settings to this particular facade instance.
			this.clientSettings.clientSessionId = System.identityHashCode( this.connection.facade );
			SignInClientCallbacks listener = new SignInClientCallbacks( this, (byte) 0 );
			this.signInClient = this.signInClientBuilder.buildClient( this.mContext, this.connection.facade.getLooper(), this.clientSettings, this.clientSettings.signInOptions, listener, listener );
		}
		// Expects one binding callback per client. With 3 clients, the third countDownRemaining call brings remainingConnections to
		// 0.
		this.remainingConnections = this.connection.clients.size();
		// The future is kept so disconnect or failConnecting can cancel the task before it
		// connects clients.
		this.pendingTasks.add( ConnectionExecutor.getExecutor().submit( new ConnectClientsTask( this, clientCallbacks ) ) );
	}

	/**
	 * Unlike finishConnecting, this revokes sign-in. onConnectionEnded gets null because there is
	 * no failure result, and the method always returns true.
	 */
	@Override
	public final boolean disconnect() {
		cancelPendingTasks();
		resetSignIn( true );
		this.connection.onConnectionEnded( null );
		return true;
	}

	// Counts down one pending connection; true once all of them finished without a failure.
	@GuardedBy(value = "mLock")
	final boolean countDownRemaining() {
		// A value below zero means more callbacks than clients. That fails with code 8.
		this.remainingConnections = this.remainingConnections + -1;
		boolean areSignInClientsConnected = false;

		// Example: with 2 clients and one stored failure, the first call leaves 1 and returns
		// false. The second reaches 0, fails with the stored failure and returns false. Only a run
		// without a failure returns true.
		if ( this.remainingConnections <= 0 ) {
			if ( this.remainingConnections < 0 ) {
				this.connection.facade.dumpState();
				new Exception();
				failConnecting( new ConnectionResult( 8, null ) );
			}
			else if ( this.failure != null ) {
				// Records the priority of the kept failure before reporting it.
				this.connection.failurePriority = this.failurePriority;
				failConnecting( this.failure );
			}
			else {
				areSignInClientsConnected = true;
			}
		}

		return areSignInClientsConnected;
	}

	@GuardedBy(value = "mLock")
	final void startRemoteServiceStep() {
		// Step 1 starts only after every step-0 callback has arrived and sign-in is either unused
		// or done.
		if ( this.remainingConnections == 0 && ( !this.useSignIn || this.signedIn ) ) {
			ArrayList arrayList = new ArrayList();
			this.step = 1;
			// Resets the counter for step 1. Example: with 3 clients and 1 already holding a
			// result, the loop brings it to 2 and only the other 2 go to RemoteServiceTask. If all
			// 3 hold results, the third countdown can reach finishConnecting right here.
			this.remainingConnections = this.connection.clients.size();

			com.google.android.gms.common.api.ApiClientKey key;
			for ( Iterator itr = this.connection.clients.keySet().iterator(); itr.hasNext(); ) {
				key = (com.google.android.gms.common.api.ApiClientKey) itr.next();

				// Clients that already have a result count down at once and are not asked for the
				// remote service.
				if ( this.connection.connectionResults.containsKey( key ) ) {
					if ( countDownRemaining() ) {
						finishConnecting();
					}
				}
				else {
					arrayList.add( this.connection.clients.get( key ) );
				}
			}
			// An empty list means no remote-service request; the counter was already driven down
			// in the loop.
			if ( !arrayList.isEmpty() ) {
				this.pendingTasks.add( ConnectionExecutor.getExecutor().submit( new RemoteServiceTask( this, arrayList ) ) );
			}
		}
	}

	@GuardedBy(value = "mLock")
	final void continueWithoutSignIn() {
		// Continues without sign-in. Every sign-in API that has no result yet is marked with code
		// 17.
		this.useSignIn = false;
		this.connection.facade.grantedScopes = Collections.emptySet();

		Iterator itr = this.signInApiKeys.iterator();
		while ( itr.hasNext() ) {
			com.google.android.gms.common.api.ApiClientKey key = (com.google.android.gms.common.api.ApiClientKey) itr.next();

			// The containsKey check keeps an existing result, such as a failure recorded earlier,
			// from being replaced by 17.
			if ( !this.connection.connectionResults.containsKey( key ) ) {
				this.connection.connectionResults.put( key , new ConnectionResult( 17, null ) );
			}
		}
	}

	@Override
	public final <A extends com.google.android.gms.common.api.BaseClient, T extends ApiMethodCall<? extends com.google.android.gms.common.api.ApiResult, A>> T execute(T t) {
		// Calls cannot be queued while connecting.
		throw new IllegalStateException( "GoogleApiClient is not connected yet." );
	}

	/**
	 * Failures count only in step 1. In step 0, checkStep ends the whole attempt with code 8
	 * instead.
	 */
	@Override
	@GuardedBy(value = "mLock")
	public final void onConnectionFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed) {
		if ( checkStep( 1 ) ) {
			recordResult( connectionResult, api, signInAllowed );
			if ( countDownRemaining() ) {
				finishConnecting();
			}
		}
	}

	@GuardedBy(value = "mLock")
	final void recordResult(ConnectionResult result, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed) {
		// Example: a stored failure of priority 2 is replaced by a new one of priority 1, but not
		// by one of priority 2 or 3. A sign-in-allowed result with no resolution and no resolution
		// intent is recorded below but never kept as the failure.
		int priority = api.clientBuilder.getPriority();

		// keeps the result unless sign-in could not resolve it, and only if it beats the stored one by priority
		if ( ( !signInAllowed || result.hasResolution() || this.availability.getErrorResolutionIntent( result.errorCode ) != null ) && ( this.failure == null || priority < this.failurePriority ) ) {
			this.failure = result;
			this.failurePriority = priority;
		}

		// Recorded in every case, so startRemoteServiceStep skips this client and resolveScopes
		// drops its optional scopes.
		this.connection.connectionResults.put( api.getClientKey(), result );
	}

	/**
	 * Non-null bundles merge into connectionHints; a null bundle only counts down.
	 */
	@Override
	@GuardedBy(value = "mLock")
	public final void onConnected(Bundle bundle) {
		if ( checkStep( 1 ) ) {
			if ( bundle != null ) {
				this.connectionHints.putAll( bundle );
			}
			if ( countDownRemaining() ) {
				finishConnecting();
			}
		}
	}

	@GuardedBy(value = "mLock")
	final boolean isSignInFailureTolerated(ConnectionResult connectionResult) {
		// A sign-in failure is tolerated only when canSkipSignIn holds and hasResolution is false for it.
		return this.canSkipSignIn && !connectionResult.hasResolution();
	}

	@GuardedBy(value = "mLock")
	final void failConnecting(ConnectionResult connectionResult) {
		// Pending tasks are cancelled before anything is reported, so none of them acts on a
		// failed attempt.
		cancelPendingTasks();
		// Revokes sign-in only when hasResolution is false for the result.
		resetSignIn( !connectionResult.hasResolution() );
		// The connection is told through onConnectionEnded before its callbacks receive the
		// failure.
		this.connection.onConnectionEnded( connectionResult );
		this.connection.callbacks.onConnectionFailed( connectionResult );
	}

	/**
	 * Any suspension while connecting fails the attempt with code 8, and the cause is not used.
	 */
	@Override
	@GuardedBy(value = "mLock")
	public final void onConnectionSuspended(int cause) {
		failConnecting( new ConnectionResult( 8, null ) );
	}

	// Fails the connection when a callback arrives for a step other than the current one.
	@GuardedBy(value = "mLock")
	final boolean checkStep(int step) {
		boolean inStep = true;
		// A callback meant for another step ends the attempt with code 8 and returns false.
		if ( this.step != step ) {
			this.connection.facade.dumpState();
			String valueOf = String.valueOf( this );
			new StringBuilder( (valueOf.length() + 23) ).append( "Unexpected callback in " ).append( valueOf );
			int remainingConnections = this.remainingConnections;
			new StringBuilder( 33 ).append( "mRemainingConnections=" ).append( remainingConnections );
			String stepName = ConnectingState.stepName( this.step );
			String stepName2 = ConnectingState.stepName( step );
			new StringBuilder( (((stepName.length() + 70) + stepName2.length()) ) ).append( "GoogleApiClient connecting is in step " ).append( stepName ).append( " but received callback for step " ).append( stepName2 );
			new Exception();
			failConnecting( new ConnectionResult( 8, null ) );
			inStep = false;
		}

		return inStep;
	}
}
