package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

/**
 * Simple interface defining the constants by which a certain queue
 * slot is accessed.
 */
public interface QueueSlots {

	/**
	 * Slot 0, stored in the stream file
	 */
	public static final int SLOT_ZERO = 0;
	/**
	 * Slot 1, stored in the priority file
	 */
	public static final int SLOT_ONE = 1; 
	/**
	 * Slot 2, stored in the batched file
	 */
	public static final int SLOT_TWO = 2;
	/**
	 * Slot 3, which has no file in the message store
	 */
	public static final int SLOT_THREE = 3;
}
