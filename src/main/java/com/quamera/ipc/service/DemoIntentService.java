/*
 * IntentService worker that stores each non-empty push client id it receives in the app's
 * preferences.
 */
package com.quamera.ipc.service;

import android.app.IntentService;
import android.content.Intent;

import com.quamera.ipc.util.Utils;

/**
 * Receives the push client id from the push SDK (extra "clientid") and keeps it as the
 * "geTuiToken" preference, which MainActivity sends to the camera SDK when push is switched on.
 */
public class DemoIntentService extends IntentService {

    public DemoIntentService() {
        super("DemoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent when the service is restarted, and that case
        // is treated like a missing extra.
        String clientId = intent == null ? null : intent.getStringExtra("clientid");
        // A missing or empty id leaves the stored token unchanged.
        if (clientId != null && !"".equals(clientId)) {
            Utils.setValueToPrefrence(this, "geTuiToken", clientId);
        }
    }
}
