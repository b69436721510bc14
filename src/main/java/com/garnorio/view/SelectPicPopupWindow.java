/*
 * Inflates alert_dialog, puts the given text on btn_call and sends clicks of both buttons to one
 * listener, which tells them apart by the view it receives. The window spans the full width at its
 * content's height and is focusable. A tap outside the panel closes it in two ways: through the
 * window background and through a touch listener on the content.
 */
package com.garnorio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garnorio.a2b17c9.R;

/**
 * 底部弹出框 over layout alert_dialog: btn_call shows the given text, both buttons go to the
 * listener, and a touch outside pop_layout dismisses it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	private Button btnCall;
	private Button btnCancel;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String text) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		btnCall = (Button) mMenuView.findViewById(R.id.btn_call);
		btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btnCall.setText(text);
		btnCall.setOnClickListener(itemsOnClick);
		btnCancel.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// With a background set, a touch outside the window dismisses it too.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout is looked up on each touch. Its getTop, getBottom, getLeft and
				// getRight are relative to its parent, and an up outside those bounds dismisses,
				// such as a tap on the dimmed area above the panel.
				View popLayout = mMenuView.findViewById(R.id.pop_layout);
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (y < popLayout.getTop() || y > popLayout.getBottom()
								|| x < popLayout.getLeft() || x > popLayout.getRight())) {
					dismiss();
				}
				// Every event that reaches the content view itself is consumed. The buttons, as
				// its children, still receive their own touches first.
				return true;
			}
		});
	}
}
