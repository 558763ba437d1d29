/*
 * Serves as the base GUI element, built from a short array of layout values: indices 2 and 3 hold
 * x and y, index 4 the anchor code, and index 9 is used by applyCounterMask. The create factory
 * can shift the stored position to screen edges relative to a 1280x720 layout and picks a subclass
 * by type code. Each instance keeps the live values and an untouched copy in defaultValues, which
 * reset and setFocusable use. The float bounds mirror the stored x and y, except after
 * setPosXExact, until resetOffset copies them back. Subclasses supply drawing, hit testing and
 * measurement; the base versions only log.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

public class GuiElement extends Widget {
    protected boolean visible;
    protected boolean locked;
    protected String caption;
    protected int alpha;
    private int opacity;
    protected int[] scratch;
    public final int type;
    /**
     * Live layout values, edited by setValueAt and setPosition.
     */
    protected short[] values;
    protected int state;
    private int extra;
    /**
     * Copy of the values as they were at construction, used by reset and by setFocusable(true).
     */
    protected short[] defaultValues;

    public GuiElement(int elementType, short[] configData, int extraParam) {
        this.alpha = 255;
        this.opacity = 100;
        this.scratch = new int[4];
        this.type = elementType;
        this.values = new short[configData.length];
        // Copies the array, so later edits to configData do not reach this element.
        System.arraycopy(configData, 0, this.values, 0, configData.length);
        this.state = 0;
        this.extra = extraParam;
        this.defaultValues = new short[this.values.length];
        for (int i = 0; i < this.values.length; i++) {
            this.defaultValues[i] = this.values[i];
        }
        // Bounds start at the stored x and y in values[2] and values[3].
        this.bounds.x = (float) this.values[2];
        this.bounds.y = (float) this.values[3];
    }

    /**
     * Builds an element for a type code. It may first override the anchor code and shift the
     * position for the screen size. Both changes are written into inData itself before the
     * constructor copies it.
     */
    public static GuiElement create(int type, short[] inData, int extraParam, boolean adjustPos, int overrideConfig) {
        final int screenAdjustX;
        final short px;
        final int screenAdjustY;
        final int horizontalOffset;
        final short py;
        final int verticalOffset;

        // A negative overrideConfig keeps the anchor code already stored in inData[4].
        if (overrideConfig >= 0) {
            inData[4] = (short)overrideConfig;
        }

        // shift anchored elements by the difference between the screen and the 1280x720 layout
        if (adjustPos) {
            px = inData[2];
            final short configHorizontal = inData[4];
            final int screenWidth = GLLib.getScreenWidth();
            final int designWidth = 1280;
            // Example: on a 1480-wide screen screenAdjustX is 200. Anchor codes 5 to 8 move x by
            // 200, codes 10, 12 and 13 by 100, and any other code leaves x unchanged.
            screenAdjustX = screenWidth - designWidth;

            switch (configHorizontal) {
                case 5:
                case 6:
                case 7:
                case 8: {
                    horizontalOffset = screenAdjustX;
                    break;
                }
                case 10:
                case 12:
                case 13: {
                    horizontalOffset = screenAdjustX >> 1;
                    break;
                }
                default: {
                    horizontalOffset = 0;
                    break;
                }
            }

            inData[2] = (short)(px + horizontalOffset);
            py = inData[3];
            final short configVertical = inData[4];
            final int screenHeight = GLLib.getScreenHeight();
            final int designHeight = 720;
            // Example: on an 800-high screen screenAdjustY is 80. Anchor codes 3, 7 and 13 move y
            // by 40, codes 4, 8, 11 and 12 by 80, and other codes leave y unchanged.
            screenAdjustY = screenHeight - designHeight;

            switch (configVertical) {
                case 3:
                case 7:
                case 13: {
                    verticalOffset = screenAdjustY >> 1;
                    break;
                }
                case 4:
                case 8:
                case 11:
                case 12: {
                    verticalOffset = screenAdjustY;
                    break;
                }
                default: {
                    verticalOffset = 0;
                    break;
                }
            }

            inData[3] = (short)(py + verticalOffset);
        }

        GuiElement element;
        // Unknown type codes fall back to a plain GuiElement, whose measurement and hit-test
        // methods only log.
        switch (type) {
            case 2: {
                element = new TextLabel(type, inData, extraParam);
                break;
            }
            case 405: {
                element = new FacebookAvatar(type, inData, extraParam);
                break;
            }
            case 6:
            case 9: {
                element = new Button2(type, inData, extraParam);
                break;
            }
            case 403: {
                element = new ProgressBar2(type, inData, extraParam);
                break;
            }
            case 406: {
                element = new Slider(type, inData, extraParam);
                break;
            }
            case 7: {
                element = new ClipRectElement(type, inData, extraParam);
                break;
            }
            case 5: {
                element = new HitBox(type, inData, extraParam);
                break;
            }
            case 4: {
                element = new BlendSprite(type, inData, extraParam);
                break;
            }
            case 8: {
                element = new ScrollPane(type, inData, extraParam);
                break;
            }
            case 13: {
                element = new GuiEmitterWidget(type, inData, extraParam);
                break;
            }
            case 11: {
                element = new ScrollBar(type, inData, extraParam);
                break;
            }
            case 12: {
                element = new ImageWidget(type, inData, extraParam);
                break;
            }
            case 10: {
                element = new ChartLayer(type, inData, extraParam);
                break;
            }
            case 1:
            case 3: {
                element = new AnimatedSprite(type, inData, extraParam);
                break;
            }
            default: {
                element = new GuiElement(type, inData, extraParam);
                break;
            }
        }
        return element;
    }

    /**
     * Scales and moves the element so its measured rect is centred in rect, given as {left, top,
     * right, bottom}. fitBoth also fits and centres the height. A negative scaleMode only shrinks,
     * a positive one only grows, and 0 does both.
     */
    public final void fitToRect(int[] rect, boolean fitHorizontal, boolean fitVertical, boolean fitBoth, int scaleMode) {
        int rectTop = -1;
        int contentHeight = -1;
        int rectHeight = -1;
        int scaleX = 100;
        int scaleY = 100;
        int newPosY = (int)this.bounds.y;
        final int rectLeft = rect[0];
        final int rectWidth = rect[2] - rect[0];
        if (fitBoth) {
            rectTop = rect[1];
            rectHeight = rect[3] - rect[1];
        }
        // The percentage is set to 100 before measuring, so the rect read through getRectOnGui is
        // taken at that setting.
        this.setOpacity(100);
        this.getRectOnGui(Log2.rectBuffer, 0, 0);
        final int contentWidth = Log2.rectBuffer[2] - Log2.rectBuffer[0];
        // scaleMode <= 0 allows shrinking, scaleMode >= 0 allows growing
        if (contentWidth > rectWidth) {
            // Example: content 200 wide in a 100-wide rect with scaleMode 0 gives scaleX 50.
            // Content 50 wide gives 200, unless scaleMode is negative, which keeps it at 100.
            if (scaleMode <= 0) {
                scaleX = rectWidth * 100 / contentWidth;
            }
        } else if (scaleMode >= 0) {
            scaleX = rectWidth * 100 / contentWidth;
        }
        if (fitBoth) {
            contentHeight = Log2.rectBuffer[3] - Log2.rectBuffer[1];
            if (contentHeight > rectHeight) {
                if (scaleMode <= 0) {
                    scaleY = rectHeight * 100 / contentHeight;
                }
            } else if (scaleMode >= 0) {
                scaleY = rectHeight * 100 / contentHeight;
            }
        }
        // With fitBoth the smaller percentage is used for both axes, so the content fits in both
        // directions.
        final int scale = fitBoth ? GLUtil.min(scaleX, scaleY) : scaleX;
        // Places the content's scaled centre around bounds.x and moves the element by its offset
        // from the rect centre. Example: bounds.x 100, content from 100 to 300 (width 200), scale
        // 50, rect 0 to 100. The content centre becomes 150 and the rect centre is 50, so x
        // becomes 0.
        final int newCenterX = (int)(this.bounds.x + (Log2.rectBuffer[0] - this.bounds.x) * scale / 100.0f) + contentWidth * scale / 100 / 2;
        final int rectCenterX = rectLeft + rectWidth / 2;
        final int newPosX = (int)this.bounds.x - (newCenterX - rectCenterX);

        if (fitBoth) {
            final int newTop = (int)(this.bounds.y + (Log2.rectBuffer[1] - this.bounds.y) * scale / 100.0f);
            final int newCenterY = contentHeight * scale / 100 / 2 + newTop;
            final int rectCenterY = rectHeight / 2 + rectTop;
            newPosY = (int)this.bounds.y - (newCenterY - rectCenterY);
        }

        // The chosen percentage goes to setOpacity together with the new position.
        this.setOpacity(scale);
        this.setPosition(newPosX, newPosY);
    }

    /**
     * Makes a fresh element of the same type from the current or default values. adjustPos is
     * false and overrideConfig is -1, so the position is not shifted again. It copies alpha,
     * visibility, locked and opacity, but state starts at 0.
     */
    @Override
    public final Widget setFocusable(boolean useDefaults) {
        final GuiElement clone = create(type, useDefaults ? defaultValues : values, extra, false, -1);
        clone.setAlpha(alpha);
        clone.setVisible(isVisible());
        clone.locked = locked;
        clone.setOpacity(opacity);
        return clone;
    }

    @Override
    public void setVisible(boolean v) {
        visible = v;
    }

    public final void setLocked(boolean v) {
        this.locked = v;
    }

    public final void setValueAt(int index, int value) {
        this.values[index] = (short)value;
    }

    /**
     * data[0] holds an entry count; entries are read at every fifth index starting at 5. Each
     * keeps its bits above the low 12 and takes the low 12 bits from values[9]. For example, a
     * count of 2 changes data[5] and data[10].
     */
    protected final void applyCounterMask(short[] data) {
        final short count = data[0];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            offset += 5;
            data[offset] = (short)(data[offset] & 0xFFFFF000);
            data[offset] |= (short)(values[9] & 0xFFF);
        }
    }

    /**
     * Updates both the stored values and the bounds, so resetOffset and reset keep this position.
     */
    protected void setPosition(int x, int y) {
        values[2] = (short)x;
        values[3] = (short)y;
        bounds.x = x;
        bounds.y = y;
    }

    /**
     * The base element never reports a hit.
     */
    @Override
    public boolean contains(float px, float py) {
        Log2.log("Paint method not implemented");
        return false;
    }

    /**
     * The base version only logs a warning and leaves out unchanged. fitToRect relies on a
     * subclass filling it.
     */
    public void getRectOnGui(int[] out, int offsetX, int offsetY) {
        final StringBuilder sb = new StringBuilder("GUIElement.getRectOnGUI() - WARNING: Not implemented by GUIElement ");
        sb.append(this);
        sb.append(" !!");
        Log2.warn();
    }

    protected final short getValue(int index) {
        return this.values[index];
    }

    protected final short getDefaultValue(int index) {
        return this.defaultValues[index];
    }

    /**
     * True only when the stored value is exactly 1.
     */
    protected final boolean isFlagSet(int index) {
        return this.values[index] == 1;
    }

    /**
     * Alternate names that forward to setPosX, getRectOnGui, setVisible, setValueAt and setLocked.
     */
    public final void setXPos(int x) { setPosX(x); }
    public final void getBounds(int[] out, int offsetX, int offsetY) { getRectOnGui(out, offsetX, offsetY); }
    public final void setShown(boolean v) { setVisible(v); }
    public final void setProperty(int index, int value) { setValueAt(index, value); }
    public final void setParam(int index, int value) { setValueAt(index, value); }
    public final void setAttribute(int index, int value) { setValueAt(index, value); }
    public final void setGreyedOut(boolean v) { setLocked(v); }

    protected final void setPosX(int x) {
        this.values[2] = (short)x;
        this.bounds.x = x;
    }

    protected final void setPosY(int y) {
        this.values[3] = (short)y;
        this.bounds.y = y;
    }

    public void setOpacity(int pct) {
        this.opacity = pct;
    }

    public int getWidth() {
        return 0;
    }

    /**
     * Moves only the bounds. values[2] keeps the old x, so resetOffset or reset undoes this.
     */
    public void setPosXExact(float x) {
        this.bounds.x = x;
    }

    /**
     * Reports disabled while Log2.hasFlag finds 4 set in state.
     */
    public boolean isEnabled() {
        return !Log2.hasFlag(state, 4);
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Copies the stored x and y back into the bounds, dropping any offset set through
     * setPosXExact.
     */
    @Override
    public void resetOffset() {
        this.bounds.x = this.values[2];
        this.bounds.y = this.values[3];
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public float getPosXExact() {
        return this.bounds.x;
    }

    /**
     * Restores values from a new copy of defaultValues, so later edits leave the defaults intact.
     * It clears state and locked, then resets the bounds. resetOffset must run last so it reads
     * the restored x and y.
     */
    @Override
    public void reset() {
        this.values = new short[this.defaultValues.length];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = this.defaultValues[i];
        }
        this.state = 0;
        this.locked = false;
        this.resetOffset();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
