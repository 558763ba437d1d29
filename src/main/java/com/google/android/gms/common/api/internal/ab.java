package com.google.android.gms.common.api.internal;

final class ab extends android.support.v4.app.aa {
	private final ConnectedState bhQ;

	ab(ConnectedState owner, ConnectionState state) {
		super( state );
		this.bhQ = owner;
	}

	@Override
	public final void W() {
		// A null bundle matches what Vi sends when no hints were collected.
		this.bhQ.bhO.biR.b( null );
	}
}
