/*
 * List row that shows two captions and a formatted time on the shared layer 104 instance.
 * registerWith fills the captions and a zero time, then adds the row to a ListContainer.
 * setTimeText updates the time label. setFocusable returns a new copy built from this row with the
 * given flag.
 */
package com.solsatra.android.GAND.screens;


import com.solsatra.android.GAND.balance.StringTable;
public final class ScoreScreen
  extends GUILayer
{
  ScoreScreen(int paramInt, short[][] paramArrayOfShort)
  {
    super(paramInt, paramArrayOfShort);
  }
  
  private ScoreScreen(ScoreScreen paramScoreScreen, boolean paramBoolean) {
    super(paramScoreScreen, paramBoolean);
  }
  


  public static void registerWith(ListContainer paramListContainer)
  {
    getInstance().initLabels();
    paramListContainer.addChild(getInstance());
  }
  


  public static ScoreScreen getInstance()
  {
    return (ScoreScreen)ScreenManager.getLayer(104);
  }
  

  /**
   * Sets string ids for captions 5 and 6 and starts the time label at 0, so the row never shows an
   * unset time.
   */
  private void initLabels()
  {
    getTextLabel(5).setStringId(16509);
    getTextLabel(6).setStringId(16510);
    setTimeText(0L);
  }
  


  @Override
  public final Widget setFocusable(boolean paramBoolean)
  {
    return new ScoreScreen(this, paramBoolean);
  }
  

  public final void setTimeText(long paramLong)
  {
    String str = StringTable.formatTime(paramLong);
    

    getTextLabel(7).setTextOnly(str);
  }
  


  @Override
  public final void onEnter()
  {
    getSprite(4).setOpacity(85);
  }
}
