/*
 * Out-flag that consumePending sets when it returns a pending payload.
 */
package com.solsatra.gllib.impression;

public final class ResultFlag
{
    boolean emitted = false;

    ResultFlag() {}
}
