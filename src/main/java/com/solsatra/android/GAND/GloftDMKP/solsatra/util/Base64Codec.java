package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

/**
 * Provides Base64 encoding and decoding functions.
 * 
 */
public class Base64Codec {
	/**
	 * Stateless Base64 codec using the standard alphabet with '=' padding.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final char[] ALPHABET = new char[64];

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}
		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final byte[] DECODE_TABLE = new byte[128];
	static {
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	/**
	 * Prevents direct instantiation.
	 */
	private Base64Codec() {
		// empty
	}

	/**
	 * Creates a new {@code Base64Codec} instance.
	 * 
	 * @return the new instance.
	 */
	public static Base64Codec newInstance() {
		return new Base64Codec();
	}

	/**
	 * Base64-encodes the given string.
	 * 
	 * @param str
	 *            the string to encode.
	 * @return the encoded string.
	 */
	public String encodeString(String str) {
		return new String(encodeWhole(str.getBytes()));
	}

	/**
	 * Base64-encodes the given data and chunks the output.
	 * 
	 * @param in
	 *            the data to encode.
	 * @return the encoded data.
	 */
	public String encodeBytes(byte[] in) {
		return encodeChunked(in, 0, in.length, 76, LINE_SEPARATOR);
	}

	/**
	 * Base64-encodes the given data and chunks the output.
	 * 
	 * @param in
	 *            the data to encode.
	 * @param start
	 *            start offset in the input buffer.
	 * @param length
	 *            the number of bytes to encode.
	 * @param restrictedBy
	 *            the maximum line length of the encoded data.
	 * @param terminator
	 *            the line separator to be used.
	 * @return the encoded data.
	 */
	public String encodeChunked(byte[] in, int start, int length, int restrictedBy, String terminator) {
		// Bytes per line. For 76 chars, 57 input bytes fill one line of 76 output chars.
		final int nibbles = (restrictedBy * 3) / 4;
		if (nibbles <= 0) {
			throw new IllegalArgumentException();
		}
		final int lines = (length + nibbles - 1) / nibbles;
		// Capacity estimate: padded output plus one terminator per line; every line, the last
		// included, ends with the terminator.
		final int stringLength = ((length + 2) / 3) * 4 + lines * terminator.length();
		final StringBuilder buffer = new StringBuilder(stringLength);
		for (int index = 0; index < length; index += nibbles) {
			final int _length = Math.min(length - index, nibbles);
			char[] chars = encodeToChars(in, start + index, _length);
			buffer.append(chars);
			buffer.append(terminator);
		}
		return buffer.toString();
	}

	/**
	 * Base64-decodes the given base64-encoded character array.
	 * 
	 * @param chars
	 *            the encoded data.
	 * @return the decoded data.
	 */
	public byte[] decodeChars(char[] chars) {
		return decodeChunk(chars, 0, chars.length);
	}

