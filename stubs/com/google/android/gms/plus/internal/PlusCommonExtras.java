// Stand-in for Google Play services (PlusCommonExtras): common extras of Plus calls
package com.google.android.gms.plus.internal;

public final class PlusCommonExtras {
}
