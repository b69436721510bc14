/*
 * Shows a searchable, paged list of contacts fetched from the data server and lets the user call
 * one through a popup. initData builds the list with a search header and a loading footer, then
 * queryProContactList fetches page 1. Scrolling to the bottom asks for the next page, while typing
 * in the search box or pulling to refresh clears the list and starts again from page 1. Each
 * accepted reply appends rows to the shared list the adapter shows, and the requests counter drops
 * replies once a newer request has gone out. A row tap stores its index in position, which the
 * popup's call button reads later.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.view.PullListView;
import com.garnorio.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelFifteenActivity extends BaseActivity implements View.OnClickListener {

	private PullListView pullListView;
	private View footer;
	/**
	 * Rows backing the adapter, one map per contact with consultant_icon, consultant_name,
	 * company_name and consultant_phone strings; replies append to it, while search and refresh
	 * clear it.
	 */
	private List<Map<String, Object>> list = null;
	private SimpleAdapter adapter;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Rows per request; the scroll listener compares the list size to page * pageSize, so with 10
	 * per page, page 3 counts as complete at 30 rows.
	 */
	private int pageSize = 10;
	private int page = 1;
	/**
	 * Total matches the server reports in amount; it stays 0 until the first reply parses.
	 */
	private int sum;
	/** Requests sent so far; only the latest one's reply is shown. */
	private int requests;
	/**
	 * List index of the last tapped row, written by ListOnItemClickListener and read by
	 * itemsOnClick.
	 */
	private int position;
	/**
	 * Current query text, sent as queryStr; only TextChangedListener changes it.
	 */
	String search = "";
	View search_layout;
	EditText searchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultant);
		initData();
	}

	public void initData() {
		ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		list = new ArrayList<Map<String, Object>>();
		((TextView) findViewById(R.id.head_title)).setText("专家顾问");
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		
		search_layout = getLayoutInflater().inflate(R.layout.search_edit, null);
		pullListView.addHeaderView(search_layout);
		searchInfo = (EditText) search_layout.findViewById(R.id.search_et);
		searchInfo.addTextChangedListener(new TextChangedListener());

		// The four keys map onto the item layout views in the same order; SimpleAdapter reads them
		// from list, so changes to list show only after notifyDataSetChanged.
		adapter = new SimpleAdapter(this, list, R.layout.consultant_item, new String[] { "consultant_icon", "consultant_name", "company_name",
				"consultant_phone" }, new int[] { R.id.consultant_icon, R.id.consultant_name, R.id.company_name, R.id.consultant_phone }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// position here is the wrapped adapter's own index, so it indexes list directly
				// without subtracting the search header as onItemClick must; super fills the text
				// views, then imageLoader loads the icon from the image server URL with the row's
				// stored path appended.
				View superview = super.getView(position, convertView, parent);

				ImageView iv = (ImageView) superview.findViewById(R.id.consultant_icon);
				imageLoader.displayImage(getStr(R.string.image_server_url) + list.get(position).get("consultant_icon").toString(), iv);
				return superview;
			}

		};

		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		// Only the first page is requested here; later pages come from the scroll listener.
		queryProContactList(page, pageSize);
	}

	/**
	 * Sends one GET for the given page with the current search text; the reply is appended rather
	 * than replacing list, so callers that restart must clear list and reset page first.
	 */
	public void queryProContactList(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "queryProContactList");
		params.put("projectId", getStr(R.string.projec_id));
		params.put("platformId", getStr(R.string.platform_id));
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("queryStr", search + "");
		// Each request takes the next number; if a search is typed while page 2 is loading, that
		// page's reply fails the check below and is ignored.
		final int request = ++requests;
		HttpUtil.get(getStr(R.string.data_server_url), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String uri) {
				System.out.println("===" + uri);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (request != requests) {
					return;
				}
				try {
					// amount arrives as a string; for example, amount 7 with pageSize 10 means one
					// page holds everything, so the loading footer is removed at once.
					sum = Integer.parseInt(response.getString("amount"));
					JSONArray rootJson = response.getJSONArray("data");
					if (sum <= pageSize) {
						pullListView.removeFooterView(footer);
					}
					// Rows are appended after those already loaded; a JSONException partway
					// through leaves the rows added so far in list but skips notifyDataSetChanged.
					for (int i = 0; i < rootJson.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("consultant_icon", rootJson.getJSONObject(i).getString("image"));
						map.put("consultant_name", rootJson.getJSONObject(i).getString("contactname"));
						map.put("company_name", rootJson.getJSONObject(i).getString("companyname"));
						map.put("consultant_phone", rootJson.getJSONObject(i).getString("mobile"));
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFinish(String uri) {
				// Unlike onSuccess, this has no request check, so it acts on whatever sum the last
				// parsed reply left; 10 matches the default pageSize.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Any failed request, stale or not, removes the loading footer.
				pullListView.removeFooterView(footer);
			}
		});
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// Reaching the last position, which includes the footer, loads the next page once
				// every page asked for has come and while there are more; page is incremented
				// before the call.
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1
						&& list.size() == page * pageSize && list.size() < sum) {
					queryProContactList(++page, pageSize);
				}
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first row, the search header, is at the
			// top; a new listener object is set on every scroll callback.
			if (firstVisibleItem == 0) {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setOnRefreshListener(new TopOnRefreshListener(), false);
			}
		}

	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			final int size=pullListView.getHeaderViewsCount();
			// The item index counts the search header, so the header count is subtracted to get
			// the list index; position is kept for the popup callback. Header and footer rows
			// offer no call.
			position=index-size;
			if (position < 0 || position >= list.size()) {
				return;
			}
			
			// The popup gets itemsOnClick and a label built from the tapped row's phone number.
			menuWindow = new SelectPicPopupWindow(ModelFifteenActivity.this, itemsOnClick, "拨打：" + list.get(position).get("consultant_phone").toString());
			// 显示窗口
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {

	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup closes for any button; only btn_call acts, using position from the most
			// recent row tap.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_call:
				// An empty phone string starts no call; ACTION_CALL dials at once instead of
				// opening the dialer, which Android allows only with the CALL_PHONE permission.
				if (!"".equals(list.get(position).get("consultant_phone").toString())) {
					Intent callit = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +  list.get(position).get("consultant_phone").toString()));
					startActivity(callit);
				}
				break;
			default:
				break;
			}
		}

	};
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Waits one second off the UI thread, then resets and reloads in onPostExecute, which
			// runs on the UI thread.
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
					// page is reset and list cleared before the query because replies append;
					// notifying first empties the screen while page 1 loads.
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					queryProContactList(page, pageSize);
				}
			}.execute();
		}
	}
	class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit restarts from page 1 with the new query and puts the footer back, since
			// an earlier short result may have removed it; one still shown is taken off first.
			list.clear();
			page=1;
			pullListView.removeFooterView(footer);
			if(list.size()<=10)pullListView.addFooterView(footer);
			search = searchInfo.getText().toString();
			queryProContactList(page, pageSize);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	}
}
