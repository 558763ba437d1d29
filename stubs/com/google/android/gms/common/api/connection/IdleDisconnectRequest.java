// Stand-in for Google Play services (IdleDisconnectRequest): an idle-disconnect request
package com.google.android.gms.common.api.connection;

public final class IdleDisconnectRequest {
    private final NamedApiKey<?> key;
    private final ResultOrStatusCallback<Boolean> answer;

    public IdleDisconnectRequest(NamedApiKey<?> key, ResultOrStatusCallback<Boolean> answer) {
        this.key = key;
        this.answer = answer;
    }

    public final NamedApiKey<?> getApiKey() { return key; }

    /** where the answer goes */
    public final ResultOrStatusCallback<Boolean> getAnswer() { return answer; }
}
