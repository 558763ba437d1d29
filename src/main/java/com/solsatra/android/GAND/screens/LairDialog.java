/*
 * Shows the lair panel for one city building. setLair stores the building and activates the layer.
 * onEnter then fills in the title, the guard icons, the reward figures and the button states from
 * that building. The attack button (component 8) is enabled only when the building reports
 * isFullyBoosted. Component 24 instead opens a confirmation dialog, and its listener reopens this
 * panel for the same lair. During the first-lair tutorial on building id 0, close is disabled and
 * pressing attack clears the tutorial flag. setLair must run before activation, because onEnter
 * and commands 8 and 24 dereference lair without a null check.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.data.BuildingTable;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class LairDialog extends GUILayer
{
    /**
     * Recomputed from lair.isFullyBoosted() on every onEnter. It drives the attack button, sprite
     * 23 and whether component 24 is shown.
     */
    private boolean canAttack = false;
    /**
     * The building this panel describes. It is public so LairSelectListener can read it when
     * reopening the panel.
     */
    public CityBuilding lair = null;
  /**
   * Sprite ids of the four guard icons, indexed by the same i that onEnter uses to decide their
   * visibility.
   */
  private static final int[] ICON_IDS = { 19, 20, 21, 22 };

    LairDialog(int width, short[][] cells)
    {
        super(width, cells);
    }

    /**
     * Casts the layer registered under id 46, so that slot must hold a LairDialog or the cast
     * throws.
     */
    public static LairDialog getInstance()
    {
        return (LairDialog)ScreenManager.getLayer(46);
    }

    //----------------------------------------------------------------------------------//
    //                          L A I R   S P E C I F I C
    //----------------------------------------------------------------------------------//

    public final void setLair(CityBuilding building)
    {
        // Stored before activateLayer so the building is already in place when onEnter reads it.
        this.lair = building;
        activateLayer(true);
    }

    //----------------------------------------------------------------------------------//
    //                            BASE GUI LAYER METHODS
    //----------------------------------------------------------------------------------//

    @Override
    public final boolean onKeyEvent(int code, int... more)
    {
        // Key code -1 is always consumed, whichever branch runs.
        if(code == -1)
        {
            // Close only when the close button is enabled
            if(getComponent(7).isEnabled())
                onCommand(7);
            else
            {
                // Reached while the tutorial has disabled close: layer 128 is suspended,
                // registered and shown, in that order, instead of closing this panel.
                ScreenManager.suspendLayer(128);
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
            }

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
            // The enabled check is repeated here so that a close command sent while the tutorial
            // disabled the button is ignored.
            case 7:
            {
                // User analytic
                if(getComponent(7).isEnabled())
                {
                    Analytics.logEvent(30);

                    activateLayer(false);
                }
            } break;

            case 8:
            {
                // User analytic
                Analytics.logEvent(31);

                // Ends the first-lair tutorial. The flag is cleared so onEnter stops disabling
                // close, and the DialogManager overlay opened in onEnter is closed and dismissed.
                if(PlayerProfile.getProfile().firstLairTutorial && lair.buildingId == 0)
                {
                    PlayerProfile.getProfile().firstLairTutorial = false;
                    DialogManager.getInstance().close();
                    DialogManager.getInstance().dismiss();
                }

                // Runs on every attack press, tutorial or not, before the panel deactivates.
                lair.tryShowBoostPrompt();

                activateLayer(false);
            } break;

            case 24:
            {
                // Text id substituted into the prompt: 4204 by default, swapped for buildings 29,
                // 9 and 11. For building 9, text 4206 replaces the '#' in text 32926.
                int scoutLairId = 4204;

                if (lair.buildingId == 29)
                {
                    scoutLairId = 4205;
                }
                else if (lair.buildingId == 9)
                {
                    scoutLairId = 4206;
                }
                else if (lair.buildingId == 11)
                {
                    scoutLairId = 4207;
                }

                Analytics.logEvent(35);
                // LairSelectListener is the state listener and NoopClickHandler the second
                // handler. The lair panel then deactivates, and the listener's onClose reopens it
                // for the same building.
                ScreenManager.showDialog(StringTable.replaceSymbol(StringTable.getText(32926), '#', StringTable.getText(scoutLairId)) ,
                        null,
                        StringTable.getText(32927),
                        new LairSelectListener(this),
                        new NoopClickHandler(this),
                        StringTable.getText(6),
                        true);
                activateLayer(false);
            } break;
        }
    }

    @Override
    public final void onCommandExtra(int id)
    {}

    @Override
    public final void onEnter()
    {
        Analytics.logEvent(34);
        setFlag2(true);
        setFlag64(true);

        lair.sendAction(1000, -1, 0);

        // Disable the attack button by default
        getComponent(8).setEnabled(false);
        // Close starts enabled on every entry; the tutorial block below may disable it again.
        getComponent(7).setEnabled(true);

        // Update the title
        CityBuilding b = lair;
        getTextElement(4).setText(BuildingTable.getTypeName(0, b.buildingId));

        // Check if the lair can be attacked or not
        canAttack = lair.isFullyBoosted();

        // Check the status of the guard
        int garrisoned;
        // Guard count is zero when visits are unlocked or the social type is negative. Otherwise
        // it is four minus the number of ids collectType-0 to collectType-3 that are held in the
        // inventory and not yet placed on the map.
        if(b.isVisitUnlocked)
            garrisoned = 0;
        else
        {
            // Get the collectable type
            int collectType = b.getSocialType();

            if(collectType  < 0)
                garrisoned = 0;
            else
            {
                garrisoned = 0;
                // Example: if three of the four ids qualify, the loop counts 3 and garrisoned
                // becomes 4-3 = 1.
                for(int i = 0; i < 4; ++i)
                {
                    // Check the reward status
                    if(Inventory.getConsumable(collectType-i) > 0 && !b.map.hasUnit(collectType-i))
                        ++garrisoned;
                }

                // Calculate the number of rewards left
                garrisoned = 4 - garrisoned;
            }
        }

        // Update the score icons
        int iconPage = Collectable.getGroup(b.getSocialType());
        // Icon i shows while garrisoned < 4-i. So garrisoned 1 shows icons 0 to 2, and garrisoned
        // 0 shows all four. Every icon takes its page from the group of the social type.
        for(int i = 0; i < 4; ++i)
        {
            getSprite(ICON_IDS[i]).setValueAt(9, iconPage);
            getSprite(ICON_IDS[i]).setVisible(garrisoned < 4-i);
        }

        // Button 24 is only shown while the lair cannot be attacked
        getComponent(24).setVisible(!canAttack && lair.buildingId != 0);

        // Shows 4-garrisoned out of 4, for example 3 of 4 when garrisoned is 1. The last argument
        // is true only for language 17, the same case that is realigned below.
        getTextElement(18).setText(CatalogHolder.formatCount(4-garrisoned, 4, 17 == StringTable.getLanguage()));
        getTextElement(18).setVisible(true);

        getSprite(23).setVisible(canAttack);

        // Activate or deactivate the attack button
        getComponent(8).setEnabled(canAttack);

        // Display the reward stats
        getTextElement(12).setText(StringTable.formatNumber(GameBalance.getBalanceValue(0, 12, lair.buildingId)));
        getTextElement(9).setText(StringTable.formatNumber(GameBalance.getBalanceValue(0, 13, lair.buildingId)));

        // The value from column 11 is multiplied by 1000 before formatting. The single resulting
        // string fills both elements 10 and 13 through formatter 59.
        String strReward = StringTable.formatDuration(1000*GameBalance.getBalanceValue(0, 11, lair.buildingId), true);
        getTextElement(10).setText(StringTable.getFormatter(59).withArg(strReward).build());
        getTextElement(13).setText(StringTable.getFormatter(59).withArg(strReward).build());

        // Tutorial case: close is disabled, which sends key -1 down the layer 128 path. The
        // DialogManager is shown over this layer with the attack button as its target until
        // command 8 closes it.
        if(PlayerProfile.getProfile().firstLairTutorial && lair.buildingId == 0)
        {
            getComponent(7).setEnabled(false);
            DialogManager.getInstance().show(this, getComponent(8), null, 0, true, true);
            DialogManager.getInstance().activateLayer(true);
        }

        // Realign the reward row for language 17
        if(17 == StringTable.getLanguage())
        {
        	// Right-aligns the reward row starting at element 12's x, over a width that reaches
        	// the right edge of element 10's measured text.
        	ScreenManager.alignRight(getTextElement(12).getXPos(),
                (getTextElement(10).getX()+getTextElement(10).measureWidth()) - getTextElement(12).getX(),
                getTextElement(12),
                getSprite(14),
                getTextElement(13),
                getTextElement(9),
                getSprite(11),
                getTextElement(10));
        }

    }

    @Override
    public final void onHide()
    {}

    @Override
    public final void onShow()
    {}

    @Override
    public final void onResume()
    {}

}
