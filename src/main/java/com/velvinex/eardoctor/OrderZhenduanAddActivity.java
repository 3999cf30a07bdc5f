/*
 * Lets the user enter or edit a diagnosis for an order, together with a surgery-recommendation
 * switch, and submits both through NetworkController.AddZhenduanjieguo. The order_id and any
 * existing text arrive as Intent extras, and existing text prefills the field. The text must be
 * non-empty and at least ten characters long before anything is sent. A success code shows the
 * server message and closes the screen; a failed code or missing result shows an error and keeps
 * the entered text for another try.
 */
package com.velvinex.eardoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.utils.ToastUtils;

public class OrderZhenduanAddActivity extends BaseNewActivity {

    private EditText wentimiaoshu;
    private Switch jianyishoushu;
    private int order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("诊断结果");

        order_id = getIntent().getIntExtra("order_id", 0);
        String content = getIntent().getStringExtra("content");

        setContentView(R.layout.activity_addbingqingmiaoshu);

        wentimiaoshu = findViewById(R.id.wentimiaoshu);
        jianyishoushu = findViewById(R.id.jianyishoushu);

        // Prefills only non-empty text, so a missing or empty extra leaves the field blank.
        if (content != null && !content.equals("")) {
            wentimiaoshu.setText(content);
        }

        TextView submit = findViewById(R.id.submit);

        submit.setOnClickListener(view -> {

            HideKeyboard(wentimiaoshu);

            if (TextUtils.isEmpty(wentimiaoshu.getText())) {
                showToast("请填写诊断结果");
            } else if (wentimiaoshu.getText().toString().length() < 10) {
                showToast("诊断结果不能小于10个字");
            } else {
                showProgressDialog("正在提交数据 ...");

                // The switch is sent as an int flag, 1 when checked and 0 otherwise.
                NetworkController.AddZhenduanjieguo(getApplicationContext(), order_id, wentimiaoshu.getText().toString(), jianyishoushu.isChecked() ? 1 : 0, taskResult -> {
                    dismissProgressDialog();
                    if (taskResult != null && taskResult.retObj != null) {
                        BaseResponse response = (BaseResponse) taskResult.retObj;
                        if (response.getCode()) {
                            ToastUtils.success(getApplicationContext(), response.getMsg());
                            // The screen closes only on a success code, so a rejected submission
                            // keeps the typed diagnosis.
                            finish();
                        } else {
                            ToastUtils.error(getApplicationContext(), response.getMsg());
                        }
                    } else {
                        ToastUtils.error(getApplicationContext(), "数据载入错误或网络异常");
                    }
                });

            }
        });


    }

}
