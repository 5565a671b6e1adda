/*
 * Turns the camera flash on and off as a torch through one lazily created shared instance, whose
 * on field records the last change that succeeded. On API 23 and up it sets torch mode on the
 * first camera id through CameraManager; below that it opens the legacy Camera, sets torch flash
 * mode and starts a preview, and keeps camera and parameters so turnOff can undo them. A call that
 * would not change the state returns at once, and a failure leaves on as it was.
 */
package com.vellevel.securitytoday.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.io.IOException;

public class TorchController {

    private Camera camera;
    private Camera.Parameters parameters;
    private boolean on = false;

    private static TorchController instance;

    public static TorchController getInstance() {
        if (instance == null) {
            instance = new TorchController();
        }
        return instance;
    }

    /**
     * Requires both the camera and the camera-flash system features.
     */
    public boolean hasFlash(Context context) {
        return (hasCamera(context) && hasFlashFeature(context));
    }

    public boolean isOn() {
        return on;
    }

    public void turnOn(Context context) {
        // Returns at once after an earlier successful call, so the legacy Camera is not opened a
        // second time.
        if(on) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager;
                manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String cameraId = manager.getCameraIdList()[0];
                manager.setTorchMode(cameraId, true);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                camera = Camera.open();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // On API 21 and 22 the preview is pointed at an off-screen SurfaceTexture before
                // it starts; an IOException there is ignored and the preview starts anyway.
                SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
                try {
                    camera.setPreviewTexture(mPreviewTexture);
                } catch (IOException ex) {
                    // Ignore
                }
                camera.startPreview();
            }
            else {
                camera = Camera.open();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
            // on becomes true only when every step above ran without throwing.
            on = true;
        } catch (Exception e) {
            // Only the legacy path holds a Camera, so only there is it released and cleared, which
            // lets a later turnOn open it again.
            if (camera != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                camera.release();
                camera = null;
            }
        } catch (Error e) {
            // Errors are caught as well and only printed, so on stays false.
            e.printStackTrace();
        }
    }

    public void turnOff(Context context) {
        // Does nothing unless turnOn succeeded first, which on the legacy path means camera and
        // parameters are already set.
        if(!on) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager;
                manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String cameraId = manager.getCameraIdList()[0];
                manager.setTorchMode(cameraId, false);
            }
            else {
                // The flash mode is set off before the preview stops and the Camera is released,
                // since the Camera cannot be used after release.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
            }
            // If any step throws, the exception is swallowed and on stays true, so a later turnOff
            // tries again.
            on = false;
        } catch (Exception e) {
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private boolean hasFlashFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
