/*
 * Declares an empty final class with no fields or methods.
 */
package com.solsatra.gllib.math;

public final class MathUtil {
}
