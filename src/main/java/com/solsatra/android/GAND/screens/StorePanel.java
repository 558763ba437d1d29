/*
 * Runs a store screen with four tabs whose cards sit in a horizontal list inside scroll pane 4.
 * rebuildLayout fills that list for the current tab, adds an optional sale countdown and footnote,
 * and scrolls to a requested or stored item; selectCard can then open a detail dialog. An integer
 * state field sequences the tween-driven animations: slideInPanels brings the panel in,
 * scheduleTab plays a two-stage tab switch, and startTransition plays the exit. onTweenFinished
 * advances the state when a tween reports back. Language 17 mirrors the order of every list, with
 * the timer and the initial scroll position mirrored as well.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.gllib.GLLib;

import java.util.Collections;
import java.util.Vector;

import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
public final class StorePanel extends GUILayer {
    /**
     * Tab shown when the layer was last hidden; it stays -1 until the first onHide, which makes
     * resumeTab fall back to tab 0.
     */
    private int lastTab;
    private int currentTab;
    /**
     * State codes: 2 hidden or not yet entering, 1 panels entering, 0 idle, 5 and 6 the two halves
     * of a tab switch, and 3, 4 and 7 exits that onTweenFinished follows with nothing, openShop,
     * or openShop plus ShopState.
     */
    public int state;
    /**
     * Tween timings in milliseconds and offsets in pixels, shared by slideIn, slideOut,
     * startTransition and slideInPanels; panelOffsetX moves button 5 sideways while the tab
     * buttons move a fixed 300 px vertically.
     */
    private static int slideInMs = 200;
    private static int slideOutMs = 75;
    private static int slideOffset = 25;
    private static int slideOutDelayMs = 250;
    private static int fadeDelayMs = 300;
    private static int itemSlideMs = 200;
    private static int panelOffsetX = 300;
    private static int panelMoveMs = 200;
    private static int panelMoveDelayMs = 200;
    /**
     * Button ids indexed by tab: tab 0 is 6, tab 1 is 7, tab 2 is 8 and tab 3 is 9, so all four
     * can be animated or cancelled in one loop.
     */
    private static final int[] tabButtonIds = new int[]{6, 7, 8, 9};
    /**
     * Dimming level animated between 0 and 50; onShow copies it to the alpha of images 2 and 3.
     */
    private com.solsatra.android.GAND.engine.Alpha scrollAnim;
    /**
     * onHide compares this with CursorScreen's pending screen; onEnter, onShow's rebuild and
     * clearPending set it back to null.
     */
    private GUILayer pendingFocus;
    /**
     * Per-tab enable flags that only take effect in updateButtons, where the tab 3 result is then
     * overridden by the owned count.
     */
    private boolean tab0Enabled;
    private boolean tab2Enabled;
    private boolean tab1Enabled;
    private boolean tab3Enabled;
    /**
     * Tab and item requested by scheduleTab and applied once the first half of the switch
     * finishes; switchItemId is always -1 there, so rebuildLayout falls back to the stored
     * selection.
     */
    private int targetTab;
    private int switchItemId;
    private int pendingItemIndex;
    /**
     * Card, its button and its list handed to DialogManager by openDetail; selectCard fills all
     * three before each openDetail.
     */
    private GUILayer pendingItem;
    private GuiElement pendingButton;
    private ListContainer pendingList;
    /**
     * Holds a requested item id rather than a list position, or -1 for none; isFull and autoSelect
     * both make the end of entry open the detail dialog.
     */
    int itemIndex;
    boolean isFull;
    private boolean autoSelect;
    /**
     * isBusy is true while the loading layer is shown for promo status 2; needsRebuild asks onShow
     * to rebuild the list once the panel is idle.
     */
    private boolean isBusy;
    private boolean needsRebuild;
    /**
     * hasTimer marks a tab showing a sale countdown; timerSeconds is the last whole second
     * written, so onShow rewrites the text only when that second changes.
     */
    private boolean hasTimer;
    private long timerSeconds;
    /**
     * Half of the screen width beyond 1280 px, e.g. 1480 gives 100; on narrower screens it is zero
     * or negative, which skips the widen and narrow steps in onEnter and onHide.
     */
    private int scrollPadding;
    public static boolean pendingRefresh;
    /**
     * Comparator used by fillCards to order the card groups.
     */
    private com.solsatra.android.GAND.engine.Comparer animListener;
    /**
     * Cutout inset already applied to the scroll pane, so onEnter applies only the change; reset
     * returns it to 0.
     */
    private float appliedInset;
    /**
     * Set by every onEnter and cleared by reset; it limits the padding and label shifts to one per
     * reset.
     */
    private boolean shifted;

    /**
     * Picks the element DialogManager receives as the card's button: panel 47 for a
     * BattleResultMenu slot, panel 38 for a LevelInfoPanel, and null for anything else.
     */
    private static GuiElement tabButtonOf(GUILayer layer) {
        if (layer instanceof BattleResultMenu) {
            return layer.getPanel(47);
        }
        return layer instanceof LevelInfoPanel ? layer.getPanel(38) : null;
    }

    /**
     * Button used on the silent-select path: panel 40 on tab 0 and panel 41 on every other tab,
     * for LevelInfoPanel cards only.
     */
    private static GuiElement subButtonOf(GUILayer layer, int tabIndex) {
        if (layer instanceof LevelInfoPanel) {
            return tabIndex == 0 ? layer.getPanel(40) : layer.getPanel(41);
        }
        return null;
    }

    /**
     * Linear search of the list for the card bound to itemId; entries of other types, such as the
     * countdown, are skipped, and the first match wins.
     */
    private static GUILayer findCard(ListContainer list, int tabIndex, int itemId) {
        for (int i = 0; i < list.items.size(); ++i) {
            if (!(list.getItem(i) instanceof LevelInfoPanel) && !(list.getItem(i) instanceof BattleResultMenu))
                continue;
            // Tabs 0 and 2 read levelId and tab 1 reads itemId; tab 3 has no case, so the search
            // returns null there.
            switch (tabIndex) {
                case 0:
                case 2:
                    
                    if (((LevelInfoPanel) list.getItem(i)).levelId != itemId)
                        break;
                    return (GUILayer) list.getItem(i);
                
                case 1:
                    
                    if (((BattleResultMenu) list.getItem(i)).itemId != itemId)
                        break;
                    return (GUILayer) list.getItem(i);
                
            }
        }
        return null;
    }

    /**
     * Fills tab 1 with BattleResultMenu slots, each a duplicate of the shared instance bound to
     * the item id and its catalogue index.
     */
    private static void addSlots(ListContainer list) {
        boolean reversed;
        // language 17 lists the items in reverse order
        reversed = 17 == com.solsatra.android.GAND.balance.StringTable.getLanguage();
        int total = com.solsatra.android.GAND.balance.ShopManager.getItemCount( 1);
        // Example: with 4 items reversed, start is 3, end is -1 and step is -1, so the loop visits
        // 3, 2, 1, 0.
        int start = reversed ? total - 1 : 0;
        int end = reversed ? -1 : total;
        int step = reversed ? -1 : 1;
        int i = start;
        while (i != end) {
            // The first pass adds visible items of every type except 3.
            if (!com.solsatra.android.GAND.balance.ShopManager.isHidden( 1, i) && com.solsatra.android.GAND.balance.ShopManager.getItemType( 1, i) != 3) {
                BattleResultMenu slot = (BattleResultMenu) BattleResultMenu.getInstance().duplicate(true);
                slot.bindItem(com.solsatra.android.GAND.balance.ShopManager.getItemId(1, i), i);
                list.addChild(slot);
            }
            i = i + step;
        }
        i = start;
        while (i != end) {
            // The second pass adds the visible type-3 items, so they always come after all the
            // others in iteration order.
            if (!com.solsatra.android.GAND.balance.ShopManager.isHidden( 1, i) && com.solsatra.android.GAND.balance.ShopManager.getItemType( 1, i) == 3) {
                BattleResultMenu slot = (BattleResultMenu) BattleResultMenu.getInstance().duplicate(true);
                slot.bindItem(com.solsatra.android.GAND.balance.ShopManager.getItemId(1, i), i);
                list.addChild(slot);
            }
            i = i + step;
        }
    }

    /**
     * Appends cards in vector order, so callers decide the order before calling.
     */
    private static void addCards(ListContainer list, Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            list.addChild((LevelInfoPanel) vector.elementAt(i));
        }
    }

    /**
     * Rebuilds scroll pane 4 for tabIndex and refreshes every tab-dependent widget; the last two
     * flags are passed through to selectCard when an item is requested.
     */
    private void rebuildLayout(int tabIndex, int requestedItemId, boolean fullLockedOnly, boolean forceSelect) {
        com.solsatra.android.GAND.balance.ShopManager.refresh();
        needsRebuild = false;
        getElement(12).setVisible(false);
        getElement(13).setVisible(false);
        ListContainer list = new ListContainer(0);
        hasTimer = false;
        // The countdown goes first in the list here; for language 17 the same block below adds it
        // after the cards, so it stays at the mirrored end.
        if ((tabIndex == 0 && com.solsatra.android.GAND.balance.ShopManager.isTab0OnSale() || tabIndex == 2 && com.solsatra.android.GAND.balance.ShopManager.isTab2OnSale()) && com.solsatra.android.GAND.social.PromoManager.getRemainingTime() > 0L && 17 != com.solsatra.android.GAND.balance.StringTable.getLanguage()) {
            hasTimer = true;
            timerSeconds = com.solsatra.android.GAND.social.PromoManager.getRemainingTime() / 1000L;
            ScoreScreen.registerWith(list);
            ScoreScreen.getInstance().setTimeText(com.solsatra.android.GAND.social.PromoManager.getRemainingTime());
        }
        switch (tabIndex) {
            case 0: 
            case 2: {
                fillCards(list, tabIndex);
                break;
            }
            case 3: {
                StorePanel.fillOwned(list);
                break;
            }
            case 1: {
                StorePanel.addSlots(list);
                break;
            }
        }
        if ((tabIndex == 0 && com.solsatra.android.GAND.balance.ShopManager.isTab0OnSale() || tabIndex == 2 && com.solsatra.android.GAND.balance.ShopManager.isTab2OnSale()) && com.solsatra.android.GAND.social.PromoManager.getRemainingTime() > 0L && 17 == com.solsatra.android.GAND.balance.StringTable.getLanguage()) {
            hasTimer = true;
            timerSeconds = com.solsatra.android.GAND.social.PromoManager.getRemainingTime() / 1000L;
            ScoreScreen.registerWith(list);
            ScoreScreen.getInstance().setTimeText(com.solsatra.android.GAND.social.PromoManager.getRemainingTime());
        }
        // The content size is set before the content, which is in place before any offset is
        // computed.
        ScrollPane scroller = getScrollPane(4);
        scroller.setItemSize(list.totalWidth, list.totalHeight);
        scroller.setContent(1, list);
        // An explicit request wins; otherwise the item stored for this tab is centred, and failing
        // that, language 17 scrolls to its last item.
        if (requestedItemId >= 0) {
            selectCard(requestedItemId, fullLockedOnly, forceSelect);
        } else {
            int storedItemId = com.solsatra.android.GAND.balance.ShopManager.getSelectedItemId(tabIndex);
            if (storedItemId != -1) {
                GUILayer card = findCard(list, tabIndex, storedItemId);
                if (card != null) {
                    int cardX = (int) card.bounds.x;
                    int cardW = card.getWidth();
                    // The offset is the card's horizontal centre, e.g. a card at x 600 that is 200
                    // wide gives 700.
                    scroller.setOffset(cardX + cardW / 2, 0);
                }
            } else if (17 == com.solsatra.android.GAND.balance.StringTable.getLanguage()) {
                int scrollTo = 0;
                if (17 == com.solsatra.android.GAND.balance.StringTable.getLanguage()) {
                    scrollTo = list.items.size() - 1;
                }
                GUILayer offCard = list.getItem(scrollTo);
                if (offCard != null) {
                    int cardX = (int) offCard.bounds.x;
                    int cardW = offCard.getWidth();
                    scroller.setOffset(cardX + cardW / 2, 0);
                }
            }
        }
        // Only the button of the shown tab is toggled on.
        getButton(6).setToggled(tabIndex == 0);
        getButton(8).setToggled(tabIndex == 2);
        getButton(7).setToggled(tabIndex == 1);
        getButton(9).setToggled(tabIndex == 3);
        // The empty-tab elements 10 and 11 appear only on tab 3 when nothing is owned.
        if (tabIndex == 3 && com.solsatra.android.GAND.balance.ShopManager.getOwnedCount() == 0) {
            getElement(10).setVisible(true);
            getElement(11).setVisible(true);
        } else {
            getElement(10).setVisible(false);
            getElement(11).setVisible(false);
        }
        // Sale badges depend on the sale flag and on whether the tab button is enabled, so
        // updateButtons must already have run.
        getElement(16).setVisible(com.solsatra.android.GAND.balance.ShopManager.isTab0OnSale() && getButton(6).isEnabled());
        getElement(17).setVisible(com.solsatra.android.GAND.balance.ShopManager.isTab2OnSale() && getButton(8).isEnabled());
        // The footnote shows the store's promotion text, or string 16509 when that text is null or
        // empty.
        if (tabIndex == 0 && com.solsatra.android.GAND.balance.ShopManager.isTab0OnSale() || tabIndex == 2 && com.solsatra.android.GAND.balance.ShopManager.isTab2OnSale()) {
            TextLabel footnote = getLabel(13);
            String configuredText = com.solsatra.gllib.impression.OfflineStore.getInstance().getPromotionDescription();
            if (configuredText == null || configuredText.equals("")) {
                configuredText = com.solsatra.android.GAND.balance.StringTable.getString(16509);
            }
            getElement(12).setVisible(true);
            footnote.setTextOnly(configuredText);
            footnote.setVisible(true);
        }
    }

    /**
     * Centres the card for itemId in the current tab and, depending on the flags, opens the detail
     * dialog; it does nothing if the card is not in the list.
     */
    private void selectCard(int itemId, boolean openDetail, boolean silent) {
        ScrollPane scroller = getScrollPane(4);
        ListContainer list = (ListContainer) scroller.content;
        GUILayer card = StorePanel.findCard(list, currentTab, itemId);
        if (card == null) {
            return;
        }
        int cardX = (int) card.bounds.x;
        int cardW = card.getWidth();
        scroller.setOffset(cardX + cardW / 2, 0);
        // Unless silent, a LevelInfoPanel card shows sprite 2 at opacity 30.
        if (card instanceof LevelInfoPanel && !silent) {
            AnimatedSprite grayIcon = card.getSprite(2);
            grayIcon.setOpacity(30);
            grayIcon.setVisible(true);
        }
        // openDetail is checked first and needs getNextLevel below 7; when it fails, a silent
        // request still opens the dialog, using the button from subButtonOf instead.
        if (openDetail && com.solsatra.android.GAND.balance.LevelManager.getNextLevel() < 7) {
            GuiElement sourceButton = StorePanel.tabButtonOf(card);
            pendingItem = card;
            pendingButton = sourceButton;
            pendingList = list;
            openDetail();
        } else if (silent) {
            if (card instanceof LevelInfoPanel) {
                ((LevelInfoPanel) card).markSelected();
            }
            GuiElement buyButton = StorePanel.subButtonOf(card, currentTab);
            pendingItem = card;
            pendingButton = buyButton;
            pendingList = list;
            openDetail();
        }
    }

    private void setScrollLocked(boolean locked) {
        getScrollPane(4).locked = locked;
    }

    /**
     * Starts the first half of a tab switch: state 5 makes the callback from slideIn rebuild the
     * list for targetTab and then call slideOut.
     */
    private void scheduleTab(int newTab, int targetX) {
        state = 5;
        targetTab = newTab;
        switchItemId = -1;
        slideIn();
    }

    /**
     * Builds tab 0 or 2 with available items (count above 0) ahead of unavailable ones; each group
     * is sorted on its own.
     */
    private void fillCards(ListContainer list, int tabIndex) {
        int step;
        int i;
        boolean reversed = 17 == com.solsatra.android.GAND.balance.StringTable.getLanguage();
        int total = com.solsatra.android.GAND.balance.ShopManager.getItemCount(tabIndex);
        int start = reversed ? total - 1 : 0;
        int end = reversed ? -1 : total;
        int step2 = reversed ? -1 : 1;
        Vector unlocked = new Vector();
        Vector locked = new Vector();
        com.solsatra.android.GAND.city.CityManager cityManager = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        int chapterId = com.solsatra.android.GAND.balance.ShopManager.getCategoryId(tabIndex);
        // Here step holds the catalogue index and i the item id.
        step = start;
        while (step != end) {
            if (!com.solsatra.android.GAND.balance.ShopManager.isHidden(tabIndex, step)) {
                i = com.solsatra.android.GAND.balance.ShopManager.getItemId(tabIndex, step);
                if (cityManager.getAvailableCount(chapterId, i) > 0) {
                    LevelInfoPanel card = (LevelInfoPanel) LevelInfoPanel.getInstance().setFocusable(true);
                    card.openLevel(tabIndex, i, step);
                    unlocked.addElement(card);
                }
            }
            step = step + step2;
        }
        step = start;
        while (step != end) {
            if (!com.solsatra.android.GAND.balance.ShopManager.isHidden(tabIndex, step)) {
                i = com.solsatra.android.GAND.balance.ShopManager.getItemId(tabIndex, step);
                if (cityManager.getAvailableCount(chapterId, i) <= 0) {
                    LevelInfoPanel card = (LevelInfoPanel) LevelInfoPanel.getInstance().setFocusable(true);
                    card.openLevel(tabIndex, i, step);
                    locked.addElement(card);
                }
            }
            step = step + step2;
        }
        // Sorting sets the order inside each group; reversing afterwards and adding the
        // unavailable group first mirrors the whole layout for language 17.
        com.solsatra.android.GAND.GloftDMKP.CatalogHolder.sortItems(unlocked, animListener);
        com.solsatra.android.GAND.GloftDMKP.CatalogHolder.sortItems(locked, animListener);
        if (reversed) {
            Collections.reverse(unlocked);
            Collections.reverse(locked);
        }
        if (reversed) {
            StorePanel.addCards(list, locked);
            StorePanel.addCards(list, unlocked);
        } else {
            StorePanel.addCards(list, unlocked);
            StorePanel.addCards(list, locked);
        }
    }

    /**
     * Switches to newTab with no requested item and no auto-open, then refreshes the buttons.
     */
    private void resetTo(int newTab) {
        currentTab = newTab;
        itemIndex = -1;
        isFull = false;
        autoSelect = false;
        updateButtons();
    }

    /**
     * Because & binds tighter than |, this reads (!fullLocked & stateAllows) | stateAllows, which
     * equals stateAllows for either fullLocked value; e.g. true, true gives false | true = true.
     */
    private static boolean enabledWhen(boolean stateAllows, boolean fullLocked) {
        return !fullLocked & stateAllows | stateAllows;
    }

    /**
     * Adds one LevelInfoPanel per owned entry, with no hidden filter, set up from the entry's
     * category and item id.
     */
    private static void fillOwned(ListContainer list) {
        boolean reversed = 17 == com.solsatra.android.GAND.balance.StringTable.getLanguage();
        int count = com.solsatra.android.GAND.balance.ShopManager.getOwnedCount();
        int start = reversed ? count - 1 : 0;
        int end = reversed ? -1 : count;
        int step = reversed ? -1 : 1;
        int i = start;
        while (i != end) {
            LevelInfoPanel card = (LevelInfoPanel) LevelInfoPanel.getInstance().setFocusable(true);
            card.setupOwned(com.solsatra.android.GAND.balance.ShopManager.getEntryCategory(com.solsatra.android.GAND.balance.ShopManager.getOwnedEntry(i)), com.solsatra.android.GAND.balance.ShopManager.getOwnedItemId(i), -1, true);
            list.addChild(card);
            i = i + step;
        }
    }

    /**
     * Activates the layer, hides ads when the ad manager exists and is initialised, and applies
     * the tab enable flags; showTab0, showTab2, showTab3 and resetTo all end here.
     */
    private void updateButtons() {
        activateLayer(true);
        if (com.solsatra.android.GAND.ads.AdManager.getInstance() != null && com.solsatra.android.GAND.ads.AdManager.isInitialized()) {
            com.solsatra.android.GAND.ads.AdManager.hideAds();
        }
        QuickHud.getInstance().openButton12Dialog();
        getButton( 6).setEnabled(StorePanel.enabledWhen(tab0Enabled, isFull));
        getButton( 8).setEnabled(StorePanel.enabledWhen(tab2Enabled, isFull));
        getButton( 7).setEnabled(StorePanel.enabledWhen(tab1Enabled, isFull));
        getButton( 9).setEnabled(StorePanel.enabledWhen(tab3Enabled, isFull));
        getButton( 5).setEnabled(true);
        // This second call overrides the flag-based result, so tab 3 is enabled exactly when
        // something is owned.
        getButton( 9).setEnabled(com.solsatra.android.GAND.balance.ShopManager.getOwnedCount() > 0);
    }

    /**
     * Closes the dialog only when the panel was opened with isFull.
     */
    private void closeDetail() {
        if (isFull) {
            DialogManager.getInstance().close();
        }
    }

    /**
     * Needs pendingItem, pendingButton and pendingList set by selectCard; onTweenFinished reuses
     * whatever they last held.
     */
    private void openDetail() {
        DialogManager.getInstance().open(pendingItem, pendingButton, pendingList, 0);
    }

    /**
     * Starts hidden (state 2) with no remembered tab, all tabs enabled and the dimming at 0.
     */
    StorePanel(int id, short[][] data) {
        super(id, data);
        lastTab = -1;
        state = 2;
        scrollAnim = new com.solsatra.android.GAND.engine.Alpha(0);
        pendingFocus = null;
        tab0Enabled = true;
        tab2Enabled = true;
        tab1Enabled = true;
        tab3Enabled = true;
        scrollPadding = 0;
        // Example: width 1480 gives (1480 - 1280) >> 1 = 100.
        scrollPadding = GLLib.getScreenWidth() - 1280 >> 1;
        GLLib.getScreenHeight();
        animListener = new ItemOrderComparator(this);
    }

    /**
     * Resets the scroller to its layout y, then chains a 75 ms and a 200 ms tween; only the second
     * reports to onTweenFinished.
     */
    private void slideIn() {
        ScrollPane scroller = getScrollElem();
        getScrollElem().bounds.y = scroller.defaultValues[3];
        com.solsatra.android.GAND.engine.Tweener.tween(scroller.bounds, new com.solsatra.android.GAND.engine.Position(0.0f, -slideOffset, 0.0f), 2, true, slideOutMs, 0.0f, null).then(com.solsatra.android.GAND.engine.Tweener.tweenLinked(scroller.bounds, new com.solsatra.android.GAND.engine.Position(0.0f, GLLib.getScreenHeight(), 0.0f), 1, true, slideInMs, 0.0f, this));
    }

    /**
     * Starts the scroller one screen height below its layout y and chains two tweens after a 250
     * ms delay; the second reports to onTweenFinished.
     */
    private void slideOut() {
        ScrollPane scroller = getScrollElem();
        scroller.bounds.y = GLLib.getScreenHeight() + scroller.defaultValues[3];
        com.solsatra.android.GAND.engine.Tweener.tween(scroller.bounds, new com.solsatra.android.GAND.engine.Position(0.0f, -(GLLib.getScreenHeight() + slideOffset), 0.0f), 2, true, slideInMs, slideOutDelayMs, null).then(com.solsatra.android.GAND.engine.Tweener.tweenLinked(scroller.bounds, new com.solsatra.android.GAND.engine.Position(0.0f, -GLLib.getScreenHeight(), 0.0f), 1, true, slideOutMs, 0.0f, this));
    }

    /**
     * Returns null when the layer is inactive, so the animation helpers need an active layer.
     */
    private ScrollPane getScrollElem() {
        return isActive() ? getScrollPane(4) : null;
    }

    public static StorePanel getInstance() {
        return (StorePanel)ScreenManager.getLayer(25);
    }

    /**
     * Only stores the flags; they reach the buttons at the next updateButtons.
     */
    public final void setAllTabsEnabled(boolean enabled) {
        tab1Enabled = enabled;
        tab0Enabled = enabled;
        tab3Enabled = enabled;
        tab2Enabled = enabled;
    }

    /**
     * Several tweens report here for a single animation; because the first callback changes state
     * to 0 or 2, which have no branch, the later callbacks do nothing.
     */
    @Override
    public final void onTweenFinished(Tween tween) {
        if (state == 1) {
            if (isFull || autoSelect) {
                // itemIndex holds an id, so getItemIndex converts it back to a catalogue index
                // before the purchase check; purchased items open no dialog.
                if (!com.solsatra.android.GAND.balance.ShopManager.isPurchased(currentTab, com.solsatra.android.GAND.balance.ShopManager.getItemIndex(currentTab, itemIndex))) {
                    openDetail();
                    DialogManager.getInstance().activateLayer(true);
                    if (currentTab != 3) {
                        getButton( 9).setEnabled(false);
                    }
                }
            } else {
                setScrollLocked(false);
                ActionBarScreen.getInstance().refreshActions();
            }
            state = 0;
        } else if (state == 3) {
            setFlag16(true);
            ActionBarScreen.getInstance().hide();
            state = 2;
        } else if (state == 4) {
            state = 2;
            ActionBarScreen.getInstance().hide();
            openShop();
        } else if (state == 7) {
            state = 2;
            openShop();
            ShopState.getInstance();
        } else if (state == 5) {
            state = 6;
            currentTab = targetTab;
            rebuildLayout(currentTab, switchItemId, false, false);
            slideOut();
        } else if (state == 6) {
            ActionBarScreen.getInstance().refreshActions();
            state = 0;
        }
    }

    /**
     * keyCode -1 is consumed in states 0, 5 and 6; since onCommand acts only when idle, in states
     * 5 and 6 the key is swallowed with no effect if button 5 is enabled.
     */
    @Override
    public final boolean onKeyEvent(int keyCode, int ... customCodes) {
        if (keyCode == -1 && (state == 0 || state == 5 || state == 6)) {
            if (getButton( 5).isEnabled()) {
                onCommand( 5);
            } else {
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
            }
            return true;
        }
        return false;
    }

    /**
     * Plays the exit animation unless an exit is running or the panel is already hidden; reason 1
     * leads to openShop, reason 2 to openShop plus ShopState, and any other value to just hiding.
     */
    public final void startTransition(int reason, int targetX) {
        if (state == 3 || state == 4 || state == 2 || state == 7) {
            return;
        }
        setFlag2(false);
        ScrollPane scroller = getScrollElem();
        Button2 tabToggle = getButton( 5);
        // If entry is still running, its tweens are cancelled first so they do not fight the exit
        // tweens.
        if (state == 1) {
            com.solsatra.android.GAND.engine.Tweener.cancel(bounds);
            com.solsatra.android.GAND.engine.Tweener.cancel(scrollAnim);
            com.solsatra.android.GAND.engine.Tweener.cancel(scroller.bounds);
            com.solsatra.android.GAND.engine.Tweener.cancel(tabToggle.bounds);
            for (int i = 0; i < 4; ++i) {
                com.solsatra.android.GAND.engine.Tweener.cancel(getButton( StorePanel.tabButtonIds[i]).bounds);
            }
        }
        slideIn();
        tabToggle.bounds.x = tabToggle.getValue( 2);
        com.solsatra.android.GAND.engine.Tweener.tween(tabToggle.bounds, new com.solsatra.android.GAND.engine.Position(panelOffsetX, 0.0f, 0.0f), 1, true, panelMoveMs, 0.0f, null);
        for (int i = 0; i < 4; ++i) {
            Button2 tabButton = getButton( StorePanel.tabButtonIds[i]);
            tabButton.bounds.y = tabButton.getValue( 3);
            // Each tab button tween reports to onTweenFinished after the 300 ms delay; the state
            // set below decides what that callback does.
            com.solsatra.android.GAND.engine.Tweener.tween(tabButton.bounds, new com.solsatra.android.GAND.engine.Position(0.0f, 300.0f, 0.0f), 1, true, itemSlideMs, fadeDelayMs, this);
        }
        scrollAnim.value = 50;
        com.solsatra.android.GAND.engine.Tweener.tween(scrollAnim, com.solsatra.android.GAND.engine.Alpha.create( 0,  0), 0, 400.0f, 0.0f, this);
        switch (reason) {
            case 1: {
                state = 4;
                break;
            }
            case 2: {
                state = 7;
                break;
            }
            default: {
                state = 3;
                break;
            }
        }
        // targetX is only stored in pendingItemIndex.
        pendingItemIndex = targetX;
        com.solsatra.android.GAND.balance.CityManager.onGuiLayerChanged();
        setScrollLocked(true);
        closeDetail();
        ScreenManager.suspendLayer(9);
        com.solsatra.android.GAND.balance.Analytics.track(25);
    }

    /**
     * Handles button presses only when idle: button 5 starts the exit and the tab buttons 6 to 9
     * switch tabs; id is set to -1 whenever no press animation should play.
     */
    @Override
    public final void onCommand(int id) {
        if (!isIdle() || id == -1) {
            return;
        }
        if (state == 0) {
            switch (id) {
                case 5: {
                    com.solsatra.android.GAND.balance.Analytics.track(30);
                    startTransition(1, -1);
                    id = -1;
                    break;
                }
                case 6: {
                    if (currentTab != 0) {
                        com.solsatra.android.GAND.balance.Analytics.track(35);
                        scheduleTab(0, -1);
                        com.solsatra.android.GAND.balance.Analytics.track(95);
                        break;
                    }
                    id = -1;
                    break;
                }
                case 8: {
                    if (currentTab != 2) {
                        com.solsatra.android.GAND.balance.Analytics.track(35);
                        scheduleTab(2, -1);
                        com.solsatra.android.GAND.balance.Analytics.track(95);
                        break;
                    }
                    id = -1;
                    break;
                }
                case 7: {
                    if (currentTab != 1) {
                        com.solsatra.android.GAND.balance.Analytics.track(35);
                        scheduleTab(1, -1);
                        com.solsatra.android.GAND.balance.Analytics.track(95);
                        break;
                    }
                    id = -1;
                    break;
                }
                case 9: {
                    // Tab 3 tracks event 95 when something is owned and 25 when it is empty.
                    if (currentTab != 3) {
                        com.solsatra.android.GAND.balance.Analytics.track(35);
                        scheduleTab(3, -1);
                        if (com.solsatra.android.GAND.balance.ShopManager.getOwnedCount() != 0) {
                            com.solsatra.android.GAND.balance.Analytics.track(95);
                            break;
                        }
                        com.solsatra.android.GAND.balance.Analytics.track(25);
                        break;
                    }
                    id = -1;
                    break;
                }
                default: {
                    id = -1;
                    break;
                }
            }
        } else {
            id = -1;
        }
        // Press feedback shrinks the button to 80% in 80 ms and eases back to 100% over 250 ms.
        if (id != -1) {
            com.solsatra.android.GAND.engine.Tweener.tweenLinked(getButton(id).scale, new com.solsatra.android.GAND.engine.Vec2(80.0f, 80.0f), 0, 80.0f, 0.0f, null).then(com.solsatra.android.GAND.engine.Tweener.tween(getButton(id).scale, new com.solsatra.android.GAND.engine.Vec2(100.0f, 100.0f), 8, 250.0f, 0.0f, null));
        }
    }

    @Override
    public final void onCommandExtra(int command) {
    }

    /**
     * Deactivates the layer and hands off to the browser's offline_store page.
     */
    public final void openShop() {
        activateLayer(false);
        com.solsatra.android.GAND.engine.Log2.log("shop");
        closeDetail();
        com.solsatra.android.GAND.social.Browser.open("offline_store");
    }

    /**
     * Lays out the panel for the current screen, rebuilds the list and starts the entry animation;
     * refreshContent also calls it without a reset, so the shifts are guarded by appliedInset and
     * shifted.
     */
    @Override
    public final void onEnter() {
        // The cutout inset is scaled from the base width to the screen width; example: first entry
        // with inset 40 moves x by +40 and shrinks the width by 80, and a repeat with the same
        // inset changes nothing.
        float buttonSize = (float)GLLib.getScreenWidth() / com.solsatra.android.wrapper.AppPaths.getBaseWidth() * com.solsatra.android.wrapper.AppPaths.cutoutInset;
        ScrollPane scroller = getScrollElem();
        scroller.bounds.x += buttonSize - appliedInset;
        int mapWidth = getScrollElem().getWidth() - ((int)buttonSize << 1) + ((int)appliedInset << 1);
        getScrollElem().setViewWidth(mapWidth);
        appliedInset = buttonSize;
        new StringBuilder().append("jdoe debug GetGUIScrollElem().getWidth():").append(getScrollElem().getWidth()).toString();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().setMenuMode(false);
        PauseMenuLayer.getInstance();
        PauseMenuLayer.hidePause();
        PauseMenuLayer.getInstance().hideTopBar();
        // Widens the scroller by the padding on both sides, e.g. 100 gives x - 100 and width +
        // 200; onHide undoes this.
        if (scrollPadding > 0 && !shifted) {
            ScrollPane scroller2 = getScrollPane(4);
            scroller2.bounds.x -= (float)scrollPadding;
            scroller2.setValueAt(7, scroller2.getWidth() + (scrollPadding << 1));
        }
        setFlag64(true);
        setFlag16(true);
        needsRebuild = false;
        Button2 tabOther = getButton( 7);
        Button2 tabCurrent = getButton( 6);
        AnimatedSprite iconOther = getSprite(16);
        Button2 tabThird = getButton( 8);
        AnimatedSprite iconThird = getSprite(17);
        AnimatedSprite counterThird = getSprite(15);
        AnimatedSprite counterOther = getSprite(14);
        int oldIconOtherX = (int)iconOther.bounds.x;
        int oldIconThirdX = (int)iconThird.bounds.x;
        // Button 7 is hidden and the remaining tabs are centred: button 6 to the left, button 8 at
        // the centre and panel 9 to the right, keeping the layout gap.
        int tabWidth = tabOther.measureWidth();
        tabOther.setVisible(false);
        int centerX = GLLib.getScreenWidth() / 2;
        int tabGap = tabOther.getValue( 2) - tabCurrent.getValue( 2) - tabWidth;
        int iconGap = iconOther.getValue( 2) - tabCurrent.getValue( 2);
        // Example: centre 640, tab width 200 and gap 20 place button 6 at 420, button 8 at 640 and
        // panel 9 at 860.
        tabCurrent.bounds.x = centerX - tabWidth - tabGap;
        iconOther.bounds.x = tabCurrent.bounds.x + iconGap;
        int thirdIconGap = iconThird.getValue( 2) - tabThird.getValue( 2);
        tabThird.bounds.x = centerX;
        iconThird.bounds.x = (float)thirdIconGap + tabThird.bounds.x;
        GuiElement tabThirdShadow = getPanel( 9);
        tabThirdShadow.bounds.x = (float)(centerX + tabWidth) + (float)tabGap;
        // Counters 14 and 15 move by the same amount as their icons.
        counterOther.bounds.x += iconOther.bounds.x - (float)oldIconOtherX;
        counterThird.bounds.x += iconThird.bounds.x - (float)oldIconThirdX;
        rebuildLayout(currentTab, itemIndex, isFull, autoSelect);
        pendingFocus = null;
        // State 2 is set first because slideInPanels returns early in states 0 and 1.
        state = 2;
        slideInPanels();
        getSprite(14).setVisible(com.solsatra.android.GAND.balance.ShopManager.hasTab0Badge());
        getSprite(15).setVisible(com.solsatra.android.GAND.balance.ShopManager.hasTab2Badge());
        // Language 17 raises labels 13 and 11 by 7 px and lowers their spacing by 20 from the
        // scale percent, once per reset.
        if (17 == com.solsatra.android.GAND.balance.StringTable.getLanguage() && !shifted) {
            getLabel( 13).bounds.y -= 7.0F;
            getLabel( 11).bounds.y -= 7.0F;
            getLabel( 13).setSpacing(getLabel( 13).getScalePercent() - 20);
            getLabel( 11).setSpacing(getLabel( 11).getScalePercent() - 20);
        }
        shifted = true;
    }

    /**
     * The layer reset puts the list and labels back in place, so the next onEnter shifts them
     * again; refreshContent runs onEnter without a reset and shifts nothing twice.
     */
    @Override
    public final void reset() {
        super.reset();
        appliedInset = 0;
        shifted = false;
    }

    /**
     * Reverses the onEnter widening, drops a focus still pending in CursorScreen, and remembers
     * the tab for resumeTab.
     */
    @Override
    public final void onHide() {
        if (scrollPadding > 0) {
            ScrollPane scroller = getScrollPane(4);
            scroller.bounds.x += (float)scrollPadding;
            scroller.setValueAt(7, scroller.getWidth() - (scrollPadding << 1));
        }
        if (pendingFocus != null && pendingFocus == CursorScreen.getInstance().pendingScreen) {
            CursorScreen.getInstance().activateLayer(false);
            pendingFocus = null;
        }
        lastTab = currentTab;
    }

    @Override
    public final void onShow() {
        getImage( 2).setAlpha(scrollAnim.value);
        // Image 3 maps the 0–50 dimming onto 0–255, e.g. 50 gives 255 and 25 gives 127.
        getImage( 3).setAlpha((int) (scrollAnim.value * 255 / 50.0F));
        // While the promo status is 2, the loading layer is shown once and nothing else runs; on
        // leaving that status, layer 9 is suspended and a rebuild is queued.
        if (com.solsatra.android.GAND.social.PromoManager.getStatus() == 2) {
            if (!isBusy) {
                isBusy = true;
                LoadingLayer.showWithText(com.solsatra.android.GAND.balance.StringTable.getString(16384), false);
            }
            return;
        }
        if (isBusy) {
            isBusy = false;
            ScreenManager.suspendLayer(9);
            needsRebuild = true;
        }
        if (state == 0) {
            if (needsRebuild) {
                rebuildLayout(currentTab, itemIndex, isFull, autoSelect);
                pendingFocus = null;
            }
            // Example: 59 400 ms left gives 59 s; the text is rewritten only when that second
            // changes or the time reaches 0.
            if (hasTimer) {
                long remainingMs = com.solsatra.android.GAND.social.PromoManager.getRemainingTime();
                if (remainingMs == 0L || remainingMs / 1000L != timerSeconds) {
                    timerSeconds = remainingMs / 1000L;
                    ScoreScreen.getInstance().setTimeText(remainingMs);
                }
            }
        }
    }

    @Override
    public final void onResume() {
    }

    /**
     * Refreshes the buttons and re-runs entry on the current tab.
     */
    @Override
    public final void refreshContent() {
        updateButtons();
        onEnter();
    }

    public final boolean isIdle() {
        return state == 0;
    }

    /**
     * Opens the store on the buildings tab with the given item requested.
     */
    public final void open(int requestedItem, boolean fullOnly) {
        showTab0(requestedItem, fullOnly);
        activateLayer(true);
    }

    /**
     * Requests tab 0 with an item id and the full-only flag; the rebuild at the next onEnter uses
     * them. showTab2 and showTab3 do the same for their tabs.
     */
    public final void showTab0(int requestedItem, boolean fullOnly) {
        currentTab = 0;
        itemIndex = requestedItem;
        isFull = fullOnly;
        tab0Enabled = true;
        autoSelect = false;
        updateButtons();
    }

    public final void showTab2(int requestedItem, boolean fullOnly) {
        currentTab = 2;
        itemIndex = requestedItem;
        isFull = fullOnly;
        tab2Enabled = true;
        autoSelect = false;
        updateButtons();
    }

    public final void showTab3(int requestedItem, boolean fullOnly) {
        currentTab = 3;
        itemIndex = requestedItem;
        isFull = fullOnly;
        tab3Enabled = true;
        autoSelect = false;
        updateButtons();
    }

    /**
     * Returns to the tab remembered by onHide, or tab 0 if the panel was never hidden.
     */
    public final void resumeTab() {
        if (lastTab < 0) {
            resetTo(0);
        } else {
            resetTo(lastTab);
        }
    }

    /**
     * Finds the first tab 0 index that is visible, not purchased and available in the current
     * city, or -1 if none is.
     */
    private static int findFirstAvailable() {
        int total = com.solsatra.android.GAND.balance.ShopManager.getItemCount(0);
        int i = 0;
        // The scan also stops at the first negative item id.
        while (i < total && com.solsatra.android.GAND.balance.ShopManager.getItemId(0, i) >= 0) {
            if (!com.solsatra.android.GAND.balance.ShopManager.isHidden(0, i) && !com.solsatra.android.GAND.balance.ShopManager.isPurchased(0, i) && com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getAvailableCount(com.solsatra.android.GAND.balance.ShopManager.getCategoryId(0), com.solsatra.android.GAND.balance.ShopManager.getItemId(0, i)) > 0) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Same search for tab 2, without the negative-id stop.
     */
    private static int findFirstOther() {
        int total = com.solsatra.android.GAND.balance.ShopManager.getItemCount(2);
        int i = 0;
        while (i < total) {
            if (!com.solsatra.android.GAND.balance.ShopManager.isHidden(2, i) && !com.solsatra.android.GAND.balance.ShopManager.isPurchased(2, i) && com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getAvailableCount(com.solsatra.android.GAND.balance.ShopManager.getCategoryId(2), com.solsatra.android.GAND.balance.ShopManager.getItemId(2, i)) > 0) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Prefers the first available tab 0 item, then tab 2, and does nothing if neither exists;
     * autoSelect makes entry open its dialog.
     */
    public final void selectAvailable() {
        int targetTab = 0;
        int itemIdx = StorePanel.findFirstAvailable();
        if (itemIdx < 0) {
            itemIdx = StorePanel.findFirstOther();
            if (itemIdx < 0) {
                return;
            }
            targetTab = 2;
        }
        currentTab = targetTab;
        // The catalogue index is turned into an item id, because itemIndex holds ids.
        itemIndex = com.solsatra.android.GAND.balance.ShopManager.getItemId(currentTab, itemIdx);
        isFull = false;
        autoSelect = true;
        updateButtons();
    }

    /**
     * Unlocks scrolling only when the panel was not opened with isFull.
     */
    public final void clearPending() {
        pendingFocus = null;
        if (!isFull) {
            setScrollLocked(false);
        }
    }

    /**
     * Plays the entry animation from a hidden or exiting state; state 1 and the scroll lock last
     * until onTweenFinished.
     */
    public final void slideInPanels() {
        if (state == 1 || state == 0) {
            return;
        }
        setFlag16(false);
        setFlag2(true);
        ScrollPane scroller = getScrollElem();
        Button2 tabToggle = getButton( 5);
        if (state == 1) {
            com.solsatra.android.GAND.engine.Tweener.cancel(bounds);
            com.solsatra.android.GAND.engine.Tweener.cancel(scrollAnim);
            com.solsatra.android.GAND.engine.Tweener.cancel(scroller.bounds);
            com.solsatra.android.GAND.engine.Tweener.cancel(tabToggle.bounds);
            for (int i = 0; i < 4; ++i) {
                com.solsatra.android.GAND.engine.Tweener.cancel(getButton( StorePanel.tabButtonIds[i]).bounds);
            }
        }
        slideOut();
        tabToggle.bounds.x = tabToggle.getValue( 2);
        tabToggle.bounds.x += (float)panelOffsetX;
        // The close button is raised by the screen height above 720, e.g. 800 gives 80 px, before
        // tweening 300 px back after 200 ms.
        int leftMargin = GLLib.getScreenHeight() - 720;
        tabToggle.bounds.y = tabToggle.getValue( 3);
        tabToggle.bounds.y -= (float)leftMargin;
        com.solsatra.android.GAND.engine.Tweener.tween(tabToggle.bounds, new com.solsatra.android.GAND.engine.Position(-panelOffsetX, 0.0f, 0.0f), 2, true, panelMoveMs, panelMoveDelayMs, null);
        for (int i = 0; i < 4; ++i) {
            Button2 tabButton = getButton( StorePanel.tabButtonIds[i]);
            tabButton.bounds.y = tabButton.getValue( 3);
            // Tab buttons start 300 px below their layout y and tween back; their callbacks end
            // the entry.
            tabButton.bounds.y += 300.0f;
            com.solsatra.android.GAND.engine.Tweener.tween(tabButton.bounds, new com.solsatra.android.GAND.engine.Position(0.0f, -300.0f, 0.0f), 2, true, itemSlideMs, 0.0f, this);
        }
        scrollAnim.value = 0;
        com.solsatra.android.GAND.engine.Tweener.tween(scrollAnim, com.solsatra.android.GAND.engine.Alpha.create( 0, 50), 0, 400.0f, 0.0f, this);
        state = 1;
        com.solsatra.android.GAND.balance.CityManager.onGuiLayerChanged();
        setScrollLocked(true);
        closeDetail();
        com.solsatra.android.GAND.balance.Analytics.track(26);
    }

    /**
     * Returns the list in scroll pane 4, or null when the layer is inactive.
     */
    public final ListContainer getCurrentList() {
        return isActive() ? (ListContainer)getScrollPane(4).content : null;
    }
}
