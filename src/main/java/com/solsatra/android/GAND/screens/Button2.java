/*
 * Implements an on-screen button that draws a frame image, an optional second sprite and a
 * caption, all configured through a table of short values read by getValue and written by
 * setValueAt by index. reset reads that table to set visibility, an optional tween from an offset
 * start, and, for type 9, a fixed width, height and alignment; it then calls layoutText.
 * layoutText precomputes a text scale or wrapped glyph arrays, and the draw method (contains) uses
 * them. The draw method picks frame, palette and blend settings from the hover, toggle and enable
 * bits in state, and restores any font spacing and offset it changed. updateHover tests the
 * pointer against the bounds grown by 10 pixels and sets the hover bit.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.GuiNode;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;

import java.util.Arrays;

import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
public final class Button2 extends GuiElement {
  /**
   * True only after reset sees type 9. It then makes customWidth, customHeight and customAlign
   * replace the frame image's rectangle for bounds, height and frame drawing.
   */
  private boolean hasCustomLayout;
  private int customWidth;
  private int customHeight;
  private int customAlign;
  /**
   * Static, so one active and one pressed button are shared across all instances; this class only
   * reads and clears them.
   */
  private static Button2 activeButton = null;
  private static Button2 pressedButton = null;

  /**
   * Lets a locked button keep blend mode 0 when drawn, and lets a disabled one still draw its text
   * shadow.
   */
  public boolean sticky;

  private float ratio;

  /**
   * Percentages where 100 means unscaled; several paths skip all scaling math when both parts
   * equal exactly 100.
   */
  Vec2 scale;

  /**
   * Multiplies only the horizontal scale, and only when the frame is drawn without a custom
   * layout.
   */
  private int zoom;

  /**
   * When zero or more, images come from SpriteBank at this index instead of ScreenManager.
   */
  int bankIndex;
  /**
   * Packed 0xRRGGBB, split into channels and combined with alpha when highlighted is set.
   */
  int tint;
  boolean highlighted;
  /**
   * Glyph arrays made by layoutText in text mode 3. Both are rewritten on every draw by
   * setTileIndex, the main one with the caption value and the backup with the shadow value.
   */
  private short[] textShapes;
  private short[] textShapesBackup;
  /**
   * Factor from layoutText applied on top of slot 17's size when drawing; 1 means no shrink.
   */
  private float textScale;
  /**
   * Default 8. layoutText subtracts both margins from the available width, and text mode 2 shifts
   * the caption by (marginLeft + scaled slot 18 - marginRight) >> 1.
   */
  private int marginLeft;
  int marginRight;
  private String text;

  /**
   * Defaults are assigned before reset() because reset reads hasCustomLayout and the margins
   * through layoutText, and may overwrite the custom layout fields for type 9.
   */
  Button2(int type, short[] global, int local) {
    super(type, global, local);

    this.scale = new Vec2(100.0F, 100.0F);
    this.ratio = 0.0F;
    this.zoom = 1;
    this.bankIndex = -1;
    this.tint = 0;
    this.highlighted = false;
    this.hasCustomLayout = false;
    this.customWidth = 0;
    this.customHeight = 0;
    this.customAlign = 0;
    this.textScale = 1.0F;
    this.marginLeft = 8;
    this.marginRight = 8;

    reset();
  }

  /**
   * Chooses the image source by bankIndex; a null result is handled by callers with
   * Log2.reportMissing.
   */
  private Image loadImage(int imageId) {
    return (this.bankIndex >= 0) ?
      SpriteBank.getSprite(imageId, this.bankIndex) :
      ScreenManager.getImage(imageId);
  }

  public static Button2 getActiveButton() {
    return activeButton;
  }

  /**
   * Sets the shared active button to null; the argument does not affect the result.
   */
  public static void releaseActive(Button2 activeControl) {
    activeButton = null;
  }

  public static void releasePressed(Button2 pressedControl) {
    pressedButton = null;
  }

  public static Button2 getPressedButton() {
    return pressedButton;
  }

  /**
   * Bit 1 of state marks hover; setToggled uses bit 2, which isLocked reads, and setEnabled uses
   * bit 4.
   */
  public final void setHovered(boolean enable) {
    this.state = (short)(enable ? (Log2.setFlag(this.state, 1)) : (Log2.clearFlag(this.state, 1)));
  }

  public final void setToggled(boolean enable) {
    this.state = (short)(enable ? (Log2.setFlag(this.state, 2)) : (Log2.clearFlag(this.state, 2)));
  }

  // Renders the button frame, its optional icon and its caption.
  @Override
  public final boolean contains(float x, float y) {
    // A fully transparent button draws nothing. Every path of this method returns false, so
    // callers get no hit result from it.
    if (this.alpha == 0) {
      return false;
    }

    // Slot 6 holds the frame image id; a negative id skips the frame, sprite and caption alike.
    short normal = getValue(6);
    if (normal < 0) {
      return false;
    }

    int xOffset;
    int yOffset;
    // The sprite and caption origin moves by half the scaled custom size; for example, customWidth
    // 200 at scale 100 gives +100. The frame itself is placed by offsetX and offsetY below
    // instead.
    if (this.hasCustomLayout) {
      xOffset = (int)(this.bounds.x + this.customWidth * this.scale.x / 200.0F);
      yOffset = (int)(this.bounds.y + this.customHeight * this.scale.y / 200.0F);
    } else {
      xOffset = (int)this.bounds.x;
      yOffset = (int)this.bounds.y;
    }

    Image img = loadImage(normal);
    if (img == null) {
      Log2.reportMissing();
      return false;
    }
    // Highlight wins and uses the tint. Otherwise an unlocked or sticky button draws white with
    // mode 0, and a locked non-sticky one draws white with mode 2.
    if (this.highlighted) {
      GlBatch.setBlendMode(4);
      GlBatch.setColor(this.tint >> 16 & 0xFF, this.tint >> 8 & 0xFF, this.tint & 0xFF, this.alpha);
    } else if (!this.locked || this.sticky) {
      GlBatch.setBlendMode(0);
      GlBatch.setColor(255, 255, 255, 255);
    } else {
      GlBatch.setBlendMode(2);
      GlBatch.setColor(255, 255, 255, 255);
    }

    boolean hovered = Log2.hasFlag(this.state, 1);

    // The hover bit left by updateHover is only honoured if the pointer is still inside this frame
    // rectangle grown by 10 pixels on every side.
    getRectOnGui(this.scratch, (int)x, (int)y);
    int thres = 10;
    hovered = (hovered && Log2.inRect(InputState.getPointerX(), InputState.getPointerY(), this.scratch[0] - thres, this.scratch[1] - thres, this.scratch[2] + thres, this.scratch[3] + thres));

    boolean customLayout = this.hasCustomLayout;
    short color = getValue(32);

    // Slots 7 and 8 give the default frame and palette. Hovered, enabled and unlocked uses 9 and
    // 10; toggled uses 15 and 16; disabled or locked uses 13 and 14. A slot holding -1 keeps the
    // default.
    short frameIndex = getValue(7);
    short spacing = getValue(8);

    if (isEnabled() && !this.locked) {
      if (hovered) {
        if (getValue(9) != -1)
          frameIndex = getValue(9);
        if (getValue(10) != -1)
          spacing = getValue(10);
      } else if (isLocked()) {
        if (getValue(15) != -1)
          frameIndex = getValue(15);
        if (getValue(16) != -1) {
          spacing = getValue(16);
        }
      } else {
        frameIndex = getValue(7);
        spacing = getValue(8);
      }
    } else {
      if (getValue(13) != -1)
        frameIndex = getValue(13);
      if (getValue(14) != -1) {
        spacing = getValue(14);
      }
    }

    // Slot 32 picks an extra hover or toggle look: 1 draws white at alpha 128 with blend mode 4,
    // and 2 applies a light blue colour.
    if (isEnabled()) {
      if (hovered || isLocked()) {
        if (color == 1) {
          GlBatch.setBlendMode(4);
          GlBatch.setColor(255, 255, 255, 128);
        } else if (color == 2) {
          GlBatch.setBlendMode(4);
          GlBatch.setColor(179, 234, 255, 255);
        }
      }
    }

    int offsetX = 0;
    int offsetY = 0;

    // The palette is changed on the shared Image and put back after drawing, so later users of the
    // same image see its original palette.
    int origSpacing = img.getPalette();
    if (spacing > 0) {
      img.setPalette(spacing);
    }

    // customAlign 0 to 8 picks the anchor so that growth from scaling is pushed left or up. For
    // example, with customWidth 100 and scale.x 120 the growth is 20. Aligns 3 to 5 give offsetX
    // -10, and 6 to 8 give -20. The vertical offset follows the same pattern by align modulo 3.
    if (this.hasCustomLayout) {
      switch (this.customAlign) {
        case 0:
        case 1:
        case 2:
          offsetX = 0;
          break;
        case 3:
        case 4:
        case 5:
          offsetX = 0 - (int)(this.customWidth * (this.scale.x - 100.0F) / 100.0F) / 2;
          break;
        case 6:
        case 7:
        case 8:
          offsetX = 0 - (int)(this.customWidth * (this.scale.x - 100.0F) / 100.0F);
          break;
      }

      switch (this.customAlign)
      {
        case 0:
        case 3:
        case 6:
          offsetY = 0;
          break;
        case 1:
        case 4:
        case 7:
          offsetY = 0 - (int)(this.customHeight * (this.scale.y - 100.0F) / 100.0F) / 2;
          break;
        case 2:
        case 5:
        case 8:
          offsetY = 0 - (int)(this.customHeight * (this.scale.y - 100.0F) / 100.0F);
          break; }

      img.drawFrame(frameIndex, ((int)(this.bounds.x + x) + offsetX), ((int)(this.bounds.y + y) + offsetY), (int)(this.customWidth * this.scale.x / 100.0F), (int)(this.customHeight * this.scale.y / 100.0F));
    }
    else {
      // Without a custom layout the frame is drawn at its native frame size, scaled by zoom times
      // scale.x and by scale.y.
      Log2.drawScaled(img, frameIndex, this.bounds.x + x, this.bounds.y + y, this.zoom * this.scale.x, this.scale.y, 0.0F);
    }

    if (spacing > 0) {
      img.setPalette(origSpacing);
    }

    // Slot 21 names a second image drawn with frame slot 22 at offset (slot 23, slot 24). The
    // offset is scaled by the truncated integer scale; for example, 40 at scale 150 becomes 60.
    if (getValue(21) >= 0) {
      int ballX = getValue(23);
      short ballY = getValue(24);
      Image imgBall = loadImage(getValue(21));

      int scaledBallY;
      if (this.scale.x == 100.0F && this.scale.y == 100.0F) {
        scaledBallY = ballY;
      } else {
        ballX = ballX * (int)this.scale.x / 100;
        scaledBallY = ballY * (int)this.scale.y / 100;
      }
      Log2.drawScaled(imgBall, getValue(22), ballX + (xOffset + x) + offsetX, scaledBallY + (yOffset + y) + offsetY, this.scale.x, this.scale.y, 0.0F);
    }

    // With no caption the method stops here, after the frame and sprite are drawn and before any
    // font is selected.
    String localText = getText();
    if (localText == null) {
      return false;
    }
    this.caption = localText;

    // Custom-layout buttons take their font and spacing from slots 40 to 42, and the others from
    // slots 37 to 39.
    FontManager.selectFont(getValue(this.hasCustomLayout ? 40 : 37));

    GuiNode f = FontManager.getCurrentFont();

    // When not hovered, slot 20 is always used. When hovered, the hover slot is used, falling back
    // to slot 20 if negative. Only a positive value is applied, and the previous spacing is kept
    // in curSpacing for the restore near the end.
    short chosenSpacing;
    if (this.hasCustomLayout) {
      chosenSpacing = getValue(42);
    } else {
      chosenSpacing = getValue(39);
    }
    boolean tmpCustomLayout = this.hasCustomLayout;
    short spacingDisabled = getValue(20);

    if (!hovered) chosenSpacing = spacingDisabled;
    if (hovered) chosenSpacing = chosenSpacing < 0 ? getValue(20) : chosenSpacing;
    int curSpacing = 0;
    if (chosenSpacing > 0) {
      curSpacing = f.getSpacing();
      f.setSpacing(chosenSpacing);
    }

    short marginW = getValue(18);
    short marginH = getValue(19);

    // When scaled, margins scale too, and the extra width is spread as extra per-character offset.
    // For example, reference width 100 at scale 120 with a 4-character caption adds 5 per
    // character. An empty caption is guarded to avoid dividing by zero.
    int offset;
    int marginModH;
    int marginModW;
    if (this.scale.x == 100.0F && this.scale.y == 100.0F)
    { offset = 0;
      marginModH = marginH;
      marginModW = marginW; }
    else
    { marginModW = (int)this.scale.x * marginW / 100;
      marginModH = (int)this.scale.y * marginH / 100;

      offset = f.getOffset();
      f.setText(this.caption);
      int frmWidth = GuiNode.getReferenceWidth();
      if (this.caption.length() > 0) f.setOffset(((int)this.scale.x * frmWidth / 100 - frmWidth) / this.caption.length() + offset); }

    // A shadow is drawn only when flag 33 is set and the button is enabled or sticky.
    boolean useShadow = (isFlagSet(33) && (isEnabled() || this.sticky));

    short dx = getValue(34);
    short dy = getValue(35);
    short shadowSpacing = getValue(36);

    // With this flag, the outline font is used if one exists; otherwise four copies at (±dx, ±dy)
    // imitate an outline. Without it, one copy at (+dx, +dy) is drawn. Spacing is restored after
    // either.
    boolean drawShadow = isFlagSet(this.hasCustomLayout ? 41 : 38);

    // Slot 25 selects the text mode. Mode 1 wraps every frame to GLLib's maximum width; mode 3
    // uses the arrays from layoutText; mode 2 shifts by the margins and applies textScale; any
    // other value draws at the plain origin.
    if (getValue(25) == 1) {
      int wrapWidth = GLLib.getMaxTextWidth();
      short[] arrayOfShort = Log2.wrapText(f, this.caption, wrapWidth, 1, false);
      applyCounterMask(arrayOfShort);

      if (useShadow) {
        int ix = f.getSpacing();
        if (drawShadow) {
          GuiNode shadowFont = FontManager.getOutlineFont();

          if (shadowFont != null) {
            shadowFont.setSpacing(shadowSpacing);
            shadowFont.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW), (int)(yOffset + y + marginModH), 0, -1, 3);
          }
          else {
            f.setSpacing(shadowSpacing);

            f.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH + dy), 0, -1, 3);
            f.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW - dx), (int)(yOffset + y + marginModH - dy), 0, -1, 3);
            f.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW - dx), (int)(yOffset + y + marginModH + dy), 0, -1, 3);
            f.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH - dy), 0, -1, 3);
          }
        } else {
          f.setSpacing(shadowSpacing);
          f.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH + dy), 0, -1, 3);
        }
        f.setSpacing(ix);
      }

      // Blend and colour changes for the caption sit between save and restore, so they do not leak
      // into whatever is drawn next.
      int state = GlBatch.save();

      if ((hovered || isLocked()) && color == 1) {
        GlBatch.setBlendMode(4);
        GlBatch.setColor(255, 255, 255, 255);
      }
      f.draw(this.caption, arrayOfShort, (int)(xOffset + x + marginModW), (int)(yOffset + y + marginModH), 0, -1, 3, (float)getValue(17));

      GlBatch.restore(state);
    } else if (getValue(25) == 3 && this.textShapes != null) {
      GuiNode current = FontManager.getCurrentFont();
      // The glyph arrays carry the per-glyph value in each record, so they are refreshed every
      // draw to match the current hover state.
      setTileIndex(this.textShapesBackup, shadowSpacing);
      setTileIndex(this.textShapes, chosenSpacing);

      if (useShadow) {
        int ix = current.getSpacing();
        if (drawShadow) {
          GuiNode shadowFont = FontManager.getOutlineFont();

          if (shadowFont != null) {
            shadowFont.setSpacing(shadowSpacing);
            shadowFont.draw(this.caption, this.textShapesBackup, (int)(xOffset + x + marginModW), (int)(yOffset + y + marginModH), 0, -1, 3, getValue(17) * this.textScale);
          }
          else {
            current.setSpacing(shadowSpacing);

            f.draw(this.caption, this.textShapesBackup, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH + dy), 0, -1, 3, this.textScale * getValue(17));
            f.draw(this.caption, this.textShapesBackup, (int)(xOffset + x + marginModW - dx), (int)(yOffset + y + marginModH - dy), 0, -1, 3, this.textScale * getValue(17));
            f.draw(this.caption, this.textShapesBackup, (int)(xOffset + x + marginModW - dx), (int)(yOffset + y + marginModH + dy), 0, -1, 3, this.textScale * getValue(17));
            f.draw(this.caption, this.textShapesBackup, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH - dy), 0, -1, 3, this.textScale * getValue(17));
          }
        } else {
          current.setSpacing(shadowSpacing);
          f.draw(this.caption, this.textShapesBackup, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH + dy), 0, -1, 3, this.textScale * getValue(17));
        }
        current.setSpacing(ix);
      }

      int state = GlBatch.save();

      if ((hovered || isLocked()) && color == 1) {
        GlBatch.setBlendMode(4);
        GlBatch.setColor(255, 255, 255, 255);
      }
      if (chosenSpacing > 0) FontManager.getCurrentFont().setSpacing(chosenSpacing);
      f.draw(this.caption, this.textShapes, (int)(xOffset + x + marginModW), (int)(yOffset + y + marginModH), 0, -1, 3, this.textScale * getValue(17));

      GlBatch.restore(state);
    } else if (getValue(25) == 2) {
      if (useShadow) {
        int ix = f.getSpacing();

        if (drawShadow) {
          GuiNode shadowFont = FontManager.getOutlineFont();

          if (shadowFont != null) {
            shadowFont.setSpacing(shadowSpacing);
            shadowFont.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1)), (int)(yOffset + y + marginModH), 3, getValue(17) * this.textScale);
          }
          else {
            f.setSpacing(shadowSpacing);

            f.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1) + dx), (int)(yOffset + y + marginModH + dy), 3, this.textScale * getValue(17));
            f.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1) - dx), (int)(yOffset + y + marginModH - dy), 3, this.textScale * getValue(17));
            f.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1) - dx), (int)(yOffset + y + marginModH + dy), 3, this.textScale * getValue(17));
            f.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1) + dx), (int)(yOffset + y + marginModH - dy), 3, this.textScale * getValue(17));
          }
        } else {
          f.setSpacing(shadowSpacing);
          f.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1) + dx), (int)(yOffset + y + marginModH + dy), 3, this.textScale * getValue(17));
        }
        f.setSpacing(ix);
      }

      int state = GlBatch.save();

      if ((hovered || isLocked()) && color == 1) {
        GlBatch.setBlendMode(4);
        GlBatch.setColor(255, 255, 255, 255);
      }
      if (chosenSpacing > 0) f.setSpacing(chosenSpacing);
      f.draw(this.caption, (int)(xOffset + x + (this.marginLeft + marginModW - this.marginRight >> 1)), (int)(yOffset + y + marginModH), 3, this.textScale * getValue(17));

      GlBatch.restore(state);
    } else {
      if (useShadow) {
        int ix = f.getSpacing();

        if (drawShadow) {
          GuiNode shadowFont = FontManager.getOutlineFont();

          if (shadowFont != null) {
            shadowFont.setSpacing(shadowSpacing);
            shadowFont.draw(this.caption, (int)(xOffset + x + marginModW), (int)(yOffset + y + marginModH), 3, getValue(17) * this.textScale);
          }
          else {
            f.setSpacing(shadowSpacing);

            f.draw(this.caption, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH + dy), 3, this.textScale * getValue(17));
            f.draw(this.caption, (int)(xOffset + x + marginModW - dx), (int)(yOffset + y + marginModH - dy), 3, this.textScale * getValue(17));
            f.draw(this.caption, (int)(xOffset + x + marginModW - dx), (int)(yOffset + y + marginModH + dy), 3, this.textScale * getValue(17));
            f.draw(this.caption, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH - dy), 3, this.textScale * getValue(17));
          }
        } else {
          f.setSpacing(shadowSpacing);
          f.draw(this.caption, (int)(xOffset + x + marginModW + dx), (int)(yOffset + y + marginModH + dy), 3, this.textScale * getValue(17));
        }
        f.setSpacing(ix);
      }

      int state = GlBatch.save();

      if ((hovered || isLocked()) && color == 1) {
        GlBatch.setBlendMode(4);
        GlBatch.setColor(255, 255, 255, 255);
      }
      if (chosenSpacing > 0) f.setSpacing(chosenSpacing);
      f.draw(this.caption, (int)(xOffset + x + marginModW), (int)(yOffset + y + marginModH), 3, this.textScale * getValue(17));

      GlBatch.restore(state);
    }
    // The font offset, spacing and selection are shared state, so each change made above is undone
    // before finishing.
    if (this.scale.x != 100.0F || this.scale.y != 100.0F) {
      f.setOffset(offset);
    }
    if (chosenSpacing > 0) {
      f.setSpacing(curSpacing);
    }

    FontManager.finishText();

    return false;
  }

  /**
   * Fills out as left, top, right, bottom. A custom layout uses its fixed size. Otherwise the
   * frame rectangle of slot 6's image at slot 7's frame is used, and if that image is missing, out
   * is left untouched.
   */
  private void computeBounds(int[] out, float offsetX, float offsetY) {
    short[] arrayOfShort = values;
    if (this.hasCustomLayout) {
      out[0] = (int)offsetX;
      out[1] = (int)offsetY;
      out[2] = (int)(this.customWidth + offsetX);
      out[3] = (int)(this.customHeight + offsetY);
    } else {
      Image normal = loadImage(arrayOfShort[6]);
      if (normal == null) {
        Log2.reportMissing();
      } else {
        Log2.getFrameRect(out, normal, arrayOfShort[7], (int)offsetX, (int)offsetY);
      }
    }
  }

  @Override
  public final void getRectOnGui(int[] out, int xOffset, int yOffset) {
    // Unscaled rectangle; updateHover applies scale itself before testing the pointer.
    computeBounds(out, this.bounds.x + xOffset, this.bounds.y + yOffset);
  }

  // Glyph records are 5 shorts long; replaces the low 12 bits of each record's fifth value.
  private static void setTileIndex(short[] arr, int vTile) {
    // arr[0] holds the record count, and the first write lands at index 5. For example, a count of
    // 2 writes indices 5 and 10, so the array must hold at least 5 × count + 1 entries.
    short length = arr[0];
    int index = 0;
    for (int i = 0; i < length; i++) {
      index += 5;
      arr[index] = (short)(arr[index] & 0xFFFFF000);
      arr[index] = (short)(arr[index] | vTile & 0xFFF);
    }
  }

  /**
   * A scaled button multiplies each edge by the integer scale, even indices by x and odd by y,
   * before translating. For example, (0,0,80,40) at 150 becomes (0,0,120,60). A disabled button
   * reports a hit without touching the hover bit, and hover is cleared while the pointer key is
   * held.
   */
  public final boolean updateHover(float x, float y) {
    if (!isVisible())
    {
      return false;
    }
    if (this.scale.x != 100.0F || this.scale.y != 100.0F) {
      computeBounds(this.scratch, 0.0F, 0.0F);

      for (int i = 0; i < 4; i++) {
        if ((i & 0x1) == 0) {
          this.scratch[i] = this.scratch[i] * (int)this.scale.x / 100;
        } else {
          this.scratch[i] = this.scratch[i] * (int)this.scale.y / 100;
        }
        if ((i & 0x1) == 0) {
          this.scratch[i] = (int)(this.scratch[i] + (this.bounds.x + x));
        } else {
          this.scratch[i] = (int)(this.scratch[i] + (this.bounds.y + y));
        }
      }
    } else {
      getRectOnGui(this.scratch, (int)x, (int)y);
    }

    int thres = 10;
    if (Log2.inRect(InputState.getPointerX(), InputState.getPointerY(), this.scratch[0] - thres, this.scratch[1] - thres, this.scratch[2] + thres, this.scratch[3] + thres)) {
      if (!isEnabled())
      {
        return true;
      }

      if (InputState.isKeyDown(InputState.KEY_POINTER)) {
        setHovered(false);
      } else {
        setHovered(true);
      }
      return true;
    }

    setHovered(false);
    return false;
  }

  @Override
  public final void setOpacity(int value) {
    // Writes the value into both scale percentages rather than any alpha.
    this.scale.x = value;
    this.scale.y = value;
  }

  public final void setFrame(int frame) { setValueAt(7, frame); }
  public final void setHighlighted(boolean on) { this.highlighted = on; }
  public final void setFontColor(int palette) { setValueAt(20, palette); }
  public final void setPressedFontColor(int palette) { setValueAt(39, palette); }

  /**
   * Both branches of each ternary give the same slot, so the layout mode does not change which
   * slot is written.
   */
  public final void setNormalFrame(int val) {
    setValueAt(this.hasCustomLayout ? 6 : 6, (short)val);
  }

  public final void setHoverFrame(int val) {
    setValueAt(this.hasCustomLayout ? 7 : 7, (short)val);
  }

  public final void setDisabledFrame(int val) {
    setValueAt(this.hasCustomLayout ? 9 : 9, (short)val);
  }

  /**
   * A non-negative id from slot 12 takes precedence over the string stored by setText.
   */
  private String getText() {
    int txt_id = getTextId();

    if (txt_id >= 0) {
      return StringTable.getString(txt_id);
    }
    return this.text;
  }

  /**
   * The mask turns any stored short other than -1 into a non-negative id; for example, -2 becomes
   * 65534.
   */
  private int getTextId() {
    short idx = getValue(12);
    if (idx != -1)
      return idx & 0xFFFF;
    return -1;
  }

  /**
   * Remembers the current and outline fonts, switches to this button's font and puts the old ones
   * back at the end. It exits before switching if no font is current.
   */
  private void layoutText() {
    GuiNode normal = FontManager.getCurrentFont();
    GuiNode outline = FontManager.getOutlineFont();
    if (normal == null) {
      return;
    }
    FontManager.selectFont(getValue(this.hasCustomLayout ? 40 : 37));

    GuiNode f = FontManager.getCurrentFont();
    if (f == null)
      return;
    this.textScale = 1.0F;

    short textmode = getValue(25);

    // Mode 2 computes a single uniform shrink. The width loses both margins and |slot 18|, and the
    // height loses 15% per side; for example, height 50 loses (int)7.5 × 2 = 14, leaving 36.
    // textScale is then the smaller of the two ratios, never above 1.
    if (textmode == 2) {
      f.setText(getText());

      int availableWidth = measureWidth();
      int availableHeight = getHeight();

      int paddingY = (int)(availableHeight * 0.15F) * 2;

      availableWidth -= this.marginLeft + this.marginRight;
      availableWidth -= GLUtil.abs(getValue(18));

      availableHeight -= paddingY;

      if (availableWidth > 0 && availableHeight > 0) {
        String str = getText();
        if (str == null) {
          Log2.warn("BUTTON WITHOUT TEXT");
          FontManager.restoreDefaultFonts();

          return;
        }

        int textWidth = measureText();
        // Height is the font scale times scale.y times slot 17, divided by 10000 because both are
        // percentages.
        int textHeight = (int)(FontManager.getCurrentFont().getScale() * (this.scale.y * getValue(17)) / 10000.0F);

        if (str != null && str.length() != 0) {
          double scaleW = 1.0D;
          double scaleH = 1.0D;

          if (textWidth > availableWidth) {
            scaleW = Math.min(1.0D, (double)availableWidth / textWidth);
          }

          if (textHeight > availableHeight) {
            scaleH = Math.min(1.0D, (double)availableHeight / textHeight);
          }

          this.textScale = (float)Math.min(scaleH, scaleW);
        }
      }
    } else if (textmode == 3) {
      String str = getText();

      f.setText(str);

      int availableWidth = measureWidth();
      int availableHeight = getHeight();

      int paddingY = (int)(availableHeight * 0.15F) * 2;

      availableWidth -= this.marginLeft + this.marginRight;
      availableWidth -= GLUtil.abs(getValue(18));

      availableHeight -= paddingY;

      if (availableWidth > 0 && availableHeight > 0) {
        if (getText() == null) {
          Log2.warn("BUTTON WITHOUT TEXT");
          FontManager.restoreFonts(normal, outline);

          return;
        }

        float baseScale = getValue(17) / 100.0F;

        this.textShapes = f.wrap(str, availableWidth, availableHeight, false, baseScale);

        int lines = GuiNode.countLines(this.textShapes);
        int textHeight = (int)(f.getHeightForLines(lines) * baseScale);

        float refScale = baseScale;
        // shrink the text until it fits the available height or is a single line
        while (lines > 1 && availableHeight < textHeight) {

          refScale -= 0.05F;

          this.textShapes = f.wrap(str, measureWidth(), availableHeight, false, refScale);

          lines = GuiNode.countLines(this.textShapes);
          textHeight = (int)(f.getHeightForLines(lines) * refScale);
        }
        this.textScale = refScale / baseScale;

        lines = GuiNode.countLines(this.textShapes);
        int maxLineLength = 0;

        for (int i = 0; i < lines; i++) {
          maxLineLength = GLUtil.max(maxLineLength, GuiNode.getLineLength(this.textShapes, i));
        }

        // The copies give this button its own arrays, and give the backup a separate one, because
        // setTileIndex writes different values into each on every draw.
        this.textShapes = Arrays.copyOf(this.textShapes, this.textShapes.length);

        this.textShapesBackup = Arrays.copyOf(this.textShapes, this.textShapes.length);
      }
    }

    FontManager.restoreFonts(normal, outline);
  }

  /**
   * Measures the reference width after setText, scaled by textScale and slot 17. layoutText sets
   * textScale to 1 before calling this, so it measures at the base size.
   */
  private int measureText() {
    String str = getText();
    FontManager.getCurrentFont().setText(str);
    int textWidth = (int)(GuiNode.getReferenceWidth() * (this.textScale * getValue(17) / 100.0F));
    return textWidth;
  }

  /**
   * Clears the stored string so getText resolves through StringTable, then lays the text out
   * again.
   */
  public final void setTextId(int txt_id) {
    setValueAt(12, (short)txt_id);
    this.text = null;
    layoutText();
  }

  /**
   * Setting slot 12 to -1 makes getText return this string.
   */
  public final void setText(String txt) {
    setValueAt(12, -1);
    this.text = txt;
    layoutText();
  }

  public final void setOffset(int l) { setMarginLeft(l); }

  public final void setMarginLeft(int l) {
    this.marginLeft = l;
    layoutText();
  }

  public final void setMarginRight(int r) {
    this.marginRight = r;
    layoutText();
  }

  /**
   * Frame bounds relative to the button origin, unscaled and without bounds.x or bounds.y.
   */
  public final void fillBounds(int[] dst) {
    computeBounds(dst, 0.0F, 0.0F);
  }

  /**
   * Width is |left| + |right| of the unscaled rectangle times scale.x; for example, edges -20 and
   * 60 at scale 50 give 40. It is 0 when slot 6 is -1.
   */
  public final int measureWidth() {
    int w = 0;
    if (this.values[6] != -1) {
      int[] area = new int[4];
      computeBounds(area, 0.0F, 0.0F);
      w = (int)((Math.abs(area[0]) + Math.abs(area[2])) * this.scale.x / 100.0F);
    }
    return w;
  }

  /**
   * A custom layout returns customHeight without applying scale.y, unlike the frame-based height.
   */
  public final int getHeight() {
    int h = 0;
    if (this.values[6] != -1) {
      if (this.hasCustomLayout) {
        h = this.customHeight;
      } else {
        int[] area = new int[4];
        computeBounds(area, 0.0F, 0.0F);
        h = (int)((Math.abs(area[1]) + Math.abs(area[3])) * this.scale.y / 100.0F);
      }
    }
    return h;
  }

  @Override
  public final float getPosXExact() {
    computeBounds(this.scratch, 0.0F, 0.0F);
    return this.scratch[0] + this.bounds.x;
  }

  public final int getX() { return getXPos(); }
  public final int getY() { return getYPos(); }
  public final int getPosY() { return getYPos(); }
  public final void setSelected(boolean on) { setToggled(on); }

  public final int getXPos() {
    return (int)this.bounds.x;
  }

  public final int getYPos() {
    return (int)this.bounds.y;
  }

  @Override
  public final void setPosXExact(float x) {
    computeBounds(this.scratch, 0.0F, 0.0F);

    float left = this.scratch[0];

    this.bounds.x = x - left;
  }

  @Override
  public final int getWidth() {
    return measureWidth();
  }

  public final boolean isLocked() {
    return Log2.hasFlag(this.state, 2);
  }

  public final boolean isHovered() {
    return Log2.hasFlag(this.state, 1);
  }

  /**
   * Bit 4 is set when disabled, and locking follows it so that a disabled button is also locked.
   */
  public final void setEnabled(boolean enable) {
    this.state = (short)(enable ? (Log2.clearFlag(this.state, 4)) : (Log2.setFlag(this.state, 4)));
    setLocked(!enable);
  }

  public final int getTextKey() {
    return getTextId();
  }

  /**
   * Moves slot 18's value into the right margin and zeroes the slot; for example, 6 plus a margin
   * of 8 gives a margin of 14.
   */
  public final void moveMarginRight() {
    short i = getValue(18);
    setValueAt(18, 0);
    setMarginRight(i + this.marginRight);
  }

  /**
   * Restores the margins and text, and sets visibility from flag 11. With flag 26, it shifts
   * bounds by slots 27 and 28 and tweens them to (slot 2, slot 3). The tween uses duration slot 29
   * and delay slot 30, and runs only when easing slot 31 is zero or more.
   */
  @Override
  public final void reset() {
    super.reset();

    this.marginLeft = 8;
    this.marginRight = 8;
    this.text = null;

    setVisible(isFlagSet(11));
    setHovered(false);

    if (isFlagSet(26)) {
      this.bounds.x += getValue(27);
      this.bounds.y += getValue(28);

      Position dst = new Position(getValue(2), getValue(3), 0.0F);

      short delay = getValue(30);
      short duration = getValue(29);
      short easeInOut = getValue(31);
      if (easeInOut >= 0) {
        Tweener.moveTo(this.bounds, dst, easeInOut, duration, delay);
      }
    }

    // Type 9 switches to the fixed layout, reusing slots 37 to 39 as width, height and alignment.
    if (this.type == 9) {
      this.hasCustomLayout = true;

      this.customWidth = getValue(37);
      this.customHeight = getValue(38);
      this.customAlign = getValue(39);
    }

    // Runs last so the text layout sees the restored margins and any custom size.
    layoutText();
  }
}
