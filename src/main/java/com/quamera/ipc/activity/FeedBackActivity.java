/*
 * Collects feedback text and a contact field, appends a summary of the phone, and submits it
 * through the SDK. onCreate builds systemMsg once from the brand, model, OS version and network
 * type. The submit handler then checks the text length against a 200-character budget shared with
 * systemMsg and the contact field, sends the message and closes the screen.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.SystemUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

public class FeedBackActivity extends BaseActivity {
    private TitleBarView myalbum_title_bar;
    private EditText content,mobile;
    private RelativeLayout submitBtn;
    /**
     * Built once in onCreate as (brand,model,version,network) and appended to every submission,
     * which also shrinks the room left for the user's text.
     */
    private String systemMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int netType = -1;
        String netTypeStr = "";
        // Any failure here, including no active network, where getActiveNetworkInfo returns null,
        // is swallowed and leaves netTypeStr empty.
        try {
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            netType = info.getType();
            int netSubtype = info.getSubtype();
            // Only Wi-Fi, and mobile data on the UMTS subtype while not roaming, get a label; any
            // other network leaves netTypeStr empty.
            if (netType == ConnectivityManager.TYPE_WIFI) {
                netTypeStr = "WIFI";
            } else if (netType == ConnectivityManager.TYPE_MOBILE && netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
                    && !mTelephony.isNetworkRoaming()) {
                // Fixed label used for that mobile case.
                netTypeStr = "\u79fb\u52a8\u7f51\u7edc";
            }
        } catch (Exception e) {
        }
        systemMsg = "("+ SystemUtil.getDeviceBrand()+","+SystemUtil.getSystemModel()+","+SystemUtil.getSystemVersion()+","+netTypeStr+")";
        Log.i("oddd",systemMsg);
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

    private void initTitleBar()
    {
        myalbum_title_bar = (TitleBarView) findViewById(R.id.myalbum_title_bar);
        myalbum_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        myalbum_title_bar.setTitleText(R.string.feed_back);

        myalbum_title_bar.setBtnLeftImage(R.drawable.back);
        myalbum_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            myalbum_title_bar.setTitleTopMaging(statusBarHeight);
        }
    }

    public void initView()
    {
        // The title bar is set up from inside initView, before the text fields.
        initTitleBar();
        content = (EditText)findViewById(R.id.content);
        mobile = (EditText)findViewById(R.id.mobile);
        content.setHint(getResources().getString(R.string.feedcontenxt));
        mobile.setHint(getResources().getString(R.string.feedmobile));
        submitBtn = (RelativeLayout)findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentStr = content.getText().toString();
                String moString = mobile.getText().toString();
                // Room left for the text after the appended parts. For example, a 40-character
                // systemMsg and an 11-character contact field leave 200-40-11=149, so the content
                // must be 10 to 149 characters long. If systemMsg and the contact field together
                // exceed 190, no length passes both checks.
                int maxLength = 200-systemMsg.length()-moString.length();
                if(contentStr.length()<10)
                {
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.content_short), Toast.LENGTH_SHORT).show();
                }
                else if(contentStr.length()>maxLength)
                {
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.content_long), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Joins the text, systemMsg and the contact field with no separator; the SDK
                    // result is not checked, so the thanks toast shows and the screen closes
                    // either way.
                    DoyogAPI.getInstance().DoyogLibFeedbackMessage(contentStr+FeedBackActivity.this.systemMsg+moString);
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.thanks_feeback), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
