/*
 * Shows a paged list of companies from a remote service, filtered by type, city, area and a search
 * string, and opens a detail screen for a tapped row. onCreate reads the intent extras and the
 * area list, builds the views, then requests the company types; only when those arrive is the
 * first page of companies requested. Reaching the bottom loads the next page, while
 * pull-to-refresh and the area or type popups clear the rows and reload page 1. The handlers share
 * the row list, page, sum, footer and the request counter, and the static checkType tells the
 * shared popup handler which popup fired.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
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
import com.garnorio.view.TypeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelTwelveActivity extends BaseActivity implements OnClickListener {
	private PullListView pullListView;
	private ArrayList<Map<String, Object>> list;
	/**
	 * Index of the chosen entry in the type popup, passed back into the popup so it can mark that
	 * entry.
	 */
	int current_pos = 0;
	private String subTypeId = "";//保存分类ID
	private List<Map<String, Object>> citylist = null;// 区域列表
	private int page = 1;
	private int pageSize = 10;
	private String search = "";// 搜索关键字
	private View footer;
	private String typeId = "";// 分类ID
	private String areaId = "";// 区域（县）id
	private String cityId = "";// 区域（市）id
	boolean isLastRow = false;
	String title = "";
	private CompanyListAdapter listAdapter;
	int select_pos =0; //区域选择位置
	private Button type_select,area;

	/**
	 * Total row count reported by the server as "amount"; compared with the loaded row count to
	 * decide whether more pages exist.
	 */
	private int sum;
	/** Company list requests sent so far; only the latest one's reply is shown. */
	private int requests;
	private List<Map<String, Object>> listTitle;

	// 类别
	private PopupWindow type_popup;
	// 区域
	PopupWindow menuWindow;
	/**
	 * Set by onClick just before a popup opens: 1 for the area popup, 2 for the type popup;
	 * itemsOnClick reads it to know which list a position indexes.
	 */
	public static int checkType = 0;
	/**
	 * Measured list height, captured once in the pre-draw callback and passed to both popups.
	 */
	static int height;
	boolean hasMeasured = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_twelve);
		// initData runs first because initView hands the row list to the adapter and shows the
		// title read from the intent.
		initData();
		initView();
	}

	private void initView() {
		listTitle = new ArrayList<Map<String, Object>>();
		type_select = (Button) findViewById(R.id.type_select);
		type_select.setOnClickListener(this);
		ImageView ivBack = (ImageView)findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		ImageView imageButton = (ImageView)findViewById(R.id.image_button);
		imageButton.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView)findViewById(R.id.head_title);
		tv_title.setText(title);

		area = (Button) findViewById(R.id.area);
		area.setOnClickListener(this);
		pullListView = (PullListView) findViewById(R.id.listview);
		// The adapter wraps this same list instance, so appending rows and calling
		// notifyDataSetChanged is how new pages appear.
		listAdapter = new CompanyListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		// 设置滚动事件
		pullListView.setOnScrollListener(scrollListener);
		// 设置单击事件
		pullListView.setOnItemClickListener(listItemClickListener);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		ViewTreeObserver vto = pullListView.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Measures only on the first draw; returning true lets every draw go ahead.
				if (!hasMeasured) {
					height = pullListView.getMeasuredHeight();
					hasMeasured = true;
				}
				return true;
			}
		});
		// The returned list is still empty here and is filled later by the async reply; it is the
		// same object created above.
		listTitle = queryCompanyTypes();
	}

	private void initData() {
		//获取当前城市的区域列表
				citylist = CityUtil.getCityArea(getApplicationContext(),
						DataApplication.cityId);
		list = new ArrayList<Map<String, Object>>();
		cityId = getIntent().getStringExtra("cityId");
		title = getIntent().getStringExtra("title");
		typeId = getIntent().getStringExtra("typeId");
	}

	private List<Map<String, Object>> queryCompanyTypes() {
		RequestParams params = new RequestParams();
		params.put("method", "queryCompanyTypes");
		DataApplication.getApp().getDataFun(this, params,
				new AndroidCallBack.HttpCallback() {
					@Override
					public void onBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							sum = Integer.parseInt(json.getString("amount"));
							JSONArray jsonArray = new JSONArray(json
									.optString("data"));
							// Index 0 is an "unrestricted" entry with an empty id, so choosing it
							// in the type popup clears the type filter.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", "");
							type_select.setText("不 限");
							map.put("title", "不 限");
							listTitle.add(map);
							for (int i = 0; i < jsonArray.length(); i++) {
								map = new HashMap<String, Object>();
								map.put("id", jsonArray.optJSONObject(i)
										.optString("id"));
								map.put("title",
										jsonArray.getJSONObject(i).optString(
												"name"));
								listTitle.add(map);
							}
							// The first company page is requested only after the types parse; if
							// the type reply fails, no company list is loaded.
							getCompanyList();

							
						} catch (Exception e) {
							AndroidUtil.Message(ModelTwelveActivity.this,e.getMessage());
						}
					}

					@Override
					public void onError(String result) {
						AndroidUtil.Message(ModelTwelveActivity.this, Constant.NET_DATA_ERROR);
						pullListView.removeFooterView(footer);
					}
				});
		return listTitle;
	}

	// 分页获取公司列表
	private void getCompanyList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryCompanyList");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("queryStr", search);
		params.put("typeId", typeId);
		params.put("cityId", cityId);
		params.put("areaId", areaId);
		// Each request takes a sequence number. If a filter change sends request 4 while request 3
		// is in flight, the reply to 3 sees 3 != 4 and is dropped, so rows from the old filter
		// never join the new list.
		final int request = ++requests;
		DataApplication.getApp().getDataFun(this, params,
				new AndroidCallBack.HttpCallback() {
					@Override
					public void onBack(String result) {
						if (request != requests) {
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							sum = Integer.parseInt(json.getString("amount"));
							JSONArray jsonArray = new JSONArray(json
									.optString("data"));

							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", jsonArray.optJSONObject(i)
										.optString("id"));
								map.put("img", "" + jsonArray.getJSONObject(i).optString("img"));
								map.put("aboutWe", jsonArray.getJSONObject(i).optString("aboutWe"));
								map.put("name",jsonArray.getJSONObject(i).optString("name"));
								list.add(map);
							}
							listAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							AndroidUtil.Message(ModelTwelveActivity.this,e.getMessage());
						} finally {
							// Runs after every current reply, even one that fails to parse;
							// dropped stale replies return earlier, so the footer stays for the
							// request still pending.
							pullListView.removeFooterView(footer);
						}
					}

					@Override
					public void onError(String result) {
						AndroidUtil.Message(ModelTwelveActivity.this, Constant.NET_DATA_ERROR);
						pullListView.removeFooterView(footer);
					}
				});

	}

	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 仅在列表顶部时允许下拉刷新
			if (firstVisibleItem == 0)
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),
						true);
			else
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),
						false);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动到底部时加载下一页：已请求的页都已返回且还有更多
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1) && list.size() == page * pageSize && list.size() < sum) {
					page++;
					getCompanyList();
				}
				// Once every row the server counted is loaded, the loading footer is taken off for
				// good.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			default:
				break;
			}
		}
	};

	// listview的单击事件
	OnItemClickListener listItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			try {
				// Positions include header views, so their count is subtracted to index the rows;
				// a tap whose index falls outside the rows throws and is caught.
				int size = pullListView.getHeaderViewsCount();
				Intent intent = new Intent(ModelTwelveActivity.this,
						ModelNineDetailActivity.class);
				intent.putExtra("id", list.get(position - size).get("id")
						.toString());
				startActivity(intent);
			} catch (Exception e) {
				// 忽略无效的点击位置
			}
		}
	};

	public void doImageView(View view) {
		startActivity(new Intent(this, QueryActivtity.class).putExtra("cityId", DataApplication.cityId));
	}

	private class TopOnRefreshListener implements
			PullListView.OnRefreshListener {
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

				// 刷新完成后，返回
				@Override
				protected void onPostExecute(Void result) {
					list.clear();
					page = 1;
					// 移除底部加载视图
					pullListView.removeFooterView(footer);
					// The footer is shown again only if the last known total was above zero.
					if (sum > 0)
						// 加入底部加载视图
						pullListView.addFooterView(footer);
					// Rows are cleared and the page reset before the request so the reply fills a
					// fresh list.
					getCompanyList();
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();

				}
			}.execute();
		}
	}
	
	private OnItemClickListener itemsOnClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			switch (checkType) {
			case 1:
				select_pos = position;
				// Area entries carry "itemText" for display and "id" for the filter.
				area.setText("" + citylist.get(position).get("itemText"));
				areaId = citylist.get(position).get("id").toString();
				menuWindow.dismiss();
				break;
			case 2:
				current_pos = position;
				// Selecting index 0 sets an empty typeId, which drops the type filter.
				typeId = listTitle.get(position).get("id").toString();
                type_select.setText(listTitle.get(position).get("title")
						.toString());
				type_popup.dismiss();
				break;

			default:
				break;
			}
			
			// The footer is added again only when at most 10 rows are loaded, because the scroll
			// handler and the load callbacks removed it once the list was complete or a request
			// ended; one still shown for a pending request is taken off first.
			if (list.size() <= 10) {
				pullListView.removeFooterView(footer);
				pullListView.addFooterView(footer);
			}
			// The old rows are cleared and page 1 is requested with the new filters; the request
			// counter makes any reply still due for the old filters be ignored.
			list.clear();
			listAdapter.notifyDataSetChanged();
			page = 1;
			getCompanyList();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area:
			checkType = 1;
			// A new popup is built on each click and given the last chosen position so it can mark
			// it.
			menuWindow = new AreaPopupWindow(getApplicationContext(),
					citylist, itemsOnClick,height,select_pos);
			menuWindow.showAsDropDown(area);
			break;
		case R.id.type_select:
			checkType = 2;
			type_popup = new TypeActivity(this, listTitle,
					itemsOnClick, height,current_pos);
			type_popup.showAsDropDown(type_select);
			break;
		}
	}
	
}
