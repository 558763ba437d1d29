// Stand-in for Google Play services (FeatureUnavailableException).
package com.google.android.gms.common.api;

import com.google.android.gms.common.Feature;

public final class FeatureUnavailableException extends UnsupportedOperationException {
    public FeatureUnavailableException(Feature feature) {
        super("Missing " + feature);
    }
}
