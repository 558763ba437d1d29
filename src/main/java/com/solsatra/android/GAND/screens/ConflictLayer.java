/*
 * A conflict popup, kept as layer 103, that compares a local and a remote ConflictData record row
 * by row and lets the player pick one or preview a city. open stores every argument in fields and
 * sets DmkOnline.conflictOpen. It then sizes the panel, fills eight rows into placeholder layer
 * 131 through a scroll pane, and centres the panel. refresh and refreshContent replay open from
 * the stored fields. Commands are ignored while layer 128 is active. Commands 9, 13 and 15 hand
 * the stored callback to OverwriteSavePopup, while 10 and 14 switch to visit gameplay on a city.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.social.ConflictData;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class ConflictLayer extends GUILayer {
  /**
   * This holds the city loaded by loadSharedRecord. It is static, so it survives across opens
   * until clearSharedRecord sets it back to null.
   */
  private static com.solsatra.android.GAND.city.CityManager sharedRecord = null;
  
  /**
   * This caches sprite 3's source Y. The value -1 means it has not been read yet. Once set, every
   * later open reuses the first value.
   */
  private static int cachedCount = -1;
  
  private com.solsatra.android.GAND.city.CityManager remoteRecord;
  
  private ConflictData remoteItem;
  
  private ConflictData localItem;
  
  private String previewName;
  
  private ResultCallback resultCallback;
  
  private String playerName;
  
  /**
   * When true, component 15 is shown and the panel keeps its full cached height. When false,
   * component 15 is hidden and the panel is 80 dp shorter.
   */
  private boolean localFirst;
  
  private boolean allowResolve;
  
  private boolean allowCancel;
  
  ConflictLayer(int id, short[][] layerContent) {
    super(id, layerContent);
  }
  
  /**
   * Row 0 fills string 8263 with ownerId for '%' and level for '#'. Rows 1 to 6 format one numeric
   * field each, and row 7 formats playtime. Any other row falls through with i = 0.
   */
  private static String valueText(ConflictData data, int row) {
    int i = 0;
    switch (row) {
      case 0:
        return StringTable.replaceTokens(StringTable.formatTemplate(8263, '%', data.ownerId), '#', StringTable.intToString(data.level));
      case 1:
        i = data.level;
        break;
      case 2:
        i = data.characters;
        break;
      case 3:
        i = data.magic;
        break;
      case 4:
        i = data.parkPoints;
        break;
      case 5:
        i = data.gems;
        break;
      case 6:
        i = data.buildings;
        break;
      case 7:
        return StringTable.formatTime(data.playtime);
    } 
    return StringTable.intToString(i);
  }
  
  /**
   * Each row owns a block of five elements starting at firstElement. The block holds the local
   * sprite at +1, the remote sprite at +2, the local label at +3 and the remote label at +4. All
   * four are made visible on every fill.
   */
  private void setupRow(ConflictData local, ConflictData remote, int row, int firstElement, PlaceholderScreen screen) {
    Log2.debug("getting value local=" + local + "rowIndex =" + row);
    String localText = valueText(local, row);
    Log2.debug("getting value local=" + remote + "rowIndex =" + row);
    String remoteText = valueText(remote, row);
    Log2.logWithTag("Conflicts", "Setup row " + row + ": " + localText + " - " + remoteText);
    screen.getLabel(firstElement + 3).setVisible(true);
    screen.getLabel(firstElement + 3).setTextOnly(localText);
    screen.getLabel(firstElement + 4).setVisible(true);
    screen.getLabel(firstElement + 4).setTextOnly(remoteText);
    int spriteId = spriteId(row);
    int frameId = frameId(row);
    AnimatedSprite localSprite = screen.getSprite(firstElement + 1);
    AnimatedSprite remoteSprite = screen.getSprite(firstElement + 2);
    localSprite.setVisible(true);
    remoteSprite.setVisible(true);
    localSprite.setFrame(spriteId);
    remoteSprite.setFrame(spriteId);
    // Both sprites get the same base frame and the same value at slot 7, so only the labels differ
    // between the two sides.
    localSprite.setValueAt(7, frameId);
    remoteSprite.setValueAt(7, frameId);
    Log2.debug("Setted sprite Id = " + spriteId + "frameID = " + frameId);
  }
  
  public static void show(ConflictData local, ConflictData remote, com.solsatra.android.GAND.city.CityManager remoteCity, ResultCallback callback) {
    open(local, remote, callback, false, null, null, remoteCity, false, false);
  }
  
  /**
   * The fields must be assigned before fillConflictRows and hasPlayerName run, because both read
   * them. applyState calls this again with the stored fields, so repeated calls re-register layers
   * 103 and 131 and rebuild every row.
   */
  public static void open(ConflictData local, ConflictData remote, ResultCallback callback, boolean localFirst, String playerName, String previewName, com.solsatra.android.GAND.city.CityManager remoteCity, boolean allowResolve, boolean allowCancel) {
    // This flag stays true until close or onHide resets it.
    DmkOnline.conflictOpen = true;
    ConflictLayer conflictLayer = instance();
    ScreenManager.registerLayer(103);
    ScreenManager.registerLayer(131);
    conflictLayer.activateLayer(true);
    conflictLayer.resultCallback = callback;
    conflictLayer.localFirst = localFirst;
    conflictLayer.playerName = playerName;
    conflictLayer.previewName = previewName;
    conflictLayer.remoteRecord = remoteCity;
    conflictLayer.localItem = local;
    conflictLayer.remoteItem = remote;
    conflictLayer.allowResolve = allowResolve;
    conflictLayer.allowCancel = allowCancel;
    conflictLayer.getComponent(15).setVisible(localFirst);
    // For example, a cached start of 600 with localFirst false and dpToPx(80) returning 160 sets
    // sprite 3's source height to 440.
    int panelHeight = conflictLayer.getStartY();
    if (!localFirst)
      panelHeight -= Log2.dpToPx(80); 
    conflictLayer.getSprite(3).setSrcHeight(panelHeight);
    conflictLayer.fillConflictRows();
    // hasPlayerName reads the playerName just stored on the same instance. With a name present,
    // labels 5 to 7 switch to alternate strings and buttons 10 and 14 are hidden.
    if (hasPlayerName()) {
      TextLabel textLabel1 = conflictLayer.getLabel(5);
      TextLabel textLabel2 = conflictLayer.getLabel(6);
      TextLabel textLabel3 = conflictLayer.getLabel(7);
      Button2 button21 = conflictLayer.getComponent(10);
      Button2 button22 = conflictLayer.getComponent(14);
      textLabel1.setStringId(32960);
      textLabel2.setStringId(32961);
      textLabel3.setStringId(32962);
      button21.setVisible(false);
      button22.setVisible(false);
    } 
    // Sprite 0 is hidden only while the dialog state id is 5.
    conflictLayer.getSprite(0).setVisible(!DialogManager.getInstance().isStateId(5));
    centerVertically();
    ScreenManager.suspendLayer(128);
  } private static int spriteId(int row) {
    // Every row uses base frame 1 except row 5, which uses 8.
    byte b = 1;
    switch (row) {
      case 5:
        b = 8;
        break;
    } 
    return b;
  }
  
  /**
   * This maps each row to the value written into slot 7 of both row sprites. Row 4 and any row
   * outside 0 to 7 keep the default 37.
   */
  private static int frameId(int row) {
    int b = 37;
    switch (row) {
      case 0:
        b = 179;
        break;
      case 1:
        b = 177;
        break;
      case 2:
        b = 178;
        break;
      case 3:
        b = 38;
        break;
      case 5:
        b = 34;
        break;
      case 6:
        b = 289;
        break;
      case 7:
        b = 889;
        break;
    } 
    return b;
  }
  
  /**
   * close only suspends layer 103 and clears the flag. The stored fields stay intact, so refresh
   * can reopen the layer with the same data.
   */
  public static void close() {
    instance().activateLayer(false);
    ScreenManager.suspendLayer(103);
    DmkOnline.conflictOpen = false;
  }
  
  public static void refresh() {
    instance().applyState();
  }
  
  private static ConflictLayer instance() {
    return (ConflictLayer)ScreenManager.getLayer(103);
  }
  
  /**
   * This replays open with the last stored arguments, so it assumes open has run at least once.
   */
  private void applyState() {
    open(this.localItem, this.remoteItem, this.resultCallback, this.localFirst, this.playerName, this.previewName, this.remoteRecord, this.allowResolve, this.allowCancel);
  }
  
  /**
   * Elements 3 to 17 all shift by the same offset so panel sprite 3 sits centred vertically. For
   * example, screen height 800, panel height 400 and panel y 100 give (800 - 400) * 0.5 - 100, so
   * everything moves down 100.
   */
  private static void centerVertically() {
    AnimatedSprite animatedSprite = instance().getSprite(3);
    int i = animatedSprite.getHeight();
    int j = (int)((int)((GLLib.getScreenHeight() - i) * 0.5F) - animatedSprite.bounds.y);
    for (int b = 3; b < 18; b++) {
      (instance().getElement(b)).bounds.y += (float)j;
    } 
  }
  
  /**
   * The pane's content is reset, then bound to layer 131 with 8 entries and scroll bar 17. Row b
   * uses the element block starting at 5 * b, that is 0, 5 and so on up to 35. The scroll bar is
   * hidden after filling.
   */
  private void fillConflictRows() {
    ScrollPane scrollPane = getScrollPane(16);
    ScrollBar scrollBar = getScrollBar(17);
    scrollPane.reset();
    scrollPane.setContent(8, ScreenManager.getLayer(131));
    scrollPane.scrollBar = scrollBar;
    PlaceholderScreen placeholderScreen = (PlaceholderScreen)ScreenManager.getLayer(131);
    Log2.debug("Initing conflict screen TOTAL_ITEMS = 8");
    int i = 0;
    for (int b = 0; b < 8; b++) {
      Log2.debug("Setting i =  " + b + "offset = " + i);
      setupRow(this.localItem, this.remoteItem, b, i, placeholderScreen);
      i += 5;
    } 
    scrollBar.setVisible(false);
  }
  
  private int getStartY() {
    if (cachedCount < 0)
      cachedCount = getSprite(3).getSrcY(); 
    return cachedCount;
  }
  
  /**
   * When nothing is cached and the player is not visiting, the current city is used. If the result
   * is still null, the city read from storage is used. The chosen record is also published as
   * DmkOnline.activeRecord.
   */
  private static void loadSharedRecord() {
    if (sharedRecord == null && !TycoonGameState.isVisiting())
      sharedRecord = CityManager.getCurrentCity(); 
    if (sharedRecord == null)
      sharedRecord = CityManager.readCityFromStorage(); 
    DmkOnline.activeRecord = sharedRecord;
  }
  
  public static void clearSharedRecord() {
    sharedRecord = null;
  }
  
  public static boolean hasPlayerName() {
    return !OnlineUtils.isEmpty((instance()).playerName);
  }
  
  /**
   * In the tycoon state the back key suspends layer 128 if it is active, then registers and shows
   * it again. Outside that state it requests a minimize.
   */
  @Override
  public final boolean onKeyEvent(int keyCode, int... args) {
    boolean handled = true;
    if (keyCode == -1) {
      if (!DialogManager.getInstance().isCurrentState(TycoonGameState.getInstance())) {
        GLLib.platformRequest("MIDlet://minimize");
      } else {
        if (ScreenManager.isLayerActive(128))
          ScreenManager.suspendLayer(128); 
        ScreenManager.registerLayer(128);
        ScreenManager.showLayer(128);
      } 
    } else {
      handled = false;
    } 
    return handled;
  }
  
  @Override
  public final void onCommand(int command) {
    // The command -1, and all commands while layer 128 is active, are dropped. This keeps the
    // conflict buttons from acting underneath that layer.
    if (command != -1 && 
      !ScreenManager.getLayer(128).isActive())
      switch (command) {
        // Commands 9, 13 and 15 differ only in the first two flags passed to the overwrite prompt:
        // 9 passes (true, false), 13 passes (false, false) and 15 passes (true, true).
        case 9:
          Analytics.logEvent(34);
          OverwriteSavePopup.getInstance().showOverwritePrompt(true, false, this.allowResolve, this.allowCancel, this.resultCallback);
          break;
        // Menu mode is turned off first when the pause menu is active. The shared record is then
        // visited under title 8209 and label 8260.
        case 10: {
          if ((PauseMenuLayer.getInstance()).isActive())
            CityManager.getCurrentCity().setMenuMode(false); 
          loadSharedRecord();
          com.solsatra.android.GAND.city.CityManager city = sharedRecord;
          DialogManager.getInstance().switchToVisitGameplay(0, StringTable.getString(8209), null, city, StringTable.getString(8260), 0);
          // Scrolling and zoom are enabled only when the visited city has a camera.
          if (city.camera != null) {
            Camera.setCanScrollX(true);
            Camera.setCanScrollY(true);
            Camera.setCanZoom(true);
          } 
          break;
        }
        case 13:
          Analytics.logEvent(34);
          OverwriteSavePopup.getInstance().showOverwritePrompt(false, false, this.allowResolve, this.allowCancel, this.resultCallback);
          break;
        // This previews the remote city. It still calls loadSharedRecord, so
        // DmkOnline.activeRecord is updated even though remoteRecord is the city shown.
        case 14: {
          if ((PauseMenuLayer.getInstance()).isActive())
            CityManager.getCurrentCity().setMenuMode(false); 
          loadSharedRecord();
          String name;
          // When a previewName exists, it fills template 8262. Otherwise the fixed string 8261 is
          // used.
          if (this.previewName != null) {
            name = StringTable.formatTemplate(8262, '%', this.previewName);
          } else {
            name = StringTable.getString(8261);
          } 
          Log2.logWithTag("Conflicts", "Going to preview with name: " + name);
          DialogManager.getInstance().switchToVisitGameplay(0, StringTable.getString(8209), null, this.remoteRecord, name, 0);
          if (this.remoteRecord.camera != null) {
            Camera.setCanScrollX(true);
            Camera.setCanScrollY(true);
            Camera.setCanZoom(true);
          } 
          break;
        }
        case 15:
          // AdManager.pendingAd is set before the prompt opens; only command 15 sets it.
          AdManager.pendingAd = true;
          Analytics.logEvent(34);
          OverwriteSavePopup.getInstance().showOverwritePrompt(true, true, this.allowResolve, this.allowCancel, this.resultCallback);
          break;
        default:
          Log2.debug("GUILayer_PopUp_GameConflict: Unrecognized input: " + command);
          break;
      }  
  }
  
  @Override
  public final void onEnter() {
    setFlag2(true);
    DmkOnline.refreshState();
  }
  
  /**
   * Hiding clears conflictOpen just as close does, so the flag drops however the layer goes away.
   */
  @Override
  public final void onHide() {
    super.onHide();
    DmkOnline.conflictOpen = false;
  }
  
  @Override
  public final void onShow() {
    super.onShow();
  }
  
  /**
   * reset clears the layer first, then applyState rebuilds it from the stored fields.
   */
  @Override
  public final void refreshContent() {
    reset();
    applyState();
  }
}
