/*
 * Renders tile map layers whose data sits in static arrays indexed by layer number. init must run
 * first: it sizes the arrays from FeatureFlags.tileMapLayers and sets ready, and loadLayer then
 * stores each layer's tile bytes, dimensions and flag bits in a 16-int state row. Drawing either
 * walks the visible tiles through drawTileRegion and drawTile, or, once buildLayerCache or
 * updateLayer has baked the layer into a grid of MeshBuffer cells and set flag 512, draws those
 * cells. Baking drops the layer's tile bytes, and from then on the mesh paths draw it.
 */
package com.solsatra.gllib.tilemap;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.geometry.CameraBase;
import com.solsatra.gllib.geometry.MeshBuffer;
import com.solsatra.gllib.geometry.PerspectiveCamera;
import com.solsatra.gllib.geometry.GlBatch;

public final class TileMapRenderer
{
	/**
	 * Slots 0 and 1 hold the tileW and tileH given to init, used for scroll clamping and as the
	 * default view size; slots 2 and 3 hold one tile's pixel size.
	 */
	private static int[] tileSize;
	/**
	 * One row per layer: 0 and 1 must both be 1 to draw, 2 and 3 are the size in tiles, 5 and 6
	 * the size in pixels, 7 and 8 the scroll, 9 the flags, 10 and 11 an extra scroll, 12 and 13
	 * the view size before zoom, and 14 and 15 the mesh cell size in tiles.
	 */
	private static int[][] layerState;
	private static boolean ready = false;
	/**
	 * Per layer, bank 0 holds tile ids and bank 1 the flip bits, both row by row; baking sets the
	 * layer's entry to null.
	 */
	private static byte[][][] tileData;
	private static int maxLayers;
	/**
	 * Per layer, baked meshes indexed by cell column then cell row; null until buildLayerCache
	 * runs.
	 */
	private static MeshBuffer[][][] layerMeshes;
	private static Image[] sheets;

	/**
	 * Loading and drawing do nothing until init sets ready.
	 */
	static
	{
		ready = false;
		maxLayers = FeatureFlags.tileMapLayers;
	}

	/**
	 * Sets layer i's scroll, with y passed through adjustOffset. Flag 16 keeps x between 0 and
	 * pixel width minus tileSize[0] minus 1, and flag 32 does the same for y; e.g. pixel width
	 * 640, tileSize[0] 480 and x 200 give 200 + 480 >= 640, so x becomes 159.
	 */
	public static final void clampScroll(int i, int x, int y)
	{
		layerState[i][7] = x;
		layerState[i][8] = adjustOffset(i, y);

		if (hasFlag(i, 16))
		{
			if (layerState[i][7] < 0)
			{
				layerState[i][7] = 0;
			}
			else if (layerState[i][7] + tileSize[0] >= layerState[i][5])
			{
				// layerState[i][5] is the layer width in pixels
				layerState[i][7] = layerState[i][5] - tileSize[0] - 1;
			}
		}

		if (hasFlag(i, 32))
		{
			if (layerState[i][8] < 0)
			{
				layerState[i][8] = 0;
			}
			else if (layerState[i][8] + tileSize[1] >= layerState[i][6])
			{
				// layerState[i][6] is the layer height in pixels
				layerState[i][8] = layerState[i][6] - tileSize[1] - 1;
			}
		}
	}

	/**
	 * Tiles are stored row by row, so column x of row y sits at y times the width in tiles plus x;
	 * j picks the id bank or the flip bank.
	 */
	private static int tileIndexAt(int i, int j, int x, int y, boolean usePacked)
	{
		return readTileValue(i, j, (layerState[i][2] * y) + x, usePacked);
	}

