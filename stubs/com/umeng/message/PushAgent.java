// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message; not served by any registry). The push
// service is not rebuilt: register() makes this install's device token once (random, 44 hex characters),
// keeps it in the SharedPreferences file "push_standin" and hands it back on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String KEY_TOKEN = "device_token";
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_standin", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
        Log.i(TAG, "app start, device token: " + getRegistrationId());
    }

    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.isEmpty()) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceToken));
    }

    public String getRegistrationId() {
        return prefs.getString(KEY_TOKEN, "");
    }
}
