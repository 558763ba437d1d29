// Stand-in for Google Play services (ObjectUtils): equality and toString helpers.
package com.google.android.gms.common.internal;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static ToStringHelper toStringHelper(Object o) {
        return new ToStringHelper(o);
    }

    public static final class ToStringHelper {
        private final StringBuilder text;
        private boolean first = true;

        ToStringHelper(Object o) {
            text = new StringBuilder(o.getClass().getSimpleName()).append('{');
        }

        public ToStringHelper add(String name, Object value) {
            if (!first) text.append(", ");
            first = false;
            text.append(name).append('=').append(value);
            return this;
        }

        public String toString() {
            return text.toString() + "}";
        }
    }
}
