package com.solsatra.net.parse;

/**
 * Receives parse errors, always for the source most recently set.
 */
public interface ParseErrorListener {
    /**
     * Called back with the next string to be parsed
     * 
     * @param source
     */
    void setSource(String source);

    /**
     * Called back to indicate an expected character at a given position was
     * missing
     * 
     * @param expected
     *            the name of the expected character
     * @param column
     *            the column where the character was missing
     */
    void reportExpected(String expected, int column);
}