	/**
	 * Draws the tile at column j, row k with its top-left corner at x, y. Empty cells, which hold
	 * the all-ones value of the id width, are skipped.
	 */
	private static void drawTile(int i, int j, int k, float x, float y)
	{
		// Get tile id
		int id = tileIndexAt(i, 0, j, k, FeatureFlags.shortTileIds);

		// Check if tile is empty
		if (id != ((FeatureFlags.shortTileIds) ? 0xFFFF : 0xFF))
		{
			Image sheet = sheets[i];
			k = adjustOffset(i, k);
			// Flip bits are always read as single bytes: bit 1 mirrors in x, bit 2 mirrors in y
			// and bit 4 turns the tile by 90 degrees.
			int flipFlags = tileIndexAt(i, 1, j, k, false);
			float scaleY = 1.0f;
			float scaleX = 1.0f;

			// A negative scale mirrors about the tile origin, so the origin moves one tile right,
			// or one tile down for y, to keep the image in its own cell.
			if ((flipFlags & 1) != 0)
			{
				scaleX = -1.0f;
				x += (float) (tileSize[2]);
			}
			if ((flipFlags & 2) != 0)
			{
				scaleY = -1.0f;
				y += (float) (tileSize[3]);
			}
			int rotation = 0;
			// With the quarter turn the origin moves by one tile height, to the left instead of
			// the right when the tile is also mirrored in x.
			if ((flipFlags & 4) != 0)
			{
				rotation = 90;
				if ((flipFlags & 1) != 0)
				{
					x -= (float) (tileSize[3]);
				}
				else
				{
					x += (float) tileSize[3];
				}
			}

			// Mode 0 wraps the draw in a pushed transform and pops it by the returned scope id so
			// later draws are unaffected.
			if (sheet.getRenderMode() == 0)
			{
				// Apply translation and rotation
				int scopeId = GlBatch.pushTransform(x, y, scaleX, scaleY, rotation);
				// Draw tile
				sheet.drawFrame(id, 0F, 0F);
				// Reset scope
				GlBatch.popTransform(scopeId);
			}
			else
			{
				// With scaleInPercent set, a scale of 1 goes in as 100 and -1 as -100.
				if (FeatureFlags.scaleInPercent)
				{
					scaleX *= 100.0f;
					scaleY *= 100.0f;
				}
				sheet.drawFrameTransformed(id, x, y, scaleX, scaleY, rotation);
			}
		}
	}

	/**
	 * Draws tiles starting at column j and row k; width and d are inclusive, so the loops run
	 * width + 1 columns and d + 1 rows. Flags 1 and 2 wrap the start into the map; flags 16 and 32
	 * leave their axis unclipped.
	 */
	private static void drawTileRegion(int i, int j, int k, int width, int d, float x, float y)
	{
		final boolean hxRepeat = hasFlag(i, 1);
		final boolean useCameraY = hasFlag(i, 2);
		final int tilesWide = layerState[i][2];
		final int tilesHigh = layerState[i][3];
		final int tileSizeX = tileSize[2];
		int tileSizeY = tileSize[3];

		if (hasFlag(i, 1024))
		{
			tileSizeY /= 2;
		}
		if (hxRepeat)
		{
			while (j < 0)
			{
				j += tilesWide;
			}
			while (j >= tilesWide)
			{
				j -= tilesWide;
			}
		}
		else if (!hasFlag(i, 16))
		{
			// Clipping a negative start moves the origin right by the skipped tiles: j -2 and
			// width 5 add 128 to x and leave width 3 from column 0, i.e. columns 0 to 3.
			if (j < 0)
			{
				x -= (float) (j * tileSizeX);
				width += j;
				j = 0;
			}
			// Keeps the last column at tilesWide - 1: with 10 tiles wide, j 5 and width 5, width
			// becomes 4 and columns 5 to 9 are drawn.
			if (j + width >= tilesWide)
			{
				width = tilesWide - j - 1;
			}
			if (width < 0)
			{
				return;
			}
		}

		if (useCameraY)
		{
			while (k < 0)
			{
				k += tilesHigh;
			}
			while (k >= tilesHigh)
			{
				k -= tilesHigh;
			}
		}
		else if (!hasFlag(i, 32))
		{
			if (k < 0)
			{
				y -= (float) (k * tileSizeY);
				d += k;
				k = 0;
			}
			if ((k + d) >= tilesHigh)
			{
				d = tilesHigh - k - 1;
			}
			if (d < 0)
			{
				return;
			}
		}

		while (d-- >= 0)
		{
			int column = j;
			int wCount = width;
			float tileX = x;
			while (wCount-- >= 0)
			{
				// On isometric layers, odd rows start half a tile to the right and rows are half a
				// tile high.
				if (hasFlag(i, 1024))
				{
					// Odd rows are shifted by half a tile
					drawTile(i, column, k, (((k & 0x1) == 1) ? tileSizeX / 2 : 0) + tileX, y);
				}
				else
				{
					drawTile(i, column, k, tileX, y);
				}

				tileX += (float) tileSizeX;
				++column;

				// Past the last column a wrapping layer continues from column 0, while any other
				// layer ends the row.
				if (column >= tilesWide)
				{
					if (!hxRepeat)
					{
						break;
					}
					column = 0;
				}
			}

			y += (float) tileSizeY;
			++k;

			if (k >= tilesHigh)
			{
				if (!useCameraY)
				{
					break;
				}
				k = 0;
			}
		}
	}

