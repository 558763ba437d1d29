/*
 * Serializes tagged values into the ByteArrayOutputStream handed to the constructor. Each write
 * method first appends one header byte that packs a type tag and a byte length, then the payload:
 * big-endian IEEE bytes for doubles and floats, variable-length integers for ints and longs, or a
 * length-prefixed ISO-8859-1 string. writeHeader appends only the header byte, so callers build a
 * record by the order of their calls. The static encoders write to any ByteArrayOutputStream and
 * keep no state.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes tagged fields into its own stream, so instances do not affect one another.
 */
public class NetworkByteOrderStream
{
	  public static final int TYPE_ZERO = 0;
	  public static final int TYPE_ONE = 1;
	  public static final int TYPE_TWO = 2;
	  public static final int TYPE_THREE = 3;
	  public static final int TYPE_FOUR = 4;
	  public static final int TYPE_SEVEN = 7;
	  public static final int TYPE_EIGHT = 8;
	  public static final int TYPE_ELEVEN = 11;

	  public static final int TYPE_THIRTEEN = 13;
	  public static final int TYPE_FIVE = 5;
	  public static final int TYPE_SIXTEEN = 16;
	  public static final int TYPE_SEVENTEEN = 17;
	  public static final int TYPE_EIGHTEEN = 18;
	  public static final int TYPE_NINETEEN = 19;
	  public static final int TYPE_TWENTY = 20;
	  public static final int TYPE_TWENTY_ONE = 21;

	  public static final int INT_MIN_VALUE_TAG = -2147483648;
	  public static final long LONG_MIN_VALUE_TAG = -9223372036854775808L;
	  /**
	   * Holds the caller's buffer itself; every instance write appends to it.
	   */
	  public ByteArrayOutputStream stream = null;
	  
	  public NetworkByteOrderStream(ByteArrayOutputStream bos){
		  stream = bos;
	  }
	  
	  public static byte encodeHeader(FieldHeader header) {
	    // The tag sits above the low three bits, which hold byteLength - 1, so lengths 1 to 8 fit;
	    // tag 8 with length 4 gives 64 | 3 = 67.
	    int i = header.typeTag << 3 | header.byteLength - 1;
	    return (byte)(i & 0xFF);
	  }
	  
	  public static FieldHeader decodeHeader(byte value) {
	    FieldHeader header = new FieldHeader();
	    header.typeTag = 0;
	    header.byteLength = 0;
	    header.byteLength = (value & 0x7);
	    // Reverses encodeHeader for tags below 16: 67 gives length 3 + 1 = 4 and tag 8.
	    header.typeTag = (value >> 3);
	    header.byteLength += 1;
	    return header;
	  }
	  
	  public static void encodeVarInt32(int value, ByteArrayOutputStream output) {
	    byte b;
		boolean neg;
	    long val;
	    boolean first;
	    // Zero is the single byte 0, so a sign bit 0x40 with no magnitude never occurs otherwise
	    // and can stand for Integer.MIN_VALUE.
	    if (value == 0) {
	    	output.write(0);
	    	return;
	    }
	  
	    // Handled separately because negating Integer.MIN_VALUE overflows back to itself.
	    if (value == -2147483648) {
	    	// special tag for Integer.MIN_VALUE
	    	output.write((byte)64);
	    	return; 
	    }
	    neg = false;
	    if (value < 0) {
	    	neg = true; 
	    	value = -value;
	    }
	    
	    val = value;
	    first = true;
	    // The first byte holds the low six magnitude bits, 0x40 if negative and 0x80 if more bytes
	    // follow; later bytes hold seven bits each, low to high. For -100: 36 | 0x40 | 0x80 =
	    // 0xE4, then 0x01.
	    while (val > 0L) {
	      if (first) {
	        first = false;
	        b = (byte)(int)(val & 0x3F);
	        val >>= 6;
	        if (neg) {
	          b = (byte)(b | 0x40);
	        }
	        if (val > 0L) {
	          b = (byte)(b | 0x80);
	        }
	        output.write(b);
	      }
	      else {
	        b = (byte)(int)(val & 0x7F);
	        val >>= 7;
	        if (val > 0L) {
	        	b = (byte)(b | 0x80);
	        }
	        output.write(b);
	      }
	    }
	  }
	  
	  
	  public static void encodeVarInt64(long value, ByteArrayOutputStream output) {
	    boolean neg = false;
	    long val;
	    boolean first;
	    
	    if (value == 0L) {
	    	output.write(0);
	    	return;
	    }
	    
	    // Same layout as encodeVarInt32; Long.MIN_VALUE gets the single byte 64 because its
	    // negation overflows.
	    if (value == LONG_MIN_VALUE_TAG) {
	    	// special value for 0x80...0
	    	byte[] specialTag =  { (byte)64 };
	    	try {
	    		output.write(specialTag);
	    	} catch (IOException e) {
	    		AppUtils.logDebug("NetworkByteOrderStream:EncodeVarInt64: Exception when write bytes array!");
	    		e.printStackTrace();
	    	}
	    	return; 
	    }
	    
	    if (value < 0L) {
	    	neg = true; 
	    	value = -value;
	    }

	    val = value;
	    first = true;
	    while (val > 0L) {
	    	byte b;
	    	if (first) {
	    		first = false;
	    		b = (byte)(val & 0x3F);
	    		val >>= 6;
	    		if (neg) {
	    			b = (byte)(b | 0x40);
	    		}
	    		if (val > 0L) {
	    			b = (byte)(b | 0x80);
	    		}
	    		output.write(b);
	    	} else {
	    		b = (byte)(val & 0x7F);
	    		val >>= 7;
	    		if (val > 0L) {
	    			b = (byte)(b | 0x80);
	    		}
	    		output.write(b);
	    	}
	    }
	  }
	  
