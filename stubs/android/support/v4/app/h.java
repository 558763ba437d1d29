// Stand-in for the Android support library (h): an idle-disconnect request
package android.support.v4.app;

import com.google.android.gms.common.api.connection.bv;
import com.google.android.gms.common.api.connection.e;

public final class h {
    private final bv<?> key;
    private final e<Boolean> answer;

    public h(bv<?> key, e<Boolean> answer) {
        this.key = key;
        this.answer = answer;
    }

    /** the API key */
    public final bv<?> i() { return key; }

    /** where the answer goes */
    public final e<Boolean> j() { return answer; }
}
