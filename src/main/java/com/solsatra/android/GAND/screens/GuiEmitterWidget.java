/*
 * A GUI element that owns a particle EmitterEffect, configured from balance values keyed by 11 and
 * emitterId, and that reports its drawing rect from an image. reset reads the emitter id and layer
 * from element values 6 and 7 and the visibility from flag 8. Both reset and visibility changes go
 * through recreateEmitter, which frees the old emitter and builds a new one only while the widget
 * is visible. stepEmitter advances the emitter, and releaseEmitter frees it without building
 * another.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.engine.EmitterEffect;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.tilemap.Image;

import com.solsatra.android.GAND.balance.SpriteBank;
public final class GuiEmitterWidget extends GuiElement
{

    GuiEmitterWidget(int i, short layout[], int j)
    {
        super(i, layout, j);
        emitterId = 0;
        paletteIndex = -1;
        emitter = null;
        zOrder = 1;
        drawMode = 0;
        reset();
    }

    /**
     * Fills rect for the image named by element value 6, drawn at (i, j). In the offset mode value
     * 8 picks the frame, and in the fill mode value 7 picks it. A missing image only reports an
     * error and leaves rect unchanged.
     */
    private void drawAt(int rect[], int i, int j)
    {
        int k = getValue(6);
        int l = getValue(7);
        int i1 = getValue(8);
        Image image = loadImage(k);
        if(image == null)
            Log2.reportError();
        else
        if(drawMode != 0)
        {
            // With a nonzero drawMode the rect is the frame's own rect shifted by (i, j);
            // otherwise it is filled at (i, j).
            image.getFrameRect(i1, 0, 0, rect, true);
            rect[0] = i + rect[0];
            rect[1] = j + rect[1];
        } else
        {
            Log2.fillFrameRect(rect, image, l, i, j);
        }
    }

    /**
     * A non-negative paletteIndex loads the sprite from SpriteBank with that palette. The
     * constructor's -1 sends every lookup to ScreenManager instead.
     */
    private Image loadImage(int i)
    {
        if(paletteIndex >= 0)
            return SpriteBank.getSprite(i, paletteIndex);
        else
            return ScreenManager.getImage(i);
    }

    /**
     * Every setting comes from the balance values for emitterId. The bounds and the spawn area are
     * centred by subtracting half their size: with bounds.x at 100 and a width of 40, the emitter
     * box starts at x 80.
     */
    private void setupGuiEmitter()
    {
        if(emitter == null)
            return;
        emitter.setMode(GameBalance.getValue(11, 4, emitterId));
        Log2.debug((new StringBuilder("Setting GUI Emitter. Id: ")).append(emitterId).toString());
        Image image = SpriteBank.getSprite(GameBalance.getValue(11, 0, emitterId), 8);
        emitter.setBounds((int)bounds.x - GameBalance.getValue(11, 5, emitterId) / 2, (int)bounds.y - GameBalance.getValue(11, 6, emitterId) / 2, GameBalance.getValue(11, 5, emitterId), GameBalance.getValue(11, 6, emitterId));
        emitter.setSprite(image, GameBalance.getValue(11, 1, emitterId), GameBalance.getValue(11, 2, emitterId), GameBalance.getValue(11, 21, emitterId), true);
        emitter.layer = zOrder;
        emitter.setVelocity(GameBalance.getValue(11, 7, emitterId), GameBalance.getValue(11, 9, emitterId), GameBalance.getValue(11, 8, emitterId), GameBalance.getValue(11, 10, emitterId));
        emitter.setLifetime(GameBalance.getValue(11, 11, emitterId), GameBalance.getValue(11, 12, emitterId), GameBalance.getValue(11, 13, emitterId), GameBalance.getValue(11, 14, emitterId));
        emitter.setSpawnAreaAt(GameBalance.getValue(11, 15, emitterId) - GameBalance.getValue(11, 17, emitterId) / 2, GameBalance.getValue(11, 16, emitterId) - GameBalance.getValue(11, 18, emitterId) / 2, GameBalance.getValue(11, 17, emitterId), GameBalance.getValue(11, 18, emitterId), GameBalance.getValue(11, 19, emitterId), GameBalance.getValue(11, 20, emitterId));
        emitter.start(GameBalance.getValue(11, 3, emitterId), false);
    }

    /**
     * drawMode copies the current zOrder, so element value 7 sets both the emitter layer and
     * drawAt's mode. The old emitter is released first, so at most one exists at a time, and a
     * hidden widget ends up with none.
     */
    private void recreateEmitter()
    {
        drawMode = zOrder;
        if(emitter != null)
        {
            emitter.release();
            emitter = null;
        }
        if(isVisible())
        {
            Log2.debug("GUI_EMITTER CREATES EMITTER");
            emitter = new EmitterEffect();
            setupGuiEmitter();
            emitter.setPaused(false);
        }
    }

    /**
     * The emitter is rebuilt when the widget turns visible from hidden. It is also rebuilt
     * whenever the widget is hidden, which releases it. A widget that stays visible keeps its
     * running emitter.
     */
    @Override
    public final void setVisible(boolean flag)
    {
        if(!visible && flag)
        {
            visible = flag;
            recreateEmitter();
        } else
        if(!flag)
        {
            visible = flag;
            recreateEmitter();
        } else
        {
            visible = flag;
        }
    }

    @Override
    protected final void setPosition(int i, int j)
    {
        super.setPosition(i, j);
        if(emitter != null)
            emitter.setPosition(i, j);
    }

    /**
     * Touches are forwarded to the emitter, but the false return means the widget never claims a
     * hit.
     */
    @Override
    public final boolean contains(float f, float f1)
    {
        if(emitter != null)
            emitter.onTouch(f, f1);
        return false;
    }

    @Override
    public final void getRectOnGui(int rect[], int i, int j)
    {
        drawAt(rect, (int)(bounds.x + (float)i), (int)(bounds.y + (float)j));
    }

    /**
     * The width is scratch[2] minus scratch[0] of the rect computed at origin (0, 0).
     */
    @Override
    public final int getWidth()
    {
        drawAt(scratch, 0, 0);
        return scratch[2] - scratch[0];
    }

    public final void stepEmitter()
    {
        if(emitter != null)
        {
            emitter.update();
            boolean flag = emitter.finished;
        }
    }

    /**
     * Frees the emitter without creating a new one; a later reset or visibility change can
     * recreate it.
     */
    public final void releaseEmitter()
    {
        if(emitter != null)
        {
            emitter.release();
            emitter = null;
        }
    }

    /**
     * setVisible only recreates the emitter when visibility changes. The extra recreateEmitter
     * call therefore rebuilds it with the newly read emitterId and zOrder even when the widget was
     * already visible.
     */
    @Override
    public final void reset()
    {
        super.reset();
        elapsed = 0;
        emitterId = getValue(6);
        zOrder = getValue(7);
        setVisible(isFlagSet(8));
        recreateEmitter();
    }

    private int elapsed;
    private int emitterId;
    private int paletteIndex;
    private EmitterEffect emitter;
    private int zOrder;
    private int drawMode;
}
