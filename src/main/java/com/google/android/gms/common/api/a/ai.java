package com.google.android.gms.common.api.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ai extends am {
	private final ac bij;
	private final ArrayList<com.google.android.gms.common.api.ApiClient> biq;

	public ai(ac owner, ArrayList clients) {
		super( owner, (byte) 0 );
		this.bij = owner;
		this.biq = clients;
	}

	@Override
	public final void W() {
		ao clientState = this.bij.bhO.biQ;
		// Without settings no scopes are sent. Each client gets bid and the resolved scopes.
		clientState.biD = this.bij.big == null ? Collections.emptySet() : resolveScopes( this.bij );
		ArrayList arrayList = this.biq;
		int i = 0;
		int i2 = arrayList.size();
		while ( i < i2 ) {
			Object obj = arrayList.get( i );
			i = i + 1;

			((com.google.android.gms.common.api.ApiClient) obj).a( this.bij.bid, this.bij.bhO.biQ.biD );
		}
	}

	// Settings scopes plus those of every API that has not failed yet.
	private static Set resolveScopes(ac owner) {
		Set hashSet = new HashSet( owner.big.requiredScopes );
		Map map = owner.big.optionalApiSettings;
		Iterator itr = map.keySet().iterator();

		while ( itr.hasNext() ) {
			com.google.android.gms.common.api.Api api = (com.google.android.gms.common.api.Api) itr.next();

			if ( !owner.bhO.biO.containsKey( api.getClientKey() ) ) {
				hashSet.addAll( ((com.google.android.gms.common.internal.OptionalApiSettings) map.get( api )).scopes );
			}
		}
		return hashSet;
	}
}
