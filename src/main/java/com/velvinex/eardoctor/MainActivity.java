/*
 * Hosts the app's main screen: a toolbar with a message icon, a five-tab bottom bar that swaps
 * fragments into one content container, and an options menu that leads to a service-center web
 * page or to settings. onCreate sets these up in order. It also registers a broadcast receiver
 * that refreshes the device token, starts push and in-app messaging, fetches the server's version
 * record and requests runtime permissions. The running instance is kept in a static field so other
 * screens can tell whether the main screen is alive. Each onResume re-reads the unread message
 * count to switch the icon image.
 */
package com.velvinex.eardoctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.common.UmLog;
import com.umeng.message.inapp.InAppMessageManager;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.fragment.IndexFragment;
import com.velvinex.eardoctor.fragment.MyFragment;
import com.velvinex.eardoctor.fragment.OrdersFragment;
import com.velvinex.eardoctor.fragment.PaibanFragment;
import com.velvinex.eardoctor.fragment.ZixunFragment;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.model.Version;
import com.velvinex.eardoctor.utils.JsonGenericsSerializator;
import com.velvinex.eardoctor.utils.ToastUtils;
import com.velvinex.eardoctor.utils.okhttp.OkHttpUtils;
import com.velvinex.eardoctor.utils.okhttp.callback.GenericsCallback;

