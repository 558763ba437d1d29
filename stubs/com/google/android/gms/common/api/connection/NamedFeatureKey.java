// Stand-in for Google Play services (NamedFeatureKey): a feature waited for by an API
package com.google.android.gms.common.api.connection;

public final class NamedFeatureKey {
    /** the API key */
    public final NamedApiKey<?> apiKey;

    public NamedFeatureKey(NamedApiKey<?> key) {
        this.apiKey = key;
    }
}
