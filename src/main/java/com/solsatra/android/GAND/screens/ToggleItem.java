/*
 * A cell of LevelSelectScreen's list that selects its entry on tap, mapping cellRow and cellCol,
 * both -1 until set, to an index through CharacterDefinitions.indexOf. onCommandExtra stores the
 * list's y at press start and onCommand compares against it; taps are ignored entirely in the
 * building screen's auto mode.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.CharacterDefinitions;

public final class ToggleItem extends GUILayer
{
    boolean selected;
    private int savedPosition;
    int cellRow;
    int cellCol;

    ToggleItem(final int n, final short[][] array) {
        super(n, array);
        cellRow = -1;
        cellCol = -1;
    }
    
    private ToggleItem(final ToggleItem toggleItem, final boolean b) {
        super(toggleItem, b);
    }
    
    @Override
    public final Widget setFocusable(final boolean b) {
        // Returns a new copy built with the copy constructor instead of changing this cell.
        return new ToggleItem(this, b);
    }
    
    public final void setChecked(final boolean selected) {
        // Label 4's format argument is 1 when checked and 0 otherwise.
        if (selected) {
            this.getLabel(4).setFormatArg(1);
        }
        else {
            this.getLabel(4).setFormatArg(0);
        }
    }
    
    @Override
    public final void onCommand(final int n) {
        // A press only counts as a tap if the list hasn't scrolled since it began
        if (!BuildingScreen.getInstance().autoMode) {
            if (Math.abs((int) LevelSelectScreen.getInstance().getLevelList().bounds.y - this.savedPosition) >= 40) {
                return;
            }
            
            if (n == 2) {
                int toggleIndex = CharacterDefinitions.indexOf(this.cellRow, this.cellCol);
                LevelSelectScreen.getInstance().selectIndex(toggleIndex);
            }
        }
    }
    
    @Override
    public final void onCommandExtra(final int n) {
        this.savedPosition = (int) LevelSelectScreen.getInstance().getLevelList().bounds.y;
    }
}
