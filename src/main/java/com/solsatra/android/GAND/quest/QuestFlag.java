/*
 * Holds a completion flag, a type id and parameters; write serialises only the done flag.
 */
package com.solsatra.android.GAND.quest;

import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestFlag {
    public boolean done;
    public int typeId;
    public int[] params;

    public final void write(DataOutputStream out) throws IOException {
        out.writeBoolean(done);
    }
}
