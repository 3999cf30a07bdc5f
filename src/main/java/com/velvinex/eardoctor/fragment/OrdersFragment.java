/*
 * Inflates the shared tabs layout and fills it with four MyOrdersFragment pages. Each page is
 * given a status filter string, and the empty string marks the all-orders page.
 */
package com.velvinex.eardoctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvinex.eardoctor.R;

/**
 * Reservations tab: all, then status 20 (booked), 30 (video done) and 40 (finished).
 */
public class OrdersFragment extends Fragment {

	/**
	 * The argument goes under "agrs1" and is not read in this class.
	 */
	public static OrdersFragment newInstance(String param1) {
		OrdersFragment fragment = new OrdersFragment();
		Bundle args = new Bundle();
		args.putString("agrs1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		// Pages appear in the order added, so tab positions 0 to 3 get "", "20", "30" and "40".
		new TabPagerAdapter(getChildFragmentManager())
				.add("全部", MyOrdersFragment.newInstance(""))
				.add("待视频", MyOrdersFragment.newInstance("20"))
				.add("待诊断", MyOrdersFragment.newInstance("30"))
				.add("已完成", MyOrdersFragment.newInstance("40"))
				.showIn(view);
		return view;
	}
}
