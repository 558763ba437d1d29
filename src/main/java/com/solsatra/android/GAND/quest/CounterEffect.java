/*
 * A quest step effect of category 2 that moves its stage's currentIndex. Type 255 always advances
 * by one step. Types 254 and 253 jump to the task found for counterId when the stage's mode is
 * zero or non-zero respectively, and otherwise advance by one; the effect saves no state of its
 * own.
 */
package com.solsatra.android.GAND.quest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class CounterEffect implements Effect
{
    public int type;
    public Quest stage;
    public int counterId;
    
    /**
     * A jump falls back to a single step when findTaskIndexFor returns -1.
     */
    private void applyCounter(final boolean jump) {
        if (jump) {
            final int findTaskIndexFor = this.stage.findTaskIndexFor(this.counterId);
            if (findTaskIndexFor == -1) {
                final Quest stage = this.stage;
                ++stage.currentIndex;
            }
            else {
                this.stage.currentIndex = findTaskIndexFor;
            }
        }
        else {
            final Quest stage2 = this.stage;
            ++stage2.currentIndex;
        }
    }
    
    @Override
    public final int getCategory() {
        return 2;
    }
    
    @Override
    public final void readFrom(final DataInputStream dataInputStream) {
    }
    
    @Override
    public final void writeTo(final DataOutputStream dataOutputStream) {
    }
    
    /**
     * Any other type leaves the stage alone, and the result is true in every case.
     */
    @Override
    public final boolean execute(final QuestManager questManager) {
        switch (this.type) {
            case 254: {
                this.applyCounter(this.stage.mode == 0);
                break;
            }
            case 253: {
                this.applyCounter(this.stage.mode != 0);
                break;
            }
            case 255: {
                final Quest stage = this.stage;
                ++stage.currentIndex;
                break;
            }
        }
        return true;
    }
    
    final boolean matchesCounter(final int id) {
        return this.type == 255 && id == this.counterId;
    }
    
    @Override
    public final int getType() {
        return this.type;
    }
}
