/*
 * Shows a paged, searchable list of companies or products loaded from the server. onCreate reads
 * the type flag and city id from the intent, builds the list with a search box as header and a
 * loading row as footer, then asks for page 1. Typing a query resets to page 1, reaching the
 * bottom asks for the next page, and pulling down at the top reloads page 1; all three go through
 * getProductList. Its reply appends rows to the shared list. Each request is numbered so only the
 * newest reply is applied. Tapping a row opens a detail screen with that row's id.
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
import com.garnorio.adapter.QueryListAdapter;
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

public class QueryActivtity extends BaseActivity { 

	PullListView pullListView;
	int page = 1;
	int pageSize = 10;
	/**
	 * Total row count from the server's "amount" field; compared with list.size() to tell whether
	 * more pages remain.
	 */
	int sum;
	/** Requests sent so far; only the latest one's reply is shown. */
	int requests;
	QueryListAdapter listAdapter;
	// 搜索
	EditText searchInfo;
	String search ="";
	/**
	 * Sent as the typeId parameter on every request; nothing in this class assigns it, so it stays
	 * empty here.
	 */
	String typeId ="";
	String cityId ="";
	View footer;
	View search_layout;
	/**
	 * Rows shared with the adapter; every map uses the keys id, img, aboutWe and name whichever
	 * type is shown.
	 */
	ArrayList<Map<String, Object>> list;
	boolean isLastRow = false;
	/**
	 * Chooses the server method, the field names read from the reply and the detail screen opened
	 * on tap.
	 */
	boolean typeIsCompany  = true;
	static final String typeValue ="1";
	/**
	 * Server field names for id, image, description and name, in the order onBack reads them as
	 * fieldNames[0..3].
	 */
	String[] productArray ={"productId","logoimg","introduction","productname"};
	String[] companyArray ={"id","img","aboutWe","name"};
	/**
	 * Set by getProductList before each request and read by that request's reply.
	 */
	String[] fieldNames =null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query);
		// Must run before initView, which hands list to the adapter and sends a request using
		// typeIsCompany and cityId.
		initData();
		initView();
	}
	private void initView(){
		
		TextView tvTitle = (TextView)findViewById(R.id.head_title);
		tvTitle.setText(getStr(R.string.h_search_home));
		

		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		pullListView = (PullListView) findViewById(R.id.plistview);
		listAdapter = new QueryListAdapter(this, list);
		pullListView.setOnScrollListener(scrollListener);
		pullListView.setOnItemClickListener(listItemClickListener);
		// The search box sits in the list as a header, so list positions are shifted by the header
		// count.
		search_layout = getLayoutInflater().inflate(R.layout.search_edit, null);
		pullListView.addHeaderView(search_layout);
		searchInfo =(EditText)search_layout.findViewById(R.id.search_et);
		
		searchInfo.addTextChangedListener(new TextWatcher() {  
		        
		        @Override  
		        public void onTextChanged(CharSequence s, int start, int before, int count) {  
		              
		        }  
		          
		        @Override  
		        public void beforeTextChanged(CharSequence s, int start, int count,  
		                int after) {  
		              
		        }  
		          
		        @Override  
		        public void afterTextChanged(Editable s) {  
		            // Every edit starts a new search, so each keystroke sends a request; the
		            // request counter drops replies to earlier keystrokes.
		            search = searchInfo.getText().toString();
		           searchlist();
		        }  
		    }); 
		
		
		// Loading row shown while a request is pending; each reply or error removes it.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		pullListView.setAdapter(listAdapter);
		
		getProductList();
		
	}
	
	private void initData(){
		typeIsCompany  = getIntent().getBooleanExtra("type", true);
		cityId = getIntent().getStringExtra("cityId");
		list = new ArrayList<Map<String, Object>>();
		
	}
	
	/**
	 * Starts a new search from page 1 with an empty list. The footer is re-added only when the
	 * last reported total fits in one page: with sum 8 and pageSize 10 it comes back, with sum 35
	 * it does not. Removing it first keeps it from being attached twice.
	 */
	private void searchlist() {
		pullListView.removeFooterView(footer);
		list.clear();
		// Clears the shown rows at once instead of waiting for the reply.
		listAdapter.notifyDataSetChanged();
		page = 1;
		if(sum<=pageSize){
			pullListView.addFooterView(footer);
		}
		
		getProductList();
	}
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Pull-to-refresh is on only while the top row is visible; a new listener is set on
			// every scroll event.
			if (firstVisibleItem == 0){
				pullListView.setOnRefreshListener(
		                new TopOnRefreshListener(), true);
			}
			else
				pullListView.setOnRefreshListener(
		                new TopOnRefreshListener(), false);
		}

		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 静止不滚动
				// Reaching the last row, footer included, while idle asks for the next page and
				// appends it to list, once every page asked for has come and while there are more.
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)
						&& list.size() == page * pageSize && list.size() < sum) {
					// Example: pageSize 10, sum 35, page 2 with 20 rows gives page 3 (30 rows),
					// then page 4 (35 rows). A short page leaves list.size() below page *
					// pageSize, so no further page is asked for.
					page++;
					getProductList();
				}
				
				// Once every reported row is loaded the loading row goes away; this also holds
				// when sum and the list are both 0.
				if(list.size() == sum)
					pullListView.removeFooterView(footer);
				break;
			}
		}
	};
	
	
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		
		
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			try {
				// position counts header rows, so the header count is subtracted to index list. A
				// tap on the header or footer gives an index outside list; the exception is caught
				// and the tap does nothing.
				int size = pullListView.getHeaderViewsCount();
				
				Intent intent = null;
				if(typeIsCompany)
				intent = new Intent(QueryActivtity.this, ModelNineDetailActivity.class);
				else
				{
					intent = new Intent(QueryActivtity.this, ModelTenDetailActivity.class);
					intent.putExtra("typeId", "3");
				}
				// "id" was filled from fieldNames[0] in onBack, so this works for both types.
				intent.putExtra("id", list.get(position - size).get("id").toString());
				startActivity(intent);
			} catch (Exception e) {

			}
		}
	};
	
	/**
	 * Builds the request from the current page, pageSize, search text, typeId and cityId. It also
	 * picks the field names the reply will be read with.
	 */
	private void getProductList() {
		RequestParams ajaxParams = new RequestParams();
		if(typeIsCompany){
			ajaxParams.put("method", "queryCompanyList");
			fieldNames = companyArray;
		}else{
			ajaxParams.put("method", "queryProductList");
			fieldNames =productArray;
		}
		
		ajaxParams.put("page", page+"");
		ajaxParams.put("pageSize",pageSize+ "" );

		ajaxParams.put("queryStr", search);
		ajaxParams.put("typeId", typeId);
		ajaxParams.put("cityId", cityId);
		// Numbers this request; the reply checks it against requests.
		final int request = ++requests;
		DataApplication.getApp().getDataFun(this, ajaxParams,	new AndroidCallBack.HttpCallback() {

			@Override
			public void onBack(String json) {
				// Any reply whose request is no longer the newest is dropped, whatever the arrival
				// order. Typing "ab" sends requests 1 and 2, and request 1's reply is ignored.
				if (request != requests) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(json);
					// A missing or non-numeric amount throws; the message is shown and list stays
					// as it was.
					sum = Integer.parseInt(obj.getString("amount"));
					// optString turns a JSON array value into its text, so this parses whether
					// data came as an array or as a string holding one.
					JSONArray rootJson = new JSONArray(obj.optString("data"));
					for (int j = 0; j < rootJson.length(); j++) {

						Map<String, Object> map = new HashMap<String, Object>();
						// Server field names differ by type but are stored under the same keys, so
						// the adapter and click handler need not know the type.
						map.put("id", rootJson.optJSONObject(j).optString(fieldNames[0]));
						map.put("img", ""+ rootJson.getJSONObject(j).optString(fieldNames[1]));
						map.put("aboutWe", rootJson.getJSONObject(j).optString(fieldNames[2]));
						map.put("name", rootJson.getJSONObject(j).optString(fieldNames[3]));
						list.add(map);
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					AndroidUtil.Message(QueryActivtity.this, e.getMessage());
				} finally {
                         // Runs after success and after a parse failure alike.
                         pullListView.removeFooterView(footer);
				}

			}

			@Override
			public void onError(String msg) {
				AndroidUtil.Message(QueryActivtity.this,Constant.NET_DATA_ERROR);
				pullListView.removeFooterView(footer);
			}
		});
	}
	/**
	 * Pull-to-refresh handler. It waits one second off the UI thread, then on the UI thread clears
	 * the list, resets to page 1 and requests it again with the current search text. The footer is
	 * re-added only if the last total was above 0. The refresh indicator ends at once rather than
	 * when the reply arrives, and the list shows empty until then.
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {

			// Reload from the first page after a short delay, then end the refresh state.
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
					if( sum > 0){
						pullListView.addFooterView(footer);
					}
					getProductList();
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}

	
	
}
