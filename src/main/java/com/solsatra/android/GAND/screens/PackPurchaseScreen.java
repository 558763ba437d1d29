/*
 * Shows what a purchase delivered, built according to the pack type, and hands control back when
 * it closes. startPurchase stores the pack id, type, amount and listener, then activates the
 * layer. onEnter reads those fields to build the view: coin and cash packs get a title, a currency
 * icon and a formatted amount, character packs get a name and sprite, bundles get one column per
 * item, and a few named packs get fixed multi-column layouts. Command 18, which key -1 also sends,
 * hides the layer and notifies the stored listener once. It then starts the next purchase from a
 * static FIFO queue and may open a follow-up dialog for bundles.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.ItemHandler;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.social.RequestListenerPair;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.social.TextIds;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.GLLib;

import java.util.ArrayList;

import com.solsatra.android.GAND.balance.StringTable;
public final class PackPurchaseScreen
  extends GUILayer
{
  /**
   * Static queue shared by every instance; queuePurchase appends to it, and each close with
   * command 18 takes one entry from index 0.
   */
  private static ArrayList<RequestListenerPair> pendingPurchases = new ArrayList<>();
  /**
   * Offset added to the string and icon ids for Coin and Cash packs; the other pack types ignore
   * it.
   */
  private int packId;
  /**
   * Chooses the layout branch in onEnter and the bundle lookup in onCommand; it is compared with
   * compareTo, so a null value throws NullPointerException.
   */
  private String packType;
  /**
   * Shown only for Coin and Cash packs, formatted with the device currency code.
   */
  private long amount;
  /**
   * One-shot: it is cleared before onOpen is called on close, so each listener is notified at most
   * once.
   */
  private StateListener listener = null;
  
  PackPurchaseScreen(int layerId, short[][] layout)
  {
    super(layerId, layout);
  }
  
  /**
   * Shows nothing by itself; a queued request waits until the current screen is closed with
   * command 18.
   */
  public static void queuePurchase(RequestListenerPair request)
  {
    pendingPurchases.add(request);
  }
  
  /**
   * Looks up layer 77 in ScreenManager; the cast throws ClassCastException if that layer is of
   * another type.
   */
  public static PackPurchaseScreen getInstance()
  {
    return (PackPurchaseScreen)ScreenManager.getLayer(77);
  }
  
  /**
   * Stores the values that onEnter and onCommand read, then activates the layer; calling it while
   * the screen is open replaces the previous pack and listener without notifying that listener.
   */
  public final void startPurchase(int pack, String type, long value, StateListener stateListener)
  {
    Log2.log("iap pack, type, amount: " + pack + "," + type + "," + value);
    packId = pack;
    packType = type;
    amount = value;
    listener = stateListener;
    activateLayer(true);
  }
  
  @Override
  public final boolean onKeyEvent(int key, int... extra)
  {
    boolean handled;
    if (key == -1)
    {
      onCommand(18);
      handled = true;
    }
    else
    {
      handled = false;
    }
    return handled;
  }
  
  @Override
  public final void onCommand(int command)
  {
    // Only command 18 has an effect; -1 and every other value do nothing.
    if (command != -1)
    {
      switch (command)
      {
      case 18:
      {
        Analytics.logEvent(30);
        activateLayer(false);
        if (listener != null)
        {
          // The field is cleared before onOpen runs, so a listener that starts another purchase
          // from inside onOpen keeps the new listener instead of having it nulled afterwards.
          StateListener currentListener = listener;
          listener = null;
          currentListener.onOpen();
        }
        // Continue with the next queued purchase, if any
        if (!pendingPurchases.isEmpty())
        {
          // First in, first out. startPurchase receives item.tier as the pack id, item.type as the
          // type, and expiryTime converted to milliseconds as the amount.
          RequestListenerPair queued = pendingPurchases.get(0);
          pendingPurchases.remove(queued);
          ShopItem item = queued.request;
          StateListener queuedListener = queued.listener;
          startPurchase(item.tier, item.type, TimeUtil.toMillis(item.expiryTime), queuedListener);
        }
        // Runs after any queued startPurchase above, so packType is the queued pack's type when
        // the queue was non-empty, and otherwise the type of the pack just closed.
        int priceIndex = PriceCheck.findPriceIndex(packType);
        ItemHandler bundle = BundlesManager.findBundle(packType);
        // The dialog opens only when BundlesManager knows the type, the type has no price index
        // (-1), a bundle object is found, and it supports KIND_PALETTE_0.
        if (BundlesManager.hasBundle(packType) && priceIndex == -1 && bundle != null
            && bundle.supports(TextIds.KIND_PALETTE_0))
        {
          ScreenManager.showDialog(StringTable.getString(33077), StringTable.getString(33058), null, new PurchaseDismissListener(this), new PurchaseItemHandler(this));
        }
        break;
      }
      default:
        break;
      }
    }
  }
  
  @Override
  public final void onEnter()
  {
    reset();
    setFlag2(true);
    Analytics.logEvent(34);
    if (InputCodeScreen.getInstance().isActive()) {
      InputCodeScreen.getInstance().activateLayer(false);
    }
    if (InputCodeScreenBase.createScreen().isActive()) {
      InputCodeScreenBase.createScreen().activateLayer(false);
    }
    if (PinEntryScreen.getInstance().isActive()) {
      PinEntryScreen.getInstance().activateLayer(false);
    }
    // -1 means "not set": a negative currencyIcon hides the price row at the end, and a negative
    // iconFrame skips the frame and palette setup.
    int iconFrame = -1;
    int iconValue = -1;
    int iconPalette = -1;
    int currencyIcon = -1;
    AnimatedSprite packIcon = getGuiElement(7);
    AnimatedSprite firstGlow = getGuiElement(3);
    // Base glow opacity; the starter pack and the character bundles lower it again to 20 or 30.
    firstGlow.setOpacity(40);
    boolean keepPriceIcon = false;
    String title;
    boolean keepPriceLabel;
    AnimatedSprite icon;
    boolean fitIcon;
    // Every path through this labeled block assigns title, keepPriceLabel, icon and fitIcon. The
    // named special packs use break setup to skip the blank fallback assigned after their checks.
    setup:
    {
      if ("Coin".compareTo(packType) == 0)
      {
        title = StringTable.getString(packId + 16439);
        currencyIcon = 178;
        iconFrame = 1;
        iconValue = packId + 897;
        iconPalette = 0;
        // Event 83 is logged only when analytics id 82 is not enabled; the Cash branch mirrors
        // this with 83 and 82 swapped.
        if (!Analytics.isEnabled(82)) {
          Analytics.logEvent(83);
        }
        keepPriceLabel = false;
        icon = packIcon;
        fitIcon = true;
      }
      else if ("Cash".compareTo(packType) != 0)
      {
        Analytics.logEvent(82);
        StarterPack.disableIfCharRexOwned();
        ProgressSaver.disableIfOwned();
        // An index of 0 or more means a character pack. Exactly -1 leads to the bundle and
        // special-pack checks. Any other negative value goes straight to the blank fallback.
        int characterIndex = PriceCheck.findPriceIndex(packType);
        if (characterIndex >= 0)
        {
          title = CharacterDefinitions.getName(characterIndex);
          // The character's getHeight and getOffsetX results become the icon frame and the slot-7
          // value that are applied at the end of onEnter.
          iconFrame = CharacterDefinitions.getHeight(characterIndex);
          iconValue = CharacterDefinitions.getOffsetX(characterIndex);
          keepPriceLabel = false;
          icon = packIcon;
          fitIcon = true;
          iconPalette = 0;
        }
        else
        {
          if (characterIndex == -1)
          {
            AnimatedSprite panel = getGuiElement(2);
            Log2.log("IAP_Successful -> Item bought to show: " + packType);
            ItemHandler bundle = BundlesManager.findBundle(packType);
            if (bundle != null)
            {
              getTextLabel(15).setTextOnly(bundle.getName());
              ArrayList<TextIds> items = bundle.items;
              int count = items.size();
              // Splits the panel width minus 15 on each side and 20 between columns. For example,
              // width 330 with 3 items gives (330-30-40)/3 = 86. An empty item list makes this
              // division throw ArithmeticException.
              int slotWidth = (panel.getWidth() - 30 - (count - 1) * 20) / count;
              int slotX = panel.getX() + 15;
              AnimatedSprite baseGlow = getGuiElement(3);
              AnimatedSprite baseIcon = getGuiElement(7);
              AnimatedSprite baseCurrency = getGuiElement(17);
              HitBox baseBox = getHitBox(19);
              TextLabel baseLabel = getTextLabel(16);
              // One column per bundle item; extra columns are copies of the first
              for (int index = 0; index < count; index++)
              {
                AnimatedSprite itemIcon;
                AnimatedSprite glow;
                TextLabel label;
                HitBox box;
                AnimatedSprite currency;
                // For each index above 0, the results of setFocusable(false) on the five base
                // elements are stored at the last five positions counted back from
                // getElementCount() after ensureCapacity. Index 0 uses the layout's own elements.
                if (index > 0)
                {
                  glow = (AnimatedSprite)baseGlow.setFocusable(false);
                  label = (TextLabel)baseLabel.setFocusable(false);
                  itemIcon = (AnimatedSprite)baseIcon.setFocusable(false);
                  currency = (AnimatedSprite)baseCurrency.setFocusable(false);
                  box = (HitBox)baseBox.setFocusable(false);
                  ensureCapacity(getElementCount() + 5);
                  setElement(glow, getElementCount() - 5);
                  setElement(label, getElementCount() - 4);
                  setElement(itemIcon, getElementCount() - 3);
                  setElement(currency, getElementCount() - 2);
                  setElement(box, getElementCount() - 1);
                }
                else
                {
                  glow = baseGlow;
                  label = baseLabel;
                  box = baseBox;
                  currency = baseCurrency;
                  itemIcon = baseIcon;
                }
                TextIds item = items.get(index);
                int currencyFrame = 0;
                int currencyValue = 0;
                int frame = item.getIconId();
                int value = item.getValue();
                String name = item.getName();
                int kind = item.type;
                // Cash items get currency frame 1 with value 177 and coin items value 178. Palette
                // kinds take their palette from building level table entry 0 or 1 and keep
                // currency frame and value 0.
                if (kind == TextIds.KIND_CASH)
                {
                  currencyFrame = 1;
                  currencyValue = 177;
                  itemIcon.paletteId = 0;
                }
                else if (kind == TextIds.KIND_COIN)
                {
                  currencyFrame = 1;
                  currencyValue = 178;
                  itemIcon.paletteId = 0;
                }
                else if (kind == TextIds.KIND_PALETTE_0)
                {
                  itemIcon.paletteId = BuildingTable.getLevelValue(0);
                }
                else if (kind == TextIds.KIND_PALETTE_1)
                {
                  itemIcon.paletteId = BuildingTable.getLevelValue(1);
                }
                currency.setFrame(currencyFrame);
                currency.setValueAt(7, currencyValue);
                itemIcon.setFrame(frame);
                itemIcon.setValueAt(7, value);
                label.setTextOnly(name);
                box.setBoxWidth(slotWidth);
                box.setPosX(slotX);
                // Log2.screenRect is shared scratch space: it is filled from this column's hit box
                // and read straight away by fitToRect.
                box.getRectOnGui(Log2.screenRect, 0, 0);
                itemIcon.fitToRect(Log2.screenRect, true, true, true, -1);
                glow.setOpacity(25);
                // Centers the glow in the column; with slotWidth 86 the glow sits at box.x + 43,
                // and currency items center their label and icon on that x.
                glow.setPosX(box.getX() + (slotWidth >> 1));
                // Non-palette items use label mode 3 with the currency icon beside the text.
                // Palette items left-align the label to the box, limit it to the box width, use
                // mode 9 and hide the currency icon.
                if ((item.type != TextIds.KIND_PALETTE_0) && (item.type != TextIds.KIND_PALETTE_1))
                {
                  label.setValueAt(10, 1);
                  label.setMode(3);
                  ScreenManager.layoutIconTextCentered(label, currency, glow.getX(), StringTable.getLanguage() == 17, 15);
                  currency.setVisible(true);
                }
                else
                {
                  label.setPosX(box.getX());
                  label.setMaxWidth(box.getBoxWidth());
                  label.setValueAt(10, 4);
                  currency.setVisible(false);
                  label.setMode(9);
                }
                // Moves on by the box width plus a 20 gap, matching the (count-1)*20 gaps in
                // slotWidth. With the 330 example, columns start at x+15, x+121 and x+227.
                slotX = box.getBoxWidth() + slotX + 20;
              }
              // Returning here skips the shared title, price and icon code and the IapStateMachine
              // check at the end of onEnter.
              BundlePopup.getInstance().hide();
              return;
            }
            if (packType.compareTo("starterpack") == 0)
            {
              // Only the starter pack keeps the price icon (element 17) visible through the shared
              // code after the block.
              keepPriceIcon = true;
              packIcon.setVisible(false);
              title = StringTable.getString(174);
              fitIcon = false;
              AnimatedSprite thirdImage = getGuiElement(8);
              AnimatedSprite firstImage = getGuiElement(9);
              AnimatedSprite secondImage = getGuiElement(10);
              AnimatedSprite secondGlow = getGuiElement(4);
              AnimatedSprite thirdGlow = getGuiElement(5);
              TextLabel priceLabel = getTextLabel(16);
              AnimatedSprite priceIcon = getGuiElement(17);
              // Two labels and one sprite obtained through setFocusable(true) fill the last three
              // element slots after the capacity grows by three.
              TextLabel secondPriceLabel = (TextLabel)priceLabel.setFocusable(true);
              TextLabel nameLabel = (TextLabel)priceLabel.setFocusable(true);
              ensureCapacity(getElementCount() + 3);
              setElement(secondPriceLabel, getElementCount() - 3);
              setElement(nameLabel, getElementCount() - 2);
              priceLabel.setVisible(true);
              secondPriceLabel.setVisible(true);
              nameLabel.setVisible(true);
              AnimatedSprite secondPriceIcon = (AnimatedSprite)priceIcon.setFocusable(true);
              setElement(secondPriceIcon, getElementCount() - 1);
              secondPriceIcon.setVisible(true);
              priceIcon.setValueAt(7, 177);
              priceIcon.setVisible(true);
              thirdImage.setOpacity(60);
              firstImage.setOpacity(80);
              secondImage.setOpacity(60);
              firstGlow.setOpacity(20);
              secondGlow.setOpacity(20);
              thirdGlow.setOpacity(20);
              thirdImage.setVisible(true);
              firstImage.setVisible(true);
              secondImage.setVisible(true);
              secondGlow.setVisible(true);
              thirdGlow.setVisible(true);
              // For example, panel width 300 with margin 10 gives columnWidth 93 and column
              // centers at x+56, x+149 and x+242.
              int margin = Log2.dp(10);
              int columnWidth = (panel.getWidth() - (margin << 1)) / 3;
              int columnX = (int)(panel.bounds.x + margin + (columnWidth >> 1));
              firstImage.bounds.x = columnX;
              firstGlow.bounds.x = columnX;
              // The first column shows the pack price, the second the getPackPriceHR price, and
              // the third the name of character 27.
              priceLabel.setTextOnly(StringTable.formatPrice(StarterPack.getPackPrice()));
              ScreenManager.layoutIconTextCentered(priceLabel, priceIcon, columnX, StringTable.getLanguage() == 17, Log2.dp(10));
              int secondColumnX = columnX + columnWidth;
              secondImage.bounds.x = secondColumnX;
              secondGlow.bounds.x = secondColumnX;
              secondPriceLabel.setTextOnly(StringTable.formatPrice(StarterPack.getPackPriceHR()));
              ScreenManager.layoutIconTextCentered(secondPriceLabel, secondPriceIcon, secondColumnX, StringTable.getLanguage() == 17, Log2.dp(10));
              int thirdColumnX = secondColumnX + columnWidth;
              thirdImage.bounds.x = thirdColumnX;
              thirdGlow.bounds.x = thirdColumnX;
              nameLabel.setTextOnly(CharacterDefinitions.getName(27));
              nameLabel.setMaxWidth(columnWidth);
              // Each name label starts at its column's left edge, spans the column width, and uses
              // align mode 4.
              nameLabel.bounds.x = (thirdColumnX - (columnWidth >> 1));
              nameLabel.setAlign(4);
              keepPriceLabel = false;
              icon = packIcon;
              break setup;
            }
            if (packType.compareTo("char_4_bundle") == 0)
            {
              packIcon.setVisible(false);
              title = StringTable.getString(179);
              AnimatedSprite firstImage = getGuiElement(8);
              AnimatedSprite secondImage = getGuiElement(13);
              AnimatedSprite thirdImage = getGuiElement(12);
              AnimatedSprite fourthImage = getGuiElement(11);
              AnimatedSprite secondGlow = getGuiElement(4);
              AnimatedSprite thirdGlow = getGuiElement(5);
              AnimatedSprite fourthGlow = getGuiElement(6);
              TextLabel firstName = getTextLabel(16);
              TextLabel secondName = (TextLabel)firstName.setFocusable(true);
              TextLabel thirdName = (TextLabel)firstName.setFocusable(true);
              TextLabel fourthName = (TextLabel)firstName.setFocusable(true);
              firstName.setSpacing(54);
              secondName.setSpacing(54);
              thirdName.setSpacing(54);
              fourthName.setSpacing(54);
              ensureCapacity(getElementCount() + 3);
              setElement(secondName, getElementCount() - 3);
              setElement(thirdName, getElementCount() - 2);
              setElement(fourthName, getElementCount() - 1);
              firstImage.setOpacity(40);
              secondImage.setOpacity(40);
              thirdImage.setOpacity(60);
              fourthImage.setOpacity(40);
              firstGlow.setOpacity(20);
              secondGlow.setOpacity(20);
              thirdGlow.setOpacity(20);
              fourthGlow.setOpacity(20);
              firstImage.setVisible(true);
              secondImage.setVisible(true);
              thirdImage.setVisible(true);
              fourthImage.setVisible(true);
              secondGlow.setVisible(true);
              thirdGlow.setVisible(true);
              fourthGlow.setVisible(true);
              // For example, width 300 gives columnWidth 70 and centers at x+45, x+115, x+185 and
              // x+255; each name is then moved up 15.
              int columnWidth = (panel.getWidth() - 20) / 4;
              int firstColumnX = (int)(panel.bounds.x + 10.0F + (columnWidth >> 1));
              firstImage.bounds.x = firstColumnX;
              firstGlow.bounds.x = firstColumnX;
              firstName.setVisible(true);
              firstName.setMaxWidth(columnWidth);
              firstName.setTextOnly(CharacterDefinitions.getName(27));
              firstName.bounds.x = (firstColumnX - (columnWidth >> 1));
              firstName.setAlign(4);
              firstName.bounds.y -= 15.0F;
              int secondColumnX = firstColumnX + columnWidth;
              secondImage.bounds.x = secondColumnX;
              secondGlow.bounds.x = secondColumnX;
              secondName.setVisible(true);
              secondName.setMaxWidth(columnWidth);
              secondName.setTextOnly(CharacterDefinitions.getName(18));
              secondName.bounds.x = (secondColumnX - (columnWidth >> 1));
              secondName.setAlign(4);
              secondName.bounds.y -= 15.0F;
              int thirdColumnX = secondColumnX + columnWidth;
              thirdImage.bounds.x = thirdColumnX;
              thirdGlow.bounds.x = thirdColumnX;
              thirdName.setVisible(true);
              thirdName.setMaxWidth(columnWidth);
              thirdName.setTextOnly(CharacterDefinitions.getName(33));
              thirdName.bounds.x = (thirdColumnX - (columnWidth >> 1));
              thirdName.setAlign(4);
              thirdName.bounds.y -= 15.0F;
              int fourthColumnX = thirdColumnX + columnWidth;
              fourthImage.bounds.x = fourthColumnX;
              fourthGlow.bounds.x = fourthColumnX;
              fourthName.setVisible(true);
              fourthName.setMaxWidth(columnWidth);
              fourthName.setTextOnly(CharacterDefinitions.getName(31));
              fourthName.bounds.x = (fourthColumnX - (columnWidth >> 1));
              fourthName.setAlign(4);
              fourthName.bounds.y -= 15.0F;
              // Element 16 is reused as the first name, so it stays visible; the price icon is
              // still hidden later because keepPriceIcon is false.
              keepPriceLabel = true;
              icon = packIcon;
              fitIcon = false;
              break setup;
            }
            if (packType.compareTo("char_3_bundle") == 0)
            {
              packIcon.setVisible(false);
              title = StringTable.getString(179);
              // Same scheme as the four-character bundle, but with three columns of (width-20)/3;
              // width 300 gives 93 and centers x+56, x+149 and x+242.
              getElement(17).setVisible(false);
              AnimatedSprite firstImage = getGuiElement(13);
              AnimatedSprite secondImage = getGuiElement(12);
              AnimatedSprite thirdImage = getGuiElement(11);
              AnimatedSprite secondGlow = getGuiElement(4);
              AnimatedSprite thirdGlow = getGuiElement(5);
              TextLabel firstName = getTextLabel(16);
              TextLabel secondName = (TextLabel)firstName.setFocusable(true);
              TextLabel thirdName = (TextLabel)firstName.setFocusable(true);
              ensureCapacity(getElementCount() + 2);
              setElement(secondName, getElementCount() - 2);
              setElement(thirdName, getElementCount() - 1);
              firstImage.setOpacity(50);
              secondImage.setOpacity(70);
              thirdImage.setOpacity(50);
              firstGlow.setOpacity(30);
              secondGlow.setOpacity(30);
              thirdGlow.setOpacity(30);
              firstImage.setVisible(true);
              secondImage.setVisible(true);
              thirdImage.setVisible(true);
              secondGlow.setVisible(true);
              thirdGlow.setVisible(true);
              int columnWidth = (panel.getWidth() - 20) / 3;
              int firstColumnX = (int)(panel.bounds.x + 10.0F + (columnWidth >> 1));
              firstImage.bounds.x = firstColumnX;
              firstGlow.bounds.x = firstColumnX;
              firstName.setVisible(true);
              firstName.setMaxWidth(columnWidth);
              firstName.setTextOnly(CharacterDefinitions.getName(18));
              firstName.bounds.x = (firstColumnX - (columnWidth >> 1));
              firstName.setAlign(4);
              firstName.bounds.y -= 15.0F;
              int secondColumnX = firstColumnX + columnWidth;
              secondImage.bounds.x = secondColumnX;
              secondGlow.bounds.x = secondColumnX;
              secondName.setVisible(true);
              secondName.setMaxWidth(columnWidth);
              secondName.setTextOnly(CharacterDefinitions.getName(33));
              secondName.bounds.x = (secondColumnX - (columnWidth >> 1));
              secondName.setAlign(4);
              secondName.bounds.y -= 15.0F;
              int thirdColumnX = secondColumnX + columnWidth;
              thirdImage.bounds.x = thirdColumnX;
              thirdGlow.bounds.x = thirdColumnX;
              thirdName.setVisible(true);
              thirdName.setMaxWidth(columnWidth);
              thirdName.setTextOnly(CharacterDefinitions.getName(31));
              thirdName.bounds.x = (thirdColumnX - (columnWidth >> 1));
              thirdName.setAlign(4);
              thirdName.bounds.y -= 15.0F;
              keepPriceLabel = true;
              icon = packIcon;
              fitIcon = false;
              break setup;
            }
            // Each discount pack shows one character sprite (slot 11 or 12) centered on the panel,
            // with an empty, hidden name label and the price icon hidden.
            if (packType.compareTo("char_maximus_discount") == 0)
            {
              keepPriceLabel = true;
              icon = getGuiElement(11);
              TextLabel nameLabel = getTextLabel(16);
              getElement(17).setVisible(false);
              packIcon.setVisible(false);
              title = StringTable.getString(4128);
              icon.setVisible(true);
              icon.bounds.x = panel.bounds.x + (panel.getWidth() >> 1);
              nameLabel.setVisible(false);
              nameLabel.setTextOnly("");
              nameLabel.setAlign(4);
              nameLabel.bounds.x = panel.bounds.x + (panel.getWidth() >> 1) - (nameLabel.measureWidth() >> 1);
              nameLabel.bounds.y -= 15.0F;
              fitIcon = true;
              break setup;
            }
            if (packType.compareTo("char_timonpumba_discount") == 0)
            {
              keepPriceLabel = true;
              icon = getGuiElement(12);
              TextLabel nameLabel = getTextLabel(16);
              getElement(17).setVisible(false);
              packIcon.setVisible(false);
              title = StringTable.getString(4130);
              icon.setVisible(true);
              icon.bounds.x = panel.bounds.x + (panel.getWidth() >> 1);
              nameLabel.setVisible(false);
              nameLabel.setTextOnly("");
              nameLabel.setAlign(4);
              nameLabel.bounds.x = panel.bounds.x + (panel.getWidth() >> 1) - (nameLabel.measureWidth() >> 1);
              nameLabel.bounds.y -= 15.0F;
              fitIcon = true;
              break setup;
            }
            // An unrecognised type is logged and falls through to the blank fallback below.
            Log2.log("ERROR: UNKNOWN PACK");
          }
          // Fallback: an empty title, the price row hidden, and the pack icon fitted to hit box 19
          // with its frame unchanged.
          keepPriceLabel = false;
          icon = packIcon;
          fitIcon = true;
          title = "";
        }
      }
      else
      {
        // Cash uses offsets 16419 and 903, where Coin uses 16439 and 897.
        title = StringTable.getString(packId + 16419);
        currencyIcon = 177;
        iconFrame = 1;
        iconValue = packId + 903;
        iconPalette = 0;
        if (!Analytics.isEnabled(83)) {
          Analytics.logEvent(82);
        }
        keepPriceLabel = false;
        icon = packIcon;
        fitIcon = true;
      }
    }
    getTextLabel(15).setTextOnly(title);
    // Only Coin and Cash set currencyIcon, so only they show the formatted amount.
    if (currencyIcon < 0)
    {
      if (!keepPriceIcon)
      {
        getElement(17).setVisible(false);
        if (!keepPriceLabel) {
          getElement(16).setVisible(false);
        }
      }
    }
    else
    {
      getElement(17).setVisible(true);
      getElement(16).setVisible(true);
      getGuiElement(17).setValueAt(7, currencyIcon);
      getTextLabel(16).setTextOnly(GLLib.formatPrice(amount, Log2.getCurrencyCode()));
      AnimatedSprite panel = getGuiElement(2);
      // Centers the amount and the currency icon on the panel's horizontal midpoint with a dp(10)
      // gap; the boolean is true only for language 17.
      ScreenManager.layoutIconTextCentered(getTextLabel(16), getGuiElement(17), panel.getXPos() + panel.getWidth() / 2, StringTable.getLanguage() == 17, Log2.dp(10));
    }
    // iconFrame is set only for Coin, Cash and character packs; palette, frame and value are
    // applied before the icon is fitted to hit box 19.
    if (iconFrame >= 0)
    {
      icon.paletteId = iconPalette;
      icon.setFrame(iconFrame);
      icon.setValueAt(7, iconValue);
      if (fitIcon)
      {
        getHitBox(19).getRectOnGui(Log2.screenRect, 0, 0);
        icon.fitToRect(Log2.screenRect, true, true, true, -1);
      }
    }
    else if (fitIcon)
    {
      getHitBox(19).getRectOnGui(Log2.screenRect, 0, 0);
      icon.fitToRect(Log2.screenRect, true, true, true, -1);
    }
    // When the state machine reports no items, its result is cleared and a request is started
    // whose callback ignores what comes back.
    if (!IapStateMachine.getInstance().hasItems())
    {
      IapStateMachine.getInstance().clearResult();
      IapStateMachine.getInstance().runRequest(new NoOpPurchaseListener(this));
    }
  }
  
  @Override
  public final void onHide() {}
}
