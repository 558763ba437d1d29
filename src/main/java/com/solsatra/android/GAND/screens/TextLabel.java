/*
 * Lays out and draws one string for a GUI element whose settings live in the inherited values
 * array. layoutText wraps, measures, cuts or shrinks the text according to the draw mode in value
 * 11. It stores the results in the lines table, scale, textWidth, textHeight and lineSpacing.
 * contains then draws the text from those results, adding alignment, shadow, outline and
 * scrolling. The text setters and reset go through setTextAndLayout, and width, height and mode
 * changes rerun layoutText; setHighlight, setAlign and setSpacing only write a value. The font
 * family in value 26 is selected on FontManager around each layout, draw or measurement, and all
 * labels share one static StringBuilder for building strings.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.engine.FloatTweenValue;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.tilemap.GuiNode;
import com.solsatra.gllib.geometry.GlBatch;

import java.util.Arrays;

import com.solsatra.android.GAND.balance.StringTable;
/**
 * Settings are read from the values array by index: 6 and 7 are the box width and height, 8 a size
 * percentage, 9 the text palette, 10 the alignment, 11 the draw mode, 12 the string table id, 14
 * and 15 the scroll effect and its speed, 22 to 25 and 27 the shadow and outline settings, and 26
 * the font family. Modes without a case in layoutText, such as 1 and 4, leave the layout fields as
 * they were.
 */
public final class TextLabel extends GuiElement
{
    

    /**
     * Shared by every label, so each use clears it with setLength(0) first and copies the result
     * out with toString; nothing from an earlier label carries over.
     */
    private static StringBuilder buffer = new StringBuilder(1000);;

    String text;
    /**
     * Line table returned by the font's wrapText, with element 0 read as the line count. Copies
     * therefore keep count times GuiNode.getLineEntrySize() plus one entries; for example, three
     * lines with an entry size of 4 keep 13.
     */
    private short lines[];
    /**
     * In horizontal scrolling this is an absolute screen x for the text, not an offset from the
     * box. It counts down each frame and is reset to the right of the box once the text has left.
     */
    private int scrollX;
    /**
     * Vertical scroll offset in pixels, running from 0 up to textHeight, where it wraps back to 0.
     */
    private int scrollY;
    /**
     * Sub-pixel remainders of the scroll movement, kept so that slow speeds still move the text
     * across several frames.
     */
    private float scrollXFraction;
    private float scrollYFraction;
    
    /**
     * Holds 0 until a mode 2 layout writes it, and reset does not clear it.
     */
    private int lineSpacing;
    
    /**
     * reset seeds both sizes from the box size. Only the measuring modes overwrite them (0 and 2
     * both, 3 the height, 9 both), so other modes keep reporting the box values.
     */
    private int textWidth;
    private int textHeight;
    
    /**
     * Holds the id last given through setStringIdText or setStringId, or -1 after plain text is
     * set; in that case getStringId falls back to the id in value 12.
     */
    private int stringId = -1;
    
    /**
     * Fifteen entries, all starting at -1, handed to ScreenManager.parseSymbols together with the
     * box size before drawing in mode 3 and the default modes.
     */
    private int[] symbols = {
                        -1,
                        -1, -1, -1, -1,
                        -1, -1, -1, -1,
                        -1, -1, -1, -1,
                        -1, -1};

    /**
     * Layout shrink factor, 1 when the text fits. Drawing multiplies it by the value 8 percentage,
     * and measureWidth applies it to the measured width.
     */
    FloatTweenValue scale;

    /**
     * Extra offsets added to the drawing position in contains; they are set to 0 here and not
     * written elsewhere in this class.
     */
    private float posX;
    private float posY;

    /**
     * scale must exist before reset runs, because reset can set text, which lays it out and writes
     * scale.value.
     */
    public TextLabel(int pId, short[] pParams, int i)
    {
        super(pId, pParams, i);
        scale = new FloatTweenValue(1);
        posX = 0;
        posY = 0;
        reset();
    }

    /**
     * Reads value 12 as an unsigned 16-bit id while keeping -1 as no string; a stored short of
     * -25536 gives 40000.
     */
    private int getLangId()
    {
        short langId = getValue(12);

        return langId != -1 ? langId & 0xFFFF : -1;
    }

