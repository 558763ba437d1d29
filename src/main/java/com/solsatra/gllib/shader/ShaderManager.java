/*
 * Loads shader sources packed into one resource and compiles each blend-mode and texture-kind
 * combination into a table of ShaderProgram objects, then picks one per batch. loadShaders must
 * run first, on a thread with a current GL context, because it reads the renderer string and the
 * program constructors call back into compileShader. getShader then indexes the table by GlBatch's
 * blend mode and the batch's kind. compileShader runs a small line-based #define/#ifdef filter
 * before handing the source to GL.
 */
package com.solsatra.gllib.shader;

import android.opengl.GLES20;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.geometry.Snapshot;
import com.solsatra.gllib.settings.FeatureFlags;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ShaderManager {

	/**
	 * Sources kept in resource order and referenced by index when the programs are built.
	 */
	private static String shaderSources[];
	private static boolean initialized = false;
	
	/** Shaders to use, depending on state, will be populated at init */	
	private static ShaderProgram shaders[][];
	
	
	
	/** True once loadShaders has built the shader table. */
	public static boolean isLoaded() {
		return shaders != null;
	}

	/** Loads all shaders */
	public static void loadShaders() {
		
		try {
			InputStream inputStream = GLLib.getResourceAsStream("/shaders");

			if (inputStream == null) {
				GLLib.log("GLLib's file \"" + "shaders" + "\"" + " wasn't found in pack", "", 6);
			} else {
				DataInputStream dataStream = new DataInputStream(inputStream);
				// Resource layout is an int count, then count int offsets, then all source bytes;
				// the offsets are relative to the start of those bytes.
				int size = dataStream.readInt();
				int offsets[] = new int[size];
				shaderSources = new String[size];
				int i;
				for (i = 0; i < size; i++) {
					offsets[i] = dataStream.readInt();
				}
				// Reads everything after the offset table as one block.
				byte[] data = new byte[inputStream.available()];
				inputStream.read(data);
				for (i = 0; i < size; i++) {
					int length;
					// Each source runs to the next offset and the last one runs to the end. For
					// example, size 2 with offsets 0 and 40 over 100 bytes gives lengths 40 and
					// 60.
					if (i < size - 1) {
						length = offsets[i + 1] - offsets[i];
					} else {
						length = data.length - offsets[i];
					}
					// Bytes are decoded with the platform default charset.
					shaderSources[i] = new String(data, offsets[i], length);
				}
				
				dataStream.close();
				inputStream.close();
			}
		} catch (IOException e) {
			GLLib.handleIOException();
		}
		
		// Create the shader programs

		
		final String glRenderer = GLES20.glGetString( GLES20.GL_RENDERER ).toLowerCase();
		String defines = "";
		// Substring match on the lowercased renderer name: mali adds INDEX_SHIFT, powervr adds
		// PRECISION_HP and tegra adds both. Only the first match applies.
		if ( glRenderer.indexOf("mali") != -1 ) {
			defines += "#define INDEX_SHIFT\n";
		} else if ( glRenderer.indexOf("powervr") != -1 ) {
			defines += "#define PRECISION_HP\n";
		} else if ( glRenderer.indexOf("tegra") != -1 ) {
			defines += "#define PRECISION_HP\n";
			defines += "#define INDEX_SHIFT\n";
		} 
			
		// Appended for every renderer, so PRECISION_HP is always defined. A repeated define does
		// no harm because compileShader only checks membership.
		defines += "#define PRECISION_HP\n";
		
		
		// Rows are blend modes 0..5 as returned by GlBatch.getBlendMode, and columns are the five
		// kinds named below. Row 3 shares row 0's objects rather than compiling new ones.
		shaders = new ShaderProgram[6][5];
		
		// defines is prepended only to the fragment sources of columns 2 to 4, so color-only and
		// RGBA programs see only the defines written in their own sources.
		GLLib.log("Load Shaders. Defines: "+defines, "OPEN_GL", 3);
		
		//
		// BLEND MODE 0
		//
		// COLOR ONLY (0)
		shaders[0][0] = new ColorShaderProgram( shaderSources[1], shaderSources[0]); 		
		// RGBA TEXTURE (1)
		shaders[0][1] = new TextureShaderProgram( shaderSources[9], shaderSources[11]+shaderSources[8]);
		// PALETTE TEXTURE (2)
		shaders[0][2] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[14]+shaderSources[8]);
		// PALETTE TEXTURE, WIDE VERTICES (3)
		shaders[0][3] = new TextureShaderProgram( shaderSources[13], defines+shaderSources[15]+shaderSources[8]);
		// NON-RGBA TEXTURE (4)
		shaders[0][4] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[16]+shaderSources[8]);
		
				
		//
		// BLEND MODE 2
		//
		// COLOR ONLY (0)
		shaders[2][0] = new ColorShaderProgram( shaderSources[1], shaderSources[3]);  
		// RGBA TEXTURE (1)
		shaders[2][1] = new TextureShaderProgram( shaderSources[9], shaderSources[11]+shaderSources[12]); 
		// PALETTE TEXTURE (2)
		shaders[2][2] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[14]+shaderSources[12]);
		// PALETTE TEXTURE, WIDE VERTICES (3)
		shaders[2][3] = new TextureShaderProgram( shaderSources[13], defines+shaderSources[15]+shaderSources[12]);
		// NON-RGBA TEXTURE (4)
		shaders[2][4] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[16]+shaderSources[12]);
		
		//
		// BLEND MODE 1
		//
		// COLOR ONLY (0)
		shaders[1][0] = new ColorShaderProgram( shaderSources[1], shaderSources[4]);
		// RGBA TEXTURE (1)
		shaders[1][1] = new TextureShaderProgram( shaderSources[9], shaderSources[11]+shaderSources[17]);
		// PALETTE TEXTURE (2)		
		shaders[1][2] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[14]+shaderSources[17]);
		// PALETTE TEXTURE, WIDE VERTICES (3)
		shaders[1][3] = new TextureShaderProgram( shaderSources[13], defines+shaderSources[15]+shaderSources[17]);
		// NON-RGBA TEXTURE (4)
		shaders[1][4] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[16]+shaderSources[17]);
						
		//
		// BLEND MODE 4
		//
		// COLOR ONLY (0)
		shaders[4][0] = new ColorShaderProgram( shaderSources[1], shaderSources[5]);
		// RGBA TEXTURE (1)
		shaders[4][1] = new TextureShaderProgram( shaderSources[9], shaderSources[11]+shaderSources[18]);
		// PALETTE TEXTURE (2)
		shaders[4][2] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[14]+shaderSources[18]);
		// PALETTE TEXTURE, WIDE VERTICES (3)
		shaders[4][3] = new TextureShaderProgram( shaderSources[13], defines+shaderSources[15]+shaderSources[18]);
		// NON-RGBA TEXTURE (4)
		shaders[4][4] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[16]+shaderSources[18]);
		
		
		//
		// BLEND MODE 5
		//
		// COLOR ONLY (0)
		shaders[5][0] = new ColorShaderProgram( shaderSources[1], shaderSources[2]);
		// RGBA TEXTURE (1)
		shaders[5][1] = new TextureShaderProgram( shaderSources[9], shaderSources[11]+shaderSources[10]);
		// PALETTE TEXTURE (2)
		shaders[5][2] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[14]+shaderSources[10]);
		// PALETTE TEXTURE, WIDE VERTICES (3)
		shaders[5][3] = new TextureShaderProgram( shaderSources[13], defines+shaderSources[15]+shaderSources[10]);
		// NON-RGBA TEXTURE (4)
		shaders[5][4] = new TextureShaderProgram( shaderSources[9], defines+shaderSources[16]+shaderSources[10]);

		
		//
		// BLEND MODE 3 reuses the programs of mode 0
		//
		// COLOR ONLY (0)
		shaders[3][0] = shaders[0][0];
		// RGBA TEXTURE (1)
		shaders[3][1] = shaders[0][1];
		// PALETTE TEXTURE (2)
		shaders[3][2] = shaders[0][2];
		// PALETTE TEXTURE, WIDE VERTICES (3)
		shaders[3][3] = shaders[0][3];
		// NON-RGBA TEXTURE (4)
		shaders[3][4] = shaders[0][4];
		
	}
	
	/** Get shader to use */
	public static ShaderProgram getShader( final Snapshot state ) {
		
		// Stays null when loopStart is not 0, 1 or 2.
		ShaderProgram result = null;
		
		// Must lie in 0..5 to index a row.
		int blendMode = GlBatch.getBlendMode();
		
		// loopStart 0 and 1 are untextured batches and use column 0.
		switch ( state.loopStart ) {
			case 0:
			case 1:
				if ( FeatureFlags.gridOverlayEnabled ) {
					result = shaders[blendMode][0];					
				} else {
					result = shaders[blendMode][0];
				}
				break;
			case 2:
				// A palette texture picks column 3 with wide vertices and column 2 otherwise.
				// Without a palette, GL_RGBA picks column 1 and any other format picks column 4.
				if ( FeatureFlags.gridOverlayEnabled ) {
					if ( state.texture.hasPalette() )
						 result = GlBatch.isWideVertices() ? shaders[blendMode][3] : shaders[blendMode][2];
					else 
						result = ( state.texture.pixelFormat == GLES20.GL_RGBA ) ? shaders[blendMode][1] : shaders[blendMode][4]; 
				} else {
					if ( state.texture.hasPalette() )					
						result = GlBatch.isWideVertices() ? shaders[blendMode][3] : shaders[blendMode][2];
					else 
						result = ( state.texture.pixelFormat == GLES20.GL_RGBA ) ? shaders[blendMode][1] : shaders[blendMode][4]; 
					
				}
				break;
		}
			
		return result;
	}

	/**
	 * Shared by every compileShader call and emptied before each use, so it never holds the
	 * previous shader's text.
	 */
	private static StringBuffer sourceBuffer;
	
	/** Compile given shader code, contemplating directives available  */
	public final static int compileShader(int type, String shaderCode) {
		
		// Resolve #define/#ifdef/#else/#endif by hand, keeping only the active lines
		
		if ( shaderCode.indexOf("#") != -1 ) {
			
			if ( sourceBuffer == null )
				sourceBuffer = new StringBuffer();
			sourceBuffer.setLength(0);
			
			String[] linesSrc;
			final List<String> defines = new ArrayList<String>();
			
			// The first pass collects every name from lines containing #define wherever they
			// appear, so a define placed later still enables an earlier #ifdef.
			linesSrc = shaderCode.split("\n");		
			for(int i=0; i<linesSrc.length; i++){							
				if (linesSrc[i].indexOf("#define") != -1) 					
					defines.add(linesSrc[i].replaceAll("#define", "").trim());
			}
			
			// One flag drops the lines of an inactive branch. Nesting is not tracked, so any
			// #endif resumes output.
			boolean willTrashIfDefs = false;			
			for (int i=0; i<linesSrc.length; i++) {
				final boolean isADefine = linesSrc[i].indexOf("#define") != -1 ? true : false;
				final boolean isAIfDef = linesSrc[i].indexOf("#ifdef") != -1 ? true : false;
				final boolean isAElse = linesSrc[i].indexOf("#else") != -1 ? true : false;
				final boolean isAEnDiff = linesSrc[i].indexOf("#endif") != -1 ? true : false;
				// Directive lines are never copied. Example: the lines #define A, #ifdef A, x,
				// #else, y, #endif keep only x, because #else flips the flag to drop y and #endif
				// clears it.
				if (!willTrashIfDefs && !isADefine && !isAIfDef && !isAElse && !isAEnDiff) {					
					sourceBuffer.append( linesSrc[i] );
					sourceBuffer.append("\n");
				}
				// An #ifdef whose name is defined leaves the flag as it was.
				if (isAIfDef && !defines.contains(linesSrc[i].replaceAll("#ifdef", "").trim()))
					willTrashIfDefs = true;
				if (isAEnDiff)willTrashIfDefs = false;
				if (isAElse)willTrashIfDefs = !willTrashIfDefs ? true : false;					
			}	
			shaderCode = sourceBuffer.toString();
		}
			
		// Set shader source 
		int shader = GLES20.glCreateShader(type);
		// Source without any '#' reaches GL unchanged.
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		
		// Detect compilation errors
		final int[] compileStatus = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		// If the compilation failed, log it and return -1.
		if (compileStatus[0] == 0) { 
			GLLib.logError("Shader compilation error. Shader source: \n" + shaderCode);
			GLLib.logError("Error: \n" + GLES20.glGetShaderInfoLog(shader));
			shader = -1;
		}		
		
		return shader;
	}
	
}
