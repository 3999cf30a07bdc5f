/*
 * Shows consultation records for one status in a pull-to-refresh XListView, and opens a record's
 * detail page in WebviewActivity when its row or its first button is tapped. The status comes from
 * the fragment arguments set by newInstance and is sent with every list request. The page field is
 * shared by onRefresh, onLoadMore and the getData callback. Refresh sets it to 1 and load-more
 * raises it, and the callback reads it to decide whether to replace or extend MyZixunLists.
 * DataAdapter reads MyZixunLists on each call, so changing that list and calling
 * notifyDataSetChanged is how new rows reach the screen.
 */
package com.velvinex.eardoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velvinex.eardoctor.R;
import com.velvinex.eardoctor.WebviewActivity;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.MyZixun;
import com.velvinex.eardoctor.utils.TimeUtils;
import com.velvinex.eardoctor.utils.ToastUtils;
import com.velvinex.eardoctor.view.xlistview.XListView;

import java.util.ArrayList;

public class OnlineConsultingFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Filter sent with each list request; it is read from the arguments in onCreateView, so it
     * stays null until the view is created.
     */
    private String status;
    private ArrayList<MyZixun> MyZixunLists;
    private XListView listView;
    private DataAdapter adapter;
    /**
     * 1-based page number sent with each request; when it is 1, the reply replaces the list
     * instead of extending it.
     */
    private int page = 1;

    private static final String ARG_PARAM1 = "status";

    /**
     * Stores the status in the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static OnlineConsultingFragment newInstance(String Status) {
        OnlineConsultingFragment fragment = new OnlineConsultingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, Status);
        fragment.setArguments(args);
        return fragment;
    }

    public OnlineConsultingFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_zixunindex, container, false);
        getActivity().setTitle("在线咨询");

        // Assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null and this line throws.
        status = getArguments().getString(ARG_PARAM1);
        MyZixunLists = new ArrayList<>();

        listView = view.findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        // The list shows this view whenever the adapter count is 0, including while a refresh has
        // emptied the list.
        listView.setEmptyView(view.findViewById(R.id.empty));


        adapter = new DataAdapter();
        listView.setAdapter(adapter);


        // position is offset by one for the list header
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            MyZixun mMyZixun = MyZixunLists.get(position - 1);
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("title", "咨询详情");
            intent.putExtra("url", "http://api.clinic.example/wap/index/zixuninfodoctor/id/" + mMyZixun.getId());
            startActivity(intent);
        });

        // Starting at page 1 makes the first reply replace the list rather than append to it.
        page = 1;
        getData();

        return view;
    }

    private void getData() {
        NetworkController.getMyZixunLists(getActivity(), taskResult -> {

            // Both indicators are stopped before the result is checked, whichever action started
            // the request, so a failed load does not leave a spinner running.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

            if (taskResult != null && taskResult.retObj != null) {
                // Relies on getMyZixunLists putting an ArrayList of MyZixun in retObj; any other
                // type throws ClassCastException here.
                ArrayList<MyZixun> newMyZixunLists = (ArrayList<MyZixun>) taskResult.retObj;
                // Page 1 replaces the old rows, so overlapping refreshes show each once; later pages
                // add to them.
                if (page == 1) {
                    MyZixunLists.clear();
                }
                MyZixunLists.addAll(newMyZixunLists);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.error(getActivity(), "数据载入错误或网络异常");
            }
        }, page, status);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Swaps in a new empty list and notifies the adapter, so the old rows vanish and the empty
        // view shows until page 1 arrives; the clear in getData then runs on this new list.
        MyZixunLists = new ArrayList<>();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // For example, once pages 1 and 2 are loaded, page becomes 3 and the reply is appended
        // after the existing rows.
        page = page + 1;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics session covers only the time the
        // fragment is in the foreground.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null checks cover calls made before onCreateView has built the list.
            return MyZixunLists != null ? MyZixunLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return MyZixunLists != null ? MyZixunLists.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyZixun mMyZixun = MyZixunLists.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_myzixun, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.status = convertView.findViewById(R.id.status);
                holder.content = convertView.findViewById(R.id.content);
                holder.createtime = convertView.findViewById(R.id.createtime);
                holder.btn1 = convertView.findViewById(R.id.btn1);
                holder.btn2 = convertView.findViewById(R.id.btn2);

                convertView.setTag(holder);
            }
            // The holder is read back from the tag for new and recycled rows alike, so both paths
            // fill the same holder.
            holder = (ViewHolder) convertView.getTag();

            holder.title.setText(mMyZixun.getTitle());
            holder.status.setText(mMyZixun.getStatus());
            // Content and creation time are parsed as HTML, so markup in them is rendered rather
            // than shown as raw text.
            holder.content.setText(Html.fromHtml(mMyZixun.getContent()));
            holder.createtime.setText(Html.fromHtml(mMyZixun.getCreate_time()));

            // Opens the same detail page as tapping the row; it captures this bind's item, and a
            // recycled view gets a new listener on each bind.
            holder.btn1.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", "咨询详情");
                intent.putExtra("url", "http://api.clinic.example/wap/index/zixuninfodoctor/id/" + mMyZixun.getId());
                startActivity(intent);
            });

            holder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            return convertView;
        }

        private class ViewHolder {
            private TextView title, status, content, createtime, btn1, btn2;
        }
    }
}
