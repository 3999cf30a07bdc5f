/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and lets the user
 * open, delete or mark messages read. page and MessageLists are the shared state. onRefresh resets
 * to page 1, onLoadMore advances the page, and getData's callback replaces the list for page 1 or
 * appends for later pages. A successful delete, mark-read or mark-all-read empties the list and
 * reloads from page 1. The adapter reads MessageLists on each call, so replacing the field and
 * notifying is enough to redraw.
 */
package com.velvinex.eardoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.model.Message;
import com.velvinex.eardoctor.network.ITaskFinishListener;
import com.velvinex.eardoctor.network.TaskResult;
import com.velvinex.eardoctor.utils.TimeUtils;
import com.velvinex.eardoctor.view.xlistview.XListView;

import java.util.ArrayList;

public class MessageActivity extends BaseNewActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView listView;
    private ArrayList<Message> MessageLists;
    private DataAdapter adapter;
    /**
     * Page number sent with the next list request. It starts at 1 and is rolled back by one when a
     * later page fails to load.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelists);
        initTopBar("我的消息");

        MessageLists = new ArrayList<>();
        listView = findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);
        // A long press offers delete or mark read for the pressed row. The row position is reduced
        // by one to index MessageLists, so position 1 is the first message.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String[] items = {"删除消息", "标为已读"};
            builder.setTitle("选择操作");
            builder.setItems(items, (dialog, which) -> {
                switch (which) {
                    case 0:
                        showProgressDialog("正在提交数据 ...");
                        NetworkController.DeleteMessage(this, MessageLists.get(position - 1).getId(), new ITaskFinishListener() {
                            @Override
                            public void onTaskFinished(TaskResult taskResult) {
                                dismissProgressDialog();
                                if (taskResult != null && taskResult.retObj != null) {
                                    BaseResponse response = (BaseResponse) taskResult.retObj;
                                    if (response.getCode()) {
                                        // On success the list is emptied and reloaded from page 1,
                                        // so the deleted message disappears. A reply with a false
                                        // code changes nothing and shows no toast.
                                        MessageLists = new ArrayList<>();
                                        adapter.notifyDataSetChanged();
                                        onRefresh();
                                    }
                                } else {
                                    showToast("数据载入错误或网络异常");
                                }
                            }
                        });
                        break;
                    case 1:
                        showProgressDialog("正在提交数据 ...");
                        NetworkController.ReadMessage(this, MessageLists.get(position - 1).getId(), new ITaskFinishListener() {
                            @Override
                            public void onTaskFinished(TaskResult taskResult) {
                                dismissProgressDialog();
                                if (taskResult != null && taskResult.retObj != null) {
                                    BaseResponse response = (BaseResponse) taskResult.retObj;
                                    if (response.getCode()) {
                                        // Reloading from page 1 picks up the message's new read
                                        // state from the server.
                                        MessageLists = new ArrayList<>();
                                        adapter.notifyDataSetChanged();
                                        onRefresh();
                                    }
                                } else {
                                    showToast("数据载入错误或网络异常");
                                }
                            }
                        });
                        break;
                }
            });
            builder.show();
            return true;
        });

        // Starts at page 1 so the first load clears the list rather than appending to it.
        page = 1;
        getData();

    }


    /**
     * Requests the current page. Whatever the outcome, the callback stops both the refresh and
     * load-more indicators and stamps the refresh time. Page 1 replaces the list contents, and
     * later pages append. On failure a page above 1 is rolled back: a failed load of page 3 leaves
     * page at 2, so the next load-more asks for page 3 again.
     */
    private void getData() {
        NetworkController.getMessageLists(MessageActivity.this, taskResult -> {
            dismissProgressDialog();
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

            if (taskResult != null && taskResult.retObj != null) {
                ArrayList<Message> newMessagelists = (ArrayList<Message>) taskResult.retObj;
                if (page == 1) {
                    MessageLists.clear();
                }
                MessageLists.addAll(newMessagelists);
                adapter.notifyDataSetChanged();

            } else {
                showToast("数据载入错误或网络异常");
                if (page > 1) {
                    page--;
                }
            }

        }, page);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions are offset by one against MessageLists, so position 1 opens the first message.
        // The detail URL ends with the message id.
        Message mMessage = MessageLists.get(position - 1);
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", "详情");
        intent.putExtra("url", "http://api.app-service.example/user/index/messageinfo/id/" + mMessage.getId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The list is replaced with an empty one and redrawn before the request, so stale rows
        // vanish while page 1 loads.
        page = 1;
        MessageLists = new ArrayList<>();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before loading; getData undoes this if the request fails.
        page++;
        getData();
    }

    private class DataAdapter extends BaseAdapter {

        public int getCount() {

            // Reads the field on each call, so after MessageLists is reassigned the adapter sees
            // the new list.
            return MessageLists != null ? MessageLists.size() : 0;

        }

        public Object getItem(int position) {
            return MessageLists != null ? MessageLists.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {

            Message mMyMessage = MessageLists.get(position);

            // A row is inflated only when no recycled view is passed in. The holder stored in the
            // tag saves the view lookups when a row is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.view_item_message, null);
                ViewHolder holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.type = convertView.findViewById(R.id.type);
                holder.addtime = convertView.findViewById(R.id.addtime);
                holder.hongdian = convertView.findViewById(R.id.hongdian);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.type.setText(mMyMessage.getTitle());
            holder.addtime.setText(mMyMessage.getCreate_time());
            // The content is rendered as HTML. The message title goes into the type view, and the
            // creation time is shown as received.
            holder.title.setText(Html.fromHtml(mMyMessage.getContent()));

            // An is_read of 0 marks an unread message, with darker text and a visible hongdian
            // image. Any other value dims the text and hides the image.
            if (mMyMessage.getIs_read() == 0) {
                holder.type.setTextColor(Color.parseColor("#333333"));
                holder.title.setTextColor(Color.parseColor("#555555"));
                holder.hongdian.setVisibility(View.VISIBLE);
            } else {
                holder.type.setTextColor(Color.parseColor("#777777"));
                holder.title.setTextColor(Color.parseColor("#888888"));
                holder.hongdian.setVisibility(View.GONE);
            }

            return convertView;
        }



        private class ViewHolder {
            public TextView title, type;
            private TextView addtime;
            private ImageView hongdian;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messageview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Marks every message read in one request, then reloads from page 1 on success.
        if (id == R.id.action_index) {
            showProgressDialog("正在提交数据 ...");
            NetworkController.ReadAllMessage(this, taskResult -> {
                dismissProgressDialog();

                if (taskResult != null && taskResult.retObj != null) {
                    BaseResponse response = (BaseResponse) taskResult.retObj;
                    if (response.getCode()) {
                        MessageLists = new ArrayList<>();
                        adapter.notifyDataSetChanged();
                        onRefresh();
                    }
                } else {
                    showToast("数据载入错误或网络异常");
                }

            });

            return true;
        } else if (id == android.R.id.home) {

            //主界面未运行时回到启动页
            if (MainActivity.getInstent() == null) {
                Intent intent = new Intent(MessageActivity.this, AppSplashActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing splash instance in the task instead
                // of stacking a new one above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
