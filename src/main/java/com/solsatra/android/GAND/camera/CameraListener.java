/*
 * Callbacks that Camera.update fires when a touch starts moving the view and on touch release.
 */
package com.solsatra.android.GAND.camera;

public interface CameraListener
{
    void onCameraMoved();
    
    void onCameraShaken();
}