	/**
	 * Packed data holds two bytes per entry, read at byte offset index * 2 and masked to 0..65535;
	 * byte data is masked to 0..255.
	 */
	private static int readTileValue(int dataLayer, int bank, int index, boolean usePacked)
	{
		if (usePacked)
		{
			int value = GLLib.readShort(tileData[dataLayer][bank], index << 1);
			return value & 0xffff;
		}
		else
		{
			boolean unsignedBytes = FeatureFlags.tileBytesUnsigned;
			boolean signedBytes = FeatureFlags.tileBytesSigned;
			return tileData[dataLayer][bank][index] & 0xff;
		}
	}

	/**
	 * Flag bits in slot 9: 1 and 2 wrap columns and rows, 8 mirrors the y scroll, 16 and 32 clamp
	 * the scroll, 512 marks baked meshes and 1024 marks an isometric layer.
	 */
	private static boolean hasFlag(int i, int bits)
	{
		return (layerState[i][9] & bits) != 0;
	}

	/**
	 * With flag 8, y counts from the bottom: 640 - 480 - 0 = 160 for a 640-pixel layer,
	 * tileSize[1] 480 and y 0.
	 */
	private static final int adjustOffset(int i, int y)
	{
		return hasFlag(i, 8) ? (layerState[i][6] - tileSize[1]) - y : y;
	}

	private static void setFlag(int i, int bits, boolean setBits)
	{
		if (setBits)
		{
			layerState[i][9] |= bits;
		}
		else
		{
			layerState[i][9] &= ~bits;
		}
	}

	public static final int getPixelWidth(int layer)
	{
		return layerState[layer][5];
	}

	public static final int getPixelHeight(int layer)
	{
		return layerState[layer][6];
	}

	public static final int getTilesWide(int layer)
	{
		return layerState[layer][2];
	}

	/**
	 * Releases each baked mesh, drops the grid and clears flag 512 so drawing leaves the mesh
	 * paths.
	 */
	private static void releaseLayer(int layer)
	{
		if (layerMeshes[layer] != null)
		{
			for (int i = 0; i < layerMeshes[layer].length; ++i)
			{
				for (int j = 0; j < layerMeshes[layer][i].length; ++j)
				{
					if (layerMeshes[layer][i][j] != null)
					{
						layerMeshes[layer][i][j].release();
					}
				}
			}
			layerMeshes[layer] = null;
		}
		setFlag(layer, 512, false);
	}

	/**
	 * Allocates every per-layer array, which discards any layer loaded before. The tile pixel size
	 * is always 64 by 64, and tileW and tileH go into slots 0 and 1.
	 */
	public static void init(int tileW, int tileH, int tilesW, int tilesH)
	{
		layerMeshes = new MeshBuffer[maxLayers][][];
		tileSize = new int[4];
		layerState = new int[maxLayers][16];
		tileData = new byte[maxLayers][2][];
		sheets = new Image[maxLayers];
		tileSize[2] = 64;
		tileSize[3] = 64;
		tileSize[0] = tileW;
		tileSize[1] = tileH;
		ready = true;
	}

	/**
	 * Draws layer i, or every layer when i is -1, with no extra offset.
	 */
	public static final void drawLayer(int i)
	{
		drawLayers(0, 0, i);
	}

