package com.solsatra.gllib.shader;

import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.geometry.MeshBuffer;

public interface ShaderProgram {
	
	/** Draw MeshBuffer with given Projection matrix */
	public void draw(MeshBuffer meshBuffer, float[] projectionMatrix, final RenderSurface renderSurface);
	
}
