/*
 * Shows the user's wallet balance and points, fetched with NetworkController.getMyWallet, and
 * links four areas of the screen to web pages opened in WebviewActivity. The balance text and the
 * details link both open the same funds-details page, the points box opens the points history, and
 * another row opens withdrawal-account management. onCreate turns the refresh spinner on and loads
 * once; each later pull calls onRefresh, which repeats the same request.
 */
package com.velvinex.eardoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.UserAccount;

public class MyWalletActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView yue, jifen;
    /**
     * Latest account returned by the server; only its amount and score are displayed.
     */
    private UserAccount mUserAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);

        initTopBar("我的钱包");

        yue = findViewById(R.id.yue);
        jifen = findViewById(R.id.jifen);
        RelativeLayout jifenbox = findViewById(R.id.jifenbox);
        TextView mingxi = findViewById(R.id.mingxi);
        RelativeLayout tixianzhanghu = findViewById(R.id.tixianzhanghu);

        mingxi.setOnClickListener(v -> {
            Intent intent = new Intent(MyWalletActivity.this, WebviewActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing WebviewActivity in the task is brought
            // forward and receives the new intent instead of another copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", "查看资金明细");
            intent.putExtra("url", "https://api.clinic-app.example/wap/user/myaccount");
            startActivity(intent);
        });

        jifenbox.setOnClickListener(v -> {
            Intent intent = new Intent(MyWalletActivity.this, WebviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", "积分明细");
            intent.putExtra("url", "https://api.clinic-app.example/wap/user/mypoints");
            startActivity(intent);
        });
        yue.setOnClickListener(v -> {
            Intent intent = new Intent(MyWalletActivity.this, WebviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", "查看资金明细");
            intent.putExtra("url", "https://api.clinic-app.example/wap/user/myaccount");
            startActivity(intent);
        });
        tixianzhanghu.setOnClickListener(v -> {
            Intent intent = new Intent(MyWalletActivity.this, WebviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", "管理提现账户");
            intent.putExtra("url", "https://api.clinic-app.example/Wap/Index/bankaccount");
            startActivity(intent);
        });


        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Posted to the view's queue so the spinner is switched on after the layout is attached,
        // since the first load starts from onCreate rather than from a user pull.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));

        onRefresh();
    }

    private void initData() {
        // The spinner is stopped whatever the outcome; on failure the previous values stay on
        // screen and no message is shown.
        NetworkController.getMyWallet(this, taskResult -> {
            mSwipeRefreshLayout.setRefreshing(false);

            if (taskResult != null && taskResult.retObj != null) {
                mUserAccount = (UserAccount) taskResult.retObj;
                yue.setText(String.valueOf(mUserAccount.getAmount()));
                jifen.setText(String.valueOf(mUserAccount.getScore()));
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
    }


}
