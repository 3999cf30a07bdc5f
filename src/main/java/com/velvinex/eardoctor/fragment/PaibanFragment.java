/*
 * Shows a schedule grid of Paiban cells in a NoScrollGridView inside a SwipeRefreshLayout, lets
 * the user change the slot count of one cell, and offers a button that copies last week's
 * schedule. Every change goes through NetworkController, and on success the grid is reloaded from
 * the server by getData rather than edited locally. getData replaces PaibanLists as a whole, and
 * DataAdapter reads that field on each call, so notifyDataSetChanged is enough to show the new
 * grid. Cells are typed: "text" cells show a label, and "enable" cells show a slot count that
 * opens a stepper dialog whose value setPaiban sends.
 */
package com.velvinex.eardoctor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velvinex.eardoctor.R;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.model.Paiban;
import com.velvinex.eardoctor.network.ITaskFinishListener;
import com.velvinex.eardoctor.network.TaskResult;
import com.velvinex.eardoctor.utils.ToastUtils;
import com.velvinex.eardoctor.view.NoScrollGridView;

import java.util.ArrayList;

public class PaibanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Cells of the grid in the order the server returns them; each successful load replaces the
     * list rather than appending to it.
     */
    private ArrayList<Paiban> PaibanLists;
    private DataAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private static final String ARG_PARAM1 = "agrs1";

    public static PaibanFragment newInstance(String param1) {
        PaibanFragment fragment = new PaibanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public PaibanFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_paiban, container, false);
        getActivity().setTitle("排班");

        TextView lijiyuyue = view.findViewById(R.id.lijiyuyue);
        NoScrollGridView paibanbox = view.findViewById(R.id.paibanbox);

        // Created before the adapter, so getCount has a list even before the first load returns.
        PaibanLists = new ArrayList<Paiban>();
        adapter = new DataAdapter();
        paibanbox.setAdapter(adapter);

        // copy last week's schedule after confirmation
        lijiyuyue.setOnClickListener(
                view1 -> {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示信息");
                    builder.setMessage("确定复制上周排班？");

                    builder.setNegativeButton("取消", (dialog1, which) -> {
                        dialog1.dismiss();
                    });

                    builder.setPositiveButton("确定", (dialog2, which) -> {
                        // On success the grid is reloaded so the copied schedule shows; a null
                        // result or a null retObj shows a generic error toast instead.
                        NetworkController.CopyPaiban(getActivity(), taskResult -> {

                            if (taskResult != null && taskResult.retObj != null) {
                                BaseResponse response = (BaseResponse) taskResult.retObj;
                                // getCode serves as the success flag, and the server's message is
                                // shown in either case.
                                if (response.getCode()) {
                                    ToastUtils.success(getActivity(), response.getMsg());
                                    getData();
                                } else {
                                    ToastUtils.error(getActivity(), response.getMsg());
                                }
                            } else {
                                ToastUtils.error(getActivity(), "数据载入错误或网络异常");
                            }
                        });

                    });
                    builder.show();
                });

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Posted so that it runs once the view is attached, turning the spinner on for the initial
        // load.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));

        // Calling setRefreshing does not invoke the listener, so the first load is started
        // directly here.
        onRefresh();

        return view;
    }

    private void getData() {
        NetworkController.getPaibanLists(getActivity(), taskResult -> {
            // Stops the spinner before checking the result; on failure the old grid stays and no
            // message is shown.
            mSwipeRefreshLayout.setRefreshing(false);
            if (taskResult != null && taskResult.retObj != null) {
                // A new list replaces the field, and because DataAdapter reads the field on each
                // call, notifyDataSetChanged picks it up.
                PaibanLists = new ArrayList<Paiban>();
                PaibanLists.addAll((ArrayList<Paiban>) taskResult.retObj);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * Sends the cell's date and shiduan with the chosen count. Success shows the server's message
     * and reloads the grid, a refused change shows that message as an error, and a null result
     * shows nothing.
     */
    private void setPaiban(Paiban mPaiban, int number) {
        NetworkController.SetPaiban(getActivity(), mPaiban.getDate(), mPaiban.getShiduan(), number, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.retObj != null) {
                    BaseResponse response = (BaseResponse) taskResult.retObj;
                    if (response.getCode()) {
                        ToastUtils.success(getActivity(), response.getMsg());
                        onRefresh();
                    } else {
                        ToastUtils.error(getActivity(), response.getMsg());
                    }
                }
            }
        });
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


    private ProgressDialog progressDialog = null;

    /**
     * Each call builds a new dialog and keeps only the latest one in progressDialog, which
     * dismissProgressDialog closes if one was shown.
     */
    protected void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private class DataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while PaibanLists is null.
            return PaibanLists != null ? PaibanLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return PaibanLists != null ? PaibanLists.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Paiban mPaiban = PaibanLists.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_paiban, null);
                holder = new ViewHolder();
                holder.numbertext = convertView.findViewById(R.id.numbertext);
                holder.enable = convertView.findViewById(R.id.enable);
                convertView.setTag(holder);
            }
            // The holder is read back from the tag for new and recycled cells alike, so both paths
            // fill the same holder.
            holder = (ViewHolder) convertView.getTag();

            // A "text" cell shows its label in numbertext and hides the count view.
            if (mPaiban.getType().equals("text")) {
                holder.numbertext.setText(mPaiban.getText());
                holder.numbertext.setVisibility(View.VISIBLE);
                holder.enable.setVisibility(View.GONE);
            }

            // An "enable" cell shows its count and becomes tappable; the types are compared with
            // equals on getType, so getType must not return null.
            if (mPaiban.getType().equals("enable")) {
                holder.numbertext.setVisibility(View.GONE);
                holder.enable.setVisibility(View.VISIBLE);
                holder.enable.setText(mPaiban.getText());

                // The text must be an integer string, or parseInt throws NumberFormatException.
                // For example, "3" gives white text on green, while "0" gives light grey text on
                // the same grey, so a zero count blends into its background.
                if (Integer.parseInt(mPaiban.getText()) > 0) {
                    holder.enable.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.enable.setBackgroundColor(Color.parseColor("#00b38a"));

                } else {
                    holder.enable.setTextColor(Color.parseColor("#EEEEEE"));
                    holder.enable.setBackgroundColor(Color.parseColor("#EEEEEE"));
                }
                // dialog for choosing the slot count, clamped to 0..20
                holder.enable.setOnClickListener(
                        view -> {
                            // A fresh dialog view is inflated on each tap and starts from the
                            // cell's current count, not from a value chosen in an earlier,
                            // cancelled dialog.
                            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_paiqi, null);
                            ImageView dec = dialogView.findViewById(R.id.dec);
                            ImageView add = dialogView.findViewById(R.id.add);
                            TextView number = dialogView.findViewById(R.id.number);
                            number.setText(mPaiban.getText());


                            dec.setOnClickListener(view1 -> {
                                // Reads the shown value on each tap, so repeated taps step down
                                // from the latest number; at 0 the value stays 0.
                                int num = Integer.parseInt(number.getText().toString());
                                num = num - 1;
                                if (num < 0) {
                                    num = 0;
                                }
                                number.setText(String.valueOf(num));
                            });

                            add.setOnClickListener(view12 -> {
                                // Caps the value at 20. A server value above 20, say 25, becomes
                                // 20 on the first tap of add, while dec would step 25 to 24.
                                int num = Integer.parseInt(number.getText().toString());
                                num = num + 1;
                                if (num > 20) {
                                    num = 20;
                                }
                                number.setText(String.valueOf(num));
                            });


                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(mPaiban.getDate() + " / " + mPaiban.getShiduan());
                            builder.setView(dialogView);

                            // The count is read from the stepper when the button is pressed;
                            // setPaiban reloads the grid on success, so the cell shows the saved
                            // value only after that reload.
                            builder.setPositiveButton("提交", (dialog, whichButton) -> setPaiban(mPaiban, Integer.parseInt(number.getText().toString())));
                            // A null listener makes this button just close the dialog, with
                            // nothing sent.
                            builder.setNegativeButton("取消", null);
                            builder.show();


                        });


            }


            return convertView;
        }

        private class ViewHolder {
            private TextView numbertext, enable;
        }
    }
}
