/*
 * Withdrawal screen. The doctor enters an amount and an SMS code. GetCode requests a code for the
 * saved user's phone and starts a 120-second countdown on the code button, and submit sends the
 * code and the amount. A daemon Timer lowers time on its own thread and messages the main-thread
 * handler, which alone changes the button; onDestroy cancels the timer.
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
import com.velvinex.eardoctor.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TixianActivity extends BaseNewActivity {

    private EditText amount;
    private EditText code;
    private TextView getcode;
    /**
     * Countdown length: 120 one-second ticks.
     */
    private final static int MAX_RESEND_TIME = 60 * 2;
    private final static int HANDLER_TIMER = 100;
    /**
     * Seconds left, shared by the timer thread and the handler.
     */
    private int time;
    /**
     * Null until the first successful code request.
     */
    private Timer timer;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("DefaultLocale")
        public boolean handleMessage(Message msg) {
            // At zero or below the button is enabled again; otherwise it shows the seconds, such
            // as "60秒", and stays disabled.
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

        initTopBar("申请提现");
        setContentView(R.layout.activity_tixian);

        amount = findViewById(R.id.amount);
        code = findViewById(R.id.code);
        getcode = findViewById(R.id.getcode);
        TextView submit = findViewById(R.id.submit);

        getcode.setOnClickListener(v -> GetCode());

        submit.setOnClickListener(view -> {
            HideKeyboard(amount);
            HideKeyboard(code);

            // Only emptiness is checked; the amount is sent as the typed text, without parsing.
            if (TextUtils.isEmpty(amount.getText())) {
                showToast("请填写提现金额");
                return;
            }

            if (TextUtils.isEmpty(code.getText())) {
                showToast("请填写验证码");
                return;
            }

            showProgressDialog("正在提交数据 ...");
            // The arguments go in the order code, then amount.
            NetworkController.Tixian(this, code.getText().toString(), amount.getText().toString(), taskResult -> {
                dismissProgressDialog();
                if (taskResult != null && taskResult.retObj != null) {
                    BaseResponse basemodel = (BaseResponse) taskResult.retObj;
                    if (basemodel.getCode()) {
                        // On success the server's own message is shown before the screen closes.
                        ToastUtils.success(getApplicationContext(), basemodel.getMsg());
                        TixianActivity.this.finish();
                    } else {
                        ToastUtils.error(getApplicationContext(), basemodel.getMsg());
                    }
                } else {
                    ToastUtils.error(getApplicationContext(), "数据载入错误或网络异常");
                }
            });
        });
    }

    /**
     * Runs each second on the timer thread. From 120, the first tick shows 119 at once, the 120th
     * tick shows 0 and enables the button, and the next tick sees -1 and cancels the timer.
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
     * 获取验证码，发到医生的手机
     */
    private void GetCode() {
        HideKeyboard(amount);
        HideKeyboard(code);

        showProgressDialog("正在获取验证码 ...");
        // No field is checked, because the number is the saved user's; getUserinfo must not be
        // null here, or getMobile throws.
        NetworkController.getCode(this, EarApplication.getUserinfo().getMobile(), taskResult -> {
            dismissProgressDialog();
            if (taskResult != null && taskResult.retObj != null) {
                BaseResponse basemodel = (BaseResponse) taskResult.retObj;
                if (basemodel.getCode()) {
                    ToastUtils.success(getApplicationContext(), basemodel.getMsg());
                    // Set before scheduling, because the first tick runs with no delay on the
                    // timer thread.
                    time = MAX_RESEND_TIME;
                    timer = new Timer(true);
                    timer.schedule(new MyTask(), 0, 1000);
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
        // Stops ticks when the screen goes; timer is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }
}
