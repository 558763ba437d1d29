/*
 * Builds a GL program from a vertex and a fragment source and draws untextured, per-vertex-colored
 * geometry with it. The constructor compiles both sources through ShaderManager.compileShader,
 * links them and caches the attribute and uniform locations. draw reads batch state from the given
 * MeshBuffer, or from GlBatch's client-side arrays when it is null. It then points the position
 * and color attributes into the interleaved vertices, sets the tint and projection uniforms and
 * issues one indexed draw.
 */
package com.solsatra.gllib.shader;

import android.opengl.GLES20;

import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.geometry.MeshBuffer;
import com.solsatra.gllib.geometry.Snapshot;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class ColorShaderProgram implements ShaderProgram {	
	
	/** Handle of the linked shader program, -1 if it could not be built. */
	private int program;

	/** Color fixed parameter */
	private int fxColorLocation;

	/** Location of the multiplication matrix. */
	private int projectionMatrixLocation;
	
	/** Attributes **/
	private int positionLocation;
	private int colorLocation;

	/// Constructors
	public ColorShaderProgram(String vertexProgram, String fragmentProgram) {
		
		// program stays -1 unless both shaders compile, since compileShader returns -1 on failure.
		program = -1;
		int iVertexShader = ShaderManager.compileShader(GLES20.GL_VERTEX_SHADER, vertexProgram);
		int iFragmentShader = ShaderManager.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentProgram);
		if (iVertexShader != -1 && iFragmentShader != -1) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, iVertexShader);
			GLES20.glAttachShader(program, iFragmentShader);
			GLES20.glLinkProgram(program);
		}

		// Look up attribute and uniform locations.
		GlBatch.useProgram(program);
		// Lookups run after the program is bound; GL returns -1 for any name the linked program
		// does not use.
		positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
		colorLocation = GLES20.glGetAttribLocation(program, "vColor");
		fxColorLocation = GLES20.glGetUniformLocation(program, "fxColor");
		projectionMatrixLocation = GLES20.glGetUniformLocation(program, "projectionMatrix");
	}				

	/** Draw MeshBuffer with given Projection matrix */
	@Override
	public final void draw(MeshBuffer meshBuffer, float[] projectionMatrix, final RenderSurface renderSurface) {
		
		Snapshot state;
		if ( meshBuffer != null)
			state = meshBuffer.batch;
		else
			state = GlBatch.getState();
		
		// Tint channels map from 0..255 to 0..1, e.g. 128 gives about 0.502.
		float r = (float)GlBatch.tintR / 255.0f;
		float g = (float)GlBatch.tintG / 255.0f;
		float b = (float)GlBatch.tintB / 255.0f;
		float a = (float)GlBatch.tintA / 255.0f;
	
		// Stride in bytes is frameIndex floats of 4 bytes each, e.g. frameIndex 3 gives 12.
		final int stride = state.frameIndex * Float.SIZE / 8;

		FloatBuffer iS = GlBatch.getVertexBuffer();
		ShortBuffer iF = GlBatch.getIndexBuffer();
		
		// With no indices nothing is bound or drawn, and GlBatch.release is not called.
		if ( state.frameCount > 0 ) {
			
			GlBatch.useProgram( program );
			GLES20.glEnableVertexAttribArray(positionLocation);
			
			if ( meshBuffer == null ) {
				GlBatch.unbindBuffers();
				// Buffers are unbound so the pointer is read from GlBatch's client vertex buffer;
				// loopEnd is the number of position components.
				GLES20.glVertexAttribPointer(positionLocation, state.loopEnd, GLES20.GL_FLOAT, false, stride, iS);
			} else {
				GlBatch.bindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.bufferIds[0]);
				GlBatch.bindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshBuffer.bufferIds[1]);				
				GLES20.glVertexAttribPointer(positionLocation, state.loopEnd, GLES20.GL_FLOAT, false, stride, 0);
			}
				
			GLES20.glUniform4f(fxColorLocation, r, g, b, a);
			GLES20.glUniformMatrix4fv(projectionMatrixLocation, 1, false, projectionMatrix, 0);
			
			GLES20.glEnableVertexAttribArray(colorLocation);
			
			if ( meshBuffer == null ) {
				// Color follows the loopEnd position floats in each vertex, so the buffer position
				// is moved there first. Four normalized unsigned bytes fill one float slot, so 255
				// reads as 1.0.
				iS.position(state.loopEnd);
				GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_UNSIGNED_BYTE, true, stride, (Buffer) iS);
				// loopStart 0 draws lines and any other value draws triangles; frameCount is the
				// number of 16-bit indices.
				GLES20.glDrawElements((state.loopStart == 0) ? GLES20.GL_LINES:GLES20.GL_TRIANGLES, state.frameCount, GLES20.GL_UNSIGNED_SHORT, (Buffer) iF);				
			} else {
				// The color offset is given in bytes here, e.g. loopEnd 2 gives 8.
				GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_UNSIGNED_BYTE, true, stride, state.loopEnd * Float.SIZE / 8);
				GLES20.glDrawElements((state.loopStart == 0) ? GLES20.GL_LINES:GLES20.GL_TRIANGLES, state.frameCount, GLES20.GL_UNSIGNED_SHORT, 0);
			}
			
			// Both arrays are disabled so the next program starts with none enabled.
			GLES20.glDisableVertexAttribArray(colorLocation);
			GLES20.glDisableVertexAttribArray(positionLocation);		

			GlBatch.release();
		}
	}

}
