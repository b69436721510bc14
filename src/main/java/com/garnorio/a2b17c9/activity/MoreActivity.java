/*
 * Builds the More screen's rows from the unit list that DataApplication returns for part_value[3]
 * and handles taps on each row. Each entry is a map read through the key names in the
 * activity_info array: index 0 holds a code, 1 the label, 2 the target screen and 3 an optional
 * icon. The entry with code 021 becomes a checkbox row that turns push notifications on or off and
 * saves the choice. Every other row calls onclikViewEvent with its position.
 */
package com.garnorio.a2b17c9.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.DataCleanManager;
import com.garnorio.util.UpdateController;
import com.garnorio.util.UserSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends BaseActivity {
	final static String NOTICE = "notice";
	String[] activityInfo;// 从xml字符串数组里获取各项数据的键名
	int[] part_value;
	CheckBox moreItemCb;
	LinearLayout moreId;
	List<Map<String, Object>> moreUnitList = new ArrayList<Map<String, Object>>();
	LayoutInflater inflater;
	/**
	 * Row positions that receive params, and so get the 15 dip top margin.
	 */
	int[] layout_layer = { 2, 4};
	LinearLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// initData must run first, because initView uses the unit list, the key names, the
		// inflater and params.
		initData();
		initView();
	}

	private void initData() {
		activityInfo = getResources().getStringArray(R.array.activity_info);
		part_value=getResources().getIntArray(R.array.part_value);
		moreUnitList = DataApplication.getApp().getUnitList(part_value[3],this);
		inflater = LayoutInflater.from(this);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A top margin of 15 dip.
		params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, getResources().getDisplayMetrics()), 0, 0);
	}

	private void initView() {
		ImageView ivBack = (ImageView) this.findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) this.findViewById(R.id.head_title);
		tvTitle.setText(getStr(R.string.main_more));

		moreId = (LinearLayout) this.findViewById(R.id.more_id);
		moreId.removeAllViews();

		for (int i = 0; i < moreUnitList.size(); i++) {
			View v = null;
			if (moreUnitList.get(i).get(activityInfo[0]).equals("021")) {
				v = this.getItemView(R.layout.more_note_item, i);
			} else {
				v = this.getItemView(R.layout.more_item, i);
			}
			
			if(i==layout_layer[0] || i==layout_layer[1]){
				v.setLayoutParams(params);
			}
			moreId.addView(v);
		}
	}

	private View getItemView(int res_id, int i) {
		View v = inflater.inflate(res_id, null);
		TextView txt = (TextView) v.findViewById(R.id.more_item_text);
		txt.setText((String) moreUnitList.get(i).get(activityInfo[1]));
		Drawable d = (Drawable) moreUnitList.get(i).get(activityInfo[3]);
		if (d != null) {
			txt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}
		if (moreUnitList.get(i).get(activityInfo[0]).equals("021")) {
			// Kept in a field because handleNotice reads it; if several rows had code 021, the
			// last one built would be used.
			moreItemCb = (CheckBox) v.findViewById(R.id.more_item_cb);
			// Stored as a string under notice with a default of true, in the same form that
			// handleNotice writes.
			String notice = UserSharedPreferences.initDataConfig(this).getString(NOTICE, "true");
			if (notice.equalsIgnoreCase("true")) {
				moreItemCb.setChecked(true);
			} else {
				moreItemCb.setChecked(false);
			}
			moreItemCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleNotice();
				}
			});
		} else {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// i is the row's position in moreUnitList, and onclikViewEvent chooses its
					// action by that position.
					MoreActivity.this.onclikViewEvent(i);
				}
			});
		}
		return v;
	}

	protected void onclikViewEvent(int i) {
		// Position 0 clears the cache, 1 does nothing, 2 checks for updates, 6 and 7 open the
		// target screen with a server page URL, and any other position opens its target with its
		// label as the title.
		switch (i) {
		case 0:
			this.clearnCache();
			break;
		case 1:
			break;
		case 2:
			this.updateCheck();
			break;
		case 6:
			// The URL has the form data endpoint, then ?method=aboutWe&isPage=1&projectId=
			// followed by the projec_id string.
			startActivity(AndroidUtil
					.getIntent(this, (String) moreUnitList.get(i).get(activityInfo[2]))
					.putExtra("title", getStr(R.string.m_aboutme_home))
					.putExtra("url", DataApplication.getApp().getDataHttp() + "?method=aboutWe"+"&isPage=1&projectId="+getString(R.string.projec_id)));
			
			break;
		case 7:
			startActivity(AndroidUtil
					.getIntent(this,(String) moreUnitList.get(i).get(activityInfo[2]))
					.putExtra("title", getStr(R.string.m_service_home))
					.putExtra("url", DataApplication.getApp().getDataHttp() + "?method=customerCenter"+"&isPage=1&projectId="+getString(R.string.projec_id)));

			break;
		default:
			startActivity(AndroidUtil
					.getIntent(this, (String) moreUnitList.get(i).get(activityInfo[2]))
					.putExtra("title", (String) moreUnitList.get(i).get(activityInfo[1])));
			break;
		}

	}

	private void updateCheck() {
		UpdateController update = new UpdateController(this);
		update.checkUpdateInfo(true);
	}

	/**
	 * 处理通知
	 */
	private void handleNotice() {
		// CheckBox toggles its state before calling the click listener, so checked here means the
		// user just turned notices on.
		if (moreItemCb.isChecked()) {
			AndroidUtil.Message(this, "已开启通知！");
			JPushInterface.resumePush(getApplicationContext());
		} else {
			AndroidUtil.Message(this, "已关闭通知！");
			JPushInterface.stopPush(getApplicationContext());
		}
		HashMap<String, String> param = new HashMap<String, String>();
		// Saved as the text true or false, which getItemView reads back on the next build.
		param.put(NOTICE, moreItemCb.isChecked() + "");
		UserSharedPreferences.saveData(this, param);
	}
	
	private void clearnCache() {
		DataCleanManager.cleanApplicationData(this, "");
		AndroidUtil.Message(this, "清除图片缓存完成！");
	}

}
