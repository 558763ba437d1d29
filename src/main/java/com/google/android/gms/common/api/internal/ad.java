package com.google.android.gms.common.api.internal;

final class ad implements Runnable {
	private final ConnectingState bij;

	ad(ConnectingState owner) {
		this.bij = owner;
	}

	@Override
	public final void run() {
		// Runs on the ConnectionExecutor pool, which Vi uses for this task.
		com.google.android.gms.common.g availability = this.bij.bhS;
		com.google.android.gms.common.g.ac( this.bij.mContext );
	}
}
