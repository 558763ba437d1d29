/*
 * Type tag and byte length that NetworkByteOrderStream packs into, or unpacks from, a single
 * header byte.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

class FieldHeader {
	public int typeTag = 0;
	public int byteLength = 0;
	public FieldHeader(){
		
	}

}
