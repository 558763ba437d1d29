/*
 * Finds tile routes on a CityGrid. findPath splits a trip into legs through fixed waypoints picked
 * by the corner regions of both ends, runs a greedy neighbour search for each leg, and stitches
 * the legs into path by following cameFrom links backwards. Search state and the bounding box of
 * touched cells stay in fields between calls, so each call clears only the cells the previous one
 * touched.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.gllib.GLUtil;
import java.lang.reflect.Array;
import java.util.Arrays;

public final class PathFinder {
    /**
     * Read as x,y waypoint pairs, indexed by start region and then end region; the diagonal is
     * empty because encodeRoute adds no waypoints when both ends share a region, and no entry
     * holds more than two pairs.
     */
    private static int[][][] TURN_COSTS = {
            {{}, {52, 18, 48, 16}, {52, 18, 58, 17}, {54, 58, 48, 58}, {54, 58, 58, 58}},
            {{52, 18}, {}, {52, 18}, {52, 18, 54, 58}, {52, 18, 54, 58}},
            {{52, 18}, {52, 18}, {}, {52, 18, 54, 58}, {85, 28, 85, 48}},
            {{54, 58}, {54, 58, 52, 18}, {54, 58, 52, 18}, {}, {54, 58}},
            {{54, 58}, {54, 58, 52, 18}, {85, 48, 85, 28}, {54, 58}, {}}
    };
    private CityGrid grid;
    /**
     * Per-cell mark for the current search: 0 means unseen and 2 means expanded; only the value 2
     * blocks a revisit.
     */
    private int[][] visited;
    private MapNode[][] cameFrom;
    private MapNode current;
    /**
     * After findPath succeeds, path[0] up to path[pathLength - 1] hold the route from start to
     * end; the array grows by copying when a leg would overflow it.
     */
    MapNode[] path = new MapNode[256];
    int pathLength = 0;
    /**
     * Bounding box of cells touched by the last search; the value -1 after setGrid makes
     * clearVisited wipe the whole grid once.
     */
    private int maxRow = -1;
    private int minRow = -1;
    private int maxCol = -1;
    private int minCol = -1;
    private int[] routeBuffer = new int[50];
    private boolean[] allowedTypes;
    private int[] defaultTypes;

    PathFinder(CityGrid grid2) {
        setGrid(grid2);
        allowedTypes = new boolean[2];
        defaultTypes = new int[2];
        for (int i = 0; i < defaultTypes.length; i++) {
            defaultTypes[i] = i;
        }
    }

    // Fills routeBuffer with x/y pairs: start, the fixed waypoints between the two regions, end.
    private int encodeRoute(MapNode start, MapNode end) {
        int startType = regionOf(start);
        int endType = regionOf(end);
        // Example: a start in region 1 and an end in region 2 use TURN_COSTS[1][2], which writes
        // start.x, start.y, 52, 18, end.x, end.y and returns 6, the number of ints written.
        int idx = 0 + 1;
        routeBuffer[0] = start.x;
        int idx2 = idx + 1;
        routeBuffer[idx] = start.y;
        if (startType != endType) {
            int i = 0;
            while (i < TURN_COSTS[startType][endType].length) {
                int idx3 = idx2 + 1;
                routeBuffer[idx2] = TURN_COSTS[startType][endType][i];
                i++;
                idx2 = idx3;
            }
        }
        int idx4 = idx2 + 1;
        routeBuffer[idx2] = end.x;
        int idx5 = idx4 + 1;
        routeBuffer[idx4] = end.y;
        return idx5;
    }

    private void setGrid(CityGrid grid2) {
        grid = grid2;
        maxRow = -1;
        minRow = -1;
        maxCol = -1;
        minCol = -1;
        visited = (int[][]) Array.newInstance(Integer.TYPE, new int[]{grid.width, grid.height});
        cameFrom = (MapNode[][]) Array.newInstance(MapNode.class, new int[]{grid.width, grid.height});
    }

    // Greedy search towards the target, backtracking through cameFrom on dead ends.
    private MapNode search(MapNode start, MapNode target, int[] allowed) {
        if (target == null || !target.isAvailable() || target.isOccupied()) {
            return null;
        }
        if (grid.width != visited.length || grid.height != visited[0].length) {
            setGrid(grid);
        }
        clearVisited();
        visited[start.x][start.y] = 1;
        cameFrom[start.x][start.y] = null;
        for (int i = 0; i < allowedTypes.length; i++) {
            allowedTypes[i] = false;
        }
        // Each allowed value indexes a two-slot array, so only 0 and 1 are accepted.
        for (int allowed2 : allowed) {
            allowedTypes[allowed2] = true;
        }
        minCol = start.x;
        maxCol = minCol;
        minRow = start.y;
        maxRow = minRow;
        current = start;
        // The loop ends only at the target or when backtracking runs past start, so the result is
        // either target or null.
        while (current != null && current != target) {
            visited[current.x][current.y] = 2;
            int bestDist = Integer.MAX_VALUE;
            MapNode next = null;
            for (int dir = 0; dir <= 3; dir++) {
                MapNode opt = grid.getNeighbor(current.x, current.y, dir);
                if (opt != null && isPassable(opt)) {
                    int dist = estimate(opt, target);
                    // Among passable, unexpanded neighbours the smallest Manhattan distance wins;
                    // each neighbour that beat the best so far gets current as its predecessor and
                    // widens the box.
                    if (visited[opt.x][opt.y] != 2 && dist < bestDist) {
                        cameFrom[opt.x][opt.y] = current;
                        if (opt.x < minCol) {
                            minCol = opt.x;
                        } else if (opt.x > maxCol) {
                            maxCol = opt.x;
                        }
                        if (opt.y < minRow) {
                            minRow = opt.y;
                        } else if (opt.y > maxRow) {
                            maxRow = opt.y;
                        }
                        bestDist = dist;
                        next = opt;
                    }
                }
            }
            // No candidate means a dead end, so the search steps back to the predecessor; from
            // start that is null, which ends the search.
            if (next == null) {
                current = cameFrom[current.x][current.y];
            } else {
                current = next;
            }
        }
        return current;
    }

    private static int estimate(MapNode from, MapNode to) {
        return GLUtil.abs(from.x - to.x) + GLUtil.abs(from.y - to.y);
    }

    // Map corner region of a tile: 1 to 4 for the corners, 0 elsewhere.
    private static int regionOf(MapNode tile) {
        int x = tile.x;
        int y = tile.y;
        // Region 1 is x below 49 with y below 24, region 2 is x above 57 with y below 24, region 3
        // is x below 49 with y above 51, and region 4 is x above 57 with y above 49.
        return (x >= 49 || y >= 24) ? (x <= 57 || y >= 24) ? (x >= 49 || y <= 51) ? (x <= 57 || y <= 49) ? 0 : 4 : 3 : 2 : 1;
    }

    private static boolean isPassable(MapNode node) {
        if (node == null) {
            return false;
        }
        switch (node.getStatus()) {
            case 0:
            case 2:
            case 5:
                return true;
            default:
                return false;
        }
    }

    private void clearVisited() {
        if (maxCol == -1) {
            maxCol = grid.width - 1;
            minCol = 0;
            maxRow = grid.height - 1;
            minRow = 0;
        }
        for (int i = maxCol; i >= minCol; i--) {
            for (int j = maxRow; j >= minRow; j--) {
                visited[i][j] = 0;
            }
        }
    }

    public final MapNode findPath(MapNode start, MapNode end, int[] allowed) {
        if (end == null || !end.isAvailable() || end.isOccupied()) {
            return null;
        }
        pathLength = 0;
        int bufLen = encodeRoute(start, end);
        int routeIdx = 0;
        // Each pass pairs one x,y point with the next; with 6 ints the legs run from points 0-1 to
        // 2-3 and then from 2-3 to 4-5.
        while (routeIdx + 3 < bufLen) {
            int curStart = routeBuffer[routeIdx];
            int prevY = routeBuffer[routeIdx + 1];
            routeIdx += 2;
            int curEnd = routeBuffer[routeIdx];
            int prevX = routeBuffer[routeIdx + 1];
            MapNode startTile = grid.getCell(curStart, prevY);
            MapNode endTile = grid.getCell(curEnd, prevX);
            current = search(startTile, endTile, allowed);
            if (current == null) {
                break;
            }
            MapNode scan = current;
            int segLen = 0;
            if (startTile != endTile) {
                MapNode probe = cameFrom[scan.x][scan.y];
                while (probe != startTile) {
                    probe = cameFrom[probe.x][probe.y];
                    segLen++;
                }
                segLen++;
            }
            pathLength += segLen;
            if (pathLength >= path.length) {
                path = Arrays.copyOf(path, pathLength + 256);
            }
            // Each leg is written backwards from path[pathLength] down to its start, which lands
            // on the previous leg's last slot because legs share that node. Example: a one-step
            // first leg gives pathLength 1, with path[0] = start and path[1] = the leg end.
            int pathIdx = pathLength;
            path[pathIdx] = current;
            int i = pathIdx - 1;
            if (startTile != endTile) {
                MapNode walk = cameFrom[current.x][current.y];
                while (walk != startTile) {
                    MapNode prev = cameFrom[walk.x][walk.y];
                    path[i] = walk;
                    i--;
                    walk = prev;
                }
                path[i] = walk;
            }
        }
        if (current == null) {
            return null;
        }
        // Turns the last filled index into a node count.
        pathLength++;
        return current;
    }

    public final boolean reachable(MapNode start, MapNode end) {
        return findPath(start, end, defaultTypes) != null;
    }

    public final boolean canReach(MapNode start, MapNode end) { return reachable(start, end); }
}
