/*
 * Supplies the COPPA dialog's title, message and two button labels from the string table. Only the
 * title key varies, and CoppaState passes the same key it uses for the dialog title; the other
 * three keys are fixed.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class CoppaDialogTexts extends SavegameConflictSolver
{
  private int titleKey;
  
  CoppaDialogTexts(CoppaState coppaState, int titleKey)
  {
    this.titleKey = titleKey;
  }
  
  @Override
  public final String getDialogTitle()
  {
    return StringTable.getString(titleKey);
  }
  
  @Override
  public final String getDialogMessage()
  {
    return StringTable.getString(32862);
  }
  
  @Override
  public final String getPositiveLabel()
  {
    return StringTable.getString(32771);
  }
  
  @Override
  public final String getNegativeLabel()
  {
    return StringTable.getString(32772);
  }
}
