/*
 * Builds GLES20 textures from a palette plus index bytes, an ARGB int array, a BitmapImage or an
 * existing texture name, and frees them. The int-array constructor picks the stored size,
 * optionally padding the image with zeros to power-of-two dimensions through padPixels, then
 * chooses one upload path from FeatureFlags and GlBatch.getTextureFormatMode(). The 16-bit paths
 * pack pixels into shared scratch buffers from Image, and the 32-bit path swaps red and blue in
 * place first. Palette textures come from uploadPalette as a 256-by-1 row, and release deletes the
 * textures that were created.
 */
package com.solsatra.gllib.tilemap;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.geometry.GlBatch;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.lcdui.BitmapImage;

public final class PushNotifier {
	/**
	 * Source image size; textureWidth and textureHeight below hold the allocated size, which is
	 * larger when the image was padded.
	 */
	public int width;
	public int height;
	public int textureWidth;
	public int textureHeight;
	private int[] textureId;
	public int[] paletteTextureId;
	public int textureTarget = 3553;
	public int pixelFormat = 6408;
	private FrameBufferHolder releaseListener;
	private static int invalidHandle;

	static {
		invalidHandle = -1;
	}

	/**
	 * Creates no GL texture and marks both texture sizes as -1.
	 */
	public PushNotifier() {
		this.textureWidth = -1;
		this.textureHeight = -1;
	}

	/**
	 * Reuses an existing texture name instead of generating one; only the palette texture is
	 * created here.
	 */
	public PushNotifier(int textId, final int[] palette, int textWidth, int textHeight) {
		GLLib.log("-----------------------Create image--------------------------", "OPEN_GL", 3);
		GLES20.glActiveTexture(33984);
		this.textureId = new int[1];
		this.textureId[0] = textId;
		this.width = textWidth;
		this.textureWidth = textWidth;
		this.height = textHeight;
		this.textureHeight = textHeight;
		this.uploadPalette(palette);
	}

	/**
	 * Reads the bitmap into Image's shared int buffer and uploads it through a temporary instance
	 * whose texture name array and sizes are then taken over; its palette and pixel format are not
	 * copied.
	 */
	public PushNotifier(final BitmapImage image) {
		final Bitmap nativeBitmap = image.getBitmap();
		final int width = nativeBitmap.getWidth();
		final int height = nativeBitmap.getHeight();
		final int[] pixels = Image.getTempInts(null);
		nativeBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		final PushNotifier texture = new PushNotifier(pixels, width, height);
		this.textureId = texture.textureId;
		this.width = texture.width;
		this.height = texture.height;
		this.textureWidth = texture.textureWidth;
		this.textureHeight = texture.textureHeight;
	}

	public PushNotifier(final byte[] indices, final int[] palette, int textWidth, int textHeight) {
		GLLib.log("-----------------------Create image--------------------------", "OPEN_GL", 3);
		boolean debugMode = FeatureFlags.debugMode;
		this.textureId = new int[1];
		this.width = textWidth;
		this.textureWidth = textWidth;
		this.height = textHeight;
		this.textureHeight = textHeight;
		GLES20.glActiveTexture(33984);
		GLES20.glGenTextures(1, this.textureId, 0);
		// The texture must be bound before the parameter and image calls that follow, because
		// those calls act on the bound texture.
		GlBatch.bindTexture(0, this, true);
		GLES20.glTexParameteri(3553, 10242, 33071);
		GLES20.glTexParameteri(3553, 10243, 33071);
		GLES20.glTexParameteri(3553, 10241, 9728);
		GLES20.glTexParameteri(3553, 10240, 9728);
		// The index bytes are sent unpadded, so indices must hold at least textureWidth times
		// textureHeight bytes.
		GLES20.glTexImage2D(3553, 0, 6409, this.textureWidth, this.textureHeight, 0, 6409, 5121,
				ByteBuffer.wrap(indices));
		this.uploadPalette(palette);
	}

