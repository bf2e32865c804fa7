/*
 * Runs a QR scan loop over the camera preview. The camera starts only once a preview surface
 * exists: onResume starts it at once if the surface survived, and otherwise waits for
 * surfaceCreated. onPause stops the preview, closes the driver and cancels any pending frame
 * request. Each requested frame is decoded with ZXing: no code means the next frame is requested
 * at once, a code the SDK turns into no usable id shows a message and retries after two seconds,
 * and a usable id opens the add-device screen and finishes this one.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.zxingutil.camera.CameraManager;
import com.quamera.tgoov.R;

/**
 * Scans the QR code on a device with the camera and opens DeviceAddTabActivity with the device id
 * it holds.
 */
public class ScanDeviceCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TitleBarView scan_title_bar;
    private SurfaceView scan_preview;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume can start
     * scanning directly.
     */
    private boolean hasSurface = false;
    /** Read once per camera start, not per frame. */
    private Camera.Size previewSize;
    private final QRCodeReader reader = new QRCodeReader();
    private final Handler handler = new Handler();
    /**
     * Posted with a delay after a code that is not a device's; removed in onPause, so it cannot
     * ask a closed camera for frames.
     */
    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            CameraManager.get().requestPreviewFrame(ScanDeviceCodeActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device_code);
        initTitleBar();
        scan_preview = (SurfaceView) findViewById(R.id.scan_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = scan_preview.getHolder();
        if (hasSurface) {
            startScan(holder);
        } else {
            // Registering the callback makes surfaceCreated start the scan once the surface is
            // ready.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(requestFrame);
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        // The callback stays registered while the surface lives, so surfaceDestroyed can still
        // clear hasSurface. Otherwise it is removed, and onResume adds it again without a
        // duplicate registration.
        if (!hasSurface) {
            scan_preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initTitleBar() {
        scan_title_bar = (TitleBarView) findViewById(R.id.scan_title_bar);
        scan_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        scan_title_bar.setTitleText(R.string.add_scan_title);
        scan_title_bar.setBtnLeftImage(R.drawable.back);
        scan_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            scan_title_bar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(getBaseContext()));
        }
    }

    private void startScan(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().startPreview();
            // Read after startPreview and before the first frame request, because decode needs the
            // frame's width and height.
            previewSize = CameraManager.get().getCamera().getParameters().getPreviewSize();
            // Asks for a single frame; each onPreviewFrame then decides whether to ask for
            // another.
            CameraManager.get().requestPreviewFrame(this);
        } catch (Exception e) {
            // No camera, no permission, or the camera is in use.
            CameraManager.get().closeDriver();
            ToastMessage(R.string.add_camera_fail);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // decode returns null for every frame without a readable code, which is most frames.
        String text = decode(data);
        if (text == null) {
            CameraManager.get().requestPreviewFrame(this);
            return;
        }
        String deviceId = DoyogAPI.getInstance().DoyogLibGetAsciiStringOfQRCode(text);
        // null, empty and "0" are all treated as not a device id.
        if (deviceId == null || "".equals(deviceId) || "0".equals(deviceId)) {
            // A QR code, but not a device's: say so, then look again a little later.
            ToastMessage(R.string.add_scan_notdevice);
            handler.postDelayed(requestFrame, 2000);
            return;
        }
        openAddDevice(deviceId);
    }

    /** The text of the QR code in an NV21 preview frame, or null if none is found. */
    private String decode(byte[] data) {
        // Uses the whole frame as the scan area (offset 0,0, full width and height), not mirrored;
        // only the luminance plane at the start of the NV21 buffer is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset clears the reader's state so that each frame is decoded fresh, whether or not
            // the last one succeeded.
            reader.reset();
        }
    }

    private void openAddDevice(String deviceId) {
        Intent intent = new Intent(this, DeviceAddTabActivity.class);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finished so that going back from the add screen does not return to the scanner.
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting the camera twice if the callback fires again while a surface is
        // already held.
        if (!hasSurface) {
            hasSurface = true;
            startScan(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will wait for a new surface instead of starting on this one.
        hasSurface = false;
    }
}