	/**
	 * Base64-decodes the given base64-encoded character array chunk.
	 * 
	 * @param chars
	 *            the encoded data.
	 * @param index
	 *            the start offset in the array.
	 * @param length
	 *            the number of chars to decode.
	 * @return the decoded data.
	 */
	public byte[] decodeChunk(char[] chars, int index, int length) {
		/* The length must be a multiple of 4. */
		if ((length % 4) != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		/* Trim the '=' at the end of the string. */
		while (length > 0 && chars[index + length - 1] == '=') {
			length--;
		}
		/* Calculate the length of the decoded data. */
		final int byteCount = length * 3 / 4;
		final byte[] out = new byte[byteCount];
		int outIndex = 0;

		/* Decode nibbles in chunks of 4 which are converted into 3 bytes. */
		final int limit = index + length;
		while (index < limit) {
			char i0 = chars[index++];
			char i1 = chars[index++];
			// Missing trailing chars are read as 'A' (value 0); the surplus bytes are not written,
			// because of the byteCount checks below.
			char i2 = index < limit ? chars[index++] : 'A';
			char i3 = index < limit ? chars[index++] : 'A';

			// Guards the index into the 128-entry table.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int b0 = DECODE_TABLE[i0];
			int b1 = DECODE_TABLE[i1];
			int b2 = DECODE_TABLE[i2];
			int b3 = DECODE_TABLE[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			/* Calculate the 3 bytes from the four decoded bytes by dropping the padding bits. */
			int c0 = (b0 << 2) | (b1 >>> 4);
			int c1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int c2 = ((b2 & 0x3) << 6) | b3;
			out[outIndex++] = (byte) c0;
			if (outIndex < byteCount) {
				out[outIndex++] = (byte) c1;
			}
			if (outIndex < byteCount) {
				out[outIndex++] = (byte) c2;
			}
		}
		return out;
	}

	/**
	 * Base64-encodes the given data to a char array.
	 * 
	 * @param in
	 *            the data to encode.
	 * @param length
	 *            the number of bytes to encode, starting at offset 0.
	 * @return the encoded data as a char array.
	 */
	public char[] encodeToCharsLength(byte[] in, int length) {
		return encodeToChars(in, 0, length);
	}

	/**
	 * Base64-encodes the given data to a char array.
	 * 
	 * @param in
	 *            the data to encode.
	 * @param index
	 *            start offset in the input buffer.
	 * @param length
	 *            the number of bytes to encode.
	 * @return the encoded data as a char array.
	 */
	public char[] encodeToChars(byte[] in, int index, int length) {
		// Number of significant chars. For 1 byte, (4+2)/3 = 2 chars, then "==" pads up to a
		// multiple of 4.
		final int charCount = (length * 4 + 2) / 3;
		final char[] out = new char[((length + 2) / 3) * 4];
		final int limit = index + length;
		int outIndex = 0;
		while (index < limit) {
			int b0 = in[index++] & 0xff;
			int b1 = index < limit ? in[index++] & 0xff : 0;
			int b2 = index < limit ? in[index++] & 0xff : 0;
			int c0 = b0 >>> 2;
			int c1 = ((b0 & 3) << 4) | (b1 >>> 4);
			int c2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
			int c3 = b2 & 0x3f;
			out[outIndex++] = ALPHABET[c0];
			out[outIndex++] = ALPHABET[c1];
			out[outIndex] = outIndex < charCount ? ALPHABET[c2] : '=';
			outIndex++;
			out[outIndex] = outIndex < charCount ? ALPHABET[c3] : '=';
			outIndex++;
		}
		return out;
	}

	/**
	 * Base64-decodes the given encoded string. The string must be encoded without whitespace (\r, \n).
	 * 
	 * @param in
	 *            the string to decode.
	 * @return the decoded string.
	 */
	public String decodeToString(String in) {
		return new String(decodeBytes(in));
	}

	/**
	 * Base64-encodes the given data to a char array.
	 * 
	 * @param in
	 *            the data to encode.
	 * @return the encoded data as a char array.
	 */
	public char[] encodeWhole(byte[] in) {
		return encodeToChars(in, 0, in.length);
	}

	/**
	 * Base64-decodes the given base64-encoded string. White-space characters (\r, \n, \t, and space) are ignored.
	 * 
	 * @param in
	 *            the string to decode.
	 * @return the decoded data.
	 */
	public byte[] decodeIgnoringWhitespace(String in) {
		char[] chars = new char[in.length()];
		int decodedLength = 0;
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
				chars[decodedLength] = c;
				decodedLength++;
			}
		}
		return decodeChunk(chars, 0, decodedLength);
	}

	/**
	 * Base64-decodes the given base64-encoded string.
	 * 
	 * @param in
	 *            the string to decode.
	 * @return the decoded data.
	 */
	public byte[] decodeBytes(String in) {
		return decodeChars(in.toCharArray());
	}
}
