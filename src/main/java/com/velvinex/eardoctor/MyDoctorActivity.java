/*
 * Shows the user's saved experts in a pull-to-refresh list, loaded through
 * NetworkController.getMyDoctor into the shared MyDoctorLists that DataAdapter renders. A pull
 * calls onRefresh, which resets page to 1 and empties the list before getData reloads it; getData
 * clears the list again only on page 1 and otherwise appends. Tapping a row opens that expert's
 * detail page in WebviewActivity. A long press asks for confirmation, deletes the expert on the
 * server and refreshes. Click callbacks count the list's header row, so their positions are
 * reduced by one before indexing MyDoctorLists.
 */
package com.velvinex.eardoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.model.MyDoctor;
import com.velvinex.eardoctor.network.ITaskFinishListener;
import com.velvinex.eardoctor.network.TaskResult;
import com.velvinex.eardoctor.utils.TimeUtils;
import com.velvinex.eardoctor.utils.ToastUtils;
import com.velvinex.eardoctor.view.SyncScaleImageView;
import com.velvinex.eardoctor.view.xlistview.XListView;

import java.util.ArrayList;

public class MyDoctorActivity extends BaseNewActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * 1-based page number sent with each request; 1 means the response replaces the list, and any
     * higher value appends to it.
     */
    private int page = 1;

    private XListView listView;
    private DataAdapter adapter;
    /**
     * Backing list shared by the adapter and both click handlers; onRefresh swaps in a new
     * instance, which is safe only because DataAdapter reads this field on every call instead of
     * keeping its own reference.
     */
    private ArrayList<MyDoctor> MyDoctorLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelists);

        initTopBar("我的专家");
        MyDoctorLists = new ArrayList<>();

        listView = findViewById(R.id.pull_refresh_list);
        // Pull-down refresh is on and pull-up paging is off, so the normal path always reloads
        // from page 1.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));

        // The long-press position includes the header row, hence position - 1 below; returning
        // true consumes the press so the ordinary item click does not also fire.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyDoctorActivity.this);
            builder.setTitle("提示信息");
            builder.setMessage("确定移出该专家？");
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("确定", (dialog, which) -> {
                // On a success code the whole list is reloaded from page 1 so the removed expert
                // disappears; a failed code shows nothing, and only a missing result shows the
                // error toast.
                NetworkController.DeleteMyDoctor(MyDoctorActivity.this, MyDoctorLists.get(position - 1).getZhuanjia_id(), new ITaskFinishListener() {
                    @Override
                    public void onTaskFinished(TaskResult taskResult) {
                        dismissProgressDialog();
                        if (taskResult != null && taskResult.retObj != null) {
                            BaseResponse response = (BaseResponse) taskResult.retObj;
                            if (response.getCode()) {
                                onRefresh();
                            }
                        } else {
                            showToast("数据载入错误或网络异常");
                        }
                    }
                });
            });
            builder.show();
            return true;
        });

        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        page = 1;
        getData();
    }

    /**
     * The callback stops both the refresh and load-more indicators and stamps the refresh time
     * before checking the result, so the list leaves its loading state on failure too. Example:
     * page 1 returning 8 experts gives a list of 8; a later page 2 returning 5 appends them for
     * 13.
     */
    private void getData() {
        NetworkController.getMyDoctor(this, taskResult -> {
            dismissProgressDialog();
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

            if (taskResult != null && taskResult.retObj != null) {
                @SuppressWarnings("unchecked")
                ArrayList<MyDoctor> newMyDoctorLists = (ArrayList<MyDoctor>) taskResult.retObj;
                if (page == 1) {
                    MyDoctorLists.clear();
                }
                MyDoctorLists.addAll(newMyDoctorLists);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.error(getApplicationContext(), "数据载入错误或网络异常");
            }
        }, page);
    }

    /**
     * Adapter positions exclude the header row, so unlike the click handlers these methods index
     * MyDoctorLists directly.
     */
    private class DataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MyDoctorLists != null ? MyDoctorLists.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return MyDoctorLists != null ? MyDoctorLists.get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyDoctor mMyDoctor = MyDoctorLists.get(position);
            // Rows are inflated only when the list has no recycled view to offer; a recycled view
            // already carries its ViewHolder in the tag, so the lookups run once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyDoctorActivity.this).inflate(R.layout.view_item_zhuanjia, null);
                ViewHolder holder = new ViewHolder();
                holder.thumb = convertView.findViewById(R.id.thumb);
                holder.truename = convertView.findViewById(R.id.truename);
                holder.grade = convertView.findViewById(R.id.grade);
                holder.brief = convertView.findViewById(R.id.brief);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.thumb.loadImageFromURL(mMyDoctor.getThumb());
            holder.truename.setText(mMyDoctor.getTruename());
            holder.grade.setText(Html.fromHtml(mMyDoctor.getGrade()));
            // The brief field shows the creation time, parsed as HTML like the grade.
            holder.brief.setText(Html.fromHtml(mMyDoctor.getCreate_time()));
            return convertView;
        }
        private class ViewHolder {
            public SyncScaleImageView thumb;
            private TextView truename;
            private TextView grade;
            private TextView brief;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position counts the header row, so the first expert is at position 1 and index 0.
        MyDoctor mMyDoctor = MyDoctorLists.get(position - 1);
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", "专家详情");
        intent.putExtra("url", "http://api.clinic-app.example/wap/index/zhuanjiainfo/zhuanjia_id/" + mMyDoctor.getZhuanjia_id());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Emptying the list and notifying before the request clears the rows on screen while the
        // reload is in flight.
        MyDoctorLists = new ArrayList<>();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page, which getData appends instead of replacing.
        page++;
        getData();
    }
}
