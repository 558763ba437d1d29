/*
 * Holds a city's tile grid as a row-major array of MapNode cells laid out isometrically, and
 * answers placement and search queries on it. Lookups go through getCell, which returns null
 * outside the grid. Placement uses canPlace, which needs status 0 across the footprint and, when
 * there is a border, hands the ring around it to isAreaClear; findFreeCell builds on canPlace. The
 * searches work in three ways: they scan every cell for the smallest Manhattan distance, they pick
 * a random qualifying cell in the rectangle spanned by the current city's anchor points 15 and 16,
 * or they run a breadth-first search. That breadth-first search runs through static queues that
 * every instance shares, so each search overwrites the buffers of the one before. initGrid must
 * size the cells before any query.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.GLUtil;
import java.util.Vector;

public final class CityGrid {
    int width;
    int height;
    /**
     * Pixel origin of cell (0, 0), as given to initGrid.
     */
    Vec2 bounds = new Vec2();
    /**
     * Row-major: cell (x, y) is at index width * y + x. Null until initGrid runs.
     */
    MapNode[] cells = null;
    // Search buffers shared by all grids, one queue per distance level
    private static Vector[] levelQueues = null;
    /**
     * Cells already reached by the current breadth-first search. Vector.contains makes each
     * membership check linear in its size.
     */
    private static Vector visited = null;

    /**
     * Counts cells with status 0, 2 or 5 whose flags pass the terrain mask check. It covers the
     * whole grid or, with checkDepth, the half-open rectangle between anchors 15 and 16 (minimum
     * corner included, maximum excluded). pickRandomCell depends on this count matching its own
     * scan.
     */
    private int countValidCells(int[] terrainMask, boolean checkDepth) {
        int count = 0;
        int xMin = 0;
        int xMax = this.width;
        int yMin = 0;
        int yMax = this.height;
        if (checkDepth) {
            MapNode pos1 = CityManager.getCurrentCity().getAnchorPoint(15);
            MapNode pos2 = CityManager.getCurrentCity().getAnchorPoint(16);
            // Ordering each axis makes the rectangle independent of which anchor lies on which
            // side: anchors at x 9 and 3 scan columns 3 to 8.
            if (pos1.x < pos2.x) {
                xMin = pos1.x;
                xMax = pos2.x;
            } else {
                xMin = pos2.x;
                xMax = pos1.x;
            }
            if (pos1.y < pos2.y) {
                yMin = pos1.y;
                yMax = pos2.y;
            } else {
                yMin = pos2.y;
                yMax = pos1.y;
            }
        }
        for (int yc = yMin; yc < yMax; ++yc) {
            for (int xc = xMin; xc < xMax; ++xc) {
                MapNode cell = this.getCell(xc, yc);
                if (cell.getStatus() != 0 && cell.getStatus() != 2 && cell.getStatus() != 5) continue;
                if (!com.solsatra.android.GAND.engine.Log2.contains(terrainMask, cell.flags)) continue;
                ++count;
            }
        }
        return count;
    }

    /**
     * Checks the ring of width border around the footprint, where every cell must have status 0, 2
     * or 5; the footprint itself is left to canPlace. It fails at once if the ring would cross a
     * grid edge.
     */
    private boolean isAreaClear(int px, int py, int sx, int sy, int border) {
        int bx = px - border;
        int by = py - border;
        int totalH = sy + 2 * border;
        int buildRight = px + sx;
        int buildBottom = py + sy;
        if (bx < 0 || by < 0 || buildRight + border > this.width || buildBottom + border > this.height) {
            return false;
        }
        int y = by;
        // Left and right strips span the full ring height, corners included. A 2x2 building at (5,
        // 5) with border 1 checks columns 4 and 7 over rows 4 to 7.
        while (y < by + totalH) {
            int x;
            for (x = bx; x < px; ++x) {
                MapNode cell = this.getCell(x, y);
                if (cell != null && cell.getStatus() != 0 && cell.getStatus() != 5 && cell.getStatus() != 2) {
                    return false;
                }
            }
            for (x = buildRight; x < buildRight + border; ++x) {
                MapNode cell = this.getCell(x, y);
                if (cell == null || cell.getStatus() == 0 || cell.getStatus() == 5 || cell.getStatus() == 2) continue;
                return false;
            }
            ++y;
        }
        // Top and bottom strips cover only the footprint's columns, because the corners were
        // checked above.
        for (int x = px; x < px + sx; ++x) {
            int y2 = by;
            while (y2 < py) {
                MapNode cell = this.getCell(x, y2);
                if (cell != null && cell.getStatus() != 0 && cell.getStatus() != 5 && cell.getStatus() != 2) {
                    return false;
                }
                ++y2;
            }
            y2 = buildBottom;
            while (y2 < buildBottom + border) {
                MapNode cell = this.getCell(x, y2);
                if (cell != null && cell.getStatus() != 0 && cell.getStatus() != 5 && cell.getStatus() != 2) {
                    return false;
                }
                ++y2;
            }
        }
        return true;
    }

    /**
     * True when cell (px, py) lies inside the grid.
     */
    private boolean inBounds(int px, int py, int sx, int sy) {
        return px >= 0 && py >= 0 && px + 1 <= this.width && py + 1 <= this.height;
    }

    /**
     * Scans every cell and keeps the available, unoccupied one nearest to (sx, sy) by Manhattan
     * distance whose flags pass the terrain mask. It returns null when no cell qualifies.
     */
    public final MapNode findNearestCell(int sx, int sy, int[] terrainMask) {
        MapNode bestCell = null;
        int bestScore = Integer.MAX_VALUE;
        for (int cy = 0; cy < this.height; ++cy) {
            for (int cx = 0; cx < this.width; ++cx) {
                MapNode cell = this.getCell(cx, cy);
                if (!cell.isAvailable() || cell.isOccupied()) continue;
                if (!com.solsatra.android.GAND.engine.Log2.contains(terrainMask, cell.flags)) continue;
                int manhattan = GLUtil.abs(cell.x - sx) + GLUtil.abs(cell.y - sy);
                // The strict comparison keeps the first cell in row order on a tie. From (3, 3),
                // cell (3, 2) is reached before (2, 3), and both lie at distance 1.
                if (manhattan >= bestScore) continue;
                bestScore = manhattan;
                bestCell = cell;
            }
        }
        return bestCell;
    }

    /**
     * Has no target, so the result is a random cell from the last level reached.
     */
    public final MapNode findPath(MapNode start, int maxSteps, int[] terrainMask) {
        return this.findPath(start, null, maxSteps, terrainMask);
    }

    /**
     * Prefers the last-level cell closest to depthNode, or takes a random one when depthNode is
     * null.
     */
    public final MapNode findPath(MapNode start, MapNode depthNode, int maxSteps, int[] terrainMask) {
        return this.findPathBetween(start, depthNode, maxSteps, terrainMask, true);
    }

    /**
     * Runs a breadth-first search from start over available, in-grid cells whose flags pass the
     * mask, stepping through four neighbours. It stops after maxSteps levels or at an empty level
     * and returns a cell of the deepest non-empty level, which is start itself when nothing else
     * is reachable. There are 9 level queues, so maxSteps must be at most 8.
     */
    public final MapNode findPathBetween(MapNode start, MapNode target, int maxSteps, int[] terrainMask, boolean closest) {
        for (int level = 0; level <= maxSteps; ++level) {
            // Clears only the levels this search can reach. Deeper queues may keep cells from
            // earlier searches, but they are never read.
            CityGrid.levelQueues[level].removeAllElements();
        }
        CityGrid.visited.removeAllElements();
        // Marking start as visited keeps it out of later levels.
        CityGrid.visited.addElement(start);
        CityGrid.levelQueues[0].addElement(start);
        // Directions as MapNode.getDirX/getDirY read them. Their order only decides which
        // neighbour is queued first.
        int[] dirList = new int[]{1, 0, 3, 2};
        int currentLevel;
        // Breadth-first expansion, one level per step
        for (currentLevel = 0; !CityGrid.levelQueues[currentLevel].isEmpty() && currentLevel < maxSteps; ++currentLevel) {
            // Reading this level by index while adding cells is sound, because new cells go into
            // the next level.
            for (int ring = 0; ring < CityGrid.levelQueues[currentLevel].size(); ++ring) {
                MapNode parent = (MapNode) CityGrid.levelQueues[currentLevel].elementAt(ring);
                for (int dir = 0; dir < 4; ++dir) {
                    MapNode neighbor = this.getNeighbor(parent.x, parent.y, dirList[dir]);
                    if (neighbor == null || !neighbor.isAvailable() || CityGrid.visited.contains(neighbor) || !com.solsatra.android.GAND.engine.Log2.contains(terrainMask, neighbor.flags) || !this.inBounds(neighbor.x, neighbor.y, 1, 1)) continue;
                    CityGrid.visited.addElement(neighbor);
                    CityGrid.levelQueues[currentLevel + 1].addElement(neighbor);
                }
            }
        }
        // The loop can stop on an empty level, and stepping back selects the last level with
        // cells. Level 0 always holds start, so currentLevel never drops below 0.
        if (CityGrid.levelQueues[currentLevel].isEmpty()) {
            --currentLevel;
        }
        // Random cell of the last level, or the one closest to (or farthest from) the target
        int picked = com.solsatra.android.GAND.engine.Log2.randomRange(0, CityGrid.levelQueues[currentLevel].size() - 1);
        // bestDist starts from the random pick, so that pick wins ties: if it sits at distance 3
        // and another cell also does, the random one stays.
        if (target != null) {
            int bestDist = target.manhattanDistance((MapNode) CityGrid.levelQueues[currentLevel].elementAt(picked));
            for (int i = 0; i < CityGrid.levelQueues[currentLevel].size(); ++i) {
                int dist = target.manhattanDistance((MapNode) CityGrid.levelQueues[currentLevel].elementAt(i));
                // With closest the search keeps shrinking the distance; otherwise it keeps growing
                // it.
                if (dist < bestDist && closest || dist > bestDist && !closest) {
                    picked = i;
                    bestDist = dist;
                }
            }
        }
        return (MapNode) CityGrid.levelQueues[currentLevel].elementAt(picked);
    }

    /**
     * Allocates a fresh cell array and gives each MapNode its grid and pixel position. Any earlier
     * cells are replaced.
     */
    public final void initGrid(int w, int h, Vec2 origin) {
        this.width = w;
        this.height = h;
        this.bounds.set(origin);
        this.cells = new MapNode[w * h];
        int rowStartX = (int) origin.x;
        int rowStartY = (int) origin.y;
        // Isometric layout: a column step moves 64 right and 32 up, a row step 64 right and 32 down
        for (int y = 0; y < h; ++y) {
            int rowOffset = y * w;
            int px = rowStartX;
            int py = rowStartY;
            for (int x = 0; x < w; ++x) {
                // With origin (0, 0), cell (1, 0) sits at (64, -32), cell (0, 1) at (64, 32) and
                // cell (1, 1) at (128, 0).
                this.cells[rowOffset + x] = new MapNode(x, y, px, py);
                px += 64;
                py -= 32;
            }
            rowStartX += 64;
            rowStartY += 32;
        }
    }

    /**
     * Returns null for any position outside the grid. The full-grid scans stay in range, so they
     * dereference the result directly.
     */
    public final MapNode getCell(int px, int py) {
        MapNode cell = null;
        if (this.inBounds(px, py, 1, 1)) {
            cell = this.cells[this.width * py + px];
        }
        return cell;
    }

    /**
     * Clamps each coordinate into the grid before the lookup, so (-3, 99) on a 10x10 grid becomes
     * (0, 9). The warning branch is reached only when the grid has zero width or height.
     */
    public final MapNode getCellClamped(int tx, int ty) {
        if (tx < 0) {
            tx = 0;
        }
        if (ty < 0) {
            ty = 0;
        }
        if (tx >= this.width) {
            tx = this.width - 1;
        }
        if (ty >= this.height) {
            ty = this.height - 1;
        }
        MapNode cell = null;
        if (this.inBounds(tx, ty, 1, 1)) {
            cell = this.cells[tx + this.width * ty];
        } else {
            com.solsatra.android.GAND.engine.Log2.log("CityCell.GetCell() - WARNING - Invalid position (" + tx + ", " + ty + ")  -  Grid size: (" + this.width + "," + this.height + ") - Returning null");
        }
        return cell;
    }

    /**
     * Works the same way as findNearestCell, but without the terrain mask check.
     */
    public final MapNode findNearestCellAny(int sx, int sy) {
        MapNode bestCell = null;
        int bestScore = Integer.MAX_VALUE;
        for (int cy = 0; cy < this.height; ++cy) {
            for (int cx = 0; cx < this.width; ++cx) {
                MapNode cell = this.getCell(cx, cy);
                if (!cell.isAvailable() || cell.isOccupied()) continue;
                int manhattan = GLUtil.abs(cell.x - sx) + GLUtil.abs(cell.y - sy);
                if (manhattan >= bestScore) continue;
                bestScore = manhattan;
                bestCell = cell;
            }
        }
        return bestCell;
    }

    /**
     * True when every footprint cell has status 0 and, for a positive border, the ring passes
     * isAreaClear. The bound check is strict, so on a width-10 grid a 2-wide footprint is accepted
     * at px up to 7.
     */
    public final boolean canPlace(int px, int py, int sx, int sy, int border) {
        boolean ok = false;
        if (px >= 0 && py >= 0 && px + sx < this.width && py + sy < this.height) {
            ok = true;
            // Having ok in the loop conditions ends the scan at the first non-free cell.
            for (int y = 0; ok && y < sy; ++y) {
                for (int x = 0; ok && x < sx; ++x) {
                    if (this.getCell(px + x, py + y).getStatus() == 0) continue;
                    ok = false;
                }
            }
            if (ok && border > 0) {
                ok = this.isAreaClear(px, py, sx, sy, border);
            }
        }
        return ok;
    }

    /**
     * Draws a number from 1 to the count of qualifying cells in the anchor rectangle. It then
     * walks that rectangle in the same row order and returns the cell where the count runs out, or
     * null when no cell qualifies.
     */
    public final MapNode pickRandomCell(int[] terrainMask, boolean checkDepth) {
        MapNode cell = null;
        int validCount = this.countValidCells(terrainMask, true);
        if (validCount != 0) {
            int target = com.solsatra.android.GAND.engine.Log2.randomRange(1, validCount);
            MapNode pos1 = CityManager.getCurrentCity().getAnchorPoint(15);
            MapNode pos2 = CityManager.getCurrentCity().getAnchorPoint(16);
            int xMin = 0;
            int xMax = 0;
            int yMin = 0;
            int yMax = 0;
            if (pos1.x < pos2.x) {
                xMin = pos1.x;
                xMax = pos2.x;
            } else {
                xMin = pos2.x;
                xMax = pos1.x;
            }
            if (pos1.y < pos2.y) {
                yMin = pos1.y;
                yMax = pos2.y;
            } else {
                yMin = pos2.y;
                yMax = pos1.y;
            }
            boolean found = false;
            for (int yc = yMin; yc < yMax && !found; ++yc) {
                for (int xc = xMin; xc < xMax; ++xc) {
                    MapNode testCell = this.getCell(xc, yc);
                    if (testCell.getStatus() != 0 && testCell.getStatus() != 2 && testCell.getStatus() != 5) continue;
                    if (!com.solsatra.android.GAND.engine.Log2.contains(terrainMask, testCell.flags)) continue;
                    // Counts down to the chosen cell, so a target of 3 returns the third
                    // qualifying cell.
                    if (--target != 0) continue;
                    found = true;
                    cell = testCell;
                    // The break leaves the row, and found then ends the outer loop.
                    break;
                }
            }
        }
        return cell;
    }

    /**
     * Returns the requested cell if the footprint fits there. Otherwise it returns the fitting
     * top-left cell with the smallest squared distance to the request, and ties go to the first in
     * row order. If nothing fits, the request's own cell comes back, or null when that lies
     * outside the grid.
     */
    public final MapNode findFreeCell(int px, int py, int sx, int sy, int border) {
        MapNode cell = null;
        if (this.canPlace(px, py, sx, sy, border)) {
            cell = this.getCell(px, py);
        } else {
            int bestScore = Integer.MAX_VALUE;
            int rows = this.height;
            int columns = this.width;
            int bestX = px;
            int bestY = py;
            for (int y = 0; y < rows; ++y) {
                int yDist = py - y;
                int yCost = yDist * yDist;
                for (int x = 0; x < columns; ++x) {
                    int xCost = px - x;
                    int score = xCost * xCost + yCost;
                    // Testing the score first skips canPlace for cells that cannot win. From (4,
                    // 4), cell (5, 6) scores 1 + 4 = 5.
                    if (score < bestScore && this.canPlace(x, y, sx, sy, border)) {
                        bestScore = score;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            cell = this.getCell(bestX, bestY);
        }
        return cell;
    }

    /**
     * Clamps a column into 0..width-1, so 12 on a width-10 grid becomes 9; clampY does the same
     * for rows.
     */
    public final int clampX(int px) {
        if (px < 0) {
            px = 0;
        } else if (px >= this.width) {
            px = this.width - 1;
        }
        return px;
    }

    public final int clampY(int py) {
        if (py < 0) {
            py = 0;
        } else if (py >= this.height) {
            py = this.height - 1;
        }
        return py;
    }

    /**
     * Returns the cell one step in direction dir, or null past the grid edge.
     */
    public final MapNode getNeighbor(int cx, int cy, int dir) {
        return this.getCell(MapNode.getDirX(dir) + cx, MapNode.getDirY(dir) + cy);
    }

    /**
     * Builds the shared search buffers only when the first grid is constructed, and later grids
     * reuse them.
     */
    public CityGrid() {
        if (CityGrid.visited == null) {
            CityGrid.visited = new Vector(GLUtil.pow(17, 2));
            CityGrid.levelQueues = new Vector[9];
            CityGrid.levelQueues[0] = new Vector(1);
            int i = 1;
            while (i < CityGrid.levelQueues.length) {
                CityGrid.levelQueues[i] = new Vector(GLUtil.pow((i << 1) + 1, 2));
                ++i;
            }
        }
    }

    /**
     * Alternative names that forward to getCell, findNearestCellAny, findPathBetween, findPath,
     * initGrid and the clamps, with unchanged arguments.
     */
    public final MapNode getNode(int px, int py) { return this.getCell(px, py); }
    public final MapNode getTile(int px, int py) { return this.getCell(px, py); }
    public final MapNode tileAt(int px, int py) { return this.getCell(px, py); }
    public final MapNode getNodeAt(int px, int py) { return this.getCell(px, py); }
    public final MapNode findWalkableTile(int sx, int sy) { return this.findNearestCellAny(sx, sy); }
    public final MapNode getTileNear(int sx, int sy) { return this.findNearestCellAny(sx, sy); }
    public final MapNode findFreeNode(int sx, int sy) { return this.findNearestCellAny(sx, sy); }
    public final MapNode getCellNear(int sx, int sy) { return this.findNearestCellAny(sx, sy); }
    public final MapNode findCellTowards(MapNode start, MapNode target, int maxSteps, int[] terrainMask, boolean closest) { return this.findPathBetween(start, target, maxSteps, terrainMask, closest); }
    public final MapNode findCellNear(MapNode start, MapNode depthNode, int maxSteps, int[] terrainMask) { return this.findPath(start, depthNode, maxSteps, terrainMask); }
    public final MapNode findRandomCell(MapNode start, int maxSteps, int[] terrainMask) { return this.findPath(start, maxSteps, terrainMask); }
    public final void init(int w, int h, Vec2 origin) { this.initGrid(w, h, origin); }
    public final int toGridX(int px) { return this.clampX(px); }
    public final int toGridY(int py) { return this.clampY(py); }
}
