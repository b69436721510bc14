package com.garnorio.article;

import static com.garnorio.ScreenTest.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;

import java.util.ArrayList;
import java.util.List;

/** What a list shows, and a finger that drags it to its end. */
final class Lists {

	/** The text of view id in each row of the list (headers and footer left out). */
	static List<String> texts(ListView list, int id) {
		// The cast holds only for a list with a header or footer; ListView wraps its adapter only
		// then.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Counting the wrapped adapter leaves out headers and the loading footer.
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	/** Row i of the list, drawn by its adapter. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row each time, not the one on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps row i as a person does. */
	static void tap(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	/** Drags the list down, back to its top and on, until its head says it refreshes. */
	static void pullToRefresh(ListView list) {
		// At most twenty drags; the loop ends once the head reads "正在刷新...".
		for (int n = 0; n < 20 && !"正在刷新...".equals(tips(list).getText().toString()); n++) {
			drag(list, list.getHeight() / 10, list.getHeight() * 9 / 10);
			waitFor(() -> true);
		}
	}

	/** Waits until the refresh is over: the head no longer says it refreshes. */
	static void refreshed(ListView list) {
		waitFor(() -> "下拉刷新".equals(tips(list).getText().toString()));
	}

	/** The list's first header, its pull head, says what a pull does. */
	private static TextView tips(ListView list) {
		// HeaderViewListAdapter hands back the header view itself, so this reads the live pull
		// head.
		return list.getAdapter().getView(0, null, list).findViewById(R.id.head_tipsTextView);
	}

	/** Drags the list upwards, slowly enough not to fling, until its last row shows. */
	static void dragToEnd(ListView list) {
		waitFor(() -> list.getChildCount() > 0);
		for (int n = 0; n < 20; n++) {
			drag(list, list.getHeight() * 9 / 10, list.getHeight() / 10);
			// The end is read before the wait, so a last wait still follows the final drag.
			boolean atEnd = list.getLastVisiblePosition() == list.getCount() - 1;
			waitFor(() -> true);
			if (atEnd) {
				return;
			}
		}
	}

	/** A finger down at height from, moved to height to and lifted, too slowly to fling. */
	static void drag(ListView list, int from, int to) {
		int x = list.getWidth() / 2;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int step = 1; step <= 10; step++) {
			SystemClock.sleep(50);
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
					from + (to - from) * step / 10, 0));
		}
		// The pause before the lift keeps the speed at release low, so the list does not fling.
		SystemClock.sleep(200);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
	}
}
