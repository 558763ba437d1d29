// Stand-in for the Android support library (LifecycleHook): a lifecycle-bound helper
package android.support.v4.content.lifecycle;

public abstract class LifecycleHook {
}
