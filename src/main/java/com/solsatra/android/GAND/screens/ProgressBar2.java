/*
 * A GUI element that draws a progress bar from its values array. Slots 17, 18 and 19 hold min, max
 * and current value, and slots 6 and 7 hold width and height. Slot 8 holds the image, and slots 9,
 * 11 and 14 the background, fill and tip frames. Slot 20 is a blink threshold in percent, 21 the
 * blink period, 22 the orientation, and 23 the reverse flag written by setFlashing. contains()
 * does all the painting: background, fill clipped to the filled part, then a tip frame, and it
 * always returns false. The static scratch arrays are shared by every instance.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.Image;

import com.solsatra.android.GAND.balance.SpriteBank;
public final class ProgressBar2 extends GuiElement{
  /**
   * savedClip holds the clip rectangle in force before painting so it can be restored. scissorRect
   * receives its intersection with the fill rectangle. barOffset receives the tip frame's offset.
   */
  private static int[] savedClip;
  private static int[] scissorRect;
  private static int[] barOffset;
  private short[] data;
  /**
   * The value -1 keeps all colour bits, so the blink tint uses the full RGB of this field.
   */
  private int tintColor;
  private int blinkTimer;
  /**
   * The scale is a percentage, and getScale turns 100 into 1.0.
   */
  private int scalePercent;
  private float animPhase;
  
  static {
    savedClip = new int[]{0, 0, 0, 0};
    scissorRect = new int[]{0, 0, 0, 0};
    barOffset = new int[]{0, 0};
  }
  
  public ProgressBar2(int elementType, short[] configData, int extraParam) {
    super(elementType, configData, extraParam);
    this.tintColor = -1; this.blinkTimer = 0; this.scalePercent = 100; this.animPhase = 0.0F; Log2.getInstance().setMode(1, getValue(21));
    setVisible(isFlagSet(24));
  }
  
  private float getScale() {
    return this.scalePercent / 100.0F;
  }
  
  public final void setFlashing(boolean flashing) {
    setValueAt(23, flashing ? 1 : 0);
  }
  
  /**
   * Max goes to slot 18 and min to slot 17. Both are narrowed to short.
   */
  public final void setRange(int min, int max) {
    this.values[18] = (short)max;
    this.values[17] = (short)min;
  }
  
  @Override
  public final boolean contains(float x, float y) {
    this.data = this.values;
    short s11 = this.data[18], s10 = this.data[17], s9 = this.data[19];
    ProgressBar2.savedClip[0] = GLLib.getClipX();
    ProgressBar2.savedClip[1] = GLLib.getClipY();
    ProgressBar2.savedClip[2] = GLLib.getClipWidth();
    ProgressBar2.savedClip[3] = GLLib.getClipHeight();
    ProgressBar2.scissorRect[0] = 0; ProgressBar2.scissorRect[1] = 0; ProgressBar2.scissorRect[2] = 0; ProgressBar2.scissorRect[3] = 0; ProgressBar2.barOffset[0] = 0; ProgressBar2.barOffset[1] = 0;int i = 0;
    // n is the filled percentage. For example, value 30 in range 0 to 200 gives 30 * 100 / 200 =
    // 15.
    int n = (s9 * 100) / (s11 - s10);
    if (n < this.data[20]) {
      // below the warning threshold the fill blinks: alpha ramps 0..255..0 over one period
      this.blinkTimer += FrameTimer.getElapsed();
      n = getValue(21);
      if (this.blinkTimer >= n) this.blinkTimer -= n;
      int i2 = this.blinkTimer;
      int k = n / 2;
      if (i2 < k) {
        i = (this.blinkTimer * 255) / (n / 2);
      } else {
        i = ((n - this.blinkTimer) * 255) / (n / 2);
      } }
    else {
      // At or above the threshold, i stays 0, so the fill is drawn with normal blending below.
      i = 0;
    }
    Image image = ScreenManager.getImage(this.data[8]);
    short bgFrame = this.data[9];
    short fillFrame = this.data[11];
    short tipFrame = this.data[14];
    GlBatch.setBlendMode(0);
    GlBatch.setColor(255, 255, 255, 255);
    float offsetX = 0.0F, px = x + offsetX, py = y;
    float drawX = this.bounds.x + px;
    float drawY = this.bounds.y + py;
    // The background frame is drawn unclipped at full scale before any fill.
    Log2.drawFrame(image, bgFrame, drawX, drawY, this.scalePercent, this.scalePercent, 0.0F);
    int ix_current = (int)px; int iy_current = (int)py;
    int scale = this.scalePercent;
    this.data = this.values;
    short s8 = this.data[18], s7 = this.data[17], s6 = this.data[19];
    int _fill_reversed = (this.data[23] == 1) ? 1 : 0;
    // fill ratio in fixed point
    int spaceAfterBar = GLUtil.toFixed(s6 - s7) / (s8 - s7);
    int extraGap = 0;
    // When a tip frame exists and the bar is not full, the tip's frame width is reserved as a gap
    // on each end of the fill.
    if (this.data[14] != -1 && s6 < s8) {
      extraGap = SpriteBank.getSprite(this.data[8], 0).getFrameWidth(this.data[14]);
    }
    switch (this.data[22]) {
      case 0: {
        // This is the horizontal case. For example, width 200, gap 10, half full and scale 100
        // give a fill of (200 - 20) * 0.5 = 90, so the unreversed clip is 10 + 90 = 100 wide.
        int fill = GLUtil.fromFixed((this.data[6] - extraGap * 2) * spaceAfterBar * scale / 100);
        if (_fill_reversed != 0) {
          // When reversed, the clip rectangle is anchored at the scaled right edge and extends
          // left by fill plus gap.
          scratch[0] = ix_current + (int)this.bounds.x + scale * this.data[6] / 100 - fill - extraGap;
          scratch[1] = (int)this.bounds.y + iy_current;
          scratch[2] = extraGap + fill;
          // The clip height is twice slot 7.
          scratch[3] = this.data[7] << 1;
          break;
        } 
        scratch[0] = ix_current + (int)this.bounds.x;
        scratch[1] = (int)this.bounds.y + iy_current;
        scratch[2] = extraGap * scale / 100 + fill;
        scratch[3] = this.data[7] << 1;
        break;
      }
      case 1: {
        // This is the vertical case. The fill is the height times the ratio. When reversed, the
        // rectangle starts at height - fill, so it grows from the bottom.
        int fill = GLUtil.fromFixed(this.data[7] * spaceAfterBar);
        if (_fill_reversed != 0) {
          scratch[0] = ix_current + (int)this.bounds.x;
          scratch[1] = (int)this.bounds.y + this.data[7] - fill + iy_current;
          scratch[2] = this.data[6];
          scratch[3] = fill;
          break;
        } 
        scratch[0] = ix_current + (int)this.bounds.x;
        scratch[1] = (int)this.bounds.y + iy_current;
        scratch[2] = this.data[6];
        scratch[3] = fill;
        break;
      }
      default:
        break;
    } 
    
    // Nothing further is drawn unless the fill rectangle intersects the saved clip.
    if (Log2.intersects(ProgressBar2.scissorRect, ProgressBar2.savedClip[0], ProgressBar2.savedClip[1], ProgressBar2.savedClip[2], ProgressBar2.savedClip[3], scratch[0], scratch[1], scratch[2], scratch[3])) {
      GLLib.setClip(ProgressBar2.scissorRect[0], ProgressBar2.scissorRect[1], ProgressBar2.scissorRect[2], ProgressBar2.scissorRect[3]);
      // While blinking, the tint's RGB is drawn with alpha i and blend mode 4. Otherwise the fill
      // is drawn in plain white.
      if (i > 0) {
        GlBatch.setBlendMode(4);
        GlBatch.setColor(((i << 24 | (this.tintColor & 0xFFFFFF)) >> 16) & 0xFF, ((i << 24 | (this.tintColor & 0xFFFFFF)) >> 8) & 0xFF, (i << 24 | (this.tintColor & 0xFFFFFF)) & 0xFF, ((i << 24 | (this.tintColor & 0xFFFFFF)) >> 24) & 0xFF);
      } else {
        GlBatch.setBlendMode(0);
        GlBatch.setColor(255, 255, 255, 255);
      } 
      // The fill frame is drawn at full size and only the clipped part shows. At min nothing is
      // drawn.
      if (s9 > s10) {
        Log2.drawFrame(image, fillFrame, drawX, drawY, this.scalePercent, this.scalePercent, 0.0F);
      }
      // The clip is restored before the tip, so the tip is not cut by the fill rectangle.
      GLLib.setClip(ProgressBar2.savedClip[0], ProgressBar2.savedClip[1], ProgressBar2.savedClip[2], ProgressBar2.savedClip[3]);
      // The tip appears only while the value is strictly between min and max.
      if (tipFrame != -1 && s9 > s10 && s9 < s11) {
        int tipReversed = (this.data[23] == 1) ? 1 : 0;
        int[] offset = ProgressBar2.barOffset;
        this.data = this.values;
        short s5 = this.data[18], s4 = this.data[17], s3 = this.data[19];
        int reversed = (this.data[23] == 1) ? 1 : 0;
        new StringBuilder(" Div By Zero painting progress bar with values: max: ").append(s5).append("; min: ").append(s4);
        Log2.flush();
        // The ratio and gap are recomputed as for the clip, but here they give an offset relative
        // to the bar. This is the fill's end along x when horizontal, or along y when vertical.
        int i11 = GLUtil.toFixed(s3 - s4) / (s5 - s4);
        int gap = 0;
        if (this.data[14] != -1 && s3 < s5)
          gap = SpriteBank.getSprite(this.data[8], 0).getFrameWidth(this.data[14]); 
        switch (this.data[22]) {
          case 0: {
            int fill = GLUtil.fromFixed((this.data[6] - gap * 2) * i11 * this.scalePercent / 100);
            if (reversed != 0) {
              // When reversed horizontally, the tip sits at the scaled width minus fill and gap.
              // This is the left end of the reversed fill.
              offset[0] = this.data[6] * this.scalePercent / 100 - fill - gap;
              offset[1] = 0;
              break;
            } 
            offset[0] = gap * this.scalePercent / 100 + fill;
            offset[1] = 0;
            break;
          }
          case 1: {
            int fill = GLUtil.fromFixed(this.data[7] * i11);
            if (reversed != 0) {
              offset[0] = 0;
              offset[1] = this.data[7] - fill;
              break;
            } 
            offset[0] = 0;
            offset[1] = fill;
            break;
          }
          default:
            break;
        } 
        // When reversed, -100 is passed instead of the scale percent as the first scale argument.
        Log2.drawFrame(image, tipFrame, drawX + ProgressBar2.barOffset[0], drawY + ProgressBar2.barOffset[1], tipReversed != 0 ? -100.0F : this.scalePercent, this.scalePercent, 0.0F);
      } 
    } 
    return false;
  }
  
  @Override
  public final void getRectOnGui(int[] out, int offsetX, int offsetY) {
    float scale = getScale();
    int ix = (int)(offsetX + this.bounds.x);
    int iy = (int)(offsetY + this.bounds.y);
    Log2.computeFrameBounds(out, ScreenManager.getImage(this.values[8]), this.values[9], ix, iy, scale);
  }
  
  /**
   * The value goes through Log2.clamp with slots 17 and 18 as bounds before it is stored in slot
   * 19.
   */
  public final void setValue(int value) {
    value = Log2.clamp(value, this.values[17], this.values[18]);
    this.values[19] = (short)value;
  }
  
  @Override
  public final int getWidth() {
    // For example, slot 6 = 200 at scalePercent 50 gives 100.
    return (int)(this.values[6] * getScale());
  }
  
  public final short getValue() {
    return this.values[19];
  }
  
  /**
   * This resets scale to 100 percent and animPhase to zero; animPhase is otherwise only set in the
   * constructor.
   */
  public final void resetScale() {
    this.scalePercent = 100; this.animPhase = 0.0F;
  }
}
