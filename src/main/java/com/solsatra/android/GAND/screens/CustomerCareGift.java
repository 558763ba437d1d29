/*
 * Shows a customer-care inbox gift and grants what its JSON body lists: added magic and gems,
 * absolute magic and gem values, character items, a game reset and an age question. receiveGift
 * either shows the gift at once or queues it while the user is busy. onEnter parses the body, lays
 * out the panel and then grants plain gifts directly. For a reset or age question it first uploads
 * the save to the cloud, and finishProcessing applies the rewards once CloudSaveCallback reports
 * back. Amounts live in fields only as TimeUtil.rotateInt results and are read back with
 * unrotateInt. The restarting flag, set by refreshContent, lets onEnter rebuild the panel without
 * granting anything twice.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.social.ActionCodes;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.InboxMessage;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.ads.AdManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class CustomerCareGift extends GUILayer
{
    /**
     * Sum of all magic entries, stored rotated; applyRewards adds it to resource 1.
     */
    private int magicAmount;
    private int gemsAmount;
    /**
     * Absolute values from reset_magic and reset_gems, stored rotated; a rotated -1 means the
     * entry was absent.
     */
    private int resetMagicAmount;
    private int resetGemsAmount;
    /**
     * These two decide whether onEnter waits for a cloud save and which dialog onCommand shows on
     * close.
     */
    private boolean hasReset;
    private boolean hasAgeQuestion;
    /**
     * Keep the magic or gem label visible even when its total is 0, for example after reset_magic
     * with value 0.
     */
    private boolean hasResetMagic;
    private boolean hasResetGems;
    private InboxMessage pendingGift = null;
    /**
     * True only while refreshContent re-runs onEnter, so nothing is granted a second time.
     */
    private boolean restarting = false;

    public CustomerCareGift(int layerId, short[][] layout)
    {
        super(layerId, layout);
    }

    final void showGift(InboxMessage gift)
    {
        // onEnter parses pendingGift.body, so the gift is stored before the layer is activated.
        Analytics.trackEvent(32);
        pendingGift = gift;
        activateLayer(true);
        Browser.triggerEnterSection("Gift_Received");
    }

    private void hideGiftPanel()
    {
        activateLayer(false);
        DmkOnline.closeInbox();
    }

    public static CustomerCareGift getInstance()
    {
        // The layer registered under ID 134 must be a CustomerCareGift, otherwise the cast throws
        // ClassCastException.
        return (CustomerCareGift)ScreenManager.getLayer(134);
    }

    /**
     * Runs from CloudSaveCallback, or directly from onEnter when the upload cannot start. It
     * clears flag16 so input is accepted again, then applies and removes the pending gift.
     */
    final void finishProcessing()
    {
        setFlag16(false);
        setFlag2(true);

        if (pendingGift != null)
        {
            applyRewards();
            DmkOnline.removeGift(pendingGift);
        }

        // These two flags are set even when no gift is pending.
        RmsManager.saveAllowed = false;
        RmsManager.restoringSavegame = true;
    }

    /**
     * With a reset, all four unrotated amounts go to RmsManager.resetWithMagic. With only an age
     * question, the age is reset and the game saved. Without a reset, the absolute and added
     * amounts are applied to resources 1 and 2 and everything is saved.
     */
    private void applyRewards()
    {
        boolean skipAge = false;
        Log2.logTag("CCGift", "Processing reward");

        if (hasReset)
        {
            Log2.logTag("CCGift", "Processing resetGame");
            DmkOnline.removeGift(pendingGift);

            if (hasAgeQuestion)
            {
                Log2.logTag("CCGift", "Processing resetGame+questionAge");
                UserAge.resetAndSkipAge();
                Notifications.setNotificationsEnabled(false, Notifications.isLocalEnabled());
            }

            // skipAge never changes from false, so the first argument is true only when there is
            // no age question.
            RmsManager.resetWithMagic(! hasAgeQuestion ? true : skipAge, TimeUtil.unrotateInt(magicAmount), TimeUtil.unrotateInt(gemsAmount), TimeUtil.unrotateInt(resetMagicAmount), TimeUtil.unrotateInt(resetGemsAmount));
        }
        else if (hasAgeQuestion)
        {
            Notifications.setNotificationsEnabled(false, Notifications.isLocalEnabled());

            if (! hasReset)
            {
                Log2.logTag("CCGift", "Processing questionAge");
                DmkOnline.removeGift(pendingGift);
                UserAge.resetAndSkipAge();
                Notifications.setNotificationsEnabled(false, Notifications.isLocalEnabled());
                RmsManager.saveAll();
            }
        }

        if (! hasReset)
        {
            Inventory.getResourceAmount(1);
            Inventory.getResourceAmount(2);

            int resetMagic = TimeUtil.unrotateInt(resetMagicAmount);

            // -1 skips the absolute value. While restarting, the absolute values and the added
            // amounts are not applied again.
            if (resetMagic != -1 && ! restarting)
            {
                Inventory.setResourceAndNotify(1, resetMagic);
            }

            int resetGems = TimeUtil.unrotateInt(resetGemsAmount);

            if (resetGems != -1 && ! restarting)
            {
                Inventory.setResourceAndNotify(2, resetGems);
            }

            // Absolute value first, then the addition: reset_magic 100 with magic 50 leaves
            // resource 1 at 150.
            if (TimeUtil.unrotateInt(magicAmount) != 0 && ! restarting)
            {
                Analytics.trackEvent(46);
                Inventory.addResource(1, TimeUtil.unrotateInt(magicAmount));
            }

            if (TimeUtil.unrotateInt(gemsAmount) != 0 && ! restarting)
            {
                Inventory.addResource(2, TimeUtil.unrotateInt(gemsAmount));
            }

            RmsManager.saveAll();
            GameEvents.isSupported();
            Inventory.getResourceAmount(1);
            Inventory.getResourceAmount(2);
        }
    }

    /**
     * Stretches the message label down to 15 pixels above the magic label: message at y 100 and
     * magic label at y 200 give height 85.
     */
    private void alignBadge()
    {
        TextLabel messageLabel = getTextLabel(7);
        messageLabel.setHeight(getTextLabel(9).getY() - 15 - messageLabel.getY());
    }

    public final void receiveGift(InboxMessage gift)
    {
        TycoonGameState.getInstance();

        // A busy user gets a GiftReceiveAction queued, whose refresh later calls showGift with the
        // same gift.
        if (TycoonGameState.isUserBusy())
        {
            ScreenManager.enqueueDialog(new GiftReceiveAction(this, gift));
        }
        else
        {
            showGift(gift);
        }
    }

    /**
     * Key id -1 acts as close command 10, but only while flag16 is clear, so it is ignored during
     * the cloud save.
     */
    @Override
    public final boolean onKeyEvent(int id, int... args)
    {
        boolean handled  = false;

        if (id == -1 && isFlag16Clear())
        {
            onCommand(10);
            handled = true;
        }

        return handled;
    }

    /**
     * Command 10 hides the panel. A reset then asks RmsManager for the restart dialog. An age
     * question alone shows a dialog whose LoadingCallback switches to the loading state on open.
     */
    @Override
    public final void onCommand(int id)
    {
        if (isFlag16Clear() && id != -1)
        {
            switch (id)
            {
                case 10:
                    Analytics.trackEvent(31);
                    hideGiftPanel();

                    if (hasReset)
                    {
                        RmsManager.showRestartDialog(true);
                    }
                    else if (hasAgeQuestion)
                    {
                        DmkOnline.closeInbox();
                        hideGiftPanel();
                        ScreenManager.showDialog(StringTable.getString(32977), StringTable.getString(32978), null, new LoadingCallback(this), new GiftAlertDialog(this));
                    }

                    break;
            }
        }
    }

    /**
     * Clears all reward state, parses pendingGift.body, fills and places the labels, then grants
     * or defers the rewards. getString, getJSONArray and getInt throw JSONException on missing
     * keys, which is caught below.
     */
    @Override
    public final void onEnter()
    {
        magicAmount = 0;
        gemsAmount = 0;
        resetMagicAmount = -1;
        resetGemsAmount = -1;
        hasReset = false;
        hasAgeQuestion = false;
        setFlag2(true);

        try
        {
            int magic = 0;
            int gems = 0;
            int resetMagic = -1;
            int resetGems = -1;
            String header = null;
            JSONObject json = new JSONObject(pendingGift.body);
            String message = json.getString("message");
            JSONArray gifts = json.getJSONArray("gifts");
            int count = gifts.length();
            int containsReset = 0;

            // a reset in the same message changes how character gifts are granted
            for (int i = 0; i < count; ++i)
            {
                // optString keeps this pass from throwing on entries without a name. A reset
                // anywhere in the array counts, so char entries listed before it are also added as
                // premium characters.
                if ("reset".equals(gifts.getJSONObject(i).optString("name")))
                {
                    containsReset = 1;
                }
            }

            magicAmount = TimeUtil.rotateInt(0);
            gemsAmount = TimeUtil.rotateInt(0);
            resetMagicAmount = TimeUtil.rotateInt(-1);
            resetGemsAmount = TimeUtil.rotateInt(-1);
            hasResetMagic = false;
            hasResetGems = false;

            for (int i = 0; i < count; ++i)
            {
                JSONObject gift = gifts.getJSONObject(i);
                String name = gift.getString("name");
                int value = gift.getInt("value");

                // Each branch reports to AdManager only when it exists and is initialised; the
                // Inventory amounts passed there are read before anything is granted.
                if ("reset".equals(name))
                {
                    // reset, reset_gems and reset_magic all overwrite the message, so the last of
                    // them in the array picks the text.
                    message = StringTable.getString(32966);
                    hasReset = true;
                    Log2.reservedLog("8599038 Reset gift received");
                    GameEvents.isSupported();

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackHermesMessage("customer_care_reset", 0, 0, 0, 0, 0, Inventory.getResourceAmount(2), Inventory.getResourceAmount(1));
                    }
                }
                else if ("agequestion".equals(name))
                {
                    hasAgeQuestion = true;
                    Log2.reservedLog("8599038 Agequestion received");
                    GameEvents.isSupported();

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackHermesMessage("customer_care_agequestion", 0, 0, 0, 0, 0, Inventory.getResourceAmount(2), Inventory.getResourceAmount(1));
                    }
                }
                else if ("magic".equals(name))
                {
                    // Repeated magic entries add up: values 20 and 30 give 50.
                    magic += value;
                    magicAmount = TimeUtil.rotateInt(magic);

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackHermesMessage("customer_care_magic", 0, magic, 0, 0, 0, Inventory.getResourceAmount(2), Inventory.getResourceAmount(1));
                    }

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackInventoryStatus(Inventory.getResourceAmount(1) + magic, Inventory.getResourceAmount(2));
                    }
                }
                else if ("gems".equals(name))
                {
                    gems += value;
                    gemsAmount = TimeUtil.rotateInt(gems);

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackHermesMessage("customer_care_gems", gems, 0, 0, 0, 0, Inventory.getResourceAmount(2), Inventory.getResourceAmount(1));
                    }

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackInventoryStatus(Inventory.getResourceAmount(1), Inventory.getResourceAmount(2) + gems);
                    }
                }
                else if ("reset_gems".equals(name))
                {
                    message = StringTable.getString(32965);

                    // Negative values are clamped to 0, so -1 can only mean the entry was absent.
                    if (value < 0)
                    {
                        value = 0;
                    }

                    // A later reset_gems entry replaces an earlier one rather than adding to it.
                    resetGems = value;
                    resetGemsAmount = TimeUtil.rotateInt(resetGems);
                    hasResetGems = true;

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackHermesMessage("customer_care_gems_reset", 0, 0, 0, 0, 0, Inventory.getResourceAmount(2), Inventory.getResourceAmount(1));
                    }

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackInventoryStatus(Inventory.getResourceAmount(1), resetGems);
                    }
                }
                else if ("reset_magic".equals(name))
                {
                    message = StringTable.getString(32965);

                    if (value < 0)
                    {
                        value = 0;
                    }

                    resetMagic = value;
                    resetMagicAmount = TimeUtil.rotateInt(resetMagic);
                    hasResetMagic = true;

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackHermesMessage("customer_care_magic_reset", 0, 0, 0, 0, 0, Inventory.getResourceAmount(2), Inventory.getResourceAmount(1));
                    }

                    if (AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        AdManager.trackInventoryStatus(resetMagic, Inventory.getResourceAmount(2));
                    }
                }
                else if (name != null && name.startsWith("char") && ! restarting)
                {
                    // Reached only when not restarting, so a refresh does not add characters
                    // again.
                    if (containsReset != 0)
                    {
                        Inventory.addPremiumCharacter(name);
                    }
                    else
                    {
                        PriceCheck.addDiapItemFromGift(name);
                    }
                }

                if ("reset".equals(name) || "reset_gems".equals(name) || "reset_magic".equals(name))
                {
                    header = StringTable.getString(32967);
                }
            }

            DmkOnline.refreshInbox();

            // Displayed totals include the absolute values: reset_magic 100 plus magic 50 shows
            // 150, matching what applyRewards leaves.
            if (resetMagic > 0)
            {
                magic += resetMagic;
            }

            if (resetGems > 0)
            {
                gems += resetGems;
            }

            if (header != null)
            {
                TextLabel headerLabel = getTextLabel(6);
                headerLabel.setVisible(true);
                headerLabel.setTextOnly(header);
            }

            TextLabel messageLabel = getTextLabel(7);
            messageLabel.setVisible(true);
            messageLabel.setTextOnly(message);

            // A reset entry with value 0 still shows its label through hasResetMagic or
            // hasResetGems.
            boolean showMagic  = magic != 0 || hasResetMagic;
            TextLabel magicLabel = getTextLabel(9);
            magicLabel.setVisible(showMagic);
            magicLabel.setTextOnly(StringTable.formatNumber(magic));
            AnimatedSprite magicIcon = getSprite(8);
            magicIcon.setVisible(showMagic);

            boolean showGems = gems != 0 || hasResetGems;
            TextLabel gemsLabel = getTextLabel(11);
            gemsLabel.setVisible(showGems);
            gemsLabel.setTextOnly(StringTable.formatNumber(gems));
            AnimatedSprite gemsIcon = getSprite(12);
            gemsIcon.setVisible(showGems);

            // The panel rect goes into the shared scratch array; centerX is its first entry plus
            // half of its third.
            getPanel(0).getRectOnGui(Log2.boundsScratch, 0, 0);

            int centerX = Log2.boundsScratch[0] + Log2.boundsScratch[2] / 2;

            // With both amounts, the labels sit at 42% and 58% of frame 5's width, with magic 15
            // pixels higher. A frame at x 0 with width 500 gives x 210 and x 290.
            if (showMagic && showGems)
            {
                GuiElement[] elements = new GuiElement[] { magicIcon, magicLabel, gemsIcon, gemsLabel };
                AnimatedSprite frame = getSprite(5);
                int top = getTextLabel(7).getY() + getTextLabel(7).getMaxHeight();
                // Halfway between the message bottom and component 10's Y minus half its height:
                // top 100, Y 300 and height 40 give ((300 - 20 - 100) >> 1) + 100 = 190.
                int middle = (getComponent(10).getYPos() - (getComponent(10).getHeight() >> 1) - top >> 1) + top;
                int iconY = middle - Log2.scaleHeight(5);
                ScreenManager.layoutIconText(magicLabel, magicIcon, (int)(frame.getXPos() + frame.getWidth() * 0.42F), iconY - 15, true, 5);
                ScreenManager.layoutIconText(gemsLabel, gemsIcon, (int)(frame.getXPos() + frame.getWidth() * 0.58F), iconY, true, 5);
                getHitBox(13);
            }
            else if (showMagic)
            {
                ScreenManager.layoutIconTextCentered(magicLabel, magicIcon, centerX, true, 10);

                // Hit box 13 takes the X still held in the scratch array, then its own rect
                // overwrites the array.
                HitBox hitBox = getHitBox(13);
                hitBox.setPosX(Log2.boundsScratch[0]);
                hitBox.getRectOnGui(Log2.boundsScratch, 0, 0);
                alignBadge();
            }
            else if (showGems)
            {
                ScreenManager.layoutIconTextCentered(gemsLabel, gemsIcon, centerX, true, 10);
                alignBadge();
            }

            // A reset or age question defers the grant until the cloud save reports back; flag16
            // blocks onKeyEvent and onCommand meanwhile.
            if (hasReset || hasAgeQuestion)
            {
                setFlag2(false);
                setFlag16(true);
                DmkOnline.refreshInbox();

                // If the upload cannot start, finishProcessing runs at once so the gift is still
                // applied.
                if (! DmkOnline.putSaveGameToCloud2(ActionCodes.CODE_DONE, new CloudSaveCallback(this)))
                {
                    finishProcessing();
                }
            }
            else
            {
                // Plain gifts are granted immediately and removed from the inbox.
                applyRewards();
                DmkOnline.removeGift(pendingGift);
                DmkOnline.refreshInbox();
                DmkOnline.refreshStandardProfile(ActionCodes.CODE_DONE);
            }

            // Cleared after both success and a parse error, so the next onEnter grants normally.
            restarting = false;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            ScreenManager.showMessage("Error while processing the message");
            restarting = false;
        }
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void refreshContent()
    {
        // This flag makes onEnter and applyRewards skip the rewards already granted while onEnter runs again.
        restarting = true;
        reset();
        onEnter();
    }
}
