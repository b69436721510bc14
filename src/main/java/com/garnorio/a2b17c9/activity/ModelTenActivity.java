/*
 * Lists products filtered by the typeId and cityId intent extras, a page at a time, using the
 * "title" extra as the screen title. getProductList sends the query through DataApplication's
 * callback API and appends each page's rows to the shared list shown by CompanyListAdapter.
 * Scrolling to the bottom raises page and loads more, and pull-to-refresh clears the list and
 * starts again at page 1. The requests counter drops responses that are not from the latest
 * request. Tapping a row opens the product detail screen, and the header image opens a query
 * screen.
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

/**
 * 产品列表
 *
 */
public class ModelTenActivity extends BaseActivity {
    PullListView pullListView;
    ArrayList<Map<String, Object>> list;
    CompanyListAdapter listAdapter;
    int page = 1;
    int pageSize = 10;
    /**
     * sum holds the total row count reported by the last accepted response and bounds paging.
     */
    int sum;
    // 已发出的请求数，只显示最新请求的结果
    int requests;
    String search = "";
    String typeId = "";
    String cityId = "";
    // 页面标题
    String title = "";
    boolean isLastRow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product);
        // initData must run first because initView builds the adapter on list and sets the title
        // from title.
        initData();
        initView();

    }

    // 初始化视图
    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
        // 展示回退按钮
        ivBack.setVisibility(View.VISIBLE);
        ImageView imageButton = (ImageView) findViewById(R.id.image_button);
        imageButton.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.head_title);
        tvTitle.setText(title);
        pullListView = (PullListView) findViewById(R.id.listview);
        pullListView.setOnScrollListener(scrollListener);
        pullListView.setOnItemClickListener(listItemClickListener);

        // 设置初始的加载
        footer = getLayoutInflater().inflate(R.layout.load, null);
        // The footer is attached before the first request and is removed once a response or error
        // comes back.
        pullListView.addFooterView(footer);

        listAdapter = new CompanyListAdapter(this, list);
        pullListView.setAdapter(listAdapter);
        getProductList();
    }

    // 初始化数据
    private void initData() {
        list = new ArrayList<Map<String, Object>>();
        // 接收分类参数
        typeId = getIntent().getStringExtra("typeId");
        // 接收城市id
        cityId = getIntent().getStringExtra("cityId");
        // 页面标题
        title = getIntent().getStringExtra("title");
    }

    /**
     * 打开查询页面
     *
     * @param v
     */
    public void doImageView(View v) {
        // Opens the query screen with "type" set to false and the current category id.
        startActivity(new Intent(ModelTenActivity.this, QueryActivtity.class).putExtra("type", false).putExtra("typeId", typeId));
    }

    /**
     * 获取产品列表
     */
    private void getProductList() {
        RequestParams params = new RequestParams();
        params.put("method", "queryProductList");
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("queryStr", search);
        // 分类
        params.put("typeId", typeId);
        // 城市id
        params.put("cityId", cityId);

        // Same stale-response guard as the recruitment list: only the callback whose number
        // matches the latest request updates the list.
        final int request = ++requests;
        DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {

            @Override
            public void onBack(String json) {
                if (request != requests) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    // A non-numeric or missing "amount", or a "data" value that is not a JSON
                    // array, throws; the catch shows the exception message as a toast.
                    sum = Integer.parseInt(object.getString("amount"));
                    JSONArray rootJson = new JSONArray(object.optString("data"));

                    for (int i = 0; i < rootJson.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Each row keeps the product id under "id", which the item click listener
                        // passes to the detail screen.
                        map.put("id", rootJson.optJSONObject(i).optString("productId"));
                        map.put("img", "" + rootJson.getJSONObject(i).optString("logoimg"));
                        map.put("aboutWe", rootJson.getJSONObject(i).optString("introduction"));
                        map.put("name", rootJson.getJSONObject(i).optString("productname"));
                        list.add(map);
                    }
                    // The finally block removes the footer after every accepted response, whether
                    // parsing succeeded or not.
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AndroidUtil.Message(ModelTenActivity.this, e.getMessage());
                } finally {
                    // 移除加载view
                    pullListView.removeFooterView(footer);
                }
            }

            @Override
            public void onError(String msg) {
                // 加载失败移除加载view
                AndroidUtil.Message(ModelTenActivity.this, Constant.NET_DATA_ERROR);
                // Network errors show a fixed message and hide the loading row; existing rows
                // stay.
                pullListView.removeFooterView(footer);
            }

        });

    }

    // 底部加载view
    private View footer;

    // 刷新
    private class TopOnRefreshListener implements PullListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 1秒之后更新完成
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The one-second sleep runs off the UI thread, so the pull indicator stays
                        // for at least that long.
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // 恢复默认
                    // 清空原来的数据
                    list.clear();
                    page = 1;
                    pullListView.removeFooterView(footer);
                    // The footer is re-added only when an earlier response reported at least one
                    // row.
                    if (sum > 0) {
                        // 显示加载
                        pullListView.addFooterView(footer);
                    }
                    // 重新请求数据
                    getProductList();

                    // getProductList returns before its response arrives, so this update shows the
                    // emptied list; the new rows appear when the callback notifies the adapter.
                    listAdapter.notifyDataSetChanged();
                    pullListView.onRefreshComplete();
                }

            }.execute();

        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 如果处于第一个位置不能开启下拉刷新 .
            if (firstVisibleItem == 0) {
                // Pull-to-refresh is enabled only while the first row is the top visible item.
                pullListView.setOnRefreshListener(new TopOnRefreshListener(), true);
            } else {
                pullListView.setOnRefreshListener(new TopOnRefreshListener(), false);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // Loads more only when the last row is visible, all requested pages came back full
                // and sum is larger. page is raised before the call because getProductList reads
                // the field.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 当不滚动的时候
                    // 判断滚动到底部，已请求的页都已返回且还有更多
                    if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)
                            && list.size() == page * pageSize && list.size() < sum) {
                        // 发送请求
                        page++;
                        getProductList();
                    }
                    // When every row the server counted is loaded, the footer is removed.
                    if (list.size() == sum) {
                        // 移除加载
                        pullListView.removeFooterView(footer);
                    }
                    break;
            }

        }
    };
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Header rows that PullListView adds shift positions, so their count is
                // subtracted. Taps that map outside the list throw and are silently ignored.
                int size = pullListView.getHeaderViewsCount();
                Intent intent = new Intent(ModelTenActivity.this, ModelTenDetailActivity.class);
                // 传id值
                intent.putExtra("id", list.get(position - size).get("id").toString());
                // The detail screen always gets "typeId" as the fixed string "3", whatever
                // category this list was opened with.
                intent.putExtra("typeId", "3");
                startActivity(intent);
            } catch (Exception e) {
            }

        }
    };
}
