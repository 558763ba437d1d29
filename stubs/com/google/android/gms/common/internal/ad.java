// Stand-in for Google Play services (ad): an account accessor
package com.google.android.gms.common.internal;

public interface ad extends AccountHandle {
}
