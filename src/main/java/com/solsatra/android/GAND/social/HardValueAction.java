/*
 * Persistable record of one hard-value event, made of a timestamp, a type index and an item id.
 * SavegameConflictSolver compares the local and cloud lists of these records element by element
 * through equals, which needs all three fields to match. writeTo and readFrom use the same layout:
 * a long timestamp, then a byte type, then an int item id.
 */
package com.solsatra.android.GAND.social;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class HardValueAction
        implements com.solsatra.android.GAND.engine.Persistable
{
    /**
     * Indexed by actionType in toString; any type outside 0..3, including a negative one, makes
     * toString throw ArrayIndexOutOfBoundsException.
     */
    private static String[] actionTypeNames =
            {
                    "ITEM_BOUGHT_TYPE_IAP",
                    "ITEM_BOUGHT_TYPE_DIAP",
                    "MILESTONE_ACHIEVED",
                    "GIFT_RECEIVED_FROM_CUSTOMER_CARE"
            };
    private long timestamp;
    byte actionType;
    private int itemId;

    /**
     * Empty constructor that readFrom fills in.
     */
    public HardValueAction()
    {

    }

    public HardValueAction(long timestamp, byte actionType, int itemId)
    {
        this.timestamp = timestamp;
        this.actionType = actionType;
        this.itemId = itemId;

        // toString runs inside the constructor, so an out-of-range type also makes construction
        // throw.
        com.solsatra.android.GAND.engine.Log2.debug("HardValueAction: Created a new Hard Value Action !! ==> " + toString());
    }

    @Override
    public final void readFrom(DataInputStream input)
            throws IOException
    {
        this.timestamp = input.readLong();

        this.actionType = input.readByte();

        this.itemId = input.readInt();
    }

    @Override
    public final void writeTo(DataOutputStream output)
            throws IOException
    {
        output.writeLong(this.timestamp);
        output.writeByte(this.actionType);
        output.writeInt(this.itemId);
    }

    /**
     * Returns true only for another HardValueAction with the same timestamp, type and item id;
     * null or any other type gives false.
     */
    @Override
    public final boolean equals(Object other)
    {
        boolean same = false;

        if ((other != null) && ((other instanceof HardValueAction)))
        {
            HardValueAction otherAction = (HardValueAction)other;

            if ((this.timestamp == otherAction.timestamp) && (this.actionType == otherAction.actionType) && (this.itemId == otherAction.itemId))
                same = true;
        }

        return same;
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("HardValueAction [");
        // The timestamp is read as milliseconds for Date.
        builder.append("Timestamp: ").append(new Date(this.timestamp)).append(" | ");
        builder.append("ActionType: ").append(actionTypeNames[this.actionType]).append(" | ");
        builder.append("ItemID: ").append(this.itemId);

        return builder.toString();
    }
}
