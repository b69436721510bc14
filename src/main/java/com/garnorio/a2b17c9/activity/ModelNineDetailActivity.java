/*
 * Shows one merchant's details and a paged list of its products, loaded from the server for the id
 * passed in the starting Intent. onCreate reads that id, then builds a list whose header rows (top
 * block, phone, address, introduction) and loading footer surround the product adapter, and sends
 * the first request. Each response fills the header views, appends products to the shared list and
 * stores the name, phone, introduction and coordinates that the click handlers later use. Idle
 * scrolling at the bottom asks for the next page, pulling down from the top restarts at page one,
 * and the favourite button toggles a record in a local database opened in onStart and closed in
 * onStop.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.asynchttp.RequestParams;
import com.baidu.mapapi.map.LocationData;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.CompanyDetailListAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.business.CollectModel;
import com.garnorio.database.DbDatabaseHelper;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.CollectUtil;
import com.garnorio.util.Constant;
import com.garnorio.util.ImageFileUtil;
import com.garnorio.util.LoadImage;
import com.garnorio.util.LocationInfo;
import com.garnorio.util.ThreeShareUtil;
import com.garnorio.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家信息详细页面
 */
public class ModelNineDetailActivity extends BaseActivity {
	
	/***
	 * 页数
	 */
	private int page = 1;
	/**
	 * 每页条数
	 */
	private int pageSize = 10;
	/**
	 * 是否是最后一行
	 */
	boolean isLastRow = false;
	/***
	 * 显示商家详细信息的布局
	 */
	private View compaydetailMiddleTop;
	
	/***
	 * 拨打商家电话
	 */
	private String mobile = "";
	/***
	 * 商家的名称
	 */
	private String name = "";
	/***
	 * 标题的列表
	 */
	private List<String> titleList;
	/***
	 * 图片的列表
	 */
	private List<String> imgList;
	/***
	 * 图片的JSon数组
	 */
	JSONArray companyimgs = null;
	/***
	 * 页面信息列表
	 */
	private List<Map<String, Object>> list;
	/***
	 * 列表的适配器
	 */
	private CompanyDetailListAdapter listAdapter;
	/***
	 * listview
	 */
	private PullListView pullListView;
	/***
	 * 商家id
	 */
	private String objectId;
	/***
	 * 图片加载类
	 */
	private LoadImage loadImage;
	/***
	 * 页脚
	 */
	private View footer;
	/***
	 * 产品总数
	 */
	private int sum;
	/***
	 * 已发出的请求数，只显示最新请求的结果
	 */
	private int requests;
	/***
	 * 收藏图片
	 */
	private ImageView collectImage;
	
	/**
	 * Opened in onStart and closed in onStop; collect reads and writes through it, so it must be
	 * open whenever the favourite button is pressed.
	 */
	private SQLiteDatabase db;
	
	private DbDatabaseHelper helper;
	/**
	 * 收藏的类型ID
	 */
	private String typeId = "1";
	
	/***
	 * 电话、地址、介绍的文本
	 */
	TextView moblieText,addresText,introduceText;
	
	/**
	 * 定位
	 */
	LocationData locData = null;
	
	/**
	 * 商家信息的item 数据
	 */
	private String[] companyItemStr = {"mobile","address","description"};
	