	/**
	 * A perspective camera draws whole layers, a baked layer draws its culled cells, and any other
	 * layer draws only the tiles that cover the view, shifted by x and y.
	 */
	private static void drawLayers(float x, float y, int layer)
	{
		if (ready)
		{
			if (GlBatch.getCamera() instanceof PerspectiveCamera)
			{
				drawLayerRaw(layer);
			}
			else
			{
				CameraBase camera = GlBatch.getCamera();

				if (layer != -1)
				{
					if (hasFlag(layer, 512))
					{
						drawLayerCulled(x, y, layer);
					}
					else
					{
						// Dividing by zoom turns the view size into map pixels: 480 at zoom 2
						// covers 240.
						int layerWidth = (int) (layerState[layer][12] / camera.getZoom());
						int layerHeight = (int) (layerState[layer][13] / camera.getZoom());
						if (layerWidth == 0)
						{
							layerState[layer][12] = tileSize[0];
							layerWidth = layerState[layer][12];
						}
						if (layerHeight == 0)
						{
							layerState[layer][13] = tileSize[1];
							layerWidth = layerState[layer][12];
						}

						int[] state = layerState[layer];
						if (state[0] == 1)
						{
							if (state[1] == 1)
							{
								int scrollX = state[7] + state[10];
								int scrollY = state[8] + state[11];

								int tileSizeX = tileSize[2];
								int tileSizeY = tileSize[3];

								// Division truncates toward zero, so a negative scroll first steps
								// back one tile: -10 with 64-pixel tiles gives -74 / 64 = -1, the
								// tile that covers pixel -10.
								int topLeftX = (scrollX < 0) ? scrollX - tileSizeX : scrollX;
								int topLeftY = (scrollY < 0) ? scrollY - tileSizeY : scrollY;

								if (hasFlag(layer, 1024))
								{
									tileSizeY /= 2;
									topLeftX -= tileSizeX / 2;
									topLeftY -= tileSizeY;
								}

								int startTileX = topLeftX / tileSizeX;
								int startTileY = topLeftY / tileSizeY;

								// Rounds up to whole tiles: 800 / 64 = 12, and 12 * 64 < 800 gives
								// 13. The inclusive count in drawTileRegion adds one more column
								// for the partly scrolled first tile.
								int tilesToDrawX = (layerWidth / tileSizeX);
								if ((tilesToDrawX * tileSize[2]) < layerWidth)
								{
									tilesToDrawX++;
								}

								int tilesToDrawY = (layerHeight / tileSizeY);
								if ((tilesToDrawY * tileSizeY) < layerHeight)
								{
									tilesToDrawY++;
								}

								boolean isometric = hasFlag(layer, 1024);
								if (isometric)
								{
									tilesToDrawX++;
									tilesToDrawY++;
								}

								// Tiles are placed at the start tile's pixel position minus the
								// scroll: scroll 100 starts at tile 1, drawn at 64 - 100 = -36
								// plus x.
								drawTileRegion(layer, startTileX, startTileY, tilesToDrawX, tilesToDrawY,
										(startTileX * tileSizeX) - scrollX + x, (startTileY * tileSizeY) - scrollY
												+ y);
							}
						}
					}
				}
				else
				{
					for (int i = 0; i < maxLayers; ++i)
					{
						drawLayers(x, y, i);
					}
				}
			}
		}
	}

	/**
	 * Draws every tile of a layer, or of every layer for -1, with no culling; sizes go in as last
	 * indices because the counts are inclusive.
	 */
	private static void drawLayerRaw(int layer)
	{
		if (ready)
		{
			if (layer != -1)
			{
				if (hasFlag(layer, 512))
				{
					drawCachedLayer(layer);
				}
				else
				{
					drawTileRegion(layer, 0, 0, layerState[layer][2] - 1, layerState[layer][3] - 1, 0, 0);
				}
			}
			else
			{
				for (int i = 0; i < maxLayers; i++)
				{
					drawLayerRaw(i);
				}
			}
		}
	}

