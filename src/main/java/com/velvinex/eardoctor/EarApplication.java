/*
 * Holds process-wide state. onCreate keeps the instance, loads the doctor saved at log-in from the
 * local database into a static field, and registers for push. The user id and token are read from
 * PreferencesManager instead. The splash screen checks the id, and screens that need the phone
 * number read getUserinfo; LoginActivity writes all three.
 */
package com.velvinex.eardoctor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.velvinex.eardoctor.constant.Constant;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.User;
import com.velvinex.eardoctor.utils.LogUtil;
import com.velvinex.eardoctor.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import java.util.List;

public class EarApplication extends Application {

    private static final String TAG = "EarApplication";
    /**
     * Set in onCreate, so static callers made after application start see it.
     */
    private static EarApplication instance;
    /**
     * Null when the table is empty; LoginActivity replaces it through setUserinfo after saving the
     * row.
     */
    private static User userinfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // the doctor stored at the last log-in
        List<User> users = FinalDb.create(this, Constant.DBNAME, true).findAll(User.class);
        // Only the first row is used, and LoginActivity deletes all rows before it saves one.
        userinfo = users.isEmpty() ? null : users.get(0);

        // On success only the token is logged and a broadcast is sent; sending the token to the
        // server happens separately, in DoUpdateDeviceToken.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.d(TAG, "device token " + deviceToken);
                // sticky, so that MainActivity's receiver, registered later, still gets it
                sendStickyBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS").setPackage(getPackageName()));
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.d(TAG, "push register failed " + s + " " + s1);
            }
        });
    }

    public static EarApplication getInstance() {
        return instance;
    }

    public static User getUserinfo() {
        return userinfo;
    }

    public static void setUserinfo(User user) {
        userinfo = user;
    }

    /**
     * Read from preferences on every call, so a new log-in is seen without restarting; the splash
     * screen treats zero or below as logged out.
     */
    public int getUserid() {
        return PreferencesManager.getInstance(this).getUserid();
    }

    public String getToken() {
        return PreferencesManager.getInstance(this).getToken();
    }

    /**
     * 上传推送的DeviceToken和APP版本
     */
    public void DoUpdateDeviceToken() {
        // Sends the push registration id together with versionCode as a string and versionName.
        // Any exception, including a missing package, is only logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The callback only logs whether the server returned an object.
            NetworkController.DoUpdateDeviceToken(this, PushAgent.getInstance(this).getRegistrationId(),
                    String.valueOf(info.versionCode), info.versionName,
                    taskResult -> LogUtil.d(TAG, "device token sent: " + (taskResult.retObj != null)));
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
    }
}
