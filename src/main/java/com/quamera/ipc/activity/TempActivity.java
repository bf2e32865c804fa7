/*
 * Finishes in onCreate without ever setting a layout; its only decision is whether other screens
 * of the app lie beneath it in the task.
 */
package com.quamera.ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quamera.ipc.StartActivity;

/**
 * Opened by a device push notification. If the app's task already holds screens, closing this one
 * brings that task back as it was; otherwise the app is started from its start screen.
 */
public class TempActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain intent, not MAIN/LAUNCHER: StartActivity finishes itself on a launcher intent
        // when it is not the root of its task, which it is not while this screen is still there.
        if (isTaskRoot()) {
            // Being the task root means nothing else of the app is open here, so the start screen
            // is launched before this one finishes.
            startActivity(new Intent(this, StartActivity.class));
        }
        finish();
    }
}
