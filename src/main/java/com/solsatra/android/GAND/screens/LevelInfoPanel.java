/*
 * Shows the details of one store building entry and switches it among five layouts. setLevel (or
 * openLevel) stores the world, level and slot, picks a mode from shop and city state, and calls
 * refreshLayout. refreshLayout hides every child above index 4, then shows that mode's widgets
 * through the show, populate and update helpers. Taps reach onCommand after onCommandExtra has
 * saved the list position at press: key 5 places the building, and keys 10 and 29 run a
 * squeeze-and-restore zoom whose midpoint callback, onTweenFinished, swaps in pendingMode. While
 * zoomed, contains and containsWidget map the touch x back through the horizontal scale.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.FloatTweenValue;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.gllib.geometry.GlBatch;

import com.solsatra.android.GAND.balance.StringTable;
public final class LevelInfoPanel extends GUILayer
{
    /**
     * Level the player must reach for this entry; updateScoreText sets it from the shop's required
     * level and, in world 2, raises it to the level found from the city's item points.
     */
    int requiredScore;
    /**
     * World, level and slot are set together by setLevel and key every shop, table and city lookup
     * in this panel; world and level stay -1 until then.
     */
    private int worldId;
    int levelId;
    private int slot;
    /**
     * Current layout, 0 to 4, chosen by setLevel or markSelected or taken from pendingMode; -1
     * before the first setLevel.
     */
    private int mode;
    /**
     * Layout to switch to when the zoom-in tween ends; keys 10 and 29 in onCommand set it just
     * before starting the tweens.
     */
    private int pendingMode;
    /**
     * Horizontal scale of the panel during the flip animation; contains and containsWidget skip
     * their mapping only when it is exactly 1.
     */
    private FloatTweenValue zoomScale = new FloatTweenValue(1.0F);
    /**
     * Zoom-in runs the scale from 1 to 0.05 and reports to this panel when done; zoom-out is
     * chained after it and brings the scale back to 1.
     */
    private Tween zoomInTween;
    private Tween zoomOutTween;
    /**
     * Horizontal position (bounds.x) of the store's current list, captured at press in
     * onCommandExtra and compared on key 5 to detect a scroll.
     */
    private int savedScrollY;
    /**
     * When true, the next onCommand first deactivates the cursor layer and clears the store's
     * pending state, then resets the flag.
     */
    private boolean pendingExit = false;
    /**
     * Last input position, captured at press by onCommandExtra.
     */
    private int savedMouseX = 0;
    private int savedMouseY = 0;
    /**
     * Frame values for sprite 3; the one it shows decides whether mode 1 uses the ready or the buy
     * layout, and whether updateUpgradeInfo draws the sale price outside mode 1.
     */
    private int codeBuy = 307;
    private int codePlay = 308;
    /**
     * Shared by all instances: the copying constructor sets it from view 1's width, and the zoom
     * hit-test mapping uses it as its width term.
     */
    private static float savedZoom = 0.0F;

    
    /**
     * Mode 1 layout used when sprite 3 shows codePlay. It sets that frame, hides the cost and
     * purchase widgets, keeps button 29 visible, shows the distance row, then fills the stats rows
     * with format argument 0.
     */
    private void showReadyLayout(int centerX)
    {
        this.getSprite(3).setProperty(7, this.codePlay);
        this.getSprite(30).setVisible(false);
        this.getButton(5).setVisible(false);
        this.getLabel(11).setVisible(false);
        this.getLabel(6).setVisible(false);
        this.getLabel(7).setVisible(false);
        this.getSprite(9).setVisible(false);
        this.getButton(10).setVisible(false);
        this.getElement(30).setVisible(false);
        this.getLabel(31).setVisible(false);
        this.getButton(29).setVisible(true);
        this.getButton(4).setVisible(false);
        this.getLabel(8).setVisible(true);
        // Moves the title up by toFixed6(130) from wherever it currently sits, not to a fixed
        // position.
        this.getLabel(8).setPosY(this.getLabel(8).getY() - Log2.toFixed6(130));
        TextLabel label = this.getLabel(28);
        // The table value is scaled by 1000 before formatting, so a value of 3 reaches
        // formatAmount as 3000; a zero value shows the fixed string 33039 instead of an amount.
        int distance = BuildingTable.getXValue(ShopManager.getCategoryIndex(this.worldId), this.levelId) * 1000;
        if (distance == 0)
        {
            label.setTextOnly(StringTable.getString(33039));
        }
        else
        {
            String distanceStr = StringTable.formatAmount(distance, true);
            label.setTextOnly(StringTable.getFormatter(59).addString(distanceStr).build());
        }

        // The same argument goes to the distance label here and to every stats label in
        // populateInfo, so all rows share one style.
        int formatArg = 0;
        label.setFormatArg(formatArg);
        label.setVisible(true);
        this.populateInfo(formatArg);
    }
    
    
    /**
     * Mode 1 layout used when sprite 3 is not on codePlay. It repeats showReadyLayout's steps, but
     * sets the codeBuy frame, gives the title format argument 8, and gives the distance and stats
     * rows argument 3.
     */
    private void showBuyLayout(int centerX)
    {
        this.getSprite(3).setProperty(7, this.codeBuy);
        this.getSprite(30).setVisible(false);
        this.getButton(5).setVisible(false);
        this.getLabel(11).setVisible(false);
        this.getLabel(6).setVisible(false);
        this.getLabel(7).setVisible(false);
        this.getSprite(9).setVisible(false);
        this.getButton(10).setVisible(false);
        this.getElement(30).setVisible(false);
        this.getLabel(31).setVisible(false);
        this.getButton(29).setVisible(true);
        this.getButton(4).setVisible(false);
        this.getLabel(8).setVisible(true);
        this.getLabel(8).setPosY(this.getLabel(8).getY() - Log2.toFixed6(130));
        this.getLabel(8).setFormatArg(8);
        TextLabel label = this.getLabel(28);
        int distance = BuildingTable.getXValue(ShopManager.getCategoryIndex(this.worldId), this.levelId) * 1000;
        if (distance == 0)
        {
            label.setTextOnly(StringTable.getString(33039));
        }
        else
        {
            String distanceStr = StringTable.formatAmount(distance, true);
            label.setTextOnly(StringTable.getFormatter(59).addString(distanceStr).build());
        }

        int formatArg = 3;
        label.setFormatArg(formatArg);
        label.setVisible(true);
        this.populateInfo(3);
    }
    
    
    /**
     * Fills the stats rows: capacity from the unit count, range (table value times 1000, with zero
     * shown as string 33039), points and NPC count, each label getting the same format argument.
     * It ends by hiding sprite 3 and the price widgets while leaving button 29 shown.
     */
    private void populateInfo(int widget)
    {
        int categoryId = ShopManager.getCategoryIndex(this.worldId);
        String capacityStr = StringTable.formatNumber(Inventory.identity(BuildingTable.getUnitCount(categoryId, this.levelId)));
        int rangeMeters = BuildingTable.getRange(categoryId, this.levelId) * 1000;
        String rangeStr = StringTable.formatAmount(rangeMeters, true);
        String pointsStr = StringTable.formatNumber(BuildingTable.getPoints(categoryId, this.levelId));
        String npcCountStr = StringTable.formatNumber(BuildingTable.getYValue(categoryId, this.levelId));
        // Category 0, level 28 always shows an NPC count of 0, whatever the table's y value is.
        if (categoryId == 0 && this.levelId == 28)
        {
            npcCountStr = "0";
        }
        TextLabel label = this.getLabel(24);
        label.setTextOnly(capacityStr);
        label.setVisible(true);
        label.setFormatArg(widget);
        this.getElement(17).setVisible(true);
        TextLabel rangeLabel = (TextLabel)this.getElement(21);
        if (rangeMeters == 0)
        {
            rangeLabel.setTextOnly(StringTable.getString(33039));
        }
        else
        {
            rangeLabel.setTextOnly(rangeStr);
        }
        rangeLabel.setVisible(true);
        rangeLabel.setFormatArg(widget);
        TextLabel pointsLabel;
        this.getElement(16).setVisible(true);
        // World 2, and level 28 in any category, skip the points and NPC rows; only capacity,
        // range and the two labels 22 and 23 are shown.
        if (this.worldId == 2 || this.levelId == 28)
        {
            // Without points and NPC rows, pull the remaining rows over to their column
            pointsLabel = this.getLabel(27);
            this.getLabel(24).setPosX(pointsLabel.getX());
            AnimatedSprite temp = this.getSprite(20);
            this.getSprite(17).setPosX(temp.getXPos());
        }
        else
        {
            pointsLabel = (TextLabel)this.getElement(27);
            pointsLabel.setTextOnly(pointsStr);
            pointsLabel.setVisible(true);
            pointsLabel.setFormatArg(widget);
            this.getElement(20).setVisible(true);
            TextLabel npcLabel = (TextLabel)this.getElement(26);
            npcLabel.setTextOnly(npcCountStr);
            npcLabel.setVisible(true);
            npcLabel.setFormatArg(widget);
            this.getElement(19).setVisible(true);
        }
        TextLabel worldCompatLabel = this.getLabel(22);
        worldCompatLabel.setVisible(true);
        worldCompatLabel.setFormatArg(widget);
        TextLabel compatLabel = this.getLabel(23);
        compatLabel.setVisible(true);
        compatLabel.setFormatArg(widget);
        this.getSprite(3).setVisible(false);
        this.getButton(29).setVisible(true);
        this.getLabel(11).setVisible(false);
        this.getSprite(12).setVisible(false);
        this.getLabel(6).setVisible(false);
        this.getLabel(7).setVisible(false);
    }
    
    
    /**
     * Mode 0 price row. It shows the current shop price, or string 33033 when the price is zero or
     * below. It hands off to updateUpgradeInfo only when the slot is discounted and the price is
     * under the maximum; otherwise it hides discount widgets 13 and 15.
     */
    private void updateCostInfo(int centerX, boolean isSpecial)
    {
        int currentPrice = ShopManager.getPrice(this.worldId, this.slot);
        TextLabel costLabel = (TextLabel)this.getElement(6);
        if (currentPrice <= 0)
        {
            costLabel.setTextId(33033);
        }
        else
        {
            costLabel.setTextOnly(StringTable.formatNumber(currentPrice));
        }

        costLabel.setVisible(true);
        int basePrice = ShopManager.getMaxPrice(this.worldId, this.slot);
        // Example: a max of 200, a current price of 150 and an active discount go to
        // updateUpgradeInfo; a current price of 200, or no discount, hides the badge.
        if (!ShopManager.isDiscounted(this.worldId, this.slot) || currentPrice >= basePrice)
        {
            this.getElement(13).setVisible(false);
            this.getElement(15).setVisible(false);
        }
        else
        {
            this.updateUpgradeInfo();
        }

        // Special slots use frame 177 and sit 5 units lower than the sprite's value 3; other slots
        // use frame 178 and keep their position.
        this.getSprite(9).setProperty(7, isSpecial ? 177 : 178);
        this.getElement(9).setVisible(true);
        if (isSpecial)
        {
            this.getSprite(9).setPosY(this.getSprite(9).getValue(3) + 5);
        }
    }
    
    
    /**
     * Looks up layer 26 and casts it, so that layer has to be registered as this panel type.
     */
    public static LevelInfoPanel getInstance()
    {
        return (LevelInfoPanel)ScreenManager.getLayer(26);
    }
    
    
    /**
     * Rebuilds the panel for the current mode. It sets up the building icon and fits it into rect
     * 37, finds the level's row in the balance table, and measures sprite 3 for a centre x. It
     * then hides the body children, shows the mode's widgets, and finally applies the store lock.
     */
    private void refreshLayout()
    {
        boolean buyEnabled = true;
        Log2.reserved1();
        Button2 icon = this.getButton(4);
        int categoryId = ShopManager.getCategoryIndex(this.worldId);
        int iconFrame = BuildingTable.getCategoryIndex(categoryId, this.levelId);
        boolean isSpecial = CityBuilding.isSpecialSlot(categoryId, this.levelId);
        // The icon's bank, state and frame all come from the building table, so changing the
        // category or level changes the drawn art.
        icon.bankIndex = BuildingTable.getLevelValue(categoryId);
        icon.setProperty(6, BuildingTable.getState(categoryId, this.levelId));
        icon.setProperty(7, iconFrame);
        icon.setProperty(9, iconFrame);
        this.getRectOnGui(37).getBounds(Log2.boundsScratch, 0, 0);
        // Category 0 uses balance table 6; every other category uses table 8.
        int table = categoryId != 0 ? 8 : 6;
        int row = 0;
        // Linear search of column 0 for the level id; if no row matches, row falls back to 0
        // instead of stopping past the end.
        do
        {
            if (row >= GameBalance.getRowCount(table))
            {
                row = 0;
                break;
            }

            if (GameBalance.getValue(table, 0, row) == this.levelId)
            {
                break;
            }

            ++row;
        }
        while (true);

        GameBalance.getValue(table, 4, row);
        icon.fitToRect(Log2.boundsScratch, true, true, true, 0);
        this.getSprite(3).getRectOnGui(Log2.boundsScratch, 0, 0);
        int left = Log2.boundsScratch[0];
        int right = Log2.boundsScratch[2];
        // Midpoint of sprite 3's rect: left 100 and right 300 give 200. It is passed to the layout
        // helpers, and mode 4 centres the level label and icon on it.
        int centerX = left + (right - left) / 2;
        // Hides children from the last one down to index 5, so indices 0 to 4 keep their
        // visibility and each mode starts from an empty body; null slots are skipped.
        int i = this.getChildCount() - 1;
        while (i > 4)
        {
            Widget child = this.getElement(i);
            if (child != null)
            {
                child.setVisible(false);
            }

            --i;
        }

        switch (this.mode)
        {
            // Mode 0, the purchase view: title with format 4, the price row and action buttons,
            // with button 14 shown only when isAtCurrentScore holds.
            case 0:
            {
                TextLabel title = (TextLabel)this.getElement(8);
                title.reset();
                title.setTextOnly(BuildingTable.getTypeName(categoryId, this.levelId));
                title.setFormatArg(4);
                title.setVisible(true);
                this.getLabel(28).setFormatArg(3);
                this.updateCostInfo(centerX, isSpecial);
                this.updateStatusButtons();
                this.updateUpgradeInfo();
                this.getButton(10).setVisible(true);
                this.getButton(5).setVisible(true);
                this.getButton(4).setVisible(true);
                this.getButton(14).setVisible(this.isAtCurrentScore());
                break;
            }
            // Mode 1, the info view: the frame that the last layout left on sprite 3 picks the
            // ready layout or the buy layout.
            case 1:
                this.hideActionButtons();
                if (this.getSprite(3).getCurrentFrame() == this.codePlay)
                {
                    this.showReadyLayout(centerX);
                }
                else
                {
                    this.showBuyLayout(centerX);
                }

                this.updateUpgradeInfo();
                this.getButton(14).setVisible(this.isAtCurrentScore());
                break;
            // Mode 2, used for unavailable entries and a counter value of 1: sets the play frame
            // and shows the title and the required-level text.
            case 2:
                this.hideActionButtons();
                this.showCompleteInfo();
                this.updateUpgradeInfo();
                break;
            // Mode 3, used when nothing is left to buy: title plus a hint whose text depends on
            // the world; in worlds other than 0 and 2 the hint keeps whatever text it already has.
            case 3:
            {
                TextLabel title = (TextLabel)this.getElement(8);
                title.setTextOnly(BuildingTable.getTypeName(categoryId, this.levelId));
                title.setVisible(true);
                TextLabel hintLabel = (TextLabel)this.getElement(36);
                if (this.worldId == 0)
                {
                    hintLabel.setTextOnly(StringTable.getString(65));
                }
                else if (this.worldId == 2)
                {
                    // In world 2, a sumValues result for the player's next level that is below the
                    // same call with 100 picks string 33060; otherwise string 66 is shown.
                    if (BuildingTable.sumValues(1, this.levelId, LevelManager.getNextLevel()) < BuildingTable.sumValues(1, this.levelId, 100))
                    {
                        hintLabel.setTextOnly(StringTable.getString(33060));
                    }
                    else
                    {
                        hintLabel.setTextOnly(StringTable.getString(66));
                    }
                }

                hintLabel.setVisible(true);
                this.getSprite(35).setVisible(true);
                this.getButton(5).setVisible(false);
                this.getButton(10).setVisible(false);
                this.getButton(29).setVisible(false);
                // Sets the title's y to button 5's y minus half its height minus 10; for example,
                // y 400 and height 60 give 360. The title lands there even though button 5 is
                // hidden in this mode.
                this.getLabel(8).bounds.y += (int)(this.getButton(5).bounds.y - this.getButton(5).getHeight() * 0.5F - 10.0F - this.getLabel(8).bounds.y);
                break;
            }
            // Mode 4, used for special slots: dims sprite 34 to opacity 60 and shows the title.
            // Category 0 also shows the building level (stored level plus 1) with an icon frame
            // chosen by that level. Every category shows the owned count and relabels button 5.
            case 4:
            {
                this.getSprite(34).setOpacity(60);
                TextLabel title = (TextLabel)this.getElement(8);
                title.setTextOnly(BuildingTable.getTypeName(categoryId, this.levelId));
                title.setVisible(true);
                int buildingIndex = ShopManager.findBuildingIndex(categoryId, this.levelId);
                if (categoryId == 0)
                {
                    TextLabel levelLabel = (TextLabel)this.getElement(32);
                    levelLabel.setTextOnly(StringTable.getFormatter(94).addInt(ShopManager.getBuildingLevel(buildingIndex) + 1).build());
                    levelLabel.setVisible(true);
                    this.getSprite(34).setVisible(true);
                    // Stored level 0 uses frame 231, level 1 uses frame 263, and any higher level
                    // uses frame 230.
                    if (ShopManager.getBuildingLevel(buildingIndex) == 0)
                    {
                        this.getSprite(34).setProperty(7, 231);
                    }
                    else if (ShopManager.getBuildingLevel(buildingIndex) == 1)
                    {
                        this.getSprite(34).setProperty(7, 263);
                    }
                    else
                    {
                        this.getSprite(34).setProperty(7, 230);
                    }

                    // Language 17 is passed to the centering helper as a boolean flag, together
                    // with the label, sprite 34 and centerX.
                    ScreenManager.layoutIconTextCentered(levelLabel, this.getSprite(34), centerX, 17 == StringTable.getLanguage(), 10);
                }

                TextLabel countLabel = (TextLabel)this.getElement(33);
                countLabel.setTextOnly(StringTable.getString(2) + ShopManager.getBuildingCount(buildingIndex));
                countLabel.setTextOnly(StringTable.getFormatter(95).addInt(ShopManager.getBuildingCount(buildingIndex)).build());
                countLabel.setVisible(true);
                this.getButton(5).setVisible(true);
                this.getButton(5).setText(StringTable.getString(33029));
                break;
            }
            default:
                break;
        }

        // Another item is already selected in the store, so this panel's actions are locked
        boolean blocked = StorePanel.getInstance().isFull && StorePanel.getInstance().itemIndex != this.levelId;
        // Button 10 is disabled whenever the store is full, even for the selected item; buttons 4
        // and 5 are disabled only when the full store holds a different item.
        this.getButton(10).setEnabled(!StorePanel.getInstance().isFull);
        this.getButton(4).setEnabled(!blocked);
        AnimatedSprite frame = this.getSprite(3);
        this.getButton(5).setEnabled(blocked ? false : buyEnabled);
        if (!blocked)
        {
            // Flag 4 on sprite 3's state follows the lock: cleared while usable, set while
            // blocked.
            frame.state = (short)Log2.clearFlag(frame.state, 4);
        }
        else
        {
            frame.state = (short)Log2.setFlag(frame.state, 4);
        }
    }
    
    
    /**
     * Draws the sale price, the crossed-out base price and the discount badge, but only when the
     * slot is discounted and the current price is below the maximum; otherwise it changes nothing.
     * In mode 1 it hides those widgets instead. Outside mode 1 it acts only while sprite 3 shows
     * codeBuy.
     */
    private void updateUpgradeInfo()
    {
        ShopManager.getCategoryIndex(this.worldId);
        int currentPrice = ShopManager.getPrice(this.worldId, this.slot);
        int basePrice = ShopManager.getMaxPrice(this.worldId, this.slot);
        if (ShopManager.isDiscounted(this.worldId, this.slot) && currentPrice < basePrice)
        {
            if (this.mode != 1)
            {
                if (this.getSprite(3).getCurrentFrame() == this.codeBuy)
                {
                    // A sale price of zero or below shows string 33033 in the cost label and hides
                    // the sale and base rows.
                    if (currentPrice <= 0)
                    {
                        TextLabel costLabel = (TextLabel)this.getElement(6);
                        costLabel.setTextId(33033);
                        costLabel.setVisible(true);
                        this.getElement(7).setVisible(false);
                        this.getLabel(11).setVisible(false);
                        this.getSprite(12).setVisible(false);
                    }
                    else
                    {
                        ((TextLabel)this.getElement(6)).setVisible(false);
                        TextLabel saleLabel = (TextLabel)this.getElement(7);
                        saleLabel.setTextOnly(StringTable.formatNumber(currentPrice));
                        // The sale label goes 10 units below its value 3 position;
                        // PurchaseFlow.updateProgress then receives widget ids 12 and 11, the
                        // strike sprite and the base label.
                        saleLabel.setPosY(saleLabel.getValue(3) + 10);
                        saleLabel.setVisible(true);
                        TextLabel baseLabel = this.getLabel(11);
                        baseLabel.setTextOnly(StringTable.formatNumber(basePrice));
                        baseLabel.setVisible(true);
                        AnimatedSprite strike = this.getSprite(12);
                        PurchaseFlow.updateProgress(this, 12, 11);
                        strike.setVisible(true);
                    }

                    TextLabel discountLabel = this.getLabel(15);
                    if (basePrice == 0)
                    {
                        this.getElement(13).setVisible(false);
                        discountLabel.setVisible(false);
                    }
                    else
                    {
                        this.getElement(13).setVisible(true);
                        // Percent off, truncated: base 200 and current 150 give 100*50/200 = 25. A
                        // base of 0 skips the badge, so no division by zero happens.
                        int discountPercent = (int)(100.0 * (basePrice - currentPrice) / basePrice);
                        discountLabel.setTextOnly(StringTable.getFormatter(16448).addInt(discountPercent).build());
                        discountLabel.setVisible(true);
                    }
                }
            }
            else
            {
                this.getLabel(11).setVisible(false);
                this.getSprite(12).setVisible(false);
                this.getLabel(15).setVisible(false);
                this.getElement(13).setVisible(false);
            }
        }
    }
    
    
    /**
     * Mode 2 body. It switches sprite 3 to codePlay, so a later key 10 flip into mode 1 uses the
     * ready layout. It then shows the title, sprite 30, buttons 10 and 4, element 30 and the
     * required-level label.
     */
    private void showCompleteInfo()
    {
        this.getSprite(3).setProperty(7, this.codePlay);
        TextLabel title = this.getLabel(8);
        title.reset();
        int categoryId = ShopManager.getCategoryIndex(this.worldId);
        title.setTextOnly(BuildingTable.getTypeName(categoryId, this.levelId));
        title.setVisible(true);
        title.setFormatArg(0);
        this.getSprite(30).setVisible(true);
        this.getButton(10).setVisible(true);
        this.getElement(30).setVisible(true);
        this.getButton(4).setVisible(true);
        this.updateScoreText();
    }
    
    
    private void hideActionButtons()
    {
        this.getButton(5).setVisible(false);
        this.getLabel(11).setVisible(false);
        this.getLabel(6).setVisible(false);
        this.getLabel(7).setVisible(false);
        this.getSprite(9).setVisible(false);
        this.getButton(5).setVisible(false);
    }
    
    
    /**
     * Shows mode 0's action row: button 10 when in world 0 or when the unit count is not negative,
     * then button 5, the cost label and sprite 9. It places the title just above button 5 with the
     * same formula that mode 3 uses.
     */
    private void updateStatusButtons()
    {
        int unitCount = BuildingTable.getUnitCount(ShopManager.getCategoryIndex(this.worldId), this.levelId);
        if (this.worldId == 0 || unitCount >= 0)
        {
            this.getButton(10).setVisible(true);
        }

        this.getButton(5).setVisible(true);
        this.getButton(5).setVisible(true);
        this.getLabel(6).setVisible(true);
        this.getSprite(9).setVisible(true);
        this.getLabel(8).bounds.y += (int)(this.getButton(5).bounds.y - this.getButton(5).getHeight() * 0.5F - 10.0F - this.getLabel(8).bounds.y);
    }
    
    
    /**
     * Writes label 31: formatter 62 with the required level when that level is above the player's
     * next level, else string 63. Example: required 12 with next level 10 shows the formatted 12;
     * required 10 shows 63. A counter value of 1 always forces 63.
     */
    private void updateScoreText()
    {
        TextLabel scoreLabel = this.getLabel(31);
        int itemIndex = ShopManager.findIndexByItemId(this.worldId, this.levelId);
        this.requiredScore = ShopManager.getRequiredLevel(this.worldId, itemIndex);
        if (this.worldId == 2)
        {
            // In world 2 a second level is derived from the city's item points for this level, and
            // the larger of the two is kept.
            int pointsLevel = BuildingTable.findLevelByPoints(this.levelId, CityManager.getCurrentCity().getItemPoints(1, this.levelId));
            if (pointsLevel > this.requiredScore)
            {
                this.requiredScore = pointsLevel;
            }
        }

        if (this.requiredScore > LevelManager.getNextLevel())
        {
            scoreLabel.setTextOnly(StringTable.getFormatter(62).addInt(this.requiredScore).build());
        }
        else
        {
            scoreLabel.setTextOnly(StringTable.getString(63));
        }

        if (ShopManager.getCounterValue(this.worldId, itemIndex) == 1)
        {
            scoreLabel.setTextOnly(StringTable.getString(63));
        }

        scoreLabel.setVisible(true);
    }
    
    
    /**
     * True only outside mode 2, and only when the player's next level equals this entry's unlock
     * level. For category 0 that level is the shop's required level for the slot; otherwise it is
     * the table's level for this level id. The result controls button 14.
     */
    private boolean isAtCurrentScore()
    {
        boolean result = false;
        if (this.mode != 2)
        {
            int categoryId = ShopManager.getCategoryIndex(this.worldId);
            if (categoryId == 0)
            {
                if (LevelManager.getNextLevel() == ShopManager.getRequiredLevel(categoryId, this.slot))
                {
                    result = true;
                }
            }
            else
            {
                if (LevelManager.getNextLevel() == BuildingTable.findLevelForValue(this.levelId))
                {
                    result = true;
                }
            }
        }

        return result;
    }
    
    
    /**
     * Entry point for non-special entries; the button value is stored as the shop slot.
     */
    public final void openLevel(int worldId, int levelId, int buttonValue)
    {
        this.setLevel(worldId, levelId, buttonValue, false);
    }
    
    /**
     * Runs when the zoom-in tween ends, with the panel squeezed to 0.05 of its width, so the
     * layout swap happens while it is nearly invisible; zoom-out then restores the scale. Before
     * rebuilding, it hides the stats and distance widgets when moving to mode 0 or 2.
     */
    @Override
    public final void onTweenFinished(Tween tween)
    {
        this.mode = this.pendingMode;
        if (this.mode == 2 || this.mode == 0)
        {
            this.getLabel(24).setVisible(false);
            this.getElement(21).setVisible(false);
            this.getElement(17).setVisible(false);
            this.getElement(16).setVisible(false);
            this.getElement(27).setVisible(false);
            this.getElement(20).setVisible(false);
            this.getElement(26).setVisible(false);
            this.getElement(19).setVisible(false);
            this.getLabel(25).setVisible(false);
            this.getElement(18).setVisible(false);
            this.getLabel(22).setVisible(false);
            this.getLabel(23).setVisible(false);
            this.getLabel(28).setVisible(false);
        }

        this.refreshLayout();
    }
    
    // While zoomed, maps the horizontal touch position into the scaled panel's coordinates
    @Override
    public final boolean containsWidget(Widget target, float x, float y)
    {
        float scale = this.zoomScale.value;
        boolean result;
        if (scale == 1.0F)
        {
            result = super.containsWidget(target, x, y);
        }
        else
        {
            // The scale is pushed before the base test and popped right after it, so it applies
            // only to that test.
            GlBatch.pushScale(scale, 1.0F);
            float scaledX = (this.bounds.x + x) / scale;
            // Example: scale 0.5, savedZoom 200, bounds.x 0 and x 100 give scaledX 200 and an
            // offset of 0.5*400/2 = 100, so the base test sees x 300.
            result = super.containsWidget(target, (1.0F - scale) * (savedZoom / scale) / 2.0F + (scaledX - this.bounds.x), y);
            GlBatch.popTransforms(1);
        }
        return result;
    }
	
    @Override
    public final Widget setFocusable(boolean focusable)
    {
        // Returns a new panel built by the copying constructor, which also updates the shared
        // savedZoom.
        return new LevelInfoPanel(this, focusable);
    }
	
	
    /**
     * The order of the checks decides the mode. A special slot gives mode 4. Otherwise mode 0,
     * then unavailable gives 2, else no stock (world 0) or none left to buy (other worlds) gives 3.
     * ShopManager.enabled then resets the mode to 4 or 0, and a counter value of 1 forces mode 2
     * over everything.
     */
    public final void setupOwned(int worldId, int levelId, int slot, boolean isSpecial) { setLevel(worldId, levelId, slot, isSpecial); }

    /**
     * Stores the entry keys first, because the mode checks and refreshLayout read the slot and
     * level from the fields.
     */
    public final void setLevel(int worldId, int levelId, int slot, boolean isSpecial)
    {
        this.worldId = worldId;
        this.levelId = levelId;
        this.slot = slot;
        ShopManager.getCategoryIndex(this.worldId);
        if (isSpecial)
        {
            this.mode = 4;
        }
        else
        {
            this.mode = 0;
            if (ShopManager.isUnavailable(worldId, this.slot))
            {
                this.mode = 2;
            }
            else
            {
                int stock = ShopManager.getStock(worldId, this.slot);
                if (worldId == 0)
                {
                    if (stock <= 0)
                    {
                        this.mode = 3;
                    }
                }
                else
                {
                    // Outside world 0 the shop stock is not used; availability comes from the
                    // current city's count for this level.
                    if (CityManager.getCurrentCity().getAvailableCount(1, this.levelId) <= 0)
                    {
                        this.mode = 3;
                    }
                }
            }
        }
        
        if (ShopManager.enabled)
        {
            if (isSpecial)
            {
                this.mode = 4;
            }
            else
            {
                this.mode = 0;
            }
        }
        
        if (ShopManager.getCounterValue(worldId, this.slot) == 1)
        {
            this.mode = 2;
        }
        
        this.refreshLayout();
    }
	
	
    /**
     * Same horizontal mapping as containsWidget. It must stay in step with it, or taps and hit
     * tests disagree while the panel is zoomed.
     */
    @Override
    public final boolean contains(float x, float y)
    {
        float scale = this.zoomScale.value;
        boolean result;
        if (scale == 1.0F)
        {
            result = super.contains(x, y);
        }
        else
        {
            GlBatch.pushScale(scale, 1.0F);
            float scaledX = (this.bounds.x + x) / scale;
            // Same mapping as above: scale 0.5, savedZoom 200, bounds.x 0 and x 100 map to 300.
            result = super.contains((1.0F - scale) * (savedZoom / scale) / 2.0F + (scaledX - this.bounds.x), y);
            GlBatch.popTransforms(1);
        }
        return result;
    }
	
	
    /**
     * Handles taps on the panel's buttons. A pending exit is cleared first in every case, but
     * nothing else happens unless the store reports idle and the key is not -1.
     */
    @Override
    public final void onCommand(int key)
    {
        if (pendingExit)
        {
            pendingExit = false;
            CursorScreen.getInstance().activateLayer(false);
            StorePanel.getInstance().clearPending();
        }
        
        StorePanel storePanel = StorePanel.getInstance();
        if (storePanel.isIdle() && key != -1)
        {
            switch (key)
            {
                case 5:
                {
                    boolean pendingRefresh = StorePanel.pendingRefresh;
                    StorePanel store = StorePanel.getInstance();
                    // Same lock as in refreshLayout: a full store holding a different item ignores
                    // the tap.
                    if (store.isFull && store.itemIndex != this.levelId)
                    {
                        return;
                    }

                    store = StorePanel.getInstance();
                    // Ignore the tap if the list was scrolled since the press
                    if (Math.abs((int)store.getCurrentList().bounds.x - this.savedScrollY) >= 40)
                    {
                        // Example: a list at 120 at press and 75 now differs by 45, so the tap is
                        // dropped; a difference of 39 or less still counts.
                        return;
                    }

                    // Only modes 0 and 4 place a building; every other mode ends the command here.
                    if (!(this.mode == 4 || this.mode == 0)) break;
                    TimeoutScreen timeoutScreen = TimeoutScreen.create();
                    timeoutScreen.timeLeft = 0;
                    ScreenManager.hideLayer(timeoutScreen);
                    StorePanel.getInstance().startTransition(0, -1);
                    Analytics.trackEvent(30);
                    int categoryId = ShopManager.getCategoryIndex(this.worldId);
                    int levelId = this.levelId;
                    // Mode 4 marks a special slot, so the placement is flagged as special.
                    boolean isSpecial = this.mode == 4;
                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.exitScreen();
                    }

                    // Placement uses the last input position and the category derived from the
                    // world.
                    CityManager.getCurrentCity().placeBuilding(categoryId, levelId, InputState.getLastX(), InputState.getLastY(), false, isSpecial);
                    if (this.mode != 0 && this.mode != 1)
                    {
                        if (this.mode != 4)
                        {
                            break;
                        }
                    }

                    break;
                }
                case 10:
                {
                    Analytics.trackEvent(35);
                    // A running flip blocks new flips, so pendingMode cannot change mid-animation.
                    if ((this.zoomInTween != null) && (this.zoomInTween.running) || (this.zoomOutTween != null) && (this.zoomOutTween.running))
                    {
                        return;
                    }

                    boolean startZoom = true;
                    // Key 10 flips modes 0 and 2 into the info view; any other mode returns
                    // without starting a tween.
                    if (this.mode == 0)
                    {
                        this.pendingMode = 1;
                    }
                    else if (this.mode == 2)
                    {
                        this.pendingMode = 1;
                    }
                    else
                    {
                        startZoom = false;
                    }

                    if (!startZoom)
                    {
                        return;
                    }

                    this.zoomScale.value = 1.0F;
                    // Both tweens get 75 as their duration; only the first has this panel as
                    // listener, so onTweenFinished fires once, at the midpoint of the flip.
                    this.zoomInTween = Tweener.createStarted(this.zoomScale, new FloatTweenValue(0.05F), 0, 75.0F, 0.0F, this);
                    this.zoomOutTween = Tweener.create(this.zoomScale, new FloatTweenValue(1.0F), 0, 75.0F, 0.0F, null);
                    this.zoomInTween.chain(this.zoomOutTween);
                    break;
                }
                case 29:
                {
                    Analytics.trackEvent(35);
                    if ((this.zoomInTween != null) && (this.zoomInTween.running) || (this.zoomOutTween != null) && (this.zoomOutTween.running) || this.mode != 1)
                    {
                        return;
                    }

                    // Key 29 leaves the info view: the play frame leads back to mode 2, and any
                    // other frame leads to mode 0.
                    if (this.getSprite(3).getCurrentFrame() == this.codePlay)
                    {
                        this.pendingMode = 2;
                    }
                    else
                    {
                        this.pendingMode = 0;
                    }

                    this.zoomScale.value = 1.0F;
                    this.zoomInTween = Tweener.createStarted(this.zoomScale, new FloatTweenValue(0.05F), 0, 75.0F, 0.0F, this);
                    this.zoomOutTween = Tweener.create(this.zoomScale, new FloatTweenValue(1.0F), 0, 75.0F, 0.0F, null);
                    this.zoomInTween.chain(this.zoomOutTween);
                    break;
                }
                default:
                    break;
            }
        }
    }
	
    @Override
    public final void onCommandExtra(int key)
    {
        boolean pendingRefresh = StorePanel.pendingRefresh;
        // Called at press: stores the list's x and the input position, so onCommand can reject a
        // tap if the list has moved by 40 or more.
        this.savedScrollY = (int)StorePanel.getInstance().getCurrentList().bounds.x;
        this.savedMouseX = InputState.getLastX();
        this.savedMouseY = InputState.getLastY();
    }
	
	
    public final boolean isAvailable()
    {
        // True when the entry is a special slot for its category; refreshLayout applies the same
        // test.
        int categoryId = ShopManager.getCategoryIndex(this.worldId);
        return CityBuilding.isSpecialSlot(categoryId, this.levelId);
    }
	
    @Override
    public final void onShow()
    {
        boolean pendingRefresh = StorePanel.pendingRefresh;
    }
	
    public final void markSelected()
    {
        // Switches straight from mode 0 to mode 1 without the flip animation; any other mode is
        // left unchanged.
        if (this.mode != 0)
        {
            return;
        }
        this.mode = 1;
        this.refreshLayout();
    }


    private LevelInfoPanel(LevelInfoPanel main, boolean copyState)
    {
        // Copying constructor used by setFocusable; it overwrites the static savedZoom, so every
        // instance's hit tests use the view 1 width from the latest copy.
        super(main, copyState);
        LevelInfoPanel.savedZoom = this.getView(1).width;
    }

    LevelInfoPanel(int resourceId, short[][] data)
    {
        // Setting world, level and both modes to -1 marks the panel as not set up until setLevel
        // runs.
        super(resourceId, data);
        this.worldId = -1;
        this.levelId = -1;
        this.mode = -1;
        this.pendingMode = -1;
        if (this.zoomInTween != null)
        {
            this.zoomInTween.restartPending = true;
        }
        
        if (this.zoomOutTween != null)
        {
            this.zoomOutTween.restartPending = true;
        }
    }
}