    /**
     * Recomputes the layout for the current text and draw mode, each mode writing only some of
     * lines, scale.value, textWidth, textHeight and lineSpacing. It selects the font family in
     * value 26 for measuring and resets FontManager at the end. If no font is found for value 26,
     * it only resets fonts and returns, keeping the previous layout.
     */
    private void layoutText()
    {
        short[] params = values;
        short textAlign = params[10];
        short textPalette = getValue(9);
        getValue(26);

        // Set font family for current text object
        GuiNode font = FontManager.getFont(getValue(26));
        if (font == null)
        {
            FontManager.resetFonts();
            return;
        }

        FontManager.selectFonts(getValue(26));
        String textStr = this.text;
        try
        {
            // A failure to measure is only logged, and the layout continues.
            font.measureString(textStr);
        }
        catch(Exception e)
        {
            Log2.error("Error setting string" + textStr + " from family  " + getValue(26));
        }

        // A width or height of 0 skips the fit checks in modes 5, 6 and 7, so the scale there
        // stays 1.
        int maxWidth = params[6];
        int maxHeight = params[7];
        double scalex = 1;
        double scaley = 1;

        short drawMode = params[11];
        // Every layout starts unscaled; only modes 5, 6, 7 and 9 write a smaller value below.
        scale.value = 1f;
        if (drawMode == 5)
        {
            // Mode 5 shrinks a single line to fit. For a text width of 200 at 100 percent, a font
            // height of 30 and a box of 150 by 40, scalex is 0.75 and scaley is 1. The smaller
            // value, 0.75, goes through GLUtil.adjust and the result is capped at 1.
            int w = FontManager.getTextWidth(text) * getValue(8) / 100;
            int h = font.getFontHeight() * getValue(8) / 100;

            if (maxWidth != 0 && maxHeight != 0)
            {
                scalex = (w > maxWidth || text.length() > 0 ? Math.min(1.0, (double)maxWidth / w) : 1);
                scaley = (h > maxHeight ? Math.min(1.0, (double)maxHeight / h) : 1);
            }

            scale.value = GLUtil.min(1f, GLUtil.adjust((float)Math.min(scaley, scalex)));
        }
        else if (drawMode == 6)
        {
            // Mode 6 wraps to the box at the percentage size and trims the returned table to its
            // used entries. It then shrinks by the tighter of the height ratio and the widest-line
            // ratio.
            short[] line_pos = font.wrapText(text, maxWidth, maxHeight, getValue(8) / 100.0f);
            lines = Arrays.copyOf(line_pos, line_pos[0] * GuiNode.getLineEntrySize() + 1);

            int lineCount = GuiNode.getLineCount(lines);
            int maxLineWidth = 0;
            for (int i = 0; i < lineCount; i++)
                maxLineWidth = Math.max(maxLineWidth, GuiNode.getLineWidth(lines, i));

            int maxLineHeight = lineCount * font.getFontHeight();
            if (maxWidth != 0 && maxHeight != 0)
            {
                // With 4 lines of font height 30 (120 in all) in a box 90 high, the height ratio
                // is 0.75. A widest line of 180 in a box 200 wide gives 1, so scale becomes 0.75.
                scaley = maxLineHeight > maxHeight ? Math.min(1.0, (double)maxHeight / maxLineHeight) : 1;
                scalex = (maxLineWidth > maxWidth || text.length() > 0 ? Math.min(1.0, (double)maxWidth / maxLineWidth) : 1);
            }
            
            scale.value = (float)Math.min(scaley, scalex);
        }
        else if (drawMode == 7)
        {
            // Mode 7 only shrinks when the wrapped lines are taller than the box, and then wraps
            // again into a larger box so the smaller text can use more of the width.
            short[] line_pos = font.wrapText(text, maxWidth, maxHeight, getValue(8) / 100.0f);
            lines = Arrays.copyOf(line_pos, line_pos[0] * GuiNode.getLineEntrySize() + 1);

            int lineCount = GuiNode.getLineCount(lines);
            int maxLineHeight = font.getLinesHeight(lineCount);
            int maxLineWidth = 0;

            for (int i = 0; i < lineCount; i++)
                maxLineWidth = Math.max(maxLineWidth, GuiNode.getLineWidth(lines, i));

            if (maxWidth != 0 && maxHeight != 0)
            {
                if (maxLineHeight > maxHeight)
                {
                    scale.value = (float)Math.min(1.0, (double)maxHeight / maxLineHeight);
                    double widthDiff = maxWidth * (1f - scale.value);
                    double heightDiff = maxHeight * (1f - scale.value);

                    line_pos = font.wrapText(text, (int)((double)maxWidth + widthDiff), (int)((double)maxHeight + heightDiff), getValue(8) / 100.0f);

                    lines = Arrays.copyOf(line_pos, line_pos[0] * GuiNode.getLineEntrySize() + 1);
                }
            }
        }
        else if (drawMode == 3)
        {
            // Mode 3 wraps without shrinking and keeps only the total height. Three lines of
            // height 20 with spacing 4 give 3 times 20 plus 2 times 4, which is 68, and getHeight
            // reports that value in this mode.
            short[] line_pos = font.wrapText(text, maxWidth, maxHeight, false, getValue(8) / 100.0f);
            lines = Arrays.copyOf(line_pos, line_pos[0] * GuiNode.getLineEntrySize() + 1);
            final int lineCount = GuiNode.getLineCount(lines);

            {
                int maxLineWidth = 0;
                for (int i = 0; i < lineCount; i++)
                    maxLineWidth = Math.max(maxLineWidth, GuiNode.getLineWidth(lines, i));

                textHeight = (lineCount * font.getFontHeight()) + (lineCount - 1) * font.getLineSpacing();
            }
        }
        else if (drawMode == 2)
        {
            // Mode 2 wraps at full size (factor 1) for the scrolling effects drawn by contains.
            short[] line_pos = font.wrapText(text, maxWidth, maxHeight, false, 1f);
            lines = Arrays.copyOf(line_pos, line_pos[0] * GuiNode.getLineEntrySize() + 1);

            FontManager.getCurrentFont().measureString(text);
            // lineSpacing here holds the measured width of the whole string; horizontal scrolling
            // uses it as the travel length, and textWidth to tell whether the text fits the box.
            textWidth = lineSpacing = GuiNode.getMeasuredWidth();
            final int lineH = font.getLineHeight() + font.getLineSpacing();
            final int textAreaHeight = lines[0] * lineH;
            // textHeight is the vertical scroll length: the lines plus one box height, so the text
            // can leave the box before scrollY wraps. With 2 lines of 20 in a box 100 high, that
            // is 40 plus 100, plus half of the 60 spare pixels, giving 170.
            textHeight = textAreaHeight + maxHeight;

            if (maxHeight > textAreaHeight)
            {
                textHeight += ((maxHeight - (lineH * lines[0])) >> 1);
            }

            // Centre alignments 3, 4 and 5 halve the length, because the text is anchored at its
            // middle and only half its width lies on either side of scrollX.
            if (textAlign == 5 || textAlign == 3 || textAlign == 4)
            {
                lineSpacing >>= 1;
            }
        }
        else if (drawMode == 8)
        {
            String fullText = new String(text);

            // Mode 8 cuts the text to fit one line and appends an ellipsis. The text field itself
            // is replaced, so a later layout measures the shortened string, not the original.
            if (maxWidth < FontManager.getTextWidth(text) * getValue(8) / 100)
            {
                int ellipsisWidth = FontManager.getTextWidth("...") * getValue(8) / 100;
                int index = 0;
                // Widths add up starting from the ellipsis width. With the ellipsis 12 wide,
                // characters 10 wide and a box of 100, the sum reaches 102 at index 8, so eight
                // characters are kept.
                for (; index < text.length(); index++)
                {
                    ellipsisWidth += font.getCharWidth(text.charAt(index)) * getValue(8) / 100;
                    if (ellipsisWidth >= maxWidth)
                    {
                        break;
                    }
                }
                // index stops at the character that overflowed, so the cut ends just before it.

                text = fullText.substring(0, index);
                text = text + "...";
            }
        }
        else if (drawMode == 9)
        {
            // Mode 9 lowers the size factor in steps of 0.05 until the wrapped lines fit the box
            // height or only one line is left. getWidth and getHeight return values 6 and 7 in
            // this mode.
            final float initialLetterPadding = getValue(8) / 100.0f;
            float letterPadding = initialLetterPadding;

            lines = font.wrapText(text, getWidth(), getHeight(), false, letterPadding);
            int lineCount = GuiNode.getLineCount(lines);
            textHeight = (int)(font.getLinesHeight(lineCount) * letterPadding);

            // Suppose the line count stays 3 with 120 pixels of lines. The factors 0.95, 0.90 and
            // 0.85 give 114, 108 and 102, which are still over a 100 pixel box, and 0.80 gives 96,
            // which stops the loop.
            while (lineCount > 1 && getHeight() < textHeight)
            {
                letterPadding -= 0.05f;
                lines = font.wrapText(text, getWidth(), getHeight(), false, letterPadding);
                lineCount = GuiNode.getLineCount(lines);
                textHeight = (int)(font.getLinesHeight(lineCount) * letterPadding);
            }

            // scale holds the ratio to the starting factor (0.8 divided by 1.0 is 0.8 in that
            // case), because drawing multiplies it back by the value 8 percentage.
            scale.value = letterPadding / initialLetterPadding;

            // textWidth becomes the widest wrapped line at the final factor.
            textWidth = 0;
            lineCount = GuiNode.getLineCount(lines);
            for (int i = 0; i < lineCount; i++)
                textWidth = GLUtil.max(textWidth, GuiNode.getLineWidth(lines, i));
            textWidth = (int)(textWidth * letterPadding);

            lines = Arrays.copyOf(lines, lines.length);
        }
        else if (drawMode == 0)
        {
            // Mode 0 measures one unscaled line, and getWidth and getHeight return these values in
            // this mode.
            textWidth = FontManager.getTextWidth(text);
            textHeight = font.getLineHeight();
        }
        FontManager.resetFonts();

        // font still refers to the family from value 26, so the label palette is applied to it
        // after FontManager has been reset.
        font.setPalette(textPalette);
    }

