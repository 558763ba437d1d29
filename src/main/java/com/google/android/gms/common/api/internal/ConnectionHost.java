/*
 * Declares the host surface: lifecycle control, a connected check, and execute, which takes a call
 * wrapper and returns the same type. It also covers a sign-in request that reports a boolean, and
 * a dump writer that takes an indent prefix.
 */
package com.google.android.gms.common.api.internal;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Operations a client host exposes: connect, disconnect, isConnected, queuing calls, requests and dumping
 * state.
 */
public interface ConnectionHost {

    void connect();

    void disconnect();

    boolean isConnected();

   <A extends com.google.android.gms.common.api.BaseClient, T extends ApiMethodCall<? extends com.google.android.gms.common.api.ApiResult, A>> T execute(T callWrapper);

    boolean requestSignIn(SignInConnectionRequest request);

    void dump(String indent, FileDescriptor fd, PrintWriter writer, String[] args);
}
