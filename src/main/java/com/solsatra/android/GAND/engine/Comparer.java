/*
 * Declares a single compare method that takes two objects and returns an int.
 */
package com.solsatra.android.GAND.engine;

public interface Comparer {
   int compare(Object first, Object second);
}
