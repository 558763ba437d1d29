/*
 * Builds orthographic matrices for 2D drawing. The constructor stores the view size and clip
 * planes and computes the matrices once. After that, updateMatrices recomputes both variants only
 * while dirty is set.
 */
package com.solsatra.gllib.geometry;

import android.opengl.Matrix;

import com.solsatra.gllib.GLLib;

// Orthographic camera for 2D rendering
public final class OrthoCamera extends CameraBase
{

    public OrthoCamera(float px, float py, float viewW, float viewH, float near, float far)
    {
        posX = 0.0F;
        posY = 0.0F;
        posZ = 0.0F;
        nearPlane = near;
        farPlane = far;
        viewWidth = viewW;
        viewHeight = viewH;
        dirty = true;
        updateMatrices();
    }

    // Updates orthogonal projection matrix
    @Override
    public final void updateMatrices()
    {
        if(dirty)
        {
            dirty = false;
            // The visible span shrinks as zoom grows: viewHeight 480 at zoom 2 gives top = posY +
            // 240.
            float top = posY + viewHeight / zoom;
            float bottom = posY;
            float left = posX;
            float right = viewWidth / zoom + posX;
            // mvp passes top as the bottom argument, so y grows downward on screen; mvpFlipped
            // keeps the usual order and is what getMatrix returns while a render target is set.
            Matrix.orthoM(mvp, 0, left, right, top, bottom, nearPlane, farPlane);
            Matrix.orthoM(mvpFlipped, 0, left, right, bottom, top, nearPlane, farPlane);
        }
    }
}
