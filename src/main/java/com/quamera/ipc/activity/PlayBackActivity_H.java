/*
 * Sets up a title bar named after the file, a SurfaceView for the picture, and one button that
 * toggles play and pause. The MediaPlayer is created with the activity, prepared synchronously in
 * onCreate and started at once. The surface callback attaches and detaches the player's display as
 * the surface comes and goes. The button icon always shows the action the next tap will take;
 * onPause pauses playback and onDestroy releases the player, after which it must not be used.
 */
package com.quamera.ipc.activity;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.io.File;

/**
 * Plays a local video file, whose full path comes in the "vedioPath" extra, with play/pause.
 */
public class PlayBackActivity_H extends BaseActivity {
    /**
     * One player for the activity's whole life, released in onDestroy.
     */
    private MediaPlayer player = new MediaPlayer();
    private ImageView playBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_h);
        String path = getIntent().getStringExtra("vedioPath");

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.playback_h_title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        // File.getName keeps only the last path segment, e.g. a/b/clip.mp4 gives clip.mp4.
        titleBar.setTitleTextStr(new File(path).getName());
        titleBar.setBtnLeftImage(R.drawable.back);
        titleBar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            titleBar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(getBaseContext()));
        }

        playBtn = (ImageView) findViewById(R.id.playback_h_play);
        ((SurfaceView) findViewById(R.id.playback_h_video)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Playback starts in onCreate, possibly before the surface exists; the picture
                // appears once the display is attached here.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaching keeps the player from drawing into a surface that is gone.
                player.setDisplay(null);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the icon goes back to play; start after completion replays the file
                // from its beginning.
                playBtn.setImageResource(R.drawable.playback_play);
            }
        });
        try {
            player.setDataSource(path);
            // Synchronous prepare, suited to a local file; start below needs the player to be in
            // the prepared state.
            player.prepare();
        } catch (Exception e) {
            // On a bad path or unreadable file, the screen stays open with no play handler and no
            // autostart.
            ToastMessage(R.string.localFile_error);
            return;
        }
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the opposite of the current state: pause while playing, play
                // while paused.
                if (player.isPlaying()) {
                    player.pause();
                    playBtn.setImageResource(R.drawable.playback_play);
                } else {
                    player.start();
                    playBtn.setImageResource(R.drawable.playback_pause);
                }
            }
        });
        player.start();
        playBtn.setImageResource(R.drawable.playback_pause);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only if playing, so a finished or already paused video keeps its icon; nothing
        // here resumes playback on return.
        if (player.isPlaying()) {
            player.pause();
            playBtn.setImageResource(R.drawable.playback_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
