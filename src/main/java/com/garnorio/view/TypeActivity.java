/*
 * Inflates layout type and fills its list with one row per map, showing the map's "title" value in
 * itemText; row taps go to the given listener. The row at current_pos gets a white background and
 * every other row the button_item_select drawable. The window is full width, as tall as the height
 * passed, focusable and with a transparent background.
 */
package com.garnorio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.garnorio.a2b17c9.R;

import java.util.List;
import java.util.Map;

/**
 * 分类选择弹出框: lists each map's "title" over layout type, the row at current_pos marked.
 */
public class TypeActivity extends PopupWindow {

	private View mMenuView;
	private ListView typeList;
	private SimpleAdapter adapter;

	/**
	 * height goes straight to setHeight. A current_pos outside 0..count−1 marks no row.
	 */
	public TypeActivity(final Context context,
			List<Map<String, Object>> list, AdapterView.OnItemClickListener itemsOnClick,
			int height, final int current_pos) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.type, null);
		typeList = (ListView) mMenuView.findViewById(R.id.type);
		typeList.setOnItemClickListener(itemsOnClick);
		adapter = new SimpleAdapter(context, list, R.layout.button_item1,
				new String[] { "title" }, new int[] { R.id.itemText }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Both branches set a background, as rows are recycled.
				if (position == current_pos)
					view.setBackgroundColor(Color.WHITE);
				else
					view.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.button_item_select));
				return view;
			}
		};
		typeList.setAdapter(adapter);
		// Single choice mode lets the list hold one checked row; the white mark itself comes from
		// current_pos, not from this choice.
		typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(height);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// A touch that no row takes, below the list, closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the content view itself, and not a row, closes the window
				// on its first event, the down, not only on lift.
				dismiss();
				return true;
			}
		});
	}
}
