/*
 * Shows the detail page for one item whose id comes from the launching Intent, and lets the user
 * share it, call it, book it or save it as a favorite. onCreate reads the extras, binds the views
 * and asks the server for the item. The response's data object goes to setView, which fills the
 * image pager, the dot strip, the text fields, the formatted price and the web description.
 * Between onStart and onStop, a scheduler thread advances the carousel index every three seconds
 * and a Handler turns the page on the UI thread. The same period holds an open database that the
 * favorite icon and collect() use.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.PageAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.business.CollectModel;
import com.garnorio.database.DbDatabaseHelper;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.CollectUtil;
import com.garnorio.util.Constant;
import com.garnorio.util.LocationInfo;
import com.garnorio.util.ThreeShareUtil;
import com.garnorio.view.HProgressWebView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelTenDetailActivity extends BaseActivity {
	JSONArray companyimgs = null;
	ViewPager viewPager; // 滑动页卡
	PageAdapter pageAdapter; // 适配器
	List<String> imgList; // 图片集合
	List<String> titleList; // 描述集合
	ImageView collectImage;
	RelativeLayout phoneCall;
	LinearLayout pointLinear; // 点标
	TextView title;// 标题描述
	Button buy;// 马上预约
	String telephone;
	String introduction;// 详情描述
	ImageView share;// 分享
	String price;
	/**
	 * Index of the one dot drawn highlighted; it starts at 0 because setView highlights the first
	 * dot.
	 */
	int pointPosition = 0;// 点标定位
	String objectId;
	/**
	 * Stays "3" only when the id extra is missing; otherwise initData sets it to "2", "3" or, for
	 * any other value including null, "1".
	 */
	String typeId = TYPE_VALUE_PRODUCT;
	/**
	 * Favorites are always grouped under this fixed key, whatever typeId is.
	 */
	String collectTypeId = "3";// 收藏typeId 默认 3 详情
	// tpyeId 1 表示预定
	// tpye=2 表示公司 3表示产品
	String typeName = "详情";
	/**
	 * The pattern has no required integer digit, so 12.5 formats as "12.50" and 0 formats as
	 * ".00".
	 */
	DecimalFormat df = new DecimalFormat("###.00");// 格式化浮点型
	SQLiteDatabase db;
	DbDatabaseHelper helper;
	String name;// 商品
	/**
	 * Set by initData when typeId falls back to "1"; initView reads it to hide the favorite icon.
	 */
	boolean queryBookDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_scenic);
		// initData must run first: initView reads queryBookDetail, and the request it starts sends
		// objectId.
		initData();
		initView();
		handleEvent();
	}

	/**
	 * 设置事件
	 */
	private void handleEvent() {
		share.setOnClickListener(click);
		collectImage.setOnClickListener(click);
		phoneCall.setOnClickListener(click);
		buy.setOnClickListener(click);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	/**
	 * One listener serves the share, favorite, call and booking views, dispatching on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect:
				collect();
				break;
			case R.id.share:
				// The text uses name, price and telephone, which setView fills, plus the current
				// user's share URL.
				ThreeShareUtil.shareContent(ModelTenDetailActivity.this, name
						+ ", ￥" + price + "元, " + telephone + ", " + "详情见"
						+ getStr(R.string.app_name) + "客户端："
						+ DataApplication.getCurrentUser().getShareUrl(),
						LocationInfo.getlatlng(ModelTenDetailActivity.this),
						null);
				break;
			case R.id.phone_call:
				// telephone is set from the "mobile" field in setView; until then, or when it is
				// empty, the click does nothing.
				if (telephone != null && !"".equals(telephone)) {
					Intent i = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + telephone));
					startActivity(i);
				}
				break;
			case R.id.buy:// 购买事件 跳转到预约页面
			{
				String user_id = DataApplication.getCurrentUser().getUserId();
				// ".00" is what df produces for a zero price, so a price of 0 is treated the same
				// as no price.
				if (price == null || TextUtils.isEmpty(price)
						|| price.equals(".00")) {
					toast("没有价格!");
				} else {
					if (user_id == null || TextUtils.isEmpty(user_id)) {
						// A user without an id is sent to log in first; the booking screen is only
						// opened for a logged-in user.
						startActivityForResult(new Intent(
								ModelTenDetailActivity.this,
								LoginActivtiy.class), 0);
					} else {// 跳转预约
						// The booking screen receives the name, the formatted price, the phone and
						// objectId as productId.
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						bundle.putString("price", price);
						bundle.putString("telephone", telephone + "");
						bundle.putString("productId", objectId);
						startActivityForResult(new Intent(
								ModelTenDetailActivity.this,
								BookOrderActivity.class).putExtras(bundle), 0);
					}
				}
			}
				break;
			}
		}
	};

	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(typeName);// 设置标题
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);// 显示返回按钮
		title = (TextView) findViewById(R.id.title);
		pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		collectImage = (ImageView) findViewById(R.id.collect);

		if (queryBookDetail) {
			collectImage.setVisibility(View.INVISIBLE);// 预定详情隐藏收藏
		}
		phoneCall = (RelativeLayout) findViewById(R.id.phone_call);
		share = (ImageView) findViewById(R.id.share);
		buy = (Button) findViewById(R.id.buy);
		titleList = new ArrayList<String>();
		imgList = new ArrayList<String>();
		// Started last, because setView writes into title and pointLinear, which are bound above.
		getProductDetailList();
	}

	/**
	 * 请求服务器解析详细信息
	 */
	private void getProductDetailList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryStoreInfo");
		params.put("objectId", objectId);
		// The request always sends typeId "2", whatever this activity's typeId is.
		params.put("typeId", "2");
		DataApplication.getApp().getDataFun(this, params,
				new AndroidCallBack.HttpCallback() {

					@Override
					public void onBack(String result) {
						try {
							// Both lists are emptied before parsing, so a second response replaces
							// the images instead of appending to them.
							titleList.clear();
							imgList.clear();
							JSONObject jo = new JSONObject(result)
									.getJSONObject("data");
							setView(jo);
						} catch (Exception e) {
							// A missing "data" object, or any exception thrown while setView runs
							// (for example a non-numeric price), ends up here as a message.
							AndroidUtil.Message(ModelTenDetailActivity.this,
									e.getMessage());
						}
					}

					@Override
					public void onError(String msg) {
						AndroidUtil.Message(ModelTenDetailActivity.this, Constant.NET_DATA_ERROR);
					}
				});
	}

	ScheduledExecutorService scheduledExecutorService;// 动态执行

	@Override
	protected void onStart() {
		super.onStart();
		// A new executor is made on every start because onStop shuts the previous one down, and a
		// shut-down executor cannot accept tasks again.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		try {
			// 1秒后每隔3秒切换图片
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
					3, TimeUnit.SECONDS);
		} catch (Exception e) {
		}

		helper = new DbDatabaseHelper(this);
		// Opened here and closed in onStop; collect() relies on this connection being open while
		// the activity is visible.
		db = helper.getReadableDatabase();
		// typeId is always set by initData unless the id extra was missing, in which case the
		// default "3" is kept and objectId stays null.
		if (!isNull(typeId)) {
			List<CollectModel> _list = CollectUtil.queryContentInfo(db,
					collectTypeId);
			if (_list.size() > 0) {
				for (int i = 0; i < _list.size(); i++) {
					// Any stored favorite with the same objectId switches the icon to its saved
					// state.
					if (TextUtils.equals(objectId, _list.get(i).getObjectId())) {
						collectImage.setImageResource(R.drawable.xx_ysc);
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Stops the auto-scroll while the activity is not visible. Without this, the task would
		// keep posting page switches to a stopped activity. onStart opens the database again.
		scheduledExecutorService.shutdown();
		db.close();
		super.onStop();
	}

	// 收藏事件
	protected void collect() {
		// This local variable hides the field of the same name; the group row is always labelled
		// with it.
		String typeName = "详情";
		if (!isNull(typeId)) {

			// 创建分组表
			List<CollectModel> list = CollectUtil
					.queryGroupInfo(db, collectTypeId);
			// The first favorite of this type creates its group row before any content row is
			// added.
			if (list.size() == 0) {
				CollectModel collectModel = new CollectModel();
				collectModel.setTypeId(collectTypeId);
				collectModel.setTypeName(typeName);
				CollectUtil.addGroupInfo(db, collectModel);
			}

			// 验证是否已经收藏过该内容
			List<CollectModel> _list = CollectUtil
					.queryContentInfo(db, collectTypeId);
			CollectModel _collectModel = new CollectModel();
			// 没有数据
			if (_list.size() == 0) {
				_collectModel.setTypeId(collectTypeId);
				_collectModel.setObjectId(objectId);
				_collectModel.setObjectName(name);
				CollectUtil.addContentInfo(db, _collectModel);
				collectImage.setImageResource(R.drawable.xx_ysc);
				toast("收藏成功!");
			} else if (_list.size() > 0) {// 有数据

				// This works as a toggle. A matching row is deleted, and if that was the type's
				// last row its group row is deleted too. The return skips the add below.
				for (int i = 0; i < _list.size(); i++) {// 判断当前的数据是否已经收藏
					if (TextUtils.equals(objectId, _list.get(i).getObjectId())) {
						// 删除的是content表
						CollectUtil.deleteInfoById(db,
								Constant.TAB_C_CONTENT, _list
										.get(i).getId());
						collectImage.setImageResource(R.drawable.xx_sc);
						if (CollectUtil.queryContentInfo(db, collectTypeId)
								.size() == 0) {// 查询content 如果没数据了，删除类型表的数据

							for (int j = 0; j < list.size(); j++) {// 判断是否是该类型表的数据
								if (collectTypeId.equals(list.get(j)
										.getTypeId())) {
									CollectUtil.deleteInfoById(db,
											Constant.TAB_C_GROUP,
											list.get(j).getId());
								}
							}
						}
						toast("取消收藏成功!");
						return;
					}
				}
				// The loop found no match, so the item is added as a new favorite.
				_collectModel.setTypeId(collectTypeId);
				_collectModel.setObjectId(objectId);
				_collectModel.setObjectName(name);
				CollectUtil.addContentInfo(db, _collectModel);
				collectImage.setImageResource(R.drawable.xx_ysc);
				toast("收藏成功!");
			}
		}

	}

	/**
	 * 解析详细信息
	 */
	protected void setView(JSONObject jo) {

		try {

			// "productimgs" arrives as a JSON array encoded in a string. When it is empty, no dots
			// are made and the title stays unset, but the pager below still gets an adapter over
			// the empty lists.
			String productImgsStr = jo.optString("productimgs");
			if (productImgsStr == null || TextUtils.isEmpty(productImgsStr)) {

			} else {
				JSONArray productImgs = new JSONArray(jo
						.optString("productimgs"));
				for (int i = 0; i < productImgs.length(); i++) {
					// titleList and imgList are filled in step and stay the same length, so a page
					// position indexes both.
					titleList.add(productImgs.getJSONObject(i).optString(
							"desc"));
					imgList.add(productImgs.getJSONObject(i).optString(
							"productimg"));
				}

				// 设置点标
				for (int i = 0; i < imgList.size(); i++) {
					ImageView pointView = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					pointView.setLayoutParams(lp);
					// The first dot starts highlighted to match page 0, whose title the strip
					// shows. changePointView assumes exactly one dot is highlighted, at index pointPosition.
					if (i == 0) {
						pointView.setBackgroundResource(R.drawable.sy_banner_bd);
						// Safe to read index 0 here: imgList is non-empty inside this loop, and
						// titleList has the same size.
						title.setText(titleList.get(0));
					} else {
						pointView.setBackgroundResource(R.drawable.sy_banner_hd);
					}
					pointLinear.addView(pointView);
				}
			}

			viewPager = (ViewPager) findViewById(R.id.vp);
			pageAdapter = new PageAdapter(this, imgList, titleList);
			viewPager.setAdapter(pageAdapter);

			viewPager.setOnPageChangeListener(new MyPageChangeListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 景点名称
		TextView scenicName = (TextView) findViewById(R.id.scenic_name);
		// name is also used later by share, booking and collect().
		name = jo.optString("productname");
		scenicName.setText(name);
		// 景点简述
		TextView scenicShort = (TextView) findViewById(R.id.scenic_short);
		introduction=jo.optString("introduction");
		scenicShort.setText(jo.optString("introduction"));
		// 联系电话
		TextView phone = (TextView) findViewById(R.id.phone);
		telephone = jo.optString("mobile");
		phone.setText(String.format(getString(R.string.h_company_detail_moblie),
				telephone));
		TextView companyNameTV = (TextView) findViewById(R.id.company_name);
		// For product pages, an empty company name hides both the company line and its divider.
		// Other types always show the line.
		if (typeId.equals(TYPE_VALUE_PRODUCT)) {
			// 判断商家信息是否为空
			String company = jo.optString("companyname");
			if (isNull(company)) {
				companyNameTV.setVisibility(View.GONE);
				View view = findViewById(R.id.company_view_h);
				view.setVisibility(View.GONE);
			} else {
				companyNameTV
						.setText(String
								.format(getString(R.string.h_company_detail_company_name),
										company));
			}
		} else {
			companyNameTV.setText(String.format(
					getString(R.string.h_company_detail_company_name),
					jo.optString("companyname")));
		}

		// 价格
		TextView priceText = (TextView) findViewById(R.id.price);
		this.price = jo.optString("price");
		if (this.price == null || "".equals(this.price)) {
			priceText.setText(String.format(
					getString(R.string.h_company_detail_price_value), "暂无"));
		} else {// 格式精度
			// Double.valueOf throws on a non-numeric price. The exception passes up to onBack's
			// catch, and the remaining views are left unfilled.
			String st = df.format(Double.valueOf(this.price));
			this.price = st;
			priceText.setText(String.format(
					getString(R.string.h_company_detail_price_value), st));
		}

		// 美食/景点/演出门票 详情
		HProgressWebView webView_detail = (HProgressWebView) findViewById(R.id.description);
		String des = jo.optString("description");
		WebSettings webSettings = webView_detail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		String mimetype = "text/html";
		String encode = "UTF-8";
		if (des.startsWith("http://")) {
			webView_detail.loadUrl(des);
		} else {
			// optString never returns null, so this check only separates blank descriptions from
			// real ones.
			if ((des != null) && (!TextUtils.isEmpty(des.trim()))) {
				webView_detail.setWebViewClient(new WebViewClient());
				webSettings.setDefaultTextEncodingName("UTF-8");
				try {
					webView_detail.loadDataWithBaseURL(null, des, mimetype,
							encode, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				webView_detail.setBackgroundColor(0);
				// The from and to alpha are both 0.7, with zero duration and fillAfter set, so the
				// empty web view is held at 70% opacity.
				AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				webView_detail.startAnimation(alpha);
				webView_detail.setWebViewClient(new WebViewClient());
				try {
					webView_detail.loadDataWithBaseURL(null, des, mimetype,
							encode, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		webView_detail.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the caption and the dot strip in step with the page shown, for both swipes and
	 * automatic turns.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// This fires for setCurrentItem calls from the Handler as well as for swipes.
			title.setText(titleList.get(position));
			changePointView(position);
		}

	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * can touch viewPager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 当activity出来后，ViewPager每隔3秒切换一张图
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * 用户滚动图片
	 * 
	 * @param position
	 */
	public void changePointView(int position) {
		// This is the same container as pointLinear, looked up again by id.
		LinearLayout lt = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// pointPosition holds the previously highlighted dot and position holds the new one. The field
		// is updated only when both dots exist, so a missing child leaves the old highlight in
		// place.
		View v1 = lt.getChildAt(pointPosition);
		View v2 = lt.getChildAt(position);

		if ((v1 != null) && (v2 != null)) {
			v1.setBackgroundResource(R.drawable.sy_banner_hd);
			v2.setBackgroundResource(R.drawable.sy_banner_bd);
			pointPosition = position;
		}
	}

	/**
	 * ViewPager自动切换
	 */
	int currentItem = 0; // 当前图片的索引号

	private class ScrollTask implements Runnable {

		public void run() {
			// This runs on the scheduler thread, not the UI thread. It only updates the index, and
			// the Handler does the actual page switch on the main thread. imgList exists from
			// onCreate, while viewPager is null until setView runs.
			synchronized (imgList) {
				if (imgList.size() != 0) {
					// With 3 images and currentItem at 2, (2 + 1) % 3 = 0, so the carousel wraps
					// back to the first image.
					currentItem = (currentItem + 1) % imgList.size();
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}
		}

	}

	private void initData() {
		objectId = getIntent().getStringExtra("id");
		// With no id, the method returns before reading typeId, so typeId keeps its default "3"
		// and the server request still goes out with a null objectId.
		if (null == objectId || TextUtils.isEmpty(objectId)) {
			AndroidUtil.Message(ModelTenDetailActivity.this, "获取的ID没异常");
			return;
		}
		typeId = getIntent().getStringExtra("typeId");
		// "2" and "3" are kept as given. Any other value, including a missing extra, is treated as
		// a booking detail: typeId becomes "1" and the favorite icon is hidden.
		if (!TextUtils.isEmpty(typeId) && typeId.equals(TYPE_VALUE_COMPANY)) {// 详情
																			// typeId
			// 2
			typeName = "详情";
		} else if (!TextUtils.isEmpty(typeId)
				&& typeId.equals(TYPE_VALUE_PRODUCT)) {// 详情 typeId 3
			typeName = "详情";
		} else {// 其余按预定的详情处理，隐藏收藏
			this.typeId = TYPE_VALUE_BOOKDETAIL;
			this.queryBookDetail = true;
			typeName = "详情";
		}

	}

	// 几个代表页面的常量
	static final String TYPE_VALUE_BOOKDETAIL = "1";
	static final String TYPE_VALUE_COMPANY = "2";
	static final String TYPE_VALUE_PRODUCT = "3";
}
