package com.garnorio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表: a ListView whose first header (pulllist_head) stays hidden until the list is
 * pulled down at its top while refresh is enabled; releasing far enough calls the listener.
 */
public class PullListView extends ListView {

	/**
	 * RELEASE_TO_REFRESH and PULL_TO_REFRESH hold while the finger is down, REFRESHING until
	 * onRefreshComplete, DONE when folded.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// 手指移动距离与头部下移距离之比
	private final static int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private int startY;
	// 本次触摸是否已记录起点
	private boolean isRecored;
	private int state = DONE;
	private boolean isRefreshable;
	private OnRefreshListener refreshListener;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unspecified as it has no parent yet, so its natural height is known before any
		// layout.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding of the full height folds the header away.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, so the header takes no item click.
		addHeaderView(headView, null, false);
	}

	/**
	 * Watches every touch, also those that a header's child consumes, so the pull works wherever
	 * it starts on the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A pull under way is finished even if refresh was switched off meanwhile.
		if (isRefreshable || isRecored) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts with the first row showing can begin a pull.
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that reaches the top part way through starts recording from there.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				updatePull(y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The place of lifting counts as the last move.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updatePull(y);
				}
				// Read before the state changes below.
				boolean pulled = state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH;
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				isRecored = false;
				// A pull is not a tap: the rows under the finger do not get a click.
				if (pulled) {
					// Passed on as a cancel so the list and its rows drop their pressed state
					// without a click.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Folds out the header by a third of the way pulled down from the recorded start; far enough
	 * for the whole header, releasing refreshes.
	 */
	private void updatePull(int y) {
		// No pull is tracked while refreshing; the header stays open.
		if (isRecored && state != REFRESHING) {
			// Example: 150 px down moves the header 50 px; with a 60 px header, 180 px down
			// reaches release-to-refresh.
			int pull = (y - startY) / RATIO;
			if (pull <= 0) {
				if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
				}
			} else {
				int newState = pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (newState != state) {
					state = newState;
					changeHeaderViewByState();
				}
				// The top padding runs from -headContentHeight, hidden, up to 0 and past it,
				// leaving space above the shown header.
				headView.setPadding(0, pull - headContentHeight, 0, 0);
			}
		}
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Opens the header fully for the time of the refresh.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	/**
	 * @param enabled whether a pull at the top starts a refresh; callers pass whether the list
	 *            shows its first row
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener, boolean enabled) {
		this.refreshListener = refreshListener;
		isRefreshable = enabled;
	}

	/**
	 * Must follow every onRefresh: the state stays REFRESHING until this call, and no new pull
	 * starts meanwhile.
	 */
	public void onRefreshComplete() {
		state = DONE;
		// Local time in the default time zone.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
