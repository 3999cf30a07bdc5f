/*
 * Lists orders filtered by the "orderstatus" argument in a pull-to-refresh XListView titled
 * "我的订单". Each onResume calls onRefresh, which shows a modal progress dialog, empties the list and
 * asks NetworkController.getOrderLists for the current page and status. The callback closes the
 * dialog and both list indicators. It then replaces the rows when page is 1 and appends them
 * otherwise. DataAdapter renders each order with a details button, plus a video button and an
 * OrderZhenduanAddActivity button whose visibility depends on the order.
 */
package com.velvinex.eardoctor.fragment;

import android.app.ProgressDialog;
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
import com.velvinex.eardoctor.OrderInfoActivity;
import com.velvinex.eardoctor.OrderZhenduanAddActivity;
import com.velvinex.eardoctor.R;
import com.velvinex.eardoctor.VideoChatViewActivity;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.Order;
import com.velvinex.eardoctor.utils.TimeUtils;
import com.velvinex.eardoctor.view.xlistview.XListView;

import java.util.ArrayList;

public class MyOrdersFragment extends Fragment implements XListView.IXListViewListener {

	private ProgressDialog progressDialog;
	/**
	 * Row data read by DataAdapter on every call. onRefresh swaps in a new list, while the
	 * callback clears or appends to the current one.
	 */
	private ArrayList<Order> OrderLists;
	private DataAdapter adapter;
	private XListView listView;
	/**
	 * Status filter passed to each request, read once from the arguments in onCreateView.
	 */
	private String orderstatus;
	/**
	 * Page number sent with each request; it starts at 1 in onCreateView and only onLoadMore
	 * raises it.
	 */
	private int page;

	public static MyOrdersFragment newInstance(String orderstatus) {
		MyOrdersFragment fragment = new MyOrdersFragment();
		Bundle args = new Bundle();
		args.putString("orderstatus", orderstatus);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myorder, container, false);

		// Sets the host activity's title each time this view is built.
		getActivity().setTitle("我的订单");

		// Requires creation through newInstance, which supplies the "orderstatus" argument.
		orderstatus = getArguments().getString("orderstatus");

		page = 1;

		OrderLists = new ArrayList<Order>();
		listView = view.findViewById(R.id.pull_refresh_list);
		listView.setPullRefreshEnable(true);
		// The load-more footer is disabled here, so requests come from pulling down or from
		// onResume.
		listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		// The empty view shows whenever the adapter reports zero rows, including the moment
		// onRefresh empties the list.
		listView.setEmptyView(view.findViewById(R.id.empty));

		adapter = new DataAdapter();
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onRefresh() {
		showProgressDialog("载入中 ...");
		// Clears the list here, so the old rows go at once. page keeps its current value.
		OrderLists = new ArrayList<Order>();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Raises the page before fetching, so the callback appends the new rows instead of
		// clearing.
		page++;
		getData();
	}

