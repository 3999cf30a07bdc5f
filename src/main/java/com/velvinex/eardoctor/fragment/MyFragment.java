/*
 * Shows a profile screen with the user's nickname, grade, avatar and an unread-message badge, plus
 * rows that open MyWalletActivity, TixianActivity, MyDoctorActivity, MessageActivity,
 * WebviewActivity and ShezhiActivity. onCreateView binds the views, sets the click handlers once
 * and fills the header from the user already held in EarApplication. Each onResume shows the swipe
 * spinner and runs the same path as a pull-to-refresh. That path fetches the user info, stores it
 * in EarApplication and the local FinalDb table, updates the badge and redraws the header through
 * refreshdata. onResume and onPause also open and close the analytics session.
 */
package com.velvinex.eardoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velvinex.eardoctor.EarApplication;
import com.velvinex.eardoctor.MessageActivity;
import com.velvinex.eardoctor.MyDoctorActivity;
import com.velvinex.eardoctor.MyWalletActivity;
import com.velvinex.eardoctor.R;
import com.velvinex.eardoctor.ShezhiActivity;
import com.velvinex.eardoctor.TixianActivity;
import com.velvinex.eardoctor.WebviewActivity;
import com.velvinex.eardoctor.constant.Constant;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.User;
import com.velvinex.eardoctor.view.SyncCircleImageView;

import net.tsz.afinal.FinalDb;

public class MyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SyncCircleImageView avatar;
	private TextView username;
	private TextView userdengji;
	/**
	 * Badge text; it is shown only when the server reports a count above zero.
	 */
	private TextView messagecount;
	private RelativeLayout userbox;
	private RelativeLayout btn_4;
	private RelativeLayout btn_5;
	private RelativeLayout btn_6;
	private RelativeLayout btn_7;
	private RelativeLayout btn_9;
	private RelativeLayout btn_10;

	/**
	 * Stores param1 in the arguments under the key "agrs1", which setArguments keeps when the
	 * system re-creates the fragment.
	 */
	public static MyFragment newInstance(String param1) {
		MyFragment fragment = new MyFragment();
		Bundle args = new Bundle();
		args.putString("agrs1", param1);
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
		View view = inflater.inflate(R.layout.activity_my, container, false);

		// Sets the host activity's title each time this view is built.
		getActivity().setTitle("我的");

		avatar = view.findViewById(R.id.avatar);
		username = view.findViewById(R.id.username);
		userdengji = view.findViewById(R.id.userdengji);
		messagecount = view.findViewById(R.id.messagecount);
		userbox = view.findViewById(R.id.userbox);
		btn_4 = view.findViewById(R.id.btn_4);
		btn_5 = view.findViewById(R.id.btn_5);
		btn_6 = view.findViewById(R.id.btn_6);
		btn_7 = view.findViewById(R.id.btn_7);
		btn_9 = view.findViewById(R.id.btn_9);
		btn_10 = view.findViewById(R.id.btn_10);

		// Must come after the findViewById calls above, because setAction dereferences every
		// button field.
		setAction();

		mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

		// Fills the header from whatever user EarApplication already holds, before any network
		// reply arrives.
		refreshdata();

		return view;
	}

	private void setAction() {

		// Every row uses CLEAR_TOP with SINGLE_TOP: if the target activity is already in the task,
		// the activities above it are finished and that instance receives the intent in
		// onNewIntent instead of a new copy being stacked.
		btn_4.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), MyWalletActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		});

		btn_5.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), TixianActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		});

		btn_6.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), MyDoctorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		});

		btn_7.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		});

		// Opens the shared web view, passing its title and page address as the "title" and "url"
		// extras.
		btn_9.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), WebviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("title", "关于艺小耳专家");
			intent.putExtra("url", "http://api.vendor.example/portal/page/index/id/89");
			startActivity(intent);
		});

		btn_10.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), ShezhiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		});

		// The header box opens the same ShezhiActivity as btn_10.
		userbox.setOnClickListener(view -> {
			Intent intent = new Intent(getActivity(), ShezhiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		});
	}

	@Override
	public void onRefresh() {
		getData();
	}

	private void getData() {
		// The callback runs on success and on failure alike: it always stops the spinner and
		// always ends with refreshdata, so the header redraws even when the fetch returns nothing.
		NetworkController.GetUserinfo(getActivity(), taskResult -> {

			mSwipeRefreshLayout.setRefreshing(false);

			if (taskResult != null && taskResult.retObj != null) {
				User response = (User) taskResult.retObj;
				// The app-wide user is replaced first, so refreshdata below reads the new values.
				EarApplication.setUserinfo(response);

				// Example: a count of 3 shows a visible "3"; a count of 0 or below hides the badge
				// and resets its text to "0".
				if (response.getMessagecount() > 0) {
					messagecount.setText(String.valueOf(response.getMessagecount()));
					messagecount.setVisibility(View.VISIBLE);
				} else {
					messagecount.setText("0");
					messagecount.setVisibility(View.GONE);
				}

				// Writes the new user over the local row whose userid matches the current id; with
				// id 42 the where clause becomes "userid = 42".
				FinalDb db = FinalDb.create(getActivity(), Constant.DBNAME, true);
				db.update(response, "userid = " + EarApplication.getInstance().getUserid());
			}

			refreshdata();
		});
	}

	private void refreshdata() {
		// A userid above zero counts as signed in. Zero or below shows the login prompt and hides
		// the grade, leaving the avatar as it was.
		if (EarApplication.getInstance().getUserid() > 0) {
			username.setText(EarApplication.getUserinfo().getNickname());
			userdengji.setText(EarApplication.getUserinfo().getGrade());
			avatar.loadImageFromURL(EarApplication.getUserinfo().getAvatar());
			userdengji.setVisibility(View.VISIBLE);
		} else {
			username.setText("请登录");
			userdengji.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// post queues setRefreshing(true) on the UI thread's message queue instead of running it
		// inside onResume.
		mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));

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
}
