/*
 * One grid cell of the city map, holding grid coordinates, pixel coordinates, a state code and up
 * to two occupying buildings. Direction codes 0 to 3 index a shared offset table. Any occupant
 * overrides the state code, and a cell is available only when its state is 0, 2, 3 or 5 and no
 * building occupies it.
 */
package com.solsatra.android.GAND.city;

public final class MapNode
{
	public int x;
	public int y;
	public int pixelX;
	public int pixelY;
	byte state;
	int flags;
	CityBuilding[] occupants;
	/**
	 * Offsets by direction code; opposite pairs 0 with 3 and 1 with 2, and each pair has negated
	 * offsets.
	 */
	private static final int[][] directions = {
		{0, -1},
		{1, 0},
		{-1, 0},
		{0, 1}
	};

	public MapNode(int x, int y, int pixelX, int pixelY)
	{
		this.x = 0;
		this.y = 0;
		this.pixelX = 0;
		this.pixelY = 0;
		this.state = -1;
		this.flags = -1;
		this.occupants = new CityBuilding[2];
		this.x = x;
		this.y = y;
		this.pixelX = pixelX;
		this.pixelY = pixelY;
		state = -1;
		flags = -1;
	}

	public static int directionOf(int dx, int dy)
	{
		// Buckets a delta by sign only, with zero counting as non-positive: (3, 0) gives 1, (0, 2)
		// gives 2, (0, 0) gives 0, (2, 2) gives 3.
		return dx <= 0 ? (dy <= 0 ? 0 : 2) : (dy <= 0 ? 1 : 3);
	}

	private boolean isAdjacentAt(MapNode other, int direction)
	{
		// A null neighbour is never adjacent.
		return other != null && other.x == x + directions[direction][0] && other.y == y + directions[direction][1];
	}

	public static int getDirX(int direction)
	{
		return directions[direction][0];
	}

	public static int getDirY(int direction)
	{
		return directions[direction][1];
	}

	public static int opposite(int direction)
	{
        switch (direction)
        {
        	case 0:
        		return 3;

        	case 1:
        		return 2;

        	case 2:
        		return 1;

        	case 3:
        		return 0;
        }
        // Codes outside 0 to 3 give -1.
        return -1;
	}

	private boolean isPassable()
	{
		return state == 0 || state == 3 || state == 5 || state == 2;
	}

	public final boolean isAdjacentTo(MapNode other)
	{
		return isAdjacentAt(other, 0) || isAdjacentAt(other, 1) || isAdjacentAt(other, 2) || isAdjacentAt(other, 3);
	}

	public final int manhattanDistance(MapNode other)
	{
		int dx = other.x - x;
		if (dx < 0)
		{
			dx = -dx;
		}
		int dy = other.y - y;
		if (dy < 0)
		{
			dy = -dy;
		}
		return dx + dy;
	}

	public final CityBuilding getOccupant()
	{
		// Slot 0 takes precedence; slot 1 is reported only when slot 0 is empty.
		return occupants[0] != null ? occupants[0] : occupants[1];
	}

	public final int getStatus()
	{
		// Status 4 means occupied and hides the underlying state while any occupant is present.
		return getOccupant() != null ? 4 : (int)state;
	}

	public final boolean isOccupied()
	{
		return getStatus() == 4;
	}

	public final boolean isAvailable()
	{
		return isPassable() && !isOccupied();
	}

	public final int getX()
	{
		return pixelX;
	}

	public final int getY()
	{
		return pixelY;
	}

	public final int getCenterX()
	{
		// The horizontal centre is taken as 64 pixels past pixelX.
		return pixelX + 64;
	}

	public final int getRow()
	{
		return pixelY;
	}

	public final CityBuilding getBuilding() { return getOccupant(); }
	public final int getKind() { return getStatus(); }
	public final int distanceTo(MapNode other) { return manhattanDistance(other); }
}
