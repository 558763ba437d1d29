/*
 * Builds a motion route for a mover from a screen position to a destination cell. It converts the
 * start to a tile, asks the current city's path finder for a cell path, and turns each path node
 * into a pixel waypoint through the inherited segment methods. When start and end limits are
 * given, it also inserts extra waypoints where those distances are crossed and marks them as
 * trigger and resume segments. A grid must be attached, by constructor or attachGrid, before any
 * route is started.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.Log2;

public final class GridRouteMotor extends RoutePath
{
	private CityGrid grid;
	
	/**
	 * Static, so it is shared by every instance and holds the start time of the most recent route
	 * built by any of them.
	 */
	public static long lastRouteTimeMillis = 0;
	
	public GridRouteMotor()
	{
	}

	public GridRouteMotor(RouteListener listener, CityGrid grid)
	{
		super(listener);
		this.grid = grid;
	}
	
	/**
	 * Needed after the no-argument constructor, which leaves grid null.
	 */
	public final void attachGrid(CityGrid grd, RouteListener listener)
	{
		super.setListener(listener);
		grid = grd;
	}
		
	public final boolean startRoute(int startx, int starty, MapNode dest, int pathType[], float speed)
	{
		return startRouteWithLimits(startx, starty, dest, pathType, speed, -1, -1);
	}
	
	public final boolean startRouteWithLimits(int startx, int starty, MapNode dest, int pathType[], float speed, int startCellLimit, int endCellLimit)
	{
		// screenToTile returns nothing here; the converted tile is read back from city.viewX and
		// viewY.
		lastRouteTimeMillis = System.currentTimeMillis();
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        city.screenToTile(startx, starty);
        MapNode startCell = grid.getCell(city.viewX, city.viewY);
		
		PathFinder pFinder = city.pathFinder;
		pFinder.findPath(startCell, dest, pathType);
        int gridPathLength = pFinder.pathLength;
        if (gridPathLength == 0) 
        {
            Log2.logError("ERROR?: CityMotor.StartCellRoute(): gridPath is null");
            return false;
        }
        MapNode[] gridPath = pFinder.path;

		int routeTotalPixels = 0;
		// Steps are treated as axis-aligned, so each one adds the change along whichever axis
		// moves, counted in cells.
		for (int j = 0; j < gridPathLength - 1; j++)
			routeTotalPixels += gridPath[j].x == gridPath[j + 1].x ? Math.abs(gridPath[j + 1].y - gridPath[j].y) : Math.abs(gridPath[j + 1].x - gridPath[j].x);
				
        int spareFront = 0;
        int spareBack = 0;
        
        int entrySegment = -1;
        int exitSegment = -1;
		if (startCellLimit >= 0 && endCellLimit >= 0)
		{
			// Compound assignment truncates to int, so with speed 50 a limit of 5 becomes 2.
			startCellLimit *= (speed / 100.0f);
			endCellLimit *= (speed / 100.0f);
		}
		
		if (startCellLimit >= 0 && endCellLimit >= 0)
		{
			// Limits are applied only if the route is longer than both of them plus a speed-scaled
			// margin of 6 cells.
			if (routeTotalPixels >= startCellLimit + endCellLimit + (int) (6.0f * (speed / 100.0f)) && gridPathLength >= 2)
			{
				entrySegment = -1;
				exitSegment = -1;
				int len = 0;
				int limit = 0;
				// find the segment where the start limit is crossed, walking from the start
				for (int i = 0; entrySegment < 0 && i < gridPathLength - 1; i++)
				{
					limit = gridPath[i].x == gridPath[i + 1].x ? Math.abs(gridPath[i + 1].y - gridPath[i].y) : Math.abs(gridPath[i + 1].x - gridPath[i].x);
					len += limit;
					if (len > startCellLimit)
					{
						entrySegment = i;
						// spareFront is how far into the crossing segment the limit falls: for
						// segments 3 and 4 with a limit of 5, the cumulative length 7 passes 5 at
						// segment 1, giving 4-(7-5)=2.
						spareFront = limit - (len - startCellLimit);
					}
				}
				
				len = 0;
				// find the segment where the end limit is reached, walking back from the end
				for (int i = gridPathLength - 2; exitSegment < 0 && i >= 0; i--)
				{
					len += gridPath[i].x == gridPath[i + 1].x ? Math.abs(gridPath[i + 1].y - gridPath[i].y) : Math.abs(gridPath[i + 1].x - gridPath[i].x);
					if (len >= endCellLimit)
					{
						exitSegment = i;
						// spareBack is measured from the segment's start node: for a last segment
						// of 4 and a limit of 2, the point goes 2 cells in, which is 2 cells
						// before its end.
						spareBack = len - endCellLimit;
					}
				}
			}
		}

        if (gridPathLength <= 0)
        {
            setSegment(startx, starty, dest.pixelX + 64, dest.pixelY, speed);
        }
        else
        {
            // Every waypoint, including inserted ones, uses the same +64 horizontal pixel offset
            // so that they line up.
            setSegment(startx, starty, gridPath[0].pixelX + 64, gridPath[0].pixelY, speed);
            int segmentIndex = 1;
            for (int gridPathIndex = 1; gridPathIndex < gridPathLength; gridPathIndex++)
            {
                // The extra point must be added before the segment's end node so that it lies
                // between the two nodes; segmentIndex counts it as well, keeping the trigger and
                // resume indices aligned.
                if (entrySegment == gridPathIndex - 1)
                {
                    if (spareFront > 0)
                    {
                    	addOffsetPoint(gridPath, gridPathIndex - 1, spareFront);
                        ++segmentIndex;
                    }
					setTriggerSegment(segmentIndex-1);
                }

                if (exitSegment == gridPathIndex - 1)
                {
                    if (spareBack > 0)
                    {
                    	addOffsetPoint(gridPath, gridPathIndex - 1, spareBack);
                        ++segmentIndex;
                    }
					setResumeSegment(segmentIndex);
                }
				addPoint(gridPath[gridPathIndex].pixelX + 64, gridPath[gridPathIndex].pixelY);
				++segmentIndex;
            }
        }
		return true;
	}
	
	// Adds a point lying 'spare' cells along the segment that starts at cellToOffset
	private void addOffsetPoint(MapNode[] gridPath, int cellToOffset, int spare)
	{
		// Equal x means a vertical segment, so the offset is applied to y in the direction of the
		// next node; otherwise it is applied to x.
		if (gridPath[cellToOffset + 1].x == gridPath[cellToOffset].x)
		{
			int newEntranceX = gridPath[cellToOffset].x;
			int newEntranceY = gridPath[cellToOffset].y + (gridPath[cellToOffset + 1].y - gridPath[cellToOffset].y >= 0	? spare : -spare);
			MapNode newMapLoc = grid.getCell(newEntranceX, newEntranceY);
			addPoint(newMapLoc.pixelX + 64, newMapLoc.pixelY);
		}
		else
		{
			int newExitX = gridPath[cellToOffset].x + (gridPath[cellToOffset + 1].x - gridPath[cellToOffset].x >= 0 ? spare : -spare);
			int newExitY = gridPath[cellToOffset].y;
			MapNode newMapLoc = grid.getCell(newExitX, newExitY);
			addPoint(newMapLoc.pixelX + 64, newMapLoc.pixelY);
		}
	}
}
