package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.engine.Persistable;

/**
 * Persistable quest objective. BuildingData.countMatches filters these by category and type.
 */
public interface Effect extends Persistable
{
    /** Implementers override one name of each pair (category/kind, execute/process/apply, type/operation); the others forward to it. */
    default int getCategory() { return getKind(); }
    default int getKind() { return getCategory(); }

    default boolean execute(final QuestManager manager) { return process(manager); }
    default boolean process(final QuestManager manager) { return apply(manager); }
    default boolean apply(final QuestManager manager) { return execute(manager); }

    default int getType() { return getOperation(); }
    default int getOperation() { return getType(); }
}