    /**
     * These are the modes whose text gets a palette prefix in setTextAndLayout and setFormatArg:
     * 1, 2, 3, 6, 7 and 9.
     */
    private boolean isWrapped()
    {
        short drawMode = values[11];

        return (drawMode == 6 || drawMode == 7 || drawMode == 9) || drawMode == 3 || drawMode == 1 || drawMode == 2;
    }

    /**
     * The path for new text: null becomes empty, the string is optionally added to StringTable,
     * and short tags are optionally expanded. In wrapped modes the value 9 palette is then put in
     * front before layout. stringId is cleared to -1 here, so callers that know an id must set it
     * again afterwards.
     */
    public final void setTextAndLayout(String pText, boolean pAssignStringIfNotPresent, boolean doLayout, boolean processShortTags)
    {
        if (pText == null)
        {
            pText = "";
        }

        if (pAssignStringIfNotPresent)
        {
            StringTable.addString(pText);
        }

        text = processShortTags ? StringTable.applyTags(StringTable.expandShortTags(pText)) : pText;
        stringId = -1;

        StringTable.update();

        if (isWrapped())
        {
            String tempText = new String(text);

            // In wrapped modes the text is stored with a backslash and the palette number in
            // front; palette 3 and Hi give \3Hi. setFormatArg later finds and replaces this
            // prefix.
            buffer.setLength(0);
            buffer.append('\\').append(getValue(9)).append(tempText);
            text = buffer.toString();
        }

        if (doLayout)
        {
            // Layout errors are logged and the new text is kept, with the layout fields left as
            // far as layoutText got.
            try
            {
                layoutText();
            }
            catch (Exception e)
            {
                Log2.error("Error LANG: "+"MILTILINE OR SCROLL");
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the text and lays it out without short-tag processing.
     */
    public final void setTextOnly(String pText)
    {
        setText(pText, false, true);
    }

    /**
     * Delegates to setTextAndLayout with registration and short-tag processing off and layout on.
     */
    public final void setText(String pText, boolean pAssignStringIfNotPresent, boolean doLayout)
    {
        setTextAndLayout(pText, false, true, false);
    }

    /**
     * Draws the label at an offset of x and y from the element position, placed by the alignment
     * in value 10, using the branch for the draw mode in value 11. It returns at once when there
     * is no text, and the result is false whether or not anything is drawn.
     */
    @Override
    public final boolean contains(float x, float y)
    {
        if (text == null)
        {
            return false;
        }

        final int boxWidth = getMaxWidth();
        final int boxHeight = getMaxHeight();
        short textAlign = values[10];
        short textFontDefine = values[9];
        int textDrawMode = values[11];
        int effectType = values[14];
        int effectValue = values[15];
        // Batch mode and colour are set before any glyphs are drawn, so the label's alpha applies
        // to every pass below.
        GlBatch.setMode(0);
        GlBatch.setColor(255, 255, 255, alpha);

        final short[] LINES = lines;
        final String TEXT = text;
        // For example, bounds.x 10, x 5 and posX 0 give x1 15; with alignment 4 and a box of 200
        // by 60, the anchor point is at 115 across and y1 plus 30 down.
        int x1 = (int)(bounds.x + x + posX);
        int y1 = (int)(bounds.y + y + posY);
        boolean clip = false;
        
        if (TEXT != null)
        {
            int anchor = 0;
            int drawX;
            int drawY;
            // Each alignment picks a point on the box edge or centre and an anchor code that is
            // passed unchanged to the font calls. Any other value draws at 0,0 with anchor 0.
            switch (textAlign)
            {
                case 0:// TOP LEFT
                    anchor = 20;
                    drawX = x1;
                    drawY = y1;
                    break;
                case 1:// LEFT
                    anchor = 6;
                    drawX = x1;
                    drawY = y1 + (boxHeight>>1);
                    break;
                case 2:// BOTTOM LEFT
                    anchor = 36;
                    drawX = x1;
                    drawY = y1 + boxHeight;
                    break;
                case 3:// TOP CENTER
                    anchor = 17;
                    drawX = x1 + (boxWidth>>1);
                    drawY = y1;
                    break;
                case 4:// CENTER
                    anchor = 3;
                    drawX = x1 + (boxWidth>>1);
                    drawY = y1 + (boxHeight>>1);
                    break;
                case 5:// BOTTOM CENTER
                    anchor = 33;
                    drawX = x1 + (boxWidth>>1);
                    drawY = y1 + boxHeight;
                    break;
                case 6:// TOP RIGHT
                    anchor = 24;
                    drawX = x1 + boxWidth;
                    drawY = y1;
                    break;
                case 7:// RIGHT
                    anchor = 10;
                    drawX = x1 + boxWidth;
                    drawY = y1 + (boxHeight>>1);
                    break;
                case 8:// BOTTOM RIGHT
                    anchor = 40;
                    drawX = x1 + boxWidth;
                    drawY = y1 + boxHeight;
                    break;
                default:
                    drawX = 0;
                    drawY = 0;
                    break;
            }

            // The draw calls below read the string from the static ScreenManager.text, so it is
            // set first, and it stays set after this draw.
            ScreenManager.text = TEXT;

            // Flag 22 turns the shadow on; values 23 and 24 are its offset and 25 its palette.
            // Flag 27 turns the shadow into an outline.
            final boolean HAS_SHADOW =  isFlagSet(22);
            final short SHADOW_DX = getValue(23);
            final short SHADOW_DY = getValue(24);
            final short SHADOW_FONT_INDEX = getValue(25);
            final boolean HAS_OUTLINE =  isFlagSet(27);

            FontManager.selectFonts(getValue(26));
            // Combined size factor: a layout scale of 0.75 at 80 percent gives 0.6, drawn at size
            // 60. Exactly 1 takes the unscaled draw calls.
            float textScale = scale.value * getValue(8) / 100.0f;

            // The font's palette is saved here and restored after drawing, and value 9 replaces it
            // for this draw when it is not negative.
            int oldStyle = FontManager.getCurrentFont().getPalette();
            if (textFontDefine >= 0)
            {
                FontManager.getCurrentFont().setPalette(textFontDefine);
            }

            // The whole clip is saved because the scrolling branch narrows it to the box and must
            // put it back afterwards.
            final int origClipX = GLLib.getClipX();
            final int origClipY = GLLib.getClipY();
            final int origClipW = GLLib.getClipWidth();
            final int origClipH = GLLib.getClipHeight();

            GuiNode currentFont;

            // Modes 5 and 8 draw one string; 6, 7 and 9 draw the wrapped lines; 3 draws the lines
            // after symbol parsing; 1 draws nothing; 2 runs the scrolling effects; any other mode
            // draws one string after symbol parsing.
            switch (textDrawMode)
            {
                case 5:

                    currentFont = FontManager.getCurrentFont();

                    if (textScale == 1)
                    {
                        if (HAS_SHADOW)
                        {
                            // Each shadow pass switches to the value 25 palette and then restores
                            // the saved one, so the main text keeps the label palette.
                            int savedStyle = currentFont.getPalette();

                            if (HAS_OUTLINE)
                            {
                                // An outline is drawn with the secondary font in the shadow
                                // palette at the text position when that font exists. Otherwise it
                                // is built from four copies offset diagonally by plus and minus
                                // the shadow offset.
                                GuiNode outlineFont = FontManager.getSecondaryFont();

                                if (outlineFont != null)
                                {
                                    outlineFont.setPalette(SHADOW_FONT_INDEX);
                                    outlineFont.drawString(ScreenManager.text, drawX, drawY, anchor);
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);
                                    currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor);
                                    currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY - SHADOW_DY, anchor);
                                    currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY + SHADOW_DY, anchor);
                                    currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY - SHADOW_DY, anchor);
                                }
                            }
                            else
                            {
                                // A plain shadow is a single copy offset by values 23 and 24,
                                // drawn first so the text covers it.
                                currentFont.setPalette(SHADOW_FONT_INDEX);
                                currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor);
                            }

                            currentFont.setPalette(savedStyle);
                        }
                        currentFont.drawString(ScreenManager.text, drawX, drawY, anchor);
                    }
                    else
                    {                       
                        if (HAS_SHADOW)
                        {
                            int shadowFontIndex = currentFont.getPalette();

                                if (HAS_OUTLINE)
                                {
                                    GuiNode outlineFont = FontManager.getSecondaryFont();

                                    if (outlineFont != null)
                                    {
                                        outlineFont.setPalette(SHADOW_FONT_INDEX);

                                        // Scaled draws take the size in whole percent, 100 times
                                        // the factor truncated, so 0.666 draws at 66.
                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        outlineFont.drawString(ScreenManager.text, drawX, drawY, anchor, (int)scaleon);
                                    }
                                    else
                                    {
                                        currentFont.setPalette(SHADOW_FONT_INDEX);
                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                        currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY - SHADOW_DY, anchor, (int)scaleon);
                                        currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                        currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY - SHADOW_DY, anchor, (int)scaleon);
                                    }
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);
                                    float scaleon = 100f;
                                    scaleon *= textScale;
                                    currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                }

                            currentFont.setPalette(shadowFontIndex);
                        }
                        float textdraw_scale = 100f;
                        textdraw_scale *= textScale;
                        currentFont.drawString(ScreenManager.text, drawX, drawY, anchor, (int)textdraw_scale);
                    }
                    break;
                case 6:
                case 7:
                case 9:
                    // Wrapped modes draw the lines table from layout. Here the secondary-font
                    // outline is drawn at the shadow offset, not at the text position as in the
                    // single-string modes.
                    currentFont = FontManager.getCurrentFont();

                    if (textScale == 1)
                    {
                        if (HAS_SHADOW)
                        {
                            int savedStyle = currentFont.getPalette();

                            if (HAS_OUTLINE)
                            {
                                GuiNode outlineFont = FontManager.getSecondaryFont();

                                if (outlineFont != null)
                                {
                                    outlineFont.setPalette(SHADOW_FONT_INDEX);
                                    outlineFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor);
                                }
                            }
                            else
                            {
                                currentFont.setPalette(SHADOW_FONT_INDEX);
                                currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                            }
                            currentFont.setPalette(savedStyle);
                        }

                        // The main text is drawn at the text position, over the shadow drawn
                        // before it.
                        FontManager.getCurrentFont().drawPage(ScreenManager.text, LINES, drawX, drawY, 0, -1, anchor);
                    }
                    else
                    {
                        if (HAS_SHADOW)
                        {
                            int shadowFontIndex = currentFont.getPalette();

                                if (HAS_OUTLINE)
                                {
                                    GuiNode outlineFont = FontManager.getSecondaryFont();

                                    if (outlineFont != null)
                                    {
                                        outlineFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        outlineFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                    }
                                    else
                                    {
                                        currentFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                    }
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);

                                    float scaleon = 100f;
                                    scaleon *= textScale;
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                }

                            currentFont.setPalette(shadowFontIndex);
                        }

                        float textdraw_scale = 100f;
                        textdraw_scale *= textScale;
                        FontManager.getCurrentFont().drawPage(ScreenManager.text, LINES, drawX, drawY, 0, -1, anchor, (float)((int)textdraw_scale));
                    }
                    break;
                case 8:

                    // Mode 8 draws the text already cut to fit by layoutText, with the same shadow
                    // and outline order as mode 5.
                    currentFont = FontManager.getCurrentFont();

                    if (textScale == 1)
                    {
                        if (HAS_SHADOW)
                        {
                            int savedStyle = currentFont.getPalette();

                            if (HAS_OUTLINE)
                            {
                                GuiNode outlineFont = FontManager.getSecondaryFont();

                                if (outlineFont != null)
                                {
                                    outlineFont.setPalette(SHADOW_FONT_INDEX);
                                    outlineFont.drawString(ScreenManager.text, drawX, drawY, anchor);
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);
                                    currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor);
                                    currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY - SHADOW_DY, anchor);
                                    currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY + SHADOW_DY, anchor);
                                    currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY - SHADOW_DY, anchor);
                                }
                            }
                            else
                            {
                                currentFont.setPalette(SHADOW_FONT_INDEX);
                                currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor);
                            }
                            currentFont.setPalette(savedStyle);
                        }

                        currentFont.drawString(ScreenManager.text, drawX, drawY, anchor);
                    }
                    else
                    {
                        if (HAS_SHADOW)
                        {
                            int shadowFontIndex = currentFont.getPalette();

                                if (HAS_OUTLINE)
                                {
                                    GuiNode outlineFont = FontManager.getSecondaryFont();

                                    if (outlineFont != null)
                                    {
                                        outlineFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        outlineFont.drawString(ScreenManager.text, drawX, drawY, anchor, (int)scaleon);
                                    }
                                    else
                                    {
                                        currentFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                        currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY - SHADOW_DY, anchor, (int)scaleon);
                                        currentFont.drawString(ScreenManager.text, drawX - SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                        currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY - SHADOW_DY, anchor, (int)scaleon);
                                    }
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);

                                    float scaleon = 100f;
                                    scaleon *= textScale;
                                    currentFont.drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                }

                            currentFont.setPalette(shadowFontIndex);
                        }

                        float textdraw_scale = 100f;
                        textdraw_scale *= textScale;
                        currentFont.drawString(ScreenManager.text, drawX, drawY, anchor, (int)textdraw_scale);
                    }
                    break;
                case 3:

                    currentFont = FontManager.getCurrentFont();

                    // Mode 3 lets ScreenManager.parseSymbols work on the box size and the symbols
                    // array before the lines are drawn.
                    ScreenManager.parseSymbols(boxWidth, boxHeight, symbols);

                    if (textScale == 1)
                    {
                        if (HAS_SHADOW)
                        {
                            int savedStyle = currentFont.getPalette();
                            if (HAS_OUTLINE)
                            {
                                GuiNode outlineFont = FontManager.getSecondaryFont();

                                if (outlineFont != null)
                                {
                                    outlineFont.setPalette(SHADOW_FONT_INDEX);
                                    outlineFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor);
                                }
                            }
                            else
                            {
                                currentFont.setPalette(SHADOW_FONT_INDEX);
                                currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                            }
                            currentFont.setPalette(savedStyle);
                        }

                        FontManager.getCurrentFont().drawPage(ScreenManager.text, LINES, drawX, drawY, 0, -1, anchor);
                    }
                    else
                    {
                        if (HAS_SHADOW)
                        {
                            int shadowFontIndex = currentFont.getPalette();

                                if (HAS_OUTLINE)
                                {
                                    GuiNode outlineFont = FontManager.getSecondaryFont();

                                    if (outlineFont != null)
                                    {
                                        outlineFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        outlineFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                    }
                                    else
                                    {
                                        currentFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                    }
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);

                                    float scaleon = 100f;
                                    scaleon *= textScale;
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                }

                            currentFont.setPalette(shadowFontIndex);
                        }

                        float textdraw_scale = 100f;
                        textdraw_scale *= textScale;
                        FontManager.getCurrentFont().drawPage(ScreenManager.text, LINES, drawX, drawY, 0, -1, anchor, (float)((int)textdraw_scale));
                    }

                    break;
                case 1:
                    break;
                case 2:

                // Mode 2 draws the wrapped lines through one of two effects in value 14, moving
                // value 15 pixels per second. Other effect values draw nothing.
                currentFont = FontManager.getCurrentFont();

                boolean drawText;
                switch (effectType)
                {
                    case 0: // SMOOTH SCROLLING
                    {
                        // The clip keeps the scrolled text inside the box, and clip is set so the
                        // old clip is restored after drawing.
                        GLLib.setClip(x1, y1, boxWidth, boxHeight);
                        clip = true;

                        // With textHeight 170 in a box 100 high, scrollY 0 to 69 lifts the text by
                        // scrollY. From 70 to 169 the text sits textHeight minus scrollY below,
                        // entering at the bottom edge and rising to 1 pixel, until scrollY wraps
                        // to 0 and the text is back where it started.
                        if (scrollY < textHeight && (scrollY + boxHeight) >= textHeight)
                        {
                            Log2.debug();
                            drawY = drawY + textHeight - scrollY;
                        }
                        else
                        {
                            Log2.debug();
                            drawY -= scrollY;
                        }

                        // Advances by value 15 pixels per second; a 33 ms frame at 60 gives 1.98,
                        // moving 1 pixel and carrying the fraction to the next frame.
                        scrollYFraction += GLLib.getFrameTime() * effectValue / 1000.0f;
                        scrollY += (int)scrollYFraction;
                        scrollYFraction -= (int)scrollYFraction;

                        if (scrollY >= textHeight)
                        {
                            scrollY = 0;
                        }
                        drawText = true;
                        break;
                    }
                    case 3: // Horizontal scrolling
                    {
                        // Text that fits the box is drawn in place, with no clipping and no
                        // movement.
                        if (textWidth <= boxWidth)
                        {
                            drawText = true;
                            break;
                        }

                        clip = true;
                        GLLib.setClip(x1, y1, boxWidth, boxHeight);

                        // While the text's far end is still right of the box's left edge, the text
                        // is drawn at scrollX. Once it has passed, scrollX jumps to the box's
                        // right edge plus the scroll length and this frame draws nothing. With x1
                        // 50, a box of 200 and a length of 300, the text restarts at 550 and is
                        // drawn until scrollX falls to -250.
                        if (scrollX + lineSpacing > x1)
                        {
                            drawX = scrollX;
                            drawText = true;
                        }
                        else
                        {
                            scrollX = x1 + boxWidth + lineSpacing;
                            drawY = 0;
                            drawX = 0;
                            drawText = false;
                        }
                        // Whole pixels are moved each frame and the fraction is carried to the
                        // next frame.
                        scrollXFraction += GLLib.getFrameTime() * effectValue / 1000.0f;
                        scrollX -= (int)scrollXFraction;
                        scrollXFraction -= (int)scrollXFraction;
                        break;
                    }
                    default:
                        drawY = 0;
                        drawX = 0;
                        drawText = false;
                        break;
                }

                // The shadow and outline passes here match the wrapped modes and use the scrolled
                // drawX and drawY.
                if (drawText)
                {
                    if (textScale == 1)
                    {
                        if (HAS_SHADOW)
                        {
                            int savedStyle = currentFont.getPalette();

                            if (HAS_OUTLINE)
                            {
                                GuiNode outlineFont = FontManager.getSecondaryFont();

                                if (outlineFont != null)
                                {
                                    outlineFont.setPalette(SHADOW_FONT_INDEX);
                                    outlineFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor);
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor);
                                }
                            }
                            else
                            {
                                currentFont.setPalette(SHADOW_FONT_INDEX);
                                currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (int)(100f * textScale));
                            }
                            currentFont.setPalette(savedStyle);
                        }

                        FontManager.getCurrentFont().drawPage(ScreenManager.text, LINES, drawX, drawY, 0, -1, anchor, (int)(100f * textScale));
                    }
                    else
                    {
                        if (HAS_SHADOW)
                        {
                            int shadowFontIndex = currentFont.getPalette();

                                if (HAS_OUTLINE)
                                {
                                    GuiNode outlineFont = FontManager.getSecondaryFont();

                                    if (outlineFont != null)
                                    {
                                        outlineFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        outlineFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                    }
                                    else
                                    {
                                        currentFont.setPalette(SHADOW_FONT_INDEX);

                                        float scaleon = 100f;
                                        scaleon *= textScale;
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX - SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                        currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY - SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                    }
                                }
                                else
                                {
                                    currentFont.setPalette(SHADOW_FONT_INDEX);

                                    float scaleon = 100f;
                                    scaleon *= textScale;
                                    currentFont.drawPage(ScreenManager.text, LINES, drawX + SHADOW_DX, drawY + SHADOW_DY, 0, -1, anchor, (float)((int)scaleon));
                                }

                            currentFont.setPalette(shadowFontIndex);
                        }

                        float textdraw_scale = 100f;
                        textdraw_scale *= textScale;
                        FontManager.getCurrentFont().drawPage(ScreenManager.text, LINES, drawX, drawY, 0, -1, anchor, (float)((int)textdraw_scale));
                    }
                }

                break;
                default:

                    // Other modes, including 0 and 4, draw one shadow copy first; with an outline,
                    // three more copies complete the four diagonal ones, and the secondary font is
                    // not used.
                    ScreenManager.parseSymbols(boxWidth, boxHeight, symbols);

                    if (textScale == 1)
                    {
                        if (HAS_SHADOW)
                        {
                            int savedStyle = FontManager.getCurrentFont().getPalette();
                            FontManager.getCurrentFont().setPalette(SHADOW_FONT_INDEX);
                            FontManager.getCurrentFont().drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor);

                            if (HAS_OUTLINE)
                            {
                                FontManager.getCurrentFont().drawString(ScreenManager.text, drawX - SHADOW_DX, drawY - SHADOW_DY, anchor);
                                FontManager.getCurrentFont().drawString(ScreenManager.text, drawX - SHADOW_DX, drawY + SHADOW_DY, anchor);
                                FontManager.getCurrentFont().drawString(ScreenManager.text, drawX + SHADOW_DX, drawY - SHADOW_DY, anchor);
                            }
                            FontManager.getCurrentFont().setPalette(savedStyle);
                        }

                        FontManager.getCurrentFont().drawString(ScreenManager.text, drawX, drawY, anchor);
                    }
                    else
                    {
                        if (HAS_SHADOW)
                        {
                            int shadowFontIndex = FontManager.getCurrentFont().getPalette();
                            FontManager.getCurrentFont().setPalette(SHADOW_FONT_INDEX);

                            float scaleon = 100f;
                            scaleon *= textScale;
                            FontManager.getCurrentFont().drawString(ScreenManager.text, drawX + SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);

                            if (HAS_OUTLINE)
                            {
                                FontManager.getCurrentFont().drawString(ScreenManager.text, drawX - SHADOW_DX, drawY - SHADOW_DY, anchor, (int)scaleon);
                                FontManager.getCurrentFont().drawString(ScreenManager.text, drawX - SHADOW_DX, drawY + SHADOW_DY, anchor, (int)scaleon);
                                FontManager.getCurrentFont().drawString(ScreenManager.text, drawX + SHADOW_DX, drawY - SHADOW_DY, anchor, (int)scaleon);
                            }
                            FontManager.getCurrentFont().setPalette(shadowFontIndex);
                        }

                        float textdraw_scale = 100f;
                        textdraw_scale *= textScale;
                        FontManager.getCurrentFont().drawString(ScreenManager.text, drawX, drawY, anchor, (int)textdraw_scale);
                    }
                    break;
            }

            // Only the scrolling branch changes the clip.
            if (clip)
            {
                GLLib.setClip(origClipX, origClipY, origClipW, origClipH);
            }

            // Restores the palette read before drawing, then releases the fonts and ends the batch
            // for this label.
            FontManager.getCurrentFont().setPalette(oldStyle);
            FontManager.resetFonts();
            FontManager.endDraw();
        }

        return false;
    }

    /**
     * Highlight = text palette (value 9).
     */
    public final void setHighlight(int palette)
    {
        // No layout follows, and in wrapped modes the prefix in the text keeps the old palette
        // until setFormatArg replaces it.
        setValueAt(9, palette);
    }

    public final void setBoxWidth(int w) { setMaxWidth(w); }
    /**
     * refresh and relayout redo the layout without changing the text; in mode 8 that means working
     * on the already shortened string.
     */
    public final void refresh() { layoutText(); }
    public final void setText(String t) { setTextOnly(t); }
    public final void setCaption(String t) { setTextOnly(t); }
    public final void setLabelText(String t) { setTextOnly(t); }
    public final void setContent(String t) { setTextOnly(t); }
    public final void relayout() { layoutText(); }

    /**
     * Shrinks the text to fit the box on one line (draw mode 5).
     */
    public final void fitText()
    {
        setMode(5);
    }

    public final void setMode(int pMode)
    {
        // Accepts modes 0 to 9 and lays the text out again; other values only log a warning and
        // leave the mode as it was.
        if (pMode >= 0 && pMode < 10)
        {
            values[11] = (short) pMode;
            layoutText();
        }
        else
        {
            Log2.warn();
        }
    }

    public final void setHeight(int pHeight)
    {
        if (pHeight < 0)
        {
            Log2.warn();
        }
        else
        {
            // Negative heights are refused, and larger values wrap when cast to short, so 40000 is
            // stored as -25536.
            values[7] = (short) pHeight;
            layoutText();
        }
    }

    public final void setMaxWidth(int i)
    {
        if (i < 0)
        {
            Log2.warn();
        }
        else
        {
            // A width of 0 turns off the fit checks in modes 5, 6 and 7.
            values[6] = (short) i;
            layoutText();
        }
    }

    public final void setAlign(int pAlign)
    {
        Log2.warn();
        // No layout follows, so in mode 2 the scroll length, halved or not for centre alignments,
        // reflects the previous alignment until layoutText runs again.
        setValueAt(10, (short) pAlign);
    }

    @Override
    public final void setOpacity(int i)
    {
        scale.value = i / 100.f;
    }

    public final void setStringId(int pId)
    {
        setStringIdText(pId);

        // The id is stored after the text is set, because setTextAndLayout clears stringId to -1.
        stringId = pId;
    }

    public final void setHeightLimit(int pHeight)
    {
        setHeight(pHeight);
    }

    public final void setSpacing(int pSpacing)
    {
        // Value 8 is the size percentage used by layout and drawing. Zero and negative values are
        // ignored, and no layout is redone here.
        if (pSpacing > 0)
        {
            setValueAt(8, pSpacing);
        }
    }

    public final void setFormatArg(int pLineSpacing)
    {
        // In wrapped modes this replaces the palette prefix that setTextAndLayout put in front of
        // the text, stores value 9 and lays out again; other modes only store value 9.
        if (isWrapped())
        {
            String currentText = this.text;
            String oldPercent = null;

            if (currentText.length() >= 2)
            {
                buffer.setLength(0);

                // The prefix is read as the first character followed by digits. In \12Hello the
                // scan stops at H, so the old prefix is \12, which goes to Log2.replace with \5
                // for a new value of 5.
                buffer.append(currentText.charAt(0));

                for (int i = 1; i < currentText.length(); i++)
                {
                    char c = currentText.charAt(i);
                    if (!Character.isDigit(c))
                    {
                        oldPercent = buffer.toString();
                        break;
                    }

                    buffer.append(c);
                }

                // If we didn't find an ending char we assume the rest of the string as the old format digits string
                if (oldPercent == null)
                {
                    oldPercent = buffer.toString();
                }
            }

            text = Log2.replace(text, oldPercent, "\\" + String.valueOf(pLineSpacing));
            setValueAt(9, pLineSpacing);
            layoutText();
        }
        else
        {
            setValueAt(9, pLineSpacing);
        }
    }

    public final void setStringIdText(int mId)
    {
        String currentString = StringTable.getString(mId);
        setText(currentString, false, true);

        // Recorded after setText, which has just reset stringId to -1.
        stringId = mId;
    }

    public final void setIntText(int textNumber)
    {
        String text = Integer.toString(textNumber);

        setText(text, false, true);
    }

    public final int getHeight()
    {
        // Modes 0 and 3 report the measured text height from layout; every other mode reports the
        // box height in value 7.
        if (values[11] == 3 || values[11] == 0) return textHeight;
        else return getMaxHeight();
    }

    @Override
    public final int getWidth()
    {
        // Only mode 0 reports the measured width; other modes report the box width in value 6.
        if (values[11] == 0) return  textWidth;
        return getMaxWidth();
    }

    /**
     * Measures the string in the value 26 font family and scales it by the layout scale and value
     * 8: a width of 200 at scale 0.5 and 100 percent gives 100. The current fonts are saved first
     * and put back afterwards, so other drawing is not affected.
     */
    public final int measureWidth()
    {
        int countedWidth = 0;

        GuiNode currentFont = FontManager.getCurrentFont();
        GuiNode outlineFont = FontManager.getSecondaryFont();

        String textx = text;

        FontManager.selectFonts(getValue(26));
        FontManager.getCurrentFont().measureString(textx);
        countedWidth = GuiNode.getMeasuredWidth();

        FontManager.setCurrentFonts(currentFont, outlineFont);

        return (int)(scale.value * getValue(8) / 100.f * countedWidth);
    }

    public final int getStringId()
    {
        // A stored id wins; otherwise the id from value 12 is returned, which is -1 when none is
        // set.
        return stringId != -1 ? stringId : getLangId();
    }

    public final int getXPos() { return getX(); }
    public final int getYPos() { return getY(); }
    public final int getPosY() { return getY(); }
    public final int getBoxWidth() { return getMaxWidth(); }
    /**
     * getTextWidth and getTextHeight measure again on every call instead of returning the layout
     * fields.
     */
    public final int getTextWidth() { return measureWidth(); }
    public final int getTextHeight() { return measureHeight(); }
    public final void setTextId(int id) { setStringIdText(id); }
    public final void setNumber(int n) { setIntText(n); }

    public final int getX()
    {
        return (int) bounds.x;
    }

    public final int getY()
    {
        return (int) bounds.y;
    }

    public final int getScalePercent()
    {
        return getValue(8);
    }

    /**
     * Wraps the text to the box with whichever font is current, without selecting value 26, and
     * returns the widest line times the percentage; a widest line of 150 at 120 percent gives 180.
     */
    public final int measureMaxLine()
    {
        final short screenWidth = values[6];
        final short screenHeight = values[7];
        final String currentText = this.text;

        float padding = getValue(8) / 100.0f;
        short[] line_pos = FontManager.getCurrentFont().wrapText(currentText, screenWidth, screenHeight, false, padding);
        line_pos = Arrays.copyOf(line_pos, line_pos.length);
        int lineCount = GuiNode.getLineCount(line_pos);
        int maxLineWidth = 0;

        for (int i = 0; i < lineCount; i++)
            maxLineWidth = Math.max(maxLineWidth, GuiNode.getLineWidth(line_pos, i));

        return (int)(maxLineWidth * padding);
    }

    /**
     * Selects value 26, wraps the text to the box and returns the line count times the line height
     * plus spacing, times the percentage; 3 lines of 18 plus 2 at 150 percent give 90. The
     * previous fonts are restored before returning.
     */
    public final int measureHeight()
    {
        final short screenWidth = values[6];
        final short screenHeight = values[7];
        final String currentText = this.text;

        GuiNode currentFont = FontManager.getCurrentFont();
        GuiNode outlineFont = FontManager.getSecondaryFont();

        FontManager.selectFonts(getValue(26));
        FontManager.getCurrentFont().measureString(currentText);

        float padding = getValue(8) / 100.0f;
        short[] line_pos = FontManager.getCurrentFont().wrapText(currentText, screenWidth, screenHeight, false, padding);
        line_pos = Arrays.copyOf(line_pos, line_pos.length);

        int lineHeight = FontManager.getCurrentFont().getLineHeight() + FontManager.getCurrentFont().getLineSpacing();
        int lineCount = line_pos[0];
        int totalHeight = lineCount * lineHeight;

        FontManager.setCurrentFonts(currentFont, outlineFont);
        return (int)(totalHeight * padding);
    }

    public final int getMaxWidth()
    {
        // Returns 0 while values is null, and likewise for the height below.
        return values != null ? values[6] : 0;
    }

    public final int getMaxHeight()
    {
        return values != null ? values[7] : 0;
    }

    /**
     * Mirrors left and right alignments: 0, 1 and 2 become 6, 7 and 8, and back. Centre alignments
     * 3, 4 and 5 and unknown values are left alone.
     */
    public final void shiftAlign()
    {
        int newAlign = getValue(10);

        switch (newAlign)
        {
            case 0:
            case 1:
            case 2:
                newAlign += 6;
                setAlign(newAlign);
            break;
            case 6:
            case 7:
            case 8:
                newAlign -= 6;
                setAlign(newAlign);
                break;
        }
    }

    /**
     * Returns the label to its configured start: sizes from the box, scroll state cleared, text
     * reloaded from value 12 when set, an optional entry tween, and visibility from value 13.
     */
    @Override
    public final void reset()
    {
        super.reset();

        // Until a layout measures the text, its size is taken to be the box size.
        textHeight = getValue(7);
        textWidth = getValue(6);

        scrollY = 0;
        scrollX = 0;
        scrollYFraction = 0;
        scrollXFraction = 0;

        // The text is cleared first, so a label without a string id draws nothing after reset.
        text = null;

        if (getLangId() >= 0)
        {
            setText(StringTable.getString(getLangId()), false, true);
        }

        // With flag 16 the element starts offset by values 17 and 18 and is tweened to the
        // position in values 2 and 3, after delay 19 and over duration 20. A negative easing in
        // value 21 skips the tween and leaves the element at the offset position.
        if (isFlagSet(16))
        {
            bounds.x += (float) getValue(17);
            bounds.y += (float) getValue(18);

            Position finalPosition = new Position(getValue(2), getValue(3), 0.f);

            short duration = getValue(20);
            short delay    = getValue(19);
            short ease_func= getValue(21);

            if (ease_func >= 0)
            {
                Tweener.start(bounds, finalPosition, ease_func, delay, duration);
            }
        }

        // A value 13 greater than zero makes the label visible.
        setVisible(getValue(13) > 0);
    }
}
