package com.google.android.gms.common.api.internal;

final class aa extends android.support.v4.app.aa {
	private final ConnectedState bhQ;

	aa(ConnectedState owner, ConnectionState state) {
		super( state );
		this.bhQ = owner;
	}

	/**
	 * Runs when the queued task executes; always passes cause 1.
	 */
	@Override
	public final void W() {
		this.bhQ.kL( 1 );
	}
}
