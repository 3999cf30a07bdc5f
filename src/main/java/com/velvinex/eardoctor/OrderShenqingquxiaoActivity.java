/*
 * Collects a reason text for cancelling an order and submits it with the order_id from the
 * starting Intent through NetworkController.Shenqingquxiao. The text is checked before sending:
 * empty, or fewer than six characters, shows a toast and sends nothing. On a success code the
 * server message is shown and the screen closes; a failed code shows the message and keeps the
 * screen open for another try.
 */
package com.velvinex.eardoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;

public class OrderShenqingquxiaoActivity extends BaseNewActivity {

    private EditText wentimiaoshu;
    private int order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("申请取消");

        order_id = getIntent().getIntExtra("order_id", 0);

        setContentView(R.layout.activity_shenqingquxiao);

        wentimiaoshu = findViewById(R.id.wentimiaoshu);

        TextView submit = findViewById(R.id.submit);

        submit.setOnClickListener(view -> {

            // The keyboard is hidden first so it does not cover the toast or progress dialog that
            // follows.
            HideKeyboard(wentimiaoshu);

            if (TextUtils.isEmpty(wentimiaoshu.getText())) {
                showToast("请填写诊断结果");
            } else if (wentimiaoshu.getText().toString().length() < 6) {
                showToast("诊断结果不能小于6个字");
            } else {
                showProgressDialog("正在提交数据 ...");
                NetworkController.Shenqingquxiao(getApplicationContext(), order_id, wentimiaoshu.getText().toString(), taskResult -> {
                    dismissProgressDialog();
                    if (taskResult != null && taskResult.retObj != null) {
                        BaseResponse response = (BaseResponse) taskResult.retObj;
                        if (response.getCode()) {
                            showToast(response.getMsg());
                            finish();
                        } else {
                            showToast(response.getMsg());
                        }
                    } else {
                        showToast("数据载入错误或网络异常");
                    }
                });
            }
        });


    }

}
