/*
 * A full-width two-pane popup for choosing a location: the left list holds entries with "id" and
 * "itemText", and the right list holds the entries for the chosen left item. Selection state lives
 * in static fields of DataApplication: area_current_pos for the left pane, area_type_current for
 * the right pane, and cityId. Other screens can therefore read the choice after the popup closes.
 * Clicking a left row stores its position and id, then rebuilds the right pane from
 * CityUtil.getCityArea, or from a single "不限" entry when the id is empty. Right-row clicks go to
 * the listener the caller passes in.
 */
package com.garnorio.a2b17c9.activity;

import android.app.Activity;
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

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.util.CityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区列表
 */
public class AreaSelectActivity extends PopupWindow {

	public static String areaId;

	private View mMenuView;
	private ListView left_list;
	private ListView right_list;
	List<Map<String, Object>> leftlist;
	List<Map<String, Object>> rightlist;
	private SimpleAdapter leftadapter;
	private SimpleAdapter rightadapter;

	/**
	 * Builds a bare popup: no content view, lists or adapters are set up here.
	 */
	public AreaSelectActivity(Activity context){
		super(context);
	}
	public AreaSelectActivity(final Activity context,
			List<Map<String, Object>> leftlist,
			List<Map<String, Object>> rightlist,
			AdapterView.OnItemClickListener itemsOnClick, int height) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.area_select, null);
		this.leftlist = leftlist;
		this.rightlist = rightlist;
		left_list = (ListView) mMenuView.findViewById(R.id.left_list);
		right_list = (ListView) mMenuView.findViewById(R.id.right_list);
		leftadapter = new SimpleAdapter(context, leftlist,
				R.layout.button_item_left, new String[] { "itemText" },
				new int[] { R.id.itemText }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The highlight follows the shared DataApplication.area_current_pos, not this
				// popup's own state, so it reflects whatever position another screen last stored
				// there.
				if (position == DataApplication.area_current_pos)
					view.setBackgroundColor(Color.WHITE);
				else
					view.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.button_item_select));
				return view;
			}
		};
		left_list.setAdapter(leftadapter);
		rightadapter = new SimpleAdapter(context, this.rightlist,
				R.layout.button_item_right, new String[] { "itemText" },
				new int[] {R.id.itemText }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				View itemView = view.findViewById(R.id.ItemView);
				// The selected right row gets the lb_hk drawable on the outer view and none on the
				// inner ItemView. Other rows get a gray ItemView on a white outer view.
				if (position == DataApplication.area_type_current) {
					itemView.setBackgroundDrawable(null);
					view.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.lb_hk));
				} else {
					itemView.setBackgroundColor(Color.GRAY);
					view.setBackgroundColor(context.getResources().getColor(
							R.color.white));
				}
				return view;
			}
		};
		right_list.setAdapter(rightadapter);
		left_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				DataApplication.area_current_pos = position;
				// Every left entry must carry an "id"; its string form becomes the shared cityId
				// that later requests read.
				DataApplication.cityId = AreaSelectActivity.this.leftlist
						.get(position).get("id").toString();
				// Empties the list currently on screen before the field is pointed at a new one.
				// On the first click, that is the list the caller passed in.
				AreaSelectActivity.this.rightlist.clear();
				// An empty id selects no city, so the right pane falls back to the single "不限"
				// entry.
				if (DataApplication.cityId != null
						&& !"".equals(DataApplication.cityId)) {
					AreaSelectActivity.this.rightlist = CityUtil
							.getCityArea(context, DataApplication.cityId);
				} else {
					AreaSelectActivity.this.rightlist = businessList();
				}
				// This replacement adapter uses default row rendering, without the
				// area_type_current highlight that the constructor's right adapter applies.
				AreaSelectActivity.this.rightadapter = new SimpleAdapter(
						context, AreaSelectActivity.this.rightlist,
						R.layout.button_item_right, new String[] { "itemText" },
						new int[] { R.id.itemText });
				AreaSelectActivity.this.right_list
						.setAdapter(AreaSelectActivity.this.rightadapter);
				AreaSelectActivity.this.rightadapter.notifyDataSetChanged();
				// Invalidating redraws every left row, so the white background moves to the newly
				// stored area_current_pos.
				AreaSelectActivity.this.leftadapter.notifyDataSetInvalidated();
			};
		});

		left_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Both lists scroll to the positions saved in DataApplication, so reopening the popup
		// shows the previous choice.
		left_list.setSelection(DataApplication.area_current_pos);
		right_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		right_list.setSelection(DataApplication.area_type_current);
		right_list.setOnItemClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(height);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

	/**
	 * Builds a one-entry list whose "itemText" is "不限" and whose "id" is empty, used when no city
	 * id is selected.
	 */
	private List<Map<String, Object>> businessList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemText", "不限");
		map.put("id", "");
		list.add(map);
		return list;
	}
}
