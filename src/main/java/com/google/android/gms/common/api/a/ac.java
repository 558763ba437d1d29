package com.google.android.gms.common.api.a;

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
 * Connects in two steps: 0 is bindings and sign-in, 1 is getting the remote service. bhW counts
 * the callbacks still awaited in the current step.
 */
public final class ac implements at {
	final au bhO;
	private int bhV;
	private int bhU;
	private ConnectionResult bhT;
	private int bhW;
	boolean bib;
	boolean bic;
	private boolean bia;
	private final Bundle bhX;
	private final Set<com.google.android.gms.common.api.ApiClientKey> bhY;
	private ArrayList<Future<?>> bii;
	final com.google.android.gms.common.internal.ClientSettings big;
	private final Map<com.google.android.gms.common.api.Api<?>, Boolean> bih;
	final com.google.android.gms.common.GoogleApiAvailabilityLight bhS;
	private final com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> bgt;
	com.google.android.gms.signin.SignInApiClient bhZ;
	com.google.android.gms.common.internal.AccountHandle bid;
	boolean bie;
	boolean bif;
	final Lock bhR;
	final Context mContext;

	public ac(au owner, com.google.android.gms.common.internal.ClientSettings clientSettings, Map<com.google.android.gms.common.api.Api<?>, Boolean> apiAllowsSignIn, com.google.android.gms.common.GoogleApiAvailabilityLight availability, com.google.android.gms.common.api.AbstractClientBuilder<? extends com.google.android.gms.signin.SignInApiClient, com.google.android.gms.signin.SignInOptions> clientBuilder, Lock lock, Context context) {
		this.bhV = 0;
		this.bhX = new Bundle();
		this.bhY = new HashSet<>();
		this.bii = new ArrayList<>();
		this.bhO = owner;
		this.big = clientSettings;
		this.bih = apiAllowsSignIn;
		this.bhS = availability;
		this.bgt = clientBuilder;
		this.bhR = lock;
		this.mContext = context;
	}

	@GuardedBy(value = "mLock")
	private final void Vi() {
		// Order matters. Sign-in is handed its result and disconnected without revoking, failed
		// clients are disconnected, and only then are hints delivered.
		this.bhO.Vp();
		aw.Vq().execute( new ad( this ) );
		if ( this.bhZ != null ) {
			if ( this.bie ) {
				this.bhZ.a( this.bid, this.bif );
			}

			dn( false );
		}

		// Keys of biO are APIs that already have a result recorded.
		Iterator it = this.bhO.biO.keySet().iterator();
		while ( it.hasNext() ) {
			this.bhO.biC.get( (com.google.android.gms.common.api.ApiClientKey) it.next() ).disconnect();
		}

		// Sends null rather than an empty bundle when no hints arrived.
		Bundle bundle = this.bhX.isEmpty() ? null : this.bhX;
		this.bhO.biR.b( bundle );
	}

	private final void Vk() {
		ArrayList arrayList = this.bii;
		int i = 0;
		int i2 = arrayList.size();
		while ( i < i2 ) {
			Object obj = arrayList.get( i );
			i = i + 1;
			( (Future) obj ).cancel( true );
		}
		this.bii.clear();
	}

	/**
	 * Revokes only when asked and the sign-in client reports SI. It is always disconnected, and
	 * bid is always cleared.
	 */
	private final void dn(boolean shouldRevoke) {
		if ( this.bhZ != null ) {
			if ( this.bhZ.isConnected() ) {
				if ( shouldRevoke ) {
					this.bhZ.Yn();
				}
			}
			this.bhZ.disconnect();
			this.bid = null;
		}
	}

