package com.solsatra.gllib.geometry;

import com.solsatra.gllib.GLLib;

// Base class for cameras - manages view/projection matrices
public abstract class CameraBase
{
    /**
     * Subclasses rebuild their matrices here when dirty; the base does nothing, so getMatrix then
     * returns whatever the arrays hold.
     */
    public void updateMatrices() {}

    // Gets the current transformation matrix (MVP)
    public final float[] getMatrix()
    {
        updateMatrices();
        // Any render target selects the vertically flipped matrix; subclasses fill it only while a
        // target is set.
        return GLLib.renderTarget == null ? mvp : mvpFlipped;
    }

    // Returns current zoom level
    public final float getZoom()
    {
        return zoom;
    }

    // Returns view width in world units
    public final float getViewWidth()
    {
        return viewWidth;
    }

    // Returns view height in world units
    public final float getViewHeight()
    {
        return viewHeight;
    }

    // Saves camera position for later restoration
    public void save()
    {
        savedX = posX;
        savedY = posY;
        savedZ = posZ;
    }

    // Restores camera to previously saved position
    public void restore()
    {
        posX = savedX;
        posY = savedY;
        posZ = savedZ;
        // Marks dirty so the next getMatrix rebuilds from the restored position.
        dirty = true;
    }

    /**
     * The z argument is ignored and posZ is always set to 0.
     */
    public final void setPosition(float x, float y, float z)
    {
        posX = x;
        posY = y;
        posZ = 0.0F;
        dirty = true;
    }

    // Sets camera zoom level
    public final void setZoom(float zm)
    {
        zoom = zm;
        dirty = true;
    }

    protected float zoom;
    protected float viewWidth;
    protected float viewHeight;
    protected float posX;
    protected float posY;
    protected float posZ;
    protected float nearPlane;
    protected float farPlane;
    protected float projection[];
    protected float view[];
    protected float mvp[];
    protected float mvpFlipped[];
    protected float invMvp[];
    protected boolean dirty;
    protected float nearPoint[];
    protected float farPoint[];
    protected float screenVec[];
    private float savedX;
    private float savedY;
    private float savedZ;

    public CameraBase()
    {
        // Zoom starts at 1 so dividing view sizes by it leaves them unchanged; dirty forces the
        // first build.
        zoom = 1.0F;
        projection = new float[16];
        view = new float[16];
        mvp = new float[16];
        mvpFlipped = new float[16];
        invMvp = new float[16];
        nearPoint = new float[4];
        farPoint = new float[4];
        screenVec = new float[4];
        dirty = true;
    }
}
