/*
 * Shows a paged list of companies filtered by type, city and area, fetched from the server with
 * the queryCompanyList method; tapping a row opens a detail screen. getCompanyList sends the
 * current page, type, city and area. Its callback appends the results to the shared list behind
 * the adapter and stores the server's total in sum. When scrolling stops at the end, the next page
 * is requested. Pulling down at the top reloads from page 1, and choosing an area in the popup
 * clears the list and reloads. The requests counter lets only the newest response change the list.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.CompanyListAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.CityUtil;
import com.garnorio.util.Constant;
import com.garnorio.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelTwentyFiveActivity extends BaseActivity{
	private ArrayList<Map<String, Object>> list;
	private CompanyListAdapter listAdapter;
	private PullListView  pullListView;
	private View footer;
	/**
	 * One-based page number sent to the server; the scroll handler raises it, and refresh or a new
	 * area resets it to 1.
	 */
	private int page = 1;
	private int pageSize = 10;
	private String search = "";  //搜索内容
	private String typeId="";     //类型ID
	private String cityId="";     //城市ID
	String areaId="";
	 PopupWindow areaWindow;
	private Button area_select;
	/**
	 * Set from the response's amount field and compared with list.size() to decide whether more
	 * pages exist and when to drop the footer.
	 */
	private int sum;       //总数
	private int requests;  //已发出的请求数，只显示最新请求的结果
	/**
	 * Static, so it is shared by every instance; it is filled once from the measured middle layout
	 * and passed to the area popup.
	 */
	static int height ;   // 高度
	boolean hasMeasured = false;
	private LinearLayout listLayout;
	boolean isLastRow = false;
    String title="";
    int checkType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_twenty_five);
		// initData must run first: it creates the list that initView hands to the adapter and
		// reads the title that initView shows.
		initData();
		initView();
	}

	private void initView() {
		// Resets the shared area state, including the global city, so the area button offers only
		// the single unrestricted entry unless DataApplication.cityId is set again.
		DataApplication.area_current_pos=0;
		DataApplication.area_type_current=0;
		DataApplication.cityId="";
		ImageView ivBack = (ImageView) this.findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		ImageView imageButton = (ImageView) this.findViewById(R.id.image_button);
		imageButton.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) this.findViewById(R.id.head_title);
		tvTitle.setText(title);
		area_select= (Button) findViewById(R.id.area_select);
		area_select.setOnClickListener(click);
		pullListView = (PullListView) findViewById(R.id.list_id);
		listAdapter = new CompanyListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		pullListView.setOnScrollListener(scrollListener);
		pullListView.setOnItemClickListener(listItemClickListener);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer inflated from the load layout is added before the first request, and
		// callbacks remove it when a reply or an error arrives.
		pullListView.addFooterView(footer);
		listLayout = (LinearLayout) findViewById(R.id.middle);
		ViewTreeObserver vto = listLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				// Pre-draw fires on every frame; the flag keeps the first measured height and
				// ignores later ones, and returning true lets the frame draw.
				if(!hasMeasured){
					height = listLayout.getMeasuredHeight();
					hasMeasured = true;
				}
				return true;
			}
		});
		getCompanyList();

	}

	private void initData() {
		list=new ArrayList<Map<String, Object>>();
		typeId=getIntent().getStringExtra("typeId");
		cityId=getIntent().getStringExtra("cityId");
		title=getIntent().getStringExtra("title");
	}
    // 下拉刷新
	private class TopOnRefreshListener  implements
			PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Waits one second on a background thread, then on the UI thread clears the list and
			// reloads page 1.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {

					list.clear();
					page = 1;
					pullListView.removeFooterView(footer);
					// The footer comes back only if an earlier response reported a nonzero total.
					if (sum > 0) {
						pullListView.addFooterView(footer);
					}
					getCompanyList();
					listAdapter.notifyDataSetChanged();
					// This runs right after the request is sent; the new rows arrive later through
					// the callback.
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}
	// 加载更多数据
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Passes true only while position 0 is the first visible item, that is, when the list
			// is at the top; any other position passes false.
			if (firstVisibleItem == 0) {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),
						true);
			} else {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),
						false);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// Fires when scrolling stops with the last row (the footer counts) visible, then
				// asks for the next page, once every page asked for has come and while the server
				// has more.
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1
						&& list.size() == page * pageSize && list.size() < sum) {
					// Example: with pageSize 10, page 2, 20 rows loaded and a total of 35, page 3
					// is requested; with 15 rows loaded, or a total of 20, nothing is requested.
					page++;
					getCompanyList();
				}

				// Once every reported row is loaded, the footer is taken away.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}

				break;
			}
		}
	};

	// 列表各项点击事件回调函数
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {			
			try {
				// Subtracts the header rows so the clicked position indexes into list; the detail
				// screen gets that row's id.
				int headerSum = pullListView.getHeaderViewsCount(); //header有几项
				Intent intent = new Intent(ModelTwentyFiveActivity.this, ModelNineDetailActivity.class);
				intent.putExtra("id",list.get(arg2-headerSum).get("id").toString());
				startActivity(intent);
	
			} catch (Exception e) {
			}
		}
	};
	  //商圈筛选对话框
	private  List<Map<String, Object>> businessList() {
		// Single-entry area list with id 0, used when no city is chosen.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemText", "不限");
		map.put("id", "0");
		list.add(map);
		return list;
	}

	// 调用Http方法加载公司列表
	private void getCompanyList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryCompanyList");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("queryStr", search);
		params.put("typeId", typeId);
		params.put("cityId", cityId);
		params.put("areaId", areaId);
		// Numbers this request; the callback compares the number with requests, so a reply that
		// arrives after a newer request was sent is ignored.
		final int request = ++requests;
		DataApplication.getApp().getDataFun(ModelTwentyFiveActivity.this,
				params, new AndroidCallBack.HttpCallback() {


					@Override
					public void onError(String msg) {
						AndroidUtil.Message(ModelTwentyFiveActivity.this, Constant.NET_DATA_ERROR);
						pullListView.removeFooterView(footer);
					}

					@Override
					public void onBack(String datastr) {
						if (request != requests) {
							return;
						}
						try {
							JSONObject jsonobj=new JSONObject(datastr);
							// If amount is missing or not numeric, an exception is thrown and
							// shown by the catch, and the list stays unchanged.
							sum = Integer.parseInt(jsonobj.getString("amount"));
							// Rows are appended, not replaced, so page n follows the earlier
							// pages; every caller that restarts at page 1 clears the list first.
							JSONArray jsonArray =new JSONArray(jsonobj.optString("data"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> listAdd = new HashMap<String, Object>();
                                listAdd.put("id", jsonArray.optJSONObject(i).optString("id"));
								listAdd.put("img", ""+jsonArray.getJSONObject(i).optString("img"));
								listAdd.put("aboutWe",jsonArray.getJSONObject(i).optString("aboutWe"));
								listAdd.put("name", jsonArray.getJSONObject(i).optString("name"));
								list.add(listAdd);
							}
							listAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							AndroidUtil.Message(ModelTwentyFiveActivity.this, e.getMessage());
						}finally{
							// Runs after success or a parse failure; a stale reply returns before
							// the try and leaves the footer as it is.
							pullListView.removeFooterView(footer);
						}
					}
				});
	}



	// 商圈点击事件
	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View view) {

			switch (view.getId()) {

				case R.id.area_select:
					checkType=1;
					// Takes the city from DataApplication.cityId, replacing the one the intent
					// supplied; with a city the popup lists its areas, otherwise only
					// businessList's entry.
					cityId=DataApplication.cityId;
					if(cityId!=null&&!"".equals(cityId)){
						areaWindow = new AreaSelectActivity(ModelTwentyFiveActivity.this, CityUtil.getSouthWestCityArea(ModelTwentyFiveActivity.this),
								CityUtil.getCityArea(ModelTwentyFiveActivity.this, cityId) ,itemsOnClick,height);
						areaWindow.showAsDropDown(area_select);
					}else{
						areaWindow = new AreaSelectActivity(ModelTwentyFiveActivity.this, CityUtil.getSouthWestCityArea(ModelTwentyFiveActivity.this),
								businessList() ,itemsOnClick,height);
						areaWindow.showAsDropDown(area_select);
					}

					break;
				default:
					break;
			}
		}
	};

	// 商圈选择
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			switch (checkType) {
				case 1:
					cityId=DataApplication.cityId;
					if(cityId!=null&&!"".equals(cityId)){
						// Uses the same CityUtil call and city as the popup's list, so position
						// picks the row that was tapped; the position is also saved as the current
						// area type.
						areaId= CityUtil.getCityArea(ModelTwentyFiveActivity.this, DataApplication.cityId).get(position).get("id").toString();
						DataApplication.area_type_current=position;

						areaWindow.dismiss();
					}else{
						// Without a city the only choice is the unrestricted entry, so the area
						// filter is cleared.
						areaId= "";
						areaWindow.dismiss();
					}

					break;

				default:
					break;
			}
			pullListView.removeFooterView(footer);
			// Re-adds the footer only when the last reported total is at most pageSize.
			if (sum <= pageSize) {
				pullListView.addFooterView(footer);
			}
			// The list is cleared and page reset before reloading, so the filtered results replace
			// the old ones.
			list.clear();
			listAdapter.notifyDataSetChanged();
			page = 1;
			getCompanyList();
		}
	};


	public void doImageView(View v){
		// Opens the query screen with the current typeId.
		Intent i = new Intent(this, QueryActivtity.class);
		i.putExtra("typeId", typeId);
		startActivity(i);
		
	}
}
