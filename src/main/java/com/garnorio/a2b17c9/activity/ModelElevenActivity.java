/*
 * Shows a paged list of articles, filtered by a category picked in a horizontal title strip and by
 * text typed into a search field in the list header. On start it loads the categories, selects the
 * first one, and only then loads page 1 of that category's articles. Changing category, editing
 * the search text or pulling down to refresh each reset page, count and the list, then call
 * queryArticleList again; stopping at the bottom of the list asks for the next page. Every request
 * reads the shared fields page, pageSize, search, typeId and cityId, and each accepted response
 * appends rows to list. The footer view stays attached while a load may follow and is removed when
 * a response or error arrives. Tapping an article opens ModelElevenDetailActivity with its id, its
 * title and the selected category's title.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.ConsultantListAdapter;
import com.garnorio.adapter.TitleAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;
import com.garnorio.view.HorizontalListView;
import com.garnorio.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业资讯
 */
public class ModelElevenActivity extends BaseActivity {
	private EditText searchInfo;// 搜索框
	private PullListView pullListView;// 新闻内容列表
	private View footer;// 分页刷新布局
	private List<Map<String, Object>> list;// 新闻内容数据
	private List<Map<String, Object>> listTitle;// 标题头信息
	private HorizontalListView hListView;// 新闻标题头
	private ConsultantListAdapter listAdapter;// 自定义适配器

