/*
 * Abstract unit of work, run through its single no-argument execute method.
 */
package com.google.android.gms.common.api.connection;

public abstract class Action {
   public abstract void execute();
}
