/*
 * Declares an empty package-private class with no members.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

class Placeholder {
}
