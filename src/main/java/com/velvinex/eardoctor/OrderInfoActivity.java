/*
 * Shows one order's details, fetched by the order_id from the starting Intent through
 * NetworkController.getOrderInfo, with a customer-service link and, for one order status, a
 * cancel-request button. Loading starts in onResume rather than onCreate, so the data reloads each
 * time the screen returns to the front, for example after OrderShenqingquxiaoActivity closes. The
 * callback stores the result in mOrderInfo, and setdata copies it into the text views and wires
 * the buttons.
 */
package com.velvinex.eardoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.OrderInfo;
import com.velvinex.eardoctor.utils.ToastUtils;

public class OrderInfoActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener {

    private int order_id;
    private TextView dingdanzhuangtai, yuyueshijian, dingdanjine, danhao, huanzhexingming, huanzhexinxi, bingqingmiaoshu, zhuanjiayijian, shipinxinxi, btn1, btn2;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrderInfo mOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);

        initTopBar("订单详情");

        // Defaults to 0 when the extra is absent; the value is passed unchanged to every request
        // and to the cancel screen.
        order_id = getIntent().getIntExtra("order_id", 0);

        dingdanzhuangtai = findViewById(R.id.dingdanzhuangtai);
        yuyueshijian = findViewById(R.id.yuyueshijian);
        dingdanjine = findViewById(R.id.dingdanjine);
        danhao = findViewById(R.id.danhao);
        huanzhexingming = findViewById(R.id.huanzhexingming);
        huanzhexinxi = findViewById(R.id.huanzhexinxi);
        bingqingmiaoshu = findViewById(R.id.bingqingmiaoshu);
        zhuanjiayijian = findViewById(R.id.zhuanjiayijian);
        shipinxinxi = findViewById(R.id.shipinxinxi);

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    private void getData() {
        NetworkController.getOrderInfo(this, taskResult -> {
            // The spinner stops in both branches; on failure the previously shown order data stays
            // and an error toast appears.
            mSwipeRefreshLayout.setRefreshing(false);
            if (taskResult != null && taskResult.retObj != null) {
                mOrderInfo = (OrderInfo) taskResult.retObj;
                setdata();
            } else {
                ToastUtils.error(getApplicationContext(), "数据载入错误或网络异常");
            }
        }, order_id);

    }

    /**
     * Runs after each successful load, so the button listeners and btn2's visibility are reset
     * from the latest status every time.
     */
    private void setdata() {
        if (mOrderInfo != null) {
            dingdanzhuangtai.setText(mOrderInfo.getStatus());
            yuyueshijian.setText(String.format("视频时间：%s", mOrderInfo.getYuyueshijian()));
            dingdanjine.setText(String.format("订单金额：￥%s元", mOrderInfo.getPrice()));
            danhao.setText(String.format("单号：%s", mOrderInfo.getSn()));
            huanzhexingming.setText(String.valueOf(mOrderInfo.getUs_name()));
            huanzhexinxi.setText(String.valueOf(mOrderInfo.getHuanzhexinxi()));
            bingqingmiaoshu.setText(String.valueOf(mOrderInfo.getDiscribe()));
            zhuanjiayijian.setText(String.valueOf(mOrderInfo.getZhenduan()));
            shipinxinxi.setText(String.valueOf(mOrderInfo.getShipinxinxi()));
            btn1.setOnClickListener(view -> {
                Intent intent = new Intent(OrderInfoActivity.this, WebviewActivity.class);
                intent.putExtra("title", "客服中心");
                intent.putExtra("url", "http://api.clinic-app.example/wap/index/servicecenter");
                startActivity(intent);//kefu
            });

            // Only the exact status_no "20" shows btn2, which opens the cancel-request screen for
            // the same order_id; any other status hides it, so a status change seen on reload
            // removes the button.
            if (mOrderInfo.getStatus_no().equals("20")) {
                btn2.setOnClickListener(view -> {
                    Intent intent = new Intent(OrderInfoActivity.this, OrderShenqingquxiaoActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                });
                btn2.setVisibility(View.VISIBLE);
            } else {
                btn2.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the spinner from the posted callback, after the layout is ready, then starts the
        // load that will stop it.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
        onRefresh();
    }

}
