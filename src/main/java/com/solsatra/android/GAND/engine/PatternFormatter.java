/*
 * Builds a string from a pattern with numbered placeholders: addInt, addLong and addString store
 * up to nine arguments in the order added, and format swaps each placeholder for its argument. For
 * example, pattern "#2 of #1" after addInt(5) and addInt(3) gives "3 of 5".
 */
package com.solsatra.android.GAND.engine;

public final class PatternFormatter {
    private String[] args = new String[9];
    public int argCount = 0;
    public String pattern = null;

    public PatternFormatter(String str) {
        this.pattern = str;
    }

    public final PatternFormatter addLong(long j) {
        // Arguments past the ninth are dropped silently, and the builder is still returned for
        // chaining.
        if (this.argCount < 9) {
            String[] strArr = this.args;
            int i = this.argCount;
            this.argCount = i + 1;
            strArr[i] = String.valueOf(j);
        }
        return this;
    }

    // Replaces "#1".."#9" in the pattern with the added arguments
    public final String format() {
        if (this.pattern == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        while (i < this.pattern.length()) {
            char charAt = this.pattern.charAt(i);
            if (charAt == '#') {
                i++;
                // A lone trailing # is kept as written.
                if (i >= this.pattern.length()) {
                    stringBuffer.append('#');
                    break;
                }
                int next = this.pattern.charAt(i);
                // Any other character after #, or any placeholder when no argument was added, is
                // copied through unchanged along with its #.
                if (next < '1' || next > '9' || this.argCount <= 0) {
                    stringBuffer.append('#');
                    stringBuffer.append((char) next);
                } else {
                    // Subtracting '1' maps the digits 1..9 to slots 0..8.
                    next -= 49;
                    stringBuffer.append(this.args[next]);
                }
            } else {
                stringBuffer.append(charAt);
            }
            i++;
        }
        return stringBuffer.toString();
    }

    public final PatternFormatter addString(String str) {
        if (this.argCount < 9) {
            String[] strArr = this.args;
            int i = this.argCount;
            this.argCount = i + 1;
            strArr[i] = str;
        }
        return this;
    }

    public final PatternFormatter addInt(int i) {
        if (this.argCount < 9) {
            String[] strArr = this.args;
            int i2 = this.argCount;
            this.argCount = i2 + 1;
            strArr[i2] = String.valueOf(i);
        }
        return this;
    }
}
