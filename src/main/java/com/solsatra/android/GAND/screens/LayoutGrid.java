/*
 * Static layout state. buildGrid reads the screen size and fills a five-by-two table of x,y
 * anchors, while the visibility flag is set and read on its own. isEnabled always returns false.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;

import java.lang.reflect.Array;

/**
 * Holds five anchor points computed from the screen size.
 */
public final class LayoutGrid {

    private static int[][] gridCells		= null;
    private static int gridWidth			= -1;
    private static int gridHeight			= -1;

    private static boolean gridVisible		= false;
    private static boolean gridDirty		= false;


    public static void reset() {
    }
    
    public static void setVisible(boolean visible) {
 	   gridVisible = visible;
    }
    
	public static void buildGrid() {
		
		final int screenW = GLLib.getScreenWidth();
		final int screenH = GLLib.getScreenHeight();
	
		final int PADDING = 128;
		
		final int leftX		= 0;
		// Worked example for a 1280x720 screen: rightX 1152, bottomY 592, y5 (720>>1)-64 = 296.
		final int rightX	= screenW - PADDING;
		final int x1		= rightX;
		final int x2		= leftX;
		final int x3		= leftX;
		final int x4		= rightX;
		final int x5		= rightX;
		
		final int topY		= 0;
		final int bottomY	= screenH - PADDING;
		final int y1		= topY;
		final int y2		= topY;
		final int y3		= bottomY;
		final int y4		= bottomY;
		final int y5		= (screenH >> 1) - 64;

		// Row order: 0 top-right, 1 top-left, 2 bottom-left, 3 bottom-right, 4 right at
		// mid-height.
		final int[] size = new int[] {5,2};
		
		// This reflective call creates the same int[5][2] as new int[5][2].
		gridCells = (int[][]) Array.newInstance(int.class, size);

		gridCells[0][0] = x1;
		gridCells[0][1] = y1;
		gridCells[1][0] = x2;
		gridCells[1][1] = y2;
		gridCells[2][0] = x3;
		gridCells[2][1] = y3;
		gridCells[3][0] = x4;
		gridCells[3][1] = y4;
		gridCells[4][0] = x5;
		gridCells[4][1] = y5;			
			
	}
    
    public static boolean isEnabled() {
    	
 	   return false;
    }

    public static boolean isVisible() {
 	   return gridVisible;
    }    

    public static void onIdle() 	{
    }
    

}
