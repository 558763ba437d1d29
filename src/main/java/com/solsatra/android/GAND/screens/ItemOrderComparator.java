/*
 * Orders LevelInfoPanel items with available ones first, then by ascending requiredScore; two
 * available panels with scores 50 and 20 compare as 1, which puts the 20 first.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Comparer;

final class ItemOrderComparator implements Comparer {

    ItemOrderComparator(StorePanel panel) {
    }

    @Override
    public final int compare(Object first, Object second) {
        LevelInfoPanel left = (LevelInfoPanel) first;
        LevelInfoPanel right = (LevelInfoPanel) second;
        if (left.isAvailable() && !right.isAvailable()) {
            return -1;
        } else if (!left.isAvailable() && right.isAvailable()) {
            return 1;
        } else {
            return left.requiredScore >= right.requiredScore ? (right.requiredScore < left.requiredScore ? 1 : 0) : -1;
        }
    }
}
