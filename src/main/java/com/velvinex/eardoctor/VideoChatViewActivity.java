/*
 * Video consultation screen for one order. It reads the order id from the intent and sends two
 * independent requests. One fills in the patient name, appointment time and room, and the other
 * shows the video state message. Hang-up only closes the screen.
 */
package com.velvinex.eardoctor;

import android.os.Bundle;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.model.OrderVideo;
import com.velvinex.eardoctor.utils.ToastUtils;

/**
 * 视频问诊：shows the order's video appointment and the video's state. The video stream itself
 * is a device and media service that is not part of this app.
 */
public class VideoChatViewActivity extends BaseNewActivity {

    private TextView video_info, video_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopBar("视频问诊");
        setContentView(R.layout.activity_videochat);

        // Defaults to 0 when the extra is missing, and 0 is still sent with both requests.
        int order_id = getIntent().getIntExtra("order_id", 0);
        video_info = findViewById(R.id.video_info);
        video_status = findViewById(R.id.video_status);
        findViewById(R.id.hangup).setOnClickListener(v -> finish());

        // Each callback writes only its own view, so the order in which they arrive doesn't
        // matter.
        NetworkController.getOrderVideoInfo(this, taskResult -> {
            if (taskResult != null && taskResult.retObj != null) {
                OrderVideo video = (OrderVideo) taskResult.retObj;
                // Each getter fills one %s, and a null value prints as "null".
                video_info.setText(String.format("患者姓名：%s\n视频时间：%s\n房间：%s", video.getUs_name(), video.getYuyueshijian(), video.getChannel()));
            } else {
                ToastUtils.error(getApplicationContext(), "数据载入错误或网络异常");
            }
        }, order_id);

        NetworkController.getVideoStatus(this, taskResult -> {
            // A failed status request leaves the view as it is and shows no toast.
            if (taskResult != null && taskResult.retObj != null) {
                video_status.setText(((BaseResponse) taskResult.retObj).getMsg());
            }
        }, order_id);
    }
}
