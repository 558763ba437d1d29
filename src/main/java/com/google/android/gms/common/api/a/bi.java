package com.google.android.gms.common.api.a;

/**
 * Holds an s keyed on the api c type, in the public field bjf.
 */
public final class bi {

   public s<com.google.android.gms.common.api.BaseClient, ?> bjf;
}
