/*
 * Runs at launch and closes itself at once: a stored user id above zero opens MainActivity, and
 * zero or below opens LoginActivity.
 */
package com.velvinex.eardoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 启动页：已登录进入主界面，否则进入登录
 */
public class AppSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = EarApplication.getInstance().getUserid() > 0 ? MainActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