	/**
	 * layerData starts with two shorts holding the width and height in tiles, and a nonzero byte
	 * 8, when present, marks the layer isometric; tileLayer and tileFlags become banks 0 and 1.
	 */
	public static void loadLayer(int layerId, byte[] layerData, byte[] tileLayer, byte[] tileFlags, Image sheet,
			int d, int mappingFlags, int tileSizeType)
	{
		GLLib.debugCheck();
		GLLib.debugCheck();
		GLLib.debugCheck();
		GLLib.debugCheck();
		if (ready)
		{
			if (ready)
			{
				if (hasFlag(layerId, 512))
				{
					releaseLayer(layerId);
				}
				// A fresh row clears the flags and scroll values left over from an earlier load.
				layerState[layerId] = new int[16];
				if (tileData != null)
				{
					tileData[layerId] = new byte[2][];
					sheets[layerId] = null;
				}
			}
			layerState[layerId][12] = 0;
			layerState[layerId][13] = 0;
			layerState[layerId][12] = tileSize[0];
			layerState[layerId][13] = tileSize[1];

			boolean unsignedBytes = FeatureFlags.tileBytesUnsigned;
			boolean signedBytes = FeatureFlags.tileBytesSigned;

			tileData[layerId][0] = tileLayer;
			tileData[layerId][1] = tileFlags;
			layerState[layerId][2] = GLLib.readShort(layerData, 0); // Layer width
			layerState[layerId][3] = GLLib.readShort(layerData, 2); // Layer height
			layerState[layerId][5] = (layerState[layerId][2]) * tileSize[2]; // Layer width in pixels
			layerState[layerId][6] = (layerState[layerId][3]) * tileSize[3]; // Layer height in pixels
			sheets[layerId] = sheet;
			layerState[layerId][0] = 1;
			layerState[layerId][1] = 1;
			layerState[layerId][7] = 0;
			layerState[layerId][8] = 0;
			layerState[layerId][10] = 0;
			layerState[layerId][11] = 0;

			// Check if layer is isometric
			setFlag(layerId, 1024, (layerData.length > 8) && ((GLLib.readByte(layerData, 8)) != 0));

			// A new layer wraps on both axes and has no clamping and no mirrored y.
			setFlag(layerId, 1, true);
			setFlag(layerId, 16, false);

			setFlag(layerId, 2, true);
			setFlag(layerId, 32, false);

			setFlag(layerId, 8, false);
		}
	}

	/**
	 * Baked cells hold map-absolute tile positions, so rather than moving meshes this draws the
	 * cells that overlap the view by moving the camera to the scroll, shifted by a whole map size
	 * for each wrap repeat, and restores the camera afterwards.
	 */
	private static void drawLayerCulled(float x, float y, int layer)
	{
		GlBatch.resetState();
		GlBatch.setBlendMode(2, 3);
		CameraBase camera = GlBatch.getCamera();
		int[] state = layerState[layer];
		if (state[0] == 1)
		{
			if (state[1] == 1)
			{
				bindLayerTexture(layer);
				boolean wrapX;

				wrapX = hasFlag(layer, 1);
				boolean wrapY;

				wrapY = hasFlag(layer, 2);

				float bX = (state[7] + state[10]) - x;
				float bY = (state[8] + state[11]) - y;

				int width = (int) (camera.getViewWidth() / camera.getZoom());
				int height = (int) (camera.getViewHeight() / camera.getZoom());

				camera.save();
				{
					int tileSizeX = tileSize[2];
					int tileSizeY = tileSize[3];
					if (hasFlag(layer, 1024))
					{
						tileSizeY /= 2;
					}

					int mapMaxX = layerState[layer][2] * tileSizeX;
					int mapMaxY = layerState[layer][3] * tileSizeY;

					int meshWidth = layerState[layer][14] * tileSizeX;
					int meshHeight = layerState[layer][15] * tileSizeY;
					// floorDiv puts a negative scroll in the cell to its left: -10 over 640 gives
					// -1.
					int startX = floorDiv((int) bX, meshWidth);
					int startY = floorDiv((int) bY, meshHeight);
					// On an isometric layer, a view that starts within one tile of a cell's edge
					// also draws the cell before it.
					if (hasFlag(layer, 1024))
					{
						if (bX % meshWidth < tileSizeX)
						{
							startX--;
						}
						if (bY % meshHeight < tileSizeY)
						{
							startY--;
						}
					}
					int endX = ((int) bX + width) / meshWidth;
					int endY = ((int) bY + height) / meshHeight;
					// Without wrapping the range is clamped to existing cells; with wrapping,
					// indices outside the grid are kept and mapped below.
					if (!wrapX)
					{
						startX = GLUtil.max(startX, 0);
						endX = GLUtil.min(layerMeshes[layer].length - 1, endX);
					}
					if (!wrapY)
					{
						startY = GLUtil.max(startY, 0);
						endY = GLUtil.min(layerMeshes[layer][0].length - 1, endY);
					}
					MeshBuffer m;

					float lastTx = Float.MAX_VALUE;
					float lastTy = Float.MAX_VALUE;

					for (int mx = startX; mx <= endX; ++mx)
					{
						for (int my = startY; my <= endY; ++my)
						{
							// A positive modulo maps any index into the grid: with 4 cells, mx -1
							// gives 3.
							int arrayX = (mx % layerMeshes[layer].length + layerMeshes[layer].length)
									% layerMeshes[layer].length;
							int arrayY = (my % layerMeshes[layer][0].length + layerMeshes[layer][0].length)
									% layerMeshes[layer][0].length;
							// Each repeat of the grid shifts the camera by the map size: mx -1
							// with 4 cells gives floorDiv -1, so tx is bX + mapMaxX.
							float tx = bX - floorDiv(mx, layerMeshes[layer].length) * mapMaxX;
							float ty = bY - floorDiv(my, layerMeshes[layer][0].length) * mapMaxY;
							// The camera moves only when the translation changes.
							if (tx != lastTx || ty != lastTy)
							{
								camera.setPosition(tx, ty, 0);
								lastTx = tx;
								lastTy = ty;
							}
							if ((m = layerMeshes[layer][arrayX][arrayY]) != null)
							{
								GlBatch.drawMesh(m);
							}
						}
					}
				}
				camera.restore();
			}
		}
	}

