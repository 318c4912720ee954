/*
 * Keeps one shared instance that lights the back camera's flash in torch mode. setTorchState finds
 * the back camera with getBackCameraId, opens it, checks that torch mode is supported, sets the
 * flash mode and starts a preview on a throwaway texture. releaseCamera turns the flash off, stops
 * the preview and frees both the camera and the texture. mTorchOn, mCamera and mSurfaceTexture are
 * shared by those two methods, and setTorchState calls releaseCamera on every exit that fails.
 */
package com.welrovan.smart.android.search.utils;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Switches the flash of the back camera on as a torch. The camera is held open while the torch is
 * on and given back by releaseCamera or by switching the torch off.
 */
public class CameraHandler {

    private static CameraHandler sCameraHandler;

    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    private boolean mTorchOn = false;

    private CameraHandler() {
    }

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static CameraHandler getCameraHandler() {
        if (sCameraHandler == null) {
            sCameraHandler = new CameraHandler();
        }
        return sCameraHandler;
    }

    /**
     * Scans camera ids in order and returns the first back-facing one, so a device with only a
     * front camera gives -1.
     */
    private int getBackCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    public boolean isTorchAvailable() {
        // Any exception from the camera lookup counts as no torch, so callers get false rather
        // than an exception.
        try {
            return getBackCameraId() >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean getTorchState() {
        return mTorchOn;
    }

    public void setTorchState(boolean on) {
        // Asking for the current state again does nothing, so switching on twice never opens the
        // camera a second time.
        if (on == mTorchOn) {
            return;
        }
        if (!on) {
            // Switching off goes through releaseCamera, which also clears mTorchOn.
            releaseCamera();
            return;
        }
        try {
            mCamera = Camera.open(getBackCameraId());
            Camera.Parameters parameters = mCamera.getParameters();
            // A null list means the camera has no flash at all; in either case the camera just
            // opened is given back and mTorchOn stays false.
            if (parameters.getSupportedFlashModes() == null
                    || !parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                releaseCamera();
                return;
            }
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            // Many devices light the flash only while a preview runs.
            mSurfaceTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
            // Set only after the preview has started, so a failure at any earlier step leaves the
            // state off.
            mTorchOn = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Frees whatever was acquired before the failure; releaseCamera null-checks each
            // field, so a partly finished setup is handled.
            releaseCamera();
        }
    }

    public void releaseCamera() {
        // Cleared first, so the state reads off whatever happens during the teardown below.
        mTorchOn = false;
        if (mCamera != null) {
            // Turning the flash off or stopping the preview can fail on a camera in a bad state;
            // those errors are ignored so that release still runs.
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.stopPreview();
            } catch (Exception ignore) {
            }
            mCamera.release();
            mCamera = null;
        }
        // Freed only after the camera is released, once no preview draws into it any more.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
