/*
 * Exercises the main screen and the order screens against the in-process server. It covers the
 * bottom tabs, the message badge and menu, the day-by-day to-do pager, the status-filtered
 * reservation pager, and the cancel, diagnosis and video screens reached from an order. pageList
 * waits until a pager page's list holds the expected rows plus two, and row draws a data row past
 * the list's headers. Forms that write to the server are checked online, where the change must
 * show when the detail reloads, and again after assertSubmitFailsOffline stops the server.
 */
package com.velvinex.eardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.fragment.IndexFragment;
import com.velvinex.eardoctor.fragment.MyFragment;
import com.velvinex.eardoctor.fragment.OrdersFragment;
import com.velvinex.eardoctor.fragment.PaibanFragment;
import com.velvinex.eardoctor.fragment.ZixunFragment;
import com.velvinex.eardoctor.parser.BaseParser;
import com.velvinex.eardoctor.parser.CartInfoParser;
import com.velvinex.eardoctor.parser.IndexInfoParser;
import com.velvinex.eardoctor.utils.PreferencesManager;
import com.velvinex.eardoctor.view.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

public class MainOrdersTest extends ServerTestBase {

    private static int iconRes(MainActivity main) {
        // Reads which drawable resource the message icon was created from, so the badge state can
        // be compared with R.mipmap ids instead of pixels.
        return shadowOf(((ImageView) main.findViewById(R.id.message_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The rows that a list of the given pager page shows, once loaded. */
    private static ListView pageList(ViewPager pager, int page, int rows) {
        pager.setCurrentItem(page);
        // Asks the adapter for the page's fragment. Its view is null until the fragment is
        // created, so the wait below checks that first.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        // The adapter count is two more than the data rows; for 3 rows the wait looks for 5. Those
        // extra entries are not rows, which is why row() shifts past the headers.
        waitFor(() -> fragment.getView() != null && ((ListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getAdapter().getCount() == rows + 2);
        return fragment.getView().findViewById(R.id.pull_refresh_list);
    }

    private static View row(ListView list, int position) {
        // The wrapping adapter counts header views first, so the position is shifted past them;
        // row(list, 0) is the first data row.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Pulls the page's list down twice while it shows its rows, then scrolls it: it empties with notice, reloads, and no progress dialog stays open. */
    private static void refreshTwice(XListView.IXListViewListener page, ListView list, int rows) {
        // Clears the recorded dialogs so the check at the end only sees dialogs this refresh
        // opened.
        ShadowDialog.reset();
        page.onRefresh();
        // The second refresh arrives while the first may still be loading. The wait checks that
        // this overlap still ends with the full row count and no dialog left showing.
        page.onRefresh();
        // Scrolls while the list may be emptied for reload, so the wait also covers a scroll
        // during the refresh.
        list.scrollListBy(list.getHeight());
        waitFor(() -> list.getAdapter().getCount() == rows + 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** With the server gone, a submit says so, closes its progress dialog and keeps the form open. */
    private void assertSubmitFailsOffline(Activity form) {
        // Stopping the server makes the next request fail, so the form's error path runs: the
        // toast, the progress dialog closed, and the form left open.
        server.stop();
        assertEquals("数据载入错误或网络异常", toastAfter(() -> click(form, R.id.submit)));
        // latestDialog is the progress dialog the submit opened; it must no longer be showing once
        // the failure is handled.
        assertFalse(latestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void mainScreenTabsBadgeMenuAndBack() {
        login("123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the icon shown before the messages are read. After ReadAllMessage below, it
        // changes to R.mipmap.a9u.
        waitFor(() -> iconRes(main) == R.mipmap.a9uu);

        Class<?>[] tabs = {IndexFragment.class, ZixunFragment.class, OrdersFragment.class, PaibanFragment.class, MyFragment.class};
        BottomNavigationBar bar = main.findViewById(R.id.navigation);
        // Each tab index maps to the fragment class at the same index. waitFor(() -> true) runs
        // the main looper once so the fragment change is applied before the check.
        for (int i = 0; i < tabs.length; i++) {
            bar.selectTab(i);
            waitFor(() -> true);
            assertEquals(tabs[i], main.getSupportFragmentManager().findFragmentById(R.id.fm_content).getClass());
        }

        click(main, R.id.message_icon);
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_servicecenter);
        // The service center entry is recognised by its title extra, not by its class.
        assertEquals("客服中心", nextStarted(main).getStringExtra("title"));
        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals(ShezhiActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        boolean[] read = new boolean[1];
        // Marks all messages read on the server. The badge is checked again only after the pause
        // and resume below make MainActivity reload.
        NetworkController.ReadAllMessage(main, taskResult -> read[0] = true);
        waitFor(() -> read[0]);
        controller.pause().resume();
        waitFor(() -> iconRes(main) == R.mipmap.a9u);

        // With the stored user id cleared, the message icon sends the user to LoginActivity
        // instead of MessageActivity.
        PreferencesManager.getInstance(main).setUserid(0);
        click(main, R.id.message_icon);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Toasts are reset first so the check reads the toast this back press showed.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todoTabHasOneTabPerDayWithThatDaysReservations() {
        login("123456");
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // Seven pages, one per day starting today. Page 0's title is today's date in LocalDate's
        // yyyy-MM-dd form.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(LocalDate.now().toString(), pager.getAdapter().getPageTitle(0));

        // Today has three seeded reservations in three states, and the row buttons follow the
        // state. btn2 shows only on the booked row, btn3 only on the row whose video is done, and
        // neither on the finished row.
        ListView today = pageList(pager, 0, 3);
        View booked = row(today, 0), videoDone = row(today, 1), finished = row(today, 2);
        assertTrue(text(booked, R.id.shipinshijian).contains(LocalDate.now().toString()));
        assertEquals(View.VISIBLE, booked.findViewById(R.id.btn2).getVisibility());
        assertEquals(View.GONE, booked.findViewById(R.id.btn3).getVisibility());
        assertEquals(View.GONE, videoDone.findViewById(R.id.btn2).getVisibility());
        assertEquals(View.VISIBLE, videoDone.findViewById(R.id.btn3).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.btn2).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.btn3).getVisibility());

        // btn1 opens the order detail with the row's order id: the first row is order 1, the
        // second order 2.
        booked.findViewById(R.id.btn1).performClick();
        Intent detail = nextStarted(main);
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("order_id", 0));
        booked.findViewById(R.id.btn2).performClick();
        assertEquals(VideoChatViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        videoDone.findViewById(R.id.btn3).performClick();
        assertEquals(2, nextStarted(main).getIntExtra("order_id", 0));

        // The pager page's fragment is itself the XListView listener, so refreshTwice can call its
        // onRefresh directly.
        refreshTwice((XListView.IXListViewListener) pager.getAdapter().instantiateItem(pager, 0), today, 3);
        // an error reply without "data" parses to nothing
        for (BaseParser parser : List.of(new IndexInfoParser(), new CartInfoParser())) {
            assertNull(parser.parse(new ByteArrayInputStream("{\"result\":false,\"message\":\"请先登录\"}".getBytes(StandardCharsets.UTF_8))));
        }
    }

    @Test
    public void reservationsTabFiltersByStatus() {
        login("123456");
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(2);
        // The reservations tab swaps in a new fragment, so its pager exists only after the looper
        // runs inside waitFor.
        waitFor(() -> main.findViewById(R.id.viewpager) != null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));

        // Page 0 holds every reservation, 10 rows. The later pages are status filters with 6, 3
        // and 3 rows.
        pageList(pager, 0, 10);
        ListView booked = pageList(pager, 1, 6);
        // Every row on page 1 must show the same status text, which proves the filter rather than
        // only the count.
        for (int i = 0; i < 6; i++) {
            assertEquals("订单状态：待视频", text(row(booked, i), R.id.dingdanzhuangtai));
        }
        pageList(pager, 2, 3);
        ListView finished = pageList(pager, 3, 3);
        // Refreshing a filtered page must bring back the same 3 rows with no dialog left open.
        refreshTwice((XListView.IXListViewListener) pager.getAdapter().instantiateItem(pager, 3), finished, 3);
    }

    @Test
    public void cancelRequestReachesTheServerAndTheDetailShowsIt() {
        login("123456");
        Intent intent = new Intent().putExtra("order_id", 1);
        // Built with its own controller so this detail screen can be paused and resumed later to
        // make it reload.
        ActivityController<OrderInfoActivity> controller = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup();
        OrderInfoActivity info = controller.get();
        // Waits for order 1 to load in its booked state before asking to cancel.
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.dingdanzhuangtai).equals("待视频"));
        click(info, R.id.btn2);
        Intent cancel = nextStarted(info);
        assertEquals(OrderShenqingquxiaoActivity.class.getName(), cancel.getComponent().getClassName());

        OrderShenqingquxiaoActivity form = start(OrderShenqingquxiaoActivity.class, cancel);
        type(form, R.id.wentimiaoshu, "患者有事");
        // The reason's length is checked before sending. This text has 4 characters and is
        // refused; the next one has 10 and is accepted.
        assertEquals("诊断结果不能小于6个字", toastAfter(() -> click(form, R.id.submit)));
        type(form, R.id.wentimiaoshu, "患者临时有事无法视频");
        assertEquals("申请已提交", toastAfter(() -> click(form, R.id.submit)));
        assertTrue(form.isFinishing());

        // Pausing and resuming makes the detail reload from the server, which now reports the
        // cancel request. btn2 is hidden in that state.
        controller.pause().resume();
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.dingdanzhuangtai).equals("申请取消中"));
        assertEquals(View.GONE, info.findViewById(R.id.btn2).getVisibility());

        // The same intent opens a second form, so the offline failure is checked on a fresh
        // screen.
        OrderShenqingquxiaoActivity again = start(OrderShenqingquxiaoActivity.class, cancel);
        type(again, R.id.wentimiaoshu, "患者临时有事无法视频");
        assertSubmitFailsOffline(again);
    }

    @Test
    public void diagnosisReachesTheServerAndTheDetailShowsIt() {
        login("123456");
        OrderZhenduanAddActivity form = start(OrderZhenduanAddActivity.class, new Intent().putExtra("order_id", 2));
        type(form, R.id.wentimiaoshu, "中耳炎");
        // A 3-character diagnosis is refused by the form. The next text has 12 characters and
        // passes.
        assertEquals("诊断结果不能小于10个字", toastAfter(() -> click(form, R.id.submit)));
        type(form, R.id.wentimiaoshu, "慢性中耳炎，鼓膜穿孔较大");
        ((Switch) form.findViewById(R.id.jianyishoushu)).setChecked(true);
        assertEquals("提交成功", toastAfter(() -> click(form, R.id.submit)));
        assertTrue(form.isFinishing());

        // A new detail screen loads order 2 fresh. It must show the order finished, with the
        // diagnosis as sent.
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("order_id", 2));
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.dingdanzhuangtai).equals("已完成"));
        assertEquals("慢性中耳炎，鼓膜穿孔较大（建议手术）", text(info.getWindow().getDecorView(), R.id.zhuanjiayijian));

        OrderZhenduanAddActivity again = start(OrderZhenduanAddActivity.class, new Intent().putExtra("order_id", 5));
        type(again, R.id.wentimiaoshu, "慢性中耳炎，鼓膜穿孔较大");
        assertSubmitFailsOffline(again);
    }

    @Test
    public void videoScreenShowsTheAppointmentAndHangsUp() {
        login("123456");
        VideoChatViewActivity video = start(VideoChatViewActivity.class, new Intent().putExtra("order_id", 1));
        // The status text appears once order 1's appointment has loaded. The info line must
        // include the patient name seeded for that order.
        waitFor(() -> text(video.getWindow().getDecorView(), R.id.video_status).equals("等待患者进入视频"));
        assertTrue(text(video.getWindow().getDecorView(), R.id.video_info).contains("李明"));
        click(video, R.id.hangup);
        assertTrue(video.isFinishing());
    }
}
