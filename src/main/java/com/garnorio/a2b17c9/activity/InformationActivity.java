/*
 * Shows a paged, searchable article list. queryArticleList sends the current page, page size,
 * search text and typeId, and its reply appends rows to list, stores the server's total in sum and
 * removes the loading footer. Scrolling to the last row while idle asks for the next page. A
 * search click, any edit of the search box and a pull-down refresh each clear list, go back to
 * page 1 and query again. The requests counter tags each query so that only the reply to the
 * newest one is applied.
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

/**
 * 资讯页面
 * 
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener {
	//变量定义
	PullListView pullListView;
	/**
	 * One-based page number sent with each query; reset to 1 whenever list is cleared.
	 */
	int page = 1;
	int pageSize = 10;
	ArrayList<Map<String,Object>> list;
	CompanyListAdapter listAdapter;
	/**
	 * Total row count the server reports as amount; compared with list.size() to decide whether
	 * more pages exist.
	 */
	int sum;//这里标记总条数
	int requests;//已发出的请求数，只显示最新请求的结果
	private View footer;//底部视图
	/**
	 * Sent as the typeId parameter; left empty here.
	 */
	String typeId = "";
	
	boolean isLastRow = false;
	
	//搜索按钮
	private ImageView searchGo;
	EditText searchInfo;
	View search_layout;
	String search = "";
	
	//点击搜索
	View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.search_iv){ //按下操作
				search = searchInfo.getText().toString();
				// An empty box is refused on click, although clearing the text still triggers a
				// query with an empty queryStr through afterTextChanged.
				if (search == null || "".equals(search)) {
					searchInfo.requestFocus();
					toast("请输入查询内容");
				}else {
					// The footer is added back only when ten items or fewer are loaded, i.e. one
					// page at the current pageSize; one still shown is taken off first.
					if(list.size()<=10){
						pullListView.removeFooterView(footer);
						pullListView.addFooterView(footer);
					}
					// list is cleared before page is reset so that the scroll check list.size() ==
					// page * pageSize holds again when page 1 arrives.
					list.clear();
					listAdapter.notifyDataSetChanged();
					page = 1;
					queryArticleList();
				}
			}
		}
		
	};
	
	//滚动监听（动态处理分页）
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The refresh listener is registered again on every scroll event, with true only while
			// the first item is at the top.
			if (firstVisibleItem == 0) {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),true);// 添加下拉操作
			}else {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(),false);// 添加下拉操作
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {   
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:   
	            	// Reaching the last row while idle loads the next page, which is appended to
	            	// list in onBack, once every page asked for has come and while there are more.
	            	if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)
	            			&& list.size() == page * pageSize && list.size() < sum){
	            		page ++;
	            		queryArticleList();
	            	}
	            	//隐藏more
	            	if(list.size() == sum) {
						pullListView.removeFooterView(footer);
					}
	                break;   
	            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                break;   
	            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:   
	                break;   
	        }
		}
	};
	
	//点击列表倍的监听
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			try{
				// position counts header views, so the header count is subtracted to index list. A
				// tap on the search header gives index -1, which throws and is ignored by the
				// empty catch.
				int headerNum = pullListView.getHeaderViewsCount();
				Intent intent = new Intent(InformationActivity.this,ModelTenDetailActivity.class);
				intent.putExtra("id" ,list.get(position - headerNum).get("id").toString());
				// The detail screen always receives typeId 3 here, whatever this screen's own
				// typeId is.
				intent.putExtra("typeId","3");
				startActivity(intent);
			}catch(Exception e) {}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		//初始化返回按钮
		ImageView backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("资讯");
		
		// The adapter gets this same list instance, so every change to list must be followed by
		// notifyDataSetChanged.
		list = new ArrayList<Map<String,Object>>();
		
		//获取pullListview
		pullListView = (PullListView) findViewById(R.id.listview);
		//获取pullListview的适配器
		listAdapter = new CompanyListAdapter(this,list);
		//创建footer视图
		footer = getLayoutInflater().inflate(R.layout.load,null);
		// The footer and header are added before setAdapter, which older Android list views
		// require.
		pullListView.addFooterView(footer);
		//设置middle中的搜索栏
		search_layout = getLayoutInflater().inflate(R.layout.information_middle,null);
		pullListView.addHeaderView(search_layout);
		
		searchInfo = (EditText) search_layout.findViewById(R.id.search_et);
		searchInfo.addTextChangedListener(new TextChangedListener());
		searchGo = (ImageView)search_layout.findViewById(R.id.search_iv);
		searchGo.setOnClickListener(onClickListener);
		//给listview赋值adapter值
		pullListView.setAdapter(listAdapter);
		
		//滚动监听（动态处理分页）
		pullListView.setOnScrollListener(scrollListener);
		//给listview加上点击事件
		pullListView.setOnItemClickListener(listItemClickListener);
		
		//资讯列表查询
		queryArticleList();
	}
	
	class TextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Every text change resets to page 1 and sends a new query, so typing sends one
			// request per edit; only the reply to the last edit is shown. A footer still shown is
			// taken off before it is added.
			if(list.size()<=10){
				pullListView.removeFooterView(footer);
				pullListView.addFooterView(footer);
			}
			list.clear();
			listAdapter.notifyDataSetChanged();
			page = 1;
			search = searchInfo.getText().toString();
			queryArticleList();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	/**
	 *资讯列表查询
	 */
	private void queryArticleList(){
		RequestParams params = new RequestParams();
        params.put("method","queryArticleList");
        params.put("page", page+"");
        params.put("pageSize",pageSize+"");
        params.put("queryStr",search);
        params.put("typeId", typeId);
		
        // Pre-increment gives each query a new number. If two quick edits send requests 2 and 3, a
        // late reply to 2 sees requests equal to 3 and is dropped.
        final int request = ++requests;
        DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onError(String info) {
				AndroidUtil.Message(InformationActivity.this,Constant.NET_DATA_ERROR);
				// Errors are not filtered by request number, so any failed query removes the
				// footer.
				pullListView.removeFooterView(footer);
			}

			@Override
			public void onBack(String info) {
				if (request != requests) {
					return;
				}
				try{
					JSONObject jsonObject = new JSONObject(info);
					// amount arrives as a string. A non-numeric value throws before sum is
					// assigned, so sum keeps its old value and no rows are added.
					sum = Integer.parseInt(jsonObject.getString("amount"));
					// A missing data key gives an empty string, which JSONArray rejects; the
					// exception is shown by the catch below.
					JSONArray array = new JSONArray(jsonObject.optString("data"));
					
					for (int i = 0; i < array.length(); i++) {
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("id",array.optJSONObject(i).optString("a_id"));
						map.put("img", "" + array.getJSONObject(i).optString("a_titleImagePath"));
						map.put("aboutWe", array.getJSONObject(i).optString("a_pubdate"));
						map.put("name", array.getJSONObject(i).optString("a_title"));
						list.add(map);
					}
					listAdapter.notifyDataSetChanged();
				}catch(Exception e) {
					AndroidUtil.Message(InformationActivity.this,e.getMessage());
				}finally{
					// Runs for every reply that passed the request check, whether parsing
					// succeeded or not; only a search, edit or refresh adds the footer back.
					pullListView.removeFooterView(footer);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private class TopOnRefreshListener implements PullListView.OnRefreshListener{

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
					// Restarts from page 1. The footer comes back only if an earlier reply
					// reported rows. notifyDataSetChanged runs right after the query is sent, so
					// the list shows empty until the reply arrives.
					list.clear();
					page = 1;
					pullListView.removeFooterView(footer);
					if(sum>0){
						pullListView.addFooterView(footer);
					}
					queryArticleList();
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
		
	}
}
