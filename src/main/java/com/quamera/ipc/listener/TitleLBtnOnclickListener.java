/*
 * Click handler for title bars that ends the activity it holds and plays a left-to-right slide as
 * it closes.
 */
package com.quamera.ipc.listener;

import android.app.Activity;
import android.view.View;

import com.quamera.tgoov.R;

/**
 * The title bar's back button: closes the given screen.
 */
public class TitleLBtnOnclickListener implements View.OnClickListener {

    private Activity activity;

    public TitleLBtnOnclickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // Called right after finish, so this screen's exit uses these slide animations instead of
        // the default transition.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
