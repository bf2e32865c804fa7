package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service SDK's PushManager (the SDK is not available here; see
 * STANDINS.md §2). initialize starts the app's push service; registerPushIntentService hands
 * this install's client id (made once, then kept) to the app's intent service as extra "clientid".
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends Service> intentServiceClass) {
        SharedPreferences sp = context.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
        String clientId = sp.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientId).commit();
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra("clientid", clientId);
        context.startService(intent);
    }
}