	public PushNotifier(final int[] pixels, final int width, final int height) {
		this(pixels, null, width, height, 10497);
	}

	// copies the source rows into a larger buffer, filling the extra columns and rows with zeros
	private static final void padPixels(final int[] src, final int[] dst, final int width,
			final int height, final int textureWidth, final int textureHeight) {
		final int padding = textureWidth - width;
		final int[] blank = new int[textureWidth];
		int srcPos = 0;
		int dstPos = 0;
		for (int i = 0; i < height; ++i) {
			GLLib.arraycopy(src, srcPos, dst, dstPos, width);
			GLLib.arraycopy(blank, 0, dst, dstPos + width, padding);
			srcPos += width;
			dstPos += textureWidth;
		}
		for (int end = textureWidth * textureHeight; dstPos < end; dstPos += textureWidth) {
			GLLib.arraycopy(blank, 0, dst, dstPos, textureWidth);
		}
	}

	public PushNotifier(int[] pixels, final byte[] luminance, int width, int height,
			int textureWidth) {
		this.textureId = new int[1];
		GLLib.log("-----------------------Create image--------------------------", "OPEN_GL", 3);
		this.width = width;
		this.height = height;
		this.textureTarget = 3553;
		GLES20.glGenTextures(1, this.textureId, 0);
		GlBatch.bindTexture(0, this, true);
		GLES20.glTexParameterf(3553, 10242, 10497.0f);
		GLES20.glTexParameterf(3553, 10243, 10497.0f);
		GLES20.glTexParameterf(3553, 10241, (float) (GlBatch.isLinearFiltering() ? 9729 : 9728));
		GLES20.glTexParameterf(3553, 10240, (float) (GlBatch.isLinearFiltering() ? 9729 : 9728));
		// Padding applies only when either dimension differs from GLUtil.nextPowerOfTwo of itself;
		// luminance data is never padded.
		if (FeatureFlags.padToPowerOfTwo
				&& (width != GLUtil.nextPowerOfTwo(width) || height != GLUtil.nextPowerOfTwo(height))) {
			final int potWidth = GLUtil.nextPowerOfTwo(width);
			final int potHeight = GLUtil.nextPowerOfTwo(height);
			if (pixels != null) {
				// Once padded, pixels points at Image's scratch buffer, so the later in-place
				// edits no longer touch the caller's array.
				final int[] padded = Image.getTempInts(pixels);
				padPixels(pixels, padded, width, height, potWidth, potHeight);
				pixels = padded;
			}
			this.textureWidth = potWidth;
			this.textureHeight = potHeight;
		} else {
			this.textureWidth = width;
			this.textureHeight = height;
		}
		final int count = this.textureWidth * this.textureHeight;
		// With neither pixels nor luminance, storage is allocated with no data, for later filling.
		if (pixels == null) {
			if (luminance == null) {
				GLES20.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0,
						6408, 5121, null);
			} else {
				GLES20.glTexImage2D(3553, 0, 6409, this.textureWidth, this.textureHeight, 0,
						6409, 5121, ByteBuffer.wrap(luminance));
				// pixelFormat changes only on this path; every other path keeps the default.
				this.pixelFormat = 6409;
			}
		} else if (FeatureFlags.use16BitTextures && GlBatch.getTextureFormatMode() == 2) {
			this.uploadDithered(pixels);
		} else if (FeatureFlags.use16BitTextures && GlBatch.getTextureFormatMode() == 1) {
			this.uploadShort5551(pixels, count);
		} else if (FeatureFlags.use16BitTextures && GlBatch.getTextureFormatMode() == 0) {
			this.uploadShort4444(pixels, count);
		} else {
			for (int i = 0; i < count; ++i) {
				final int pixel = pixels[i];
				// swap the red and blue channels
				pixels[i] = (~0xFF00FF & pixel) | (pixel & 0xFF) << 16 | (pixel >> 16 & 0xFF);
			}
			GLES20.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0, 6408,
					5121, IntBuffer.wrap(pixels));
		}
	}

	public static PushNotifier create(final int[] pixels, final int width, final int height) {
		return new PushNotifier(pixels, width, height);
	}

	/**
	 * Builds the palette lookup row, swapping each entry like the pixel path; a palette shorter
	 * than 256 leaves zero entries, and a longer one throws ArrayIndexOutOfBoundsException.
	 */
	private void uploadPalette(int[] palette) {
		this.paletteTextureId = new int[1];
		GLES20.glGenTextures(1, this.paletteTextureId, 0);
		GlBatch.bindPalette(0, this);
		GLES20.glTexParameteri(3553, 10242, 33071);
		GLES20.glTexParameteri(3553, 10243, 33071);
		GLES20.glTexParameteri(3553, 10241, 9728);
		GLES20.glTexParameteri(3553, 10240, 9728);
		final int[] colors = new int[256];
		for (int i = 0; i < palette.length; ++i) {
			final int color = palette[i];
			// swap the red and blue channels
			colors[i] = (~0xFF00FF & color) | (color & 0xFF) << 16 | (color >> 16 & 0xFF);
		}
		GLES20.glTexImage2D(3553, 0, 6408, 256, 1, 0, 6408, 5121, IntBuffer.wrap(colors));
	}

	// reduces to RGBA5551 with error diffusion over a buffer bordered by one pixel on each side
	private void uploadDithered(final int[] pixels) {
		// Each cell holds four ints, one per channel, with color scaled to 12 bits; the one-pixel
		// border lets error spread past edges without bounds checks, and border cells are never
		// read back.
		final int[] work = new int[(this.textureWidth + 2) * 4 * (this.textureHeight + 2)];
		final short[] packed = Image.getTempShortBuffer(null);
		for (int y = 0; y < this.textureHeight; ++y) {
			for (int src = y * this.textureWidth, row = (y + 1) * (this.textureWidth + 2), x = 0; x < this.textureWidth; ++x) {
				final int pos = x + 1 + row << 2;
				final int pixel = pixels[src + x];
				work[pos] = (pixel >> 16 & 0xFF) << 4;
				work[pos + 1] = (pixel >> 8 & 0xFF) << 4;
				work[pos + 2] = (pixel & 0xFF) << 4;
				work[pos + 3] = pixel >>> 24;
			}
		}
		// Rows run top to bottom and left to right, so each pixel's error reaches neighbors that
		// have not yet been quantized, in weights of 7, 3, 5 and 1 sixteenths.
		for (int stride = this.textureWidth + 2 << 2, belowLeft = stride - 4, belowRight = stride + 4, y = 0; y < this.textureHeight; ++y) {
			for (int row = (y + 1) * (this.textureWidth + 2), x = 0; x < this.textureWidth; ++x) {
				final int pos = x + 1 + row << 2;
				final int red = work[pos];
				final int green = work[pos + 1];
				final int blue = work[pos + 2];
				// Clearing the low 7 bits keeps the top 5 of 12 bits; for example, red 19 scales
				// to 304, rounds to 256, and passes 48 on, giving the right neighbor 21.
				work[pos] = (red & 0xFFFFFF80);
				work[pos + 1] = (green & 0xFFFFFF80);
				work[pos + 2] = (blue & 0xFFFFFF80);
				final int errorRed = red - work[pos];
				final int errorGreen = green - work[pos + 1];
				final int errorBlue = blue - work[pos + 2];
				work[pos + 4] += errorRed * 7 / 16;
				work[pos + 1 + 4] += errorGreen * 7 / 16;
				work[pos + 2 + 4] += errorBlue * 7 / 16;
				work[pos + belowLeft] += errorRed * 3 / 16;
				work[pos + 1 + belowLeft] += errorGreen * 3 / 16;
				work[pos + 2 + belowLeft] += errorBlue * 3 / 16;
				work[pos + stride] += errorRed * 5 / 16;
				work[pos + 1 + stride] += errorGreen * 5 / 16;
				work[pos + 2 + stride] += errorBlue * 5 / 16;
				work[pos + belowRight] += errorRed / 16;
				work[pos + 1 + belowRight] += errorGreen / 16;
				work[pos + 2 + belowRight] += errorBlue / 16;
				// Clamping to 0 through 4095 keeps the later shift by 7 within 0 to 31.
				if (work[pos] < 0) {
					work[pos] = 0;
				} else if (work[pos] > 4095) {
					work[pos] = 4095;
				}
				if (work[pos + 1] < 0) {
					work[pos + 1] = 0;
				} else if (work[pos + 1] > 4095) {
					work[pos + 1] = 4095;
				}
				if (work[pos + 2] < 0) {
					work[pos + 2] = 0;
				} else if (work[pos + 2] > 4095) {
					work[pos + 2] = 4095;
				}
			}
		}
		for (int y = 0; y < this.textureHeight; ++y) {
			for (int dst = y * this.textureWidth, row = (y + 1)
					* (this.textureWidth + 2), x = 0; x < this.textureWidth; ++x) {
				final int pos = x + 1 + row << 2;
				final int red = work[pos] >> 7;
				final int green = work[pos + 1] >> 7;
				final int blue = work[pos + 2] >> 7;
				// Alpha was stored unscaled, so shifting by 7 gives 1 only for alpha 128 or more.
				final int alpha = work[pos + 3] >> 7;
				// Red fills bits 11 to 15, green 6 to 10, blue 1 to 5, and alpha bit 0; 256 red
				// becomes 2 in the red field.
				packed[dst + x] = (short) (alpha | (red << 11 | green << 6 | blue << 1));
			}
		}
		GLES20.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0, 6408,
				32820, ShortBuffer.wrap(packed));
	}

	/**
	 * Takes the raw ARGB order without the red-blue swap, keeping each byte's high nibble;
	 * 0xFF112233 packs to 0x123F.
	 */
	private void uploadShort4444(final int[] pixels, final int count) {
		final short[] packed = Image.getTempShortBuffer(null);
		for (int i = 0; i < count; ++i) {
			final int pixel = pixels[i];
			packed[i] = (short) ((short) ((short) ((short) ((pixel >> 4 & 0xF) << 4)
					| (short) (pixel >> 12 & 0xF) << 8) | (short) (pixel >> 20 & 0xF) << 12) | (short) (pixel >> 28 & 0xF));
		}
		GLES20.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0, 6408,
				32819, ShortBuffer.wrap(packed));
	}

	private void uploadShort5551(final int[] pixels, final int count) {
		final short[] packed = Image.getTempShortBuffer(null);
		for (int i = 0; i < count; ++i) {
			final int pixel = pixels[i];
			// The alpha bit is set when the top five alpha bits exceed 1, meaning alpha 16 or
			// more, a lower threshold than the dithered path uses.
			final int alpha = pixel >> 27 & 0x1F;
			final int red = pixel >> 19 & 0x1F;
			final int green = pixel >> 11 & 0x1F;
			final int blue = pixel >> 3 & 0x1F;
			short alphaBit = (short) (alpha > 1 ? 1 : 0);
			short color = (short) ((blue << 1) | (red << 11) | (green << 6));
			packed[i] = (short) (alphaBit | color);
		}
		GLES20.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0, 6408,
				32820, ShortBuffer.wrap(packed));
	}

	public boolean hasPalette() {
		return this.paletteTextureId != null;
	}

	public int getTextureId() {
		boolean debugMode = FeatureFlags.debugMode;
		return this.textureId[0];
	}

	/**
	 * keepTexture leaves the main texture alive, while a palette texture, if present, is always
	 * deleted.
	 */
	public void release(final boolean keepTexture) {
		if (!keepTexture) {
			GLES20.glDeleteTextures(1, this.textureId, 0);
		}
		if (this.hasPalette()) {
			GLES20.glDeleteTextures(1, this.paletteTextureId, 0);
		}
		if (this.releaseListener != null) {
			this.releaseListener.release();
		}
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}
}
