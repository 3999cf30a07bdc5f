/*
 * Covers the settings screen and where it leads: the password and pay-password forms, the profile
 * and avatar pages, cache clearing, the update check with its download, and sending the push
 * device token. Screens are reached as a user reaches them, through nextStarted and startNext,
 * which launches whatever activity the previous one asked for. Both password forms use
 * fillWithCode, which gets an SMS code from the server and fills both password fields. The update
 * tests raise the server's version with setVersion, then find the update dialog among the shown
 * dialogs.
 */
package com.velvinex.eardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SettingsUpdateTest extends ServerTestBase {

    /** Logs in, opens the settings from MainActivity's menu and returns the settings screen. */
    private static ShezhiActivity settings() throws Exception {
        login("123456");
        MainActivity main = start(MainActivity.class);
        // clickMenuItem only records the start, so startNext is needed to create the settings
        // screen.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        return (ShezhiActivity) startNext(main);
    }

    /** Starts the screen that the activity asked for. */
    private static Activity startNext(Activity from) throws Exception {
        Intent next = nextStarted(from);
        // The class is looked up from the intent's component name, and the same intent is passed
        // on, so the screen gets the extras the app put in.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Waits for the update dialog among the shown dialogs (the to-do tab shows its own progress dialog). */
    private static AlertDialog updateDialog() {
        AlertDialog[] found = new AlertDialog[1];
        // Several dialogs can be showing at once, so the latest one is not enough. found[0] is set
        // for each AlertDialog tested, and anyMatch stops at the match, leaving it there.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "软件更新".contentEquals(shadowOf(found[0] = (AlertDialog) d).getTitle())));
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks for a code, waits for the countdown and fills in the form with that code and the new password. */
    private String fillWithCode(Activity screen, String password) {
        // The form is prefilled with the logged-in doctor's mobile.
        assertEquals(MOBILE, text(screen, R.id.mobile));
        click(screen, R.id.getcode);
        // Waits for both the code and the countdown text, so the typed code is the one just sent.
        waitFor(() -> server.lastCode(MOBILE) != null && text(screen, R.id.getcode).endsWith("秒"));
        assertFalse(screen.findViewById(R.id.getcode).isEnabled());
        type(screen, R.id.code, server.lastCode(MOBILE));
        type(screen, R.id.user_pass, password);
        type(screen, R.id.confirm_password, password);
        return toastAfter(() -> click(screen, R.id.submit));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndClearTheCache() throws Exception {
        // A 2048-byte file in the cache shows as 2.00KB: 2048 / 1024 = 2, shown with two decimals.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        ShezhiActivity settings = settings();

        click(settings, R.id.xiugaimima);
        assertEquals(EditpassActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.xiugaizhifumima);
        assertEquals(PaypasswordActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.xiugaiziliao);
        Intent profile = nextStarted(settings);
        assertEquals("修改资料", profile.getStringExtra("title"));
        assertEquals("http://api.clinic-app.example/Wap/Index/userinfodoctor", profile.getStringExtra("url"));
        click(settings, R.id.xiugaitouxiang);
        Intent avatar = nextStarted(settings);
        assertEquals(WebviewActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals("修改头像", avatar.getStringExtra("title"));
        assertEquals("http://api.clinic-app.example/Wap/Index/editavatar", avatar.getStringExtra("url"));

        assertEquals("2.00KB", text(settings, R.id.huancunsize));
        assertEquals("清理成功", toastAfter(() -> click(settings, R.id.qinglihuancun)));
        // After clearing, the size reads 0B and the file is gone from disk.
        assertEquals("0B", text(settings, R.id.huancunsize));
        assertFalse(cached.exists());
    }

    @Test
    public void checkForUpdateSaysLatestOrOffersTheDownload() throws Exception {
        ShezhiActivity settings = settings();
        assertEquals("已是最新版本", toastAfter(() -> click(settings, R.id.jiancegengxin)));

        // 1.1.0 is newer than the app's 1.0.0. The dialog message lists the current version before
        // the new one.
        server.setVersion("1.1.0");
        click(settings, R.id.jiancegengxin);
        AlertDialog dialog = updateDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("当前版本：1.0.0\n发现新版本：1.1.0\n"));

        // Permission is granted first so the positive button goes on to show the toast and start
        // DownLoadService.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("正在下载中", toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        // The download url is built on the server's address and names the new version's file.
        assertEquals("http://127.0.0.1:" + server.port() + "/download/eardoctor-1.1.0.apk", service.getStringExtra("downloadurl"));
    }

    @Test
    public void newVersionAtStartIsDownloadedAndOfferedForInstall() {
        login("123456");
        server.setVersion("2.0.0");
        // MainActivity checks the version when it starts, so the dialog appears without opening
        // settings.
        start(MainActivity.class);
        AlertDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本：2.0.0"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("正在下载中", toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records the service start without running it, so the service is built here
        // from that intent and given the command.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1).get();

        Intent[] install = new Intent[1];
        // After the download, the service starts an ACTION_VIEW install of the APK type. Its
        // content uri comes from the app's file provider and points at the file under
        // files/download.
        waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.velvinex.eardoctor.fileprovider/download/eardoctor-2.0.0.apk", install[0].getData().toString());
        File apk = new File(service.getFilesDir(), "download/eardoctor-2.0.0.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        ShezhiActivity settings = settings();
        click(settings, R.id.xiugaimima);
        Activity edit = startNext(settings);

        assertEquals("密码修改成功", fillWithCode(edit, "abc123"));
        assertTrue(edit.isFinishing());
        // Logging in with the new password proves the server stored it.
        assertEquals(MainActivity.class.getName(), login("abc123").getComponent().getClassName());
    }

    @Test
    public void payPasswordIsSetWithTheCode() throws Exception {
        ShezhiActivity settings = settings();
        click(settings, R.id.xiugaizhifumima);
        Activity pay = startNext(settings);

        assertEquals("支付密码设置成功", fillWithCode(pay, "888888"));
        assertTrue(pay.isFinishing());
        // the server used up the code
        assertNull(server.lastCode(MOBILE));
    }

    @Test
    public void passwordScreensRefuseEmptyOrMismatchedFieldsAndAWrongCode() {
        login("123456");
        // Both password screens share the same checks and messages, so one loop covers both.
        for (Class<? extends Activity> type : List.of(EditpassActivity.class, PaypasswordActivity.class)) {
            Activity screen = start(type);
            ShadowDialog.reset();
            // Each step gives the code, the password, the confirmation and the expected toast. The
            // checks run in that order: missing code, missing password, then mismatch.
            String[][] steps = {{"", "", "", "请填写验证码"}, {"123456", "", "", "请填写密码"},
                    {"123456", "abc123", "abc124", "两次密码不一致"}};
            for (String[] step : steps) {
                type(screen, R.id.code, step[0]);
                type(screen, R.id.user_pass, step[1]);
                type(screen, R.id.confirm_password, step[2]);
                ShadowToast.reset();
                // No toastAfter here: the toast must exist right after the click, before the
                // looper runs, which shows the check ran before any request.
                click(screen, R.id.submit);
                // refused at once, with no request and no progress dialog
                assertEquals(step[3], ShadowToast.getTextOfLatestToast());
                assertNull(ShadowDialog.getLatestDialog());
            }
            // With the confirmation now matching, the request goes out with code 123456, which the
            // server refuses.
            type(screen, R.id.confirm_password, "abc123");
            assertEquals("验证码错误", toastAfter(() -> click(screen, R.id.submit)));
            assertFalse(screen.isFinishing());
        }
        // The original password still works, so the refused attempts changed nothing.
        assertEquals(MainActivity.class.getName(), login("123456").getComponent().getClassName());
    }

    @Test
    public void deviceTokenReachesTheServerWhenMainStarts() {
        String token = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
        // The push library's registration id is read before login, so the comparison below uses
        // the same value.
        assertEquals(44, token.length());
        login("123456");
        // Logging in alone leaves the server without the token; starting MainActivity sends it.
        assertNull(server.deviceToken(MOBILE));

        start(MainActivity.class);
        waitFor(() -> token.equals(server.deviceToken(MOBILE)));
    }
}
