package com.solsatra.android2d.popups;

final class ComponentBounds
{
  public int height;
  public int paddingLeft;
  public int paddingTop;
  public int width;
  
  /**
   * The padding offsets the web view's container. Width and height size the web view and are
   * passed in its URL query.
   */
  public ComponentBounds(PopUpsViewComponent paramPopUpsViewComponent, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.paddingLeft = paramInt1;
    this.paddingTop = paramInt2;
    this.width = paramInt3;
    this.height = paramInt4;
  }
}
