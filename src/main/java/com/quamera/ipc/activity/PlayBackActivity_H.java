package com.quamera.ipc.activity;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.io.File;

/**
 * Plays a local video file, whose full path comes in the "vedioPath" extra, with play/pause.
 */
public class PlayBackActivity_H extends BaseActivity {
    private VideoView videoView;
    private ImageView playBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_h);
        String path = getIntent().getStringExtra("vedioPath");

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.playback_h_title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBar.setTitleTextStr(new File(path).getName());
        titleBar.setBtnLeftImage(R.drawable.back);
        titleBar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            titleBar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(getBaseContext()));
        }

        videoView = (VideoView) findViewById(R.id.playback_h_video);
        playBtn = (ImageView) findViewById(R.id.playback_h_play);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playBtn.setImageResource(R.drawable.playback_play);
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playBtn.setImageResource(R.drawable.playback_play);
                } else {
                    videoView.start();
                    playBtn.setImageResource(R.drawable.playback_pause);
                }
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
        playBtn.setImageResource(R.drawable.playback_pause);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        playBtn.setImageResource(R.drawable.playback_play);
    }
}
