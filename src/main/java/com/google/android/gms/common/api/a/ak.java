package com.google.android.gms.common.api.a;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.signin.internal.SignInResponse;

final class ak extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final ac bir;
	private final SignInResponse bis;

	ak(at task, ac connectionController, SignInResponse signInResponse) {
		super( task );
		this.bir = connectionController;
		this.bis = signInResponse;
	}

	@Override
	public final void W() {
		ac connectionController = this.bir;
		SignInResponse signInResponse = this.bis;
		// Sign-in responses belong to step 0; any other step fails the attempt.
		if ( connectionController.nR( 0 ) ) {
			ConnectionResult connectionResult = signInResponse.hn;
			if ( connectionResult.Uc() ) {
				ResolveAccountResponse resolveAccountResponse = signInResponse.bsP;
				ConnectionResult connectionResult2 = resolveAccountResponse.hn;
				if ( connectionResult2.Uc() ) {
					// Account resolution succeeded. Stores the account and its flags, then tries
					// to enter step 1.
					connectionController.bic = true;
					connectionController.bid = com.google.android.gms.common.internal.AccountHandles.fromBinder( resolveAccountResponse.bkj );
					connectionController.bie = resolveAccountResponse.bie;
					connectionController.bif = resolveAccountResponse.blQ;
					connectionController.Vh();
					return;
				}
				String valueOf = String.valueOf( connectionResult2 );
				new StringBuilder( String.valueOf( valueOf ).length() + 48 ).append( "Sign-in succeeded with resolve account failure: " ).append( valueOf );
				new Exception();
				// Sign-in worked but the account could not be resolved, so the whole attempt
				// fails.
				connectionController.h( connectionResult2 );
				return;
			}
			// A tolerated sign-in failure continues without sign-in. Any other failure ends the
			// attempt.
			if ( connectionController.g( connectionResult ) ) {
				connectionController.Vj();
				connectionController.Vh();
				return;
			}
			connectionController.h( connectionResult );
		}
	}
}
