/*
 * Replaces the class-loader configuration Robolectric builds for each test method with a copy
 * whose shouldAcquire also accepts javax.microedition classes. All other settings are copied from
 * the default one by reading its private fields.
 */
package com.solsatra.gllib.test;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads a "javax." class inside its sandbox, so the program's own J2ME layer
 * (javax.microedition.midlet/lcdui/rms/io) would be linked against the host's
 * uninstrumented Android classes. This runner has the sandbox load those packages as well.
 */
public class MidletRunner extends RobolectricTestRunner {
    public MidletRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration c = super.createClassLoaderConfig(method);
        // The fields are read by name and passed in the constructor's parameter order. A renamed
        // or reordered field in Robolectric breaks this when each test starts.
        return new InstrumentationConfiguration(
                get(c, "classNameTranslations"), get(c, "interceptedMethods"), get(c, "instrumentedPackages"),
                get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"),
                get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"), get(c, "classesToNotInstrumentRegex")) {
            @Override
            public boolean shouldAcquire(String name) {
                // For example, javax.microedition.lcdui.Canvas is acquired, while
                // javax.microedition.khronos.opengles.GL10 is left to Robolectric's own decision.
                boolean own = name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.");
                return own || super.shouldAcquire(name);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(InstrumentationConfiguration c, String name) {
        try {
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(c);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a mismatch with the library stops the
            // run at once.
            throw new IllegalStateException(e);
        }
    }
}
