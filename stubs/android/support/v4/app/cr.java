// Stand-in for the Android support library (cr): optional API options
package android.support.v4.app;

public interface cr {
}
