package com.google.android.gms.common.api.a;

final class ab extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final z bhQ;

	ab(z owner, at task) {
		super( task );
		this.bhQ = owner;
	}

	@Override
	public final void W() {
		// A null bundle matches what Vi sends when no hints were collected.
		this.bhQ.bhO.biR.b( null );
	}
}
