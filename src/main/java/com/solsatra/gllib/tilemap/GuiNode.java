/*
 * Draws bitmap-font text, measures it and wraps it into a line table, using frames of the
 * inherited Image as glyphs. setCharMap builds a hashed character-to-frame map and derives glyph
 * height, baseline, line spacing and space width from frame crops, and mapChar and getAdvance then
 * turn each character into a frame and its width. Single strings go through drawTextFlags to
 * drawTextCore, which aligns by anchor using measureText, may draw a four-copy outline, then walks
 * the characters, handling control codes and backslash escapes for palette, bold and underline.
 * wrapText fills a shared static line table that drawPage and drawTableLines hand to
 * drawTableLinesCore, which draws one line at a time by narrowing the static
 * rangeStart/rangeEnd/rangeLimit. Range, scratch buffer, measured sizes and the line table are
 * static and shared by all instances, so each measure or draw must finish before the next begins,
 * and a later wrapText overwrites any table a caller still holds.
 */
package com.solsatra.gllib.tilemap;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.settings.FeatureFlags;

public final class GuiNode
  extends Image
{
  /**
   * Character skipped when measuring and drawing; wrapText treats it like a space, as a break
   * point that adds no width.
   */
  private static char ignoreChar = '|';
  /**
   * Pixel distance of each of the four diagonal copies drawOutline draws.
   */
  private static int outlineOffset = 1;
  /**
   * -1 means from index 0 (rangeStart) or to the full length (rangeEnd); drawTableLinesCore and
   * drawOutline set these per line and reset them afterwards.
   */
  private static int rangeStart = -1;
  private static int rangeEnd = -1;
  /**
   * Caps the end index in drawTextCore only, not in measureText; -1 means no cap.
   */
  private static int rangeLimit = -1;
  /**
   * Reused between calls; it grows when needed and is never shrunk.
   */
  private static char[] scratchBuf;
  /**
   * When set, drawTextCore copies the range into scratchBuf between palette codes and passes it to
   * GLLib.processChars before drawing.
   */
  private static boolean useScratch = false;
  /**
   * While set, palette codes and palette escapes are consumed but no longer change the palette;
   * drawOutline sets it so all four copies stay in the outline color.
   */
  private static boolean colorDisabled = false;
  /**
   * Palette that code 1 followed by 0xFF switches back to; set by drawTextCore when restorePalette
   * is true and by drawTableLinesCore.
   */
  private static int savedPalette;
  private int glyphHeight;
  private int lineSpacing;
  private int charSpacing;
  private int spaceWidth;
  /**
   * Negated crop Y of frame 0; added to y so the given y is the top of the glyph box and not the
   * baseline.
   */
  private int baselineOffset;
  /**
   * Flat (char, frame) pairs grouped by bucket; charMapIndex[b] is the offset of bucket b's first
   * pair, and its last entry is the total array size.
   */
  private int[] charMapInts;
  private int[] charMapIndex;
  /**
   * Widest line of the last measureText, minus one trailing charSpacing.
   */
  private static int textWidth;
  /**
   * glyphHeight plus lineSpacing + glyphHeight for each newline in the last measured range.
   */
  private static int totalHeight;
  /**
   * Shared line table returned by wrapText; it is allocated once with
   * FeatureFlags.requestTimeoutMs slots and overwritten by every call.
   */
  private static short[] tempShorts;
  private short charMapBuckets;
  private boolean unusedFlag = false;
  private int unusedCounter = 0;
  /**
   * Toggled by escapes while drawing and kept after the call; only drawTableLinesCore restores
   * them.
   */
  private boolean underline = false;
  private boolean bold = false;
  
  // A line table entry holds start, length, width, height and, with per-line styles, a flags word.
  public static final int getLineEntrySize() { return FeatureFlags.rememberLogin ? 5 : 4; }
  
  /**
   * Does anything only while hasExtraFlag(16777216) holds. Palette type 1 switches to blend mode 5
   * and tints with the palette's packed RGB, e.g. 0x336699 gives (51, 102, 153); any other type
   * resets to blend 0 and a white tint, and tintA is kept.
   */
  private void applyPaletteTint() {
    if (hasExtraFlag(16777216)) {
      if (getPaletteType(0, getPalette()) == 1) {
        GlBatch.setBlend(5);
        int color = getPaletteValue(0, getPalette());
        GlBatch.setTint(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, GlBatch.tintA);
      } else {
        GlBatch.setBlend(0);
        GlBatch.setTint(255, 255, 255, GlBatch.tintA);
      }
    }
  }
  

  public static final int getTextWidth()
  {
    return textWidth;
  }
  
  private static char charAt(String text, char[] chars, int index)
  {
    // The string takes precedence, so chars is read only when text is null.
    return text != null ? text.charAt(index) : chars[index];
  }
  
  /**
   * Works through the same characters drawTextCore draws so that anchoring matches: glyph widths,
   * spaces, newlines and the bold extra pixel. rangeLimit is not applied here.
   */
  private void measureText(String text, char[] chars)
  {
    if (text == null && chars == null) return;
    textWidth = 0;
    
    totalHeight = glyphHeight;
    
    int start;
    if (rangeStart >= 0) { start = rangeStart;
    } else {
      start = 0;
    }
    int end = text != null ? (
      rangeEnd >= 0 ? rangeEnd : text.length()) : 
      rangeEnd >= 0 ? rangeEnd : chars.length;
    
    boolean isBold = bold;
    int lineWidth = 0;
    
    for (int pos = start; pos < end; pos++) {
      int ch = charAt(text, chars, pos);
      // An escape takes the next character too; "\^" flips bold for the width count, and only a
      // doubled backslash falls through to be counted as a glyph.
      if (FeatureFlags.bloomEnabled && ch == 92) {
        pos++;
        if (charAt(text, chars, pos) == 94) {
          isBold = !isBold;
        }
        if (charAt(text, chars, pos) != '\\') {
          continue;
        }
      } else if (ch == ignoreChar) {
        continue;
      } else if (ch <= 32) {
        if (ch == ignoreChar) {
          continue;
        }
        if (ch == 32) {
          lineWidth += spaceWidth;
          if (FeatureFlags.skipIntro) {}
          continue;
        }
        // A newline closes the line: the widest line so far is kept and the height grows by one
        // line.
        if (ch == 10) {
          if (FeatureFlags.skipIntro) {}
          if (lineWidth > textWidth) {
            textWidth = lineWidth;
          }
          totalHeight += lineSpacing + glyphHeight;
          lineWidth = 0;
          continue;
        }
        // Code 1 is followed by a palette byte that adds no width.
        if (ch == 1) {
          pos++;
          continue;
        }
        // Other control characters add nothing; code 2 makes the next character a raw frame index
        // that is not passed through mapChar.
        if (ch != 2) {
          continue;
        }
        pos++;
        ch = charAt(text, chars, pos);
      } else {
        ch = mapChar(ch);
      }
      if (FeatureFlags.trialMode) {}
      // Each glyph adds its advance plus charSpacing, and bold adds one more; advance 5 with
      // spacing 1 in bold gives 7.
      lineWidth += getAdvance(ch);
      lineWidth += charSpacing;
      if (FeatureFlags.skipIntro) {}
      if (Math.abs(0) > 0) {}
      if (isBold) lineWidth++;
    }
    if (FeatureFlags.skipIntro) {}
    if (lineWidth > textWidth) {
      textWidth = lineWidth;
    }
    // Removes the spacing after the last glyph: "AB" with advances 5 and 6 and spacing 1 measures
    // 5+1+6+1 = 13, stored as 12.
    if (textWidth > 0) {
      textWidth -= charSpacing;
    }
  }
  
  /**
   * Draws the range four times, offset diagonally by outlineOffset, in the outline palette with
   * color codes turned off and scratch copying off, then restores palette, flags and range. The
   * outline copies are drawn with skipAlign set, so the x and y the caller has already aligned are
   * used unchanged.
   */
  private void drawOutline(String text, char[] chars, int x, int y, int start, int end, int outlineColor)
  {
    boolean savedUseScratch = useScratch;
    boolean savedColorDisabled = colorDisabled;
    colorDisabled = false;
    int savedPalette = getPalette();
    setPalette(outlineColor);
    
    useScratch = false;
    setColorEnabled(false);
    int prevStart = rangeStart;
    int prevEnd = rangeEnd;
    rangeStart = start;
    rangeEnd = end;
    // Outline color -1 keeps these calls from drawing another outline.
    drawTextCore(text, chars, x - outlineOffset, y - outlineOffset, 0, -1, false, false, true);
    drawTextCore(text, chars, x - outlineOffset, y + outlineOffset, 0, -1, false, false, true);
    drawTextCore(text, chars, x + outlineOffset, y + outlineOffset, 0, -1, false, false, true);
    drawTextCore(text, chars, x + outlineOffset, y - outlineOffset, 0, -1, false, false, true);
    rangeStart = prevStart;
    rangeEnd = prevEnd;
    setColorEnabled(!savedColorDisabled);
    useScratch = savedUseScratch;
    setPalette(savedPalette);
  }
  
  private void drawTextFlags(String text, char[] chars, int x, int y, int anchor, int outlineColor, boolean restorePalette, boolean measure)
  {
    // chars is passed as null, so only the string is drawn.
    drawTextCore(text, null, x, y, anchor, outlineColor, restorePalette, measure, false);
  }
  
  /**
   * Draws the current range at x, y. Unless skipAlign is set, it first adds baselineOffset and
   * shifts x and y by the measured size for the anchor bits. It then draws glyph by glyph,
   * tracking palette, bold and underline as codes and escapes come up.
   */
  private void drawTextCore(String text, char[] chars, int x, int y, int anchor, int outlineColor, boolean restorePalette, boolean measure, boolean skipAlign)
  {
    boolean hasText = text != null;
    if (text == null && chars == null)
      return;
    // skipAlign is used by drawOutline so that the baseline and anchor shifts are not applied
    // twice.
    if (!skipAlign) {
      y += baselineOffset;
      if (FeatureFlags.skipIntro) {}
      if (measure) {
        measureText(text, chars);
      }
      // Bit 0x8 moves the text left by its full width and bit 0x1 by half of it, so a width of 40
      // with 0x1 gives x - 20; bits 0x20 and 0x2 do the same vertically with totalHeight.
      if ((anchor & 0x2B) != 0) {
        // If the text was already measured above, it is not measured twice.
        if (!measure) {
          measureText(text, chars);
        }
        if (FeatureFlags.skipIntro) {}
        if ((anchor & 0x8) != 0) {
          x -= textWidth;
        }
        else if ((anchor & 0x1) != 0) {
          x -= (textWidth >> 1);
        }
        if ((anchor & 0x20) != 0) {
          y -= totalHeight; }
        else if ((anchor & 0x2) != 0) {
          y -= (totalHeight >> 1);
        }
      }
    }
    if (restorePalette) {
      savedPalette = getPalette();
    }
    int start;
    if (rangeStart >= 0) { start = rangeStart;
    } else {
      start = 0;
    }
    int end;
    if (hasText) { 
      if (rangeEnd >= 0) { end = rangeEnd;
      } else {
        end = text.length(); 
      }
    } else
    {
      if (rangeEnd >= 0) { end = rangeEnd;
      } else {
        end = chars.length;
      } 
    }
    
    // rangeLimit can cut a line short, which lets a caller reveal text one character at a time.
    if ((rangeLimit >= 0) && (end > rangeLimit)) { end = rangeLimit;
    }
    
    // An empty range returns before any palette or tint change.
    if (end <= start)
      return;
    char[] buf;
    String str;
    if (useScratch) {
      // Copy the range into the scratch buffer between two codes that select the current palette.
      int size = end - start + 4;
      if (scratchBuf == null) {
        scratchBuf = new char[GLUtil.max(1024, size)];
      }
      if (scratchBuf.length < size) {
        scratchBuf = new char[size];
      }
      if (chars == null) {
        // The copy starts at slot 2, and text is set to null so that charAt reads the buffer.
        text.getChars(start, end, scratchBuf, 2);
        text = null;
        buf = scratchBuf;
      } else {
        GLLib.arrayCopy(chars, start, scratchBuf, 2, end - start);
        buf = scratchBuf;
      }
      // For a 10-character range, size is 14 and the buffer holds [1, palette, c0..c9, 1,
      // palette].
      scratchBuf[0] = '\001';
      scratchBuf[1] = (char) getPalette();
      scratchBuf[size - 2] = '\001';
      scratchBuf[size - 1] = (char) getPalette();
      start = 0;
      end = size;
      GLLib.processChars(buf, end, true, true);
      str = text;
    }
    else
    {
      str = text;
      buf = chars;
    }
    // The outline is drawn before the glyphs so that the fill covers it.
    if (outlineColor != -1) {
      drawOutline(str, buf, x, y, start, end, outlineColor);
    }
    applyPaletteTint();
    
    // offsetX returns to x at every newline.
    int offsetX = x;
    for (int pos = start; pos < end; pos++) {
      char ch = charAt(str, buf, pos);
      int glyph;
      // Backslash escapes are recognized only when FeatureFlags.bloomEnabled is set; otherwise a
      // backslash is an ordinary glyph.
      if (!FeatureFlags.bloomEnabled || ch != '\\') {
        if (ch == ignoreChar) {
          continue;
        }
        if (ch > ' ') {
          glyph = mapChar(ch);
        } else {
          if (ch == ' ') {
            // Centers the underscore frame within the space: spaceWidth 4 and an underscore
            // advance of 2 put it 1 pixel in.
            if (underline) {
              int line = mapChar(95);
              drawFrame(line, offsetX + (spaceWidth - getAdvance(line) >> 1), y);
            }
            offsetX += spaceWidth;
            if (FeatureFlags.skipIntro) {}
            continue;
          }
          if (ch == '\n') {
            if (FeatureFlags.skipIntro) {}
            y += lineSpacing + glyphHeight;
            offsetX = x;
            continue;
          }
          // The next character is a palette index. It is applied when it is below the frame
          // palette count and color is on, and 0xFF switches back to savedPalette.
          if (ch == '\001') {
            pos++;
            char palIdx = charAt(str, buf, pos);
            if ((palIdx < getFramePaletteCount()) && 
              (!colorDisabled)) {
              setPalette(palIdx);
              applyPaletteTint();
            }
            if ((palIdx == '\u00ff') && (!colorDisabled)) {
              setPalette(savedPalette);
              applyPaletteTint();
            }
            continue;
          }
          if (ch != '\002') {
            continue;
          }
          pos++;
          glyph = charAt(str, buf, pos);
        }
      } else {
        // "\_" toggles underline, "\^" toggles bold, "\\" draws a backslash, and any other
        // character selects palette (character - 48), so "\3" selects palette 3; the escape is
        // consumed even while color is disabled.
        pos++;
        char next = charAt(str, buf, pos);
        if (next == '_') {
          underline = (!underline);
          continue;
        } else if (next == '^') {
          bold = (!bold);
          continue;
        } else if (next != '\\') {
          int palIdx = next & 0xFF;
          if (!colorDisabled) {
            palIdx -= 48;
            setPalette(palIdx);
            applyPaletteTint();
          }
          continue;
        }
        glyph = mapChar(next);
      }
      if (FeatureFlags.trialMode) {}
      // Bold draws the glyph a second time one pixel to the right and widens the advance by 1,
      // which matches measureText.
      drawFrame(glyph, offsetX, y);
      if (underline) {
        int line = mapChar(95);
        // The underscore is centered under the glyph's advance.
        drawFrame(line, offsetX + (getAdvance(glyph) - getAdvance(line) >> 1), y);
      }
      if (bold) {
        offsetX++;
        drawFrame(glyph, offsetX, y);
      }
      offsetX += getAdvance(glyph);
      offsetX += charSpacing;
      if (FeatureFlags.skipIntro) {}
    }
    
    // Resets the blend mode and tint that a tinted palette may have left.
    if (getPaletteType(0, getPalette()) == 1) {
      GlBatch.setBlend(0);
      GlBatch.setTint(255, 255, 255, GlBatch.tintA);
    }
    // Keeps palette escapes in the text from changing the palette after the call.
    if (restorePalette) {
      setPalette(savedPalette);
    }
  }
  
  /**
   * Draws lines firstLine up to firstLine + visCount of a wrapText table. visCount -1 means every
   * line, and the count is clamped to the lines that remain. Vertical anchoring uses the whole
   * block; horizontal anchoring uses each line's stored width.
   */
  private void drawTableLinesCore(String text, short[] lines, int x, int y, int firstLine, int visCount, int anchor, int charLimit, int outlineColor)
  {
    short count = lines[0];
    if (visCount == -1) {
      visCount = count;
    }
    if (firstLine + visCount > count) {
      visCount = count - firstLine;
    }
    
    // Sums the heights of the first visCount entries of the table: heights 10, 10 and 12 with
    // lineSpacing 2 give 36.
    int blockHeight = getLineHeight(lines, 0);
    for (int line = 1; line < visCount; line++)
      blockHeight += getLineHeight(lines, line) + lineSpacing;
    if ((anchor & 0x20) != 0) {
      y -= blockHeight; }
    else if ((anchor & 0x2) != 0) {
      y -= (blockHeight >> 1);
    }
    savedPalette = getPalette();
    boolean savedBold = bold;
    boolean savedUnderline = underline;
    
    // Counts charLimit characters from the end of the line before firstLine. If that line starts
    // at 20 with length 15 and charLimit is 8, characters from index 43 on are not drawn in any
    // line.
    if (charLimit >= 0) {
      int limitStart = 0;
      if (firstLine > 0) {
        limitStart = getLineStart(lines, firstLine - 1) + getLineLength(lines, firstLine - 1);
      }
      rangeLimit = limitStart;
      rangeLimit = (limitStart + charLimit);
    }
    
    // Only lines near the visible clip area are drawn.
    int clipTop = (int)(GLLib.getClipY() * GLLib.viewScale / GlBatch.getCameraZoom());
    // The clip is converted into text coordinates by viewScale / zoom and widened by blockHeight
    // on each side.
    int clipBottom = (int)(clipTop + GLLib.getClipHeight() * GLLib.viewScale / GlBatch.getCameraZoom());
    int minY = clipTop - blockHeight;
    int maxY = clipBottom + blockHeight;
    for (int line = firstLine; line < firstLine + visCount; line++) {
      rangeStart = getLineStart(lines, line);
      rangeEnd = (rangeStart + getLineLength(lines, line));
      // A line that begins with its hard newline skips it, so the newline does not move y a second
      // time.
      if ((rangeStart < text.length()) && (text.charAt(rangeStart) == '\n')) {
        rangeStart += 1;
      }
      // The first line moves down only by how much taller it is than glyphHeight; each later line
      // moves down by lineSpacing plus its height.
      y += (line == firstLine ? getLineHeight(lines, line) - glyphHeight : lineSpacing + getLineHeight(lines, line));
      // Lines above minY still advance y but are not drawn; the loop stops at the first line below
      // maxY.
      if (y >= minY) {
        if (y > maxY) { break;
        }
        int lineX;
        if ((anchor & 0x2B) != 0) {
          if ((anchor & 0x8) != 0) {
            lineX = x - getLineWidth(lines, line);
          } else if ((anchor & 0x1) != 0) {
            lineX = x - (getLineWidth(lines, line) >> 1);
          } else {
            lineX = x;
          }
          if (FeatureFlags.skipIntro) {}
        } else {
          lineX = x;
        }
        
        // Restores the style saved for this line: bit 0x1000 is bold, 0x2000 is underline and the
        // low 12 bits are the palette, in the format wrapText writes.
        if (FeatureFlags.rememberLogin) {
          int savedFlags = getLineFlags(lines, line);
          bold = ((savedFlags & 0x1000) != 0);
          underline = ((savedFlags & 0x2000) != 0);
          int palWord = savedFlags & 0xFFF;
          setPalette(palWord);
        }
        
        // Anchor 0 is passed because alignment was already applied for this line.
        drawTextCore(text, null, lineX, y, 0, outlineColor, false, true, false);
      }
    }
    
    // Clears the ranges so that later single-string draws use whole strings.
    rangeStart = (rangeEnd = rangeLimit = -1);
    setPalette(savedPalette);
    if (FeatureFlags.rememberLogin) {
      bold = savedBold;
      underline = savedUnderline;
    }
  }
  private static int getLineStart(short[] lines, int line) { return lines[(getLineEntrySize() * line + 1)]; }
  public static int getLineLength(short[] lines, int line) { return lines[(getLineEntrySize() * line + 2)]; }
  public static final int getLineCount(short[] lines) { return lines[0]; }
  public static final int getLineWidth(short[] lines, int line) { return lines[(getLineEntrySize() * line + 3)]; }
  /**
   * Stores the inverse, so true turns palette codes back on.
   */
  private static void setColorEnabled(boolean enabled) { colorDisabled = (!enabled); }
  public static void setUseScratch(boolean enabled) { useScratch = enabled; }
  private static int getLineFlags(short[] arr, int idx) { return arr[(getLineEntrySize() * idx + 5)]; }
  private static int getLineHeight(short[] arr, int idx) { return arr[(getLineEntrySize() * idx + 4)]; }
  public static void setSeparatorChar(char ch) { ignoreChar = ch; }
  private static boolean rightToLeft;
  /** Texts of the current language run right to left (their characters are laid out reversed). */
  public static void setRightToLeft(boolean enabled) { rightToLeft = enabled; }
  
  private final int heightOf(int ch) {
    if (FeatureFlags.skipIntro) {}
    return glyphHeight;
  }
  
  private final int getAdvance(int frame) {
    if (FeatureFlags.skipIntro) {}
    // A glyph's advance is crop X index 0 of its frame.
    return getFrameCropX(frame, 0);
  }
  
  public final int getFontHeight() { return glyphHeight; }
  
  public final int getSpaceWidth() { return spaceWidth; }
  
  public final int getSpacing() { return charSpacing; }
  
  public final int getLineHeight() { return glyphHeight; }
  
  public final int getLineSpacing() { return lineSpacing; }
  
  /** Lines table of a layout: the same table drawPage takes. */
  public final void draw(String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor)
  {
    drawPage(text, lines, x, y, firstLine, lineCount, anchor);
  }

  public final void draw(String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor, float zoom)
  {
    drawPage(text, lines, x, y, firstLine, lineCount, anchor, zoom);
  }

  /** Lines drawn scaled by percent (100 = 1:1). */
  public final void drawPage(String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor, int percent)
  {
    // 150 percent becomes zoom 1.5.
    drawPage(text, lines, x, y, firstLine, lineCount, anchor, percent / 100.0F);
  }

  public final short[] wrap(String text, int width, int height, boolean breakAnywhere, float zoom)
  {
    return wrapText(text, width, height, breakAnywhere, zoom);
  }

  public static final int countLines(short[] lines) { return getLineCount(lines); }

  public static final int getMeasuredWidth() { return getTextWidth(); }

  /** Width of the text given to the last measureString/setText. */
  public static final int getReferenceWidth() { return getTextWidth(); }

  public final void setText(String text) { measureString(text); }

  public final int getHeightForLines(int lineCount) { return getLinesHeight(lineCount); }

  /** Extra advance added after every character (the character spacing). */
  public final int getOffset() { return getSpacing(); }

  public final void setOffset(int offset) { setSpacing(offset); }

  /** Text style: bit 0 bold, bit 1 underline (0 plain). */
  public final void setStyle(int style)
  {
    bold = (style & 1) != 0;
    underline = (style & 2) != 0;
  }

  public final void resetStyle()
  {
    bold = false;
    underline = false;
  }

  public final void computeLineSpacing()
  {
    // Line spacing is the difference between crop Y values 2 and 1 of frame 0.
    lineSpacing = (getFrameCropY(0, 2) - getFrameCropY(0, 1));
  }
  
  public final void drawString(String text, int x, int y, int anchor)
  {
    drawString(text, x, y, anchor, true);
  }

  /** Text scaled by percent (100 = 1:1). */
  public final void drawString(String text, int x, int y, int anchor, int percent)
  {
    draw(text, x, y, anchor, percent / 100.0F);
  }

  public final void drawString(String text, int x, int y, int anchor, float percent)
  {
    draw(text, x, y, anchor, percent / 100.0F);
  }

  /** Height of the font's glyphs (text heights are scaled from it). */
  public final int getScale() { return getFontHeight(); }
  
  public final void drawString(String text, int x, int y, int anchor, boolean flag)
  {
    // Draws with restorePalette and measure set and no outline.
    drawTextFlags(text, null, x, y, anchor, -1, true, true);
  }
  
  /**
   * Sets the camera zoom for the duration of the draw and divides the coordinates by it, so with
   * viewScale 1 and zoom 2, x 100 is drawn at 50 in zoomed units; the previous zoom is restored
   * afterwards.
   */
  public final void draw(String text, int x, int y, int anchor, float zoom)
  {
    float savedZoom = GlBatch.getCameraZoom();
    GlBatch.setCameraZoom(zoom);
    drawTextFlags(text, null, (int)(x * GLLib.viewScale / zoom), 
      (int)(y * GLLib.viewScale / zoom), anchor, -1, true, true);
    GlBatch.setCameraZoom(savedZoom);
  }
  
  public final void drawPage(String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor)
  {
    drawTableLines(text, lines, x, y, firstLine, lineCount, anchor, -1);
  }
  
  public final void drawPage(String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor, float zoom)
  {
    float savedZoom = GlBatch.getCameraZoom();
    GlBatch.setCameraZoom(zoom);
    // Same zoom handling as draw, applied to a whole page of lines.
    drawTableLinesCore(text, lines, (int)(x * GLLib.viewScale / zoom), (int)(y * GLLib.viewScale / zoom), firstLine, lineCount, anchor, -1, -1);
    GlBatch.setCameraZoom(savedZoom);
  }
  
  public final void drawTableLines(String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor, int charLimit)
  {
    drawTableLinesCore(text, lines, x, y, firstLine, lineCount, anchor, charLimit, -1);
  }
  
  public final short[] wrapText(String text, int width, int height, float zoom)
  {
    return wrapText(text, width, height, false, zoom);
  }
  

  /**
   * Splits text into lines no wider than width / zoom and writes an entry for each into the shared
   * tempShorts, which it returns. With FeatureFlags.rememberLogin each entry also records the
   * style that is active at the line's start. Slot 0 ends up as pos / entry size; integer division
   * drops the leading count slot.
   */
  public final short[] wrapText(String text, int width, int height, boolean breakAnywhere, float zoom)
  {
    if (tempShorts == null)
      tempShorts = new short[FeatureFlags.requestTimeoutMs];
    int maxWidth = (int)(width / zoom);
    int length = text.length();
    short lineWidth = 0;
    short lineStart = 0;
    short pos = 1;
    int lineHeight = this.glyphHeight;
    short lastBreak = 0;
    // Style at the last break point, so that rewinding to that break also rewinds the style.
    boolean breakBold = bold;
    boolean breakUnderline = underline;
    int breakPalette = getPalette();
    int hasBreak = 0;
    short wordWidth = 0;
    boolean curBold = bold;
    boolean curUnderline = underline;
    int curPalette = getPalette();
    int lineFlags = 0;
    if (FeatureFlags.rememberLogin) {
      GLLib.syncState();
      // Flags word: the low 12 bits hold the palette, 4096 bold and 8192 underline, the same
      // format drawTableLinesCore reads.
      lineFlags = (curUnderline ? 8192 : 0) | (curPalette & 0xFFF | (curBold ? 4096 : 0));
    }
    int index = 0;
    while (index < length) {
      char ch = text.charAt(index);
      int advance = getAdvance(mapChar(ch));
      int charHeight = heightOf(mapChar(ch));
      if (lineHeight >= charHeight) {
        charHeight = lineHeight;
      }
      step: {
        // Spaces and ignoreChar are break points and are handled in the else branch below.
        if ((ch != ' ') && (ch != ignoreChar)) {
          // An escape consumes the next character and adds no width; palette and underline are
          // tracked only with rememberLogin.
          if ((FeatureFlags.bloomEnabled) && (ch == '\\')) {
            index++;
            char next = text.charAt(index);
            if (next == '^') {
              curBold = !curBold;
            } else if (FeatureFlags.rememberLogin) {
              if (next == '_') {
                curUnderline = !curUnderline;
              } else {
                int palIdx = (next & 0xFF) - 48;
                if (palIdx < getFramePaletteCount()) {
                  curPalette = palIdx;
                }
              }
            }
          } else if (ch == '\n') {
            // A hard newline closes the line without counting itself in the length; the next line
            // starts after it.
            tempShorts[pos++] = lineStart;
            tempShorts[pos++] = (short)(index - lineStart);
            tempShorts[pos++] = lineWidth;
            tempShorts[pos++] = (short) charHeight;
            lineStart = (short)(index + 1);
            lineWidth = 0;
            charHeight = this.glyphHeight;
            if (FeatureFlags.rememberLogin) {
              tempShorts[pos] = (short) lineFlags;
              GLLib.syncState();
              lineFlags = curPalette & 0xFFF | (curBold ? 4096 : 0) | (curUnderline ? 8192 : 0);
              pos++;
            }
            if (FeatureFlags.skipIntro) {}
            hasBreak = 0;
          } else {
            // Code 1 skips its palette byte and other control characters are skipped, none of them
            // adding width; after code 2 the next character's advance is taken directly as a
            // frame.
            if (ch < ' ') {
              if (ch != '\002') {
                if (ch == '\001') {
                  index++;
                }
                break step;
              }
              index++;
              ch = text.charAt(index);
              advance = getAdvance(ch);
            }
            int charWidth;
            if (ch == ' ') {
              charWidth = this.spaceWidth;
            } else {
              // Same width as drawing: charSpacing plus the advance, plus 1 in bold.
              charWidth = charSpacing + advance;
            }
            if (FeatureFlags.skipIntro) {}
            if (curBold) {
              charWidth++;
            }
            wordWidth = (short)((short) charWidth + wordWidth);
            lineWidth = (short)((short) charWidth + lineWidth);
            // The first character that takes the line past maxWidth closes it.
            if (lineWidth > maxWidth) {
              // Break inside the word when allowed or when no earlier break point exists.
              boolean splitWord = breakAnywhere || hasBreak == 0;
              int extra = 0;
              short entryWidth;
              // index steps back by one so the overflowing character is processed again as the
              // first character of the next line. If characters 0 to 5 fit and character 6
              // overflows, the entry holds length 6 and the next line starts at 6.
              if (splitWord) {
                entryWidth = (short)(lineWidth - (short) charWidth);
                lastBreak = 0;
                index--;
                extra = 1;
                wordWidth = 0;
              } else {
                entryWidth = (short)(lineWidth - (short) this.spaceWidth);
                index = lastBreak;
              }
              hasBreak = 0;
              tempShorts[pos++] = lineStart;
              tempShorts[pos++] = (short)(extra + (index - lineStart));
              tempShorts[pos++] = (short)(entryWidth - wordWidth);
              tempShorts[pos++] = (short) charHeight;
              if (splitWord) {
                wordWidth = 0;
                breakPalette = curPalette;
                breakUnderline = curUnderline;
              } else {
                curBold = breakBold;
              }
              if (FeatureFlags.rememberLogin) {
                tempShorts[pos++] = (short) lineFlags;
                GLLib.syncState();
                lineFlags = (breakUnderline ? 8192 : 0) | (breakPalette & 0xFFF | (curBold ? 4096 : 0));
                curPalette = breakPalette;
                curUnderline = breakUnderline;
              }
              if (FeatureFlags.skipIntro) {}
              lineWidth = 0;
              lineStart = (short)(index + 1);
              charHeight = this.glyphHeight;
              breakBold = curBold;
            }
          }
        } else {
          // A space adds spaceWidth; ignoreChar adds nothing but is still a break point.
          if (ch == ' ') {
            lineWidth = (short)((short) this.spaceWidth + lineWidth);
          }
          lastBreak = (short) index;
          if (FeatureFlags.rememberLogin) {
            breakPalette = curPalette;
            breakUnderline = curUnderline;
          }
          // A space that pushes the line past maxWidth closes it at the space: the space's width
          // is removed and the next line starts just after it.
          if ((lineWidth > maxWidth) && (!breakAnywhere)) {
            if (text.charAt(lastBreak) == ' ') {
              lineWidth -= (short) this.spaceWidth;
            }
            tempShorts[pos++] = lineStart;
            tempShorts[pos++] = (short)(lastBreak - lineStart);
            tempShorts[pos++] = lineWidth;
            tempShorts[pos++] = (short) charHeight;
            if (FeatureFlags.rememberLogin) {
              tempShorts[pos] = (short) lineFlags;
              GLLib.syncState();
              lineFlags = (breakUnderline ? 8192 : 0) | (breakPalette & 0xFFF | (curBold ? 4096 : 0));
              curPalette = breakPalette;
              curUnderline = breakUnderline;
              pos++;
            }
            if (FeatureFlags.skipIntro) {}
            lineWidth = 0;
            lineStart = (short)((short)(lastBreak - lineStart + 1) + lineStart);
            charHeight = this.glyphHeight;
            wordWidth = 0;
            hasBreak = 0;
            breakBold = curBold;
          }
          else
          {
            if (FeatureFlags.skipIntro) {}
            wordWidth = 0;
            // Marks the break point and starts measuring a new word.
            hasBreak = 1;
            breakBold = curBold;
          }
        }
      }
      index++;
      // The tallest height on the line is carried to the next character.
      lineHeight = charHeight;
    }
    // The last entry covers the rest of the text after the final break.
    tempShorts[pos++] = lineStart;
    tempShorts[pos++] = (short)(text.length() - lineStart);
    tempShorts[pos++] = lineWidth;
    tempShorts[pos++] = (short) lineHeight;
    if (FeatureFlags.rememberLogin) {
      tempShorts[pos++] = (short) lineFlags;
    }
    if (FeatureFlags.skipIntro) {}
    tempShorts[0] = (short)(pos / getLineEntrySize());
    return tempShorts;
  }
  
  public final void measureString(String text) {
    measureText(text, null);
  }
  
  public final short[] layoutText(String text, int width, int height)
  {
    return wrapText(text, width, height, false, 1.0F);
  }
  
  public final int getCharWidth(char ch)
  {
    return ch == ' ' ? spaceWidth : getFrameCropX(mapChar(ch), 0);
  }
  
  // Looks the character up in its hash bucket of (char, frame) pairs; unmapped characters give frame 1.
  public final int mapChar(int ch)
  {
    // Pairs start at the bucket's first slot. The head pair is checked first, then the remaining
    // pairs from offset 2 in steps of 2 up to the bucket's size; with 3 buckets, 'A' (65) is
    // looked up in bucket 2.
    int pos = 2;
    int frame = 1;
    if (charMapInts == null) {
      GLLib.log("ERROR: _pMapCharInt and _pMapCharShort are null!!! Did you set the Char Map?");
      frame = 0;
    }
    else
    {
      int bucket = ch % charMapBuckets;
      int first = charMapIndex[bucket];
      
      if (charMapInts != null) {
        if (charMapInts[first] == ch) {
          frame = charMapInts[(first + 1)];
        } else {
          int size = charMapIndex[(bucket + 1)] - charMapIndex[bucket];
          while ((pos < size) && (charMapInts[(pos + first)] != ch)) {
            pos += 2;
          }
          if (pos >= size) {
            if (FeatureFlags.trialMode) {}
          } else {
            frame = charMapInts[(pos + first + 1)];
          }
        }
      } else if (((short[])null)[first] == ch) {
        frame = ((short[])null)[(first + 1)];
      } else {
        int size = charMapIndex[(bucket + 1)] - charMapIndex[bucket];
        while ((pos < size) && (((short[])null)[(pos + first)] != ch)) {
          pos += 2;
        }
        if (pos >= size) {
          if (FeatureFlags.trialMode) {}
        } else {
          frame = ((short[])null)[(pos + first + 1)];
        }
      }
    }
    return frame;
  }
  
  public final void setLineSpacing(int spacing)
  {
    lineSpacing = spacing;
  }
  
  public final void setSpacing(int spacing)
  {
    charSpacing = spacing;
  }
  
  public final int getLinesHeight(int lineCount) {
    return lineCount * glyphHeight + (lineCount - 1) * lineSpacing;
  }
  
  // Input: bucket count, one (char, frame) pair per bucket, then groups of (bucket, pair count, pairs...).
  public final void setCharMap(int[] map)
  {
    int total = map.length;
    charMapBuckets = ((short)map[0]);
    // The first pass computes offsets: every bucket starts with room for its head pair, and each
    // group of n pairs moves every later bucket's offset by 2n. With 2 buckets and one 1-pair
    // group for bucket 0, the index becomes [0, 4, 6].
    charMapIndex = new int[charMapBuckets + 1];
    int size = charMapBuckets << 1;
    for (int bucket = 0; bucket < charMapBuckets; bucket++) {
      charMapIndex[bucket] = (bucket << 1);
    }
    int next;
    int extra;
    // Groups start after the bucket count and the head pairs of all buckets.
    for (int read = size + 1; read < total; read = next + extra) {
      int bucket = map[read];
      read++;
      int pairCount = map[read];
      next = read + 1;
      extra = pairCount << 1;
      size += extra;
      for (int later = bucket + 1; later < charMapIndex.length; later++) {
        charMapIndex[later] += extra;
      }
    }
    charMapIndex[(charMapIndex.length - 1)] = size;
    charMapInts = new int[size];
    int read = 1;
    for (int bucket = 0; bucket < charMapBuckets; bucket++) {
      int slot = charMapIndex[bucket];
      charMapInts[slot] = map[(read++)];
      charMapInts[(slot + 1)] = map[(read++)];
    }
    // Each group's pairs are written from slot + 2 of its bucket, so each bucket takes at most one
    // group.
    while (read < map.length) {
      int bucket = map[(read++)];
      int slot = charMapIndex[bucket];
      int pairCount = map[(read++)];
      for (int pair = 1; pair <= pairCount; pair++) {
        charMapInts[((pair << 1) + slot)] = map[(read++)];
        charMapInts[((pair << 1) + slot + 1)] = map[(read++)];
      }
    }
    // Metrics come from frame 0's crops: crop Y values -8 and 2 give baselineOffset 8 and
    // glyphHeight 10; the space width comes from the frame mapped for ' '.
    baselineOffset = (-getFrameCropY(0, 0));
    glyphHeight = getFrameCropY(0, 1) + baselineOffset;
    computeLineSpacing();
    spaceWidth = getFrameCropX(mapChar(32), 0);
  }
}
