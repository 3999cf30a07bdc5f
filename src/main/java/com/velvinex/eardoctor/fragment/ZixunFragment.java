/*
 * Inflates the shared tabs layout and adds two OnlineConsultingFragment pages, passing "0" and "1"
 * as the answer state.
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
 * Consultations tab: unanswered (is_answer "0") and answered ("1").
 */
public class ZixunFragment extends Fragment {

	/**
	 * "agrs1" is stored but not read in this class.
	 */
	public static ZixunFragment newInstance(String param1) {
		ZixunFragment fragment = new ZixunFragment();
		Bundle args = new Bundle();
		args.putString("agrs1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		// The strings are handed to OnlineConsultingFragment unchanged, and tab order follows add
		// order.
		new TabPagerAdapter(getChildFragmentManager())
				.add("未回复", OnlineConsultingFragment.newInstance("0"))
				.add("已回复", OnlineConsultingFragment.newInstance("1"))
				.showIn(view);
		return view;
	}
}
