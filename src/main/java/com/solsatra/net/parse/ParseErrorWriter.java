package com.solsatra.net.parse;

/**
 * Builds one error message per source; setSource empties the buffer, so reports for a source are
 * lost once the next source is set.
 */
public final class ParseErrorWriter implements ParseErrorListener {
    /**
     * The current source
     */
    private String source;

    /**
     * The error buffer
     */
    private StringBuffer buffer;

    public ParseErrorWriter() {
        this(new StringBuffer());
    }

    private ParseErrorWriter(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Called back with the next string to be parsed
     * 
     * @param source
     */
    @Override
    public final void setSource(String source) {
        this.source = source;
        this.buffer.setLength(0);
    }

    /**
     * Called back to indicate an expected character at a given position was
     * missing
     * 
     * @param expected
     *            the name of the expected character
     * @param column
     *            the column where the character was missing
     */
    @Override
    public final void reportExpected(String expected, int column) {
        this.buffer.append("expected ");
        this.buffer.append(expected);
        this.buffer.append(" at column ");
        this.buffer.append(column);
        this.buffer.append("\n");
        this.buffer.append(this.source);
        this.buffer.append("\n");
        // Pads column - 1 spaces so the caret sits under the given 1-based column, e.g. column 4
        // gives three spaces; a column of 1 or less gives none.
        for (int i = 0, size = column - 1; i < size; i++) {
            this.buffer.append(' ');
        }
        this.buffer.append("^");
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }
}
