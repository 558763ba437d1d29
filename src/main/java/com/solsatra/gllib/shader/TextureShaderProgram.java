/*
 * Builds a GL program for textured geometry and draws one indexed triangle batch with it. The
 * constructor compiles and links like the color program and caches the position, UV, tint and
 * projection locations. draw takes its state from the MeshBuffer or from GlBatch's client-side
 * arrays and binds the batch texture. When the texture has a palette it also sets the palette and
 * size uniforms. It then points the UV attribute just past the positions in each vertex.
 */
package com.solsatra.gllib.shader;

import android.opengl.GLES20;

import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.geometry.MeshBuffer;
import com.solsatra.gllib.geometry.Snapshot;
import com.solsatra.gllib.tilemap.PushNotifier;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class TextureShaderProgram implements ShaderProgram{

	/** Handle of the linked shader program, -1 if it could not be built. */
	private int program;

	/** Color Parameter */
	private int fxColorLocation;
	
	/** Location of the multiplication matrix. */
	private int projectionMatrixLocation;
	
	/** Attributes **/
	private int positionLocation;
	private int uvLocation;	
	
	/// Constructors
	public TextureShaderProgram(String vertexProgram, String fragmentProgram) {
		
		// program stays -1 if either shader fails to compile.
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
		// GL returns -1 for names the linked program does not use.
		positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
		uvLocation = GLES20.glGetAttribLocation(program, "vUV");		
		fxColorLocation = GLES20.glGetUniformLocation(program, "fxColor");			
		projectionMatrixLocation = GLES20.glGetUniformLocation(program, "projectionMatrix");
	}				

	/** Draw MeshBuffer with given Projection matrix  */
	@Override
	public final void draw(MeshBuffer meshBuffer, float[] projectionMatrix, final RenderSurface renderSurface) {
		
		Snapshot state;
		
		if ( meshBuffer != null)
			state = meshBuffer.batch;
		else
			state = GlBatch.getState();
		
		// Tint channels map from 0..255 to 0..1, e.g. 255 gives 1.0.
		float r = (float)GlBatch.tintR / 255.0f;
		float g = (float)GlBatch.tintG / 255.0f;
		float b = (float)GlBatch.tintB / 255.0f;
		float a = (float)GlBatch.tintA / 255.0f;
		
		// Byte stride as in the color program: frameIndex floats of 4 bytes each.
		final int stride = state.frameIndex * Float.SIZE / 8;
		
		FloatBuffer iS = GlBatch.getVertexBuffer();
		ShortBuffer iF = GlBatch.getIndexBuffer();

		// With no indices everything is skipped, including GlBatch.release.
		if ( state.frameCount > 0 ) {
			
			// Add program to OpenGL environment
			GlBatch.useProgram( program );		
			
			GLES20.glEnableVertexAttribArray(positionLocation);

			if ( meshBuffer == null ) {
				GlBatch.unbindBuffers();
				// Client-side path: the pointer reads from GlBatch's vertex buffer, with loopEnd
				// position components.
				GLES20.glVertexAttribPointer(positionLocation, state.loopEnd, GLES20.GL_FLOAT, false, stride, iS );
			} else {
				GlBatch.bindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.bufferIds[0]);
				GlBatch.bindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshBuffer.bufferIds[1]);				
				GLES20.glVertexAttribPointer(positionLocation, state.loopEnd, GLES20.GL_FLOAT, false, stride, 0);
			}
			

			// Skipped when the linked shader has no active fxColor.
			if ( fxColorLocation != -1 )
				GLES20.glUniform4f(fxColorLocation, r, g, b, a);	
			GLES20.glUniformMatrix4fv(projectionMatrixLocation, 1, false, projectionMatrix, 0);
			
			// Set the active texture unit to texture unit 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);		

			// Bind the texture to texture unit 0.
			PushNotifier texture1 = state.texture;
			// The batch texture always goes to unit 0.
			GlBatch.bindTexture(0, texture1);			

			// Palette textures are also bound on unit 1, and both samplers are pointed at units 0
			// and 1 on every draw.
			if ( state.texture.hasPalette() ) {
				PushNotifier texturePalette = texture1;
				GlBatch.bindTextureFast(1, texturePalette);
				
				// width and height are looked up on every draw and set only when the shader
				// declares both.
				if ( GlBatch.isWideVertices() ) {
					int widthParam = GLES20.glGetUniformLocation(program, "width");
					int heightParam = GLES20.glGetUniformLocation(program, "height");
					if ( widthParam != -1 && heightParam != -1 ) {
						GLES20.glUniform1f(widthParam, state.texture.textureWidth);
						GLES20.glUniform1f(heightParam, state.texture.textureHeight);
					}
				}
				
		        
				GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "textureSampler"), 0); // Texture unit 0 is for base images.
				GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "paletteSampler"), 1); // Texture unit 1 is for the palette.
			}
			
			
			GLES20.glEnableVertexAttribArray(uvLocation);
			
			if ( meshBuffer == null ) {				
				// UVs start after the loopEnd position floats. flags*2 normalized unsigned shorts
				// are read, so 65535 becomes 1.0, and flags 1 gives a 2-component UV.
				iS.position(state.loopEnd);
				GLES20.glVertexAttribPointer(uvLocation, state.flags * 2, GLES20.GL_UNSIGNED_SHORT, true, stride, (Buffer) iS);
				// Always triangles here, whatever loopStart holds.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, state.frameCount, GLES20.GL_UNSIGNED_SHORT, iF);
			} else {				
				// The UV offset is given in bytes, e.g. loopEnd 3 gives 12.
				GLES20.glVertexAttribPointer(uvLocation, state.flags * 2, GLES20.GL_UNSIGNED_SHORT, true, stride, state.loopEnd * Float.SIZE / 8);			
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, state.frameCount, GLES20.GL_UNSIGNED_SHORT, 0);
			}
			
			// Both arrays are disabled so later programs start with none enabled.
			GLES20.glDisableVertexAttribArray(uvLocation);
			GLES20.glDisableVertexAttribArray(positionLocation);
			
			GlBatch.release();
			
		}
		
	}

}
