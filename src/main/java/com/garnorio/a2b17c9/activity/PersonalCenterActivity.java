/*
 * Builds the personal center from the unit list that DataApplication returns for part_value[2],
 * read through the activity_info key names. Entry 0 is the sign-in entry and entry 1 the signed-in
 * user's screen. Neither becomes a row, and the header shows either entry 0's label or the user's
 * name. Rows from entry 2 onward open their screen, except entry 3, which first sends a signed-out
 * user to sign in. Screens started for result with request code 0 refresh the header name when
 * they return.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity {
	String[] activityInfo;// 从xml字符串数组里获取各项数据的键名
	int[] part_value;
	LinearLayout listId;
	TextView userId;
	LayoutInflater inflater;
	List<Map<String, Object>> personalUnitList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		// initData must come first, because getItemView uses the inflater it creates and every
		// step reads the unit list.
		initData();
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) this.findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) this.findViewById(R.id.head_title);
		tvTitle.setText(getStr(R.string.main_persional));

		TextView welcome = (TextView) this.findViewById(R.id.welcome);
		welcome.setText(String.format(getString(R.string.welcome), getString(R.string.app_name)));

		userId = (TextView) this.findViewById(R.id.user_id);
		userId.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		listId = (LinearLayout) this.findViewById(R.id.list_id);
		listId.removeAllViews();
		
		for (int i = 0; i < personalUnitList.size(); i++) {
			if (i == 0) {
				this.setUserName(i);
			} else {
				if (i == 1) {
					// Entry 1 is reached only through doUserEvent, so it gets no row.
					continue;
				}
				listId.addView(this.getItemView(R.layout.personal_item, i));
			}

		}

	}

	private void setUserName(int i) {
		// With no user id the header shows entry 0's label; otherwise it shows the user name, or
		// the other name when isNull holds for the user name.
		if (this.isNull(DataApplication.getCurrentUser().getUserId())) {
			userId.setText((String) personalUnitList.get(i).get(activityInfo[1]));
		} else {
			String name = DataApplication.getCurrentUser().getUserName();
			if (this.isNull(name)) {
				name = DataApplication.getCurrentUser().getOtherName();
			}
			userId.setText(name);
		}
	}

	private View getItemView(int res_id, final int i) {
		View v = inflater.inflate(res_id, null);
		TextView txt = (TextView) v.findViewById(R.id.personal_text);
		txt.setText((String) personalUnitList.get(i).get(activityInfo[1]));
		Drawable d = (Drawable) personalUnitList.get(i).get(activityInfo[3]);
		if (d != null) {
			txt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalCenterActivity.this.onclikViewEvent(i);
			}
		});

		return v;
	}

	public void doUserEvent(View v) {
		// A signed-out user opens entry 0's screen and a signed-in user opens entry 1's; both use
		// request code 0, so onActivityResult refreshes the name.
		if (this.isNull(DataApplication.getCurrentUser().getUserId())) {
			startActivityForResult(
					AndroidUtil.getIntent(this,
							(String) personalUnitList.get(0).get(activityInfo[2])), 0);
		} else {
			startActivityForResult(
					AndroidUtil.getIntent(this,
							(String) personalUnitList.get(1).get(activityInfo[2])), 0);

		}

	}

	protected void onclikViewEvent(int i) {
		// Example: tapping entry 3 while signed out opens entry 0's screen for result instead of
		// entry 3's screen.
		if (i == 3 && this.isNull(DataApplication.getCurrentUser().getUserId())) {
			startActivityForResult(AndroidUtil.getIntent(this, (String) personalUnitList.get(0).get(activityInfo[2])), 0);
		}else {
			startActivity(AndroidUtil.getIntent(this, (String) personalUnitList.get(i).get(activityInfo[2])));
		}

	}

	private void initData() {
		activityInfo = getResources().getStringArray(R.array.activity_info);
		part_value=getResources().getIntArray(R.array.part_value);
		personalUnitList = DataApplication.getApp().getUnitList(part_value[2],this);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The name is re-read for any result code, whether or not the returning screen reported
		// success.
		if (requestCode == 0) {
			this.setUserName(0);
		} 
	}

}