	private static String nS(int step) {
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

	@Override
	public final void MJ() {
	}

	@Override
	public final void Ve() {
		// Resets all per-attempt state so one instance can be started again.
		this.bhO.biO.clear();
		this.bib = false;
		this.bhT = null;
		this.bhV = 0;
		this.bia = true;
		this.bic = false;
		this.bie = false;
		Map map = new HashMap();
		boolean hasPriorityApi = false;
		Iterator<com.google.android.gms.common.api.Api<?>> it = this.bih.keySet().iterator();
		while ( it.hasNext() ) {
			com.google.android.gms.common.api.Api<?> api = it.next();

			com.google.android.gms.common.api.ApiClient client = this.bhO.biC.get( api.getClientKey() );
			// The non-short-circuit | keeps scanning every API.
			hasPriorityApi = ( api.clientBuilder.getPriority() == 1 ) | hasPriorityApi;
			boolean booleanValue = this.bih.get( api ).booleanValue();

			if ( client.requiresSignIn() ) {
				this.bib = true;
				// An API whose client needs sign-in but does not allow it makes bia false. Sign-in
				// failures then become fatal in g.
				if ( booleanValue ) {
					this.bhY.add( api.getClientKey() );
				}
				else {
					this.bia = false;
				}
			}

			map.put( client, new ae( this, api, booleanValue ) );
		}
		// Any API with priority 1 turns off the separate sign-in client.
		if ( hasPriorityApi ) {
			this.bib = false;
		}

		if ( this.bib ) {
			// Ties the settings to this particular biQ instance.
			this.big.clientSessionId = System.identityHashCode( this.bhO.biQ );
			al listener = new al( this, (byte) 0 );
			this.bhZ = this.bgt.a( this.mContext, this.bhO.biQ.Uy(), this.big, this.big.signInOptions, listener, listener );
		}
		// Expects one binding callback per client. With 3 clients, the third Vg call brings bhW to
		// 0.
		this.bhW = this.bhO.biC.size();
		this.bii.add( aw.Vq().submit( new af( this, map ) ) );
	}

	@Override
	public final boolean Vf() {
		Vk();
		dn( true );
		this.bhO.i( null );
		return true;
	}

	// Counts down one pending connection; true once all of them finished without a failure.
	@GuardedBy(value = "mLock")
	final boolean Vg() {
		// A value below zero means more callbacks than clients. That fails with code 8.
		this.bhW = this.bhW + -1;
		boolean areSignInClientsConnected = false;

		if ( this.bhW <= 0 ) {
			if ( this.bhW < 0 ) {
				this.bhO.biQ.Vn();
				new Exception();
				h( new ConnectionResult( 8, null ) );
			}
			else if ( this.bhT != null ) {
				// Records the priority of the kept failure before reporting it.
				this.bhO.Dj = this.bhU;
				h( this.bhT );
			}
			else {
				areSignInClientsConnected = true;
			}
		}

		return areSignInClientsConnected;
	}

	@GuardedBy(value = "mLock")
	final void Vh() {
		// Step 1 starts only after every step-0 callback has arrived and sign-in is either unused
		// or done.
		if ( this.bhW == 0 && ( !this.bib || this.bic ) ) {
			ArrayList arrayList = new ArrayList();
			this.bhV = 1;
			this.bhW = this.bhO.biC.size();

			com.google.android.gms.common.api.ApiClientKey key;
			for ( Iterator itr = this.bhO.biC.keySet().iterator(); itr.hasNext(); ) {
				key = (com.google.android.gms.common.api.ApiClientKey) itr.next();

				// Clients that already have a result count down at once and are not asked for the
				// remote service.
				if ( this.bhO.biO.containsKey( key ) ) {
					if ( Vg() ) {
						Vi();
					}
				}
				else {
					arrayList.add( this.bhO.biC.get( key ) );
				}
			}
			if ( !arrayList.isEmpty() ) {
				this.bii.add( aw.Vq().submit( new ai( this, arrayList ) ) );
			}
		}
	}

	@GuardedBy(value = "mLock")
	final void Vj() {
		// Continues without sign-in. Every sign-in API that has no result yet is marked with code
		// 17.
		this.bib = false;
		this.bhO.biQ.biD = Collections.emptySet();

		Iterator itr = this.bhY.iterator();
		while ( itr.hasNext() ) {
			com.google.android.gms.common.api.ApiClientKey key = (com.google.android.gms.common.api.ApiClientKey) itr.next();

			if ( !this.bhO.biO.containsKey( key ) ) {
				this.bhO.biO.put( key , new ConnectionResult( 17, null ) );
			}
		}
	}

	@Override
	public final <A extends com.google.android.gms.common.api.BaseClient, T extends d<? extends com.google.android.gms.common.api.ApiResult, A>> T a(T t) {
		// Calls cannot be queued while connecting.
		throw new IllegalStateException( "GoogleApiClient is not connected yet." );
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void a(ConnectionResult connectionResult, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed) {
		if ( nR( 1 ) ) {
			b( connectionResult, api, signInAllowed );
			if ( Vg() ) {
				Vi();
			}
		}
	}

	@GuardedBy(value = "mLock")
	final void b(ConnectionResult result, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed) {
		int priority = api.clientBuilder.getPriority();

		// keeps the result unless sign-in could not resolve it, and only if it beats the stored one by priority
		if ( ( !signInAllowed || result.Ub() || this.bhS.getErrorResolutionIntent( result.bfH ) != null ) && ( this.bhT == null || priority < this.bhU ) ) {
			this.bhT = result;
			this.bhU = priority;
		}

		this.bhO.biO.put( api.getClientKey(), result );
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void f(Bundle bundle) {
		if ( nR( 1 ) ) {
			if ( bundle != null ) {
				this.bhX.putAll( bundle );
			}
			if ( Vg() ) {
				Vi();
			}
		}
	}

	@GuardedBy(value = "mLock")
	final boolean g(ConnectionResult connectionResult) {
		// A sign-in failure is tolerated only when bia holds and Ub is false for it.
		return this.bia && !connectionResult.Ub();
	}

	@GuardedBy(value = "mLock")
	final void h(ConnectionResult connectionResult) {
		// Pending tasks are cancelled before anything is reported, so none of them acts on a
		// failed attempt.
		Vk();
		// Revokes sign-in only when Ub is false for the result.
		dn( !connectionResult.Ub() );
		this.bhO.i( connectionResult );
		this.bhO.biR.a( connectionResult );
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void kL(int cause) {
		h( new ConnectionResult( 8, null ) );
	}

	// Fails the connection when a callback arrives for a step other than the current one.
	@GuardedBy(value = "mLock")
	final boolean nR(int step) {
		boolean inStep = true;
		// A callback meant for another step ends the attempt with code 8 and returns false.
		if ( this.bhV != step ) {
			this.bhO.biQ.Vn();
			String valueOf = String.valueOf( this );
			new StringBuilder( (valueOf.length() + 23) ).append( "Unexpected callback in " ).append( valueOf );
			int remainingConnections = this.bhW;
			new StringBuilder( 33 ).append( "mRemainingConnections=" ).append( remainingConnections );
			String stepName = ac.nS( this.bhV );
			String stepName2 = ac.nS( step );
			new StringBuilder( (((stepName.length() + 70) + stepName2.length()) ) ).append( "GoogleApiClient connecting is in step " ).append( stepName ).append( " but received callback for step " ).append( stepName2 );
			new Exception();
			h( new ConnectionResult( 8, null ) );
			inStep = false;
		}

		return inStep;
	}
}
