package com.google.android.gms.common.api.a;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Operations a client host exposes: the MJ and MO calls, SI, queuing calls, requests and dumping
 * state.
 */
public interface be {

    void MJ();

    void MO();

    boolean SI();

   <A extends com.google.android.gms.common.api.BaseClient, T extends d<? extends com.google.android.gms.common.api.ApiResult, A>> T a(T callWrapper);

    boolean a(t request);

    void dump(String indent, FileDescriptor fd, PrintWriter writer, String[] args);
}