	private void getData() {
		// The arguments run page first, then orderstatus, unlike the day-then-page order of the
		// index list.
		NetworkController.getOrderLists(getActivity(), taskResult -> {

			dismissProgressDialog();

			// Both indicators are stopped because the same callback serves refresh and load-more.
			listView.stopRefresh();
			listView.stopLoadMore();
			// Updates the pull header's last-refresh label to the current time.
			listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

			// A null result leaves the rows as they were; the dialog and indicators are already
			// closed above.
			if (taskResult != null && taskResult.retObj != null) {

				@SuppressWarnings("unchecked")
				ArrayList<Order> newOrderLists = (ArrayList<Order>) taskResult.retObj;

				// Page 1 replaces the rows, so overlapping refreshes show each order once; later
				// pages are appended.
				if (page == 1) {
					OrderLists.clear();
				}
				// Example: a 10-row page 1 followed by a 10-row page 2 leaves 20 rows.
				OrderLists.addAll(newOrderLists);
				adapter.notifyDataSetChanged();
			}
		}, page, orderstatus);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every return to this screen reloads the list from the server.
		onRefresh();

		// Paired with MobclickAgent.onPause in onPause to bracket this screen's analytics session.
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

	protected void showProgressDialog(String text) {
		// Every call creates a new dialog, so the one held in the field is closed first.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(text);

		// Touches outside do not close the dialog; it stays up until the network callback calls
		// dismissProgressDialog.
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Does nothing when no dialog has been created yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty.
			return OrderLists != null ? OrderLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return OrderLists != null ? OrderLists.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, so ids shift when rows are cleared or appended.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order mOrder = OrderLists.get(position);
			ViewHolder holder = null;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_order, null);
				holder = new ViewHolder();
				holder.sn = convertView.findViewById(R.id.sn);
				holder.shipinshijian = convertView.findViewById(R.id.shipinshijian);
				holder.huanzhexingming = convertView.findViewById(R.id.huanzhexingming);
				holder.dingdanzhuangtai = convertView.findViewById(R.id.dingdanzhuangtai);
				holder.tijiaoshijian = convertView.findViewById(R.id.tijiaoshijian);
				holder.btn1 = convertView.findViewById(R.id.btn1);
				holder.btn2 = convertView.findViewById(R.id.btn2);
				holder.btn3 = convertView.findViewById(R.id.btn3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Html.fromHtml renders any markup in the server strings. For the name and submit
			// time, the rendered text goes through the %s of String.format, which calls toString
			// and drops the styling; a null value prints as "null" through String.valueOf.
			holder.sn.setText(Html.fromHtml(String.format("预约编号：%s", mOrder.getSn())));
			holder.shipinshijian.setText(Html.fromHtml("视频时间：" + mOrder.getShipinshijian()));
			holder.huanzhexingming.setText(String.format("患者姓名：%s", Html.fromHtml(String.valueOf(mOrder.getUser_name()))));
			holder.dingdanzhuangtai.setText(Html.fromHtml(String.format("订单状态：%s", mOrder.getStatus())));
			holder.tijiaoshijian.setText(String.format("提交时间：%s", Html.fromHtml(String.valueOf(mOrder.getCreate_time()))));

			// Each bind replaces the listener, so a recycled row opens the details of the order
			// now shown in it.
			holder.btn1.setOnClickListener(v -> {
				Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
				intent.putExtra("order_id", mOrder.getOrder_id());
				startActivity(intent);
			});

			// Visibility is set in both branches because rows are recycled: without the else, a
			// row reused from an order with a video button would keep showing it. A hidden button
			// keeps its old listener, but a GONE view takes no clicks.
			if (mOrder.getCanentervideo() == 1) {
				holder.btn2.setOnClickListener(v -> {
					Intent intent = new Intent(getActivity(), VideoChatViewActivity.class);
					intent.putExtra("order_id", mOrder.getOrder_id());
					startActivity(intent);
				});
				holder.btn2.setVisibility(View.VISIBLE);
			} else {
				holder.btn2.setVisibility(View.GONE);
			}

			// Status_no "30" shows btn3, which opens OrderZhenduanAddActivity with the order's
			// current getZhenduan text as the "content" extra.
			if (mOrder.getStatus_no().equals("30")) {
				holder.btn3.setOnClickListener(v -> {
					Intent intent = new Intent(getActivity(), OrderZhenduanAddActivity.class);
					intent.putExtra("order_id", mOrder.getOrder_id());
					intent.putExtra("content", mOrder.getZhenduan());
					startActivity(intent);
				});
				holder.btn3.setVisibility(View.VISIBLE);
			} else {
				holder.btn3.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches a row's child views so getView skips findViewById for recycled rows.
		 */
		private class ViewHolder {
			private TextView sn;
			private TextView shipinshijian;
			private TextView huanzhexingming;
			private TextView dingdanzhuangtai;
			private TextView tijiaoshijian;
			private TextView btn1;
			private TextView btn2;
			private TextView btn3;
		}
	}
}
