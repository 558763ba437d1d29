/*
 * Singleton state that previews character sprite sheets over a tile map. onEnter builds the screen
 * from layer 63, loads a tile layer from pack "/25", and places an AnimationPlayer at hit box 13.
 * onTick events step through 40 entries and their animations, or switch to a walk preview. In the
 * walk preview a RoutePath moves the sprite between two path ends and reports back through the
 * RouteListener methods. onDraw paints the background, the tile layer and the GUI, then a shadow
 * and the sprite at either the focus point or the last walk position.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.RouteListener;
import com.solsatra.android.GAND.city.RoutePath;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.HitBox;
import com.solsatra.android.GAND.screens.TextLabel;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.tilemap.TileMapRenderer;

public final class LoadingText extends ResourceLoader implements RouteListener
{
  private static LoadingText instance = null;
  
  private LoadingText() {}
  
  public static LoadingText getInstance() {
    ensureInstance();
    return instance;
  }
  




  /**
   * Only mode 0 is handled, so selectItem and playAnimation act only in that mode.
   */
  private int mode = 0;
  private int selectedIndex = 0;
  private int animIndex = 0;
  private int itemCount = 0;
  private int animCount = 0;
  /**
   * 0 shows the animation controls and 1 runs the walk preview; onUpdate advances the walk only in
   * mode 1.
   */
  private int previewMode = 0;
  

  /**
   * Top-left corner of hit box 13, where the sprite stands during the animation preview and from
   * which the walk path is laid out.
   */
  private int focusX;
  

  private int focusY;
  

  /**
   * Last walker position, reported through onPosition or set at a path end; it is drawn only in
   * the walk preview.
   */
  private int targetX;
  

  private int targetY;
  

  private GUILayer screen = null;
  private TextLabel indexLabel = null;
  private TextLabel animLabel = null;
  /**
   * Direction flag of the walk: setSpeedPercent(true, ...) resets it, and onEnd flips it at each
   * path end.
   */
  private boolean isFirstView = true;
  private AnimationPlayer spriteHD = null;
  /**
   * Step for the speed events 12 and 13, which change speedPercent by 2.
   */
  private static int zoomStep = 2;
  private int speedPercent = 0;
  /**
   * The two path ends set in onEnter; with a focus of (300, 400) they are (100, 500) and (500,
   * 300).
   */
  private int[] viewBounds = new int[4];
  
  /**
   * 95 % of speedPercent in integer arithmetic; 100 gives 95 and 37 gives 3515 / 100 = 35.
   */
  private int getSpeedThreshold() {
    return speedPercent * 95 / 100;
  }
  
  private RoutePath walkController = null;
  
  /**
   * With restart, the walk starts again from the focus point toward the second end at the new
   * speed and plays animation 5. Without restart only the label changes, and the new speed takes
   * effect when onEnd sets the next segment.
   */
  private void setSpeedPercent(boolean restart, int percent)
  {
    if (restart) {
      isFirstView = true;
      speedPercent = percent;
      walkController.setSegment(focusX, focusY, viewBounds[2], viewBounds[3], getSpeedThreshold());
      

      spriteHD.play(5, -1);
    }
    screen.getLabel(15).setTextOnly("SpeedPercent:\n" + percent);
  }
  
  /**
   * Indexes below 36 are characters, whose name and sprite come from CharacterDefinitions; 36 to
   * 39 are kids. After the sheet changes, animCount is read again and the current preview mode is
   * reapplied.
   */
  private void selectItem(int index)
  {
    selectedIndex = index;
    switch (mode)
    {
    case 0: 
      if (index < 36)
      {
        indexLabel.setTextOnly(index + ": " + CharacterDefinitions.getName(index));
        
        spriteHD.setSheet(SpriteBank.getSprite(CharacterDefinitions.getWidth(index), 5));
        

        animCount = spriteHD.getSheet().getAnimCount();
        setPreviewMode(previewMode);
      }
      else {
        // Entries past the characters are the kids.
        indexLabel.setTextOnly(index + ": Kid " + (index + 1 - 36));
        int spriteId = 0;
        // Example: index 38 is labelled "Kid 3" and uses sprite 8; itemCount 40 keeps onTick
        // within 0 to 39.
        switch (index - 36) {
        case 0: 
          spriteId = 3;
          break;
        case 1: 
          spriteId = 9;
          break;
        case 2: 
          spriteId = 8;
          break;
        case 3: 
          spriteId = 10;
        }
        
        spriteHD.setSheet(SpriteBank.getSprite(spriteId, 5));
        animCount = spriteHD.getSheet().getAnimCount();
        setPreviewMode(previewMode);
      }
      
      break;
    }
  }
  /**
   * Mode 0 restarts animation 0 at the focus point. Mode 1 restarts the walk at the character's
   * GameBalance speed, or at 100 for kids. Any other value shows both control groups. onTick sets
   * previewMode before calling and selectItem passes it unchanged, so the mode text, read before
   * the assignment at the end, matches.
   */
  private void setPreviewMode(int newMode)
  {
    boolean animControlsVisible = true;
    boolean walkControlsVisible = false;
    switch (newMode) {
    case 0: 
      playAnimation(0);
      animControlsVisible = true;walkControlsVisible = false;
      break;
    case 1: 
      if (selectedIndex < 36) {
        setSpeedPercent(true, GameBalance.getValue(4, 10, selectedIndex));
        

        animControlsVisible = false;walkControlsVisible = true;
      } else {
        setSpeedPercent(true, 100);
        animControlsVisible = false;walkControlsVisible = true;
      }
      

      break;
    default:
      animControlsVisible = true;walkControlsVisible = true;
      break;
    }
    
    

    screen.getComponent(12).setText(previewMode == 0 ? "MODE: ANIMS PREVIEW" : "MODE: WALK PREVIEW");
    

    screen.getGroup(14).setVisible(walkControlsVisible);
    screen.getLabel(15).setVisible(walkControlsVisible);
    screen.getComponent(16).setVisible(walkControlsVisible);
    screen.getComponent(17).setVisible(walkControlsVisible);
    screen.getComponent(18).setVisible(walkControlsVisible);
    
    screen.getGroup(4).setVisible(animControlsVisible);
    screen.getLabel(5).setVisible(animControlsVisible);
    screen.getComponent(6).setVisible(animControlsVisible);
    screen.getComponent(7).setVisible(animControlsVisible);
    
    previewMode = newMode;
  }
  /**
   * Restarts the given animation at the focus point and shows its number in the label.
   */
  private void playAnimation(int anim) {
    animIndex = anim;
    switch (mode) {
    case 0: 
      animLabel.setTextOnly("ANIMATION " + anim);
      spriteHD.play(anim, -1);
      spriteHD.setPosition(focusX, focusY);
      break;
    }
    
  }
  
  private static synchronized void ensureInstance() {
    if (instance == null) {
      instance = new LoadingText();
    }
  }
  
  @Override
  final int getProgressWeight() { return 13; }
  

  @Override
  final void onEnter()
  {
    ScreenManager.clearAllLayers();
    ScreenManager.registerLayer(63);
    ScreenManager.showLayer(63);
    
    PackManager.openPack("/25");
    TileMapRenderer.init(GLLib.getScreenWidth(), GLLib.getScreenHeight(), 64, 64);
    Image tileSprite = SpriteBank.getSprite(0, 2);
    TileMapRenderer.loadLayer(2, PackManager.readResource(0), PackManager.readResource(1), PackManager.readResource(2), tileSprite, 16, 1, 1);
    // Cache size in tiles is one more than the screen holds in each direction; an 800 x 480 screen
    // gives 13 x 8.
    TileMapRenderer.buildLayerCache(2, GLLib.getScreenWidth() / 64 + 1, GLLib.getScreenHeight() / 64 + 1);
    Log2.reservedLog("GLTileMap.GetLayer dimensions - " + TileMapRenderer.getPixelWidth(2) + ", " + TileMapRenderer.getPixelHeight(2));
    PackManager.reset();
    
    screen = ScreenManager.getLayer(63);
    
    HitBox hitBox = screen.getHitBox(13);
    focusX = ((int)hitBox.bounds.x);
    focusY = ((int)hitBox.bounds.y);
    
    viewBounds[0] = (focusX - 200);viewBounds[1] = (focusY + 100);
    viewBounds[2] = (focusX + 200);viewBounds[3] = (focusY - 100);
    
    walkController = new RoutePath(this);
    
    indexLabel = screen.getLabel(1);
    animLabel = screen.getLabel(5);
    screen.getComponent(18).setText("RESET");
    
    spriteHD = new AnimationPlayer();
    spriteHD.setSheet(SpriteBank.getSprite(0, 5));
    spriteHD.setPosition(focusX, focusY);
    spriteHD.play(0, -1);
    
    mode = 0;
    switch (mode) {
    case 0: 
      // 40 entries: 36 characters followed by 4 kids.
      itemCount = 40;
      selectItem(0);
      break;
    }
  }
  

  @Override
  final void onExit() {}
  
  @Override
  final void onUpdate()
  {
    InputState.update();
    ScreenManager.update();
    if (previewMode == 1) {
      walkController.update();
    }
  }
  @Override
  final void onDraw() {
    GLLib.setColorARGB(-11534288);
    GLLib.fillRect(0.0F, 0.0F, GLLib.getScreenWidth(), GLLib.getScreenHeight());
    TileMapRenderer.clampScroll(2, 0, 0);
    TileMapRenderer.drawLayer(2);
    ScreenManager.render();
    
    if (spriteHD != null) {
      int x;
      int y;
      if (previewMode == 0) {
        x = focusX;
        y = focusY;
      } else {
        x = targetX;
        y = targetY;
      }
      

      Image shadowSprite = SpriteBank.getSprite(5, 8);
      // Characters use their own shadow frame from CharacterDefinitions; kids always use frame 2.
      if (selectedIndex < 36) {
        Log2.drawSpriteFrame(shadowSprite, CharacterDefinitions.getShadowFrame(selectedIndex), x, y);
      }
      else {
        Log2.drawSpriteFrame(shadowSprite, 2, x, y);
      }
      
      spriteHD.setPosition(x, y);
      spriteHD.advance(FrameTimer.getDelta());
      spriteHD.draw();
    } else {
      Log2.reservedLog("cSpriteHD is NULL!");
    }
  }
  
  @Override
  final void onTouch() {}
  
  @Override
  final void onTick(int event)
  {
    switch (event)
    {




    case 9: 
      previewMode = 0;
      // Stepping wraps in both directions: with 6 animations, 5 goes to 0 on event 9 and 0 goes to
      // 5 on event 10. Adding animCount - 1 instead of subtracting 1 keeps the operand
      // non-negative.
      playAnimation((animIndex + 1) % animCount);
      break;
    case 10: 
      previewMode = 0;
      playAnimation((animIndex + (animCount - 1)) % animCount);
      break;
    case 8: 
      // Same wrap for entries: 0 goes back to 39, and 39 forward to 0.
      selectItem((selectedIndex + (itemCount - 1)) % itemCount);
      break;
    case 7: 
      selectItem((selectedIndex + 1) % itemCount);
      break;
    case 11: 
      previewMode = (previewMode == 0 ? 1 : 0);
      setPreviewMode(previewMode);
      break;
    case 12: 
      // Lowering stops once the value is 10 or less; from 11 one more step still reaches 9.
      if (speedPercent > 10) {
        speedPercent -= zoomStep;
      }
      setSpeedPercent(false, speedPercent);
      break;
    case 13: 
      speedPercent += zoomStep;
      setSpeedPercent(false, speedPercent);
      break;
    case 14: 
      setSpeedPercent(true, speedPercent);
      break;
    }
    
  }
  
  @Override
  final void onFinish()
  {
    // switchStateThroughLoading calls this before the switch, so the inherited steps array is
    // ready when the loading phase runs.
    steps = new int[] { 20, 3, 1, 4, 11, 9, 7 };
  }
  

  @Override
  public final void onPosition(int x, int y)
  {
    // Stored as is; onDraw moves the sprite here on the next draw in the walk preview.
    targetX = x;
    targetY = y;
  }
  
  @Override
  public final void onSegmentDirection(int dx, int dy) {}
  
  // Walks back and forth between the two ends of the preview path.
  @Override
  public final void onEnd()
  {
    isFirstView = (!isFirstView);
    if (isFirstView) {
      targetX = viewBounds[0];
      targetY = viewBounds[1];
      walkController.setSegment(viewBounds[0], viewBounds[1], viewBounds[2], viewBounds[3], getSpeedThreshold());
      
      // Animation 5 plays on the way to the second end, and 6 on the way back.
      spriteHD.play(5, -1);
    }
    else {
      targetX = viewBounds[2];
      targetY = viewBounds[3];
      walkController.setSegment(viewBounds[2], viewBounds[3], viewBounds[0], viewBounds[1], getSpeedThreshold());
      
      spriteHD.play(6, -1);
    }
  }
  
  @Override
  public final void onEventReached() {}
}
