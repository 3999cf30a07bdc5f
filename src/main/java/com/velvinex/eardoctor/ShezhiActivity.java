/*
 * Settings screen. Most rows open another screen: password change, payment-password change, or a
 * web page for profile or avatar editing. Other rows clear the app cache and refresh the shown
 * cache size, log out, or check the server for a newer version. Logout clears the user from
 * memory, preferences and the local FinalDb, closes the main and settings screens and returns to
 * the splash screen. The version check stores the server reply in AppVersion, which
 * showUpdateDialog then reads to build its message and to start the download service.
 */
package com.velvinex.eardoctor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.velvinex.eardoctor.constant.Constant;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.User;
import com.velvinex.eardoctor.model.Version;
import com.velvinex.eardoctor.utils.CleanMessageUtil;
import com.velvinex.eardoctor.utils.JsonGenericsSerializator;
import com.velvinex.eardoctor.utils.PreferencesManager;
import com.velvinex.eardoctor.utils.ToastUtils;
import com.velvinex.eardoctor.utils.okhttp.OkHttpUtils;
import com.velvinex.eardoctor.utils.okhttp.callback.GenericsCallback;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

public class ShezhiActivity extends BaseNewActivity {

    /**
     * Fully qualified class name, used only as the log tag for errors in the version check.
     */
    private final String TAG = getClass().getName();
    private TextView huancunsize;
    /**
     * Set by getVersion before showUpdateDialog runs; null until a check has returned a response.
     */
    private Version AppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopBar("设置");
        setContentView(R.layout.shezhi);

        TextView xiugaiziliao = findViewById(R.id.xiugaiziliao);
        TextView xiugaitouxiang = findViewById(R.id.xiugaitouxiang);
        TextView xiugaimima = findViewById(R.id.xiugaimima);
        TextView xiugaizhifumima = findViewById(R.id.xiugaizhifumima);
        TextView tuichu = findViewById(R.id.tuichu);
        RelativeLayout qinglihuancun = findViewById(R.id.qinglihuancun);
        huancunsize = findViewById(R.id.huancunsize);
        TextView jiancegengxin = findViewById(R.id.jiancegengxin);

        xiugaimima.setOnClickListener(view -> {
            Intent intent = new Intent(ShezhiActivity.this, EditpassActivity.class);
            startActivity(intent);
        });
        xiugaizhifumima.setOnClickListener(view -> {
            Intent intent = new Intent(ShezhiActivity.this, PaypasswordActivity.class);
            startActivity(intent);
        });
        xiugaiziliao.setOnClickListener(view -> {
            // WebviewActivity receives the page title and address as the "title" and "url" extras;
            // the profile and avatar rows differ only in these values.
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title", "修改资料");
            intent.putExtra("url", "http://api.clinic-app.example/Wap/Index/userinfodoctor");
            startActivity(intent);
        });
        xiugaitouxiang.setOnClickListener(view -> {
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title", "修改头像");
            intent.putExtra("url", "http://api.clinic-app.example/Wap/Index/editavatar");
            startActivity(intent);
        });
        // The cache is cleared first and then measured again, so the label shows the size that
        // remains. If measuring throws, the label is hidden instead of showing stale text.
        qinglihuancun.setOnClickListener(v -> {
            CleanMessageUtil.clearAllCache(getApplicationContext());
            ToastUtils.success(ShezhiActivity.this, "清理成功");
            try {
                huancunsize.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
                huancunsize.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                huancunsize.setVisibility(View.GONE);
            }
        });
        tuichu.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShezhiActivity.this);
            builder.setTitle("提示信息");
            builder.setMessage("确定退出当前登录账号？");
            builder.setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss());
            // The callback ignores taskResult, so the local logout runs whatever the server
            // replies. Order: drop the in-memory user, reset the stored user id to 0, delete every
            // User row, finish MainActivity and this screen, then open the splash screen.
            builder.setPositiveButton("确定", (dialog1, which) -> NetworkController.Logout(getApplication(), taskResult -> {
                EarApplication.setUserinfo(null);
                PreferencesManager.getInstance(ShezhiActivity.this).setUserid(0);

                // The same database name from Constant is used here, so the rows removed are the
                // ones the app stores the logged-in user in.
                FinalDb db = FinalDb.create(ShezhiActivity.this, Constant.DBNAME, true);
                db.deleteAll(User.class);

                MainActivity.getInstent().finish();
                ShezhiActivity.this.finish();

                Intent intent = new Intent(ShezhiActivity.this, AppSplashActivity.class);
                startActivity(intent);
            }));
            builder.show();
        });
        jiancegengxin.setOnClickListener(v -> getVersion());

        // Same measurement as after clearing, run once when the screen opens; on any exception the
        // size label stays hidden.
        try {
            huancunsize.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
            huancunsize.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            huancunsize.setVisibility(View.GONE);
        }
    }

    /**
     * 获取软件版本
     */
    private void getVersion() {
        showProgressDialog("正在检测版本 ...");
        // Joins the three path segments into the version endpoint on the API host.
        String url = String.format("https://api.clinic-app.example/%s/%s/%s", "Api", "Doctorapp", "getversion");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new GenericsCallback<Version>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        ToastUtils.error(getApplicationContext(), "检测失败");
                    }

                    @Override
                    public void onResponse(final Version response, int id) {
                        dismissProgressDialog();
                        if (response != null) {
                            try {
                                AppVersion = response;
                                if (!getVersionName().equals(AppVersion.getVersion())) {
                                    showUpdateDialog();
                                } else {
                                    ToastUtils.success(getApplicationContext(), "已是最新版本");
                                }
                            } catch (Exception e) {
                                Log.d(TAG, e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * 显示更新
     */
    private void showUpdateDialog() throws Exception {
        // The message lists the current version, the new version, the server's description if it
        // is not empty, and a final question, each on its own line.
        StringBuilder sb = new StringBuilder();
        sb.append("当前版本：").append(getVersionName()).append("\n");
        sb.append("发现新版本：").append(AppVersion.getVersion()).append("\n");
        if (!TextUtils.isEmpty(AppVersion.getDesc())) {
            sb.append(AppVersion.getDesc()).append("\n");
        }
        sb.append("是否立即更新？");

        Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("更新", (dialog12, which) -> {
            final Intent service = new Intent(this, DownLoadService.class);
            service.putExtra("downloadurl", AppVersion.getUrl());
            // The download URL goes to DownLoadService as "downloadurl". The service starts only
            // if write-storage permission is granted; otherwise a toast reports the denial and
            // nothing is downloaded.
            RxPermissions.getInstance(getApplicationContext()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    Toast.makeText(ShezhiActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
                    startService(service);
                } else {
                    Toast.makeText(ShezhiActivity.this, "SD卡下载权限被拒绝", Toast.LENGTH_SHORT).show();
                }
            });
        }).setNegativeButton("暂不更新", (dialog1, which) -> {
        }).create();
        dialog.show();
    }

    /**
     * 获取当前应用程序的版本号
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Throws if the package is not found, so callers of this method must handle Exception.
        return packInfo.versionName;
    }
}
