/*
 * Tracks whether the app's UI has gone to the background and tells registered listeners about each
 * change. A trim at level 20 flips inBackground to true, and the next activity create or resume
 * flips it back. Each flip goes through compareAndSet, so only real transitions notify.
 * backgroundStateChecked records that some callback has observed the state; GoogleApiManager reads
 * it to decide whether to query process importance itself.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.concurrent.GuardedBy;

public final class BackgroundDetector implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
	/**
	 * The only instance; the constructor is private. It is also the monitor that guards listeners and
	 * initialized.
	 */
	public static final BackgroundDetector sInstance = new BackgroundDetector();
	/**
	 * Atomic because lifecycle callbacks and GoogleApiManager's handler thread both read and write
	 * it.
	 */
	public final AtomicBoolean inBackground = new AtomicBoolean();
	/**
	 * Set to true by every activity create or resume and by a trim transition; nothing here resets
	 * it to false.
	 */
	public final AtomicBoolean backgroundStateChecked = new AtomicBoolean();
	@GuardedBy("sInstance")
	public final ArrayList<BackgroundStateListener> listeners = new ArrayList<>();
	@GuardedBy("sInstance")
	private boolean initialized;

	private BackgroundDetector() {
		this.initialized = false;
	}

	public static BackgroundDetector getInstance() {
		return sInstance;
	}

	/**
	 * Registers the shared instance at most once. Later calls do nothing because initialized stays true.
	 */
	public static void initialize(Application application) {
		synchronized ( sInstance ) {
			if ( !sInstance.initialized ) {
				application.registerActivityLifecycleCallbacks( sInstance );
				application.registerComponentCallbacks( sInstance );
				sInstance.initialized = true;
			}

		}
	}

	/**
	 * Passes the new background flag to every BackgroundStateListener in listeners while holding the sInstance lock for the whole
	 * loop.
	 */
	private final void onBackgroundStateChanged(boolean background) {
		synchronized ( sInstance ) {
			ArrayList arrayList = this.listeners;
			int i = 0;
			int i2 = arrayList.size();
			// Example: with two registered listeners, a trim to level 20 notifies each of them
			// once with true, in registration order, on the thread that delivered the callback.
			while ( i < i2 ) {
				Object obj = arrayList.get( i );
				i = i + 1;
				( (BackgroundStateListener) obj ).onBackgroundStateChanged( background );
			}
		}
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle bundle) {
		// compareAndSet turns inBackground back to false exactly once. Listeners therefore hear about
		// returning only on the first create or resume after going to the background.
		boolean wasInBackground = this.inBackground.compareAndSet( true, false );
		this.backgroundStateChecked.set( true );
		if ( wasInBackground ) {
			onBackgroundStateChanged( false );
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
		boolean wasInBackground = this.inBackground.compareAndSet( true, false );
		this.backgroundStateChecked.set( true );
		if ( wasInBackground ) {
			onBackgroundStateChanged( false );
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
		if ( level == 20 && this.inBackground.compareAndSet( false, true ) ) {
			this.backgroundStateChecked.set( true );
			onBackgroundStateChanged( true );
		}
	}
}
