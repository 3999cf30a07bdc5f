/*
 * Service that downloads an APK on a worker thread and then hands it to the system installer.
 * onStartCommand reads the path, and the worker streams it into files/download. The worker then
 * posts one of two outcomes to the main thread: an install intent through the FileProvider, or a
 * failure toast. Each outcome stops only its own start id.
 */
package com.velvinex.eardoctor;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velvinex.eardoctor.network.HttpUtil;
import com.velvinex.eardoctor.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the update named by the extra "downloadurl" into the app's storage, then offers to
 * install it.
 */
public class DownLoadService extends Service {

    private static final String TAG = "DownLoadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service gets a null intent; that case and a missing extra both end this
        // start at once.
        String url = intent == null ? null : intent.getStringExtra("downloadurl");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The toast and the activity start are posted to the main looper, because the worker
        // thread has none.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File dir = new File(getFilesDir(), "download");
            // The file is named after the last path segment, so "a/b/app.apk" becomes
            // download/app.apk, and a later download with the same name overwrites it.
            File apk = new File(dir, Uri.parse(url).getLastPathSegment());
            try {
                // The result of mkdirs is ignored; if the folder is missing, opening the output
                // stream throws and the failure branch runs.
                dir.mkdirs();
                // The extra passes through HttpUtil.serverUrl before it is opened. Both streams
                // close when the block ends, so the file is complete before the install intent is
                // built.
                try (InputStream in = new URL(HttpUtil.serverUrl(url)).openStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                main.post(() -> {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".fileprovider", and the
                    // read-permission flag lets the installer open this file from private storage.
                    install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                            "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                    stopSelf(startId);
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
                main.post(() -> {
                    Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
                    stopSelf(startId);
                });
            }
        }).start();
        // Not sticky: if the process dies, the download is not restarted.
        return START_NOT_STICKY;
    }
}
