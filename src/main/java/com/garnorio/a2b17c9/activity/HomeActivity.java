/*
 * Builds the home screen: a pull-to-refresh list whose content is one inflated header holding an
 * ad gallery, six category labels and a city label. onCreate must call addView first, because
 * initData and initView look up views inside the header it inflates. initData must also come
 * before initView, since the gallery reads homeUnitList and activityInfo. Each category label
 * opens the same product list screen with its own title and typeId, and the city label opens a
 * city picker whose result updates the label.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.base.BaseFunBean;
import com.garnorio.business.CityModel;
import com.garnorio.fun.AdImageFun;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.CityUtil;
import com.garnorio.view.PullListView;
import com.garnorio.xml.XMLPull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	TypedArray icons;
	TextView city;

	AdImageFun adImageFun;
	AdImageFun.IndexImageGallery imagesGa;
	LinearLayout pointLinear;
	/**
	 * Request code for the city picker; onActivityResult changes the label only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int REQUESTCODE = 1;
	private String cityName;
	PullListView pullListView;
	// 业务对象
	CityModel cityModel;
	//店铺分类
	ArrayList<BaseFunBean> funList;

	// banner图片
	String[] activityInfo;// 活动信息数组

	View mainView;

	// 活动和圈讯
	int[] part_value;
	/**
	 * Replaced in initData by the application's unit rows; each row is a map whose keys are
	 * entries of activityInfo.
	 */
	List<Map<String, Object>> homeUnitList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		addView();
		initData();
		initView();
	}
	
	private void addView() {
		
		pullListView = (PullListView) findViewById(R.id.list_id);
		mainView = getLayoutInflater().inflate(R.layout.home_middle, null);
		
		// The header is added before the adapter is set, which older Android list views require;
		// with a null adapter the header is all the list shows.
		pullListView.addHeaderView(mainView);
		pullListView.setAdapter(null);
		pullListView.setOnRefreshListener(new TopOnRefreshListener(),true);// 添加下拉操作
	}

	/**
	 * 设置HEAD下面的布局内容
	 */
	private void initView() {
		imagesGa = (AdImageFun.IndexImageGallery) mainView.findViewById(R.id.home_image_gallery);
		pointLinear = (LinearLayout) mainView.findViewById(R.id.gallery_point_linear);

		// The first unit row supplies both the gallery's click intent, built from the string under
		// activityInfo[2], and its image, the Drawable under activityInfo[3]. homeUnitList must
		// therefore hold at least one row and activityInfo at least four entries.
		adImageFun = new AdImageFun(this, imagesGa, pointLinear,
				   AndroidUtil.getIntent(this,(String)homeUnitList.get(0).get(activityInfo[2])),
			       AndroidUtil.drawableToBitmap((Drawable) homeUnitList.get(0).get(activityInfo[3])));
	}

	private void initData() {
		personal = (ImageView) findViewById(R.id.iv_personal);
		more = (ImageView) findViewById(R.id.iv_more);
		personal.setOnClickListener(this);
		more.setOnClickListener(this);
		
		txt1  = (TextView) mainView.findViewById(R.id.txt1);
		txt2  = (TextView) mainView.findViewById(R.id.txt2);
		txt3  = (TextView) mainView.findViewById(R.id.txt3);
		txt4  = (TextView) mainView.findViewById(R.id.txt4);
		txt5  = (TextView) mainView.findViewById(R.id.txt5);
		txt6  = (TextView) mainView.findViewById(R.id.txt6);
		txt1.setOnClickListener(this);
		txt2.setOnClickListener(this);
		txt3.setOnClickListener(this);
		txt4.setOnClickListener(this);
		txt5.setOnClickListener(this);
		txt6.setOnClickListener(this);

		city = (TextView) this.findViewById(R.id.city);
		city.setOnClickListener(this); // 城市选择

		// 设置产品图标
		icons = getResources().obtainTypedArray(R.array.h_product_icon);
		// 活动信息
		activityInfo = getResources().getStringArray(R.array.activity_info);
		// 设置活动圈信息
		part_value = getResources().getIntArray(R.array.part_value);
		// Unit rows for the group id in part_value[1], so part_value needs at least two entries.
		homeUnitList = DataApplication.getApp().getUnitList(part_value[1],this);
		
		XmlResourceParser parse = getResources().getXml(R.xml.config);
		// Config groups parsed from res/xml/config; doAnalysis then visits every item of every
		// group in order.
		funList = XMLPull.pullXMLResolve(this, parse);
		
		doAnalysis(funList);

	}

	
	private void doAnalysis(ArrayList<BaseFunBean> funList) {
		//查询不同组的标签
		for (int i = 0; i < funList.size(); i++) {
			//查询标签内不同的项值
			for (int j = 0; j < funList.get(i).getBaseFunItem().size(); j++) {
				
				setSonViewInfo(i,j);
			}
		}
	}


	private void setSonViewInfo(int modeNum, int modeSubNum) {
	}

	//点击页签项跳转到对应页面
		protected void doClickEvent(int modeNum) {
			
			
				// Opens the screen named by the second unit row and passes the typeId and name of
				// item modeNum from the first config group. modeNum must be a valid index in that
				// group, and homeUnitList needs two rows.
				try {
					startActivity(AndroidUtil
							.getIntent(this,(String) homeUnitList.get(1).get(
									activityInfo[2]))
									
						.putExtra(
								"typeId",
								funList.get(0).getBaseFunItem().get(modeNum).getTypeId())
								
					.putExtra(
							"title",
							funList.get(0).getBaseFunItem().get(modeNum).getName())
					);		
					
		
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	}

	protected void onStart() {
		// Called on every start, so the label also reflects a city chosen while this screen was
		// hidden.
		setCityName();
		super.onStart();
	}

	/**
	 * A city the user picked is shown in full. Otherwise the user's own city is shown, cut to its
	 * first two characters when it is three or more long, so a four-character name shows only its
	 * first two. When both are empty the label keeps its previous text.
	 */
	private void setCityName() {
		cityName = DataApplication.getCurrentUser().getSelectCityName();
		
		if (cityName == null || "".equals(cityName)) {
			cityName = DataApplication.getCurrentUser().getCityName();
			if (cityName != null && !"".equals(cityName)) {
				if (cityName.length() >= 3) {
					city.setText(cityName.substring(0, 2));
				} else {
					city.setText(cityName);
				}
			}
		} else {
			city.setText(cityName);
		}
	}

	/**
	 * On message 0, shows the user's city cut to at most two characters and stores its id in
	 * DataApplication.cityId. Math.min keeps a one-character name from throwing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				currentCity = DataApplication.getCurrentUser().getCityName();
				
				if (currentCity != null && !"".equals(currentCity)) {
					city.setText(currentCity.substring(0, Math.min(2, currentCity.length())));
					cityModel = CityUtil.getCurrentCityNames(
							HomeActivity.this, currentCity);
					DataApplication.cityId = cityModel.getCityID();
				}
				break;

			default:
				break;
			}
		};
	};
	private String currentCity;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selected city is read from the current user rather than from the returned intent, so
		// the picker must store it there before finishing.
		String cityName = DataApplication.getCurrentUser().getSelectCityName();
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			city.setText(cityName);
		}
	}

	protected void onDestroy() {
		// Releases what initView and initData created: the gallery's runnable and the pooled
		// TypedArray, which must be recycled once.
		adImageFun.stopRunable();
		icons.recycle();
		super.onDestroy();
	}

	TextView txt1;
	TextView txt2;
	TextView txt3;
	TextView txt4;
	TextView txt5;
	TextView txt6;
	TextView txt7;
	TextView txt8;
	TextView txt9;


	ImageView personal; // 个人中心

	ImageView more;

	
	private class TopOnRefreshListener implements PullListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			// The refresh loads nothing. It only waits two seconds off the main thread, then ends
			// the refresh indicator in onPostExecute, which runs on the main thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					pullListView.onRefreshComplete();
				}

			}.execute();
		}
		
	}
	@Override
	public void onClick(View v) {
		// The category labels pass fixed title and typeId strings to ModelTwelveActivity. The city
		// label uses startActivityForResult so that onActivityResult sees the pick.
		switch(v.getId()){
		case R.id.city:
			startActivityForResult(new Intent(HomeActivity.this,CityActivtiy.class), REQUESTCODE);
			break;
		case R.id.iv_personal:
			startActivity(new Intent(HomeActivity.this,PersonalCenterActivity.class));
			break;
		case R.id.iv_more:
			startActivity(new Intent(HomeActivity.this,MoreActivity.class));
			break;
		case R.id.txt1:
			startActivity(new Intent(HomeActivity.this,ModelTwelveActivity.class)
		.putExtra(
				"title",
				"服装商城")
				.putExtra(
				"typeId",
				"10743"));

			break;
		case R.id.txt2:
			startActivity(new Intent(HomeActivity.this,ModelTwelveActivity.class)
			.putExtra(
					"title",
					"酒水商城")
					.putExtra(
					"typeId",
					"10744"));

			break;
		case R.id.txt3:
			startActivity(new Intent(HomeActivity.this,ModelTwelveActivity.class)
			.putExtra(
					"title",
					"化妆品商城")
					.putExtra(
					"typeId",
					"10745"));

			break;
		case R.id.txt4:
			startActivity(new Intent(HomeActivity.this,ModelTwelveActivity.class)
			.putExtra(
					"title",
					"家居商城")
					.putExtra(
					"typeId",
					"10747"));

			break;
		case R.id.txt5:
			startActivity(new Intent(HomeActivity.this,ModelTwelveActivity.class)
			.putExtra(
					"title",
					"数码商城")
					.putExtra(
					"typeId",
					"10748"));
			break;
		case R.id.txt6:
			startActivity(new Intent(HomeActivity.this,ModelTwelveActivity.class)
			.putExtra(
					"title",
					"其他")
					.putExtra(
					"typeId",
					"10749"));
			break;
		}
	}

}
