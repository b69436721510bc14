/*
 * A full-width popup showing one list, with a single row highlighted. The constructor inflates the
 * layout and binds the caller's list through an adapter that shows each map's "itemText" entry.
 * Row clicks go to the caller's listener. The caller also supplies the popup height and the index
 * of the row to highlight. A touch that reaches the root view dismisses the popup.
 */
package com.garnorio.a2b17c9.activity;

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

public class AreaPopupWindow extends PopupWindow {

	private View mMenuView;
	List<Map<String, Object>> list;
	private ListView etlist;
	private SimpleAdapter adapter;

	public AreaPopupWindow(final Context context,
			List<Map<String, Object>> list, AdapterView.OnItemClickListener itemsOnClick,
			int height, final int select_pos) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.area_check, null);
		this.list = list;
		etlist = (ListView) mMenuView.findViewById(R.id.etlist);
		etlist.setOnItemClickListener(itemsOnClick);
		adapter = new SimpleAdapter(context, list, R.layout.button_item1,
				new String[] { "itemText" }, new int[] { R.id.itemText }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Rows are recycled, so both branches must set a background. With select_pos 2,
				// the third row turns white and every other row gets the selector drawable.
				if (position == select_pos)
					view.setBackgroundColor(Color.WHITE);
				else
					view.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.button_item_select));
				return view;
			}
		};
		etlist.setAdapter(adapter);
		etlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(height);
		this.setFocusable(true);
		// A colour of 0x00000000 has zero alpha, so this background is fully transparent and only
		// the inflated layout shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch after the popup has been dismissed.
				dismiss();
				return true;
			}
		});
	}
}
