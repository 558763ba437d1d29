package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.concurrent.GuardedBy;

public final class a_2 implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
	/**
	 * The only instance; the constructor is private. It is also the monitor that guards bgF and
	 * bgG.
	 */
	public static final a_2 bgC = new a_2();
	public final AtomicBoolean bgD = new AtomicBoolean();
	public final AtomicBoolean bgE = new AtomicBoolean();
	@GuardedBy("sInstance")
	public final ArrayList<b> bgF = new ArrayList<>();
	@GuardedBy("sInstance")
	private boolean bgG;

	private a_2() {
		this.bgG = false;
	}

	public static a_2 UH() {
		return bgC;
	}

	/**
	 * Registers the shared instance at most once. Later calls do nothing because bgG stays true.
	 */
	public static void a(Application application) {
		synchronized ( bgC ) {
			if ( !bgC.bgG ) {
				application.registerActivityLifecycleCallbacks( bgC );
				application.registerComponentCallbacks( bgC );
				bgC.bgG = true;
			}

		}
	}

	/**
	 * Passes the new background flag to every b in bgF while holding the bgC lock for the whole
	 * loop.
	 */
	private final void dp(boolean background) {
		synchronized ( bgC ) {
			ArrayList arrayList = this.bgF;
			int i = 0;
			int i2 = arrayList.size();
			while ( i < i2 ) {
				Object obj = arrayList.get( i );
				i = i + 1;
				( (b) obj ).dp( background );
			}
		}
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle bundle) {
		// compareAndSet turns bgD back to false exactly once. Listeners therefore hear about
		// returning only on the first create or resume after going to the background.
		boolean wasInBackground = this.bgD.compareAndSet( true, false );
		this.bgE.set( true );
		if ( wasInBackground ) {
			dp( false );
		}
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		boolean wasInBackground = this.bgD.compareAndSet( true, false );
		this.bgE.set( true );
		if ( wasInBackground ) {
			dp( false );
		}
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public final void onActivityStarted(Activity activity) {
	}

	@Override
	public final void onActivityStopped(Activity activity) {
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
	}

	@Override
	public final void onLowMemory() {
	}

	@Override
	public final void onTrimMemory(int level) {
		// 20: the app's UI is no longer visible
		if ( level == 20 && this.bgD.compareAndSet( false, true ) ) {
			this.bgE.set( true );
			dp( true );
		}
	}
}
