/*
 * Displays help text from the string table in two modes. In paged help, one string per page fills
 * a scrolling label and arrow commands step through the pages. In section 8, all of the section's
 * lines become a credits list that scrolls by itself. show sets the section, loadSection reads its
 * string-id range from balance table 61, and setupCurrentPage2 or layoutCredits fills the labels
 * of layer 142. onShow moves the credits. Command 3 closes the screen and activates ConfirmScreen3
 * after the credits or FriendsMenuElement otherwise. The other methods use the components cached
 * by onEnter.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.IapStateMachine;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class HelpScreen extends GUILayer {
    /**
     * Row 0 is chosen by a leading "##", row 1 by a leading "#" and row 2 by neither. The columns
     * are the format argument, the label spacing, and a gap that layoutCredits adds both before
     * and after the line.
     */
    private static final int[][] lineStyles = {
            new int[]{9, 100, 10},
            new int[]{7, 65, 5},
            new int[]{5, 54, 0}
    };
    private static int visibleLineCount = 0;
    private Button2 nextArrow;
    private Button2 prevArrow;
    private TextLabel pageLabel;
    /**
     * Accumulated automatic scroll not yet applied to the pane; onShow keeps only the part below
     * one pixel for the next call.
     */
    private float scrollOffset = 0;
    /**
     * Countdown that runs once the credits reach 100 percent; at or below zero the credits jump
     * back to the top. It is reset to zero while the user drags.
     */
    private float idleTimer = 0;

    private TextLabel sectionTitle;

    private ScrollPane scrollArea;
    private ScrollBar scrollBar;
    /**
     * Set by layoutCredits and added to scrollOffset on each onShow. The pane moves only when the
     * sum reaches -1, so only a negative step scrolls.
     */
    private float scrollStep;

    /**
     * Column index into table 61. -1 means no section is showing, and 8 selects the credits mode.
     */
    private int section = -1;
    private int sectionStart;
    private int firstLine;
    private int lastLine;
    private int lineCount;
    private int pageIndex;

    public HelpScreen(int layerId, short[][] components) {
        super(layerId, components);
    }

    public static HelpScreen getInstance() {
        return (HelpScreen) ScreenManager.getLayer(139);
    }

    /**
     * Reads the title id, first line id and last line id from rows 0, 1 and 2 of table 61, then
     * counts the lines that are not the omit marker. For example, ids 200 to 205 with one omitted
     * line give lineCount 5. A missing string counts as an empty line.
     */
    private void loadSection() {
        int i = section + 0;
        sectionStart = GameBalance.getValue(61, 0, i);
        sectionTitle.setTextOnly(StringTable.getText(sectionStart, section != 8 ? 11 : 8));

        Log2.log(sectionTitle.text);

        firstLine = GameBalance.getValue(61, 1, i);
        lastLine = GameBalance.getValue(61, 2, i);
        lineCount = (lastLine - firstLine) + 1;
        for (int i2 = firstLine; i2 <= lastLine; i2++) {
            String text = StringTable.getText(i2, 11);
            if (text == null) {
                text = "";
            }
            if (text.compareTo("\\\\omit") == 0) {
                lineCount--;
            }
        }
    }

    /**
     * Places every non-omitted line in consecutive labels of layer 142, with visibleLineCount
     * blank labels before and after, and prepares the automatic scroll. i3 is the next free label
     * and i4 the running position added to each label's bounds.x.
     */
    private void layoutCredits() {
        HelpTextLayer helpTextLayer = (HelpTextLayer) ScreenManager.getLayer(142);
        helpTextLayer.reset();
        pageLabel.setVisible(false);

        int i = helpTextLayer.getLabel(0).getMaxHeight();
        helpTextLayer.getLabel(0).setTextOnly("");
        visibleLineCount = scrollArea.viewHeight / i;
        scrollArea.setPage((visibleLineCount << 1) + lineCount);

        // Blank lines before the credits so they scroll in from below
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        while (i2 < visibleLineCount) {
            TextLabel label = helpTextLayer.getLabel(i3 + 0);
            label.bounds.x += i4;
            label.setTextOnly("");
            i4 += i;
            i2++;
            i3++;
        }
        for (int i5 = firstLine; i5 <= lastLine; i5++) {
            String text = StringTable.getText(i5, 11);
            if (text == null) {
                text = "";
            }
            if (text.compareTo("\\\\omit") == 0) {
                // This decrement cancels the increment below, so an omitted line uses no label and
                // the next line takes its place.
                i3--;
            } else {
                TextLabel label2 = helpTextLayer.getLabel(i3 + 0);
                String replace = Log2.replace(text, "#VERSION#", Log2.getVersion());
                // A leading "##" or "#" selects the first or second line style
                int i6 = 2;
                // "##Title" gives style 0 showing "Title", and "#Sub" gives style 1 showing "Sub".
                // The exact string "##" fails the length test for style 0 and becomes style 1
                // showing "#".
                if (replace.length() <= 2 || replace.indexOf("##") != 0) {
                    if (replace.length() <= 1 || replace.indexOf("#") != 0) {
                        i6 = 2;
                    } else {
                        i6 = 1;
                        replace = replace.substring(1);
                    }
                } else {
                    i6 = 0;
                    replace = replace.substring(2);
                }
                label2.setFormatArg(lineStyles[i6][0]);
                label2.setTextOnly(replace);
                label2.setSpacing(lineStyles[i6][1]);

                // With a gap of 10 and a label 30 high, i4 grows by 10 before the label is placed
                // and by 40 after it, 50 in all.
                i4 += lineStyles[i6][2];
                label2.bounds.x += i4;
                int measureHeight = label2.measureHeight();
                if (i < measureHeight) {
                    label2.setHeight(measureHeight);
                }
                i4 = label2.getMaxHeight() + lineStyles[i6][2] + i4;
            }
            i3++;
        }

        // Blank lines after the credits so they scroll out at the top
        int i7 = 0;
        while (i7 < visibleLineCount) {
            TextLabel label3 = helpTextLayer.getLabel(i3 + 0);
            label3.bounds.x += i4;
            label3.setTextOnly("");
            i4 += i;
            i7++;
            i3++;
        }
        scrollArea.setScrollRange(0, 0, 0, i4);
        scrollArea.setItemSize(0, i);

        ScrollPane scrollPane = scrollArea;
        // With columns 40, rows 1, itemHeight 30 and viewHeight 300, i8 is 39 and i9 is -1170 +
        // 135 = -1035 before clamping to the pane's limits. Dividing by columns * 1000 then gives
        // a scrollStep of about -0.026.
        int i8 = (scrollArea.columns - 1) / (scrollPane.rows > 0 ? scrollPane.rows : 1);
        int i9 = -(scrollPane.itemHeight * i8) + ((scrollPane.viewHeight - scrollPane.itemHeight) / 2);
        if (i9 > scrollPane.minOffsetY) {
            i9 = scrollPane.minOffsetY;
        } else if (scrollPane.maxScrollY + i9 < scrollPane.viewHeight) {
            i9 = scrollPane.viewHeight - scrollPane.maxScrollY;
        }
        scrollStep = ((float) i9) / (scrollArea.columns * 1000);

        scrollArea.scrollBar = scrollBar;

        scrollArea.setOffset(0, Log2.toPixels(500));
    }

    /**
     * Shows the one string for pageIndex in label 0 of layer 142. It sizes the pane to the
     * measured text height and hides the scroll bar.
     */
    private void setupCurrentPage2() {
        scrollArea.reset();
        TextLabel label = ((HelpTextLayer) ScreenManager.getLayer(142)).getLabel(0);
        label.reset();
        int lineId = lineIdForPage(pageIndex);
        String text = StringTable.getText(lineId, 11);
        if (text == null) {
            text = "Warning: Missing text in texts file.";
        }

        StringBuilder sb = new StringBuilder("------------ GUILayer_Help_Content - setupCurrentPage() IAPStateMachine.getInstance().IsLimitsValidationEnabled() = ");
        IapStateMachine.getInstance();
        Log2.log(sb.append(false).toString());
        if (StringTable.getTextType(lineId, 11) == 45096 || section == 5) {
            IapStateMachine.getInstance();
            Log2.log("------------ GUILayer_Help_Content - setupCurrentPage() Parent Disclaimer(IAP): LIMITS DISABLED");
            text = StringTable.getFormatter(45096).arg("")
                    .toText();
        }

        // These checks run after the one above, so text types 45085 and 45088 end up as strings
        // 45535 and 45536 even in section 5.
        if (StringTable.getTextType(lineId, 11) == 45085) {
            text = StringTable.getString(45535);
        } else if (StringTable.getTextType(lineId, 11) == 45088) {
            text = StringTable.getString(45536);
        }

        label.setTextOnly(text);
        Log2.log(text);
        float measureHeight = label.measureHeight();
        if (label.getMaxHeight() < measureHeight) {
            label.setHeight((int) measureHeight);
        }
        scrollBar.setVisible(false);
        scrollArea.setScrollHeight(measureHeight);
        scrollArea.scrollBar = scrollBar;
    }

    private int lineIdForPage(int page) {
        int n = 0;
        for (int id = firstLine; id <= lastLine; id++) {
            String text = StringTable.getText(id, 11);
            if (text != null && text.compareTo("\\\\omit") == 0) {
                continue;
            }
            if (n++ == page) {
                return id;
            }
        }
        return firstLine + page;
    }

    /**
     * Hides the arrow that would step before the first page or past the last. For language 17 the
     * two arrows swap roles, matching the reversed step in onCommand.
     */
    private void updateArrows() {
        if (StringTable.getLanguage() == 17) {
            nextArrow.setVisible(pageIndex != 0);
            prevArrow.setVisible(pageIndex != lineCount - 1);
            return;
        }
        prevArrow.setVisible(pageIndex != 0);
        nextArrow.setVisible(pageIndex != lineCount - 1);
    }

    private void updatePageLabel() {
        if (lineCount == 1) {
            pageLabel.setVisible(false);
        } else {
            pageLabel.setVisible(true);
            pageLabel.setTextOnly(CatalogHolder.formatPage(pageIndex + 1, lineCount, 17 == StringTable.getLanguage()));
        }
    }

    @Override
    public final boolean onKeyEvent(int i, int... iArr) {
        if (i == -1) {
            onCommand(3);
            return true;
        } else if (i != 3) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Section 8 always activates the layer and rebuilds the credits. For other sections, only a
     * call made while section is -1 activates the layer and refreshes the page label and arrows.
     * Later calls only load the new section and redraw the current pageIndex.
     */
    public final void show(int i) {
        Log2.log("---------- GUILayer_Help_Content - Show() - SECTION = " + i);
        if (i == 8) {
            section = i;
            activateLayer(true);
            Browser.openPage("Credits");
            loadSection();
            layoutCredits();
        } else if (section == -1) {
            section = i;
            activateLayer(true);
            loadSection();
            setupCurrentPage2();
            updatePageLabel();
            updateArrows();
        } else {
            section = i;
            loadSection();
            setupCurrentPage2();
        }

    }

    @Override
    public final void onCommand(int i) {
        switch (i) {
            case 3: {
                Analytics.logEvent(28);
                // Only the credits path logs out of DmkOnline and calls Browser.openPage with
                // Game_Options. Setting section to -1 makes the next show activate the layer
                // again.
                if (section == 8) {
                    DmkOnline.logout();
                    Browser.openPage("Game_Options");
                }

                activateLayer(false);
                if (section == 8) {
                    ConfirmScreen3.getInstance().activateLayer(true);
                    ConfirmScreen3.getInstance().activated = true;
                } else {
                    FriendsMenuElement.getInstance().activateLayer(true);
                    FriendsMenuElement.getInstance().activated = true;
                }
                section = -1;

            }
            break;
            case 6: {
                Analytics.logEvent(35);
                // Command 6 steps +1 and command 7 steps -1, and language 17 reverses both. The
                // clamped result is truncated to an int page index.
                float f = StringTable.getLanguage() == 17 ? i == 7 ? 1.0f : -1.0f : i == 7 ? -1.0f : 1.0f;
                pageIndex = (int) Log2.clamp(((float) pageIndex) + f, 0.0f, lastLine - 1);
                setupCurrentPage2();
                updateArrows();
                updatePageLabel();
            }
            break;
            case 7:
                Analytics.logEvent(35);
                float f = StringTable.getLanguage() == 17 ? i == 7 ? 1.0f : -1.0f : i == 7 ? -1.0f : 1.0f;
                pageIndex = (int) Log2.clamp(((float) pageIndex) + f, 0.0f, lastLine - 1);
                setupCurrentPage2();
                updateArrows();
                updatePageLabel();
                break;
        }
    }

    @Override
    public final void onEnter() {
        setFlag2(true);

        sectionTitle = getLabel(4);

        scrollArea = getScrollPane(5);
        scrollBar = getScrollBar(9);
        nextArrow = getComponent(6);
        prevArrow = getComponent(7);
        pageLabel = getLabel(8);

        pageIndex = 0;
    }

    @Override
    public final void onShow() {
        if (section == 8) {
            scrollBar.setScrollPosition(scrollArea.getScrollPercent());
            // Credits scroll on their own unless the user is dragging them
            if (!scrollArea.dragging) {
                scrollOffset += GLLib.getFrameTime() * scrollStep;
                // With scrollOffset at -1.3, f is -0.3 because Java's % keeps the dividend's sign.
                // offsetY then moves by -1 and -0.3 is kept for the next call. Both offsets are
                // clamped to the pane's limits.
                if (scrollOffset <= -1) {
                    float f = scrollOffset % 1;
                    ScrollPane scrollPane = scrollArea;
                    int i = (int) (scrollOffset - f);
                    int i2 = scrollPane.offsetX;
                    int i3 = i + scrollPane.offsetY;
                    scrollPane.offsetX = (int) Log2.clamp(i2, -scrollPane.maxScrollX, -scrollPane.minOffsetX);
                    scrollPane.offsetY = (int) Log2.clamp(i3, -scrollPane.maxScrollY, -scrollPane.minOffsetY);
                    scrollOffset = f;
                }
                // At the end of the credits, idleTimer counts down by frame time. When it reaches
                // zero the vertical offset is set to 0 and the credits start over.
                if (scrollArea.getScrollPercent() == 100) {
                    idleTimer -= GLLib.getFrameTime();
                    if (idleTimer <= 0.0f) {
                        idleTimer = 0.0f;
                        scrollArea.setOffset(scrollArea.offsetX, 0);
                        return;
                    }
                    return;
                }
                return;
            }
            idleTimer = 0.0f;
        }
    }

    @Override
    public final void refreshContent() {
        if (section == 8) {
            loadSection();
            layoutCredits();
            return;
        }
        loadSection();
        setupCurrentPage2();
        updatePageLabel();
        updateArrows();
    }
}
