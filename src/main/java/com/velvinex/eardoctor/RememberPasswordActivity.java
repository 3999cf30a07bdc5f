/*
 * Recovers a forgotten login password by phone number. The user types the number, requests a
 * verification code, and then submits the number, code and a new password with its confirmation.
 * After a successful code request, a daemon Timer counts the time field down each second on its
 * own thread. Each tick posts to a Handler on the main thread, which shows the seconds left on the
 * code button and re-enables the button at zero. The timer is cancelled in onDestroy so no ticks
 * outlive the screen.
 */
package com.velvinex.eardoctor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.network.ITaskFinishListener;
import com.velvinex.eardoctor.network.TaskResult;
import com.velvinex.eardoctor.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RememberPasswordActivity extends BaseNewActivity {

    private EditText mobile;
    private EditText code;
    private EditText user_pass;
    private EditText confirm_password;
    private TextView getcode;
    /**
     * 120 seconds before a new code can be requested; the button reads 119秒 after the first tick.
     */
    private final static int MAX_RESEND_TIME = 60 * 2;
    private final static int HANDLER_TIMER = 100;
    /**
     * Shared countdown value, written by GetCode, decremented by MyTask off the main thread, and
     * read by the handler on the main thread.
     */
    private int time;
    private MyTask timerTask;
    private Timer timer;

    /**
     * Tied to the main looper because the field is initialised during activity construction, so
     * views can be updated here. Any message triggers a redraw: above 0 it shows the remaining
     * seconds and disables the button, and at 0 or below it restores the label and enables it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("DefaultLocale")
        public boolean handleMessage(Message msg) {
            if (time < 1) {
                getcode.setEnabled(true);
                getcode.setText("获取验证码");
                getcode.setTextColor(Color.parseColor("#333333"));
            } else {
                getcode.setText(String.format("%d秒", time));
                getcode.setEnabled(false);
                getcode.setTextColor(Color.parseColor("#999999"));
            }

            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopBar("找回密码");

        setContentView(R.layout.activity_remeberpassword);
        getcode = findViewById(R.id.getcode);
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        user_pass = findViewById(R.id.user_pass);
        confirm_password = findViewById(R.id.confirm_password);
        TextView submit = findViewById(R.id.submit);

        // Unlike the payment-password screen, the phone field stays editable here and its current
        // text is what gets sent.
        getcode.setOnClickListener(v -> GetCode());

        submit.setOnClickListener(view -> {
            HideKeyboard(mobile);
            HideKeyboard(code);
            HideKeyboard(user_pass);
            HideKeyboard(confirm_password);

            // Checks run in order and the first one that fails shows its toast and stops the
            // submit, so at most one message appears per tap.
            if (TextUtils.isEmpty(mobile.getText())) {
                showToast("请填写手机号码");
                return;
            }

            if (TextUtils.isEmpty(code.getText())) {
                showToast("请填写验证码");
                return;
            }

            if (TextUtils.isEmpty(user_pass.getText())) {
                showToast("请填写密码");
                return;
            }

            // Character-by-character comparison, so a non-empty password with a blank confirmation
            // is rejected as a mismatch.
            if (!TextUtils.equals(user_pass.getText(), confirm_password.getText())) {
                showToast("两次密码不一致");
                return;
            }

            showProgressDialog("正在提交数据 ...");

            // Sends all four fields. The progress dialog is closed before the result is inspected,
            // and only a successful BaseResponse closes the screen; a null result or a null retObj
            // gets the generic network error.
            NetworkController.Getpasword(this, mobile.getText().toString(), code.getText().toString(), user_pass.getText().toString(), confirm_password.getText().toString(), new ITaskFinishListener() {
                @Override
                public void onTaskFinished(TaskResult taskResult) {
                    dismissProgressDialog();
                    if (taskResult != null && taskResult.retObj != null) {
                        BaseResponse basemodel = (BaseResponse) taskResult.retObj;
                        if (basemodel.getCode()) {
                            ToastUtils.success(getApplicationContext(), "操作成功");
                            RememberPasswordActivity.this.finish();
                        } else {
                            ToastUtils.error(getApplicationContext(), basemodel.getMsg());
                        }
                    } else {
                        ToastUtils.error(getApplicationContext(), "数据载入错误或网络异常");
                    }
                }
            });
        });
    }

    /**
     * Each run decrements first. The tick that reaches 0 still posts, so the button unlocks, and
     * the following tick sees -1 and cancels the timer.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            time--;
            if (time < 0) {
                timer.cancel();
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }
    }


    /**
     * 获取验证码
     */
    private void GetCode() {
        HideKeyboard(mobile);
        HideKeyboard(code);
        HideKeyboard(user_pass);
        HideKeyboard(confirm_password);

        String phone = mobile.getText().toString();
        // Only emptiness is checked; the number's format is left to the server.
        if (phone.length() == 0) {
            ToastUtils.error(getApplicationContext(), "请填写手机号码");
            return;
        }

        showProgressDialog("正在获取验证码 ...");
        // A null result, a null retObj or an unsuccessful code leaves the button enabled for
        // another try.
        NetworkController.getCode(this, phone, taskResult -> {
            dismissProgressDialog();
            if (taskResult != null && taskResult.retObj != null) {
                BaseResponse basemodel = (BaseResponse) taskResult.retObj;
                if (basemodel.getCode()) {
                    ToastUtils.success(getApplicationContext(), basemodel.getMsg());

                    // set the countdown before the first tick can run on the timer thread
                    time = MAX_RESEND_TIME;
                    timerTask = new MyTask();
                    // Daemon thread, first run immediately and then every 1000 ms.
                    timer = new Timer(true);
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    ToastUtils.error(getApplicationContext(), basemodel.getMsg());
                }
            } else {
                ToastUtils.error(getApplicationContext(), "网路异常");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the case where no code request has ever succeeded.
        if (timer != null) {
            timer.cancel();
        }
    }
}
