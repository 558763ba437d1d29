/*
 * Shows a reward summary with up to three resource amounts, two text lines and an optional mission
 * portrait, and grants those amounts when the layer enters. A launcher stores the counts in
 * rotated form, then prepareShow activates the layer. onEnter reads each count back through
 * TimeUtil.unrotateInt to pick a column layout, add the resources to Inventory and fire quest
 * completion events. onRefresh reruns onEnter with refreshing set, so the layout is rebuilt
 * without granting twice. Closing, by command 14 or key -1, calls the callback's onOpen, collapses
 * the WorldMap panel and deactivates the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class QuestRewardDialog extends GUILayer
{
    /**
     * The three counts are stored rotated by TimeUtil.rotateInt and must be written that way.
     * Every read in this class passes through unrotateInt.
     */
    public int magicCount;
    public int altMagicCount;
    public int gemCount;
    /**
     * String ids for the two text lines, elements 7 and 8.
     */
    public int bonusGfx;
    public int bonusIcon;
    /**
     * Receives onOpen when the dialog closes; may be null.
     */
    public StateListener callback;
    /**
     * When set, it supplies the portrait slot and the quest id, and it is removed from the quest
     * manager's extra queue on entry.
     */
    public BuildingData mission;
    /**
     * Section name passed to Browser.triggerEnterSection. A null value uses the default section
     * and also selects the extra close-time calls.
     */
    private String title;
    /**
     * True only while onRefresh reruns onEnter; it suppresses resource grants and quest events.
     */
    private boolean refreshing;
    
    QuestRewardDialog(int width, short[][] cells)
    {
        super(width, cells);
    }

    public static void launchWithGemsAndMagic(int gems, int magic, int bonusGfx, int bonusIcon, StateListener callback, String title)
    {
        Log2.reservedLog("GUILayer_QuestRewardDialog: LaunchWithGemsAndMagic. Gems: " + gems + " | Magic: " + magic);

        QuestRewardDialog instance = getInstance();

        instance.title = title;
        instance.mission = null;
        // mission and the second magic count are cleared here, so this launcher never shows a
        // portrait or the alt-magic column.
        instance.magicCount = TimeUtil.rotateInt(magic);
        instance.altMagicCount = TimeUtil.rotateInt(0);
        instance.gemCount = TimeUtil.rotateInt(gems);
        instance.bonusGfx = bonusGfx;
        instance.bonusIcon = bonusIcon;
        instance.callback = callback;

        // Activation comes last, after every field that onEnter reads has been set.
        instance.prepareShow();
    }

    public static void launchWithGems(int gems, int magic, int dummy, StateListener callback, String title)
    {
        // Forwards only the gem count. The magic and dummy arguments are ignored, magic is passed
        // as 0, and the text lines use the fixed string ids 8258 and 28679.
        launchWithGemsAndMagic(gems, 0, 8258, 28679, callback, title);
    }

    public static QuestRewardDialog getInstance()
    {
        // Casts the layer registered under id 21, which must be a QuestRewardDialog.
        return (QuestRewardDialog)ScreenManager.getLayer(21);
    }

    //----------------------------------------------------------------------------------//
    //                            BASE GUI LAYER METHODS
    //----------------------------------------------------------------------------------//

    @Override
    public final boolean onKeyEvent(int code, int... more)
    {
        if(code == -1)
        {
            // Key -1 is always consumed and handled exactly like the close button.
            onCommand(14);
            return true;
        }

        return false;
    }

    @Override
    public final void onCommand(int id)
    {
        // Ignore the clear command
        if(id == -1) return;

        switch(id)
        {
            case 14: /* BTN_CLOSE */
                // User analytic
                Analytics.logEvent(30);

                // The callback is notified before the WorldMap panel collapses and the layer
                // deactivates. WorldMap.collapse only acts while that panel is open or opening.
                if(callback != null)
                    callback.onOpen();

                // Reset the world map quest panel
                WorldMap.getInstance().collapse();

                Log2.reservedLog("hide reward");
                activateLayer(false);
                // Runs only while DialogManager reports playing. A null title additionally selects
                // the two calls inside.
                if(DialogManager.isPlaying())
                {
                    DmkOnline.processQueue();
                    if(title == null)
                    {
                        Rewards.getInstance();
                        GameEvents.isSupported();
                    }
                }
                // Cleared after use, so a later prepareShow without a new title enters the default
                // section.
                title = null;
                break;
        }
    }

    @Override
    public final void onEnter()
    {
        setFlag2(true);
        setFlag64(true);

        // Layout by counts. Gems with magic share two columns, and gems alone keep one column in
        // place. Alt magic without gems pairs with the magic column; otherwise magic alone is
        // centered. While gems are positive, the alt-magic column stays hidden whatever its count.
        if (TimeUtil.unrotateInt(gemCount) > 0)
        {
            if (TimeUtil.unrotateInt(magicCount) > 0)
            {
                getRowElement(3).setVisible(true);
                getRowElement(5).setVisible(false);
                getRowElement(4).setVisible(true);

                getTextElement(11).setVisible(true);
                getTextElement(13).setVisible(false);
                getTextElement(15).setVisible(true);

                getSprite(10).setVisible(true);
                getSprite(12).setVisible(false);
                getSprite(16).setVisible(true);

                // Columns go at 1/4 and 3/4 of the span between the left anchors (sprite 12, row
                // 5, text 13) and the right anchors (sprite 10, row 3, text 11). With sprite 12 at
                // x 100 and sprite 10 at 300, sprite 16 lands at 150 and sprite 10 at 250. The
                // multiply runs before the divide, so 3/4 of 201 gives 150.
                int widthWhite = getSprite(10).getXPos() - getSprite(12).getXPos();
                int pos1 = getSprite(12).getXPos() + widthWhite / 4;
                int pos3 = getSprite(12).getXPos() + widthWhite * 3 / 4;
                getSprite(16).setPosX(pos1);
                getSprite(10).setPosX(pos3);

                // Row elements are placed by bounds.x rather than getXPos. widthBlack / 4 divides
                // as int before it is added to the float bounds and cast back.
                int widthBlack = (int)(getSprite(3).bounds.x - getSprite(5).bounds.x);
                pos1 = (int)(getSprite(5).bounds.x + widthBlack / 4);
                pos3 = (int)(getSprite(5).bounds.x + widthBlack * 3 / 4);
                getRowElement(4).setPosX(pos1);
                getRowElement(3).setPosX(pos3);

                int widthWhiteText = getTextElement(11).getXPos() - getTextElement(13).getXPos();
                int pos1Text = getTextElement(13).getXPos() + widthWhiteText / 4;
                int pos3Text = getTextElement(13).getXPos() + widthWhiteText * 3 / 4;
                getTextElement(15).setPosX(pos1Text);
                getTextElement(11).setPosX(pos3Text);
            }
            else
            {
                // Gems alone: only the gem column stays visible, at its layout position, and text
                // 9 is hidden, which no other branch does.
                getRowElement(3).setVisible(false);
                getRowElement(5).setVisible(false);
                getRowElement(4).setVisible(true);

                getTextElement(11).setVisible(false);
                getTextElement(13).setVisible(false);
                getTextElement(15).setVisible(true);

                getSprite(10).setVisible(false);
                getSprite(12).setVisible(false);
                getSprite(16).setVisible(true);
                getTextElement(9).setVisible(false);
            }
        }
        else if (TimeUtil.unrotateInt(altMagicCount) > 0)
        {
            // Alt magic without gems uses the same quarter placement as above. Here the alt-magic
            // column (sprite 12, row 5, text 13) takes the left slot.
            getRowElement(3).setVisible(true);
            getRowElement(5).setVisible(true);
            getRowElement(4).setVisible(false);

            getTextElement(11).setVisible(true);
            getTextElement(13).setVisible(true);
            getTextElement(15).setVisible(false);

            getSprite(10).setVisible(true);
            getSprite(12).setVisible(true);
            getSprite(16).setVisible(false);

            int widthWhite = getSprite(10).getXPos() - getSprite(12).getXPos();
            int pos1 = getSprite(12).getXPos() + widthWhite / 4;
            int pos3 = getSprite(12).getXPos() + widthWhite * 3 / 4;
            getSprite(12).setPosX(pos1);
            getSprite(10).setPosX(pos3);

            int widthBlack = (int)(getSprite(3).bounds.x - getSprite(5).bounds.x);
            pos1 = (int)(getSprite(5).bounds.x + widthBlack / 4);
            pos3 = (int)(getSprite(5).bounds.x + widthBlack * 3 / 4);
            getRowElement(5).setPosX(pos1);
            getRowElement(3).setPosX(pos3);

            int widthWhiteText = getTextElement(11).getXPos() - getTextElement(13).getXPos();
            int pos1Text = getTextElement(13).getXPos() + widthWhiteText / 4;
            int pos3Text = getTextElement(13).getXPos() + widthWhiteText * 3 / 4;
            getTextElement(13).setPosX(pos1Text);
            getTextElement(11).setPosX(pos3Text);
        }
        else
        {
            // Fallback, also taken when every count is zero. Only the magic column shows, moved to
            // the midpoint; for example, halfway between 100 and 300 is 200.
            getRowElement(3).setVisible(true);
            getRowElement(5).setVisible(false);
            getRowElement(4).setVisible(false);

            getTextElement(11).setVisible(true);
            getTextElement(13).setVisible(false);
            getTextElement(15).setVisible(false);

            getSprite(10).setVisible(true);
            getSprite(12).setVisible(false);
            getSprite(16).setVisible(false);

            int widthWhite = getSprite(10).getXPos() - getSprite(12).getXPos();
            int pos = getSprite(12).getXPos() + widthWhite * 2 / 4;
            getSprite(10).setPosX(pos);

            int widthBlack = (int)(getSprite(3).bounds.x - getSprite(5).bounds.x);
            pos = (int)(getSprite(5).bounds.x + widthBlack * 2 / 4);
            getRowElement(3).setPosX(pos);

            int widthWhiteText = getTextElement(11).getXPos() - getTextElement(13).getXPos();
            int pos_t = getTextElement(13).getXPos() + widthWhiteText * 2 / 4;
            getTextElement(11).setPosX(pos_t);
        }

        Log2.reservedLog("SHOW REWARD");

        // The portrait appears only for a mission with a non-negative slot. Sprite 17 copies
        // sprite 18's position and scale but starts hidden.
        if(mission != null && mission.slot >= 0)
        {
            int slot = mission.slot;

            AnimatedSprite char_image = getSprite(18);
            char_image.setFrame(CharacterDefinitions.getHeight(slot));
            char_image.setValueAt(8, CharacterDefinitions.getOffsetX(slot));

            AnimatedSprite spawn_image = getSprite(17);
            spawn_image.paletteId = 8;
            spawn_image.setValueAt(6, 5);
            spawn_image.setValueAt(7, slot + 3);
            spawn_image.setPosition((int)char_image.bounds.x, (int)char_image.bounds.y);
            spawn_image.setScale(char_image.scale);
            spawn_image.setVisible(false);
        }
        else
        {
            getSprite(18).setVisible(false);
            getSprite(17).setVisible(false);
        }

        // Texts use the unrotated counts, so a zero count still writes 0 into a hidden element.
        getTextElement(11).setText(StringTable.formatNumber(TimeUtil.unrotateInt(magicCount)));
        getTextElement(13).setText(StringTable.formatNumber(TimeUtil.unrotateInt(altMagicCount)));
        getTextElement(15).setText(StringTable.formatNumber(TimeUtil.unrotateInt(gemCount)));
        getTextElement(7).setText(StringTable.getText(bonusGfx));
        getTextElement(8).setText(StringTable.getText(bonusIcon));

        // Remove the quest
        if(mission != null)
        {
            // The mission leaves the extra queue on every entry, refreshes included.
            QuestManager qm = CatalogHolder.questManager;
            qm.extraQueue.removeElement(mission);
        }

        // Resource ids are 1 for magicCount, 0 for altMagicCount and 2 for gemCount. Each positive
        // count is added once per real entry and skipped during onRefresh.
        if (!refreshing && TimeUtil.unrotateInt(magicCount) > 0)
        {
            Analytics.logEvent(46);
            Inventory.addResource(1, TimeUtil.unrotateInt(magicCount));
        }

        if (!refreshing && TimeUtil.unrotateInt(altMagicCount) > 0)
        {
            Analytics.logEvent(40);
            Inventory.addResource(0, TimeUtil.unrotateInt(altMagicCount));
        }

        if (!refreshing && TimeUtil.unrotateInt(gemCount) > 0)
            Inventory.addResource(2, TimeUtil.unrotateInt(gemCount));

        // Quest completion is signalled with events 213 and 109, both carrying mission.id, and
        // only outside a refresh.
        if(mission != null && !refreshing)
        {
            // Trigger quest completed
            QuestManager qm = CatalogHolder.questManager;
            qm.onGameEvent(213, mission.id, -1);

            qm.broadcastToActive(109, mission.id, 0, 0, 0);
        }

        Analytics.logFlag(1, true);


        //------- C H A N G E   P O S I T I O N S    I F    N E E D E D -------//
        if(!getSprite(18).isVisible())
        {
            // Realign to center the basic reward
            AnimatedSprite bg = getSprite(6);
            // Without a visible portrait, every element except index 0 shifts so that background
            // sprite 6 is centered. For example, screen 800, width 400 and x 100 give (800-400)>>1
            // = 200, minus 100, so each element moves 100 right. The >>1 rounds odd differences
            // down.
            int offset = (GLLib.getScreenWidth()-bg.getWidth())>>1;
            offset -= bg.getXPos();

            for(int i = 0; i < getElementCount(); ++i)
            {
                if(i == 0) continue;
                getElement(i).bounds.x += offset;
            }
        }
        //------------------------------------------------------------------------
    }

    @Override
    public final void onHide()
    {        
    }

    public final void prepareShow()
    {
        Log2.reservedLog("show reward");        
        // Rows 3 and 5 are forced visible here; onEnter then hides whichever ones its layout does
        // not use.
        activateLayer(true);

        getRowElement(3).setVisible(true);
        getRowElement(5).setVisible(true);

        // A null title falls back to the section name "Quest_Completed".
        if (title!= null)Browser.triggerEnterSection(title);
        else Browser.triggerEnterSection("Quest_Completed");
        
        // Quest id 3 marks a profile reward as pending unless one was already given.
        if (mission != null && mission.id == 3 && !PlayerProfile.getProfile().rewardGiven)
        {
            PlayerProfile.getProfile().rewardPending = true;
        }
    }

    @Override
    public final void onRefresh()
    {
        // The order matters: reset, then reactivate and log, then rebuild the layout only.
        reset();
        prepareShow();
        // Grants and quest events are skipped only between these two assignments, so the flag is
        // false again before any later real entry.
        refreshing = true;
        onEnter();
        refreshing = false;
    }

}
