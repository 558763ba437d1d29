/*
 * Parses a binary sprite from a stream into flat parallel arrays: modules (image rectangles,
 * polygons, markers and vector shapes), frame modules (a module or frame reference with offset,
 * flags, and optional palette, blend, rotation and scale), frames (runs of frame modules),
 * animation frames and animations. It then decodes the palette-indexed pixel data into textures
 * and measures every frame. Drawing runs frame, then frame module, then module under GlBatch
 * transform pushes, or replays a recorded mesh when buildCache made one. The header words bsFlags
 * and bsExtraFlags decide which arrays exist and whether they hold 8- or 16-bit values, so every
 * getter must test the same bit its reader tested. The temp pixel buffers, scratch rectangles and
 * clip bounds are static and shared by every instance, so one decode or measurement must finish
 * before another starts.
 */
package com.solsatra.gllib.tilemap;

import android.opengl.GLES20;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.color.ColorFilter;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.io.SpriteReader;
import com.solsatra.gllib.render.ClipShape;
import com.solsatra.gllib.geometry.MeshBuffer;
import com.solsatra.gllib.geometry.GlBatch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Image {
	/**
	 * Shared ARGB work buffer of FeatureFlags.maxCacheBytes ints, made lazily by getTempInts.
	 * Decoders write pixels here and textures are created from its contents, so it must hold a
	 * whole image or atlas.
	 */
	private static int[] tempInt;
	/**
	 * Shared short buffer made lazily by getTempShortBuffer; releaseTempShort also drops
	 * transformShort.
	 */
	private static short[] tempShort;
	/**
	 * Shared byte work buffer from getTempBytes; decoders write palette indices or alpha values
	 * here when building indexed textures.
	 */
	private static byte[] tempByte;
	/**
	 * Second int buffer that getTempInts hands out when the caller passes tempInt itself, so one
	 * caller can hold two distinct buffers at once.
	 */
	private static int[] transformInt;
	private static short[] transformShort;
	/**
	 * Running bounding box filled by expandBounds. Every measuring caller first sets the minima to
	 * Integer.MAX_VALUE and the maxima to Integer.MIN_VALUE, then transforms points, then reads
	 * the width as max minus min.
	 */
	private static int clipMinX;
	private static int clipMinY;
	private static int clipMaxX;
	private static int clipMaxY;
	/**
	 * When true, drawFrameTransformed measures each frame first and returns early if isOnScreen
	 * rejects it; setCullEnabled switches it for all instances at once.
	 */
	private static boolean cullEnabled = true;
	/**
	 * Set to 1 only while measureFrame walks a frame's modules. In that mode drawFrameModule
	 * merges bounds instead of drawing, and drawFrameTransformed skips culling, so nested frames
	 * are always measured.
	 */
	private static int measureMode = 0;
	/**
	 * Scratch x, y, width, height used by culling, by frame measuring during load and by
	 * drawRegion; each of them overwrites it.
	 */
	private static int[] boundsBuf = new int[4];
	/**
	 * Scratch coordinates as x,y pairs: four corners for drawRectBounds, or a polygon's points
	 * while measuring.
	 */
	private static float[] quadBuf = new float[256];
	private static boolean pendingRebuild = false;
	/**
	 * Header version word. The value 1503 selects readPaletteData and readAtlasV1, and any other
	 * value selects the V2 readers; buildTexture picks buildTextureWithAlpha only for 1759.
	 */
	private int bsVersion;
	/**
	 * Frame module offsets. Flag 1<<10 decides whether the 16-bit or the 8-bit pair is allocated
	 * and read; the other pair stays null.
	 */
	private short posX16[];
	private short posY16[];
	private byte posX8[];
	private byte posY8[];
	/**
	 * Type per module, null when every module read was type 0. Type 0 is an image rectangle, 244 a
	 * textured polygon, and 253 a marker that is measured and counted but never drawn; the
	 * remaining codes are shapes drawn by drawShapeModule.
	 */
	private byte moduleTypes[];
	/**
	 * Image index of each module, read only when flag 1<<2 is set.
	 */
	private byte moduleImages[];
	/**
	 * Per frame module flag byte. Bit 0x10 makes the entry point at a frame instead of a module,
	 * and bits 0 to 2 are turned into a negative scale or a 90 degree rotation when frame modules
	 * are read.
	 */
	private byte moduleFlags[];
	private short moduleMinX16[];
	private short moduleMinY16[];
	private byte moduleMinX8[];
	private byte moduleMinY8[];
	private short moduleWidth16[];
	private short moduleHeight16[];
	private byte moduleWidth8[];
	private byte moduleHeight8[];
	/**
	 * Per frame module rotation and scale, allocated together by allocateRotScale. Null means
	 * every frame module is drawn unrotated at scale 1.
	 */
	private short rotations[];
	private float scaleX[];
	private float scaleY[];
	/**
	 * Per frame module palette index, applied to all images before drawing when flag 1<<14 is set;
	 * that same flag stops parseSprite from building the mesh cache.
	 */
	private byte paletteIndexes[];
	/**
	 * Per frame module blend code and alpha, present when extra flag 1<<4 is set. drawFrameModule
	 * maps codes 0 and 24 to blend modes and resets any other code.
	 */
	private byte blendModes[];
	private byte blendAlphas[];
	/**
	 * Vertices of type 244 modules as x,y pairs, two shorts per point.
	 */
	private short polyPoints[][];
	/**
	 * One int per module: an ARGB color for shapes or, when the module is mirrored, an image index
	 * in the low byte and a palette entry in the next byte.
	 */
	private int moduleParams[];
	/**
	 * Extra values of gradient, arc and triangle modules, packed end to end. moduleDataIndex lists
	 * (module id, start offset) pairs, which findModuleDataOffset searches linearly.
	 */
	private short moduleData[];
	private short moduleDataIndex[];
	/**
	 * Per frame bits set by computeFrameFlags: 1<<1 uses an image above 0, 1<<2 mixes shapes with
	 * images, 1<<3 holds a marker, and 1<<4 has a blended module. buildCache skips frames with
	 * bits 1, 2 or 4, and drawFrameImpl never replays a frame with bit 4.
	 */
	private int frameFlags[];
	/**
	 * Module id of each frame module, or a frame id when its flag 0x10 is set; flag 1<<20 chooses
	 * the 16-bit array.
	 */
	private short imageIndex16[];
	private byte imageIndex8[];
	/**
	 * Number of frame modules in each frame; the length of whichever array exists is the frame
	 * count.
	 */
	private short frameModuleCount16[];
	private byte frameModuleCount8[];
	/**
	 * Index of each frame's first entry in the frame module arrays; getModuleIndex reads it as
	 * unsigned.
	 */
	private short frameFirstModule[];
	/**
	 * Per animation value that getAnimFrameCount returns; flag 1<<19 picks the 16-bit array.
	 */
	private byte animIds8[];
	private short animIds16[];
	/**
	 * Frame id of each animation frame, indexed by animFrameStart[anim] + aframe.
	 */
	private short animFrameIds16[];
	private byte animFrameIds8[];
	/**
	 * Per animation frame offset added to the draw position; flag 1<<18 picks the signed 16-bit
	 * arrays.
	 */
	private short frameOffsetX16[];
	private short frameOffsetY16[];
	private byte frameOffsetX8[];
	private byte frameOffsetY8[];
	/**
	 * Collision rectangles as x, y, width, height groups. The range from frameCropOffsets[frame]
	 * up to frameCropOffsets[frame + 1] gives a frame's rectangle indices, which is why that array
	 * has one extra slot.
	 */
	private byte frameCrop8[];
	private short frameCrop16[];
	private short frameCropOffsets[];
	/**
	 * Duration of each animation frame; getFrameDuration reads it back unsigned.
	 */
	private byte animFrameDurations[];
	private byte animFrameFlags[];
	private short animFrameStart[];
	/**
	 * Per animation frame rotation and scale, present when extra flag 1<<1 is set. Scales are
	 * stored as percent and divided by 100 when read.
	 */
	private short rotationFrames[];
	private float scaleXFrames[];
	private float scaleYFrames[];
	/**
	 * Read only by drawShapeModule, which looks up a color filter from the part of sourceName
	 * starting at its last '/' together with sourceId.
	 */
	private String sourceName;
	private int sourceId;
	/**
	 * Holds the number of modules read by readModules, not frame modules. Arrays indexed by module
	 * id are this long, while moduleCount counts frame modules.
	 */
	private int frameModuleCount;
	private int moduleCount;
	/**
	 * Header flag words. Loading also sets bsFlags bit 29 once textures are built, and sets bit 0
	 * of bsExtraFlags after all sections are read.
	 */
	private int bsFlags;
	private int bsExtraFlags;
	/**
	 * Frame bounds as x, y, width, height per frame, with row 0 for no remap and one more row per
	 * remap. parseSprite replaces any rectangles read from the file with ones measured from the
	 * modules.
	 */
	private short frameRects[][];
	/**
	 * Per module switch, read when extra flag 1<<22 is set; when true the module's color comes
	 * from a palette entry instead of being stored.
	 */
	private boolean moduleMirrored[];
	/**
	 * Encoded pixel and alpha streams per image, or per data block in atlases; releaseBuildData
	 * drops them once textures exist.
	 */
	private byte imageData[][];
	private byte alphaData[][];
	/**
	 * Current palette per image. Frame drawing reads entry 0, and texture lookup reads the
	 * module's image entry.
	 */
	private int activePaletteIndex[];
	/**
	 * Color count of each image; buildCodeTables derives codeMasks and codeShifts from it.
	 */
	private int colorsPerPalette[];
	/**
	 * Largest palette count of any image; it sizes the first dimension of textures.
	 */
	private int paletteCount;
	private int imagePaletteCount[];
	/**
	 * Header codes selecting the palette entry layout, the alpha plane layout and the pixel
	 * encoding used by the decoders. An alphaFormat of 160 means no alpha stream is read, and an
	 * encodeFormat of 256 means the V2 readers read no pixel stream.
	 */
	private short pixelFormat;
	private short alphaFormat;
	private short encodeFormat;
	/**
	 * Encoding code per image for readAtlasV1, copied into encodeFormat before each module is
	 * decoded.
	 */
	private short imageEncodings[];
	/**
	 * Per image mask and shift from buildCodeTables, which split a code byte into a palette index
	 * and a run length.
	 */
	private int codeMasks[];
	private int codeShifts[];
	/**
	 * Width and height of each image as consecutive shorts.
	 */
	private short imageSizes[];
	/**
	 * Per image table of 256 alpha values, read by readColorTable and applied by decodeAlphaPlane.
	 */
	private byte colorTables[][];
	/**
	 * ARGB palettes as [image][palette][color]. Type 1 palettes leave their slot empty and store a
	 * single value in paletteValues.
	 */
	private int palettes[][][];
	/**
	 * Palette type per image and palette: 0 holds a color list, and 1 holds one int and two bytes.
	 * For type 1, drawFrameImpl tints with the int instead of using a cached mesh.
	 */
	private byte paletteTypes[][];
	private int paletteValues[][];
	private byte paletteAlphaA[][];
	private byte paletteAlphaB[][];
	/**
	 * Tile, box, offset and group lists, filled by readTiles only when extra flag 1<<12 is set.
	 */
	private ArrayList<TileCounter> tiles;
	private ArrayList<SpriteMarker> boxes;
	private ArrayList<TileOffset> anims;
	private ArrayList<Dimensions> animGroups;
	/**
	 * Animation players started at load for every tile of type 2, keyed by that tile.
	 */
	private HashMap<TileCounter, AnimationPlayer> tileOverlays;
	/**
	 * Per remap table from module id to replacement module id. Each row starts as the identity and
	 * is then overwritten by the file's entries; drawModule and drawFrameModule apply it when
	 * activePalette is 0 or more.
	 */
	private short remaps[][];
	private short remapOffset16[][];
	private byte remapOffset8[][];
	/**
	 * Index of the active remap row, -1 for none; setActiveRemap only changes it when HD textures
	 * are enabled.
	 */
	private int activePalette;
	/**
	 * Recorded meshes as [remap + 1][frame]; a null entry means the frame is drawn module by
	 * module.
	 */
	private MeshBuffer cachedShapes[][];
	/**
	 * Meshes made by beginCapture and endCapture; a slot whose mesh has no indices is reused by
	 * the next capture.
	 */
	private ArrayList<MeshBuffer> cachedDisplayLists;
	/**
	 * Nesting depth of drawFrameImpl, raised on entry and lowered on both of its paths.
	 */
	private int drawDepth = 0;
	private int unusedCounter = 0;
	/**
	 * Number of images, stored as a byte. Atlas loading resets it to 1 because every module then
	 * shares one texture.
	 */
	private byte imageCount = 1;
	/**
	 * Running total of image data size, added to while image data is read.
	 */
	private int dataBytes = 0;
	/**
	 * Textures as [palette][image]. Atlas sprites use only [0][0], and modules with a type 1
	 * palette also draw from [0][0].
	 */
	PushNotifier textures[][];

	/**
	 * Creates the rotation and scale arrays at identity, only on first need. Sprites that never
	 * rotate or flip keep rotations null and skip the per-entry lookups. The arrays are sized by
	 * moduleCount, the frame module count.
	 */
	private void allocateRotScale() {
		if (rotations == null) {
			rotations = new short[moduleCount];
			scaleX = new float[moduleCount];
			scaleY = new float[moduleCount];
			for (int i = 0; i < moduleCount; i++) {
				rotations[i] = 0;
				scaleX[i] = 1F;
				scaleY[i] = 1F;
			}
		}
	}

	/**
	 * Writes a frame module offset into whichever array flag 1<<10 allocated; in 8-bit mode the
	 * cast wraps, so 200 becomes -56.
	 */
	private final void setPosX(int index, int value) {
		if (hasFlag(1 << 10))
			posX16[index] = (short) value;
		else
			posX8[index] = (byte) value;
	}

	private final void setPosY(int index, int value) {
		if (hasFlag(1 << 10))
			posY16[index] = (short) value;
		else
			posY8[index] = (byte) value;
	}

	private boolean hasRotScale() {
		return rotations != null;
	}

	/**
	 * Rebuilds frameFlags by scanning each frame's own modules and skipping entries that point at
	 * frames (bit 0x10), so nested frames contribute nothing. For example, a frame with one image
	 * module on image 1 and one filled rectangle gets bits 1 and 2, value 6, and buildCache will
	 * not record it. Modules and frame modules must already be read; with no moduleTypes array
	 * every module counts as type 0.
	 */
	private void computeFrameFlags() {
		int frameCount = getFrameCount();
		frameFlags = new int[frameCount];
		for (int frame = 0; frame < frameCount; frame++) {
			int moduleTotal = getFrameModuleCount(frame);
			int usesSecondImage = 0;
			int hasMarker = 0;
			int hasImage = 0;
			int hasShape = 0;
			for (int index = 0; index < moduleTotal; index++) {
				int moduleId = getImageIndexOf(frame, index);
				int flags = getModuleFlags(frame, index);
				int fmodule = getModuleIndex(frame, index);
				if ((flags & 0x10) == 0) {
					int type = getModuleType(moduleId);
					if (type == 0) {
						if (getModuleImage(moduleId) > 0) {
							usesSecondImage = 1;
							hasImage = 1;
						} else
							hasImage = 1;
					} else if (type == 253)
						hasMarker = 1;
					else
						hasShape = 1;
					// The blend bit is set for the frame as soon as one module has a blend code
					// other than -1.
					if (hasExtraFlag(16) && blendModes[fmodule] != -1)
						frameFlags[frame] |= 1 << 4;
				}
			}
			if (hasShape != 0 && hasImage != 0)
				frameFlags[frame] |= 1 << 2;
			if (hasMarker != 0)
				frameFlags[frame] |= 1 << 3;
			if (usesSecondImage != 0)
				frameFlags[frame] |= 1 << 1;
		}
	}

	/**
	 * Drops the palettes, code tables and encoded streams once textures exist. The texture
	 * builders read all of these, so they must run before this call.
	 */
	private void releaseBuildData() {
		palettes = null;
		codeMasks = null;
		codeShifts = null;
		imageData = null;
		alphaData = null;
	}

	/**
	 * Returns -1 when HD textures are off. Callers add 1 to index frameRects and cachedShapes, so
	 * row 0 always holds the unremapped data.
	 */
	private int getActiveRemap() {
		return FeatureFlags.hdTexturesEnabled ? activePalette : -1;
	}

	/**
	 * Counts usable remap rows. If the table length differs from FeatureFlags.anisotropicLevel,
	 * every row counts; otherwise trailing null rows are dropped. For example, level 3 with rows
	 * {a, null, null} stops at i = 0 and returns 1, and all-null rows end at -1 + 1 = 0.
	 */
	private int getRemapCount() {
		int i = 0;
		if (!FeatureFlags.hdTexturesEnabled)
			i = 0;
		else if (remaps == null)
			i = 0;
		else if (remaps.length != FeatureFlags.anisotropicLevel)
			i = remaps.length;
		else {
			for (i = FeatureFlags.anisotropicLevel - 1; i >= 0; i--) {
				if (remaps[i] != null)
					break;
			}
			i++;
		}
		return i;
	}

	/**
	 * The next getTempInts call makes a fresh buffer.
	 */
	public static void releaseTempInt() {
		tempInt = null;
		transformInt = null;
	}

	public static void releaseTempShort() {
		tempShort = null;
		transformShort = null;
	}

	public static void releaseTempByte() {
		tempByte = null;
	}

	/**
	 * For the two run-length encodings, finds how many low bits of a code byte hold the palette
	 * index. With 5 colors, remaining starts at 4 and halves through 2, 1, 0, giving shift 3 and
	 * mask 8 - 1 = 7, so byte 0x1A is index 2 with run 3. With a single color the mask is 0 and
	 * every bit is run length.
	 */
	private void buildCodeTables() {
		if ((encodeFormat == 25840) || (encodeFormat == -22976)) {
			if (codeMasks == null) {
				codeMasks = new int[imageCount];
				codeShifts = new int[imageCount];
			}
			for (int i = 0; i < imageCount; i++) {
				int remaining = colorsPerPalette[i] - 1;
				codeMasks[i] = 1;
				codeShifts[i] = 0;
				while (remaining != 0) {
					remaining >>= 1;
					codeMasks[i] <<= 1;
					codeShifts[i]++;
				}
				codeMasks[i]--;
			}
		}
	}

	/**
	 * Allocates palette storage once for all images, so imageCount must already hold its final
	 * value. FeatureFlags.maxSoundChannels caps how many palettes one image can hold.
	 */
	private void allocatePaletteArrays() {
		if (palettes == null) {
			palettes = new int[imageCount][FeatureFlags.maxSoundChannels][];
			paletteTypes = new byte[imageCount][FeatureFlags.maxSoundChannels];
			colorTables = new byte[imageCount][256];
			if (hasExtraFlag(1 << 24)) {
				paletteValues = new int[imageCount][FeatureFlags.maxSoundChannels];
				paletteAlphaA = new byte[imageCount][FeatureFlags.maxSoundChannels];
				paletteAlphaB = new byte[imageCount][FeatureFlags.maxSoundChannels];
			}
		}
	}

	/**
	 * Returns the first slot whose mesh has no indices, or the list size when there is none,
	 * meaning a new slot at the end.
	 */
	private int findFreeCapture() {
		for (int i = 0; i < cachedDisplayLists.size(); i++) {
			if (!cachedDisplayLists.get(i).hasIndices())
				return i;
		}
		return cachedDisplayLists.size();
	}

	/**
	 * Draws one frame module at an explicit place and size, ignoring its stored offset; -1 keeps
	 * the module's own size. The size is applied as an extra scale: a 16-pixel module asked for 48
	 * gets stretchX 3 and one more transform to pop. A negative stored scale mirrors around the
	 * origin, so the origin moves to the far edge to keep the image inside the requested box.
	 */
	private void drawModuleAt(int frame, int index, float x, float y, float width, float height) {
		int fmodule = getModuleIndex(frame, index);
		int moduleId = getImageIndex(fmodule);
		if (hasFlag(1 << 14))
			setPalette(paletteIndexes[fmodule] & 0xFF);
		float rotation = hasRotScale() ? rotations[fmodule] : 0F;
		int moduleWidth = getModuleWidth(moduleId);
		int moduleHeight = getModuleHeight(moduleId);
		if (width == -1F)
			width = moduleWidth;
		if (height == -1F)
			height = moduleHeight;
		float stretchX = width / moduleWidth;
		float stretchY = height / moduleHeight;
		float flipX;
		float flipY;
		if (hasRotScale()) {
			flipX = scaleX[fmodule];
			flipY = scaleY[fmodule];
		} else {
			flipY = 1F;
			flipX = 1F;
		}
		int pushed = GlBatch.pushTransform(flipX < 0F ? x + width : x, flipY < 0F ? y + height : y, flipX,
				flipY, rotation);
		if ((stretchX != 1F) || (stretchY != 1F)) {
			GlBatch.scale(stretchX, stretchY);
			pushed++;
		}
		drawModule(moduleId);
		GlBatch.popTransforms(pushed);
	}

	/**
	 * Runs the color filter over the palette in place, leaving untouched the entries with zero
	 * alpha or with RGB equal to 16711935.
	 */
	private void applyTransform(int image, int palette, ColorFilter filter) {
		int[] colors = getPalette(image, palette);
		for (int i = 0; i < colors.length; i++) {
			if (((colors[i] & 0xFFFFFF) != 16711935)
					&& ((colors[i] >> 24) != 0))
				colors[i] = GLLib.applyColorFilter(colors[i], filter);
		}
	}

	/**
	 * Decodes the masked-code encoding. Each byte's low bits (codeMasks) index the palette and its
	 * high bits (codeShifts) count extra repeats, so a run of n writes n + 1 pixels. With a
	 * positive stride the output is a window in a wider buffer, and reaching rowEnd moves out by
	 * rowSkip to the next row. Alpha bytes follow in the same stream, one per pixel, where 254
	 * followed by a count and a value stands for a run.
	 */
	private void decodeRows(int image, byte[] data, int stride, boolean toInt,
			int alphaStart, int pixelStart, int dataPos, int end, int rowEnd, int rowSkip,
			int[] palette) {
		int color = 0;
		byte index = 0;
		int pos = dataPos;
		int out = pixelStart;
		while (out < end) {
			int code = data[pos++] & 0xFF;
			if (toInt)
				color = palette[codeMasks[image] & code];
			else
				index = (byte) (codeMasks[image] & code);
			int run = code >> codeShifts[image];
			while (run-- >= 0) {
				if (toInt)
					tempInt[out++] = color;
				else
					tempByte[out++] = index;
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
		}
		// The alpha pass restarts at the first pixel, and its first row ends at alphaStart plus
		// the window width.
		rowEnd = alphaStart + stride - rowSkip;
		out = alphaStart;
		while (toInt && (out < end)) {
			int alpha = data[pos++] & 0xFF;
			if (alpha == 254) {
				int count = data[pos++] & 0xFF;
				int value = data[pos++] & 0xFF;
				while (count-- > 0) {
					if (toInt) {
						tempInt[out] = (value << 24) | (tempInt[out] & 0xFFFFFF);
						out++;
					}
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				}
				continue;
			}
			if (toInt) {
				tempInt[out] = (alpha << 24) | (tempInt[out] & 0xFFFFFF);
				out++;
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
		}
	}

	/**
	 * Draws or measures one entry of a frame. The offset comes from the frame module, plus a
	 * per-module offset from the active remap. One transform then holds offset, rotation and scale
	 * and is popped at the end. Entries with flag 0x10 recurse into the referenced frame.
	 */
	private void drawFrameModule(int frame, int index) {
		int fmodule = getModuleIndex(frame, index);
		int flags = getFModuleFlags(fmodule);
		int moduleId = getImageIndex(fmodule);
		if (hasFlag(1 << 14))
			setPalette(paletteIndexes[fmodule] & 0xFF);
		float x = getFModuleX(fmodule);
		float y = getFModuleY(fmodule);
		int target;
		// Remapping only applies to module references; frame references keep their id.
		if (FeatureFlags.hdTexturesEnabled && (flags & 0x10) == 0 && activePalette >= 0) {
			if (hasExtraFlag(1 << 18)) {
				if (hasExtraFlag(1 << 19)) {
					x += (float) remapOffset16[activePalette][moduleId << 1];
					y += (float) remapOffset16[activePalette][(moduleId << 1) + 1];
				} else {
					x += (float) remapOffset8[activePalette][moduleId << 1];
					y += (float) remapOffset8[activePalette][(moduleId << 1) + 1];
				}
			}
			target = remaps[activePalette][moduleId] & 0xFFFF;
		} else
			target = moduleId;
		float rotation = 0F;
		float sx = 1F;
		float sy = 1F;
		if (hasRotScale()) {
			rotation = rotations[fmodule];
			sx = scaleX[fmodule];
			sy = scaleY[fmodule];
		}
		int pushed = GlBatch.pushTransform(x, y, sx, sy, rotation);
		// Measuring only merges bounds. A marker counts as a box centred on the origin, a polygon
		// as its points relative to its first point, and any other module as a box at the origin.
		if (measureMode == 1) {
			if ((flags & 0x10) != 0)
				drawFrame(target, 0F, 0F);
			else {
				int type = getModuleType(target);
				int width = getModuleWidth(target);
				int height = getModuleHeight(target);
				if (type == 253)
					drawRectBounds(-width / 2, -height / 2, width, height);
				else if (type == 244) {
					short[] points = polyPoints[target];
					for (int p = 0; p < points.length; p += 2) {
						quadBuf[p] = points[p] - points[0];
						quadBuf[p + 1] = points[p + 1] - points[1];
					}
					GlBatch.transformPoints(quadBuf, 0, 2, points.length / 2);
					expandBounds(quadBuf, points.length / 2);
				} else
					drawRectBounds(0F, 0F, width, height);
			}
			GlBatch.popTransforms(pushed);
		} else {
			// Blend code 0 keeps normal blending with the stored alpha, and 24 switches to blend
			// mode 3. Any other code resets to mode 0 and opaque white. The state is restored
			// after drawing.
			if (hasExtraFlag(16)) {
				byte blend = blendModes[fmodule];
				GlBatch.setColor(255, 255, 255, blendAlphas[fmodule] & 0xFF);
				switch (blend) {
				case 0:
					GlBatch.setBlendMode(0);
					break;
				case 24:
					GlBatch.setBlendMode(3);
					break;
				default:
					GlBatch.setBlendMode(0);
					GlBatch.setColor(255, 255, 255, 255);
					break;
				}
			}
			// drawModule gets the unremapped id because it applies the active remap itself; only
			// the remap offset is added here.
			if ((flags & 0x10) != 0)
				drawFrame(target, 0F, 0F);
			else
				drawModule(moduleId);
			GlBatch.popTransforms(pushed);
			if (hasExtraFlag(16)) {
				GlBatch.setBlendMode(0);
				GlBatch.setColor(255, 255, 255, 255);
			}
		}
	}

	/**
	 * Flushes pending batched geometry first, so the mesh is drawn after it in call order.
	 */
	private static void drawCachedShape(MeshBuffer meshbuffer) {
		GlBatch.flush();
		GlBatch.drawMesh(meshbuffer);
	}

	/**
	 * Reads the module table. Each module starts with a type byte, and the type decides which
	 * fields follow: image index, polygon points, color, position, size, arc, triangle or gradient
	 * values. The reads must match the stream's order exactly. Extra values are gathered per
	 * module and then packed into moduleData; an arc (2 values) followed by a triangle (4) gives
	 * moduleData of length 6 and moduleDataIndex {arc, 0, triangle, 2}.
	 */
	private void readModules(SpriteReader reader) throws IOException {
		frameModuleCount = reader.readU16();
		String string = "nModules = " + frameModuleCount;
		if (frameModuleCount > 0) {
			if (hasFlag(1 << 5)) {
				moduleMinX16 = new short[frameModuleCount];
				moduleMinY16 = new short[frameModuleCount];
			} else if (hasFlag(1 << 1)) {
				moduleMinX8 = new byte[frameModuleCount];
				moduleMinY8 = new byte[frameModuleCount];
			}
			if (hasFlag(1 << 4)) {
				moduleWidth16 = new short[frameModuleCount];
				moduleHeight16 = new short[frameModuleCount];
			} else {
				moduleWidth8 = new byte[frameModuleCount];
				moduleHeight8 = new byte[frameModuleCount];
			}
			int dataModules = 0;
			int dataValues = 0;
			short[][] moduleValues = null;
			if (hasFlag(1 << 2))
				moduleImages = new byte[frameModuleCount];
			int readColor = 0;
			int readPosition = 0;
			int readSize = 0;
			for (int module = 0; module < frameModuleCount; module++) {
				int readArc = 0;
				int readTriangle = 0;
				int hasColorIndex = 0;
				int type = reader.readU8();
				// The type arrays are only made once a non-zero type appears; earlier modules keep
				// the default 0.
				if (type != 0) {
					ensureModuleArrays(frameModuleCount, type);
					moduleTypes[module] = (byte) type;
				}
				int readGradient;
				if (type == 0) {
					readColor = 0;
					readPosition = 1;
					readSize = 1;
					if (hasFlag(1 << 2))
						moduleImages[module] = reader.readS8();
					readGradient = 0;
				} else if (type == 244) {
					readColor = 0;
					readPosition = 0;
					readSize = 0;
					if (hasFlag(1 << 2))
						moduleImages[module] = reader.readS8();
					int pointCount = reader.readU8();
					if (polyPoints == null)
						polyPoints = new short[frameModuleCount][];
					polyPoints[module] = new short[pointCount << 1];
					for (int point = 0; point < pointCount; point++) {
						if (hasFlag(1 << 5)) {
							polyPoints[module][point << 1] = reader.readS16();
							polyPoints[module][(point << 1) + 1] = reader.readS16();
						} else if (hasFlag(1 << 1)) {
							polyPoints[module][point << 1] = (short) reader.readS8();
							polyPoints[module][(point << 1) + 1] = (short) reader.readS8();
						}
					}
					readGradient = 0;
				} else if (type == 255) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 1;
					readGradient = 0;
				} else if (type == 254) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 1;
					readGradient = 0;
				} else if (type == 253) {
					readColor = 0;
					readPosition = 0;
					readSize = 1;
					readGradient = 0;
				} else if (type == 252) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 1;
					readArc = 1;
					readGradient = 0;
				} else if (type == 251) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 1;
					readArc = 1;
					readGradient = 0;
				} else if (type == 250) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 0;
					readTriangle = 1;
					readGradient = 0;
				} else if (type == 249) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 0;
					readTriangle = 1;
					readGradient = 0;
				} else if (type == 248) {
					hasColorIndex = 1;
					readColor = 1;
					readPosition = 0;
					readSize = 1;
					readTriangle = 0;
					readGradient = 0;
				} else if (type == 247) {
					readColor = 1;
					readPosition = 0;
					readSize = 1;
					readTriangle = 0;
					readGradient = 1;
				} else {
					String message = "Invalid module type : " + type + "   module #" + module;
					readGradient = 0;
					GLLib.reportError();
				}
				// A mirrored module stores an image index and a palette entry in place of its
				// color, and the color read below is then skipped.
				if (hasColorIndex != 0 && hasExtraFlag(1 << 22)) {
					if (moduleMirrored == null)
						moduleMirrored = new boolean[frameModuleCount];
					moduleMirrored[module] = reader.readS8() == 1;
					if (moduleMirrored[module]) {
						byte value = reader.readS8();
						moduleParams[module] &= 0xFF00;
						moduleParams[module] |= value & 0xFF;
						value = reader.readS8();
						moduleParams[module] &= 0xFF;
						moduleParams[module] |= (value & 0xFF) << 8;
					}
				}
				if (isModuleMirrored(module))
					readColor = 0;
				if (readColor != 0)
					moduleParams[module] = reader.readS32();
				if (readGradient != 0) {
					if (moduleValues == null)
						moduleValues = new short[frameModuleCount][];
					// The second gradient color arrives as one int and is kept as low and high
					// shorts, followed by a step mode byte; drawShapeModule joins the halves
					// again.
					short[] gradient = new short[3];
					int secondColor = reader.readS32();
					gradient[0] = (short) secondColor;
					gradient[1] = (short) (secondColor >> 16);
					gradient[2] = (short) reader.readS8();
					moduleValues[module] = gradient;
					dataModules++;
					dataValues += 3;
				}
				if (readPosition != 0) {
					if (hasFlag(1 << 5)) {
						moduleMinX16[module] = reader.readS16();
						moduleMinY16[module] = reader.readS16();
					} else if (hasFlag(1 << 1)) {
						moduleMinX8[module] = reader.readS8();
						moduleMinY8[module] = reader.readS8();
					}
				}
				if (readSize != 0) {
					if (hasFlag(1 << 4)) {
						moduleWidth16[module] = reader.readS16();
						moduleHeight16[module] = reader.readS16();
					} else {
						moduleWidth8[module] = reader.readS8();
						moduleHeight8[module] = reader.readS8();
					}
				}
				if (readArc != 0) {
					if (moduleValues == null)
						moduleValues = new short[frameModuleCount][];
					moduleValues[module] = (new short[] { reader.readS16(), reader.readS16() });
					dataModules++;
					dataValues += 2;
				}
				if (readTriangle != 0) {
					if (moduleValues == null)
						moduleValues = new short[frameModuleCount][];
					moduleValues[module] = (new short[] { reader.readS16(), reader.readS16(),
							reader.readS16(), reader.readS16() });
					dataModules++;
					dataValues += 4;
				}
			}
			// Packs the per-module values into moduleData in module id order and frees each
			// temporary array. The value counts here (arc 2, triangle 4, gradient 3) must match
			// those read above.
			if (dataModules > 0) {
				moduleData = new short[dataValues];
				moduleDataIndex = new short[dataModules << 1];
				int entry = 0;
				short valuePos = 0;
				for (short module = 0; module < frameModuleCount; module++) {
					int valueCount = -1;
					if ((getModuleType(module) == 252) || (getModuleType(module) == 251))
						valueCount = 2;
					else if ((getModuleType(module) == 250) || (getModuleType(module) == 249))
						valueCount = 4;
					else if (getModuleType(module) == 247)
						valueCount = 3;
					if (valueCount > 0) {
						moduleDataIndex[entry << 1] = module;
						moduleDataIndex[(entry << 1) + 1] = valuePos;
						for (int k = 0; k < valueCount; k++) {
							moduleData[valuePos] = moduleValues[module][k];
							valuePos++;
						}
						moduleValues[module] = null;
						entry++;
					}
				}
			}
		}
	}

	/**
	 * Reads one image's alpha lookup unless alphaFormat is 160; a count of 0 means 256 entries.
	 */
	private void readColorTable(SpriteReader reader, int image) throws IOException {
		if (alphaFormat != 160) {
			int count = reader.readU8();
			if (count == 0)
				count = 256;
			for (int k = 0; k < count; k++)
				colorTables[image][k] = reader.readS8();
		}
	}

	/**
	 * Reads every palette of one image. With extra flag 1<<24 each palette starts with a type
	 * byte; otherwise the type stays 0. Type 0 palettes are decoded into ARGB ints according to
	 * pixelFormat, and type 1 palettes store one int and two bytes.
	 */
	private void readPaletteEntries(SpriteReader reader, int colors, int image) throws IOException {
		byte type = (byte) 0;
		for (int palette = 0; palette < getImagePaletteCount(image); palette++) {
			if (hasExtraFlag(1 << 24))
				type = reader.readS8();
			paletteTypes[image][palette] = type;
			palettes[image][palette] = new int[colors];
			int[] entries = palettes[image][palette];
			if (type == 0) {
				int k;
				if (pixelFormat == -30584) {
					for (k = 0; k < colors; k++)
						entries[k] = reader.readS32();
				} else if (pixelFormat == 17476) {
					// Four bits per channel, each copied into both halves of its byte: 0xF0A3
					// becomes 0xFF00AA33.
					for (k = 0; k < colors; k++) {
						short value = reader.readS16();
						entries[k] = ((value & 0xF) | ((value & 0xF) << 4)
								| ((value & 0xF0) << 4) | ((value & 0xF0) << 8)
								| ((value & 0xF00) << 8)
								| ((value & 0xF00) << 12)
								| ((value & 0xF000) << 12) | ((value & 0xF000) << 16));
					}
				} else if (pixelFormat == 21781) {
					// One alpha bit, then 5 bits each of red, green and blue shifted up by 3:
					// 0xFC00 becomes 0xFFF80000.
					for (k = 0; k < colors; k++) {
						short value = reader.readS16();
						int color = (((value & 0x8000) != 32768) ? 0 : 255) << 24;
						color |= (((value & 0x7C00) >> 10) << 3) << 16;
						color |= (((value & 0x3E0) >> 5) << 3) << 8;
						color |= (value & 0x1F) << 3;
						if (color == 16253176)
							color = 16711935;
						entries[k] = color;
					}
				} else if (pixelFormat == -30712) {
					// Three bytes, lowest channel first, made opaque unless the result equals
					// 16711935.
					for (k = 0; k < colors; k++) {
						int color = (reader.readU8() + (reader.readU8() << 8) + (reader.readU8() << 16));
						if (color != 16711935)
							color |= -16777216;
						entries[k] = color;
					}
				} else if (pixelFormat == 128) {
					// Stores each raw unsigned byte as the entry.
					for (k = 0; k < colors; k++)
						entries[k] = reader.readU8();
				} else {
					String message = "Sprite Pixel Format Error: Unsupported format! Format ID: 0x"
							+ Integer.toHexString(pixelFormat);
					GLLib.reportError();
				}
				// The color filter runs on the freshly read palette, so textures built from it
				// already carry the filter.
				if (GLLib.hasColorFilter())
					applyTransform(image, palette, GLLib.getColorFilter());
			} else if (type == 1) {
				paletteValues[image][palette] = reader.readS32();
				paletteAlphaA[image][palette] = reader.readS8();
				paletteAlphaB[image][palette] = reader.readS8();
			}
		}
	}

	/**
	 * Loads the whole sprite starting at offset, in this order: header flags, modules, frame
	 * modules, frames, animation frames, animations and tiles, then pixel data, remaps, measured
	 * frame bounds, frame flags and the optional mesh cache. Every section depends on counts from
	 * earlier ones, so the order cannot change. Any exception is reported and ends loading,
	 * leaving the fields read so far in place.
	 */
	private void parseSprite(InputStream inputstream, int offset, int mode, int noCache) {
		try {
			String string = "ASprite.Load..." + this;
			SpriteReader reader = new SpriteReader(inputstream);
			// The byte order is set before any read, so every multi-byte value uses it.
			reader.byteOrder = 1;
			reader.seek(offset);
			bsVersion = (int) reader.readS16();
			String versionText = "  bs_version = 0x" + Integer.toHexString(bsVersion);
			String versionError = ("ASprite::Load::Invalid BSprite version !  GLLib supports only ("
					+ "0x"
					+ Integer.toHexString(1503)
					+ ") and ("
					+ "0x"
					+ Integer.toHexString(1503)
					+ ")    this sprite version (" + "0x"
					+ Integer.toHexString(bsVersion) + ")");
			GLLib.reportError();
			bsFlags = reader.readS32();
			String flagsText = "  bs_flags = 0x" + Integer.toHexString(bsFlags);
			if (hasFlag(1 << 22)) {
				bsExtraFlags = reader.readS32();
				String extraFlagsText = "  bs_extra_flags0 = 0x" + Integer.toHexString(bsExtraFlags);
			}
			readModules(reader);
			readFModules(reader);
			readFrames(reader);
			readAnimFrames(reader);
			readAnims(reader);
			readTiles(reader);
			if (frameModuleCount > 0) {
				if (hasExtraFlag(1 << 20)) {
					if (bsVersion == 1503)
						readPaletteData(reader, mode);
					else
						readPaletteV2(reader, mode);
				}
				// Atlas data needs the extra flag word, so it is only read when flag 1<<22 brought
				// bsExtraFlags in.
				if (hasFlag(1 << 22) && hasExtraFlag(1 << 23)) {
					if (bsVersion == 1503)
						readAtlasV1(reader);
					else
						readAtlasV2(reader);
				}
				if (imagePaletteCount != null)
					initActivePalettes(imagePaletteCount.length);
				else
					initActivePalettes(1);
				// When HD textures are on, activePalette starts at -1. A sprite without remap data
				// gets a table of FeatureFlags.anisotropicLevel null rows.
				if (FeatureFlags.hdTexturesEnabled) {
					activePalette = -1;
					if (hasExtraFlag(1 << 17))
						readImageRemap(reader);
					else
						remaps = new short[FeatureFlags.anisotropicLevel][];
				}
				int remapCount = 0;
				if (FeatureFlags.hdTexturesEnabled && hasExtraFlag(1 << 17))
					remapCount = getRemapCount();
				bsExtraFlags |= 1;
				int frameCount = getFrameCount();
				// Measures every frame from its modules once per remap row; setActiveRemap(remap -
				// 1) makes row 0 the unremapped bounds. The fromModules pass sets measureMode,
				// which turns off culling inside drawFrameTransformed.
				if (frameCount > 0) {
					frameRects = new short[remapCount + 1][frameCount << 2];
					for (int remap = 0; remap <= remapCount; remap++) {
						setActiveRemap(remap - 1);
						for (int frame = 0, pos = 0; frame < frameCount; frame++) {
							measureFrame(boundsBuf, frame, 0F, 0F, GLLib.unitScale, GLLib.unitScale, 0F, true);
							frameRects[remap][pos++] = (short) boundsBuf[0];
							frameRects[remap][pos++] = (short) boundsBuf[1];
							frameRects[remap][pos++] = (short) boundsBuf[2];
							frameRects[remap][pos++] = (short) boundsBuf[3];
						}
					}
				}
				computeFrameFlags();
				// Sprites with per-module palettes or typed palettes skip mesh caching with a
				// warning. loadFromBytes passes 1, so that path never caches.
				if (noCache == 0) {
					if (!hasFlag(1 << 14) && !hasExtraFlag(1 << 24))
						buildCache();
					else
						GLLib.logMessage("WARNING: trying to cache frames in VBO, but sprite has BS_FM_PALETTE flag. Caching is disabled");
				}
			}
		} catch (Exception exception) {
			String message = ("Asprite::Load:: error while loading sprite : " + exception);
			GLLib.reportError();
		}
	}

	/**
	 * Decodes one image's index stream into tempInt at (x, y) through the image's active palette.
	 * With a positive stride it writes a window of an atlas that is stride pixels wide and leaves
	 * pixels whose color has zero alpha untouched, so earlier atlas content shows through. With
	 * stride 0 it writes a plain image width pixels wide. In encoding 10225 a byte above 127
	 * repeats the next index (byte - 128) times, and any other byte is itself the index; in 22018
	 * each byte is one index.
	 */
	private void decodeBuffered(byte[] data, int image, int x, int y, int width, int stride) {
		int[] palette = getPalette(image, activePaletteIndex[image]);
		int[] pixels = getTempInts(null);
		int out = y * width + x;
		int pos = 0;
		int length = data.length;
		int rowEnd = y * stride + x + width;
		int rowSkip = stride - width;
		if (stride > 0)
			out = y * stride + x;
		switch (encodeFormat) {
		case 10225: {
			while (pos < length) {
				int code = data[pos++] & 0xff;
				if (code > 127) {
					int color = palette[data[pos++] & 0xff];
					code -= 128;
					while (code-- > 0) {
						if (stride > 0 && (color & 0xff000000) == 0)
							out++;
						else
							pixels[out++] = color;
						if (stride > 0 && out >= rowEnd) {
							rowEnd += stride;
							out += rowSkip;
						}
					}
					continue;
				}
				int color = palette[code];
				if (stride > 0 && (color & 0xff000000) == 0)
					out++;
				else
					pixels[out++] = color;
				if (stride > 0 && out >= rowEnd) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
			break;
		}
		case 22018: {
			while (pos < length) {
				int color = palette[data[pos++] & 0xff];
				if (stride > 0 && (color & 0xff000000) == 0)
					out++;
				else
					pixels[out++] = color;
				if (stride > 0 && out >= rowEnd) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
			break;
		}
		// A signed count below 0 starts a literal run of count + 128 indices, so 0x82 0x01 0x02
		// gives indices 1 then 2. Otherwise the next index repeats count times, so 0x03 0x05 gives
		// three pixels of index 5. The do-while always writes at least one pixel, so a count of 0
		// still writes one.
		case 22258: {
			while (pos < length) {
				int count = data[pos++];
				if (count < 0) {
					// literal run: every pixel has its own palette index
					count += 128;
					do {
						int color = palette[data[pos++] & 0xff];
						if (stride > 0 && (color & 0xff000000) == 0)
							out++;
						else
							pixels[out++] = color;
						if (stride > 0 && out >= rowEnd) {
							rowEnd += stride;
							out += rowSkip;
						}
					} while (--count > 0);
					continue;
				}
				int color = palette[data[pos++] & 0xff];
				do {
					if (stride > 0 && (color & 0xff000000) == 0)
						out++;
					else
						pixels[out++] = color;
					if (stride > 0 && out >= rowEnd) {
						rowEnd += stride;
						out += rowSkip;
					}
				} while (--count > 0);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Run-length decoder. A byte above 127 is followed by (byte - 128) literal indices; any other
	 * byte is followed by one index repeated that many times. The alpha pass then reads the same
	 * stream as in decodeRows. Both passes also stop at the end of the data, so a short stream
	 * leaves the rest of the window as it was.
	 */
	private static void decodeRunLength(byte[] data, int x, int y,
			int width, int stride, boolean toInt, int alphaStart, int pixelStart,
			int dataPos, int end, int rowEnd, int rowSkip, int[] palette) {
		int color = 0;
		byte index = 0;
		int pos = dataPos;
		int out = pixelStart;
		while ((out < end) && (pos < data.length)) {
			int code = data[pos++] & 0xFF;
			if (code > 127) {
				code -= 128;
				while (code-- > 0) {
					if (toInt) {
						tempInt[out] = palette[data[pos++] & 0xFF];
						out++;
					} else {
						tempByte[out] = data[pos++];
						out++;
					}
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				}
			} else {
				if (toInt)
					color = palette[data[pos++] & 0xFF];
				else
					index = data[pos++];
				while (code-- > 0) {
					if (toInt) {
						tempInt[out] = color;
						out++;
					} else {
						tempByte[out] = index;
						out++;
					}
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				}
			}
		}
		// The alpha rows use the same first row end as the color pass.
		rowEnd = y * stride + width + x;
		out = alphaStart;
		while ((out < end) && (pos < data.length)) {
			int alpha = data[pos++] & 0xFF;
			if (alpha == 254) {
				int count = data[pos++] & 0xFF;
				int value = data[pos++] & 0xFF;
				while (count-- > 0) {
					if (toInt) {
						tempInt[out] = (value << 24) | (tempInt[out] & 0xFFFFFF);
						out++;
						if ((stride > 0) && (out >= rowEnd)) {
							rowEnd += stride;
							out += rowSkip;
						}
					}
				}
				continue;
			}
			if (toInt) {
				tempInt[out] = (alpha << 24) | (tempInt[out] & 0xFFFFFF);
				out++;
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
		}
	}

	/**
	 * Unpacks 6-bit indices, four per three bytes, keeping each index in tempInt. A second pass
	 * then reads one alpha byte per pixel and replaces the index with that alpha joined to the
	 * palette color. The state walks 0 to 3, and pos only advances when a 6-bit field crosses a
	 * byte; bytes 0x04 0x10 0x41 give four indices of 1.
	 */
	private static void decodePacked6(byte[] data, int stride, boolean toInt,
			int alphaStart, int out, int pos, int end, int rowEnd,
			int rowSkip, int[] palette) {
		int state = 0;
		while (out < end) {
			switch (state) {
			case 0:
				tempInt[out] = (data[pos] & 0xfc) >> 2;
				out++;
				break;
			case 1:
				tempInt[out] = (data[pos] & 0x3) << 4;
				tempInt[out] = (data[++pos] & 0xf0) >> 4 | tempInt[out];
				out++;
				break;
			case 2:
				tempInt[out] = (data[pos] & 0xf) << 2;
				tempInt[out] = (data[++pos] & 0xc0) >> 6 | tempInt[out];
				out++;
				break;
			case 3:
				tempInt[out] = data[pos] & 0x3f;
				out++;
				pos++;
				state = -1;
				break;
			default:
				break;
			}
			state++;
			if ((stride > 0) && (out >= rowEnd)) {
				rowEnd += stride;
				out += rowSkip;
			}
		}
		rowEnd = alphaStart + stride - rowSkip;
		int alphaOut = alphaStart;
		// The alpha loop counts end down; each move to the next row also lowers end by rowSkip, so
		// the skipped columns are not counted.
		while (--end >= alphaStart) {
			if (toInt) {
				tempInt[alphaOut] = (data[pos] & 0xff) << 24 | palette[tempInt[alphaOut] & 0xff] & 0xffffff;
				alphaOut++;
				pos++;
			} else {
				tempByte[alphaOut] = data[pos];
				alphaOut++;
				pos++;
			}
			if ((stride > 0) && (alphaOut >= rowEnd)) {
				rowEnd += stride;
				end -= rowSkip;
				alphaOut += rowSkip;
			}
		}
	}

	/**
	 * Spreads colors into the transparent pixels of an indexed image. A transparent pixel takes a
	 * neighbour's index + 127, which buildBleedPalette maps to the same RGB with zero alpha. It
	 * checks right, left, up and down at distances 1 to spread, and a hit at a larger distance
	 * replaces one found at a smaller distance. The first and last spread pixels are never
	 * examined.
	 */
	private static void fillTransparentEdges(byte[] pixels, int[] palette, int width,
			int height, int spread) {
		if (spread > 0) {
			int total = width * height;
			for (int p = spread; p < total - spread; p++) {
				if (isTransparent(palette[pixels[p] & 0xff])) {
					for (int d = 1; d <= spread; d++) {
						if (!isTransparent(palette[pixels[p + d] & 0xff]))
							pixels[p] = (byte) ((pixels[p + d] & 0xff) + 127);
						else if (!isTransparent(palette[pixels[p - d] & 0xff]))
							pixels[p] = (byte) ((pixels[p - d] & 0xff) + 127);
						else if (((p - d * width) > 0)
								&& (!isTransparent(palette[pixels[p - d * width] & 0xff])))
							pixels[p] = (byte) ((pixels[p - d * width] & 0xff) + 127);
						else if (d * width + p < total
								&& (!isTransparent(palette[pixels[d * width + p] & 0xff])))
							pixels[p] = (byte) ((pixels[d * width + p] & 0xff) + 127);
					}
				}
			}
		}
	}

	/**
	 * Merges the bounding box of count points into the static clip box; the ±2.1474836E9 starting
	 * values let the first point set both ends.
	 */
	private static void expandBounds(float[] points, int count) {
		float maxY = -2.1474836E9F;
		float maxX = -2.1474836E9F;
		float minY = 2.1474836E9F;
		float minX = 2.1474836E9F;
		for (int k = 0; k < count; k++) {
			minX = GLUtil.min(minX, points[k << 1]);
			maxX = GLUtil.max(maxX, points[k << 1]);
			minY = GLUtil.min(minY, points[(k << 1) + 1]);
			maxY = GLUtil.max(maxY, points[(k << 1) + 1]);
		}
		clipMinX = (int) GLUtil.min(minX, clipMinX);
		clipMinY = (int) GLUtil.min(minY, clipMinY);
		clipMaxX = (int) GLUtil.max(maxX, clipMaxX);
		clipMaxY = (int) GLUtil.max(maxY, clipMaxY);
	}

	/**
	 * Maps the rectangle's four corners through the current transform and merges them, so a
	 * rotated or mirrored rectangle yields its axis-aligned hull. For example, (0, 0, 10, 20)
	 * under a scale of -1 in x covers x from -10 to 0.
	 */
	private static void drawRectBounds(float x, float y, float width, float height) {
		quadBuf[0] = x;
		quadBuf[1] = y;
		quadBuf[2] = x + width;
		quadBuf[3] = y;
		quadBuf[4] = x + width;
		quadBuf[5] = y + height;
		quadBuf[6] = x;
		quadBuf[7] = y + height;
		GlBatch.transformPoints(quadBuf, 0, 2, 4);
		expandBounds(quadBuf, 4);
	}

	/**
	 * Decodes a whole image to ARGB at the origin of tempInt.
	 */
	private boolean decodeImageDefault(int image, byte[] data, int width, int height) {
		return decodeImageFlag(image, data, width, height, true);
	}

	/**
	 * Main decoder into tempInt or tempByte, writing a width by height window at (x, y) of a
	 * buffer stride pixels wide, or a packed image when stride is 0. With stride 256 and an 8 by 2
	 * window at (10, 4): start is 1034, end 1298, rowEnd 1042 and rowSkip 248, so after 8 pixels
	 * out jumps from 1042 to 1290, the start of the next row. Returns false only when an ARGB
	 * decode finds no palette.
	 */
	private boolean decodeImage(int image, byte[] data, int x, int y,
			int width, int height, int stride, boolean toInt, boolean skipTransparent) {
		int start = stride * y + x;
		int packedPos = 0;
		int end = stride == 0 ? width * height
				: (height + y - 1) * stride + width + x;
		int rowEnd = y * stride + width + x;
		int rowSkip = stride - width;
		if (toInt) {
			getTempInts(null);
			String message = ("DecodeImage_Algorithm: Image size > temp_int.length ("
					+ width
					+ " x "
					+ height
					+ " = "
					+ width
					* height + " > " + tempInt.length + ")! Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!");
			GLLib.reportError();
		} else {
			getTempBytes(null);
			String message = ("DecodeImage_Algorithm: Image size > temp_byte.length ("
					+ width
					+ " x "
					+ height
					+ " = "
					+ width
					* height
					+ " > " + tempByte.length + ")!  Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!");
			GLLib.reportError();
		}
		int[] palette = null;
		// With per-module palettes, image 0's active palette index is tried first, then the
		// image's own.
		if (toInt) {
			if (hasFlag(1 << 14))
				palette = getPalette(image, activePaletteIndex[0]);
			if (palette == null)
				palette = getPalette(image, activePaletteIndex[image]);
			if (palette == null)
				return false;
		}
		int color = 0;
		byte index = 0;
		// Same code layout as decodeRows, without an alpha stream.
		if (encodeFormat == 25840) {
			int pos = 0;
			for (int out = start; out < end;) {
				int code = data[pos++] & 0xff;
				if (toInt)
					color = palette[codeMasks[image] & code];
				else
					index = (byte) (codeMasks[image] & code);
				int run = code >> codeShifts[image];
				while (run-- >= 0) {
					if (toInt)
						tempInt[out++] = color;
					else
						tempByte[out++] = index;
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				}
			}
		} else if (encodeFormat == 10225) {
			int pos = 0;
			int out = start;
			while (out < end) {
				int code = data[pos++] & 0xff;
				if (code > 127) {
					int value = data[pos++] & 0xff;
					if (toInt)
						color = palette[value];
					else
						index = (byte) value;
					code -= 128;
					while (code-- > 0) {
						if (toInt)
							tempInt[out++] = color;
						else
							tempByte[out++] = index;
						if ((stride > 0) && (out >= rowEnd)) {
							rowEnd += stride;
							out += rowSkip;
						}
					}
					continue;
				}
				if (toInt)
					tempInt[out++] = palette[code];
				else
					tempByte[out++] = (byte) code;
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
		} else if (encodeFormat == 22258) {
			// Same layout as 22258 in decodeBuffered, but out starts one before the window and is
			// pre-incremented on each write; skipTransparent leaves alpha-zero pixels as they
			// were.
			int pos = -1;
			int out = start - 1;
			int last = end - 1;
			if (out < last) {
				do {
					pos++;
					int count = data[pos];
					if (count < 0) {
						count += 128;
						do {
							if (toInt) {
								pos++;
								color = palette[data[pos] & 0xff];
								if (skipTransparent && (color & 0xff000000) == 0)
									out++;
								else
									tempInt[++out] = color;
							} else {
								out++;
								pos++;
								tempByte[out] = data[pos];
							}
							if ((stride > 0) && (out >= rowEnd)) {
								rowEnd += stride;
								out += rowSkip;
							}
						} while (--count > 0);
					} else {
						if (toInt) {
							pos++;
							color = palette[data[pos] & 0xff];
						} else {
							pos++;
							index = data[pos];
						}
						do {
							if (toInt) {
								if (skipTransparent && (color & 0xff000000) == 0)
									out++;
								else
									tempInt[++out] = color;
							} else
								tempByte[++out] = index;
							if ((stride > 0) && (out >= rowEnd)) {
								rowEnd += stride;
								out += rowSkip;
							}
						} while (--count > 0);
					}
				} while (out < last);
			}
		} else if (encodeFormat == 5632) {
			// Two 4-bit indices per byte, high nibble first. remaining counts bytes rounded up, so
			// end 5 gives (2 + 5) >> 1 = 3. The 1024 and 512 branches do the same with four 2-bit
			// and eight 1-bit indices per byte.
			int remaining = ((end & 1) == 0 ? 0 : 2) + end >> 1;
			int out = start;
			while (--remaining >= start) {
				byte packed = data[packedPos++];
				if (toInt) {
					tempInt[out++] = palette[packed >> 4 & 0xf];
					tempInt[out++] = palette[packed & 0xf];
				} else {
					tempByte[out++] = (byte) (packed >> 4 & 0xf);
					tempByte[out++] = (byte) (packed & 0xf);
				}
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
					remaining -= rowSkip;
				}
			}
		} else if (encodeFormat == 1024) {
			int remaining = ((end & 3) == 0 ? 0 : 4) + end >> 2;
			int out = start;
			while (--remaining >= start) {
				byte packed = data[packedPos++];
				if (toInt) {
					tempInt[out++] = palette[packed >> 6 & 3];
					tempInt[out++] = palette[packed >> 4 & 3];
					tempInt[out++] = palette[packed >> 2 & 3];
					tempInt[out++] = palette[packed & 3];
				} else {
					tempByte[out++] = (byte) (packed >> 6 & 3);
					tempByte[out++] = (byte) (packed >> 4 & 3);
					tempByte[out++] = (byte) (packed >> 2 & 3);
					tempByte[out++] = (byte) (packed & 3);
				}
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
					remaining -= rowSkip;
				}
			}
		} else if (encodeFormat == 512) {
			int remaining = ((end & 7) == 0 ? 0 : 8) + end >> 3;
			int out = start;
			while (--remaining >= start) {
				byte packed = data[packedPos++];
				if (toInt) {
					tempInt[out++] = palette[packed >> 7 & 1];
					tempInt[out++] = palette[packed >> 6 & 1];
					tempInt[out++] = palette[packed >> 5 & 1];
					tempInt[out++] = palette[packed >> 4 & 1];
					tempInt[out++] = palette[packed >> 3 & 1];
					tempInt[out++] = palette[packed >> 2 & 1];
					tempInt[out++] = palette[packed >> 1 & 1];
					tempInt[out++] = palette[packed & 1];
				} else {
					tempByte[out++] = (byte) (packed >> 7 & 1);
					tempByte[out++] = (byte) (packed >> 6 & 1);
					tempByte[out++] = (byte) (packed >> 5 & 1);
					tempByte[out++] = (byte) (packed >> 4 & 1);
					tempByte[out++] = (byte) (packed >> 3 & 1);
					tempByte[out++] = (byte) (packed >> 2 & 1);
					tempByte[out++] = (byte) (packed >> 1 & 1);
					tempByte[out++] = (byte) (packed & 1);
				}
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
					remaining -= rowSkip;
				}
			}
		} else if (encodeFormat == 22018) {
			// One index per byte, with end counted down as the loop guard.
			int out = start;
			while (--end >= start) {
				if (toInt) {
					int value = palette[data[packedPos++] & 0xff];
					if (skipTransparent && (value & 0xff000000) == 0)
						out++;
					else
						tempInt[out++] = value;
				} else
					tempByte[out++] = data[packedPos++];
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					end -= rowSkip;
					out += rowSkip;
				}
			}
		} else if (encodeFormat == -23198) {
			// Each pixel is an alpha byte followed by an index byte, and the alpha replaces the
			// palette color's own alpha.
			int pos = 0;
			int out = start;
			while (--end >= start) {
				if (toInt) {
					int value = (data[pos++] & 0xff) << 24 | palette[data[pos++] & 0xff] & 0xffffff;
					if (skipTransparent && (value & 0xff000000) == 0)
						out++;
					else
						tempInt[out++] = value;
				} else
					tempByte[out++] = data[pos++];
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					end -= rowSkip;
					out += rowSkip;
				}
			}
		} else if (encodeFormat == -24476)
			decodePacked6(data, stride, toInt, start, start, 0, end, rowEnd,
					rowSkip, palette);
		else if (encodeFormat == -24280)
			decodePacked7(data, stride, toInt, start, start, 0, end, rowEnd,
					rowSkip, palette);
		else if (encodeFormat == -22976)
			decodeRows(image, data, stride, toInt, start, start, 0, end, rowEnd,
					rowSkip, palette);
		else if (encodeFormat == -24281)
			decodeRaw(data, stride, toInt, start, start, 0, end, rowEnd,
					rowSkip, palette);
		else if (encodeFormat == -23978)
			decodeRunLength(data, x, y, width, stride, toInt, start,
					start, 0, end, rowEnd, rowSkip, palette);
		else {
			String message = ("ERROR : sprite encoding for "
					+ Integer.toHexString(encodeFormat)
					+ " is not enabled. Check sprite_useEncodeFormat in GllibConfiguration");
			GLLib.reportError();
		}
		return true;
	}

	/**
	 * Decodes a whole image at the origin, to ARGB when toInt is true and to indices otherwise.
	 */
	private boolean decodeImageFlag(int image, byte[] data, int width, int height,
			boolean toInt) {
		return decodeImage(image, data, 0, 0, width, height, 0, toInt, false);
	}

	/**
	 * Reports whether some other texture entry that has a palette uses the same texture id as glt;
	 * the texture builders pass the result to release.
	 */
	private boolean hasSharedTexture(PushNotifier glt) {
		boolean bool = false;
		for (int i = 0; i < textures.length; i++) {
			if (textures[i] != null) {
				for (int k = 0; k < textures[i].length; k++) {
					if ((textures[i][k] != null)
							&& (textures[i][k].hasPalette())
							&& (glt != textures[i][k])
							&& (glt.getTextureId() == (textures[i][k].getTextureId())))
						return true;
				}
			}
		}
		return bool;
	}

	/**
	 * Returns the image position (second index) of glt, which drawFrameImpl uses to find which
	 * image a cached mesh was recorded with.
	 */
	private int indexOfTexture(PushNotifier glt) {
		for (int i = 0; i < textures.length; i++) {
			for (int k = 0; k < textures[i].length; k++) {
				if (textures[i][k] == glt)
					return k;
			}
		}
		return -1;
	}

	/**
	 * Reads the frame module table. Each entry holds, in order, an image index, an offset, an
	 * optional palette, a flag byte, then either stored rotation and scale or nothing, and
	 * optional blend bytes. Modules must already be read, because flip handling needs module
	 * sizes.
	 */
	private void readFModules(SpriteReader reader) throws IOException {
		moduleCount = reader.readU16();
		String string = "nFModules = " + moduleCount;
		if (moduleCount > 0) {
			if (hasFlag(1 << 20))
				imageIndex16 = new short[moduleCount];
			else
				imageIndex8 = new byte[moduleCount];
			if (hasFlag(1 << 10)) {
				posX16 = new short[moduleCount];
				posY16 = new short[moduleCount];
			} else {
				posX8 = new byte[moduleCount];
				posY8 = new byte[moduleCount];
			}
			moduleFlags = new byte[moduleCount];
			if (hasFlag(1 << 14))
				paletteIndexes = new byte[moduleCount];
			if (hasExtraFlag(1 << 4)) {
				blendModes = new byte[moduleCount];
				blendAlphas = new byte[moduleCount];
			}
			for (int i = 0; i < moduleCount; i++) {
				if (hasFlag(1 << 20))
					imageIndex16[i] = reader.readS16();
				else
					imageIndex8[i] = reader.readS8();
				if (hasFlag(1 << 10)) {
					posX16[i] = reader.readS16();
					posY16[i] = reader.readS16();
				} else {
					posX8[i] = reader.readS8();
					posY8[i] = reader.readS8();
				}
				if (hasFlag(1 << 14))
					paletteIndexes[i] = reader.readS8();
				moduleFlags[i] = reader.readS8();
				if (hasExtraFlag(1)) {
					allocateRotScale();
					rotations[i] = reader.readS16();
					scaleX[i] = reader.readS16() / 100F;
					scaleY[i] = reader.readS16() / 100F;
				} else if (moduleFlags[i] != 0) {
					// Without stored rotation, the flip and rotate bits become a negative scale or
					// a 90 degree rotation, and the offset moves so the result covers the same
					// box. Flip x on a 16-wide module at x 4 gives scaleX -1 and x 20; rotation
					// alone adds the module height to x.
					allocateRotScale();
					int flags = getFModuleFlags(i);
					int posX = getFModuleX(i);
					int posY = getFModuleY(i);
					int moduleId = getImageIndex(i);
					int width = getModuleWidth(moduleId);
					int height = getModuleHeight(moduleId);
					if (GLLib.isFlagSet(flags, 1 << 2)) {
						rotations[i] = 90;
						if (GLLib.isFlagSet(flags, 1 << 0)) {
							scaleX[i] = -1F;
							if (GLLib.isFlagSet(flags, 1 << 1)) {
								scaleY[i] = -1F;
								posY += width;
							} else {
								posY += width;
								posX += height;
							}
						} else if (GLLib.isFlagSet(flags, 1 << 1))
							scaleY[i] = -1F;
						else
							posX += height;
						setPosY(i, posY);
						setPosX(i, posX);
					} else {
						if (GLLib.isFlagSet(flags, 1 << 0)) {
							scaleX[i] = -1F;
							setPosX(i, posX + width);
						}
						if (GLLib.isFlagSet(flags, 1 << 1)) {
							scaleY[i] = -1F;
							setPosY(i, posY + height);
						}
					}
				}
				if (hasExtraFlag(1 << 4)) {
					blendModes[i] = reader.readS8();
					blendAlphas[i] = reader.readS8();
				}
			}
		}
	}

	/**
	 * Reads one image's palettes in the V2 layout. First comes a palette count (forced to 1 for
	 * atlases, extra flag 1<<23), then a color count where 0 means 256 unless encodeFormat is 256,
	 * then the palettes. Only the 32-bit pixelFormat is decoded.
	 */
	private void readPaletteV6(SpriteReader reader, int image) throws IOException {
		int palettesInImage = 1;
		if (!hasExtraFlag(1 << 23))
			palettesInImage = reader.readS8();
		int colors = reader.readU8();
		String string = "PalettesCount = " + paletteCount;
		imagePaletteCount[image] = palettesInImage;
		if (paletteCount < palettesInImage)
			paletteCount = palettesInImage;
		GLLib.reportError();
		if (colors == 0 && encodeFormat != 256)
			colors = 256;
		colorsPerPalette[image] = colors;
		String colorsText = "colors = " + colors;
		byte type = (byte) 0;
		for (int palette = 0; palette < getImagePaletteCount(image); palette++) {
			if (hasExtraFlag(1 << 24))
				type = reader.readS8();
			paletteTypes[image][palette] = type;
			palettes[image][palette] = new int[colors];
			int[] entries = palettes[image][palette];
			if (type == 0) {
				if (pixelFormat == -30584) {
					for (int k = 0; k < colors; k++)
						entries[k] = reader.readS32();
				} else {
					String message = ("Sprite Pixel Format Error: Unsupported format! Format ID: 0x"
							+ Integer.toHexString(pixelFormat) + ". Only 8888 is supported for bsprite v6.");
					GLLib.reportError();
				}
				if (GLLib.hasColorFilter())
					applyTransform(image, palette, GLLib.getColorFilter());
			} else if (type == 1) {
				paletteValues[image][palette] = reader.readS32();
				paletteAlphaA[image][palette] = reader.readS8();
				paletteAlphaB[image][palette] = reader.readS8();
			}
		}
	}

	/**
	 * Writes alpha into pixels already decoded by decodeBuffered, mapping each code through the
	 * image's colorTables entry. Format 5792 packs two 4-bit codes per byte, high nibble first,
	 * and 22178 uses one byte per code. When encodeFormat is 256 there are no colors, so the alpha
	 * values go to tempByte instead.
	 */
	private void decodeAlphaPlane(byte[] data, int image, int x, int y,
			int width, int stride) {
		boolean toInt = encodeFormat != 256;
		byte[] table = colorTables[image];
		int out = y * width + x;
		int pos = 0;
		int length = data.length;
		byte[] bytes;
		int[] ints;
		if (toInt) {
			ints = getTempInts(null);
			bytes = null;
		} else {
			bytes = getTempBytes(null);
			ints = null;
		}
		int rowEnd = y * stride + x + width;
		int rowSkip = stride - width;
		if (stride > 0)
			out = y * stride + x;
		switch (alphaFormat) {
		case 5792: {
			while (pos < length) {
				byte packed = data[pos++];
				int high = table[packed >> 4 & 0xf] & 0xff;
				int low = table[packed & 0xf] & 0xff;
				if (toInt) {
					ints[out] = ints[out] & 0xffffff | high << 24;
					out++;
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
					ints[out] = ints[out] & 0xffffff | low << 24;
					out++;
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				} else {
					bytes[out++] = (byte) high;
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
					bytes[out++] = (byte) low;
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				}
			}
			break;
		}
		case 22178:
			while (pos < length) {
				int alpha = table[data[pos++] & 0xff] & 0xff;
				if (toInt) {
					ints[out] = alpha << 24 | ints[out] & 0xffffff;
					out++;
				} else
					bytes[out++] = (byte) alpha;
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same as decodePacked6 with 7-bit indices, eight per seven bytes; each state takes the rest
	 * of one byte and the top bits of the next.
	 */
	private static void decodePacked7(byte[] data, int stride, boolean toInt,
			int alphaStart, int out, int pos, int end, int rowEnd,
			int rowSkip, int[] palette) {
		int state = 0;
		while (out < end) {
			switch (state) {
			case 0:
				tempInt[out] = (data[pos] & 0xfe) >> 1;
				out++;
				break;
			case 1:
				tempInt[out] = (data[pos] & 0x1) << 6;
				tempInt[out] = (data[++pos] & 0xfc) >> 2 | tempInt[out];
				out++;
				break;
			case 2:
				tempInt[out] = (data[pos] & 0x3) << 5;
				tempInt[out] = (data[++pos] & 0xf8) >> 3 | tempInt[out];
				out++;
				break;
			case 3:
				tempInt[out] = (data[pos] & 0x7) << 4;
				tempInt[out] = (data[++pos] & 0xf0) >> 4 | tempInt[out];
				out++;
				break;
			case 4:
				tempInt[out] = (data[pos] & 0xf) << 3;
				tempInt[out] = (data[++pos] & 0xe0) >> 5 | tempInt[out];
				out++;
				break;
			case 5:
				tempInt[out] = (data[pos] & 0x1f) << 2;
				tempInt[out] = (data[++pos] & 0xc0) >> 6 | tempInt[out];
				out++;
				break;
			case 6:
				tempInt[out] = (data[pos] & 0x3f) << 1;
				tempInt[out] = (data[++pos] & 0x80) >> 7 | tempInt[out];
				out++;
				break;
			case 7:
				tempInt[out] = data[pos] & 0x7f;
				pos++;
				out++;
				state = -1;
				break;
			default:
				break;
			}
			state++;
			if ((stride > 0) && (out >= rowEnd)) {
				rowEnd += stride;
				out += rowSkip;
			}
		}
		rowEnd = alphaStart + stride - rowSkip;
		int alphaOut = alphaStart;
		while (--end >= alphaStart) {
			if (toInt) {
				tempInt[alphaOut] = (data[pos] & 0xff) << 24 | palette[tempInt[alphaOut] & 0xff] & 0xffffff;
				alphaOut++;
				pos++;
			} else {
				tempByte[alphaOut] = data[pos];
				alphaOut++;
				pos++;
			}
			if ((stride > 0) && (alphaOut >= rowEnd)) {
				rowEnd += stride;
				end -= rowSkip;
				alphaOut += rowSkip;
			}
		}
	}

	/**
	 * ARGB version of fillTransparentEdges: a transparent pixel takes a neighbour's RGB with zero
	 * alpha.
	 */
	private static void fillTransparentEdgesInt(int[] pixels, int width, int height,
			int spread) {
		if (spread > 0) {
			int total = width * height;
			for (int p = spread; p < total - spread; p++) {
				if (isTransparent(pixels[p])) {
					for (int d = 1; d <= spread; d++) {
						if (!isTransparent(pixels[p + d]))
							pixels[p] = pixels[p + d] & 0xffffff;
						else if (!isTransparent(pixels[p - d]))
							pixels[p] = pixels[p - d] & 0xffffff;
						else if (((p - d * width) > 0)
								&& (!isTransparent(pixels[p - d * width])))
							pixels[p] = (pixels[p - d * width] & 0xffffff);
						else if (d * width + p < total
								&& (!isTransparent(pixels[d * width + p])))
							pixels[p] = pixels[d * width + p] & 0xffffff;
					}
				}
			}
		}
	}

	/**
	 * Lists the offsets of a frame's marker modules (type 253) as x,y pairs. It reuses positions
	 * when that array is big enough and returns null when there are no markers. A moduleFilter of
	 * -1 accepts every marker; any other value accepts only that module id.
	 */
	private int[] collectFrameIndices(int frame, int[] positions, int unused, int moduleFilter) {
		int markerCount = countFrameTypes(frame, moduleFilter);
		if (markerCount > 0) {
			int size = markerCount << 1;
			if ((positions == null) || (positions.length < size))
				positions = new int[size];
			int moduleTotal = getFrameModuleCount(frame);
			int pos = 0;
			for (int index = 0; index < moduleTotal; index++) {
				int moduleId = getImageIndexOf(frame, index);
				if ((getModuleFlags(frame, index) & 0x10) == 0 && getModuleType(moduleId) == 253
						&& ((moduleFilter == -1) || (moduleFilter == moduleId))) {
					positions[pos] = getFrameCropX(frame, index);
					positions[pos + 1] = getFrameCropY(frame, index);
					pos += 2;
				}
			}
		} else
			positions = null;
		return positions;
	}

	/**
	 * Reads optional collision rectangles first, then each frame's module count, first index and
	 * rectangle count, then stored bounds when flag 1<<12 is clear. Rectangle counts are summed
	 * into frameCropOffsets: counts 2, 0, 1 give 0, 2, 2, 3, with the last slot closing the list.
	 */
	private void readFrames(SpriteReader reader) throws IOException {
		if (FeatureFlags.frameCollisionEnabled && hasFlag(1 << 15)) {
			int rectValues = reader.readU16() << 2;
			if (hasFlag(1 << 10)) {
				frameCrop16 = new short[rectValues];
				for (int k = 0; k < rectValues; k++)
					frameCrop16[k] = reader.readS16();
			} else {
				frameCrop8 = new byte[rectValues];
				reader.read(frameCrop8, 0, rectValues);
			}
		}
		int frameTotal = reader.readU16();
		String string = "nFrames = " + frameTotal;
		if (frameTotal > 0) {
			frameFlags = new int[frameTotal];
			if (hasFlag(1 << 11))
				frameModuleCount16 = new short[frameTotal];
			else
				frameModuleCount8 = new byte[frameTotal];
			frameFirstModule = new short[frameTotal];
			if (FeatureFlags.frameCollisionEnabled && hasFlag(1 << 15))
				frameCropOffsets = new short[frameTotal + 1];
			short rectOffset = 0;
			for (int frame = 0; frame < frameTotal; frame++) {
				String frameText = "Frame: " + frame;
				if (hasFlag(1 << 11))
					frameModuleCount16[frame] = reader.readS16();
				else
					frameModuleCount8[frame] = reader.readS8();
				frameFirstModule[frame] = reader.readS16();
				if (FeatureFlags.frameCollisionEnabled && hasFlag(1 << 15)) {
					frameCropOffsets[frame] = rectOffset;
					rectOffset += reader.readS8();
				}
			}
			if (FeatureFlags.frameCollisionEnabled && hasFlag(1 << 15))
				frameCropOffsets[frameCropOffsets.length - 1] = rectOffset;
			if (!hasFlag(1 << 12)) {
				int values = frameTotal << 2;
				frameRects = new short[1][values];
				for (int k = 0; k < values; k++)
					frameRects[0][k] = hasFlag(1 << 10) ? reader.readS16() : (short) reader.readS8();
			}
			// With flag 1<<13, the reader's seek is given 8 or 4 bytes per frame.
			if (hasFlag(1 << 13)) {
				if (hasFlag(1 << 10))
					reader.seek(frameTotal << 3);
				else
					reader.seek(frameTotal << 2);
			}
		}
	}

	/**
	 * Image loader for version 1503. It reads the pixel and encoding formats and every image's
	 * palettes, then each image's size and encoded bytes, building one texture per palette unless
	 * mode is 2; mode 1 asks buildTexture to keep indexed data. Build data is dropped afterwards
	 * unless mode is 2.
	 */
	private void readPaletteData(SpriteReader reader, int mode) throws IOException {
		pixelFormat = reader.readS16();
		encodeFormat = reader.readS16();
		imageCount = reader.readS8();
		imagePaletteCount = new int[imageCount];
		if (colorsPerPalette == null)
			colorsPerPalette = new int[imageCount];
		if (imageSizes == null)
			imageSizes = new short[imageCount << 1];
		initActivePalettes(imageCount);
		for (int image = 0; image < imageCount; image++) {
			byte palettesInImage = reader.readS8();
			imagePaletteCount[image] = palettesInImage;
			if (paletteCount < palettesInImage)
				paletteCount = palettesInImage;
			String string = "_palettes = " + paletteCount;
			GLLib.reportError();
			int colors = reader.readU8();
			if (colors == 0)
				colors = 256;
			colorsPerPalette[image] = colors;
			String colorsText = "colors = " + colors;
			allocatePaletteArrays();
			readPaletteEntries(reader, colors, image);
		}
		buildCodeTables();
		for (int image = 0; image < imageCount; image++) {
			short width = reader.readS16();
			short height = reader.readS16();
			imageSizes[image << 1] = width;
			imageSizes[(image << 1) + 1] = height;
			int size = reader.readS32();
			int palettesInImage = getImagePaletteCount(image);
			if (textures == null)
				textures = new PushNotifier[paletteCount][];
			if (imageData == null)
				imageData = new byte[imageCount][];
			imageData[image] = new byte[size];
			reader.read(imageData[image], 0, size);
			for (int palette = 0; palette < palettesInImage; palette++) {
				setPalette(palette);
				if (textures[palette] == null)
					textures[palette] = new PushNotifier[imageCount];
				if (mode != 2)
					buildTexture(palette, image, mode == 1);
				dataBytes += width * height;
			}
		}
		if (mode != 2)
			releaseBuildData();
		setPalette(0);
		bsFlags |= 1 << 29;
	}

	/**
	 * Same as encoding 10225 (a byte above 127 repeats the next index byte - 128 times), followed
	 * by the alpha stream described in decodeRows.
	 */
	private static void decodeRaw(byte[] data, int stride, boolean toInt, int alphaStart,
			int pixelStart, int dataPos, int end, int rowEnd, int rowSkip,
			int[] palette) {
		int color = 0;
		byte index = 0;
		int pos = dataPos;
		int out = pixelStart;
		while (out < end) {
			int code = data[pos++] & 0xFF;
			if (code > 127) {
				int value = data[pos++] & 0xFF;
				if (toInt)
					color = palette[value];
				else
					index = (byte) value;
				int run = code - 128;
				while (run-- > 0) {
					if (toInt)
						tempInt[out++] = color;
					else
						tempByte[out++] = index;
					if ((stride > 0) && (out >= rowEnd)) {
						rowEnd += stride;
						out += rowSkip;
					}
				}
				continue;
			}
			if (toInt)
				tempInt[out++] = palette[code];
			else
				tempByte[out++] = (byte) code;
			if ((stride > 0) && (out >= rowEnd)) {
				rowEnd += stride;
				out += rowSkip;
			}
		}
		rowEnd = alphaStart + stride - rowSkip;
		out = alphaStart;
		while (toInt && (out < end)) {
			int alpha = data[pos++] & 0xff;
			if (alpha == 254) {
				int count = data[pos++] & 0xff;
				int value = data[pos++] & 0xff;
				while (count-- > 0) {
					if (toInt) {
						tempInt[out] = value << 24 | tempInt[out] & 0xffffff;
						out++;
						if ((stride > 0) && (out >= rowEnd)) {
							out += rowSkip;
							rowEnd += stride;
						}
					}
				}
				continue;
			}
			if (toInt) {
				tempInt[out] = alpha << 24 | tempInt[out] & 0xffffff;
				out++;
				if ((stride > 0) && (out >= rowEnd)) {
					rowEnd += stride;
					out += rowSkip;
				}
			}
		}
	}

	/**
	 * Returns the shared short buffer, making it on first use; the argument is not read.
	 */
	public static short[] getTempShortBuffer(short[] buffer) {
		if (tempShort == null)
			tempShort = new short[FeatureFlags.maxCacheBytes];
		return tempShort;
	}

	/**
	 * Replaces one palette array, as the texture builders do with the extended bleed palette.
	 */
	private void setPalette(int image, int index, int[] palette) {
		GLLib.reportError();
		String string = "SetPalette: Palette Index to set is invalid: " + index;
		GLLib.reportError();
		String repeated = "SetPalette: Palette Index to set is invalid: " + index;
		GLLib.reportError();
		palettes[image][index] = palette;
	}

	/**
	 * Reads animation frames: frame id, duration, offset, flag byte and, with extra flag 1<<1, a
	 * rotation and two percent scales.
	 */
	private void readAnimFrames(SpriteReader reader) throws IOException {
		int count = reader.readU16();
		String string = "nAFrames = " + count;
		if (count > 0) {
			if (hasFlag(1 << 21))
				animFrameIds16 = new short[count];
			else
				animFrameIds8 = new byte[count];
			animFrameDurations = new byte[count];
			if (hasFlag(1 << 18)) {
				frameOffsetX16 = new short[count];
				frameOffsetY16 = new short[count];
			} else {
				frameOffsetX8 = new byte[count];
				frameOffsetY8 = new byte[count];
			}
			animFrameFlags = new byte[count];
			if (hasExtraFlag(1 << 1)) {
				rotationFrames = new short[count];
				scaleXFrames = new float[count];
				scaleYFrames = new float[count];
			}
			for (int i = 0; i < count; i++) {
				if (hasFlag(1 << 21))
					animFrameIds16[i] = reader.readS16();
				else
					animFrameIds8[i] = reader.readS8();
				animFrameDurations[i] = reader.readS8();
				if (hasFlag(1 << 18)) {
					frameOffsetX16[i] = reader.readS16();
					frameOffsetY16[i] = reader.readS16();
				} else {
					frameOffsetX8[i] = reader.readS8();
					frameOffsetY8[i] = reader.readS8();
				}
				animFrameFlags[i] = reader.readS8();
				if (hasExtraFlag(1 << 1)) {
					rotationFrames[i] = reader.readS16();
					scaleXFrames[i] = reader.readS16() / 100F;
					scaleYFrames[i] = reader.readS16() / 100F;
				}
			}
		}
	}

	/**
	 * V2 image loader. Unlike readPaletteData, it reads alpha and pixel streams separately, each
	 * skipped by its own format code, with 32-bit sizes when flag 1<<7 is set. It reallocates the
	 * palette arrays even if they already exist.
	 */
	private void readPaletteV2(SpriteReader reader, int mode) throws IOException {
		pixelFormat = reader.readS16();
		alphaFormat = reader.readS16();
		encodeFormat = reader.readS16();
		imageCount = reader.readS8();
		palettes = new int[imageCount][FeatureFlags.maxSoundChannels][];
		paletteTypes = new byte[imageCount][FeatureFlags.maxSoundChannels];
		colorTables = new byte[imageCount][256];
		imagePaletteCount = new int[imageCount];
		colorsPerPalette = new int[imageCount];
		if (hasExtraFlag(1 << 24)) {
			paletteValues = new int[imageCount][FeatureFlags.maxSoundChannels];
			paletteAlphaA = new byte[imageCount][FeatureFlags.maxSoundChannels];
			paletteAlphaB = new byte[imageCount][FeatureFlags.maxSoundChannels];
		}
		if (imageSizes == null)
			imageSizes = new short[imageCount << 1];
		initActivePalettes(imageCount);
		for (int image = 0; image < imageCount; image++) {
			readColorTable(reader, image);
			readPaletteV6(reader, image);
		}
		imageData = new byte[imageCount][];
		alphaData = new byte[imageCount][];
		for (int image = 0; image < imageCount; image++) {
			short width = reader.readS16();
			short height = reader.readS16();
			imageSizes[image << 1] = width;
			imageSizes[(image << 1) + 1] = height;
			if (alphaFormat != 160) {
				int size;
				if (hasFlag(1 << 7))
					size = reader.readS32();
				else
					size = reader.readU16();
				alphaData[image] = new byte[size];
				reader.read(alphaData[image], 0, size);
			}
			if (encodeFormat != 256) {
				int size;
				if (hasFlag(1 << 7))
					size = reader.readS32();
				else
					size = reader.readU16();
				imageData[image] = new byte[size];
				reader.read(imageData[image], 0, size);
			}
			int palettesInImage = getImagePaletteCount(image);
			if (textures == null)
				textures = new PushNotifier[paletteCount][];
			for (int palette = 0; palette < palettesInImage; palette++) {
				setPalette(palette);
				if (textures[palette] == null)
					textures[palette] = new PushNotifier[imageCount];
				if (mode != 2)
					buildTexture(palette, image, mode == 1);
				dataBytes += width * height;
			}
		}
		if (mode != 2)
			releaseBuildData();
		setPalette(0);
		bsFlags |= 1 << 29;
	}

	/**
	 * Makes the type array (all 0) and, on the first non-marker type, the param array, both sized
	 * for all modules.
	 */
	private void ensureModuleArrays(int count, int type) {
		if (moduleTypes == null) {
			moduleTypes = new byte[count];
			for (int i = 0; i < count; i++)
				moduleTypes[i] = (byte) 0;
		}
		if ((moduleParams == null) && (type != 253))
			moduleParams = new int[count];
	}

	private int getImageIndexOf(int frame, int index) {
		return getImageIndex(getModuleIndex(frame, index));
	}

	private int getModuleFlags(int frame, int index) {
		return getFModuleFlags(getModuleIndex(frame, index));
	}

	/**
	 * Adds index to the first frame module and keeps the low 16 bits, since + binds tighter than
	 * &; a stored first of -32768 with index 1 gives 32769.
	 */
	private int getModuleIndex(int frame, int index) {
		return frameFirstModule[frame] + index & 0xffff;
	}

	/**
	 * Width of a frame module as placed: a rotated entry (bit 1<<2) swaps the module's width and
	 * height.
	 */
	private int getFrameDimX(int frame, int index) {
		return ((getModuleFlags(frame, index) & 1 << 2) != 0) ? getModuleHeight(getImageIndexOf(frame, index))
				: getModuleWidth(getImageIndexOf(frame, index));
	}

	private int getFrameDimY(int frame, int index) {
		return ((getModuleFlags(frame, index) & 1 << 2) != 0) ? getModuleWidth(getImageIndexOf(frame, index))
				: getModuleHeight(getImageIndexOf(frame, index));
	}

	/**
	 * Reads each animation's count value and the index of its first animation frame.
	 */
	private void readAnims(SpriteReader reader) throws IOException {
		int animTotal = reader.readU16();
		String string = "nAnims = " + animTotal;
		if (animTotal > 0) {
			if (hasFlag(1 << 19))
				animIds16 = new short[animTotal];
			else
				animIds8 = new byte[animTotal];
			animFrameStart = new short[animTotal];
			for (int anim = 0; anim < animTotal; anim++) {
				if (hasFlag(1 << 19))
					animIds16[anim] = reader.readS16();
				else
					animIds8[anim] = reader.readS8();
				animFrameStart[anim] = reader.readS16();
			}
		}
	}

	/**
	 * Reads tile data. Fields that are not kept are still read, so the stream stays aligned.
	 * Groups index into anims and anims into tiles, so both lists must be complete before groups
	 * are read. IO errors are reported and leave the lists as far as they got.
	 */
	private void readTiles(SpriteReader reader) {
		if (hasExtraFlag(1 << 12)) {
			try {
				int tileTotal = reader.readU16();
				this.tiles = new ArrayList<>(tileTotal);
				for (int t = 0; t < tileTotal; t++) {
					TileCounter tile = new TileCounter();
					tile.animId = reader.readU16();
					tile.type = reader.readS8();
					tile.endTime = reader.readU16();
					reader.readS16();
					reader.readS16();
					reader.readS16();
					reader.readS16();
					reader.readS16();
					reader.readU8();
					reader.readU16();
					reader.readS16();
					reader.readS16();
					reader.readS16();
					reader.readS16();
					reader.readU8();
					reader.readU16();
					this.tiles.add(t, tile);
					if (tile.type == 2) {
						if (tileOverlays == null)
							tileOverlays = new HashMap<>();
						AnimationPlayer player = new AnimationPlayer(this, 0, 0);
						player.play(tile.animId, -1);
						tileOverlays.put(tile, player);
					}
				}
				int boxTotal = reader.readU16();
				boxes = new ArrayList<>(boxTotal);
				for (int b = 0; b < boxTotal; b++) {
					SpriteMarker box = new SpriteMarker();
					reader.readU16();
					reader.readU16();
					reader.readU16();
					boxes.add(b, box);
				}
				int animTotal = reader.readU16();
				anims = new ArrayList<>(animTotal);
				for (int a = 0; a < animTotal; a++) {
					TileOffset offset = new TileOffset();
					offset.firstIndex = reader.readU16();
					offset.count = reader.readU16();
					reader.readU16();
					reader.readU16();
					reader.readU16();
					anims.add(a, offset);
				}
				int groupTotal = reader.readU16();
				animGroups = new ArrayList<>(groupTotal);
				for (int g = 0; g < groupTotal; g++) {
					Dimensions group = new Dimensions();
					group.count = reader.readU16();
					group.firstIndex = reader.readU16();
					reader.readU16();
					int longest = 0;
					for (int k = 0; k < group.count; k++) {
						TileOffset offset = anims.get(group.firstIndex + k);
						int count = offset.count;
						longest = GLUtil.max(longest, tiles.get(offset.firstIndex + count - 1).endTime);
					}
					animGroups.add(group);
				}
			} catch (IOException exception) {
				GLLib.reportIoError();
			}
		}
	}

	/**
	 * Reads remap rows. Each row starts as the identity over all modules, then its entries replace
	 * single module ids, optionally with a per-module offset stored at source × 2 and source × 2 +
	 * 1.
	 */
	private void readImageRemap(SpriteReader reader) throws IOException {
		if (FeatureFlags.hdTexturesEnabled) {
			short remapTotal = reader.readS16();
			remaps = new short[remapTotal][];
			if (hasExtraFlag(1 << 18)) {
				if (hasExtraFlag(1 << 19))
					remapOffset16 = new short[remapTotal][];
				else
					remapOffset8 = new byte[remapTotal][];
			}
			for (int remap = 0; remap < remapTotal; remap++) {
				if (remaps[remap] == null) {
					remaps[remap] = new short[frameModuleCount];
					for (int module = 0; module < frameModuleCount; module++)
						remaps[remap][module & 0xffff] = (short) module;
				}
				if (hasExtraFlag(1 << 18)) {
					if (hasExtraFlag(1 << 19))
						remapOffset16[remap] = new short[frameModuleCount << 1];
					else
						remapOffset8[remap] = new byte[frameModuleCount << 1];
				}
				short entryTotal = reader.readS16();
				for (int e = 0; e < entryTotal; e++) {
					short source = reader.readS16();
					short target = reader.readS16();
					remaps[remap][source & 0xffff] = target;
					if (hasExtraFlag(1 << 18)) {
						if (hasExtraFlag(1 << 19)) {
							short offsetX = reader.readS16();
							short offsetY = reader.readS16();
							remapOffset16[remap][source << 1] = offsetX;
							remapOffset16[remap][(source << 1) + 1] = offsetY;
						} else {
							remapOffset8[remap][source << 1] = reader.readS8();
							remapOffset8[remap][(source << 1) + 1] = reader.readS8();
						}
					}
				}
			}
		}
	}

	/**
	 * Atlas loader for version 1503. Every module image is decoded into one atlasWidth by
	 * atlasHeight area of tempInt, cleared first, at the module position minus padding and with
	 * padding added on both sides. The area is then made into the single texture [0][0]. Each
	 * image has its own pixel format and encoding, and skipTransparent keeps transparent padding
	 * from overwriting neighbouring modules.
	 */
	private void readAtlasV1(SpriteReader reader) throws IOException {
		byte padding = reader.readS8();
		String paddingText = "padding = " + (int) padding;
		short atlasWidth = reader.readS16();
		String widthText = "atlas width = " + (int) atlasWidth;
		short atlasHeight = reader.readS16();
		String heightText = "atlas height = " + (int) atlasHeight;
		GLLib.clearInts(getTempInts(null), 0, atlasWidth * atlasHeight);
		imageCount = reader.readS8();
		String countText = "number image = " + (int) imageCount;
		imageEncodings = new short[imageCount];
		imagePaletteCount = new int[imageCount];
		if (colorsPerPalette == null)
			colorsPerPalette = new int[imageCount];
		paletteCount = 1;
		initActivePalettes(imageCount);
		if (textures == null)
			textures = new PushNotifier[paletteCount][];
		allocatePaletteArrays();
		for (int image = 0; image < imageCount; image++) {
			pixelFormat = reader.readS16();
			imageEncodings[image] = reader.readS16();
			int colors = reader.readS8() & 0xff;
			String colorsText = "colors = " + colors;
			imagePaletteCount[image] = paletteCount;
			if (colors == 0)
				colors = 256;
			colorsPerPalette[image] = colors;
			readPaletteEntries(reader, colors, image);
		}
		buildCodeTables();
		short dataTotal = reader.readS16();
		String dataText = "number module image data = " + (int) dataTotal;
		imageData = new byte[dataTotal][];
		for (int k = 0; k < dataTotal; k++) {
			int size;
			if (hasFlag(1 << 7))
				size = reader.readS32();
			else
				size = reader.readU16();
			String sizeText = "module image data size = " + size;
			dataBytes += size;
			imageData[k] = new byte[size];
			reader.read(imageData[k], 0, size);
		}
		if (textures[0] == null)
			textures[0] = new PushNotifier[1];
		if (textures[0][0] != null) {
			textures[0][0].release(hasSharedTexture(textures[0][0]));
			textures[0][0] = null;
		}
		// Only image and polygon modules carry data, and their data indices are read in module
		// order.
		for (int module = 0; module < frameModuleCount; module++) {
			if (getModuleType(module) == 0 || getModuleType(module) == 244) {
				short dataIndex = reader.readS16();
				byte[] data = imageData[dataIndex];
				byte image = moduleImages[module];
				encodeFormat = imageEncodings[image];
				if (data != null)
					decodeImage(image, data, getModuleX(module) - padding, getModuleY(module) - padding,
							padding * 2 + getModuleWidth(module), padding * 2 + getModuleHeight(module),
							atlasWidth, true, true);
			}
		}
		if (FeatureFlags.edgeBleedEnabled && GlBatch.isLinearFiltering())
			fillTransparentEdgesInt(tempInt, atlasWidth, atlasHeight, FeatureFlags.edgeBleedSize);
		textures[0][0] = PushNotifier.create(tempInt, atlasWidth, atlasHeight);
		bsFlags |= 1 << 29;
		imageCount = 1;
		releaseBuildData();
	}

	/**
	 * V2 atlas loader. It differs from readAtlasV1 in using shared formats and separate alpha
	 * streams, and it decodes through decodeBuffered and decodeAlphaPlane.
	 */
	private void readAtlasV2(SpriteReader reader) throws IOException {
		pixelFormat = reader.readS16();
		alphaFormat = reader.readS16();
		encodeFormat = reader.readS16();
		byte padding = reader.readS8();
		short atlasWidth = reader.readS16();
		short atlasHeight = reader.readS16();
		String paddingText = "padding = " + (int) padding;
		String widthText = "atlas width = " + (int) atlasWidth;
		String heightText = "atlas height = " + (int) atlasHeight;
		GLLib.clearInts(getTempInts(null), 0, atlasWidth * atlasHeight);
		imageCount = reader.readS8();
		String countText = "number image = " + (int) imageCount;
		imagePaletteCount = new int[imageCount];
		if (colorsPerPalette == null)
			colorsPerPalette = new int[imageCount];
		paletteCount = 1;
		textures = new PushNotifier[paletteCount][];
		allocatePaletteArrays();
		initActivePalettes(imageCount);
		for (int image = 0; image < imageCount; image++) {
			readColorTable(reader, image);
			readPaletteV6(reader, image);
		}
		short dataTotal = reader.readS16();
		String dataText = "number module image data = " + (int) dataTotal;
		imageData = new byte[dataTotal][];
		alphaData = new byte[dataTotal][];
		for (int k = 0; k < dataTotal; k++) {
			if (alphaFormat != 160) {
				int size;
				if (hasFlag(1 << 7))
					size = reader.readS32();
				else
					size = reader.readU16();
				alphaData[k] = new byte[size];
				reader.read(alphaData[k], 0, size);
			}
			if (encodeFormat != 256) {
				int size;
				if (hasFlag(1 << 7))
					size = reader.readS32();
				else
					size = reader.readU16();
				imageData[k] = new byte[size];
				reader.read(imageData[k], 0, size);
			}
		}
		if (textures[0] == null)
			textures[0] = new PushNotifier[1];
		if (textures[0][0] != null) {
			textures[0][0].release(hasSharedTexture(textures[0][0]));
			textures[0][0] = null;
		}
		for (int module = 0; module < frameModuleCount; module++) {
			if (getModuleType(module) == 0 || getModuleType(module) == 244) {
				short dataIndex = reader.readS16();
				byte image = moduleImages[module];
				byte[] data = imageData[dataIndex];
				int x = getModuleX(module) - padding;
				int y = getModuleY(module) - padding;
				int width = padding * 2 + getModuleWidth(module);
				getModuleHeight(module);
				decodeBuffered(data, image, x, y, width, atlasWidth);
				if (alphaFormat != 160) {
					byte[] alpha = alphaData[dataIndex];
					int alphaX = getModuleX(module) - padding;
					int alphaY = getModuleY(module) - padding;
					int alphaWidth = padding * 2 + getModuleWidth(module);
					getModuleHeight(module);
					decodeAlphaPlane(alpha, image, alphaX, alphaY, alphaWidth, atlasWidth);
				}
			}
		}
		if (FeatureFlags.edgeBleedEnabled && GlBatch.isLinearFiltering())
			fillTransparentEdgesInt(getTempInts(null), atlasWidth, atlasHeight, FeatureFlags.edgeBleedSize);
		textures[0][0] = PushNotifier.create(getTempInts(null), atlasWidth, atlasHeight);
		bsFlags |= 1 << 29;
		imageCount = 1;
		releaseBuildData();
	}

	public static void setCullEnabled(boolean cullEnabled) {
		Image.cullEnabled = cullEnabled;
	}

	/**
	 * Decides whether a box meets the clip. A ClipShape is tested by the box's four corners only.
	 * A rectangular clip is compared after scaling by the batch scale and flipping negative sizes,
	 * and while GlBatch is recording every box counts as visible.
	 */
	private static boolean isOnScreen(float x, float y, float width, float height) {
		boolean visible;
		if (GlBatch.getClip() instanceof ClipShape) {
			ClipShape shape = (ClipShape) GlBatch.getClip();
			visible = shape.contains(x, y) || shape.contains(x + width, y)
					|| shape.contains(x + width, y + height) || shape.contains(x, y + height);
		} else {
			int clipX = GLLib.getClipX();
			int clipY = GLLib.getClipY();
			int clipWidth = GLLib.getClipWidth();
			int clipHeight = GLLib.getClipHeight();
			float scale = GlBatch.getScale();
			if (FeatureFlags.logEnabled)
				scale /= GLLib.unitScale;
			if (scale != GLLib.unitScale) {
				x *= scale;
				y *= scale;
				width *= scale;
				height *= scale;
			}
			if (GlBatch.isRecording())
				visible = true;
			else {
				if (width < 0F) {
					x += width;
					width = -width;
				}
				if (height < 0F) {
					y += height;
					height = -height;
				}
				// Example: with a clip of (0, 0, 320, 240), a box at x 330 has x ≥ clipX +
				// clipWidth and is culled.
				visible = !(x + width < clipX) && !(y + height < clipY) && !(x >= clipX + clipWidth)
						&& !(y >= clipY + clipHeight);
			}
		}
		return visible;
	}

	/**
	 * Returns the shared byte buffer, making it on first use; the argument is not read.
	 */
	private static byte[] getTempBytes(byte[] buffer) {
		if (tempByte == null)
			tempByte = new byte[FeatureFlags.maxCacheBytes];
		return tempByte;
	}

	/**
	 * Returns tempInt, or transformInt when the caller already holds tempInt, so two buffers can
	 * be used together. Both are sized FeatureFlags.maxCacheBytes.
	 */
	public static int[] getTempInts(int[] buffer) {
		int[] result;
		if (buffer != null && buffer == tempInt) {
			if (buffer != null && buffer == transformInt) {
				GLLib.logMessage("GetPixelBuffer_int: Error - passed buffer equals both temp_int AND transform_int, this means temp_int == transform_int?!?!");
				result = null;
			} else {
				if (transformInt == null)
					transformInt = new int[FeatureFlags.maxCacheBytes];
				result = transformInt;
			}
		} else {
			if (tempInt == null)
				tempInt = new int[FeatureFlags.maxCacheBytes];
			result = tempInt;
		}
		return result;
	}

	// copies the palette and appends its colors with zero alpha at index + 127
	private static int[] buildBleedPalette(int[] palette) {
		int i = 0;
		int[] extended;
		// Above 127 colors it returns null, so that index + 127 stays within an unsigned byte, at
		// most 126 + 127 = 253.
		if (palette.length > 127)
			extended = null;
		else {
			extended = new int[palette.length + 127];
			GLLib.arrayCopy(palette, 0, extended, 0, palette.length);
			for (; i < palette.length; i++)
				extended[i + 127] = palette[i] & 0xffffff;
		}
		return extended;
	}

	/**
	 * The animation count is the length of whichever id array exists, or 0 when none does.
	 */
	public final int getAnimCount() {
		if (hasFlag(1 << 19))
			return (animIds16 != null) ? animIds16.length : 0;
		return (animIds8 != null) ? animIds8.length : 0;
	}

	public final int getFrameCount() {
		return (hasFlag(1 << 11) && frameModuleCount16 != null) ? frameModuleCount16.length
				: (frameModuleCount8 != null) ? frameModuleCount8.length : 0;
	}

	/**
	 * Returns null for an out-of-range palette or after the palettes were released, so callers
	 * must handle null.
	 */
	private int[] getPalette(int image, int palette) {
		return ((palette < 0) || (palette >= getImagePaletteCount(image)) || palettes == null
				|| (palette >= palettes[image].length) ? null
				: palettes[image][palette]);
	}

	public final int getFramePaletteCount() {
		return getImagePaletteCount(0);
	}

	public final int getPalette() {
		return activePaletteIndex[0];
	}

	/**
	 * Out-of-range values are ignored, leaving the previous palette active.
	 */
	private void setActivePalette(int image, int palette) {
		if ((imagePaletteCount != null) && (palette < imagePaletteCount[image])
				&& (palette >= 0))
			activePaletteIndex[image] = palette;
	}

	/**
	 * Records each frame that uses no image above 0, mixes no shapes with images and has no blend,
	 * once per remap row. drawFrameImpl later replays these meshes, swapping the texture for the
	 * active palette.
	 */
	public final void buildCache() {
		int frameCount = getFrameCount();
		int remapCount = 0;
		if (FeatureFlags.hdTexturesEnabled && hasExtraFlag(1 << 17))
			remapCount = getRemapCount();
		cachedShapes = new MeshBuffer[remapCount + 1][frameCount];
		for (int remap = 0; remap <= remapCount; remap++) {
			setActiveRemap(remap - 1);
			for (int frame = 0; frame < frameCount; frame++) {
				if (!GLLib.isFlagSet(frameFlags[frame], 1 << 1)
						&& !GLLib.isFlagSet(frameFlags[frame], 1 << 2)
						&& !GLLib.isFlagSet(frameFlags[frame], 1 << 4)) {
					GlBatch.startRecording();
					drawFrame(frame, 0F, 0F);
					cachedShapes[remap][frame] = GlBatch.stopRecording();
				}
			}
		}
	}

	/**
	 * Starts recording and returns the slot that endCapture will fill, as long as nothing changes
	 * the list in between.
	 */
	public final int beginCapture() {
		if (cachedDisplayLists == null)
			cachedDisplayLists = new ArrayList<MeshBuffer>();
		GlBatch.startRecording();
		int i = findFreeCapture();
		return i;
	}

	/**
	 * Finds the free slot again, so it matches the index beginCapture returned only when the list
	 * is unchanged.
	 */
	public final void endCapture() {
		int i = findFreeCapture();
		MeshBuffer meshbuffer = GlBatch.stopRecording();
		// A capture that mixed geometry kinds keeps an empty list (drawn as nothing).
		if (meshbuffer == null)
			meshbuffer = new MeshBuffer();
		if (i != cachedDisplayLists.size())
			cachedDisplayLists.set(i, meshbuffer);
		else
			cachedDisplayLists.add(meshbuffer);
	}

	/**
	 * Draws at unit scale with no rotation.
	 */
	public final void drawFrame(int frame, float x, float y) {
		drawFrameTransformed(frame, x, y, GLLib.unitScale, GLLib.unitScale, 0F);
	}

	/**
	 * Draws a 9-module frame as a stretchable panel with modules 0 to 8 in rows. Corners keep
	 * their own size, edges stretch in one direction and the centre in both. For example, width
	 * 100 with corners 10 and 12 wide leaves a middle of 78. Frames with any other module count
	 * draw nothing.
	 */
	public final void drawGrid9(int frame, float x, float y, float width, float height) {
		if (getFrameModuleCount(frame) == 9) {
			int cornerWidth = getFrameDimX(frame, 0);
			int cornerHeight = getFrameDimY(frame, 0);
			float middleWidth = (width - getFrameDimX(frame, 0) - getFrameDimX(frame, 2));
			float middleHeight = (height - getFrameDimY(frame, 0) - getFrameDimY(frame, 6));
			drawModuleAt(frame, 0, x, y, -1F, -1F);
			drawModuleAt(frame, 2, cornerWidth + x + middleWidth, y, -1F, -1F);
			drawModuleAt(frame, 6, x, cornerHeight + y + middleHeight, -1F, -1F);
			drawModuleAt(frame, 8, cornerWidth + x + middleWidth, cornerHeight + y + middleHeight, -1F, -1F);
			drawModuleAt(frame, 1, x + cornerWidth, y, middleWidth, -1F);
			drawModuleAt(frame, 7, x + cornerWidth, cornerHeight + y + middleHeight, middleWidth, -1F);
			drawModuleAt(frame, 3, x, y + cornerHeight, -1F, middleHeight);
			drawModuleAt(frame, 5, cornerWidth + x + middleWidth, y + cornerHeight, -1F, middleHeight);
			drawModuleAt(frame, 4, x + cornerWidth, y + cornerHeight, middleWidth, middleHeight);
		}
	}

	/**
	 * Culls using the stored frame bounds rather than a module walk, then pushes one transform for
	 * position, scale and rotation and draws. With FeatureFlags.logEnabled the scales arrive as
	 * percent and are divided by 100 after culling.
	 */
	public final void drawFrameTransformed(int frame, float x, float y,
			float sx, float sy, float rotation) {
		if (cullEnabled && (measureMode == 0)) {
			measureFrame(boundsBuf, frame, x, y, sx, sy, rotation, false);
			if (!isOnScreen(boundsBuf[0], boundsBuf[1], boundsBuf[2], boundsBuf[3]))
				return;
		}
		if (FeatureFlags.logEnabled) {
			sx /= 100F;
			sy /= 100F;
		}
		int pushed = GlBatch.pushTransform(x, y, sx, sy, rotation);
		drawFrameImpl(frame);
		GlBatch.popTransforms(pushed);
	}

	/**
	 * Replays capture i translated by x, y.
	 */
	public final void drawCapturedFrame(int i, float x, float y, int unusedA, int unusedB) {
		int pushed = GlBatch.pushTransform(x, y, 1F, 1F, 0F);
		drawCachedShape(cachedDisplayLists.get(i));
		GlBatch.popTransforms(pushed);
	}

	public final void drawAnimFrame(int anim, int aframe, float x, float y) {
		drawAnimFrame(anim, aframe, x, y, GLLib.unitScale, GLLib.unitScale, 0F);
	}

	/**
	 * Draws an animation frame. The frame's stored offset is scaled by the caller's scale and
	 * added to the position, then the frame's own scale and rotation multiply in. Only
	 * non-identity steps are pushed, and pushed counts them for popping. For example, offset (4,
	 * 0) at scale 2 with x 10 translates to 18.
	 */
	public final void drawAnimFrame(int anim, int aframe, float x, float y, float sx, float sy, float rotation) {
		if (FeatureFlags.logEnabled) {
			sx /= 100F;
			sy /= 100F;
		}
		int aframeIndex = animFrameStart[anim] + aframe;
		int frame = getAnimFrameId(anim, aframe);
		float offsetX = getAFrameOffsetX(aframeIndex) * sx;
		float offsetY = getAFrameOffsetY(aframeIndex) * sy;
		float translateX = offsetX + x;
		float translateY = offsetY + y;
		if (hasExtraFlag(1 << 1)) {
			sx *= scaleXFrames[aframeIndex];
			sy *= scaleYFrames[aframeIndex];
			rotation += (float) rotationFrames[aframeIndex];
		}
		int pushed = 0;
		if (translateX != 0F || translateY != 0F) {
			GlBatch.translate(translateX, translateY);
			pushed = 1;
		}
		if (sx != 1F || sy != 1F) {
			GlBatch.scale(sx, sy);
			pushed++;
		}
		if (rotation != 0F) {
			GlBatch.rotate(rotation);
			pushed++;
		}
		drawFrame(frame, 0F, 0F);
		GlBatch.popTransforms(pushed);
	}

	/**
	 * Fills rect with the first collision rectangle of an animation frame, or zeros when it has
	 * none. The rectangle is transformed by the frame's own rotation and scale and then shifted by
	 * its stored offset. Without frame collision it falls back to drawBitmapFrame.
	 */
	public final void getFrameRect(int anim, int aframe, int unused, int[] rect,
			boolean unusedFlag) {
		if (FeatureFlags.frameCollisionEnabled) {
			int frame = getAnimFrameId(anim, aframe);
			int aframeIndex = animFrameStart[anim] + aframe;
			if (FeatureFlags.frameCollisionEnabled && this.frameCropOffsets != null && rect != null) {
				short first = this.frameCropOffsets[frame];
				int count = this.frameCropOffsets[frame + 1] - first;
				if (count > 0 && 0 < count) {
					int offset = first << 2;
					if (hasFlag(1 << 10)) {
						if (this.frameCrop16 != null) {
							rect[0] = this.frameCrop16[offset];
							rect[1] = this.frameCrop16[offset + 1];
							rect[2] = this.frameCrop16[offset + 2] & 0xffff;
							rect[3] = this.frameCrop16[offset + 3] & 0xffff;
						}
					} else if (this.frameCrop8 != null) {
						rect[0] = this.frameCrop8[offset];
						rect[1] = this.frameCrop8[offset + 1];
						rect[2] = this.frameCrop8[offset + 2] & 0xff;
						rect[3] = this.frameCrop8[offset + 3] & 0xff;
					}
				} else {
					rect[0] = 0;
					rect[1] = 0;
					rect[2] = 0;
					rect[3] = 0;
				}
			}
			float sx;
			float sy;
			short rotation;
			if (hasExtraFlag(1 << 1)) {
				sx = scaleXFrames[aframeIndex];
				sy = scaleYFrames[aframeIndex];
				rotation = rotationFrames[aframeIndex];
			} else {
				rotation = 0;
				sy = 1F;
				sx = 1F;
			}
			int pushed;
			if (rotation != 0) {
				GlBatch.rotate(rotation);
				pushed = 1;
			} else
				pushed = 0;
			if ((sx != 1F) || (sy != 1F)) {
				GlBatch.scale(sx, sy);
				pushed++;
			}
			// The clip box is reset so that drawRectBounds returns only this rectangle's hull.
			clipMinX = Integer.MAX_VALUE;
			clipMinY = Integer.MAX_VALUE;
			clipMaxX = Integer.MIN_VALUE;
			clipMaxY = Integer.MIN_VALUE;
			drawRectBounds(rect[0], rect[1], rect[2], rect[3]);
			GlBatch.popTransforms(pushed);
			rect[0] = clipMinX;
			rect[1] = clipMinY;
			rect[2] = clipMaxX - clipMinX;
			rect[3] = clipMaxY - clipMinY;
			rect[0] += getAFrameOffsetX(aframeIndex);
			rect[1] += getAFrameOffsetY(aframeIndex);
		} else if (rect != null) {
			drawBitmapFrame(rect, anim, aframe, 0, 0);
		}
	}

	/**
	 * Writes a frame's bounds to rect as x, y, width, height. With fromModules it walks all
	 * modules in measureMode 1 under every transform. Otherwise it uses the stored bounds, copied
	 * directly when there is neither a transform nor an outer transform depth, and transformed as
	 * a rectangle otherwise. A frame with no modules and fromModules false leaves rect unchanged.
	 */
	public final void measureFrame(int[] rect, int frame, float x, float y,
			float sx, float sy, float rotation, boolean fromModules) {
		clipMinX = Integer.MAX_VALUE;
		clipMinY = Integer.MAX_VALUE;
		clipMaxX = Integer.MIN_VALUE;
		clipMaxY = Integer.MIN_VALUE;
		if (fromModules) {
			measureMode = 1;
			drawFrameTransformed(frame, x, y, sx, sy, rotation);
			measureMode = 0;
			rect[0] = clipMinX;
			rect[1] = clipMinY;
			rect[2] = clipMaxX - clipMinX;
			rect[3] = clipMaxY - clipMinY;
		} else if (getFrameModuleCount(frame) > 0) {
			if (FeatureFlags.logEnabled) {
				sx /= 100F;
				sy /= 100F;
			}
			int frameX = getFrameX(frame);
			int frameY = getFrameY(frame);
			int frameWidth = getFrameWidth(frame);
			int frameHeight = getFrameHeight(frame);
			if ((sx == 1F) && (sy == 1F) && (rotation == 0F)
					&& GlBatch.getTransformDepth() == 0) {
				rect[0] = (int) (frameX + x);
				rect[1] = (int) (frameY + y);
				rect[2] = frameWidth;
				rect[3] = frameHeight;
			} else {
				int pushed = GlBatch.pushTransform(x, y, sx, sy, rotation);
				drawRectBounds(frameX, frameY, frameWidth, frameHeight);
				GlBatch.popTransforms(pushed);
				rect[0] = clipMinX;
				rect[1] = clipMinY;
				rect[2] = clipMaxX - clipMinX;
				rect[3] = clipMaxY - clipMinY;
			}
		}
	}

	public final void measureFrameSimple(int[] rect, int frame, int x, int y) {
		measureFrame(rect, frame, x, y, GLLib.unitScale, GLLib.unitScale, 0F, false);
	}

	/**
	 * Loads from a byte array starting at offset 0, with caching turned off.
	 */
	public final void loadFromBytes(byte[] data, int unused, int mode, int unusedFlags) {
		parseSprite(new ByteArrayInputStream(data), 0, mode, 1);
	}

	/**
	 * Measures, rather than draws, an animation frame's bounds with its offset, rotation and
	 * scale. With logEnabled the scales are turned back into percent because measureFrame divides
	 * them by 100.
	 */
	public final void drawBitmapFrame(int[] rect, int anim, int aframe, int unusedX, int unusedY) {
		int frame = getAnimFrameId(anim, aframe);
		int offsetX = getAFrameOffsetX(animFrameStart[anim] + aframe);
		int offsetY = getAFrameOffsetY(animFrameStart[anim] + aframe);
		short rotation;
		float sx;
		float sy;
		if (hasExtraFlag(1 << 1)) {
			int aframeIndex = animFrameStart[anim] + aframe;
			sx = scaleXFrames[aframeIndex];
			sy = scaleYFrames[aframeIndex];
			rotation = rotationFrames[aframeIndex];
		} else {
			rotation = 0;
			sy = 1F;
			sx = 1F;
		}
		if (FeatureFlags.logEnabled) {
			sx *= 100F;
			sy = 100F * sy;
		}
		measureFrame(rect, frame, offsetX, offsetY, sx, sy, rotation, false);
	}

	/**
	 * Returns marker offsets of module id 0 only, since the filter passed is 0.
	 */
	public final int[] getFrameMask(int frame, int unused, int[] positions) {
		return collectFrameIndices(frame, positions, 0, 0);
	}

	public final int getFrameDuration(int anim, int aframe) {
		return animFrameDurations[animFrameStart[anim] + aframe] & 0xFF;
	}

	public final int getFrameCropX(int frame, int index) {
		return getFModuleX(frameFirstModule[frame] + index);
	}

	public final int getFrameCropY(int frame, int index) {
		return getFModuleY(frameFirstModule[frame] + index);
	}

	/**
	 * 8-bit frame ids are read unsigned.
	 */
	public final int getAnimFrameId(int anim, int aframe) {
		int aframeIndex = animFrameStart[anim] + aframe;
		return hasFlag(1 << 21) ? (int) animFrameIds16[aframeIndex] : (animFrameIds8[aframeIndex] & 0xFF);
	}

	/**
	 * Counts markers by the same test collectFrameIndices uses to list them.
	 */
	public final int countFrameTypes(int frame, int moduleFilter) {
		int moduleTotal = getFrameModuleCount(frame);
		int count = 0;
		for (int index = 0; index < moduleTotal; index++) {
			int moduleId = getImageIndexOf(frame, index);
			if ((getModuleFlags(frame, index) & 0x10) == 0 && getModuleType(moduleId) == 253
					&& ((moduleFilter == -1) || (moduleFilter == moduleId)))
				count++;
		}
		return count;
	}

	public final int getPaletteType(int image, int palette) {
		return paletteTypes == null ? 0 : paletteTypes[image][palette];
	}

	public final int getPaletteValue(int image, int palette) {
		return paletteValues[0][palette];
	}

	/**
	 * Binds each texture without a palette, optionally generates mipmaps on its target, and sets
	 * its minifying filter to the mipmap filter or GL_LINEAR to match.
	 */
	public final void uploadTextures(boolean mipmaps) {
		for (int i = 0; i < textures.length; i++) {
			for (int k = 0; k < textures[i].length; k++) {
				if (textures[i][k] != null) {
					PushNotifier glt = textures[i][k];
					if (!glt.hasPalette()) {
						GlBatch.bindTexture(0, glt, true);
						if (mipmaps)
							GLES20.glGenerateMipmap(glt.textureTarget);
						GLES20.glTexParameterf(glt.textureTarget,
								GLES20.GL_TEXTURE_MIN_FILTER,
								mipmaps ? GLES20.GL_LINEAR_MIPMAP_NEAREST
										: GLES20.GL_LINEAR);
					}
				}
			}
		}
	}

	public final boolean hasFlag(int flag) {
		return GLLib.isFlagSet(bsFlags, flag);
	}

	public final boolean hasExtraFlag(int flag) {
		return GLLib.isFlagSet(bsExtraFlags, flag);
	}

	public final int getAnimFrameCount(int anim) {
		return hasFlag(1 << 19) ? (int) animIds16[anim] : (animIds8[anim] & 0xFF);
	}

	public final int getFrameModuleCount(int frame) {
		return hasFlag(1 << 11) ? (int) frameModuleCount16[frame] : (frameModuleCount8[frame] & 0xFF);
	}

	/**
	 * Returns the type unsigned, or 0 for every module when no type array exists.
	 */
	private int getModuleType(int module) {
		return moduleTypes != null ? moduleTypes[module] & 0xFF : 0;
	}

	/**
	 * For polygons, the smallest x among their points; for other modules, the stored x read
	 * unsigned, or 0 when the sprite stores no positions.
	 */
	private int getModuleX(int module) {
		int k = 0;
		int x;
		if (getModuleType(module) == 244) {
			short[] points = polyPoints[module];
			x = Integer.MAX_VALUE;
			for (; k < points.length; k += 2)
				x = GLUtil.min(x, points[k]);
		} else if (hasFlag(1 << 5))
			x = 0xffff & moduleMinX16[module];
		else if (hasFlag(1 << 1))
			x = moduleMinX8[module] & 0xff;
		else
			x = 0;
		return x;
	}

	private int getModuleY(int module) {
		int y;
		if (getModuleType(module) == 244) {
			short[] points = polyPoints[module];
			y = Integer.MAX_VALUE;
			for (int k = 1; k < points.length; k += 2)
				y = GLUtil.min(y, points[k]);
		} else if (hasFlag(1 << 5))
			y = 0xffff & moduleMinY16[module];
		else if (hasFlag(1 << 1))
			y = moduleMinY8[module] & 0xff;
		else
			y = 0;
		return y;
	}

	/**
	 * For polygons, the span from the smallest to the largest x; for other modules, the stored
	 * unsigned width.
	 */
	private int getModuleWidth(int module) {
		int width;
		if (getModuleType(module) == 244) {
			short[] points = polyPoints[module];
			int maxX = Integer.MIN_VALUE;
			for (int k = 0; k < points.length; k += 2)
				maxX = GLUtil.max(maxX, points[k]);
			width = maxX - getModuleX(module);
		} else
			width = (hasFlag(1 << 4) ? moduleWidth16[module] & 0xffff : moduleWidth8[module] & 0xff);
		return width;
	}

	private int getModuleHeight(int module) {
		int height;
		if (getModuleType(module) == 244) {
			short[] points = polyPoints[module];
			int maxY = Integer.MIN_VALUE;
			for (int k = 1; k < points.length; k += 2)
				maxY = GLUtil.max(maxY, points[k]);
			height = maxY - getModuleY(module);
		} else
			height = (hasFlag(1 << 4) ? moduleHeight16[module] & 0xffff : moduleHeight8[module] & 0xff);
		return height;
	}

	/**
	 * Animation frame offsets are signed in both widths.
	 */
	private int getAFrameOffsetX(int aframeIndex) {
		return hasFlag(1 << 18) ? (int) frameOffsetX16[aframeIndex] : (int) frameOffsetX8[aframeIndex];
	}

	private int getAFrameOffsetY(int aframeIndex) {
		return hasFlag(1 << 18) ? (int) frameOffsetY16[aframeIndex] : (int) frameOffsetY8[aframeIndex];
	}

	/**
	 * Frame module offsets are signed in both widths.
	 */
	private int getFModuleX(int fmodule) {
		return hasFlag(1 << 10) ? (int) posX16[fmodule] : (int) posX8[fmodule];
	}

	private int getFModuleY(int fmodule) {
		return hasFlag(1 << 10) ? (int) posY16[fmodule] : (int) posY8[fmodule];
	}

	/**
	 * Width and height are read unsigned and x and y signed; all four read the row for the active
	 * remap.
	 */
	public final int getFrameWidth(int frame) {
		int remap = getActiveRemap() + 1;
		return frameRects[remap][(frame << 2) + 2] & 0xFFFF;
	}

	public final int getFrameHeight(int frame) {
		int remap = getActiveRemap() + 1;
		return frameRects[remap][(frame << 2) + 3] & 0xFFFF;
	}

	public final int getFrameX(int frame) {
		int remap = getActiveRemap() + 1;
		return frameRects[remap][frame << 2];
	}

	public final int getFrameY(int frame) {
		int remap = getActiveRemap() + 1;
		return frameRects[remap][(frame << 2) + 1];
	}

	/**
	 * Only the first call allocates, so later calls keep the first size; a count of 0 still gets
	 * one slot.
	 */
	private void initActivePalettes(int count) {
		if (activePaletteIndex == null) {
			if (count == 0)
				activePaletteIndex = new int[1];
			else
				activePaletteIndex = new int[count];
		}
	}

	private void setActiveRemap(int remap) {
		if (FeatureFlags.hdTexturesEnabled)
			activePalette = remap;
	}

	public final int[] getAllFrameIndices(int frame) {
		return collectFrameIndices(frame, null, 0, -1);
	}

	private int getImageIndex(int fmodule) {
		return hasFlag(1 << 20) ? imageIndex16[fmodule] & 0xffff
				: imageIndex8[fmodule] & 0xff;
	}

	private int getFModuleFlags(int fmodule) {
		return moduleFlags[fmodule] & 0xff;
	}

	/**
	 * Atlas sprites (extra flag 1<<23) always use image 0, since all modules share one texture.
	 */
	private int getModuleImage(int module) {
		return moduleImages != null
				&& (!hasExtraFlag(1 << 23)) ? (int) moduleImages[module] : 0;
	}

	/**
	 * Sets the same palette index on every image; images with fewer palettes keep their current
	 * one.
	 */
	public final void setPalette(int palette) {
		byte count = imageCount;
		for (int image = 0; image < count; image++)
			setActivePalette(image, palette);
	}

	private int findModuleDataOffset(int module) {
		if (this.moduleDataIndex != null) {
			for (int k = 0; k < this.moduleDataIndex.length; k += 2) {
				if (this.moduleDataIndex[k] == module)
					return this.moduleDataIndex[k + 1];
			}
		}
		return -1;
	}

	/**
	 * With flag 1<<30 each image has its own palette count; otherwise all images share
	 * paletteCount.
	 */
	private int getImagePaletteCount(int image) {
		return hasFlag(1 << 30) ? imagePaletteCount[image]
				: paletteCount;
	}

	/**
	 * For shape modules only. A mirrored module takes its color from image 0's palette at the
	 * stored entry, and the stored image only picks which active palette index to use.
	 */
	private int getModuleColor(int module) {
		int color = 0;
		if ((getModuleType(module) != 0) && (moduleParams != null)) {
			if (hasExtraFlag(1 << 22) && isModuleMirrored(module)) {
				int image = moduleParams[module] & 0xff;
				int entry = (moduleParams[module] >> 8) & 0xff;
				color = ((int[]) getPalette(0, activePaletteIndex[image]))[entry];
			} else
				color = moduleParams[module];
		}
		return color;
	}

	private boolean isModuleMirrored(int module) {
		return moduleMirrored == null ? false : moduleMirrored[module];
	}

	/**
	 * A color counts as transparent when its alpha is zero or its RGB equals 16711935.
	 */
	private static boolean isTransparent(int color) {
		return (color >>> 24 == 0) || ((color & 0xFFFFFF) == 16711935);
	}

	private int getImageWidth(int image) {
		return imageSizes == null ? 0 : (int) imageSizes[image << 1];
	}

	private int getImageHeight(int image) {
		return imageSizes == null ? 0 : (int) imageSizes[(image << 1) + 1];
	}

	/**
	 * Draws a frame's contents under the current transform. A type 1 palette tints through blend
	 * mode 5 with its value, except on GuiNode instances. A cached mesh is used only when it
	 * exists, the frame has no blended module, nothing is recording, there is no tint palette and
	 * no custom blend. When there are several palettes, the mesh's texture is first swapped for
	 * the active palette's. Otherwise each frame module is drawn in order.
	 */
	private void drawFrameImpl(int frame) {
		drawDepth++;
		int palette = getPalette();
		int paletteType = getPaletteType(0, palette);
		int tinted;
		if (paletteType == 1 && !(this instanceof GuiNode)) {
			GlBatch.setBlendMode(5);
			int value = getPaletteValue(0, palette);
			GlBatch.setColor(value >> 16 & 0xff, value >> 8 & 0xff, value & 0xff, GlBatch.alpha);
			tinted = 1;
		} else
			tinted = 0;
		int cached = (cachedShapes != null && cachedShapes[getActiveRemap() + 1][frame] != null ? 1 : 0) & 1
				& (!GLLib.isFlagSet(frameFlags[frame], 16) ? 1 : 0)
				& (!GlBatch.isRecording() ? 1 : 0);
		int useCache = (paletteType != 1 ? 1 : 0) & ((!GlBatch.hasCustomBlend() ? 1 : 0) & cached & 1);
		if (useCache != 0) {
			int current = activePaletteIndex[0];
			MeshBuffer mesh = cachedShapes[getActiveRemap() + 1][frame];
			if (getImagePaletteCount(0) > 1) {
				if (imageCount > 1) {
					int textureIndex = indexOfTexture(mesh.batch.texture);
					mesh.batch.texture = textures[current][textureIndex];
				} else
					mesh.batch.texture = textures[current][0];
			}
			drawCachedShape(cachedShapes[getActiveRemap() + 1][frame]);
			drawDepth--;
		} else {
			GLLib.reportError();
			int moduleTotal = getFrameModuleCount(frame);
			if (moduleTotal > 0) {
				for (int index = 0; index < moduleTotal; index++)
					drawFrameModule(frame, index);
			}
			if (tinted != 0) {
				GlBatch.setBlendMode(0);
				GlBatch.setColor(255, 255, 255, GlBatch.alpha);
			}
			drawDepth--;
		}
	}

	/**
	 * Draws a shape module at the origin in its color. With a color filter and a source name, the
	 * filter for this sprite is set for the call and then restored; a color with alpha bits uses
	 * ARGB, otherwise RGB. Types 247 to 255 map to a gradient, a line, triangles, arcs, a filled
	 * box and an outlined box.
	 */
	private void drawShapeModule(int module) {
		int color = getModuleColor(module);
		ColorFilter previousFilter = null;
		if (GLLib.hasColorFilter() && sourceName != null) {
			previousFilter = GLLib.getCurrentColorFilter();
			GLLib.setColorFilter(GLLib.findColorFilter(sourceName.substring(sourceName.lastIndexOf(47)), sourceId));
			GLLib.setColorRGB(color);
		} else if ((~0xffffff & color) != 0) {
			GLLib.setColorARGB(color);
			previousFilter = null;
		} else
			GLLib.setColorRGB(color);
		int width = getModuleWidth(module);
		int height = getModuleHeight(module);
		switch (getModuleType(module)) {
		case 247: {
			int offset = findModuleDataOffset(module);
			if (offset != -1) {
				int secondColor = this.moduleData[offset] & 0xffff | this.moduleData[offset + 1] << 16 & ~0xffff;
				short mode = this.moduleData[offset + 2];
				float w = width;
				float h = height;
				int steps;
				// Gradient modes 0, 1 and 2 select 4, 8 and 16 steps, and any other mode 32. Fully
				// opaque end colors use the unblended fill.
				if (mode == 0)
					steps = 4;
				else if (mode == 1)
					steps = 8;
				else if (mode == 2)
					steps = 16;
				else
					steps = 32;
				if (color >>> 24 == 255 && secondColor >>> 24 == 255) {
					GLLib.fillGradientRect(0F, 0F, w, h, color, secondColor, steps);
					break;
				}
				GLLib.fillGradientRectBlended(0F, 0F, w, h, color, secondColor, steps);
			}
			break;
		}
		case 248:
			GLLib.drawLine(0F, 0F, width, height);
			break;
		case 249:
		case 250: {
			int offset = findModuleDataOffset(module);
			if (offset != -1) {
				float x1 = this.moduleData[offset];
				float y1 = this.moduleData[offset + 1];
				float x2 = this.moduleData[offset + 2];
				float y2 = this.moduleData[offset + 3];
				if (getModuleType(module) == 250) {
					GLLib.drawLine(0F, 0F, x1, y1);
					GLLib.drawLine(x1, y1, x2, y2);
					GLLib.drawLine(0F, 0F, x2, y2);
					break;
				}
				GLLib.fillTriangle(0F, 0F, x1, y1, x2, y2);
			}
			break;
		}
		case 251:
		case 252: {
			int offset = findModuleDataOffset(module);
			if (offset != -1) {
				short startAngle = this.moduleData[offset];
				short arcAngle = this.moduleData[offset + 1];
				if (getModuleType(module) == 252) {
					GLLib.drawArc(0F, 0F, width, height, startAngle, arcAngle);
					break;
				}
				GLLib.fillArc(0F, 0F, width, height, startAngle, arcAngle);
			}
			break;
		}
		case 254:
			GLLib.fillRect(0F, 0F, width, height);
			break;
		case 255:
			// The outline is drawn one pixel smaller in each direction.
			width--;
			GLLib.drawRect(0F, 0F, width, height - 1);
			break;
		default:
			break;
		}
		if (GLLib.hasColorFilter() && previousFilter != null)
			GLLib.setColorFilter(previousFilter);
	}

	/**
	 * Version 1759 sprites use the builder that reads separate alpha streams.
	 */
	private void buildTexture(int palette, int image, boolean keepIndexed) {
		if (bsVersion == 1759)
			buildTextureWithAlpha(palette, image, keepIndexed);
		else
			buildTextureDefault(palette, image, keepIndexed);
	}

	/**
	 * Builds the texture for one image and palette, only when extra flag 1<<20 is set and the
	 * palette is type 0, and restores the image's active palette afterwards. With keepIndexed it
	 * reuses the texture id of any indexed texture already made for this image. Failing that, it
	 * decodes indices and makes an indexed texture, with the palette widened for edge bleeding
	 * when enabled. Without keepIndexed it decodes ARGB and creates the texture from tempInt.
	 */
	private void buildTextureDefault(int palette, int image, boolean keepIndexed) {
		if (hasExtraFlag(1 << 20) && getPaletteType(image, palette) == 0) {
			int previous = activePaletteIndex[image];
			PushNotifier old = textures[palette][image];
			if (old != null) {
				old.release(hasSharedTexture(old));
				textures[palette][image] = null;
			}
			int width = getImageWidth(image);
			int height = getImageHeight(image);
			setActivePalette(image, palette);
			byte[] data = imageData[image];
			if (keepIndexed) {
				int scan = 0;
				int sharedId;
				while (true) {
					if (scan >= textures.length) {
						sharedId = -1;
						break;
					}
					if (textures[scan] != null && textures[scan][image] != null && textures[scan][image].hasPalette()) {
						sharedId = textures[scan][image].getTextureId();
						break;
					}
					scan++;
				}
				int bleed;
				if (FeatureFlags.edgeBleedEnabled) {
					int[] extended = buildBleedPalette(getPalette(image, palette));
					GLLib.reportError();
					if (extended != null) {
						bleed = 1;
						setPalette(image, palette, extended);
					} else
						bleed = 0;
				} else
					bleed = 0;
				int[] colors = getPalette(image, palette);
				if (sharedId != -1)
					textures[palette][image] = new PushNotifier(sharedId, colors, width, height);
				else if (data != null && decodeImageFlag(image, data, width, height, false)) {
					if (bleed != 0)
						fillTransparentEdges(tempByte, colors, width, height, FeatureFlags.edgeBleedSize);
					textures[palette][image] = new PushNotifier(tempByte, colors, width, height);
				}
			} else if (data != null && decodeImageDefault(image, data, width, height)) {
				if (FeatureFlags.edgeBleedEnabled && GlBatch.isLinearFiltering())
					fillTransparentEdgesInt(tempInt, width, height, FeatureFlags.edgeBleedSize);
				textures[palette][image] = PushNotifier.create(tempInt, width, height);
			}
			setActivePalette(image, previous);
		}
	}

	/**
	 * Works like buildTextureDefault, but the ARGB path decodes pixels and alpha separately. With
	 * no pixel stream (encodeFormat 256) it makes a texture from the alpha bytes alone.
	 */
	private void buildTextureWithAlpha(int palette, int image, boolean keepIndexed) {
		if (hasExtraFlag(1 << 20) && getPaletteType(image, palette) == 0) {
			int previous = activePaletteIndex[image];
			PushNotifier old = textures[palette][image];
			if (old != null) {
				old.release(hasSharedTexture(old));
				textures[palette][image] = null;
			}
			int width = getImageWidth(image);
			int height = getImageHeight(image);
			setActivePalette(image, palette);
			byte[] data = imageData[image];
			if (keepIndexed) {
				int scan = 0;
				int sharedId;
				while (true) {
					if (scan >= textures.length) {
						sharedId = -1;
						break;
					}
					if (textures[scan] != null && textures[scan][image] != null && textures[scan][image].hasPalette()) {
						sharedId = textures[scan][image].getTextureId();
						break;
					}
					scan++;
				}
				int bleed = 0;
				if (FeatureFlags.edgeBleedEnabled) {
					int[] extended = buildBleedPalette(getPalette(image, palette));
					GLLib.reportError();
					if (extended != null) {
						bleed = 1;
						setPalette(image, palette, extended);
					}
				}
				int[] colors = getPalette(image, palette);
				if (sharedId != -1)
					textures[palette][image] = new PushNotifier(sharedId, colors, width, height);
				else if (data != null && decodeImageFlag(image, data, width, height, false)) {
					if (bleed != 0)
						fillTransparentEdges(tempByte, colors, width, height, FeatureFlags.edgeBleedSize);
					textures[palette][image] = new PushNotifier(tempByte, colors, width, height);
				}
			} else if (encodeFormat != 256 || alphaFormat != 160) {
				if (encodeFormat != 256) {
					decodeBuffered(imageData[image], image, 0, 0, width, 0);
					if (alphaFormat != 160)
						decodeAlphaPlane(alphaData[image], image, 0, 0, width, 0);
					if (FeatureFlags.edgeBleedEnabled && GlBatch.isLinearFiltering())
						fillTransparentEdgesInt(getTempInts(null), width, height, FeatureFlags.edgeBleedSize);
					textures[palette][image] = PushNotifier.create(getTempInts(null), width, height);
				} else if (alphaFormat != 160) {
					decodeAlphaPlane(alphaData[image], image, 0, 0, width, 0);
					textures[palette][image] = new PushNotifier(null, getTempBytes(null), width, height, 10497);
				}
			}
			setActivePalette(image, previous);
		}
	}

	/**
	 * Draws a module at its own image position, after swapping in the active remap's module.
	 * Markers draw nothing and shapes go to drawShapeModule. Polygons and rectangles draw from the
	 * texture for the image's active palette, or from texture [0][0] for a type 1 palette.
	 */
	public final void drawModule(int module) {
		if (FeatureFlags.hdTexturesEnabled && activePalette >= 0)
			module = remaps[activePalette][module] & 0xffff;
		float width = getModuleWidth(module);
		float height = getModuleHeight(module);
		if (getModuleType(module) != 0 && getModuleType(module) != 244) {
			if (getModuleType(module) != 253)
				drawShapeModule(module);
		} else {
			int x = getModuleX(module);
			int y = getModuleY(module);
			int image = getModuleImage(module);
			int palette = activePaletteIndex[image];
			PushNotifier texture;
			if (getPaletteType(image, palette) == 1)
				texture = textures[0][0];
			else
				texture = textures[palette][image];
			GlBatch.setRepeat(false);
			if (getModuleType(module) == 244)
				GlBatch.drawPolygon(texture, polyPoints[module]);
			else
				GlBatch.drawTexture(texture, x, y, (int) width, (int) height, 0F, 0F, 0);
		}
	}

	/**
	 * Frees the capture's mesh; findFreeCapture then hands the emptied slot to the next capture.
	 */
	public final void releaseCapture(int i) {
		cachedDisplayLists.get(i).release();
	}

	/**
	 * Frees all textures and meshes and drops the structural arrays. Drawing reads those arrays,
	 * so no draw may follow this call.
	 */
	public final void release() {
		if (textures != null) {
			for (int i = 0; i < textures.length; i++) {
				if (textures[i] != null) {
					for (int k = 0; k < textures[i].length; k++) {
						if (textures[i][k] != null) {
							textures[i][k].release(false);
							textures[i][k] = null;
						}
					}
				}
			}
		}
		if (cachedDisplayLists != null) {
			for (int i = 0; i < cachedDisplayLists.size(); i++)
				cachedDisplayLists.get(i).release();
			cachedDisplayLists = null;
		}
		if (cachedShapes != null) {
			for (int i = 0; i < cachedShapes.length; i++) {
				for (int k = 0; k < cachedShapes[i].length; k++) {
					if (cachedShapes[i][k] != null)
						cachedShapes[i][k].release();
				}
			}
			cachedShapes = null;
		}
		moduleMinY16 = null;
		moduleMinX16 = null;
		moduleMinX8 = null;
		moduleMinY8 = null;
		moduleWidth16 = null;
		moduleHeight16 = null;
		moduleWidth8 = null;
		moduleHeight8 = null;
		imageIndex16 = null;
		imageIndex8 = null;
		frameModuleCount16 = null;
		frameModuleCount8 = null;
		animFrameIds16 = null;
		animFrameIds8 = null;
		animIds16 = null;
		animIds8 = null;
		frameFirstModule = null;
		frameRects = null;
		frameCrop8 = null;
		frameCrop16 = null;
		frameCropOffsets = null;
		animFrameStart = null;
		remaps = null;
		remapOffset8 = null;
		remapOffset16 = null;
		palettes = null;
	}

	/** 0: the renderer's transform places frames; otherwise frames are placed by the sprite. */
	private int renderMode;

	public final int getRenderMode() {
		return renderMode;
	}

	/**
	 * Same as beginCapture, returning the slot index.
	 */
	public final int beginBatch() {
		return beginCapture();
	}

	public final void endBatch() {
		endCapture();
	}

	/** Drops the shared decode buffers (they are made again on the next load). */
	public static void clearCache() {
		releaseTempInt();
		releaseTempShort();
		releaseTempByte();
	}

	public static void releaseDecodeBuffer() {
		releaseTempByte();
	}

	public static void releasePixelBuffer() {
		releaseTempInt();
	}

	public static void releaseTransformBuffer() {
		releaseTempShort();
	}

	public final void paintFrame(int frame, float x, float y) {
		drawFrame(frame, x, y);
	}

	public final int getPaletteCount() {
		return paletteCount;
	}

	/** Frame id of an animation frame. */
	public final int getFrame(int anim, int aframe) {
		return getAnimFrameId(anim, aframe);
	}

	/** Number of frames of an animation. */
	public final int getAnimId(int anim) {
		return getAnimFrameCount(anim);
	}

	/** Rectangle (x, y, w, h) of an animation frame placed at (x, y). */
	public final void getAnimFrameRect(int[] rect, int anim, int aframe, int x, int y) {
		getFrameRect(anim, aframe, 0, rect, false);
		rect[0] += x;
		rect[1] += y;
	}

	public final void getFrameBounds(int[] rect, int frame, int x, int y) {
		measureFrameSimple(rect, frame, x, y);
	}

	public final void getFrameBounds(int[] rect, int frame, float x, float y, float sx, float sy, float rotation,
			boolean fromModules) {
		measureFrame(rect, frame, x, y, sx, sy, rotation, fromModules);
	}

	/** Module rectangle in its image: x, y, width, height. */
	public final int[] getModuleRect(int module) {
		return new int[] { getModuleX(module), getModuleY(module), getModuleWidth(module), getModuleHeight(module) };
	}

	/** Collision area of a frame: its bounding rectangle (x, y, w, h) at the origin. */
	/** The frame's collision shape: its rectangle as 4 corner points (x, y pairs), for Log2.hitTestPixel. */
	public final int[] getCollisionData(int frame, int index, int[] buffer) {
		if (buffer == null || buffer.length < 8)
			buffer = new int[8];
		measureFrameSimple(buffer, frame, 0, 0);
		// Turns the frame's bounds into four corners clockwise from top-left, so bounds (2, 3, 10,
		// 5) give 2, 3, 12, 3, 12, 8, 2, 8.
		int x = buffer[0], y = buffer[1], r = x + buffer[2], b = y + buffer[3];
		buffer[2] = r; buffer[3] = y; buffer[4] = r; buffer[5] = b; buffer[6] = x; buffer[7] = b;
		return buffer;
	}

	/**
	 * Always four corner points, matching what getCollisionData writes.
	 */
	public final int getCollisionSize(int frame, int index) {
		return 4;
	}

	/** Draws a frame stretched to width x height at (x, y). */
	public final void drawRegion(int frame, float x, float y, float width, float height) {
		// Scales the frame to fill width by height using its measured bounds. A 20-wide frame
		// drawn 60 wide gets scale 3 × unitScale, and a zero size is treated as 1.
		measureFrameSimple(boundsBuf, frame, 0, 0);
		float frameWidth = boundsBuf[2] == 0 ? 1F : boundsBuf[2];
		float frameHeight = boundsBuf[3] == 0 ? 1F : boundsBuf[3];
		drawFrameTransformed(frame, x, y, width * GLLib.unitScale / frameWidth, height * GLLib.unitScale / frameHeight, 0F);
	}

	public final void getFrameRect(int[] rect, int frame, int x, int y) {
		measureFrameSimple(rect, frame, x, y);
	}

	public final void drawFrame(int frame, int x, int y, int flags, int anchor) {
		drawFrame(frame, (float) x, (float) y);
	}

	public final void drawFrame(int anim, int aframe, int x, int y, float sx, float sy, float rotation) {
		drawAnimFrame(anim, aframe, x, y, sx, sy, rotation);
	}

	public final int getFrameCount(int anim) {
		return getAnimFrameCount(anim);
	}

	public final void paintFrame(int frame, float x, float y, float sx, float sy, float rotation) {
		drawFrameTransformed(frame, x, y, sx, sy, rotation);
	}

	public final void paintFrame(int frame, int x, int y, int flags, int anchor) {
		drawFrame(frame, (float) x, (float) y);
	}

	public final void fillFrameRect(int[] rect, int anim, int aframe, int x, int y) {
		getAnimFrameRect(rect, anim, aframe, x, y);
	}

	public final void draw(int[] rect, int anim, int aframe, int x, int y) {
		getAnimFrameRect(rect, anim, aframe, x, y);
	}

	/** Lets go of capture i (before it is captured again). */
	public final void select(int i) {
		releaseCapture(i);
	}
}