	private TitleAdapter titleAdapter;// 标题适配器
	private View search_layout;// 标题头布局
	private int page = 1; // 页面
	private int pageSize = 10;// 每页显示；
	private String search = "";
	/**
	 * Set by onScroll whenever the last adapter row is visible, then read and cleared by
	 * onScrollStateChanged when scrolling stops.
	 */
	boolean isLastRow = false;
	private int count = 0;
	/**
	 * Both query responses set it from "amount", so after the category load it briefly holds the
	 * category count until the first article response overwrites it.
	 */
	private int sum;// 总条数
	/**
	 * Each queryArticleList call increments it and captures the new value; a response whose
	 * captured value no longer matches is dropped.
	 */
	private int requests;// 已发出的资讯请求数，只显示最新请求的结果
	// 资讯类型
	private String typeId = "";
	// 地区码
	private String cityId = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult);
		initData();
		initView();
	}

	private void initData() {
		// Replaced with the first category's id once the category list arrives, so later requests
		// do not keep the passed-in typeId.
		typeId = getIntent().getStringExtra("typeId");
		cityId = getIntent().getStringExtra("cityId");
	}

	private void initView() {
		TextView head_tv = (TextView) findViewById(R.id.head_title);
		head_tv.setText(getStr(R.string.h_consult_home));
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		pullListView = (PullListView) findViewById(R.id.plistview);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		// Inflated with no parent and added as a list header, so the search field scrolls with the
		// articles and takes list position 0.
		search_layout = getLayoutInflater().inflate(R.layout.search_edit, null);

		pullListView.addHeaderView(search_layout);
		searchInfo = (EditText) search_layout.findViewById(R.id.search_et);
		searchInfo.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				search = searchInfo.getText().toString();
				searchlist();

			}
		});

		// 初始化分页刷新布局
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// Shown while the first load is pending; each response or error handler removes it.
		pullListView.addFooterView(footer);
		listTitle = new ArrayList<Map<String, Object>>();
		list = new ArrayList<Map<String, Object>>();
		titleAdapter = new TitleAdapter(this, listTitle);
		listAdapter = new ConsultantListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);// 标题头
		pullListView.setOnScrollListener(scrollListener);// 新闻内容
		pullListView.setOnItemClickListener(listItemClickListener);

		// Article loading starts from inside this call's response, after the first category has
		// been chosen.
		queryArticleTypes();
	}

	/**
	 * Runs on every text change, so each keystroke clears the list and restarts from page 1; the
	 * requests counter lets only the latest keystroke's results show.
	 */
	private void searchlist() {
		// 每当页面搜索模糊查询的时候即让刷新布局从新出现
		pullListView.removeFooterView(footer);
		list.clear();
		listAdapter.notifyDataSetChanged();
		page = 1;
		count = 0;
		// The footer is re-added only when the last known total fits in one page: with sum 8 and
		// pageSize 10 it is re-added, with sum 25 it stays removed.
		if (sum <= pageSize) {
			pullListView.addFooterView(footer);
		}
		queryArticleList();
	}

	// 查询资讯类型列表
	private void queryArticleTypes() {
		RequestParams params = new RequestParams();
		params.put("method", "queryArticleTypes");
		DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String json) {
				try {
					JSONObject root = new JSONObject(json);
					// A missing or non-numeric "amount" throws here, and the catch below shows the
					// exception message instead.
					sum = Integer.parseInt(root.getString("amount"));
					JSONArray rootJson = new JSONArray(root.optString("data"));

					for (int i = 0; i < rootJson.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", rootJson.optJSONObject(i).optString("ac_categoryName"));
						map.put("id", rootJson.getJSONObject(i).optString("ac_id"));
						listTitle.add(map);
					}
					titleAdapter.notifyDataSetChanged();
					titleAdapter.setSelectItem(0);
					titleAdapter.notifyDataSetChanged();
					// With an empty "data" array this get(0) throws, so the catch runs and no
					// article request is sent.
					typeId = (String) listTitle.get(0).get("id");
					queryArticleList();
				} catch (Exception e) {
					AndroidUtil.Message(ModelElevenActivity.this, e.getMessage());
				} finally {
					// Runs after success and after failure alike, so the loading footer never
					// outlives this response.
					pullListView.removeFooterView(footer);
				}
			}

			@Override
			public void onError(String msg) {
				AndroidUtil.Message(ModelElevenActivity.this, Constant.NET_DATA_ERROR);
				pullListView.removeFooterView(footer);
			}
		});
	}

	// 查询资讯内容列表
	private void queryArticleList() {
		RequestParams params = new RequestParams();
		params.put("method", "queryArticleList");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("queryStr", search);
		params.put("typeId", typeId);
		params.put("cityId", cityId);
		// Pre-increment, so the first request is number 1 and each later one is one higher than
		// the last.
		final int request = ++requests;
		DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String json) {
				// The return comes before the try, so the finally block does not run and a stale
				// response leaves the footer as it is.
				if (request != requests) {
					return;
				}
				try {
					JSONObject root = new JSONObject(json);
					// Refreshed on every page, so the paging test in scrollListener uses the
					// server's latest total.
					sum = Integer.parseInt(root.getString("amount"));
					JSONArray rootJson = new JSONArray(root.optString("data"));
					for (int i = 0; i < rootJson.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", rootJson.optJSONObject(i).optString("a_id"));
						map.put("img", rootJson.getJSONObject(i).optString("a_titleImagePath"));
						map.put("pubdate", rootJson.getJSONObject(i).optString("a_pubdate"));
						map.put("title", rootJson.getJSONObject(i).optString("a_title"));
						list.add(map);
					}
					// Rows are appended after the existing ones, so successive pages accumulate in
					// one list.
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					AndroidUtil.Message(ModelElevenActivity.this, e.getMessage());
				} finally {
					pullListView.removeFooterView(footer);
				}
			}

			@Override
			public void onError(String msg) {
				AndroidUtil.Message(ModelElevenActivity.this, Constant.NET_DATA_ERROR);
				pullListView.removeFooterView(footer);
			}
		});

	}

	// 滚动标题头方法
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page = 1;
			count = 0;
			// Adds the footer only when it is absent, so repeated taps cannot attach a second one.
			if (pullListView.getFooterViewsCount() <= 0) {
				pullListView.addFooterView(footer);
			}
			typeId = listTitle.get(position).get("id").toString();
			list.clear();
			listAdapter.notifyDataSetChanged();
			queryArticleList();
		}
	};

	// 分页加载内容
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == SCROLL_STATE_IDLE) {

				// count tracks rows requested so far, not rows received. The first load skips from
				// 0 straight to 2 * pageSize: with pageSize 10, the first scroll to the bottom
				// makes count 20 while requesting page 2, and the next makes it 30 for page 3. A page
				// is only asked for once every page asked for has come.
				if (sum > pageSize && sum > count && list.size() == page * pageSize) {
					page++;
					if (count == 0) {
						count = pageSize;
					}
					count = count + pageSize;
					queryArticleList();
					listAdapter.notifyDataSetChanged();
				} else if (sum < count) {
					pullListView.removeFooterView(footer);
				}
				// Cleared so that a later scroll stop away from the bottom does not load again.
				isLastRow = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the header and footer, so this is true when the footer row,
			// if attached, comes into view.
			isLastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
			if (firstVisibleItem == 0) {
				// Pull-to-refresh is enabled only while the first row is at the top; a new
				// listener is set on every scroll event.
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), false);
			}

		}

	};

	/**
	 * Waits one second on a background thread, then on the UI thread resets paging, reloads page 1
	 * and closes the refresh indicator.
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

					list.clear();
					page = 1;
					count = 0;
					pullListView.removeFooterView(footer);
					// The footer comes back whenever any total is known, since a fresh page 1 is
					// about to load.
					if (sum > 0) {
						pullListView.addFooterView(footer);
					}
					queryArticleList();
					listAdapter.notifyDataSetChanged();
					// The indicator closes as soon as the request is sent, not when its response
					// arrives.
					pullListView.onRefreshComplete();
				}
			}.execute();
		}

	}

	// 列表内容单击事件
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			try {
				// Click positions count the search header, so the header count is subtracted; a
				// tap on the footer gives an index past the list end, and the catch below absorbs
				// it.
				int size = pullListView.getHeaderViewsCount();
				Intent consultDetail = new Intent(ModelElevenActivity.this, ModelElevenDetailActivity.class);
				consultDetail.putExtra("type", "0");
				consultDetail.putExtra("id", list.get(position - size).get("id").toString());
				consultDetail.putExtra("name", list.get(position - size).get("title").toString());
				// typeName comes from whichever category is currently selected in the title strip.
				consultDetail.putExtra(
						"typeName",
						listTitle.get(titleAdapter.getSelectItem()).get("title")
								.toString());
				startActivity(consultDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
