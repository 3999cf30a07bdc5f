/*
 * When its view is created, the fragment sets the activity title and requests the index data. The
 * callback builds a TabPagerAdapter with one MyIndexFragment per listed day and attaches it to the
 * inflated fragment_tabs layout.
 */
package com.velvinex.eardoctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvinex.eardoctor.R;
import com.velvinex.eardoctor.controller.NetworkController;
import com.velvinex.eardoctor.model.Index;
import com.velvinex.eardoctor.utils.ToastUtils;

/**
 * To-do tab: one tab per day that the index data lists, each with that day's reservations.
 */
public class IndexFragment extends Fragment {

	/**
	 * The argument is stored under "agrs1", and nothing in this class reads it.
	 */
	public static IndexFragment newInstance(String param1) {
		IndexFragment fragment = new IndexFragment();
		Bundle args = new Bundle();
		args.putString("agrs1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		getActivity().setTitle("待办");
		// The request starts before the view is returned, so the callback reaches the layout
		// through getView.
		getData();
		return view;
	}

	private void getData() {
		NetworkController.getIndexdata(getActivity(), taskResult -> {
			// If the reply comes after the fragment is detached, the child manager and view can't
			// be used, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			// A null day list counts as an error, while an empty list builds an adapter with no
			// pages.
			if (taskResult != null && taskResult.retObj != null && ((Index) taskResult.retObj).getDays() != null) {
				TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
				for (String day : ((Index) taskResult.retObj).getDays()) {
					adapter.add(day, MyIndexFragment.newInstance(day));
				}
				adapter.showIn(getView());
			} else {
				ToastUtils.error(getActivity(), "数据载入错误或网络异常");
			}
		});
	}
}
