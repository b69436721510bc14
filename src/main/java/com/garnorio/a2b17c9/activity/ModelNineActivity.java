/*
 * Shows a paged list of companies filtered by the typeId and cityId that the starting intent
 * passes, under the intent's title. initData reads those extras and creates the list, initView
 * wraps that list in the adapter, and getCompanyList loads one page at a time into it. Scrolling
 * to the bottom loads the next page, and pull-to-refresh reloads from page 1. A row tap opens
 * ModelNineDetailActivity with the company id, and the image button opens QueryActivtity. A
 * request counter drops replies to any request a newer one has replaced.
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
import com.garnorio.adapter.CompanyListAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;
import com.garnorio.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelNineActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		// initData must run first, because initView builds the adapter on list, sets the title and
		// starts the first request with typeId and cityId.
		initData();
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		ImageView imageButton = (ImageView) findViewById(R.id.image_button);
		imageButton.setVisibility(View.VISIBLE);

		TextView tvTitle = (TextView) findViewById(R.id.head_title);
		tvTitle.setText(title);

		pullListView = (PullListView) findViewById(R.id.listview);
		listAdapter = new CompanyListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		pullListView.setOnScrollListener(scrollListener);
		pullListView.setOnItemClickListener(listItemClickListener);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);

		getCompanyList();
	}

	private PullListView pullListView;
	private CompanyListAdapter listAdapter;
	/**
	 * Rows shown by listAdapter, each map holding id, img, aboutWe and name strings; replies
	 * append to it.
	 */
	private ArrayList<Map<String, Object>> list;
	/**
	 * Total the server reports in amount; refresh uses it to decide whether to put the footer
	 * back.
	 */
	private int sum;
	/** Requests sent so far; only the latest one's reply is shown. */
	private int requests;
	private int page = 1;
	private int pageSize = 10;
	private View footer;
	/**
	 * Sent as queryStr; nothing in this class changes it from empty.
	 */
	private String search = "";
	private String typeId = "";
	private String cityId = "";
	boolean isLastRow = false;
	String title = "";

	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		// Each extra is null when the starting intent lacks it.
		typeId = getIntent().getStringExtra("typeId");
		cityId = getIntent().getStringExtra("cityId");
		title = getIntent().getStringExtra("title");
	}

	/**
	 * Reads page, pageSize, search, typeId and cityId from fields at call time, so callers must
	 * set page before calling.
	 */
	private void getCompanyList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryCompanyList");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("queryStr", search);
		params.put("typeId", typeId);
		params.put("cityId", cityId);
		final int request = ++requests;
		DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {

			@Override
			public void onBack(String result) {
				if (request != requests) {
					return;
				}
				try {
					JSONObject data = new JSONObject(result);
					sum = Integer.parseInt(data.getString("amount"));
					// data is read with optString and parsed again, so a missing data key gives an
					// empty string that fails to parse and ends in the catch.
					JSONArray rootJson = new JSONArray(data.optString("data"));
					for (int i = 0; i < rootJson.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", rootJson.optJSONObject(i).optString("id"));
						map.put("img", rootJson.getJSONObject(i).optString("img") + "");
						map.put("aboutWe", rootJson.getJSONObject(i).optString("aboutWe"));
						map.put("name", rootJson.getJSONObject(i).optString("name"));
						list.add(map);
					}

					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					AndroidUtil.Message(ModelNineActivity.this, e.getMessage());
				} finally {
					// The footer is removed after every reply that passed the request check,
					// whether parsing succeeded or not; a stale reply returns earlier and leaves
					// it.
					pullListView.removeFooterView(footer);
				}
			}

			@Override
			public void onError(String msg) {
				AndroidUtil.Message(ModelNineActivity.this, Constant.NET_DATA_ERROR);
				pullListView.removeFooterView(footer);
			}
		});

	}

	/**
	 * Opens the query screen for the same type, passing only typeId.
	 */
	public void doImageView(View view) {
		startActivity(new Intent(this, QueryActivtity.class).putExtra("typeId", typeId));
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes the footer, so hitting the last position means the end of
				// loaded rows; the next page is asked for once every page asked for has come and
				// while the server has more, and page advances before the request.
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)
						&& list.size() == page * pageSize && list.size() < sum) {
					page++;
					getCompanyList();
				}

				// Once every row the server reported is loaded, the footer is dropped; for
				// example, sum 23 is reached after pages 1 to 3 give 10, 10 and 3 rows.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Refresh is allowed only when the first row is at the top; a new listener object is
			// set on every scroll callback.
			if (firstVisibleItem == 0) {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), false);
			}
		}
	};

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The index includes header rows, so their count is subtracted; a footer tap gives
				// an index past the end of list, and the exception it raises is swallowed, so
				// nothing opens.
				int headerNum = pullListView.getHeaderViewsCount();
				Intent intent = new Intent(ModelNineActivity.this, ModelNineDetailActivity.class);
				intent.putExtra("id", list.get(position - headerNum).get("id").toString());
				startActivity(intent);
			} catch (Exception err) {
			}
		}
	};

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Sleeps one second in the background, then resets on the UI thread in onPostExecute.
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
					list.clear();
					page = 1;
					pullListView.removeFooterView(footer);
					// The footer returns only if the last known total was above zero, so a list
					// that came back empty shows no loading footer on refresh.
					if (sum > 0) {
						pullListView.addFooterView(footer);
					}
					// The page 1 request goes out first; notifyDataSetChanged then shows the
					// cleared list until the reply appends new rows.
					getCompanyList();
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}
	
}
