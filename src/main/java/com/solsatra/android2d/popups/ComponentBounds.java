/*
 * Plain holder for the popup's left and top padding and its width and height in pixels; the
 * component argument is not kept. createWebView and showComponent read these values.
 */
package com.solsatra.android2d.popups;

final class ComponentBounds
{
  public int height;
  public int paddingLeft;
  public int paddingTop;
  public int width;
  
  public ComponentBounds(PopUpsViewComponent component, int paddingLeft, int paddingTop, int width, int height)
  {
    this.paddingLeft = paddingLeft;
    this.paddingTop = paddingTop;
    this.width = width;
    this.height = height;
  }
}
