/*
 * Builds, lays out and drives a modal message dialog: a content label, a message label, an
 * optional blinking extra label and up to three buttons whose arrangement depends on dialogType.
 * onEnter sizes the background from the measured text heights, centres it on screen and stacks the
 * labels and buttons top to bottom. It then rearranges the buttons for the chosen type. The back
 * key is mapped onto the same commands as the buttons. onCommand forwards button 9 to the
 * StateListener's onOpen and button 8 to its onClose, then closes the layer. refreshContent can
 * relabel the dialog from a SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import android.content.Context;
import android.content.Intent;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.android.GAND.social.SavegameConflictSolver;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
final class MessageDialog extends GUILayer {
	
	/**
	 * Text for label 3; when null, that label keeps its layout text and the layout leaves space
	 * for no content height (H stays 0).
	 */
	private String leftText;
	/**
	 * Text for label 4, taken from the constructor's right argument; its measured height drives
	 * the dialog's height.
	 */
	private String message;
	/**
	 * Optional text for label 5, taken from the constructor's middle argument; when set, the label
	 * is shown, adds its height plus one gap, and blinks in onPause.
	 */
	private String rightText;
	/**
	 * Label for button 9; when null, a default string is chosen from dialogType in onEnter.
	 */
	private String titleText;
	/**
	 * Label for button 8; it is also compared with string 32927 to decide which command the back
	 * key sends.
	 */
	private String confirmText;
	private boolean showTitle;
	/**
	 * Selects the button arrangement and icons in onEnter. Types 0 and 4 show one centred button.
	 * Type 6 adds button 10. Type 7 stacks button 10 below. Types 2, 3 and 4 swap button values
	 * and show an icon.
	 */
	private int dialogType;
	private StateListener callback;
	/**
	 * When false, the back key never closes the dialog and goes to ban handling or the quit layer
	 * instead.
	 */
	private boolean closeOnBack;
    private SavegameConflictSolver content;
	
    MessageDialog(int type, boolean showTitle, String left, String right, String middle, String title, int dialogType, String confirm, StateListener callback, boolean closeOnBack, SavegameConflictSolver content) {
    	super(4);
    	
        this.showTitle = showTitle;
        leftText = left;
        message = right;
        rightText = middle;
        titleText = title;
        this.dialogType = dialogType;
        confirmText = confirm;
        this.callback = callback;
        this.closeOnBack = closeOnBack;
        this.content = content;
    }
    
    /**
     * Key -1 is handled as back, and every path for it returns true so the key is consumed. With
     * closeOnBack set, a visible button 8 means command 8 (close) unless its label equals string
     * 32927, which sends command 9. A hidden button 8 also sends command 9.
     */
    @Override
    public final boolean onKeyEvent(int key, int... args) {
    	if (key == -1) {
    		if (closeOnBack) {
                if (getButton(8).isVisible()) {
                    if (confirmText != null && confirmText.compareTo(StringTable.getString(32927)) == 0)
                        onCommand(9);
                    else
                        onCommand(8);
                }
                else
                    onCommand(9);
            } else {
                // Without closeOnBack, a banned version logs and minimizes the app, a ban or
                // required update goes to DmkOnline, and otherwise the quit layer is opened on
                // top.
                if (Banning.isVersionBanned()) {
                    Analytics.logEvent(35);
                    GLLib.platformRequest("MIDlet://minimize");
                    return true;
                } else if (Banning.isBannedOrUpdateRequired()) {
                	DmkOnline.handleBan();
                	return true;
                } else {
                    ScreenManager.registerLayer(112);
                    QuitLayer.getInstance().openLayer();
                    return true;
                }
            }
    		
    		return true;
    	}
    	else if (key == 3 && getLabel(3).text.compareTo(StringTable.getString(32854)) == 0) {
            return true;
    	}
    	
    	return false;
    }
    
    /*
     * Command:
     * Button 9: notifies the callback's onOpen
     * Button 8: notifies the callback's onClose
     * Button 10: opens the system settings
     */
    @Override
    public final void onCommand(int command) {
    	// Without a callback the command is still logged through Analytics, so the dialog can be
    	// used purely as a notice.
    	if (9 == command) {
    		if (callback != null) {
    			callback.onOpen();
            } else {
                Analytics.logEvent(31);
            }

            // The dialog stays open after command 9 only when the version is banned and no overlay
            // is active, so a banned user cannot dismiss it this way.
            if (!Banning.isVersionBanned() || Banning.isVersionBanned() && Banning.isOverlayActive()) {
                ScreenManager.closeLayer(this);
            }
    	} 
    	else if (8 == command) {
    		if (callback != null) {
                callback.onClose();
            } else {
                Analytics.logEvent(29);
            }

            // Unlike command 9, command 8 closes the layer in every case.
            ScreenManager.closeLayer(this);
    	} 
    	else if (10 == command) {
    		Log2.debug("Displaying network options...");
            // The application context is used instead of the activity, which is why the NEW_TASK
            // flag below is set.
            Context appContext = GLLib.activity.getApplicationContext();
            Intent intent = new Intent("android.settings.SETTINGS");
            // A new task is required when starting an activity from an application context
            // rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
    	}
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        getPanel(0).setVisible(showTitle);
        AnimatedSprite back = getSprite(2);
        TextLabel contentText = getLabel(3);
        TextLabel messageText = getLabel(4);
        TextLabel checkboxText = getLabel(5);
        Button2 leftButton = getButton(9);
        Button2 middleButton = getButton(8);
        Button2 rightButton = getButton(10);
        AnimatedSprite icon = getSprite(11);
        
        int buttonYOffset = middleButton.getPosY() - leftButton.getPosY();
        contentText.getPosY();
        back.getPosY();
        back.getPosY();
        back.getSrcY();
        messageText.getPosY();
        messageText.getValue(7);
        int iconHeight = (int) (icon.getPosY() - (int) leftButton.bounds.y + leftButton.getHeight() * 0.5F);

        if (leftText != null)
            contentText.setTextOnly(leftText);
        else {
            back.setValueAt(7, 269);
        }

        messageText.setTextOnly(message);
        if (rightText != null) {
            checkboxText.setTextOnly(rightText);
            checkboxText.setVisible(true);
        } else {
            checkboxText.setTextOnly(null);
            checkboxText.setVisible(false);
        }
        
        // Button 9's default label is string 32770 for types 0 and 6 and string 32771 for every
        // other type.
        if (titleText == null) {
            if (dialogType != 0 && dialogType != 6) {
                leftButton.setText(StringTable.getString(32771));
            } else {
                leftButton.setText(StringTable.getString(32770));
            }
        } else {
            leftButton.setText(titleText);
        }
        
        // Total height is twice topPadding, three gaps W and the message height. With topPadding
        // 72, W 30 and a 100-high message that is 72 + 30 + 100 + 30 + 72 + 30 = 334.
        float topPadding = Log2.scale(72);
        float H = 0.0F;
        float messageHeight = messageText.measureHeight();
        float checkboxHeight;
        if (rightText == null)
            checkboxHeight = 0.0F;
        else
            checkboxHeight = checkboxText.measureHeight();
        leftButton.getHeight();
        float W = Log2.scale(30);
        // Tallest the dialog may get: the screen height less one scaled gap.
        float screenH = GLLib.getScreenHeight() - Log2.scale(30);
        // Layout distance from button 9 down to button 10; type 7 uses it both to grow the dialog
        // and to place button 10 under button 9.
        int buttonYCenter = (int) (rightButton.bounds.y - leftButton.bounds.y);

        if (leftText != null)
            H = contentText.getMaxHeight();
        float contentHeight = topPadding + W + messageHeight + W + topPadding + W;
        if (GLLib.getScreenHeight() == 240)
            contentHeight += 30.0F;

        if (rightText != null)
            contentHeight += checkboxHeight + W;
        if (dialogType == 7)
            contentHeight += (float) buttonYCenter;

        // On overflow, only the message shrinks: it gets whatever remains of screenH after the
        // fixed paddings, so the total becomes exactly screenH.
        if (contentHeight > screenH) {
            messageHeight = screenH - topPadding - W - W - topPadding - W;
            messageText.setHeight((int) messageHeight);
            messageText.setMode(9);
            contentHeight = screenH;
        }

        back.setSrcHeight((int) contentHeight);
        // Centres the background vertically. A 334-high dialog on a 480-high screen starts at 73.
        back.setPosY((int) ((GLLib.getScreenHeight() - contentHeight) * 0.5F));

        float backY = back.getPosY();
        // Centres the content label inside the top padding band, using its maximum height H.
        contentText.setPosY((int) ((topPadding - H) * 0.5F + backY));
        float posY = backY + topPadding + W;
        messageText.setPosY((int) posY);
        posY = posY + messageHeight;
        
        if (rightText != null) {
            float checkboxY = posY + W;
            checkboxText.setPosY((int) checkboxY);
            posY = checkboxHeight + checkboxY;
        }
        
        // Buttons sit one gap below the last text block, which is the message or the extra label
        // when present.
        float buttonY = posY + W;
        leftButton.setPosY((int) (GLLib.getScreenHeight() == 240 ? buttonY + 30.0F : buttonY));

        int W2 = 0;
        // Types other than 0 and 4 keep button 8 at its layout offset below button 9 and give it
        // confirmText or string 32772. Types 0 and 4 centre button 9 horizontally and hide button
        // 8.
        if (dialogType != 0 && dialogType != 4) {
            middleButton.setPosY((int) leftButton.bounds.y + buttonYOffset);

            if (confirmText == null) {
                middleButton.setText(StringTable.getString(32772));
            } else {
                middleButton.setText(confirmText);
            }
        } else {
            float leftX = leftButton.bounds.x;
            W2 = (int) (GLLib.getScreenWidth() / 2 - leftX);
            leftButton.setPosX((int) (GLLib.getScreenWidth() / 2 - leftButton.measureWidth() * 0.5F));
            middleButton.setVisible(false);
        }

        // Type 6 puts button 10 where button 9 was and moves button 9 to button 8's x, leaving two
        // buttons. Types 7 and 9 swap the x positions of buttons 9 and 8, and type 7 also shows
        // button 10 below.
        if (dialogType == 6) {
            rightButton.setPosition((int) leftButton.bounds.x, (int) leftButton.bounds.y);
            rightButton.setVisible(true);
            leftButton.setPosX((int) middleButton.bounds.x);
            middleButton.setVisible(false);
        } else if (dialogType == 7) {
            int leftX = (int) leftButton.bounds.x;
            leftButton.setPosX((int) middleButton.bounds.x);
            middleButton.setPosX(leftX);
            rightButton.setPosY(leftButton.getPosY() + buttonYCenter);
            rightButton.setVisible(true);
        } else if (dialogType == 9) {
            int leftX = (int) leftButton.bounds.x;
            leftButton.setPosX((int) middleButton.bounds.x);
            middleButton.setPosX(leftX);
        }
        
        // For types 2, 3 and 4, value slots 6 and 7 are swapped between buttons 9 and 8, and slot
        // 9 of each takes the new slot 7 value. The icon gets value 178 for type 3 and 177
        // otherwise.
        if (dialogType == 3 || dialogType == 2 || dialogType == 4) {
            short tempA6 = leftButton.getValue(6);
            short tempA7 = leftButton.getValue(7);
            leftButton.setValueAt(6, middleButton.getValue(6));
            leftButton.setValueAt(7, middleButton.getValue(7));
            leftButton.setValueAt(9, middleButton.getValue(7));
            
            middleButton.setValueAt(6, tempA6);
            middleButton.setValueAt(7, tempA7);
            middleButton.setValueAt(9, tempA7);
            
            if (dialogType == 3) {
                icon.setValueAt(7, 178);
            } else {
                icon.setValueAt(7, 177);
            }
            icon.setVisible(true);
            icon.setPosY((int) ((int) leftButton.bounds.y + leftButton.getHeight() * 0.5F + iconHeight));
            icon.setPosX(W2 + icon.getPosX());
            
        }
        
		AnimatedSprite iconLeft = getSprite(6);
		AnimatedSprite iconRight = getSprite(7);
		// Only type 5 shows sprites 6 and 7. They are drawn at opacity 60, one scaled gap below
		// button 9's top.
		if (dialogType == 5) {
		    iconLeft.setVisible(true);
		    iconRight.setVisible(true);
		    iconLeft.setOpacity(60);
		    iconRight.setOpacity(60);
		    iconLeft.setPosY((int) (leftButton.bounds.y + Log2.scale(30)));
		    iconRight.setPosY((int) (leftButton.bounds.y + Log2.scale(30)));
		} else {
		    iconLeft.setVisible(false);
		    iconRight.setVisible(false);
		}
		
		// Types 8 and 10 show the icon at button 9's vertical centre, with value 177 for type 8
		// and 178 for type 10.
		if (dialogType == 8) {
		    icon.setVisible(true);
		    icon.setValueAt(7, 177);
		    icon.setPosY(leftButton.getPosY() + (leftButton.getHeight() >> 1));
		}
		
		if (dialogType == 10) {
		    icon.setVisible(true);
		    icon.setValueAt(7, 178);
		    icon.setPosY(leftButton.getPosY() + (leftButton.getHeight() >> 1));
		}
    }

    @Override
    public final void onPause() {
    	// Label 5 blinks while the timer is under 1000: visible when timer % 400 exceeds 200. At
    	// 650 the remainder 250 shows it, and at 500 the remainder 100 hides it. From 1000 on it
    	// stays visible.
    	if (getLabel(5).text != null) {
            long timer = getTimer();
            if (timer < 1000L)
                getLabel(5).setVisible(timer % 400L > 200L);
            else
                getLabel(5).setVisible(true);
        }
    }

    @Override
    public final void onHide() {
        // When a catalog holder exists, it is sent event 152 as the dialog hides, and pointer and
        // key input state is cleared.
        if (CatalogHolder.instance != null) {
            CatalogHolder.instance.sendEvent(152, -1, -1, -1, -1);
        }
        
        InputState.reset();
    }
    
    @Override
    public final void refreshContent() {
    	// Only dialogs built with a conflict solver are relabelled; labels 3 and 4 and buttons 9
    	// and 8 take its title, message and labels.
    	if (content != null) {
            getLabel(3).setTextOnly(content.getDialogTitle());
            getLabel(4).setTextOnly(content.getDialogMessage());
            getButton(9).setText(content.getPositiveLabel());
            getButton(8).setText(content.getNegativeLabel());
        }
    }
}
