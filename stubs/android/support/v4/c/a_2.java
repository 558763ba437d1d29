// Stand-in for the Android support library (a_2): drops a finished pending result
package android.support.v4.c;

import com.google.android.gms.common.api.internal.br;
import com.google.android.gms.common.api.internal.bs;
import com.google.android.gms.common.api.connection.f;

public final class a_2 implements bs {
    private final br owner;

    public a_2(br owner) {
        this.owner = owner;
    }

    public final void a(f<?> result) {
        owner.bjp.remove(result);
    }
}
