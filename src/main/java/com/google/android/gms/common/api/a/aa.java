package com.google.android.gms.common.api.a;

final class aa extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final z bhQ;

	aa(z owner, at task) {
		super( task );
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
