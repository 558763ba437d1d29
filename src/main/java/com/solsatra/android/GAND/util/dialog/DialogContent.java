package com.solsatra.android.GAND.util.dialog;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.city.CharacterDefinitions;

/**
 * What a popup of the popup queue says (title and text) and what it does when the player confirms
 * it. The shared instance (getInstance) has no text: running it brings up the next queued popup.
 */
public class DialogContent implements Runnable {
    /** Title and text of the age prompt (StringTable ids). */
    static final int TEXT_AGE_TITLE = 8282;
    static final int TEXT_AGE_PROMPT = 32862;

    /**
     * Has no title or text; its run shows the next queued popup.
     */
    private static final DialogContent instance = new DialogContent(null, null);

    public final String title;
    public final String message;

    /**
     * Protected so subclasses can give run their own action; title and message may be null.
     */
    protected DialogContent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public static DialogContent getInstance() {
        return instance;
    }

    /** The popup about a character (its collection can be completed): the character's name. */
    public static DialogContent getContent(int characterType) {
        // Only the name is set, as title; the message stays null.
        return new DialogContent(CharacterDefinitions.getName(characterType), null);
    }

    /** Same as getContent, for a character definition id. */
    public static DialogContent create(int definitionId) {
        // The definition id is passed on unchanged as the character type.
        return getContent(definitionId);
    }

    /** The popup that asks the player's age (Coppa). */
    public static DialogContent createPromptAction() {
        return new DialogContent(StringTable.getString(TEXT_AGE_TITLE), StringTable.getString(TEXT_AGE_PROMPT));
    }

    /** Runs the confirmed action; for the shared instance: show the next queued popup now. */
    public void run() {
        // Checked by identity: for any other instance this run does nothing unless a subclass
        // overrides it.
        if (this == instance) {
            DialogManager.showNext();
        }
    }
}
