/*
 * Holds GL framebuffer and renderbuffer ids with a texture; release deletes one framebuffer and,
 * when present, one renderbuffer.
 */
package com.solsatra.gllib.tilemap;

import android.opengl.GLES20;

public final class FrameBufferHolder
{
	public int[] framebufferIds;
	private int[] renderbufferIds;
	public PushNotifier texture;

	public final void release()
	{
		GLES20.glDeleteFramebuffers(1, this.framebufferIds, 0);
		if (this.renderbufferIds != null)
		{
			GLES20.glDeleteRenderbuffers(1, this.renderbufferIds, 0);
		}
	}
}
