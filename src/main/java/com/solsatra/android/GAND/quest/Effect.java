package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.engine.Persistable;

/**
 * Persistable quest objective. BuildingData.countMatches filters these by category and type.
 */
public interface Effect extends Persistable
{
    int getCategory();
    
    boolean execute(final QuestManager manager);
    
    int getType();
}
