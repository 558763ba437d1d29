// Stand-in for the Android support library (a_2): drops a finished pending result
package android.support.v4.c;

import com.google.android.gms.common.api.internal.WeakPendingResultRegistry;
import com.google.android.gms.common.api.internal.ResultConsumedListener;
import com.google.android.gms.common.api.connection.f;

public final class a_2 implements ResultConsumedListener {
    private final WeakPendingResultRegistry owner;

    public a_2(WeakPendingResultRegistry owner) {
        this.owner = owner;
    }

    public final void onResultConsumed(f<?> result) {
        owner.pendingResults.remove(result);
    }
}