	/**
	 * 公司介绍内容
	 */
	String introduceContent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		// initData must run first: initView ends by sending a request that uses objectId, and
		// setView then needs the loadImage and locData it creates.
		initData();
		initView();
	}
	
	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(getStr(R.string.h_company_detail_home));
		ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		collectImage = (ImageView) findViewById(R.id.collect);
		pullListView = (PullListView) findViewById(R.id.pulllist_id);
		titleList = new ArrayList<String>();
		imgList = new ArrayList<String>();
		list = new ArrayList<Map<String, Object>>();
		// The top block is added as the first header, and the phone, address and introduction rows
		// follow it, so product rows come only after all of these in list positions.
		compaydetailMiddleTop = getLayoutInflater().inflate(R.layout.product_detail_middle_top, null);
		pullListView.addHeaderView(compaydetailMiddleTop);
		
		View moblieLayout = getLayoutInflater().inflate(R.layout.product_detail_middle_item, null);
		moblieText =(TextView) moblieLayout.findViewById(R.id.item_txt);
		// Formatting with an empty value shows the bare label until setView fills in the real one.
		moblieText.setText(String.format(getString(R.string.h_company_detail_moblie),""));
		moblieLayout.setOnClickListener(moblieClickListener);
		pullListView.addHeaderView(moblieLayout);
		
		View addresLayout = getLayoutInflater().inflate(R.layout.product_detail_middle_item, null);
		addresText = (TextView) addresLayout.findViewById(R.id.item_txt);
		addresText.setText(String.format(getString(R.string.h_company_detail_addres),""));
		addresLayout.setOnClickListener(addresClickListener);
		pullListView.addHeaderView(addresLayout);
		
		View introduceLayout = getLayoutInflater().inflate(R.layout.product_detail_middle_item, null);
		introduceText =(TextView) introduceLayout.findViewById(R.id.item_txt);
		introduceText.setText(String.format(getString(R.string.h_company_detail_introduce),""));
		pullListView.addHeaderView(introduceLayout);
		introduceLayout.setOnClickListener(intorduceClickListener);
		
		listAdapter = new CompanyDetailListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		pullListView.setOnScrollListener(scrollListener);
		pullListView.setOnItemClickListener(listItemClickListener);
		// The loading footer shows while a page is requested; onBack, onError and the scroll
		// listener remove it.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer); 
		getCompayDetailList();
	}
	
	
	private void getCompayDetailList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryCompanyInfo");
		params.put("page", String.valueOf(page));
		params.put("pageSize",String.valueOf(pageSize));
		params.put("objectId",objectId);
		// Each call takes a new number, and a response whose number is no longer the latest is
		// dropped before parsing, so a late answer for an older request cannot append its products
		// after a refresh.
		final int request = ++requests;
		DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {
			
			@Override
			public void onBack(String json) {
				if (request != requests) {
					return;
				}
				try {
					// Only the "data" object is used; any parse failure in setView shows its
					// message, and finally removes the footer on success and failure alike.
					JSONObject object = new JSONObject(json).getJSONObject("data");
					setView(object);
					// setView has appended to the shared list, so the adapter must be told to
					// redraw.
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					AndroidUtil.Message(ModelNineDetailActivity.this,e.getMessage());
				} finally {
					pullListView.removeFooterView(footer);
				}
			}
			
			@Override
			public void onError(String msg) {
				AndroidUtil.Message(ModelNineDetailActivity.this, Constant.NET_DATA_ERROR);
				pullListView.removeFooterView(footer);
			}
		});
	}
	
	
	/**
	 * Titles and images are replaced on every call, but products are appended, so the list grows
	 * by one page per response.
	 */
	protected void setView(JSONObject object) throws NumberFormatException, JSONException {
		titleList.clear();
		imgList.clear();
		// The image array arrives as a string field; if it is missing, optString gives "" and the
		// JSONArray constructor throws, which onBack reports as an error.
		JSONArray companyImgs = new JSONArray(object.optString("companyimgs"));
		for (int i = 0; i < companyImgs.length(); i++) {
			// A missing description becomes "", keeping titleList and imgList the same length,
			// index for index, for the gallery.
			titleList.add(companyImgs.getJSONObject(i).optString("desc", ""));
			imgList.add(companyImgs.getJSONObject(i).optString("imgpath"));
		}
		ImageView companyIcon = (ImageView) compaydetailMiddleTop.findViewById(R.id.company_icon);
		ImageFileUtil.setImage(companyIcon,object.optString("img"), loadImage, DataApplication.getApp().getImageHttp(), 100, 100);
		JSONObject jsonObject = object.optJSONObject("products");
		// amount is the company's total product count, which the scroll listener compares with the
		// list size to decide whether more pages exist.
		sum = jsonObject.optInt("amount");
		JSONArray jsonArray = jsonObject.optJSONArray("productlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", jsonArray.getJSONObject(i).optString("id"));
			map.put("image", jsonArray.getJSONObject(i).optString("image"));
			map.put("price", jsonArray.getJSONObject(i).optString("price"));
			map.put("introduction", jsonArray.getJSONObject(i).optString("introduction"));
			map.put("name", jsonArray.getJSONObject(i).optString("name"));
			list.add(map);
		}
		TextView nameText = (TextView) compaydetailMiddleTop.findViewById(R.id.name);
		name = object.optString("name");
		nameText.setText(object.optString("name"));
		
		TextView aboutText = (TextView) compaydetailMiddleTop.findViewById(R.id.des);
		// The about text is rendered as HTML, as are the three item rows below.
		aboutText.setText(Html.fromHtml(object.optString("aboutWe")));
		
		//电话
		mobile = object.optString(companyItemStr[0]);
		moblieText.setText(Html.fromHtml(String.format(getString(R.string.h_company_detail_moblie),object.optString(companyItemStr[0]))));
		//地址
		addresText.setText(Html.fromHtml(String.format(getString(R.string.h_company_detail_addres),object.optString(companyItemStr[1]))));
		//简介
		introduceContent = object.optString(companyItemStr[2]);
		introduceText.setText(Html.fromHtml(String.format(getString(R.string.h_company_detail_introduce),introduceContent)));
		//地址坐标
		if ("".equals(object.optString("lat"))) {
			locData.latitude = 0;
		} else {
			locData.latitude = Float.parseFloat(object.optString("lat"));
		}
		if ("".equals(object.optString("lng"))) {
			locData.longitude = 0;
		} else {
			locData.longitude = Float.parseFloat(object.optString("lng"));
		}
	}
	
	/**
	 * Opens the gallery at its first page with image paths and matching captions; before a
	 * response has filled imgList nothing happens.
	 */
	public void doShowImage(View v){
		if (imgList != null && imgList.size() > 0) {
			Intent intent = new Intent(this, ZoomGalleryActivity.class);
			intent.putExtra("imgPage", 1);
			// The casts rely on initView having created both lists as ArrayList.
			intent.putStringArrayListExtra("images",(ArrayList<String>) imgList);
			intent.putStringArrayListExtra("titleList",(ArrayList<String>) titleList);
			startActivity(intent);
		}
	}

	/**
	 * Without an id only a message is shown, and loadImage and locData stay null.
	 */
	private void initData() {
		objectId = getIntent().getStringExtra("id");
		if (objectId == null || TextUtils.isEmpty(objectId)) {
			AndroidUtil.Message(this, "获取的ID没异常");
		} else {
			list = new ArrayList<Map<String, Object>>();
			loadImage = new LoadImage(this, "lion/images");
			locData = new LocationData();
		}
	}
	
	
	/**
	 * Marks the favourite icon when this merchant's id is among the stored records of type "1".
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The database opened here is closed in onStop, so each start opens its own.
		helper = new DbDatabaseHelper(this);
		db = helper.getReadableDatabase();
		List<CollectModel> _list = CollectUtil.queryContentInfo(db, typeId);
		if (_list.size() > 0) {
			for (int i = 0; i < _list.size(); i++) {
				if (TextUtils.equals(objectId, _list.get(i).getObjectId())) {
					collectImage.setImageResource(R.drawable.xx_ysc);
				} 
			}
		} 
	}
	
	@Override
	protected void onStop() {
		// Closes the database opened in onStart, so each visible period has its own connection.
		db.close();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sharing SDK that doShare relies on.
		ShareSDK.stopSDK(this);
	}
	
	/***
	 * 拨打电话
	 */
	View.OnClickListener moblieClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mobile != null && !TextUtils.isEmpty(mobile)) {
				// ACTION_CALL with a tel: URI places the call directly rather than opening the
				// dialer.
				Intent callit = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				startActivity(callit);
			}
		}
	};
	
	/***
	 * 打开地图
	 */
	View.OnClickListener addresClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The map opens only when both coordinates are non-zero, which means setView has
			// supplied them; without an id there is no locData.
			if (locData != null && locData.latitude != 0 && locData.longitude != 0) {
				Intent intent = new Intent(ModelNineDetailActivity.this,ModelNineMapActivity.class);
				intent.putExtra("lat", locData.latitude);
				intent.putExtra("lng", locData.longitude);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 查看公司介绍
	 */
	View.OnClickListener intorduceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Shows the raw description text stored by setView under a fixed title.
			Intent i = new Intent(ModelNineDetailActivity.this,NotificationActivity.class);
			i.putExtra(NotificationActivity.TITLE, "公司介绍");
			i.putExtra(NotificationActivity.CONTENT, introduceContent);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	};
	
	
	
	/***
	 * 分享
	 */
	public void doShare(View v) {
		// The shared text joins the name and phone from the last response, the app name and the
		// current user's share URL, and passes the device location.
		ThreeShareUtil.shareContent(this, name + "," + mobile + ",详情见" + getStr(R.string.app_name) + "客户端："
				+ DataApplication.getCurrentUser().getShareUrl(), LocationInfo.getlatlng(this), null);
	}
	
	
	public void doCollect(View v){
		collect();
	}

	/**
	 * Toggles this merchant in favourites. It first makes sure a group row exists for typeId, then
	 * looks through that group's records: if this objectId is found, it is deleted and the icon
	 * reset, otherwise a new record is added. For example, with stored merchants A and B, viewing
	 * A removes A and keeps the group for B; viewing C finds no match, falls through the loop and
	 * adds C.
	 */
	private void collect() {
		String typeName = "商家";
		// This local list holds group rows and hides the product list field inside this method.
		List<CollectModel> list = CollectUtil.queryGroupInfo(db, typeId);
		if (list.size() == 0) {
			CollectModel collectModel = new CollectModel();
			collectModel.setTypeId(typeId);
			collectModel.setTypeName(typeName);
			CollectUtil.addGroupInfo(db, collectModel);
		} 
		List<CollectModel> _list = CollectUtil.queryContentInfo(db, typeId);
		CollectModel _collectModel = new CollectModel();
		if (_list.size() == 0) {
			_collectModel.setTypeId(typeId);
			_collectModel.setObjectId(objectId);
			_collectModel.setObjectName(name);
			CollectUtil.addContentInfo(db, _collectModel);
			collectImage.setImageResource(R.drawable.xx_ysc);
			toast("收藏成功!");
		} else if (_list.size() > 0) {
			for (int i = 0; i < _list.size(); i++) {
				if (TextUtils.equals(objectId, _list.get(i).getObjectId())) {
					CollectUtil.deleteInfoById(db,Constant.TAB_C_CONTENT, _list.get(i).getId());
					collectImage.setImageResource(R.drawable.xx_sc);
					// When the last record of this type is removed, the now empty group rows for
					// typeId are deleted as well.
					if (CollectUtil.queryContentInfo(db, typeId).size() == 0) {
						for (int j = 0; j < list.size(); j++) {
							if (typeId.equals(list.get(j).getTypeId())) {
								CollectUtil.deleteInfoById(db,
										Constant.TAB_C_GROUP, list.get(j)
												.getId());
							}
						}
					}
					toast("取消收藏成功!");
					// Returning here skips the add below, so a match is only removed.
					return;
				}
			}
			_collectModel.setTypeId(typeId);
			_collectModel.setObjectId(objectId);
			_collectModel.setObjectName(name);
			CollectUtil.addContentInfo(db, _collectModel);
			collectImage.setImageResource(R.drawable.xx_ysc);
			toast("收藏成功!");
		} 
	}
	
	/**
	 * Pull-to-refresh handler: waits one second on a background thread, then on the UI thread
	 * reloads from page one.
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Clearing first and resetting page to 1 makes the next response fill the list
					// from the start; the empty list is drawn at once by the notify below.
					list.clear();
					page = 1;
					pullListView.removeFooterView(footer);
					// The footer comes back only if the last known total showed products to load.
					if (sum > 0) {
						pullListView.addFooterView(footer);
					}
					getCompayDetailList();
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}
	
	
	/**
	 * Drives paging from scroll state and enables pull-to-refresh only at the top of the list.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The last visible position equals the last adapter position only when the footer
				// row is in view, so idle scrolling at the bottom requests the next page, once every
				// page asked for has come and while the company has more products.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1 && list.size() == page * pageSize && list.size() < sum) {
					page++;
					getCompayDetailList();
				}
				// Once every product is loaded the footer goes; with sum 0 and an empty list this
				// also holds.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A new refresh listener is set on each scroll event, with refreshing allowed only
			// while the first row is in view.
			if (firstVisibleItem == 0) {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),
						true);
			} else {
				pullListView
						.setOnRefreshListener(new TopOnRefreshListener(), false);
			}
		}
	};
	
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Positions count the header rows, so subtracting their number gives the product
				// index; with four headers, position 4 is product 0.
				int size = pullListView.getHeaderViewsCount();
				Intent intent = new Intent(ModelNineDetailActivity.this,ModelTenDetailActivity.class);
				// Product details are opened with type "2" and the product's id.
				intent.putExtra("typeId", "2");
				// Clicks on header or footer rows give an index outside the list; the exception is
				// caught and the click is ignored.
				intent.putExtra("id",list.get(position - size).get("id").toString());
				startActivity(intent);
			} catch (Exception e) {

			}
		}
	};
	
}
