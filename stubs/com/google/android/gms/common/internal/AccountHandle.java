// Stand-in for Google Play services (AccountHandle): access to the signed-in account
package com.google.android.gms.common.internal;

public interface AccountHandle {
}
