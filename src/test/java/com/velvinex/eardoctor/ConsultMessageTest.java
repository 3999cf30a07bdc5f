/*
 * Runs screens of the app after login through helpers inherited from ServerTestBase. It checks
 * list row counts, row texts, unread dots, dialogs and the WebviewActivity intents that clicks
 * produce. The static helpers below use ListView positions as the adapter counts them, with the
 * header at 0 and data rows from 1. Four tests cover the consultation tabs, messages, the expert
 * list and the web page.
 */
package com.velvinex.eardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velvinex.eardoctor.fragment.ZixunFragment;
import com.velvinex.eardoctor.view.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConsultMessageTest extends ServerTestBase {

    /**
     * Returns the same activity so selection chains onto start, e.g.
     * tab(start(MainActivity.class), 1).
     */
    private static MainActivity tab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(position);
        waitFor(() -> true);
        return main;
    }

    private static int rows(ListView list) {
        // Counts data rows only, e.g. an adapter count of 8 with one header and one footer gives
        // 6.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view with no recycled view, so it reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent clickRow(Activity activity, ListView list, int position) {
        // The position doubles as the row id.
        list.performItemClick(row(list, position), position, position);
        return nextStarted(activity);
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, so the list must have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    private static void assertPage(Intent page, String title, String urlEnd) {
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        // The url is the failure message, so a mismatch shows it.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith(urlEnd));
    }

    @Test
    public void consultationTabsListEachStatusAndOpenTheConsultation() {
        login("123456");
        MainActivity main = tab(start(MainActivity.class), 1);
        TabLayout tabLayout = main.findViewById(R.id.tabs);
        assertEquals("未回复", tabLayout.getTabAt(0).getText());
        assertEquals("已回复", tabLayout.getTabAt(1).getText());

        Fragment zixun = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        assertTrue(zixun instanceof ZixunFragment);
        ListView[] lists = new ListView[2];
        Fragment[] pages = new Fragment[2];
        for (Fragment page : zixun.getChildFragmentManager().getFragments()) {
            // The status argument is the array index, so only pages with status 0 or 1 fit.
            int status = Integer.parseInt(page.getArguments().getString("status"));
            pages[status] = page;
            lists[status] = page.getView().findViewById(R.id.pull_refresh_list);
        }
        waitFor(() -> rows(lists[0]) == 6 && rows(lists[1]) == 4);
        // pulled down while showing its rows, then scrolled: the list empties with notice and reloads
        ((XListView.IXListViewListener) pages[0]).onRefresh();
        lists[0].scrollListBy(lists[0].getHeight());
        // The count returns to 6 rather than 12, so the reload replaces the rows.
        waitFor(() -> rows(lists[0]) == 6);
        // Data rows run from 1 because of the header.
        for (int i = 1; i <= 6; i++) {
            assertEquals("未回复", text(row(lists[0], i), R.id.status));
        }
        for (int i = 1; i <= 4; i++) {
            assertEquals("已回复", text(row(lists[1], i), R.id.status));
        }

        // The first row in each tab opens its own consultation, 10 and 4; the btn1 button on the
        // second unanswered row opens 9.
        assertPage(clickRow(main, lists[0], 1), "咨询详情", "/id/10");
        assertPage(clickRow(main, lists[1], 1), "咨询详情", "/id/4");
        row(lists[0], 2).findViewById(R.id.btn1).performClick();
        assertPage(nextStarted(main), "咨询详情", "/id/9");
    }

    @Test
    public void messagesPageMarkDeleteAndReadAll() {
        login("123456");
        // The controller is kept so the activity can be paused and resumed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tab(controller.get(), 4);
        ImageView icon = main.findViewById(R.id.message_icon);
        TextView badge = main.findViewById(R.id.messagecount);
        // A badge of 5 matches the five unread ids listed below.
        waitFor(() -> "5".equals(badge.getText().toString())
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.a9uu);
        click(main, R.id.btn_7);
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        icon.performClick();
        // The screen is started from the intent that the icon click produced.
        MessageActivity messages = start(MessageActivity.class, nextStarted(main));
        ListView list = messages.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 10);
        // pulled down, then scrolled before the reply
        messages.onRefresh();
        list.scrollListBy(list.getHeight());
        waitFor(() -> rows(list) == 10);

        // newest first: ids 13..4, of which 13, 12, 11, 10 and 5 are unread
        for (int i = 1; i <= 10; i++) {
            // Row i holds id 14 - i, so positions 1-4 are ids 13-10 and position 9 is id 5.
            boolean unread = i <= 4 || i == 9;
            assertEquals(unread ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.hongdian).getVisibility());
        }
        // The last adapter item is the footer; clicking it loads 3 more rows.
        row(list, list.getAdapter().getCount() - 1).performClick();
        waitFor(() -> rows(list) == 13);

        assertPage(clickRow(messages, list, 1), "详情", "/messageinfo/id/13");

        // Kept to check that the second row moves up once the first is deleted.
        String second = text(row(list, 2), R.id.addtime);
        longPress(list, 1);
        // The first dialog item deletes the row; the list then reloads to 10 rows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> rows(list) == 10 && text(row(list, 1), R.id.addtime).equals(second));

        longPress(list, 1);
        // The second item marks the first row read, while row 2 keeps its dot.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> rows(list) == 10 && row(list, 1).findViewById(R.id.hongdian).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.hongdian).getVisibility());

        // The menu's action_index item clears every dot.
        shadowOf(messages).clickMenuItem(R.id.action_index);
        waitFor(() -> rows(list) == 10 && row(list, 2).findViewById(R.id.hongdian).getVisibility() == View.GONE);
        for (int i = 1; i <= 10; i++) {
            assertEquals(View.GONE, row(list, i).findViewById(R.id.hongdian).getVisibility());
        }

        // Resuming the main screen rereads the count, hiding the badge and switching the icon to
        // R.mipmap.a9u.
        controller.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.a9u);
    }

    @Test
    public void myExpertsRowOpensListAndRemoves() {
        login("123456");
        MainActivity main = tab(start(MainActivity.class), 4);
        // btn_6 opens the expert list.
        click(main, R.id.btn_6);
        MyDoctorActivity experts = start(MyDoctorActivity.class, nextStarted(main));
        ListView list = experts.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 3);
        // pulled down, then scrolled before the reply
        experts.onRefresh();
        list.scrollListBy(list.getHeight());
        waitFor(() -> rows(list) == 3);
        assertEquals("李华", text(row(list, 1), R.id.truename));
        assertEquals("副主任医师", text(row(list, 2), R.id.grade));

        assertPage(clickRow(experts, list, 2), "专家详情", "/zhuanjia_id/2");

        // Confirming the dialog removes expert 2, so the former third row moves up to position 2.
        longPress(list, 2);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 2);
        assertEquals("李华", text(row(list, 1), R.id.truename));
        assertEquals("陈敏", text(row(list, 2), R.id.truename));
    }

    @Test
    public void webPageShowsTitleLoadsUrlAndUpFinishes() {
        login("123456");
        MainActivity main = start(MainActivity.class);
        // The service-center menu item yields an intent, which is then started directly.
        shadowOf(main).clickMenuItem(R.id.action_servicecenter);
        Intent intent = nextStarted(main);
        WebviewActivity page = start(WebviewActivity.class, intent);

        ActionBar bar = page.getSupportActionBar();
        assertEquals("客服中心", bar.getTitle());
        // The up arrow is enabled, and selecting android.R.id.home below finishes the page.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView web = page.findViewById(R.id.webview);
        // The WebView loaded exactly the url extra.
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }
}
