/*
 * Drives the login, password recovery and logout screens against the in-process server, then reads
 * back the state they leave behind. Login state is checked in three places: EarApplication's user
 * id and token, its user info, and the User rows in the FinalDb database. Logout must clear all
 * three. Each test logs in through ServerTestBase.login, which fills LoginActivity and waits for
 * the intent it starts.
 */
package com.velvinex.eardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvinex.eardoctor.constant.Constant;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.User;
import com.velvinex.eardoctor.network.TaskResult;
import com.velvinex.eardoctor.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;

import java.util.List;

public class LoginTest extends ServerTestBase {

    @Test
    public void loginStoresTheDoctorAndOpensMain() {
        Intent next = login("123456");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        EarApplication app = EarApplication.getInstance();
        // The seeded doctor has id 1. A user id of 0 means nobody is logged in, as the
        // wrong-password and logout tests check.
        assertEquals(1, app.getUserid());
        assertFalse(app.getToken().isEmpty());
        assertEquals(MOBILE, EarApplication.getUserinfo().getMobile());
        // Opened with the same database name the app uses, so this lists the rows the app wrote.
        // Exactly one row, holding the application's token, means login saved the doctor once.
        List<User> stored = FinalDb.create(app, Constant.DBNAME, true).findAll(User.class);
        assertEquals(1, stored.size());
        assertEquals(app.getToken(), stored.get(0).getToken());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // The fields are filled one at a time, so each click reaches the next check in turn: empty
        // mobile first, then empty password, then the server's refusal.
        assertEquals("请填写手机号码", toastAfter(() -> click(login, R.id.login)));

        type(login, R.id.mobile, MOBILE);
        assertEquals("请填写密码", toastAfter(() -> click(login, R.id.login)));

        type(login, R.id.user_pass, "wrong");
        assertEquals("登录失败，请检查手机号码和密码", toastAfter(() -> click(login, R.id.login)));
        // No MainActivity was started and the user id stays 0, so a refused login leaves nothing
        // behind.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, EarApplication.getInstance().getUserid());
    }

    @Test
    public void forgotPasswordLinkOpensRecovery() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forget);
        assertEquals(RememberPasswordActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void recoveredPasswordLogsIn() {
        RememberPasswordActivity remember = start(RememberPasswordActivity.class);
        type(remember, R.id.mobile, MOBILE);
        click(remember, R.id.getcode);
        // Waits until the server has issued a code and the button is disabled for its countdown.
        // Reading lastCode before that could return null.
        waitFor(() -> server.lastCode(MOBILE) != null && !remember.findViewById(R.id.getcode).isEnabled());

        type(remember, R.id.code, server.lastCode(MOBILE));
        type(remember, R.id.user_pass, "654321");
        type(remember, R.id.confirm_password, "654321");
        assertEquals("操作成功", toastAfter(() -> click(remember, R.id.submit)));
        assertTrue(remember.isFinishing());

        // Logging in with the new password proves the recovery changed it on the server, not only
        // in the form.
        assertEquals(MainActivity.class.getName(), login("654321").getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheDoctorAndShowsLoginAgain() {
        login("123456");
        start(MainActivity.class);
        ShezhiActivity settings = start(ShezhiActivity.class);
        // Clicking the row only opens the confirmation dialog; its positive button performs the
        // logout.
        click(settings, R.id.tuichu);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(AppSplashActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        EarApplication app = EarApplication.getInstance();
        assertEquals(0, app.getUserid());
        assertNull(EarApplication.getUserinfo());
        assertTrue(FinalDb.create(app, Constant.DBNAME, true).findAll(User.class).isEmpty());
        // A new splash now routes to LoginActivity, as in the no-user case of the launch test.
        assertEquals(LoginActivity.class.getName(), shadowOf(start(AppSplashActivity.class)).getNextStartedActivity().getComponent().getClassName());

        // the server forgot the token that the app still holds
        TaskResult[] result = new TaskResult[1];
        NetworkController.GetUserinfo(app, taskResult -> result[0] = taskResult);
        waitFor(() -> result[0] != null);
        // A null retObj is how the reply shows that the held token is no longer accepted.
        assertNull(result[0].retObj);
    }
}