	/**
	 * Examples: -5 and 64 give 0 with remainder -5, so -1; -64 and 64 give -1 with remainder 0,
	 * which stays as it is. The denominator must not be 0.
	 */
	private static int floorDiv(int numerator, int denominator)
	{
		// Division rounding toward negative infinity
		return numerator / denominator + (((numerator % denominator) >= 0) ? 0 : -1);
	}

	/**
	 * Runs before every mesh draw, so a palette change on the sheet shows on baked meshes without
	 * baking them again.
	 */
	private static void bindLayerTexture(int layer)
	{
		int sheetset = sheets[layer].getPalette();
		// Assign the current tileset texture to every mesh of the layer
		PushNotifier sheetTexture = sheets[layer].textures[sheetset][0];
		for (int mx = 0; mx < layerMeshes[layer].length; mx++)
		{
			for (int my = 0; my < layerMeshes[layer][mx].length; my++)
			{
				if (layerMeshes[layer][mx][my] != null)
				{
					layerMeshes[layer][mx][my].batch.texture = sheetTexture;
				}
			}
		}
	}

	/**
	 * Draws every cell of a baked layer at depth 0 with no culling; used for perspective cameras.
	 */
	private static void drawCachedLayer(int layer)
	{
		GlBatch.resetState();
		GlBatch.setBlendMode(2, 3);
		GlBatch.setDepth(0);
		int[] state = layerState[layer];
		if (state[0] == 1 && state[1] == 1)
		{
			bindLayerTexture(layer);
			int xCells = layerMeshes[layer].length;
			int yCells = layerMeshes[layer][0].length;
			for (int mx = 0; mx < xCells; mx++)
			{
				for (int my = 0; my < yCells; my++)
				{
					GlBatch.drawMesh(layerMeshes[layer][mx][my]);
				}
			}
		}
	}

