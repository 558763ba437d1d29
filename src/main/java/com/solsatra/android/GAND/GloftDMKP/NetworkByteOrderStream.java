/*
 * Serializes values into a tagged binary form: every write method emits one tag byte and then its
 * payload straight into the stream given to the constructor, in call order. Strings carry a varint
 * byte length and their UTF-8 bytes, ints are either an unsigned varint or a sign-and-magnitude
 * varint, and floats and doubles are their big-endian IEEE bytes from ByteBuffer; writeHeader
 * emits only a tag.
 */
package com.solsatra.android.GAND.GloftDMKP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Writes tagged fields to its own ByteArrayOutputStream: each value is preceded by a one-byte
 * tag built from a FieldTag.
 */
public final class NetworkByteOrderStream {
    private ByteArrayOutputStream stream = null;

    public NetworkByteOrderStream(ByteArrayOutputStream output) {
        // Each instance keeps its own target stream, so instances do not affect one another.
        stream = output;
    }

    // Field type in the upper bits, size minus one in the lower three bits
    private static byte encodeTag(FieldTag fieldTag) {
        // E.g. type 17, size 4 gives (17 << 3) | 3 = 139; type 16, size 8 gives 135. Size must be
        // 1 to 8 and type below 32 for both fields to fit apart in one byte.
        return (byte)((fieldTag.type << 3) | (fieldTag.size - 1));
    }

    private static void writeDoubleBytes(double v, ByteArrayOutputStream stream) {
        try {
            // ByteBuffer defaults to big-endian, so the most significant byte is written first; a
            // failure is printed and not rethrown, with the tag already written.
            stream.write(ByteBuffer.allocate(8).putDouble(v).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeFloatBytes(float f, ByteArrayOutputStream stream) {
        try {
            stream.write(ByteBuffer.allocate(4).putFloat(f).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The first byte carries six value bits plus the sign flag (0x40), later bytes seven value bits
    private static void writeSignedVarint(int v, ByteArrayOutputStream out) {
        if (v == 0) {
            out.write(0);
            return;
        } else if (v == Integer.MIN_VALUE) {
            out.write(64);
            return;
        }
        boolean sign = false;
        if (v < 0) {
            v = -v;
            sign = true;
        }
        boolean first = true;
        // E.g. -100: magnitude 100, first byte (100 & 0x3F) | 0x40 | 0x80 = 228, and the remaining
        // 1 gives the byte 1.
        while (v > 0) {
            if (first) {
                byte b = (byte)(0x3F & v);
                v >>= 6;
                if (sign) b = (byte)(b | 0x40);
                if (v > 0) b = (byte)(b | 0x80);
                out.write(b);
                first = false;
            } else {
                byte b = (byte)(0x7F & v);
                v >>= 7;
                if (v > 0) b = (byte)(b | 0x80);
                out.write(b);
            }
        }
    }

    private static void writeVarint(int v, ByteArrayOutputStream out) {
        if (v == 0) {
            out.write(0);
            return;
        }
        // Seven bits per byte, lowest first, 0x80 meaning more follow: 300 gives 172 then 2. A
        // negative value writes no bytes, since the loop needs v > 0.
        while (v > 0) {
            byte b = (byte)(0x7F & v);
            v >>= 7;
            if (v > 0) b = (byte)(b | 0x80);
            out.write(b);
        }
    }

    public final void writeString(String str) {
        FieldTag fieldTag = new FieldTag();
        fieldTag.type = 17;
        fieldTag.size = 4;
        byte tag = encodeTag(fieldTag);
        stream.write(tag);
        // The length prefix counts UTF-8 bytes, not chars: "é" is one char but length 2.
        byte[] strBytes = str.getBytes(Charset.forName("UTF-8"));
        writeVarint(strBytes.length, stream);
        try {
            stream.write(strBytes);
        } catch (IOException e) {
            AppUtils.logInfo("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
            e.printStackTrace();
        }
    }

    public final void writeDouble(double v) {
        FieldTag fieldTag = new FieldTag();
        fieldTag.type = 16;
        fieldTag.size = 8;
        byte tag = encodeTag(fieldTag);
        stream.write(tag);
        writeDoubleBytes(v, stream);
    }

    public final void writeHeader(int type) {
        FieldTag fieldTag = new FieldTag();
        fieldTag.type = type;
        fieldTag.size = 4;
        byte tag = encodeTag(fieldTag);
        stream.write(tag);
    }

    public final void writeEncodedString(String str) {
        FieldTag fieldTag = new FieldTag();
        fieldTag.type = 17;
        fieldTag.size = 4;
        byte tag = encodeTag(fieldTag);
        stream.write(tag);
        // The length is taken after escaping, from the escaped text's UTF-8 bytes.
        String commaString = AppUtils.escapeUnicode(str);
        byte[] strBytes = commaString.getBytes(Charset.forName("UTF-8"));
        writeVarint(strBytes.length, stream);
        try {
            stream.write(strBytes);
        } catch (IOException e) {
            AppUtils.logInfo("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
            e.printStackTrace();
        }
    }

    public final void writeInt(int v, boolean useVarInt) {
        FieldTag fieldTag = new FieldTag();
        // Type 8 pairs with the unsigned varint and type 7 with the signed one, so the tag tells a
        // reader which decoding applies.
        if (useVarInt) {
            fieldTag.type = 8;
        } else {
            fieldTag.type = 7;
        }
        fieldTag.size = 4;
        byte tag = encodeTag(fieldTag);
        stream.write(tag);
        if (useVarInt) {
            writeVarint(v, stream);
        } else {
            writeSignedVarint(v, stream);
        }
    }

    public final void writeFloat(float v) {
        FieldTag fieldTag = new FieldTag();
        fieldTag.type = 5;
        fieldTag.size = 4;
        byte tag = encodeTag(fieldTag);
        stream.write(tag);
        writeFloatBytes(v, stream);
    }
}