	  public static void encodeUnsignedVarInt(int value, ByteArrayOutputStream output) {
	    byte b;
		int val;
	    if (value == 0) {
	    	output.write(0);
	    	return;
	    }
	 
	    	val = value;
	    	// Seven bits per byte, low group first, with 0x80 when more follow: 300 gives 0xAC
	    	// 0x02. The loop runs only while val is positive, so a negative value writes no bytes.
	    	while (val > 0) {
	    		b = (byte)(val & 0x7F);
	    		val >>= 7;
	    		if (val > 0) {
	    			b = (byte)(b | 0x80);
	    		}
	    		output.write(b);
	    	}
	  }
	  
	  public void writeDouble(double value){
		  FieldHeader field = new FieldHeader();
		  // Header byte 16 << 3 | 7 = 135, then eight bytes in ByteBuffer's default big-endian
		  // order.
		  field.typeTag = TYPE_SIXTEEN;
		  field.byteLength = 8;
		  writeByte(NetworkByteOrderStream.encodeHeader(field));
		  writeDouble(value, stream);
	  }
	  
	  public void writeDouble(double value, ByteArrayOutputStream stream){
		  try {
			  byte b[] = ByteBuffer.allocate(Double.SIZE/Byte.SIZE).putDouble(value).array();
				
				stream.write(b);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	  }
	  
	  
	  public void writeFloat(float value) {
		  FieldHeader field = new FieldHeader();
		  // Header byte 5 << 3 | 3 = 43, then four big-endian bytes.
		  field.typeTag = TYPE_FIVE;
		  field.byteLength = 4;
		  writeByte(NetworkByteOrderStream.encodeHeader(field));
		  writeFloat(value, stream);
	  }
	  
	  public void writeFloat(float value, ByteArrayOutputStream stream) {
		  try {
			  byte b[] = ByteBuffer.allocate(Float.SIZE/Byte.SIZE).putFloat(value).array();
				stream.write(b);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	  }
	  
	  /**
	   * Appends only a header byte with length 4 and no payload; ClientInfo.writeTo uses two of
	   * these to open its record.
	   */
	  public void writeHeader(int typeTag){
		  FieldHeader field = new FieldHeader();
		  field.typeTag = typeTag;
		  field.byteLength = 4;
		  writeByte(NetworkByteOrderStream.encodeHeader(field));
	  }
	  
	  public void writeInt(int value, boolean isUnsigned) {
		  FieldHeader header = new FieldHeader();
		  // Unsigned values use tag 8 and encodeUnsignedVarInt; signed values use tag 7 and the
		  // sign-carrying encodeVarInt32. The header length stays 4 whatever size the varint
		  // takes.
		  if(isUnsigned)
			  header.typeTag = TYPE_EIGHT;
		  else
			  header.typeTag = TYPE_SEVEN;
		  header.byteLength = 4;
		  writeByte(NetworkByteOrderStream.encodeHeader(header));
		  if(isUnsigned){
			  NetworkByteOrderStream.encodeUnsignedVarInt(value, stream);
		  }
		  else{
			  NetworkByteOrderStream.encodeVarInt32(value, stream);
		  }
	  }
	  
	  public void writeLong(long value){
		  FieldHeader header = new FieldHeader();
		  // Header byte 13 << 3 | 7 = 111, then the encodeVarInt64 bytes.
		  header.typeTag = TYPE_THIRTEEN;
		  header.byteLength = 8;
		  writeByte(NetworkByteOrderStream.encodeHeader(header));
		  NetworkByteOrderStream.encodeVarInt64(value, stream);
	  }
	  
	  /**
	   * The length is the code point count. Characters outside ISO-8859-1 become one replacement byte
	   * each, so the count still matches the bytes written.
	   */
	  public void writeString(String text){
		  FieldHeader header = new FieldHeader();
		  // Header 17 << 3 | 3 = 139, then the length as an unsigned varint, then the string
		  // bytes.
		  header.typeTag = TYPE_SEVENTEEN;
		  header.byteLength = 4;
		  writeByte(NetworkByteOrderStream.encodeHeader(header));
		  encodeUnsignedVarInt(text.codePointCount(0, text.length()), stream);
		  try {
			stream.write(text.getBytes("ISO-8859-1"));
		} catch (IOException e) {
			AppUtils.logDebug("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
			e.printStackTrace();
		}
	}
	  
	  public void writeByte(byte b) {
		  stream.write(b);
	  }

	  public void writeEncodedString(String text){
		  FieldHeader header = new FieldHeader();
		  header.typeTag = TYPE_SEVENTEEN;
		  header.byteLength = 4;
		  writeByte(NetworkByteOrderStream.encodeHeader(header));
		  // AppUtils.escapeUnicode runs first, and the prefix counts chars of its result rather
		  // than code points.
		  String encodedString = AppUtils.escapeUnicode(text);
		  encodeUnsignedVarInt(encodedString.length(), stream);
		  try {
			stream.write(encodedString.getBytes("ISO-8859-1"));
		} catch (IOException e) {
			AppUtils.logDebug("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
			e.printStackTrace();
		}
	  }
	  
	  
}