	/**
	 * Bakes a layer into cells of meshWidth by meshHeight tiles; -1 for either size gives one mesh
	 * for the whole layer. Cell counts round up, so 100 tiles with 16-tile cells give 6 + 1 = 7
	 * cells, the last holding 4 columns.
	 */
	public static void buildLayerCache(int layer, int meshWidth, int meshHeight)
	{
		int width = layerState[layer][2];
		int height = layerState[layer][3];
		if (meshWidth == -1 || meshHeight == -1)
		{
			meshWidth = width;
			meshHeight = height;
		}

		int xCells = (width / meshWidth) + ((width % meshWidth) > 0 ? 1 : 0);
		int yCells = (height / meshHeight) + ((height % meshHeight) > 0 ? 1 : 0);

		if (ready)
		{
			if (hasFlag(layer, 512))
			{
				releaseLayer(layer);
			}
			// Layer width
			width = layerState[layer][2];
			// Layer height
			height = layerState[layer][3];

			xCells = (width / meshWidth) + ((width % meshWidth) > 0 ? 1 : 0);
			yCells = (height / meshHeight) + ((height % meshHeight) > 0 ? 1 : 0);

			// Slots 14 and 15 keep the cell size so drawLayerCulled can map a scroll position to a
			// cell.
			layerMeshes[layer] = new MeshBuffer[xCells][yCells];
			// Store mesh dimension
			layerState[layer][14] = meshWidth;
			layerState[layer][15] = meshHeight;

			for (int cellx = 0; cellx < xCells; cellx++)
			{
				for (int celly = 0; celly < yCells; celly++)
				{
					int x = cellx * meshWidth;
					int y = celly * meshHeight;
					int curW = GLUtil.min(width - x, meshWidth);
					int curH = GLUtil.min(height - y, meshHeight);
					// Build mesh

					MeshBuffer[] cells = layerMeshes[layer][cellx];

					int tileSizeX = tileSize[2];
					int tileSizeY = tileSize[3];

					// Tile positions are map pixels, not offsets within the cell.
					int px = x * tileSizeX;

					if (hasFlag(layer, 1024))
					{
						tileSizeY /= 2;
					}

					// Prepare mesh
					GlBatch.beginMesh();
					// For each tile in current cell
					for (int tx = x; tx < x + curW; tx++)
					{
						int py = y * tileSizeY;
						for (int ty = y; ty < y + curH; ty++)
						{
							if (hasFlag(layer, 1024))
							{
								final int d = ((ty & 0x1) == 1) ? (tileSizeX / 2) : 0;
								drawTile(layer, tx, ty, px + d, py);
							}
							else
							{
								drawTile(layer, tx, ty, px, py);
							}
							py += tileSizeY;
						}
						px += tileSizeX;
					}
					// Tiles drawn between beginMesh and endMesh go into this cell, and the result
					// of endMesh is stored as the cell.
					cells[celly] = GlBatch.endMesh();
				}
			}
			// Once the tile bytes are dropped, flag 512 sends drawing to the mesh paths and
			// updateLayer skips the layer.
			tileData[layer] = null;
			setFlag(layer, 512, true);
		}
	}

	/** Cache mesh size (in tiles) per layer for updateLayer; 0 = one screen plus one tile. */
	private static int[][] cacheSize;

	public static void createLayer(int layerId, byte[] layerData, byte[] tileLayer, byte[] tileFlags, Image sheet,
			int d, int mappingFlags, int tileSizeType)
	{
		loadLayer(layerId, layerData, tileLayer, tileFlags, sheet, d, mappingFlags, tileSizeType);
	}

	/**
	 * Sets the cell size that updateLayer uses; the table for all layers is made on first use.
	 */
	public static void setLayerSize(int layer, int tilesWide, int tilesHigh)
	{
		if (cacheSize == null)
			cacheSize = new int[maxLayers][2];
		cacheSize[layer][0] = tilesWide;
		cacheSize[layer][1] = tilesHigh;
	}

	/** Bakes a loaded layer into cached meshes once (a baked layer stays as it is). */
	public static void updateLayer(int layer)
	{
		// Returns for a layer that is already baked or has no tile bytes, so updateLayer bakes at
		// most once per load.
		if (hasFlag(layer, 512) || tileData[layer] == null)
			return;
		// The default cell is one screen of tiles plus one, e.g. 800 / 64 + 1 = 13 columns, unless
		// setLayerSize gave a width above 0.
		int meshWidth = GLLib.getScreenWidth() / tileSize[2] + 1;
		int meshHeight = GLLib.getScreenHeight() / tileSize[3] + 1;
		if (cacheSize != null && cacheSize[layer][0] > 0)
		{
			meshWidth = cacheSize[layer][0];
			meshHeight = cacheSize[layer][1];
		}
		buildLayerCache(layer, meshWidth, meshHeight);
	}
}
