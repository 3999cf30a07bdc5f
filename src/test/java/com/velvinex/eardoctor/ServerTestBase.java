package com.velvinex.eardoctor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import clinicserver.ClinicApiServer;

/**
 * Runs the app's screens against the API server stand-in, started in-process on a free port and
 * named by the eardoctor.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static final String MOBILE = "13800000000";
    protected ClinicApiServer server;
    /** The screens start() opened; destroyed after each test so that a code countdown's timer stops with it. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ClinicApiServer.start(0);
        System.setProperty("eardoctor.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
        System.clearProperty("eardoctor.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's requests go on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the action and returns the text of the first toast shown after it. */
    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Logs in through LoginActivity as the seeded doctor and returns the started MainActivity's intent. */
    protected static Intent login(String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.mobile, MOBILE);
        type(login, R.id.user_pass, password);
        click(login, R.id.login);
        return nextStarted(login);
    }
}
