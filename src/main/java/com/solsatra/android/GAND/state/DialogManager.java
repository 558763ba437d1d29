/*
 * Singleton state machine that drives the game's ResourceLoader states once per frame. A switch is
 * only requested, through requestSwitch or switchStateThroughLoading, and is applied at the end of
 * the next update. There the old state's onTouch runs and the states rotate. The new state then
 * either enters loading, where runSteps and drawProgress replace onUpdate and onDraw until
 * resetState ends it, or is entered at once through onEnter (onExit when requested with
 * enterAlternate). Static flags track whether gameplay is active and whether the online overlay is
 * open.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.VisitFriendHudLayer;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.Image;

public final class DialogManager
{
  /**
   * Set by beginPlay and cleared by finishGameplay, except while state id 5 runs; at each applied
   * switch it is overwritten by stateActivePending when they differ.
   */
  private static boolean stateActive = false;
  /**
   * Value that stateActive takes when the next switch is applied.
   */
  private static boolean stateActivePending = false;
  
  static DialogManager instance = null;
  
  private DialogManager() {}
  
  public static DialogManager getInstance()
  {
    ensureInstance();
    return instance;
  }
  



  /**
   * splashStarted is never cleared here, so the launch trigger fires at most once, and only
   * outside visit mode.
   */
  public static void beginPlay()
  {
    stateActive = true;
    if ((!TycoonGameState.isVisiting()) && (!splashStarted))
    {
      Browser.triggerLaunch(RmsManager.systemFlagB, false);
      splashStarted = true;
    }
  }
  
  public static boolean isPlaying()
  {
    return stateActive;
  }
  
  public static void openMenuScreen()
  {
    DmkOnline.getOverlayState().overlayOpen = true;
    DmkOnline.refreshStandardProfile(CityManager.getCurrentCity().getChild(0));
    Inventory.restoreSavedResources();
    DmkOnline.refreshOverlay();
  }
  
  public static boolean isOverlayOpen()
  {
    return DmkOnline.getOverlayState().overlayOpen;
  }
  
  // Keeps the last ten states, dropping the oldest once full.
  private void addToHistory(ResourceLoader state)
  {
    // Example: with the count at 9, slots 1 to 9 shift down by one and the new state goes into
    // slot 9.
    if (stateHistoryCount < 9) {
      stateHistoryCount += 1;
    } else {
      for (int i = 0; i < 9; i++) {
        stateHistory[i] = stateHistory[(i + 1)];
      }
    }
    stateHistory[stateHistoryCount] = state;
  }
  
  public static void finishGameplay(boolean flag)
  {
    ensureInstance();
    
    // getProgressWeight serves as the state id; only id 5 leaves stateActive untouched, while
    // every id clears the pending flag.
    int stateId = instance.currentState.getProgressWeight();
    

    TycoonGameState.getInstance();
    if (stateId != 5)
    {
      stateActivePending = false;
      stateActive = false;
    }
    else
    {
      stateActivePending = false;
    }
  }
  
  public static void closeOverlay(boolean flag)
  {
    DmkOnline.getOverlayState().overlayOpen = false;
    DmkOnline.refreshOverlay();
  }
  

  int loadingType = 1;
  private static int frameTimer = 0;
  private static int frameIndex = 0;
  
  /**
   * Steps a looping animation on sprite 9 by accumulated frame time. The limit is the sprite's
   * frame duration times ScreenManager.frameTime, and the index wraps modulo getAnimId(1); with 4
   * frames, index 3 becomes (3 + 1) % 4 = 0. The frame is drawn centred horizontally, 100 pixels
   * above the bottom edge.
   */
  public static void drawLoadingFrame()
  {
    Image sprite = SpriteBank.getSprite(9, 0);
    
    frameTimer += GLLib.getFrameTime();
    
    int frameCount = sprite.getAnimId(1);
    

    int duration = sprite.getFrameDuration(1, frameIndex);
    duration *= ScreenManager.frameTime;
    if (frameTimer >= duration)
    {
      frameTimer = 0;
      frameIndex = ((frameIndex + 1) % frameCount);
    }
    Log2.reservedLog("Frame to paint = " + frameIndex);
    

    sprite.drawAnimFrame(1, frameIndex, GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() - 100);
  }
  




  static boolean visitMode = false;
  




  static int[] savedClip = { 0, 0, 0, 0 };
  static int[] progressClip = { 0, 0, 0, 0 };
  /**
   * Copied from requestSwitch's enterAlternate; when true, the next entry calls the state's onExit
   * instead of onEnter.
   */
  private boolean initOnEnter = false;
  public ResourceLoader currentState;
  public ResourceLoader nextState;
  public ResourceLoader previousState;
  /**
   * Ends a loading phase: loading goes off and enterPending on, so the next update calls onEnter.
   * Pending input and all layers are dropped, and in visit mode the friend-visit HUD is shown
   * again.
   */
  final void resetState() {
    loading = false;
    justLoaded = true;
    enterPending = true;
    InputState.flushPending();
    InputState.reset();
    ScreenManager.clearAllLayers();
    if (TycoonGameState.isVisiting())
    {
      VisitFriendHudLayer.getInstance();
      VisitFriendHudLayer.show();
    }
  }
  
  private static boolean splashStarted = false;
  
  /**
   * Prepares TycoonGameState for a visit (ready flag cleared, phase 1, friend, city and visit key
   * set) before loading it with type 0.
   */
  public void switchToVisitGameplay(int type, String text, Friend friend, com.solsatra.android.GAND.city.CityManager city, String visitKey, int visitIndex) { Log2.reservedLog("StateMachine_Game.switchToVisitGameplayStateThroughLoading(). Entering in Visit mode");
    
    TycoonGameState.clearReadyToPlay();
    TycoonGameState.getInstance().setPhase((byte)1);
    TycoonGameState.getInstance().configure(friend, city, visitKey, visitIndex);
    switchStateThroughLoading(TycoonGameState.getInstance(), 0, text);
  }
  



  /** Set when a loading phase ends; the entered state reads and clears it. */
  public static boolean justLoaded;

  /** No switch is pending and no loading runs. */
  public static boolean isIdle() {
    ensureInstance();
    return !instance.switchPending && !instance.loading;
  }

  /** While a switch is pending, touches are dropped so the outgoing state does not act on them. */
  public static void wakeUp() {
    InputState.flushPending();
  }

  /** A state runs (not loading), so dialogs such as the ban notice may be shown. */
  public static boolean isReady() {
    ensureInstance();
    return instance.currentState != null && !instance.loading;
  }

  /** The game was in play when the app was hidden. */
  public static boolean wasInterrupted() { return isPlaying(); }

  /** The current state can continue (it is not loading). */
  public static boolean isResumable() { return isReady(); }

  /**
   * Filled by addToHistory with the state that was left, each time a state is entered.
   */
  public ResourceLoader[] stateHistory;
  public int stateHistoryCount = 0;
  /**
   * stateElapsed accumulates FrameTimer.getNow() through Log2.addSaturatedLong and stateFrames
   * counts updates; both are zeroed at each entry.
   */
  public long stateElapsed;
  public long stateFrames;
  public boolean enterPending;
  public boolean switchPending;
  public boolean loading;
  boolean switchingThroughLoading;
  /**
   * Marks the requested switch as going through loading, so update sets loading instead of
   * enterPending. The new state is reset and its onFinish runs before the switch is applied;
   * LoadingText fills its steps there.
   */
  public void switchStateThroughLoading(ResourceLoader newState, int type, String text) {
    Log2.reservedLog("StateMachine_Game.switchStateThroughLoading() begin");
    
    requestSwitch(newState, false);
    switchingThroughLoading = true;
    loadingType = type;
    ScreenManager.hideAllLayers();
    Log2.reservedLog("StateMachine_Game.switchStateThroughLoading() InitLoadVars");
    newState.reset();
    Log2.reservedLog("StateMachine_Game.switchStateThroughLoading() OnLoadInit");
    
    newState.onFinish();
    Log2.reservedLog("StateMachine_Game.switchStateThroughLoading() end");
  }
  


  public void switchStateThroughLoadingWithMode(ResourceLoader newState, int type, String text, byte mode) { Log2.reservedLog("StateMachine_Game.switchStateThroughLoadingWithMode(). Mode: " + 0);
    
    newState.setPhase((byte)0);
    switchStateThroughLoading(newState, 0, text);
  }
  


  /** RmsManager's name for a switch through loading (reset to a new game). */
  public void open(ResourceLoader newState, int type, String text) { switchStateThroughLoading(newState, type, text); }

  public void switchStateWithVisitFlag(ResourceLoader newState, int type, String text, boolean flag) {
    visitMode = flag;
    switchStateThroughLoading(newState, 1, text);
  }
  
  /**
   * Only records the request, and input is reset at once. Choosing StateLoadingSystems clears
   * stateActive immediately, but the applied switch then copies stateActivePending over it when
   * they differ.
   */
  public void requestSwitch(ResourceLoader newState, boolean enterAlternate)
  {
    GLLib.log("ST: Requested switch go state " + newState);
    
    GLLib.resetInput();
    
    initOnEnter = enterAlternate;
    nextState = newState;
    switchPending = true;
    
    if ((nextState instanceof StateLoadingSystems)) {
      stateActive = false;
    }
  }
  public boolean isCurrentState(ResourceLoader state) {
    // States are compared by getProgressWeight, so any two states with the same weight count as
    // the same state.
    return (currentState != null) && (currentState.getProgressWeight() == state.getProgressWeight());
  }
  
  public void sendStateEvent(int event, Object param) {
    currentState.onTick(event);
  }
  
  public boolean isStateId(int stateId) { return (currentState != null) && (currentState.getProgressWeight() == stateId); }
  
  /**
   * Synchronized so that concurrent first calls cannot create two instances.
   */
  private static synchronized void ensureInstance() {
    if (instance == null) {
      instance = new DialogManager();
    }
  }
  
  public void update() {
    stateElapsed = Log2.addSaturatedLong(stateElapsed, FrameTimer.getNow());
    stateFrames += 1L;
    
    // While loading, the state's load steps and progress drawing replace its normal update and
    // draw.
    if (loading)
    {
      currentState.runSteps();
      currentState.drawProgress();
    }
    else
    {
      currentState.onUpdate();
      currentState.onDraw();
    }
    
    if (Log2.lowQualityB)
    {
      Log2.drawFps();
      Log2.drawMemoryBar(true);
    }
    
    if (Log2.lowQualityA) {
      if (Log2.flagK) {
        Profiler.hookSix();
      }
      Log2.drawFps();
      if (Log2.flagK) {
        Profiler.hookOne();
      }
    }
    
    if (Log2.flagL) {
      if (Log2.flagK) {
        Profiler.hookSix();
      }
      int value = Log2.valueN;
      

      GLLib.getScreenWidth();
      if (Log2.flagP) {
        long limit = Log2.timeLimit;
      }
      
      Profiler.hookTwo();
      if (Log2.flagM)
      {

        value = Log2.valueN;
        FontManager.getCurrentFont();
        Profiler.hookThree();
      }
      
      if (Log2.flagK)
        Profiler.hookOne();
    }
    if (Log2.flagK) {
      Profiler.hookSix();
    }
    
    // Apply a pending state change after the current frame.
    if (switchPending) {
      GLLib.log("ST: Exiting state " + currentState);
      
      // onTouch acts as the exit hook of the state being left; CoppaState clears its reload flag
      // and refreshes the profile there.
      currentState.onTouch();
      
      if (stateActivePending != stateActive) {
        stateActive = stateActivePending;
      }
      switchPending = false;
      previousState = currentState;
      currentState = nextState;
      nextState = null;
      // A switch through loading starts loading instead of entering; onEnter follows later, once
      // resetState sets enterPending.
      if (switchingThroughLoading)
      {



        loading = true;
        switchingThroughLoading = false;
        enterPending = false;
      }
      else
      {
        enterPending = true;
      }
      GLLib.log("Exited state OK");
    }
    
    if (enterPending) {
      GLLib.log("ST: Entering state " + currentState);
      enterPending = false;
      
      // Zeroed after the increment for this frame, so the new state's first onUpdate sees
      // stateFrames as 1.
      stateElapsed = 0L;
      stateFrames = 0L;
      
      GLLib.log("Calling state " + currentState + " OnEnter()");
      
      if (initOnEnter) {
        currentState.onExit();
      } else {
        currentState.onEnter();
      }
      GLLib.log("Called state " + currentState + " OnEnter() OK!");
      
      // Records the state just left, which is previousState.
      addToHistory(previousState);
    }
    if (Log2.flagK) {
      Profiler.hookOne();
    }
  }

  /** After a quest shows a message: drop the touch that is still pending. */
  public static void refresh() { wakeUp(); }

  /** = isStateId (IapStateMachine). */
  public boolean isSet(int stateId) { return isStateId(stateId); }

  /** = isStateId (MilestoneManager). */
  public boolean isFlagSet(int stateId) { return isStateId(stateId); }

  /** A game reset clears the "in play" flag (isPlaying) and its pending copy. */
  public static void setBlocking(boolean active) { stateActive = active; }
  public static void setPending(boolean active) { stateActivePending = active; }
}
