/*
 * Builds look-at and projection matrices for a camera placed relative to a target point, and
 * caches the inverse of mvp. It also finds where the four screen corners land on the plane at
 * GlBatch.depth, and stores that quad as two triangles that hitTest checks. All of this runs in
 * updateMatrices, and only while dirty is set. unproject and hitTest call updateMatrices first so
 * they see current matrices. save and restore extend the base position snapshot with the target.
 */
package com.solsatra.gllib.geometry;

import android.opengl.Matrix;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.math.Vector3;

// Perspective camera for 3D rendering
public final class PerspectiveCamera extends CameraBase
{

    // Unprojects screen coordinates onto the plane at GlBatch.depth
    private float[] unproject(float screenX, float screenY)
    {
        // updateMatrices clears dirty before it calls unproject, so this inner call returns at
        // once instead of recursing.
        updateMatrices();
        // Maps pixels to normalized device coordinates: on an 800-wide screen x 0 gives -1, 400
        // gives 0 and 800 gives 1; y is inverted so the top row gives 1.
        screenVec[0] = screenX / (GLLib.getScreenWidth() / 2.0F) - 1.0F;
        screenVec[1] = 1.0F - screenY / (GLLib.getScreenHeight() / 2.0F);
        screenVec[2] = 1.0F;
        screenVec[3] = 1.0F;
        // The points at NDC z 1 and z -1 are mapped back through invMvp, which gives two world
        // points on the same view ray.
        Matrix.multiplyMV(nearPoint, 0, invMvp, 0, screenVec, 0);
        screenVec[2] = -1.0F;
        Matrix.multiplyMV(farPoint, 0, invMvp, 0, screenVec, 0);
        // Dividing by w turns the homogeneous results into world coordinates.
        nearPoint[0] = nearPoint[0] / nearPoint[3];
        nearPoint[1] = nearPoint[1] / nearPoint[3];
        nearPoint[2] = nearPoint[2] / nearPoint[3];
        farPoint[0] = farPoint[0] / farPoint[3];
        farPoint[1] = farPoint[1] / farPoint[3];
        farPoint[2] = farPoint[2] / farPoint[3];
        // t is where the ray crosses the plane at GlBatch.depth; z is not updated in the result,
        // only x and y.
        float t = (GlBatch.depth - nearPoint[2]) / (farPoint[2] - nearPoint[2]);
        // Linear interpolation along the ray: t 0 gives nearPoint and t 1 gives farPoint; the
        // result lives in the shared nearPoint array, so callers must read it before the next
        // call.
        nearPoint[0] = nearPoint[0] + (farPoint[0] - nearPoint[0]) * t;
        nearPoint[1] = (farPoint[1] - nearPoint[1]) * t + nearPoint[1];
        return nearPoint;
    }

