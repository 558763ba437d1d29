/*
 * Layer 44 that keeps a sprite under the pointer. onEnter binds sprite 0 of the layout, applies
 * the stored palette, frame, animation value and scale, and hides it. Each later onResume reveals
 * it once and moves it to the pointer position minus the offset. Because sprite stays null until
 * onEnter runs, onResume does nothing before then.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.InputState;

public final class CursorScreen extends GUILayer
{
	// custom resources
	private int spriteId;
	private int frameIndex;
	private int animId;
	
	// temp resources
	AnimatedSprite sprite;
	private boolean  spriteShown;
	
    GUILayer pendingScreen;

	// cursor transformation
	private int opacity;
	private int startY;
	
	// offset
	private int offsetX;
	private int offsetY;
	
    CursorScreen(int id, short[][] layout) 
	{
        super(id, layout);
		
		spriteId = -1;
		frameIndex = -1;
		animId = -1;
		
		sprite = null;
		spriteShown = false;
		
        pendingScreen = null;
		
		opacity = 100;
		// startY copies opacity, so both scale axes begin at 100.
		startY = opacity;
		
		offsetX = 0;
		offsetY = 0;
    }

    public static CursorScreen getInstance() {
        return (CursorScreen)ScreenManager.getLayer(44);
    }

	@Override
    public final void onEnter() {
        sprite = getSprite(0);
        
		// initialize sprite
		sprite.paletteId = spriteId;
        sprite.setFrame(frameIndex);
		
        sprite.setValueAt(7, (short) animId);
        sprite.setVisible(false);
        
		// initialize anim transform
		sprite.setScaleX(opacity);
        sprite.scale.y = startY;
		
        spriteShown = false;
    }
    
    @Override
    public final void onHide() {
        pendingScreen = null;
    }
    
    @Override
    public final void onResume() {
        if (sprite != null) {
            if (!spriteShown) {
                spriteShown = true;
                sprite.setVisible(true);
            }
			
            // With offset 0,0 the sprite's corner sits on the pointer; offset 8,8 with the pointer
            // at 200,120 puts it at 192,112.
            sprite.bounds.x = InputState.getPointerX() - offsetX;
            sprite.bounds.y = InputState.getPointerY() - offsetY;
        }
    }
}