import okhttp3.Call;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationBar.OnTabSelectedListener ,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private final String TAG = getClass().getName();
    /**
     * Holds the most recently created instance, read through getInstent. It is null before the
     * first onCreate and after that instance's onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity instent;
    private BottomNavigationBar bottomNavigationBar;
    private IndexFragment mIndexFragment;
    private ZixunFragment mZixunFragment;
    private OrdersFragment mOrdersFragment;
    private PaibanFragment mPaibanFragment;
    private MyFragment mMyFragment;
    /**
     * Time of the last back press that showed the exit hint. It starts at zero, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    /**
     * Version record from the server, assigned in getVersion's callback before showUpdateDialog,
     * which reads it, is called.
     */
    private Version AppVersion;
    private ImageView message_icon;
    private PushAgent mPushAgent;
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so getInstent sees this instance as soon as creation starts.
        instent = this;
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        message_icon = findViewById(R.id.message_icon);
        message_icon.setOnClickListener(v -> {

            // A positive user id counts as logged in; otherwise the tap opens the login screen
            // instead of the message list.
            if (EarApplication.getInstance().getUserid() > 0) {
                Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }

        });

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.umeng.message.example.action.UPDATE_STATUS");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(myReceiver, filter);

        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(this);
        mInAppMessageManager.showCardMessage(MainActivity.this, "main", () ->
                UmLog.i(TAG, "card message close"));

        InitBottomNavigationBar();

        // The version check and the permission request both complete asynchronously and do not
        // hold up the rest of onCreate.
        getVersion();

        RequestPermisson();

    }

    /**
     * Asks for all five permissions in one request. The subscriber gets a single result that is
     * true only when every permission is granted, so one denial is enough to show the error toast.
     * A denial blocks nothing else here.
     */
    private void RequestPermisson() {
        RxPermissions.getInstance(getApplicationContext())
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE).subscribe(granted -> {
            if (!granted) {
                ToastUtils.error(getApplicationContext(), "请给APP授权（存储、相机、录音、电话状态）后才能正常使用");
            }
        });
    }

    /**
     * Can be called again: an existing bar is cleared first so its items are not added twice. The
     * item order fixes positions 0 to 4 as handled in onTabSelected. The listener is attached only
     * after initialise and setDefaultFragment, so the first tab's content comes from
     * setDefaultFragment rather than from onTabSelected.
     */
    public void InitBottomNavigationBar() {

        if (bottomNavigationBar != null)
            bottomNavigationBar.clearAll();

        bottomNavigationBar = findViewById(R.id.navigation);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setInActiveColor(R.color.tabdefault);
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_1, "待办").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_2, "咨询").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_3, "预约").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_4, "排班").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_5, "我的").setActiveColorResource(R.color.colorPrimary))
                .setFirstSelectedPosition(0)
                .initialise();

        setDefaultFragment();
        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setAutoHideEnabled(true);

    }

    /**
     * Puts the chosen tab's fragment into the single content container. Each fragment is created
     * on its tab's first selection and kept in its field, so later selections reuse the same
     * instance, and replace removes whatever was shown before. A position outside 0 to 4 leaves
     * the content unchanged, and its transaction is never committed.
     */
    @Override
    public void onTabSelected(int position) {

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        switch (position) {
            case 0:
                if (mIndexFragment == null) {
                    mIndexFragment = IndexFragment.newInstance("首页");
                }
                transaction.replace(R.id.fm_content, mIndexFragment);
                transaction.commit();
                break;

            case 1:
                if (mZixunFragment == null) {
                    mZixunFragment = ZixunFragment.newInstance("咨询");
                }
                transaction.replace(R.id.fm_content, mZixunFragment);
                transaction.commit();
                break;

            case 2:
                if (mOrdersFragment == null) {
                    mOrdersFragment = OrdersFragment.newInstance("预约");
                }
                transaction.replace(R.id.fm_content, mOrdersFragment);
                transaction.commit();
                break;

            case 3:
                if (mPaibanFragment == null) {
                    mPaibanFragment = PaibanFragment.newInstance("排班");
                }
                transaction.replace(R.id.fm_content, mPaibanFragment);
                transaction.commit();
                break;

            case 4:
                if (mMyFragment == null) {
                    mMyFragment = MyFragment.newInstance("我的");
                }
                transaction.replace(R.id.fm_content, mMyFragment);
                transaction.commit();
                break;

            default:
                break;
        }


    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Reselecting the current tab does nothing; content changes only in onTabSelected.
     */
    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Always builds a fresh IndexFragment and stores it in mIndexFragment, so a later selection of
     * tab 0 reuses this instance.
     */
    private void setDefaultFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mIndexFragment = IndexFragment.newInstance("首页");
        transaction.replace(R.id.fm_content, mIndexFragment);
        transaction.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_servicecenter) {

            // The web view screen takes the page address and title from these two extras.
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra("url", "http://api.app-service.example/wap/index/servicecenter");
            intent.putExtra("title", "客服中心");
            startActivity(intent);
            return true;

        } else if (id == R.id.action_setting) {
            Intent intent = new Intent(MainActivity.this, ShezhiActivity.class);
            startActivity(intent);
            return true;

        }

        // Both handled items start another screen and return true; any other id goes to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }


    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms end the process. For example, a press at 10,000 ms shows
        // the hint and stores 10,000. A second press at 11,500 comes 1,500 ms later and exits,
        // while one at 12,500 shows the hint again. Every back key-down is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.info(MainActivity.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Cleared only while the static field still points at this instance, so destroying an
        // older instance does not wipe a newer one's reference.
        if (instent == this) {
            instent = null;
        }
    }

    /**
     * Runs on every resume, so coming back from the message list updates the icon. The reply
     * carries the unread count as text in its msg field. A count above zero selects the a9uu
     * image, and zero or less selects a9u. An empty reply or a false code leaves the icon
     * unchanged.
     */
    private void getMessageCount() {
        NetworkController.getMessageCount(this, taskResult -> {
            if (taskResult != null && taskResult.retObj != null) {

                BaseResponse response = (BaseResponse) taskResult.retObj;
                if (response.getCode()) {
                    int count = Integer.valueOf(response.getMsg());
                    if (count > 0) {
                        message_icon.setImageResource(R.mipmap.a9uu);
                    } else {
                        message_icon.setImageResource(R.mipmap.a9u);
                    }
                }

            }

        });

    }


    /**
     * Fetches the server's version record and compares its version string with the installed
     * versionName. The check is plain string inequality, so any difference opens the update
     * dialog, not only a higher server version. Network errors are ignored. Exceptions from
     * reading package info or building the dialog are only logged.
     */
    private void getVersion() {
        OkHttpUtils
                .get()
                .url(String.format("https://api.app-service.example/%s/%s/%s", "Api", "Doctorapp", "getversion"))
                .build()
                .execute(new GenericsCallback<Version>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Version response, int id) {

                        if (response != null) {
                            try {
                                AppVersion = response;
                                if (!getVersionName().equals(AppVersion.getVersion())) {
                                    showUpdateDialog();
                                }
                            } catch (Exception ex) {
                                Log.d(TAG, ex.toString());
                            }
                        }

                    }
                });


    }

    /**
     * Builds the dialog text from the installed version and the server version. The server's
     * description is added as its own line only when it is non-empty. Choosing update first asks
     * for storage write permission and starts DownLoadService with the download URL only when that
     * is granted. Declining does nothing.
     */
    private void showUpdateDialog() throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("当前版本：");
        sb.append(getVersionName());
        sb.append("\n");
        sb.append("发现新版本：");
        sb.append(AppVersion.getVersion());
        sb.append("\n");
        if (!TextUtils.isEmpty(AppVersion.getDesc())) {
            sb.append(AppVersion.getDesc());
            sb.append("\n");
        }
        sb.append("是否立即更新？");
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新", (dialog1, which) -> {
                    Intent intent = new Intent(this, DownLoadService.class);
                    intent.putExtra("downloadurl", AppVersion.getUrl());
                    RxPermissions.getInstance(getApplicationContext()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (granted) {
                                    Toast.makeText(MainActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
                                    startService(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, "SD卡下载权限被拒绝", Toast.LENGTH_SHORT).show();
                                }
                            });
                })
                .setNegativeButton("暂不更新", (dialog12, which) -> {
                })
                .create(); // 创建对话框
        dialog.show();
    }

    /**
     * Reads the versionName of this app's own package. It throws if the package manager cannot
     * find the package, and getVersion's callback catches that.
     */
    public String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //读取当前包的信息
        PackageInfo packInfo;
        packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Returns null when no MainActivity is alive; MessageActivity uses this to choose where its up
     * button goes.
     */
    public static MainActivity getInstent() {
        return instent;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMessageCount();

        // Analytics session tracking is paired, resuming here and pausing in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Any broadcast matching the filter registered in onCreate makes the application update its
     * device token; the intent's contents are not read.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EarApplication.getInstance().DoUpdateDeviceToken();
        }
    }


}
