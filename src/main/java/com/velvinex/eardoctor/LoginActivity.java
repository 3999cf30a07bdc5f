/*
 * Log-in screen. After checking that both fields are filled, it sends the phone number and
 * password. When a user comes back, it stores the id and token in preferences, replaces the saved
 * user row in the local database, sets the user on EarApplication and opens the main screen. The
 * splash screen, EarApplication.onCreate and later screens read these three stores.
 */
package com.velvinex.eardoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinex.eardoctor.constant.Constant;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.User;
import com.velvinex.eardoctor.utils.PreferencesManager;
import com.velvinex.eardoctor.utils.ToastUtils;

import net.tsz.afinal.FinalDb;

public class LoginActivity extends BaseNewActivity {

    private EditText mobile;
    private EditText user_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopBar("医生登录");
        setContentView(R.layout.activity_login);

        mobile = findViewById(R.id.mobile);
        user_pass = findViewById(R.id.user_pass);
        TextView login = findViewById(R.id.login);
        TextView forget = findViewById(R.id.forget);

        // Opens the password-reminder screen on top, leaving log-in underneath.
        forget.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RememberPasswordActivity.class)));

        login.setOnClickListener(v -> {
            HideKeyboard(mobile);
            HideKeyboard(user_pass);

            if (TextUtils.isEmpty(mobile.getText())) {
                showToast("请填写手机号码");
                return;
            }

            if (TextUtils.isEmpty(user_pass.getText())) {
                showToast("请填写密码");
                return;
            }

            showProgressDialog("正在登录 ...");
            NetworkController.UserLogin(this, mobile.getText().toString(), user_pass.getText().toString(), taskResult -> {
                dismissProgressDialog();
                // A null result or object shows the same message, whatever the cause.
                if (taskResult != null && taskResult.retObj != null) {
                    User user = (User) taskResult.retObj;
                    PreferencesManager.getInstance(this).setUserid(user.getUserid());
                    PreferencesManager.getInstance(this).setToken(user.getToken());

                    FinalDb db = FinalDb.create(this, Constant.DBNAME, true);
                    // Deleting first keeps a single row, which EarApplication.onCreate reads as
                    // the saved doctor on the next start.
                    db.deleteAll(User.class);
                    db.save(user);
                    EarApplication.setUserinfo(user);

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing takes log-in off the back stack, so back from the main screen
                    // doesn't return here.
                    finish();
                } else {
                    ToastUtils.error(getApplicationContext(), "登录失败，请检查手机号码和密码");
                }
            });
        });
    }
}
