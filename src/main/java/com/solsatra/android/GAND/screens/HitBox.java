/*
 * Invisible GUI element that counts every point as a hit and reports a rectangle sized by slots 6
 * and 7 of its values array, placed at its bounds origin plus an offset.
 */
package com.solsatra.android.GAND.screens;

public final class HitBox extends GuiElement
{

	public HitBox(int id, short[] values, int parentIdx)
	{
		super(id, values, parentIdx);
		setVisible(false);//so we draw it never BEWARE!
	}


	@Override
	public final boolean contains(float px, float py)
	{
		// Returns true whatever the coordinates, so any pointer test against this element
		// succeeds.
		return true;
	}

	@Override
	public final void getRectOnGui(int[] rect, int diffx, int diffy )
	{
		int x = (int)(bounds.x+diffx);
		int y = (int)(bounds.y+diffy);
		short[]otherWidgetV = values;
		rect[0] = x  ;
		rect[1] = y  ;
		// The right and bottom edges are the origin plus the stored width and height; for example,
		// x 10 with width 30 gives rect[2] 40.
		rect[2] = rect[0]+otherWidgetV[6];
		rect[3] = rect[1]+otherWidgetV[7];
	}

	public final void setBoxWidth(int to)
	{
		values[6] = (short) to;
	}

	public final int getBoxWidth()
	{
		return values[6];
	}
	
	public final int getBoxHeight()
	{
		return values[7];
	}
	
	public final int getBoxX(){
		return (int) bounds.x;
	}

	public final int getX() { return getBoxX(); }
	public final int getXPos() { return getBoxX(); }
	public final void getRect(int[] rect, int diffx, int diffy) { getRectOnGui(rect, diffx, diffy); }

}
