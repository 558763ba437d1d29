/*
 * A mutable holder: callers assign registerMethod directly, with no constructor or checks.
 */
package com.google.android.gms.common.api.internal;

/**
 * Holds a ListenerRegistrationMethod keyed on the api c type, in the public field registerMethod.
 */
public final class ListenerRegistration {

   public ListenerRegistrationMethod<com.google.android.gms.common.api.BaseClient, ?> registerMethod;
}
