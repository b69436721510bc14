/*
 * Drops the empty keys of Constant.LETTER_FIRST once, at construction, and splits the view's
 * height into equal slots, one per key. Drawing shows the slot in choose in red and bold, and
 * darkens the background while a finger is down. A touch maps the finger's y to a slot and reports
 * that slot's key whenever the slot changes. Lifting or cancelling clears the choice.
 */
package com.garnorio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garnorio.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市字母索引: the non-empty keys of Constant.LETTER_FIRST drawn top to bottom; touching or
 * sliding over a key tells the listener, once per change of key.
 */
public class LetterListView extends View {

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] letters;
	// 当前按下的字母, -1 when none
	private int choose = -1;
	private Paint paint = new Paint();
	private boolean showBkg = false;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		List<String> keys = new ArrayList<String>();
		for (String key : Constant.LETTER_FIRST) {
			if (!"".equals(key)) {
				keys.add(key);
			}
		}
		letters = keys.toArray(new String[keys.size()]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(0x40000000);
		}
		int width = getWidth();
		// Slot height is the view height divided by the key count; the text is 80% of a slot but
		// at most 12sp. For example, 27 keys in 540px give 20px slots and 16px text, unless 12sp
		// is smaller.
		float singleHeight = (float) getHeight() / letters.length;
		float maxSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, maxSize));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : 0xFF555555);
			paint.setFakeBoldText(i == choose);
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slot is y divided by the height, times the key count, truncated: y 305 of 540 with
		// 27 keys gives 15. A y above the top or below the bottom gives an index out of range,
		// which the check below ignores.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// 按下也按滑动处理
		case MotionEvent.ACTION_MOVE:
			// The listener is called only when the slot changes, so sliding within one slot
			// reports its key once.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every action keeps the later moves and the up coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