    // Updates view and projection matrices
    @Override
    public final void updateMatrices()
    {
        if(dirty)
        {
            dirty = false;
            // Zoom scales the eye's distance from the target: posX 10, targetX 0, zoom 2 gives x
            // 5.
            float x = (posX - targetX) / zoom + targetX;
            float y = (posY - targetY) / zoom + targetY;
            float z = (posZ - targetZ) / zoom + targetZ;
            // up vector for the look-at matrix
            if(posX - targetX == posY - targetY && posX - targetX == 0.0F)
            {
                // When the eye lies straight along z from the target, the side vector below would
                // have zero length, so a fixed -y up is used instead.
                up.set(0.0F, -1F, 0.0F);
            } else
            {
                // forward points from target to eye, and side is perpendicular to it in the xy
                // plane; up is forward cross side, perpendicular to both.
                forward.set(posX - targetX, posY - targetY, posZ - targetZ);
                forward.normalize();
                side.set(-forward.values[1], forward.values[0], 0.0F);
                side.normalize();
                up.set(forward.values[1] * side.values[2] - forward.values[2] * side.values[1], forward.values[2] * side.values[0] - forward.values[0] * side.values[2], forward.values[0] * side.values[1] - side.values[0] * forward.values[1]);
            }
            projection[0] = (1.0F / (float)Math.tan((0.0F * 3.1415926535897931D) / 360D)) / -0.0F;
            projection[1] = 0.0F;
            projection[2] = 0.0F;
            projection[3] = 0.0F;
            projection[4] = 0.0F;
            projection[5] = 1.0F / (float)Math.tan((0.0F * 3.1415926535897931D) / 360D);
            projection[6] = 0.0F;
            projection[7] = 0.0F;
            projection[8] = 0.0F;
            projection[9] = 0.0F;
            // Entries 10 and 14 are the OpenGL perspective depth terms built from nearPlane and
            // farPlane, and entry 11 of -1 copies -z into w for the perspective divide.
            projection[10] = (farPlane + nearPlane) * (1.0F / (nearPlane - farPlane));
            projection[11] = -1F;
            projection[12] = 0.0F;
            projection[13] = 0.0F;
            projection[14] = 2.0F * farPlane * nearPlane * (1.0F / (nearPlane - farPlane));
            projection[15] = 0.0F;
            Matrix.setLookAtM(view, 0, x, y, z, targetX, targetY, targetZ, up.values[0], up.values[1], up.values[2]);
            // mvp is projection times view with no model part, so it maps world coordinates
            // straight to clip space.
            Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);
            if(GLLib.renderTarget != null)
            {
                // With a render target, the flipped matrix uses a negated up vector and mirrors x;
                // scaleM alters projection in place, which the next update rewrites entirely.
                Matrix.setLookAtM(view, 0, x, y, z, targetX, targetY, targetZ, -up.values[0], -up.values[1], -up.values[2]);
                Matrix.scaleM(projection, 0, -1F, 1.0F, 1.0F);
                Matrix.multiplyMM(mvpFlipped, 0, projection, 0, view, 0);
            }
            // The inverse comes from mvp, not mvpFlipped, so unproject always works in unflipped
            // screen space.
            Matrix.invertM(invMvp, 0, mvp, 0);
            // tmpMatrix gets the transpose of the view's 3x3 rotation part with no translation; it
            // is static, so every PerspectiveCamera writes the same array.
            tmpMatrix[0] = view[0];
            tmpMatrix[1] = view[4];
            tmpMatrix[2] = view[8];
            tmpMatrix[3] = 0.0F;
            tmpMatrix[4] = view[1];
            tmpMatrix[5] = view[5];
            tmpMatrix[6] = view[9];
            tmpMatrix[7] = 0.0F;
            tmpMatrix[8] = view[2];
            tmpMatrix[9] = view[6];
            tmpMatrix[10] = view[10];
            tmpMatrix[11] = 0.0F;
            tmpMatrix[12] = 0.0F;
            tmpMatrix[13] = 0.0F;
            tmpMatrix[14] = 0.0F;
            tmpMatrix[15] = 1.0F;
            if(GLLib.renderTarget == null)
                Matrix.scaleM(tmpMatrix, 0, -1F, -1F, 1.0F);
            // Corners are unprojected in the order (0,0), (width,0), (width,height), (0,height)
            // and truncated to ints right away, because every call reuses one array.
            float corner[] = unproject(0.0F, 0.0F);
            corners[0] = (int)corner[0];
            corners[1] = (int)corner[1];
            corner = unproject(GLLib.getScreenWidth(), 0.0F);
            corners[2] = (int)corner[0];
            corners[3] = (int)corner[1];
            corner = unproject(GLLib.getScreenWidth(), GLLib.getScreenHeight());
            corners[4] = (int)corner[0];
            corners[5] = (int)corner[1];
            corner = unproject(0.0F, GLLib.getScreenHeight());
            corners[6] = (int)corner[0];
            corners[7] = (int)corner[1];
            // The quad is split along the diagonal from corner 0 to corner 2 into the two
            // triangles that hitTest checks.
            upperTriangle.setVertices(corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]);
            lowerTriangle.setVertices(corners[0], corners[1], corners[6], corners[7], corners[4], corners[5]);
        }
    }

    // Saves camera position and target
    @Override
    public final void save()
    {
        // The target is saved along with the position so that restore brings back the same view
        // direction.
        savedTargetX = targetX;
        savedTargetY = targetY;
        savedTargetZ = targetZ;
        super.save();
    }

    @Override
    public final void restore()
    {
        // super.restore sets dirty, so the matrices are rebuilt on next use with both position and
        // target restored.
        targetX = savedTargetX;
        targetY = savedTargetY;
        targetZ = savedTargetZ;
        super.restore();
    }

    // Tests if screen point lies within the projected view area
    public final boolean hitTest(float screenX, float screenY)
    {
        // The point is truncated to ints like the stored corners, and it counts as inside if
        // either triangle contains it.
        updateMatrices();
        return upperTriangle.containsPoint((int)screenX, (int)screenY) || lowerTriangle.containsPoint((int)screenX, (int)screenY);
    }

    /**
     * The point the camera looks at; zoom moves the eye toward it.
     */
    private float targetX;
    private float targetY;
    private float targetZ;
    private static float tmpMatrix[] = new float[16];
    private float savedTargetX;
    private float savedTargetY;
    private float savedTargetZ;
    private Vector3 forward = new Vector3();
    private Vector3 side = new Vector3();
    private Vector3 up = new Vector3();
    /**
     * Unprojected corners stored as x,y pairs, in the order top-left, top-right, bottom-right,
     * bottom-left of the screen.
     */
    private int corners[] = new int[8];
    private RenderSurface upperTriangle = new RenderSurface();
    private RenderSurface lowerTriangle = new RenderSurface();

}
