/*
 * Covers the schedule grid, the profile tab, and the wallet and withdrawal screens, each reached
 * through tab(), which logs in and picks a bottom tab. The schedule test edits one slot through
 * its dialog, then copies last week, reading results from freshly drawn grid cells. The wallet
 * tests share the server's balance. A 300 withdrawal must show as 700.00 in the wallet afterwards,
 * and an amount over the balance passes the form's checks but is refused by the server.
 */
package com.velvinex.eardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ScheduleWalletTest extends ServerTestBase {

    /** Logs in, opens MainActivity and selects the bottom tab. */
    private static MainActivity tab(int position) {
        login("123456");
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(position);
        return main;
    }

    /** The grid cell as the adapter draws it. */
    private static View cell(GridView grid, int position) {
        // Draws a new cell view on each call, so a cell must be fetched again after a change; a
        // view drawn earlier keeps its old text.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Opens the row of the profile tab and starts the screen it names. */
    private static <T extends BaseNewActivity> T openRow(MainActivity main, int row, Class<T> type) {
        // The click only records the start. The intent is awaited and checked, then used to launch
        // the screen, because Robolectric does not create the started activity by itself.
        click(main, row);
        Intent intent = nextStarted(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void assertPage(Intent intent, String title, String url) {
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void scheduleGridSetsASlotAndCopiesLastWeek() {
        MainActivity main = tab(3);
        waitFor(() -> main.findViewById(R.id.paibanbox) != null);
        GridView grid = main.findViewById(R.id.paibanbox);
        // 32 cells form 4 rows of 8 columns: a header row of dates, then three slot rows, each a
        // label cell plus seven days. Cell 1 is today's date, cell 8 the first row's label, and
        // cell 9 today's first slot.
        waitFor(() -> grid.getAdapter().getCount() == 32);
        assertEquals(8, grid.getNumColumns());
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")), text(cell(grid, 1), R.id.numbertext));
        View label = cell(grid, 8), today = cell(grid, 9);
        assertEquals("上午", text(label, R.id.numbertext));
        assertEquals(View.GONE, label.findViewById(R.id.enable).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.numbertext).getVisibility());
        // In a slot cell numbertext is hidden and the enable view shows the count, 5 for today's
        // first slot in the seed.
        assertEquals("5", text(today, R.id.enable));

        today.findViewById(R.id.enable).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Two increments and one decrement from 5 give 6, which the dialog shows before it is
        // confirmed.
        dialog.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.dec).performClick();
        assertEquals("6", text(dialog.getWindow().getDecorView(), R.id.number));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // cell() is called again inside the wait because the view drawn earlier still shows 5.
        waitFor(() -> text(cell(grid, 9), R.id.enable).equals("6"));

        // the next six days are empty but for two seeded slots; copying fills them from last week
        assertEquals("0", text(cell(grid, 10), R.id.enable));
        // The click only opens a confirmation dialog; the copy runs on its positive button.
        click(main, R.id.lijiyuyue);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(cell(grid, 10), R.id.enable).equals("4"));
        for (int slot = 0; slot < 3; slot++) {
            for (int day = 0; day < 7; day++) {
                // The expected counts follow 2 + (7 - day + slot) % 4. Day 0, slot 0 gives 2 + 7 %
                // 4 = 5, so the copy also replaces the 6 set above. Day 1 gives 2 + 6 % 4 = 4, the
                // value awaited on cell 10. Cells are indexed 9 + slot * 8 + day.
                String seeded = String.valueOf(2 + (7 - day + slot) % 4);
                assertEquals(seeded, text(cell(grid, 9 + slot * 8 + day), R.id.enable));
            }
        }
    }

    @Test
    public void profileShowsTheDoctorAndOpensItsRows() {
        MainActivity main = tab(4);
        // messagecount becomes visible only after the profile data has loaded, so the texts below
        // are read after this wait.
        waitFor(() -> main.findViewById(R.id.messagecount) != null
                && main.findViewById(R.id.messagecount).getVisibility() == View.VISIBLE);
        View root = main.getWindow().getDecorView();
        assertEquals("5", text(root, R.id.messagecount));
        assertEquals("张医生", text(root, R.id.username));
        assertEquals("主任医师", text(root, R.id.userdengji));
        // The avatar image is set after a separate load, so it needs its own wait.
        waitFor(() -> ((ImageView) main.findViewById(R.id.avatar)).getDrawable() != null);

        // Each row id is paired with the screen class at the same index.
        int[] rows = {R.id.btn_4, R.id.btn_5, R.id.btn_7, R.id.btn_10};
        Class<?>[] screens = {MyWalletActivity.class, TixianActivity.class, MessageActivity.class, ShezhiActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        // btn_9 opens a web page rather than a screen of its own, so it is checked by title and
        // url.
        click(main, R.id.btn_9);
        assertPage(nextStarted(main), "关于艺小耳专家", "http://api.vendor.example/portal/page/index/id/89");
    }

    @Test
    public void walletShowsBalanceAndPointsAndOpensItsPages() {
        MainActivity main = tab(4);
        // The profile tab's views exist only once its fragment is attached.
        waitFor(() -> main.findViewById(R.id.btn_4) != null);
        MyWalletActivity wallet = openRow(main, R.id.btn_4, MyWalletActivity.class);
        // The balance shows with two decimals, 1000.00 for the seed; points show as a whole
        // number.
        waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.yue).equals("1000.00"));
        assertEquals("120", text(wallet.getWindow().getDecorView(), R.id.jifen));

        String account = "https://api.clinic-app.example/wap/user/myaccount";
        // The balance and the detail row both open the same account page.
        click(wallet, R.id.yue);
        assertPage(nextStarted(wallet), "查看资金明细", account);
        click(wallet, R.id.mingxi);
        assertPage(nextStarted(wallet), "查看资金明细", account);
        click(wallet, R.id.jifenbox);
        assertPage(nextStarted(wallet), "积分明细", "https://api.clinic-app.example/wap/user/mypoints");
        click(wallet, R.id.tixianzhanghu);
        assertPage(nextStarted(wallet), "管理提现账户", "https://api.clinic-app.example/Wap/Index/bankaccount");
    }

    /** Asks for the SMS code and waits until the countdown runs. */
    private String getCode(TixianActivity tixian) {
        TextView getcode = tixian.findViewById(R.id.getcode);
        click(tixian, R.id.getcode);
        waitFor(() -> server.lastCode(MOBILE) != null && !getcode.isEnabled());
        // While disabled, the button shows its countdown as digits followed by the seconds unit.
        assertTrue(getcode.getText().toString().matches("\\d+秒"));
        return server.lastCode(MOBILE);
    }

    @Test
    public void withdrawalLowersTheBalanceTheWalletShows() {
        MainActivity main = tab(4);
        waitFor(() -> main.findViewById(R.id.btn_5) != null);
        TixianActivity tixian = openRow(main, R.id.btn_5, TixianActivity.class);
        // 300 taken from the seeded 1000.00 leaves 700.00, which the reopened wallet must show.
        type(tixian, R.id.amount, "300");
        type(tixian, R.id.code, getCode(tixian));
        assertEquals("申请成功", toastAfter(() -> click(tixian, R.id.submit)));
        assertTrue(tixian.isFinishing());

        MyWalletActivity wallet = openRow(main, R.id.btn_4, MyWalletActivity.class);
        waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.yue).equals("700.00"));
    }

    @Test
    public void withdrawalRefusesEmptyFieldsAndTooLargeAnAmount() {
        login("123456");
        TixianActivity tixian = start(TixianActivity.class);
        // Cleared so the null check below only sees dialogs this screen opened.
        ShadowDialog.reset();
        assertEquals("请填写提现金额", toastAfter(() -> click(tixian, R.id.submit)));
        // The form does not refuse 5000 and moves on to the code check. The server refuses it
        // later as more than the balance.
        type(tixian, R.id.amount, "5000");
        assertEquals("请填写验证码", toastAfter(() -> click(tixian, R.id.submit)));
        // no progress dialog: nothing was sent
        assertNull(ShadowDialog.getLatestDialog());

        type(tixian, R.id.code, getCode(tixian));
        assertEquals("余额不足", toastAfter(() -> click(tixian, R.id.submit)));
        // A refused withdrawal keeps the form open.
        assertFalse(tixian.isFinishing());
    }
}
