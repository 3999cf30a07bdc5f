/*
 * The header height follows half the finger's downward drag while the list is at its top. The
 * refreshing and loading flags block repeat calls until the client calls stopRefresh or
 * stopLoadMore. Touch events pass on to ListView, except moves that resize the header. Load more
 * is triggered from the footer's click listener or from onScroll.
 */
package com.velvinex.eardoctor.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (so rows start at position 1) and a load-more footer.
 * Pulling the header down far enough and letting go calls onRefresh; tapping the footer, or
 * scrolling to the end when auto load is on, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Pixels of header height past which a release refreshes; the header stays at this height
	 * while refreshing.
	 */
	private static final int PULL_DISTANCE = 120;

	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean autoLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private int scrollState = SCROLL_STATE_IDLE;
	private int headerHeight;
	/**
	 * -1 marks that no gesture is in progress, so a move without a prior down resizes by 0.
	 */
	private float lastY = -1;
	private String refreshTime = "";

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Zero height keeps the header hidden until a pull.
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		footer.setText("加载更多");
		footer.setVisibility(GONE);
		footer.setOnClickListener(v -> startLoadMore());
		addFooterView(footer, null, false);
		// super is used so the list listens to its own scrolling for auto load.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so an upward drag collapses the header but never past
		// hidden.
		headerHeight = Math.max(height, 0);
		header.getLayoutParams().height = headerHeight;
		header.requestLayout();
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(PULL_DISTANCE);
		header.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores repeats until stopLoadMore clears loading, and does nothing while load more is
		// disabled.
		if (loading || !pullLoadEnable) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
					// The header grows by half the drag, e.g. a 300 px pull from 0 gives about
					// 150, which is above 120, so the text switches to the past-threshold one.
					setHeaderHeight(headerHeight + (int) (dy / 2));
					header.setText((headerHeight > PULL_DISTANCE ? "松开刷新" : "下拉刷新")
							+ (refreshTime.isEmpty() ? "" : "\n上次更新：" + refreshTime));
					// Consuming the move stops the list from scrolling while the header resizes.
					return true;
				}
				break;
			default:
				// Up, cancel and any other action that is neither down nor move end the gesture.
				lastY = -1;
				if (!refreshing) {
					if (pullRefreshEnable && headerHeight > PULL_DISTANCE) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user loads more, not a layout pass after new rows arrived
		if (autoLoadEnable && scrollState != SCROLL_STATE_IDLE
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

}
