/*
 * Process-wide holder of one android.hardware.Camera: init creates the single instance and get
 * returns it, null before init. Callers run openDriver, startPreview, requestPreviewFrame as often
 * as needed, stopPreview and closeDriver, in that order. The previewing flag makes start and stop
 * repeatable and gates requestPreviewFrame, so a frame can only be asked for while the preview
 * runs.
 */
package com.quamera.ipc.zxingutil.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The phone's back camera for the QR scan: shows its preview on a SurfaceHolder and hands single
 * preview frames to a callback.
 */
public final class CameraManager {
    /**
     * Only the first init sets it; later calls keep the first Context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** The open camera or null; also how a test or a run hands the camera a preview frame. */
    public Camera getCamera() {
        return camera;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none, hence the check.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it; otherwise the default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The sensor is landscape; a portrait screen shows its preview turned by 90 degrees.
            boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
        }
        // Runs on every call, so a new surface can be bound to a camera that is already open.
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any pending one-shot callback before the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame goes to callback, once. */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // The callback fires for one frame only; each further frame needs another call.
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
