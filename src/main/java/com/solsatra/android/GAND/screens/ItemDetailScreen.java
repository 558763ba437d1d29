/*
 * Shows one character item. setItem stores the item ID and name string ID, then activates the
 * layer. onEnter turns itemId into a frame ID through CharacterDefinitions and uses it to set up
 * sprite 3 and label 6. The back key acts as command 7, which closes the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.CharacterDefinitions;

import com.solsatra.android.GAND.balance.StringTable;
public final class ItemDetailScreen extends GUILayer
{
    private int itemId;
    private int nameId;

    ItemDetailScreen(int layerId, short[][] layout)
    {
        super(layerId, layout);
    }

    public static ItemDetailScreen getInstance()
    {
        return (ItemDetailScreen)ScreenManager.getLayer(144);
    }

    @Override
    public final boolean onKeyEvent(int id, int... args)
    {
        boolean handled  = false;

        if (id == -1)
        {
            onCommand(7);
            handled = true;
        }

        return handled;
    }

    /**
     * The IDs are stored before activation because onEnter reads them.
     */
    public final void setItem(int itemId, int nameId)
    {
        this.itemId = itemId;
        this.nameId = nameId;
        activateLayer(true);
    }

    @Override
    public final void onCommand(int id)
    {
        if (id != -1)
        {
            switch (id)
            {
                case 7:
                    activateLayer(false);
                    Analytics.trackEvent(30);
                    return;
            }
        }
    }

    @Override
    public final void onEnter()
    {
        Analytics.trackEvent(32);
        setFlag2(true);
        setFlag64(true);

        // The sprite frame, value slot 8 and opacity all come from CharacterDefinitions lookups
        // keyed by this frame ID.
        int frameId = CharacterDefinitions.toFrameId(itemId);
        AnimatedSprite sprite = getSprite(3);
        sprite.setFrame(CharacterDefinitions.getHeight(frameId));
        sprite.setValueAt(8, CharacterDefinitions.getOffsetX(frameId));
        sprite.setOpacity(CharacterDefinitions.getOffsetY(frameId));
        getTextLabel(6).setTextOnly(StringTable.getString(nameId));
    }

    @Override
    public final void onHide()
    {
    }

    /**
     * Rebuilds from the stored itemId and nameId, so setItem need not be called again.
     */
    @Override
    public final void refreshContent()
    {
        reset();
        onEnter();
    }
}
