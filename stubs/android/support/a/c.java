// Stand-in for the Android support library (c): a cancellation token
package android.support.a;

public final class c {
}
