/*
 * Shows a device's QR code: onCreate asks the SDK for the device's QR text, renders it into a PNG
 * named after the device id, and loads that file back into the image view; a "0" answer shows a
 * failure toast instead.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.QRCodeUtil;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

public class DeviceQrcodeActivity extends BaseActivity {

    private TitleBarView qrcode_title_bar;
    private String deviceId;
    private ImageView qrcodeImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_qrcode);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        initView();

        // The file name carries the device id, so each device has its own image under
        // DEVICE_QRCODE_PATH.
        String imgName = "QrCode_" + deviceId + ".png";
        String imgPath = Utils.DEVICE_QRCODE_PATH + imgName;
        String qrcode = DoyogAPI.getInstance().DoyogLibGetQRCodeOfAsciiString(deviceId);
        // The SDK answers "0" when it gives no QR text; the image view then stays empty.
        if ("0".equals(qrcode)) {
            ToastMessage(R.string.qrcode_createfail);
        } else {
            // Renders the QR text as a 720 by 720 image saved at imgPath, which the next line
            // reads back from that file into the view.
            QRCodeUtil.createQRImage(qrcode, 720, 720, null,
                    imgPath);
            qrcodeImg.setImageBitmap(Utils.getLoacalBitmap(imgPath));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        qrcode_title_bar = (TitleBarView) findViewById(R.id.qrcode_title_bar);
        // 设置标题
        qrcode_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        qrcode_title_bar.setTitleText(R.string.setting_deviceQrcode);
        qrcode_title_bar.setBtnLeftImage(R.drawable.back);
        qrcode_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        // Same translucent status bar handling as the settings screen: the title bar is moved down
        // by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            qrcode_title_bar.setTitleTopMaging(statusHeight);
        }
    }

    public void initView() {
        initTitleBar();
        qrcodeImg = (ImageView) findViewById(R.id.qrcodeImg);
    }
}
