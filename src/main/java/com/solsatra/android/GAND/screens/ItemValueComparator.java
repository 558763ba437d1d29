/*
 * Orders building data by the bonus that reward 0 gives the chosen item, larger bonus first.
 * compare returns 1 when b's bonus is higher, -1 when a's is higher and 0 on a tie, so under the
 * usual sign convention the sort used by ItemListScreen.findItems puts the highest bonus at the
 * top.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestReward;
import com.solsatra.android.GAND.engine.Comparer;

final class ItemValueComparator implements Comparer {
    private int sortSlot;

    public ItemValueComparator(int eletmentId) {
        sortSlot = eletmentId;
    }

    @Override
    public final int compare(Object a, Object b) {
        int comparison = 0;
        BuildingData slotA = (BuildingData) a;
        BuildingData slotB = (BuildingData) b;
        QuestReward conditionA = slotA.getReward(0);
        QuestReward conditionB = slotB.getReward(0);
        float scoreA = conditionA.getBonus(sortSlot);
        float scoreB = conditionB.getBonus(sortSlot);
        float diff = scoreB - scoreA;
        if (diff > 0.0F) {
            comparison = 1;
        } else if (diff < 0.0F) {
            comparison = -1;
        }

        return comparison;
    }
}
