/*
 * ModeScreen is a GUI layer, reached through slot 43 of ScreenManager, that shows one group of
 * numbered elements at a time and sets their looping sprite animations. setMode drives everything.
 * It stores a mode and a variant in static fields, then a switch on mode shows one element group
 * and hides the rest. A second switch on variant toggles elements 1, 2, 14 and 15 and labels 16
 * and 17, and refreshLabels then writes Bonuses text into the labels. onEnter and refreshLayout
 * replay the stored pair. setButtonForState picks sprite 12's animation from the Bonuses state,
 * and hitTestRect tests a point against sprite 2's current frame.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
public final class ModeScreen extends GUILayer
{
    /**
     * Static, so the last mode survives across instances and is what onEnter and refreshLayout
     * replay; it starts at 0.
     */
    private static int mode;
    /**
     * Starts at 3, so a replay before any setMode call runs mode 0 and variant 3, and both
     * switches only hide elements.
     */
    private static int variant = 3;
    
    /**
     * Sprite 0 gets palette 8, frame 0 and animation 2. restartAnimation is called last, after the
     * animation is chosen.
     */
    ModeScreen(int x, short[][] y)
    {
        super(x, y);
        getSprite(0).paletteId = 8;
        getSprite(0).setFrame(0);
        getSprite(0).setAnimation(2, -1);
        getSprite(0).restartAnimation();
    }
    
    /**
     * The cast throws ClassCastException if layer 43 holds another GUILayer type.
     */
    public static ModeScreen getInstance()
    {
        return (ModeScreen) ScreenManager.getLayer(43);
    }
    
    /**
     * Called at the end of setMode, after visibility is settled, so text is written whether or not
     * the label is shown. In mode 12 label 16 gets string 33001, label 17 the primary text and
     * label 18 the secondary text. In mode 13 only label 13 gets the secondary text. In all other
     * modes, or while Bonuses is inactive, no label changes.
     */
    private void refreshLabels()
    {
        if (mode == 12 && Bonuses.isActive())
        {
            TextLabel textLabel = getLabel(16);
            TextLabel textLabel2 = getLabel(17);
            TextLabel textLabel3 = getLabel(18);
            String ao = Bonuses.getPrimaryText();
            String ap = Bonuses.getSecondaryText();
            String timeLabel = StringTable.getString(33001);
            textLabel2.setTextOnly(ao);
            textLabel3.setTextOnly(ap);
            textLabel.setTextOnly(timeLabel);
            return;
        }
        if (mode == 13 && Bonuses.isActive())
        {
            getLabel(13).setTextOnly(Bonuses.getSecondaryText());
        }
    }

    /**
     * True only when Bonuses is active, its state is 1 and it has an offer; the values are read
     * fresh on every call.
     */
    private static boolean canShowOffer()
    {
        boolean flag = Bonuses.isActive();
        int active = Bonuses.getState();
        boolean flag4 = Bonuses.hasOffer();
        boolean flag5 = (flag && (active == 1)) && flag4;
        return flag5;
    }

    /**
     * Same test as canShowOffer but with hasBonus. Both can be true at once, and mode 13 then
     * applies both hides.
     */
    private static boolean canShowBonus()
    {
        boolean flag = Bonuses.isActive();
        int active = Bonuses.getState();
        boolean flag3 = Bonuses.hasBonus();
        boolean flag4 = (flag && (active == 1)) && flag3;
        return flag4;
    }
    
    /**
     * Both statics are assigned before any switch because setButtonForState and refreshLabels read
     * them. Modes 10 and values above 15 hit the default branch and leave the previous element
     * visibility as it was. The variant switch and refreshLabels still run for them.
     */
    public final void setMode(int i, int j)
    {
        mode = i;
        variant = j;
        
        switch (mode)
        {
        default:
            break;

        case 0:
            getElement(4).setVisible(false);
            getElement(3).setVisible(false);
            getElement(5).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 1:
            getElement(4).setVisible(true);
            // An animation is only set when the sprite is idle, so calling setMode again does not
            // restart a running animation. A variant other than 0 or 1 sets no animation here.
            if (!getSprite(4).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(4).setAnimation(28, -1);
                } else if (variant == 1)
                {
                    getSprite(4).setAnimation(43, -1);
                }
            }
            getElement(3).setVisible(false);
            getElement(5).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 2:
            getElement(3).setVisible(true);
            if (!getSprite(3).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(3).setAnimation(24, -1);
                } else if (variant == 1)
                {
                    getSprite(3).setAnimation(39, -1);
                }
            }
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 3:
            getElement(5).setVisible(true);
            if (!getSprite(5).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(5).setAnimation(26, -1);
                } else if (variant == 1)
                {
                    getSprite(5).setAnimation(41, -1);
                }
            }
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 4:
            getElement(7).setVisible(true);
            if (!getSprite(7).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(7).setAnimation(69, -1);
                } else if (variant == 1)
                {
                    getSprite(7).setAnimation(72, -1);
                }
            }
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        // Shows the same element 7 as mode 4 but never picks an animation for it.
        case 5:
            getElement(7).setVisible(true);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 6:
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(true);
            if (!getSprite(6).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(6).setAnimation(52, -1);
                } else if (variant == 1)
                {
                    getSprite(6).setAnimation(51, -1);
                }
            }
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        // Element 8 is shown with no animation choice.
        case 7:
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(true);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 8:
            getElement(9).setVisible(true);
            if (!getSprite(9).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(9).setAnimation(70, -1);
                } else if (variant == 1)
                {
                    getSprite(9).setAnimation(73, -1);
                }
            }
            getElement(7).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        case 9:
            getElement(10).setVisible(true);
            if (!getSprite(10).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(10).setAnimation(71, -1);
                } else if (variant == 1)
                {
                    getSprite(10).setAnimation(74, -1);
                }
            }
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;

        // Only element 12 is shown, and its animation comes from the Bonuses state rather than
        // from the mode.
        case 11:
            getElement(10).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(true);
           this.setButtonForState(Bonuses.getState());
            break;

        case 12:
            getElement(10).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            // Label 18 shows the bonus secondary text from refreshLabels; it is hidden again while
            // an offer can be shown.
            getLabel(18).setVisible(true);
            getElement(12).setVisible(false);
            if (canShowOffer())
            {
                getLabel(18).setVisible(false);
            }
           // setButtonForState reads the Bonuses state afresh, so the button can change even when
           // the mode stays 12.
           this.setButtonForState(Bonuses.getState());
            break;

        case 13:
            getElement(10).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(3).setVisible(false);
            getElement(11).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            // Label 13 and element 12 are shown first, then narrowed. With an offer both are
            // hidden; with a bonus only label 13 is hidden. Example: active, state 1, no offer,
            // has bonus gives a visible element 12, a hidden label 13, and setButtonForState
            // choosing animation 50 for variant 0.
            getLabel(13).setVisible(true);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(true);
            if (canShowOffer())
            {
                getLabel(13).setVisible(false);
                getElement(12).setVisible(false);
            }
            if (canShowBonus())
            {
                getLabel(13).setVisible(false);
            }
           this.setButtonForState(Bonuses.getState());
            break;

        case 14:
            getElement(10).setVisible(false);
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(11).setVisible(false);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            getElement(0).setVisible(false);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(true);
            // Animations 48 and 47 are the same pair setButtonForState uses for state 1 without a
            // bonus. Since both paths skip a sprite that is already set, the two do not restart
            // each other.
            if (!getSprite(12).isAnimating())
            {
                if (variant == 0)
                {
                    getSprite(12).setAnimation(48, -1);
                } else if (variant == 1)
                {
                    getSprite(12).setAnimation(47, -1);
                }
            }
            break;

        case 15:
            getElement(7).setVisible(false);
            getElement(9).setVisible(false);
            getElement(10).setVisible(false);
            getElement(11).setVisible(true);
            getElement(3).setVisible(false);
            getElement(4).setVisible(false);
            getElement(5).setVisible(false);
            getElement(8).setVisible(false);
            getElement(6).setVisible(false);
            // This is the only mode that shows element 0; it is shown together with element 11.
            getElement(0).setVisible(true);
            getLabel(13).setVisible(false);
            getLabel(18).setVisible(false);
            getElement(12).setVisible(false);
            break;
        }

        // Runs after the mode switch, so it overrides any earlier visibility of elements 1 and 2.
        // Variants outside 0–3 hide only elements 1 and 2 and leave 14, 15, 16 and 17 as they
        // were.
        switch (variant)
        {
        default:
            getElement(1).setVisible(false);
            getElement(2).setVisible(false);
            break;

        case 0:
            getElement(1).setVisible(false);
            getElement(2).setVisible(false);
            getElement(14).setVisible(false);
            getElement(15).setVisible(false);
            getLabel(16).setVisible(false);
            getLabel(17).setVisible(false);

            if(mode == 13)
            {
                if(canShowOffer())
                {
                    getElement(1).setVisible(false);
                }
            }
            break;

        case 1:
            getElement(1).setVisible(false);
            getElement(2).setVisible(false);
            getElement(14).setVisible(false);
            getElement(15).setVisible(false);
            getLabel(16).setVisible(false);
            getLabel(17).setVisible(false);
            break;

        // Variant 2 shows the two elements and the two labels that refreshLabels fills in mode 12.
        // Variants 2 and 3 choose no animations in the mode switch, which only maps 0 and 1.
        case 2:
            getElement(1).setVisible(false);
            getElement(2).setVisible(false);
            getElement(14).setVisible(true);
            getElement(15).setVisible(true);
            getLabel(16).setVisible(true);
            getLabel(17).setVisible(true);

            // In mode 12 a showable offer hides the whole bonus block again.
            if(mode == 12)
            {
                if(canShowOffer())
                {
                    getElement(14).setVisible(false);
                    getElement(15).setVisible(false);
                    getLabel(16).setVisible(false);
                    getLabel(17).setVisible(false);
                }
            }
            break;

        case 3:
            getElement(1).setVisible(false);
            getElement(2).setVisible(false);
            getElement(14).setVisible(false);
            getElement(15).setVisible(false);
            getLabel(16).setVisible(false);
            getLabel(17).setVisible(false);
            break;
        }
        // Text updates come last, after every visibility decision for this call.
        refreshLabels();
    }

    @Override
    public final void onCommand(int command)
    {
        Log2.log("JOY CLICK ME");
    }

    @Override
    public final void onEnter()
    {
        // Re-applies the stored mode and variant, so entering the layer rebuilds visibility and
        // animations from the statics.
        setMode(mode, variant);
    }

    @Override
    public final void onHide()
    {
    }

    /**
     * Items map one-to-one onto the layer's elements, by the same index.
     */
    public final int getItemCount() { return getElementCount(); }
    public final Widget getItem(int i) { return getElement(i); }
    /**
     * Same replay as onEnter, usable without re-entering the layer.
     */
    public final void refreshLayout() { setMode(mode, variant); }

    /**
     * Picks an animation pair for sprite 12 from the Bonuses state: state 2 uses 46 or 45, state 1
     * with a bonus uses 50 or 49, state 1 without a bonus uses 48 or 47, and any other state uses
     * 52 or 51. Variant 0 takes the first id and variant 1 the second; any other variant sets
     * nothing.
     */
    public final void setButtonForState(int i)
    {
        AnimatedSprite e = getSprite(12);
        switch (i)
        {
        default:
            // Returns early if the sprite already shows either id of the pair. This avoids a
            // restart, but it also means a variant change under the same state keeps the old
            // variant's animation. Example: state 2, variant 1, sprite on 46 returns at once and
            // stays on 46.
            if ((e.getAnimId() == 52) || (e.getAnimId() == 51)) return;
            if (variant == 0)
            {
                getSprite(12).setAnimation(52, -1);
            }
            else if (variant == 1)
            {
                getSprite(12).setAnimation(51, -1);
            }
            break;
        case 2:
            if ((e.getAnimId() == 46) || (e.getAnimId() == 45)) return;
            if (variant == 0)
            {
                getSprite(12).setAnimation(46, -1);
            }
            else if (variant == 1)
            {
                getSprite(12).setAnimation(45, -1);
            }
            break;
        // Only this state also checks Bonuses.hasBonus, so the same state can map to two animation
        // pairs.
        case 1:
            if (Bonuses.hasBonus())
            {
                if ((e.getAnimId() == 50) || (e.getAnimId() == 49)) return;
                if (variant == 0)
                {
                    getSprite(12).setAnimation(50, -1);
                }
                else if (variant == 1)
                {
                    getSprite(12).setAnimation(49, -1);
                }
            }
            else
            {
                if ((e.getAnimId() == 48) || (e.getAnimId() == 47)) return;
                if (variant == 0)
                {
                    getSprite(12).setAnimation(48, -1);
                }
                else if (variant == 1)
                {
                    getSprite(12).setAnimation(47, -1);
                }
            }
            break;
        }
    }

    // Converts screen coordinates to world space and tests the point against
    // element 2's frame rectangle, offset by the second coordinate pair.
    public final boolean hitTestRect(int x, int y, int width, int height)
    {
        Camera state = CityManager.getCityState();
        // Each coordinate is taken relative to the screen position of the world origin and then
        // scaled by the camera zoom, so all four values are in world units.
        int worldX = state.scaleByZoom(x - state.worldToScreenX(0));
        int worldY = state.scaleByZoom(y - state.worldToScreenY(0));
        // The second pair goes through the same conversion and then becomes the frame's draw
        // position after sprite 2's bounds offset is added.
        width = state.scaleByZoom(width - state.worldToScreenX(0));
        height = state.scaleByZoom(height - state.worldToScreenY(0));
        AnimatedSprite element = getSprite(2);
        // Image, palette and frame are read from sprite 2 at call time, so the tested rectangle
        // follows the frame currently shown.
        int imageId = element.getImageId();
        int paletteId = element.getPaletteIndex();
        int frameId = element.getFrameId();

        // getFrameRect writes into the shared Log2.rectBuffer, and the next line reads it straight
        // back, so nothing may write that buffer between the two calls.
        Log2.getFrameRect(Log2.rectBuffer, SpriteBank.getSprite(imageId, paletteId), frameId, width + (int)element.bounds.x, height + (int)element.bounds.y);
        return Log2.isPointInRect(worldX, worldY, Log2.rectBuffer[0], Log2.rectBuffer[1], Log2.rectBuffer[2], Log2.rectBuffer[3]);
    }
}
