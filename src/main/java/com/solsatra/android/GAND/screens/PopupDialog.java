/*
 * Runs a conversation popup whose script lives in balance table 2: the constructor splits that
 * table into groups bounded by marker rows, and showDialogGroup opens one group at its first row.
 * Each row names two characters (columns 2 and 3), the speaking side (column 4) and a string
 * offset (column 1). showCurrentDialog lays out portraits, name plates and opacity for a row and
 * starts typing its text. onShow runs every frame to fade the popup in and reveal the text, and on
 * a tap or key event it either finishes the typing or moves on through advanceDialog, which calls
 * closeDialog when the group runs out. The group tables are static but filled by the constructor,
 * so the static lookups need an instance built first.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class PopupDialog extends GUILayer {
    /**
     * @return the instance
     */
    public static PopupDialog getInstance() {
        // The popup is registered as layer 15; the cast assumes that slot holds this class.
        return (PopupDialog) ScreenManager.getLayer(15);

    }

    public PopupDialog(int numSeq, short anim[][]) {
        super(numSeq, anim);

        
        // Column 0 of table 2 marks structure: 0 opens a group, 4 closes it and any other value is
        // a dialog row of the open group. This first pass counts the openers to size both arrays.
        int groupCount = 0;
        int count = GameBalance.getRowCount(2);

        for (int i = 0; i < count; i++) {
            if (GameBalance.getValue(2, 0, i) == 0)
                groupCount++;
        }
        dialogStarts = new int[groupCount];
        dialogCounts = new int[groupCount];
        int iGroup = 0;
        // Second pass records each group's first row (the one after its 0 marker) and its row
        // count. Example: column 0 reading 0,1,1,4,0,2,4 gives starts {1,5} and counts {2,1}. The
        // loop stops once as many 4 markers as groups have been seen; with no 0 markers both
        // arrays are empty.
        for (int i = 0; i < count && iGroup < groupCount; i++) {
            if (GameBalance.getValue(2, 0, i) == 0) {
                dialogStarts[iGroup] = i + 1;
                dialogCounts[iGroup] = 0;
            } else if (GameBalance.getValue(2, 0, i) == 4) {
                iGroup++;
            } else {
                dialogCounts[iGroup]++;
            }

        }

    }

    public static boolean isLinked(int val, int group) { return containsValue(val, group); }

    /**
     * Scans only the rows of the given group and reports whether val appears as either character,
     * in column 2 or 3; group must be a valid index into the static tables.
     */
    public static boolean containsValue(int val, int group) {
        boolean b = false;
        for (int i = 0; i < dialogCounts[group]; i++) {
            if (GameBalance.getValue(2, 2, dialogStarts[group] + i) == val) {
                b = true;
                break;
            }
            if (GameBalance.getValue(2, 3, dialogStarts[group] + i) == val) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Reads the two character values of the given row of the current group and maps each through
     * CharacterDefinitions.getOffsetX. Only when either maps to 0x18, 0x19, 0x1c or 0x1d does it
     * touch Analytics id 17 and the music; with no group open it does nothing.
     */
    private void triggerTimedEvent(int dialogIndex, boolean open) {
        int spr1 = -1;
        int index1 = -1;
        int index2 = -1;
        if (currentGroup != -1) {
            int dialog = dialogStarts[currentGroup] + dialogIndex;

            spr1 = GameBalance.getValue(2, 2, dialog);

            int spr2 = GameBalance.getValue(2, 3, dialog);
            if (spr1 != -1)
                index1 = CharacterDefinitions.getOffsetX(spr1);
            if (spr2 != -1)
                index2 = CharacterDefinitions.getOffsetX(spr2);
            if (index1 == 0x1d || index1 == 0x19
                    || index1 == 0x1c || index1 == 0x18
                    || index2 == 0x1d || index2 == 0x19
                    || index2 == 0x1c || index2 == 0x18
            ) {
                // On opening a row, id 17 starts only if park music is off and the intro city is
                // not active; on leaving, an active id 17 is stopped with 2000 and tycoon music
                // restarted, again skipped in the intro city.
                if (open) {
                    TycoonMusicManager.getInstance();
                    if (!TycoonMusicManager.isParkMusicPlaying()) {
                        if (!CityManager.isIntroCityActive()) {
                            Analytics.start(17, true);
                        }

                    }
                } else if (Analytics.isActive(17)) {
                    if (!CityManager.isIntroCityActive()) {
                        Analytics.stop(17, 2000);
                        TycoonGameState.getInstance();
                        TycoonGameState.startTycoonMusic();
                    }

                }
            }
        }

    }

    /**
     * Maps a string id back to the group that uses it: column 1 holds offsets from 24576, so a row
     * holding 208 matches id 24784. Groups and rows are scanned in order and the first hit wins;
     * -1 when nothing matches.
     */
    public static int indexOfDialog(int id) {
        for (int idialog = 0; idialog < dialogStarts.length; idialog++) {
            for (int i = 0; i < dialogCounts[idialog]; i++) {
                int value = GameBalance.getValue(2, 1, dialogStarts[idialog]
                        + i)
                        + 24576;
                if (value == id) {
                    return idialog;
                }
            }
        }
        return -1;
    }

    /**
     * Set by onKeyEvent and consumed by the next onShow, where it acts like a tap.
     */
    private boolean advanceRequested = false;

    /**
     * Row within the current group; -1 before the first row is shown and after closing, so the
     * increment in advanceDialog lands on 0.
     */
    int dialogIndex;

    /**
     * Index into dialogStarts and dialogCounts, or -1 while no conversation is open;
     * triggerTimedEvent and currentDialogId check for -1.
     */
    private int currentGroup;

    private String currentText;

    /**
     * True from onEnter until the first showCurrentDialog, which then plays the bubble scale and
     * fade-in and delays the name buttons.
     */
    private boolean animateIntro;

    /**
     * Per group, the number of dialog rows; dialogStarts below holds the table row of the first
     * one.
     */
    private static int dialogCounts[];

    private static int dialogStarts[];

    private boolean textTyping;

    /**
     * Frame time summed since the current text began typing; reset by showCurrentDialog.
     */
    private long typeElapsed;

    /**
     * x and width of sprite 10 captured in onEnter, so the right name plate can be right-aligned
     * to that edge after its width changes.
     */
    private int bubbleX;

    private int bubbleWidth;

    /**
     * Fade level tweened from 0 to 50 at intro; onShow maps it onto both panels' alpha.
     */
    private Alpha fadeState = new Alpha(0);

    /**
     * Speaking side of the previous row, -1 if none; opacity changes depend on the transition from
     * it.
     */
    private int lastChoice;

    /**
     * Character values of the previous row's two sides, -1 if absent; comparing them with the new
     * ones decides whether a side slides in or out.
     */
    private int firstChoice;

    private int secondChoice;

    public int selectedGroup = -1;

    /**
     * Grows bubble sprite 11 to fit text label 16: the needed height is the label's measured
     * height plus its left inset above and below, never less than the base height from getSrcY.
     * Example: base 100, text 120 and inset 10 give 140, and the footer then sits 40 below its
     * authored y; when the text fits, the growth is 0.
     */
    private void layoutText() {
        AnimatedSprite bubbleBlock = getSprite(11);
        TextLabel label = getLabel(16);
        int srcY = bubbleBlock.getSrcY();
        int lastLine = label.measureHeight();
        
        int padding = label.getX() - bubbleBlock.getX();
        lastLine += padding + padding;

        int support = GLUtil.max(srcY, lastLine);
        bubbleBlock.setSrcHeight(support);
        // The footer sits below its authored place by the growth, however often this runs.
        support -= srcY;
        AnimatedSprite footer = getSprite(12);
        footer.bounds.y = footer.getValue(3) + support;

    }

    /**
     * Hide the popup when all the messages have been finished or exited.
     */
    private void closeDialog() {
        // Close this dialog
        Log2.log("popup");

        // Hides the popup and tells the city it closed; group and row go back to -1 so later
        // triggerTimedEvent calls do nothing, and message 105 goes out through CatalogHolder last.
        this.getInstance().setVisible(false);
        CityManager.getCurrentCity().onPopupClosed();
        currentGroup = -1;
        dialogIndex = -1;
        CatalogHolder.instance.sendMessage(105, 0, 0, 0, 0);
    }

    /**
     * Absolute table row being shown, or -1 while closed or before the first row.
     */
    private int currentDialogId() {
        if (currentGroup == -1 || dialogIndex == -1)
            return -1;
        return dialogStarts[currentGroup] + dialogIndex;
    }

    /**
     * Column 4 picks the speaking side: 0 for sprites 4 and 3 with name label 14, 1 for sprites 6
     * and 5 with label 15. The row is compared with the previous one to slide characters and
     * change opacity, then typing starts.
     */
    private void showCurrentDialog() {
        Log2.log("ShowCurrentDialog - 1");

        AnimatedSprite charBtn_1 = getSprite(8);
        AnimatedSprite charBtn_2 = getSprite(9);
        charBtn_1.setVisible(false);
        charBtn_2.setVisible(false);
        int dialogID = GameBalance.getValue(2, 1, currentDialogId());

        int activeChoice = GameBalance.getValue(2, 4, currentDialogId());
        int choice1Full = GameBalance.getValue(2, 2, currentDialogId());
        int choice2Full = GameBalance.getValue(2, 3, currentDialogId());
        int choice1Val;
        int choice2Val;
        // values of 60 and above are shown tinted black
        boolean b1 = (choice1Full >= 60);
        // A value of 63 means character 3 shown tinted; the offset is removed before any lookup.
        choice1Val = b1 ? choice1Full - 60 : choice1Full;

        boolean b2 = (choice2Full >= 60);
        choice2Val = b2 ? choice2Full - 60 : choice2Full;

        AnimatedSprite rightBtn = getSprite(4);

        AnimatedSprite buttonRight = getSprite(6);
        AnimatedSprite charRight = getSprite(3);

        AnimatedSprite charLeft = getSprite(5);

        // Off-screen slide distance: a quarter of the screen width past either edge.
        int screenDistance = GLLib.getScreenWidth() / 4;
        rightBtn.reset();
        int srcY;
        {
            buttonRight.reset();

            // For each side, measure the sprite's rect, swap in the new character, measure again
            // and shift y so the new rect stays centred on the old one. Example: top 100 and
            // height 50 growing to 70 give newY 90, so the sprite moves up by 10.
            rightBtn.getRectOnGui(Log2.rect, 0, 0);
            srcY = Log2.rect[1];
            int h = Log2.rect[3] - Log2.rect[1];
            applyChoiceSprite(4, choice1Val ,false);
            applyChoiceSprite(3, choice1Val, false);
            rightBtn.getRectOnGui(Log2.rect, 0, 0);

            int newY = srcY - (Log2.rect[3] - Log2.rect[1] - h) / 2;
            rightBtn.setPosY(rightBtn.getY() - (Log2.rect[1] - newY));

            buttonRight.getRectOnGui(Log2.rect, 0, 0);

            srcY = Log2.rect[1];
            h = Log2.rect[3] - Log2.rect[1];

            applyChoiceSprite(6, choice2Val, false);
            applyChoiceSprite(5,choice2Val, false);

            buttonRight.getRectOnGui(Log2.rect, 0, 0);

            newY = srcY - (Log2.rect[3] - Log2.rect[1] - h) / 2;

            buttonRight.setPosY(buttonRight.getY() - (Log2.rect[1] - newY));

        }
        {
            
                // Sprites 3 and 5 follow sprites 4 and 6 in position and scale, using palette 8
                // and the character value plus 3 in slot 7.
                charRight.paletteId = 8;
                charRight.setValueAt(6, 5);
                charRight.setValueAt(7, choice1Val + 3);
                charRight.setPosition((int) rightBtn.bounds.x,
                        (int) rightBtn.bounds.y);
                charRight.setScale(rightBtn.scale);

                charLeft = getSprite(5);
                
                charLeft.paletteId = 8;
                charLeft.setValueAt(6, 5);
                charLeft.setValueAt(7, choice2Val + 3);
                charLeft.setPosition((int) buttonRight.bounds.x,
                        (int) buttonRight.bounds.y);
                charLeft.setScale(buttonRight.scale);
            }

        Log2.log("ShowCurrentDialog - 2");

        Position p = null;

        // A side that had a character and now has none starts at its authored x (value 2) and
        // tweens off the left edge; a side that was empty and now has one starts off-screen and
        // tweens to its authored x. Unchanged presence leaves the sprites where they are.
        if (firstChoice != -1 && choice1Val == -1) {
            // go offscreen
            rightBtn.bounds.set(rightBtn.getValue(2),
                    rightBtn.bounds.y, 0);
            charRight.bounds.set(charRight.getValue(2),
                    charRight.bounds.y, 0);
            p = new Position(-screenDistance, rightBtn.bounds.y);

            Tweener.moveTo(rightBtn.bounds, p, 1,
                    1.0F, 0, null);

            p = new Position(-screenDistance, charRight.bounds.y);

            Tweener.moveTo(charRight.bounds, p, 1,
                    1.0F, 0, null);

        } else if (firstChoice == -1 && choice1Val != -1) {
            // slide-in
            rightBtn.bounds.set(-screenDistance, rightBtn.bounds.y, 0);
            charRight.bounds.set(-screenDistance, charRight.bounds.y, 0);
            p = new Position(rightBtn.getValue(2), rightBtn.bounds.y);

            Tweener.moveTo(rightBtn.bounds, p, 2,
                    1.0F, 0, null);

            p = new Position(charRight.getValue(2), charRight.bounds.y);

            Tweener.moveTo(charRight.bounds, p, 2,
                    1.0F, 0, null);
        }

        // Same for sprites 6 and 5, leaving past the right edge instead.
        if (secondChoice != -1 && choice2Val == -1) {
            // go offscreen
            buttonRight.bounds.set(buttonRight.getValue(2),
                    buttonRight.bounds.y, 0);
            charLeft.bounds.set(charLeft.getValue(2),
                    charLeft.bounds.y, 0);
            p = new Position(GLLib.getScreenWidth() + screenDistance,
                    buttonRight.bounds.y);

            Tweener.moveTo(buttonRight.bounds, p, 1,
                    1.0F, 0, null);
            p = new Position(GLLib.getScreenWidth() + screenDistance,
                    charLeft.bounds.y);
            Tweener.moveTo(charLeft.bounds, p, 1,
                    1.0F, 0, null);

        } else if (secondChoice == -1 && choice2Val != -1) {
            // slide-in
            buttonRight.bounds.set(GLLib.getScreenWidth() + screenDistance,
                    buttonRight.bounds.y, 0);
            charLeft.bounds.set(GLLib.getScreenWidth() + screenDistance,
                    charLeft.bounds.y, 0);
            p = new Position(buttonRight.getValue(2),
                    buttonRight.bounds.y);

            Tweener.moveTo(buttonRight.bounds, p, 2,
                    1.0F, 0, null);
            p = new Position(charLeft.getValue(2),
                    charLeft.bounds.y);
            Tweener.moveTo(charLeft.bounds, p, 2, 1.0F, 0,
                    null);

        }
        Log2.log("ShowCurrentDialog - 3");

        boolean typerLeft = false, typerRight = false, typeeLeft = false, typeeRight = false;

        // Opacity changes only when the speaking side changes: the new speaker gets 110 and the
        // other side 90. Example: from 0 to 1, sprites 6 and 5 get 110 and 4 and 3 get 90; from
        // either side to -1 only the old side dims. A previous side other than -1, 0 or 1 changes
        // nothing.
        if (activeChoice != lastChoice) {
            switch (lastChoice) {
            case -1:
                if (activeChoice == 0) {
                    typerLeft = true;
                    typeeRight = true;
                } else if (activeChoice == 1) {
                    typerRight = true;
                    typeeLeft = true;
                }
                break;
            case 0:
                if (activeChoice == 1) {
                    typeeLeft = true;
                    typerRight = true;
                } else if (activeChoice == -1) {
                    typeeLeft = true;
                }
                break;
            case 1:
                if (activeChoice == 0) {
                    typeeRight = true;
                    typerLeft = true;
                } else if (activeChoice == -1) {
                    typeeRight = true;
                }
                break;
            }

        }
        Log2.log("ShowCurrentDialog - 4");

        if (typerLeft) {
            rightBtn.setOpacity(110);
            charRight.setOpacity(110);
        }
        if (typerRight) {
            buttonRight.setOpacity(110);
            charLeft.setOpacity(110);
        }
        if (typeeLeft) {
            rightBtn.setOpacity(90);
            charRight.setOpacity(90);
        }
        if (typeeRight) {
            buttonRight.setOpacity(90);
            charLeft.setOpacity(90);
        }

        // Tinted sides get a solid black tint; an untinted right side also shows name button
        // sprite 9, which the speaker branch below may hide again.
        if (b1) {
            getSprite(4).tintColor = 0xFF000000;
            getSprite(4).hasTint = true;
        } else {
            getSprite(4).hasTint = false;
        }

        if (b2) {
            getSprite(6).tintColor = 0xFF000000;
            getSprite(6).hasTint = true;
        } else {
            getSprite(6).hasTint = false;
            charBtn_2.setVisible(true);
        }

        // The listening side is overridden with a dark tint and alpha 136 and the speaker's tint
        // removed, even if it was flagged black; only the speaker's name plate, label and button
        // are shown.
        if (activeChoice == 0)
        {
            getSprite(6).tintColor = 0xFF000022;
            getSprite(6).setAlpha(136);

            getSprite(6).hasTint = true;
            getSprite(4).hasTint = false;

            getSprite(7).setVisible(true);
            getSprite(10).setVisible(false);
            getLabel(14).setVisible(true);
            getLabel(15).setVisible(false);
            charBtn_2.setVisible(false);
            // At intro the button appears through a move tween to its own current position, whose
            // listener makes sprite 8 visible when it ends, delaying it by the tween's length.
            if (animateIntro) {
                Tween t = Tweener.createMove(charBtn_1.bounds,
                        new Position(charBtn_1.bounds.x,
                                charBtn_1.bounds.y), 2, 1.0F,
                        0, null);
                t.listener = new ShowMenuOnEndListener(this);
                t.start();
            } else {
                charBtn_1.setVisible(true);
            }
        } else {

            // Mirror for side 1; an activeChoice other than 0 or 1 leaves visibility as set above.
            if (activeChoice == 1) 
            {
                getSprite(4).tintColor = 0xFF000022;
                getSprite(4).setAlpha(136);

                getSprite(4).hasTint = true;
                getSprite(6).hasTint = false;

               
                getSprite(7).setVisible(false);

                getSprite(10).setVisible(true);
                getLabel(14).setVisible(false);
                getLabel(15).setVisible(true);
                charBtn_1.setVisible(false);
                
                
                if (animateIntro) {
                    Tween t = Tweener.createMove(charBtn_2.bounds,
                            new Position(charBtn_2.bounds.x,
                                    charBtn_2.bounds.y), 2, 1.0F,
                            0, null);
                    t.listener = new EnableButtonListener(this);
                    t.start();
                } else {
                    charBtn_2.setVisible(true);
                }
            }
        }

        // Names default to an ellipsis; a real name is shown only for a valid speaker whose side
        // is not tinted, or when both sides are the same tinted character. Example: columns 2 and
        // 3 both 63 with side 0 speaking shows the name of character 3.
        getLabel(14).setTextOnly("...");
        getLabel(15).setTextOnly("...");

        int speaker = -1;

        if (activeChoice == 0) {
            speaker = choice1Val;
        } else if (activeChoice == 1) {
            speaker = choice2Val;
        }

        if (speaker >= 0 && (!(activeChoice == 0 ? b1 : b2) || (choice1Val == choice2Val && b1 && b2))) {
            try {
                getLabel(14).setTextOnly(
                        CharacterDefinitions.getName(speaker));
                getLabel(15).setTextOnly(
                        CharacterDefinitions.getName(speaker));

            } catch (Exception e) {
                // A missing name leaves the ellipsis in place and is only logged.
                Log2.log("Error: PopUpDialog.ShowDialog() " + speaker
                        + " has no name in the text file.");
            }
        }
        Log2.log("ShowCurrentDialog - 5");

        // Name plates are 50 wider than their labels, and plate sprite 10 is moved so its right
        // edge stays at bubbleX + bubbleWidth. Example: bubble at 200 and 300 wide with an 80-wide
        // name puts the plate at x 370.
        int w = getLabel(14).measureWidth();
        getSprite(7).setWidth(w + 50);

        w = getLabel(15).measureWidth();

        AnimatedSprite npcBg1 = getSprite(10);
        npcBg1.setWidth(w + 50);
        npcBg1.setPosition(bubbleX + bubbleWidth - (w + 50), npcBg1.getY());

        // Remembered for the next row's slide and opacity decisions.
        lastChoice = activeChoice;
        firstChoice = choice1Val;
        secondChoice = choice2Val;

        Log2.log("DIALOG INDEX: " + dialogID);

        textTyping = true;

        typeElapsed = 0;

        // String 24784 is replaced by 26591; every other row reads its text at 24576 plus the
        // column 1 offset.
        if (24576 + dialogID == 24784) {
            currentText = StringTable.getString(26591);
        } else {
            currentText = StringTable.getString(24576
                    + dialogID);
        }
        TextLabel textField = getLabel(16);
        // The label gets the full text and then an empty display, so typing in onShow starts from
        // nothing.
        textField.setText(currentText, false, true);
        textField.setTextOnly("");
        Log2.log("ShowCurrentDialog - 6");

        // Intro only: the bubble and left plate fade in while scaling to 100, sprite 12 and label
        // 13 stay hidden until onShow shows them again, and fadeState runs from 0 to 50 with this
        // layer as listener.
        if (animateIntro) {
            animateIntro = false;
            AnimatedSprite bubble1 = getSprite(11);
            bubble1.setOpacity(0);
            Tweener.scaleTo(bubble1.scale, new Vec2(100, 100),
                    8, 10, 0, null);

            AnimatedSprite deco1 = getSprite(7);
            deco1.setOpacity(0);
            Tweener.scaleTo(deco1.scale, new Vec2(100, 100), 8,
                    10, 0, null);

            getLabel(13).setVisible(false);
            getSprite(12).setVisible(false);
            fadeState.value = 0;
            Tweener.fadeTo(fadeState, Alpha.of(0, 50),
                    0, 10, 0, this);

        }

    }

    /**
     * Puts character val on sprite id, with the frame from getHeight and palette slot 8 from
     * getOffsetX. If either lookup is negative the sprite is left as it was; a negative val hides
     * it.
     */
    private void applyChoiceSprite( int id  , int val,boolean visibility){
        AnimatedSprite 
        npcBtn = getSprite(id );
       
        if (val >= 0) {
            int frame = CharacterDefinitions.getHeight(val );
            int clut = CharacterDefinitions.getOffsetX(val );
            if (frame >= 0 && clut >= 0) {
                npcBtn.setFrame(frame);
                npcBtn.setValueAt(8, (short)clut);
                npcBtn.setVisible(true);
            }
        } else {
            npcBtn.setVisible(false);
        }
    }
    /**
     * Past the last row, the leaving event fires for the row just shown before closeDialog,
     * because closing sets the group to -1 and the event would then do nothing. Otherwise the row
     * is shown, the bubble refitted and the opening event fired.
     */
    private void advanceDialog() {
        dialogIndex++;
        Log2.log("Advance Dialog - " + dialogIndex + "," + currentGroup);
        if (dialogIndex >= dialogCounts[currentGroup]) {
            Log2.log("Advance Dialog - a");
            triggerTimedEvent(dialogIndex - 1, false);
            closeDialog();

        } else {
            Log2.log("Advance Dialog - b");
            showCurrentDialog();
            layoutText();
            triggerTimedEvent(dialogIndex, true);
        }
        Log2.log("Advance Dialog - EXIT");
    }

    @Override
    public void onTweenFinished(Tween tween) {
        // nothing to do when the fade-in tween ends
    }

    @Override
    public boolean onKeyEvent(int keyType, int... args) {
        // Only key type -1 is consumed; it is queued and handled by onShow under the same
        // no-layer-above check as a tap.
        boolean consumed = true;
        // key type -1 asks to advance the dialog
        if (keyType == -1) {
            advanceRequested = true;
        } else {
            consumed = false;
        }
        return consumed;

    }

    /**
     * Set the index of the popup (index in the balance table) and start to show
     * the first dialog in this popup
     * 
     * @param index
     *            Id of the popup
     */
    public void showDialogGroup(int index) {
        this.setVisible(true);     
        CityManager.getCurrentCity().onPopupOpened(index);
        selectedGroup = index;
        currentGroup = index;
        // Row -1 makes advanceDialog show the group's first row.
        dialogIndex = -1;
        advanceDialog();

        Analytics.trigger(34);

        // If the first row's text equals string 26205, the popup closes at once unless the player
        // is visiting.
        if (currentText != null
                && StringTable.getString(26205)
                        .compareTo(currentText) == 0) {
            if (!TycoonGameState.isVisiting()) {
                closeDialog();
            }
            
        }
        

    }

    @Override
    public void onEnter() {
        this.activateLayer(true);
        this.setFlag2(true);
        animateIntro = true;
        // Previous-row state goes back to -1 so the first row slides both characters in.
        lastChoice = -1;
        firstChoice = -1;
        secondChoice = -1;

        bubbleX = getSprite(10).getX();

        bubbleWidth = getSprite(10).getWidth();

        TextLabel textField = getLabel(16);
        textField.setText(currentText, false, true);
        textField.setTextOnly("");

        // Closes the SpeedUpScreen dialog, then reapplies text alignment and bubble size.
        SpeedUpScreen.getInstance().closeDialog();
        refreshContent();

    }

    @Override
    public void onShow() {
        // fadeState 0..50 drives panel 1 directly and panel 0 scaled to 0..255; at 25, panel 0
        // gets 127.
        getPanel(1).setAlpha(fadeState.value);
        getPanel(0).setAlpha((int) (fadeState.value * 255 / 50f));
        AnimatedSprite npc = getSprite(12);
        // Shows again the footer and label 13 that the intro hid.
        if (!npc.isVisible()) {
            npc.setVisible(true);
            getLabel(13).setVisible(true);
        }

        if (textTyping) {
            int lenToDraw;

            // Reveals ten characters per unit of summed frame time, so after 5 units 50 characters
            // show; reaching the end clamps to the full length and stops typing.
            typeElapsed += (long) FrameTimer.getFrameTime();
            lenToDraw = (int) (10000.0F
                    * typeElapsed / 1000.0F);

            if (lenToDraw >= currentText.length()) {
                lenToDraw = currentText.length();
                textTyping = false;
            }

            // Keeps a backslash from ending the shown prefix: while the last shown character is a
            // backslash, one more is included. Example: cutting a\nb just after the backslash
            // shows a\n instead.
            for (; lenToDraw > 0 && lenToDraw < currentText.length(); lenToDraw++) {
                if (currentText.charAt(lenToDraw - 1) != '\\')
                    break;
            }

            getLabel(16).setTextOnly(
                    currentText.substring(0, lenToDraw));

            // The bubble is refitted every frame as the text grows.
            layoutText();
        }

        // Input counts only when no visible layer is above this one. A tap while typing shows the
        // whole text; the next advances, fires Analytics 91 and clears the tap, which the typing
        // branch does not.
        if ((InputState.wasTapped() || advanceRequested)
                && !ScreenManager.hasVisibleLayerAbove(this)) {
            advanceRequested = false;
            if (textTyping) {
                textTyping = false;
                getLabel(16).setTextOnly(currentText);
                layoutText();
            } else {
                advanceDialog();
                Analytics.trigger(91);
                InputState.clearTap();
            }
        }

    }

    @Override
    public void refreshContent() {
        // Language 17 uses alignment 6 for the text label and every other language 0; the bubble
        // and footer are then refitted.
        if (17 == StringTable.getLanguage())
            getLabel(16).setAlign(6);
        else
            getLabel(16).setAlign(0);

        layoutText();

    }

}
