/*
 * A paged list of the current user's booking records, filtered by the typeId and cityId intent
 * extras. It loads pages of 10 through queryBuyinfoList and appends each page to one shared list.
 * Scrolling to the bottom when idle requests the next page. Pull-to-refresh, or returning from the
 * detail screen, clears the list and starts again from page 1. A request counter makes only the
 * latest request's reply count, so replies from a reset cannot mix with earlier pages. A loading
 * footer is removed after every reply and added back whenever the list restarts.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.BookQueryAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;
import com.garnorio.view.PullListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**预订查询列表
 * */
public class BookQueryActivity extends BaseActivity {
	private PullListView pullListView;
	/**
	 * A 1-based page number, raised by one for each next-page request and reset to 1 on reload.
	 */
	private int page = 1;
	private int pageSize = 10;
	private ArrayList<Map<String, Object>> list;
	private BookQueryAdapter listAdapter;
	/**
	 * Sent as queryStr; nothing here changes it from empty.
	 */
	private String search = "";
	/**
	 * The total record count from the reply's "amount". Comparing it with list.size() decides
	 * whether more pages exist.
	 */
	private int sum;
	/** Requests sent so far; only the latest one's reply is shown. */
	private int requests;
	private View footer;
	/**
	 * Both filters are replaced in initData by intent extras, so they become null when an extra is
	 * absent.
	 */
	private String typeId = "";
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_book);
		initData();
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.head_title);
		tvTitle.setText(getStr(R.string.p_my_book_home));
		pullListView = (PullListView) findViewById(R.id.list_id);
		listAdapter = new BookQueryAdapter(this,list);
		pullListView.setAdapter(listAdapter);
		pullListView.setOnScrollListener(scrollListener);
		pullListView.setOnItemClickListener(listItemClickListener);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		getBookList();
	}

	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		typeId = getIntent().getStringExtra("typeId");
		cityId = getIntent().getStringExtra("cityId");
	}

	// 跳转到详细信息
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			try {
				// The click position counts header views. With one header, position 3 maps to list
				// index 2.
				int size = pullListView.getHeaderViewsCount();
				Intent intent = new Intent(BookQueryActivity.this, BookQueryDetailActivity.class);
				// 通过ID获得详细信息
				intent.putExtra("id", list.get(position - size).get("id").toString());
				// Request code 0 is what onActivityResult matches in order to reload the list.
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	boolean isLastRow = false;

	/* 滚动条的数据更新 **/
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 判断滚动到底部，已请求的页都已返回且还有更多
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1) && list.size() == page * pageSize && list.size() < sum) {
					page++;
					getBookList();
				}
				// Once every record is loaded, the footer is removed so the list stops showing a
				// loader.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first item is visible. Each scroll event
			// installs a new listener.
			if (firstVisibleItem == 0) {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), false);
			}
		}
	};

	/**
	 * 查询
	 * */
	private void getBookList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryBuyinfoList");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("queryStr", search);
		params.put("typeId", typeId);
		params.put("cityId", cityId);
		params.put("memberId", DataApplication.getCurrentUser().getUserId());
		// Each request captures a new number, so a reply whose number no longer matches requests
		// is out of date.
		final int request = ++requests;
		DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String s) {
				// Example: a refresh sends request 3 while request 2 is pending; the late reply to
				// request 2 is then dropped instead of appended.
				if (request != requests) {
					return;
				}
				try {
					JSONObject object = new JSONObject(s);
					// A missing or non-numeric amount throws. The catch shows the exception's
					// message and nothing from this reply is added.
					sum = Integer.parseInt(object.getString("amount"));
					JSONArray rootJson = new JSONArray(object.optString("data"));
					for (int i = 0; i < rootJson.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", rootJson.optJSONObject(i).optString("id"));
						map.put("buyNum", rootJson.getJSONObject(i).optString("buynum"));
						map.put("orderNo", rootJson.getJSONObject(i).optString("orderNo"));
						String price = rootJson.getJSONObject(i).optString("totalprice");
						// A missing totalprice yields an empty string and is shown as "暂无" inside
						// the price format.
						if (price == null || "".equals(price)) {
							map.put("totalPrice", String.format(getString(R.string.h_company_detail_price_value), "暂无"));
						} else {
							// Prices are rounded half-up to two places, so "99.5" becomes "99.50".
							price = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							map.put("totalPrice", String.format(getString(R.string.h_company_detail_price_value), price));
						}
						map.put("name", rootJson.getJSONObject(i).optString("name"));
						list.add(map);
					}
					listAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					AndroidUtil.Message(BookQueryActivity.this, e.getMessage());
				}finally {
					// The footer is removed after both successful and failed parsing.
					pullListView.removeFooterView(footer);
				}
			}
			@Override
			public void onError(String s) {
				AndroidUtil.Message(BookQueryActivity.this, Constant.NET_DATA_ERROR);
				pullListView.removeFooterView(footer);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the detail screen reloads from page 1, whatever the result code.
		if (requestCode == 0) {
			list.clear();
			page = 1;
			// The footer goes back on because the previous reply removed it.
			pullListView.addFooterView(footer);
			getBookList();
		}
	}
	/**自定义刷新*/
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The one-second wait runs on a background thread; the reset happens
						// afterwards on the UI thread in onPostExecute.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					list.clear();
					page = 1;
					pullListView.removeFooterView(footer);
					// The footer is added back only if an earlier reply reported records.
					if (sum > 0) {
						pullListView.addFooterView(footer);
					}
					getBookList();
					// Notifying right after the clear empties the rows on screen before the new
					// reply arrives.
					listAdapter.notifyDataSetChanged();
					// The refresh indicator ends at once, without waiting for the reply.
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}
}
