/*
 * Shows a paged, searchable list of job postings loaded from the data server, and opens a detail
 * screen for the tapped row. Every load goes through queryJobList, whose response handler appends
 * rows to the shared list that backs the SimpleAdapter. Typing in the search box and
 * pull-to-refresh clear the list and reset page to 1 before querying again. Scrolling to the
 * bottom asks for the next page. The requests counter makes the handler drop any response that is
 * not from the most recent request, so older answers never mix into a newer result.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员招聘
 *
 */
public class ModelSixteenActivity extends BaseActivity implements AbsListView.OnScrollListener {
    PullListView listView;
    List<Map<String, Object>> list;
    SimpleAdapter adapter;
    EditText searchText;
    ImageView btn_search;
    View search_layout;
    EditText searchInfo;
    // 类型
    String type;
    // 是否滑动到最后一行
    boolean isLastRow = false;
    // 页码
    int page = 1;
    /**
     * Besides being sent to the server, pageSize drives the paging check list.size() == page *
     * pageSize, which only holds once every requested page has come back full.
     */
    int pageSize = 10;
    // 查询的总条数
    int sum = 0;
    // 已发出的请求数，只显示最新请求的结果
    int requests;
    int count = 0;
    // 加载view
    View footer;
    // 搜索内容
    String search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_recruitment);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The caller's "type" extra is passed unchanged as the "type" query parameter on every
        // request.
        type = getIntent().getStringExtra("type");
        ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
        // 显示回退按钮
        ivBack.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.head_title)).setText("招贤纳士");
        list = new ArrayList<Map<String, Object>>();
        listView = (PullListView) findViewById(R.id.listview);
        // The footer is the loading row at the bottom of the list; it is removed whenever no
        // further page is expected.
        footer = getLayoutInflater().inflate(R.layout.load, null);
        listView.addFooterView(footer);

        // 搜索框部分
        search_layout = getLayoutInflater().inflate(R.layout.search_edit, null);
        // The search box is a list header, so list positions are shifted by the header count; see
        // the item click listener.
        listView.addHeaderView(search_layout);
        searchInfo = (EditText) search_layout.findViewById(R.id.search_et);
        searchInfo.addTextChangedListener(new TextChangedListener());

        // The key array and the view id array pair up by position: "company_name" goes to
        // R.id.company_name, and so on through "work_time". The "id" key each row also carries is
        // not displayed.
        adapter = new SimpleAdapter(this, list, R.layout.personnel_recruitment_item, new String[]{"company_name",
                // 公司名称
                "position", "phone", "education", "work_time"}, new int[]{R.id.company_name, R.id.position,
                // 联系电话
                R.id.phone, R.id.education,
                // 工作年限
                R.id.work_time});
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new ListOnItemClickListener());
        // Loads page 1 with an empty search string.
        queryJobList(page, pageSize);
    }

    /**
     * 请求数据
     *
     * @param page     页数
     * @param pageSize 每页显示的条数
     */

    private void queryJobList(int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("method", "queryJobList");
        params.put("type", type);
        params.put("projectId", getStr(R.string.projec_id));
        params.put("platformId", getStr(R.string.platform_id));
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("queryStr", "" + search);// 查询内容
        // Each call takes the next request number. If the user types twice, the requests are
        // numbered 1 and 2; if the response to 1 arrives after 2 was sent, 1 != 2 and it is
        // ignored.
        final int request = ++requests;
        HttpUtil.get(getStr(R.string.data_server_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                System.out.println("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (request != requests) {
                    return;
                }
                try {
                    // 查询的总条数
                    sum = Integer.parseInt(response.getString("amount"));
                    // 数据
                    JSONArray rootJson = response.getJSONArray("data");
                    // 判断一页显示的数据条数是否大于总条数，如果是，则将加载状态隐藏，不是，则显示
                    if (sum <= ModelSixteenActivity.this.pageSize) {
                        // For example, amount 7 with pageSize 10 means one page holds everything,
                        // so the loading footer is taken away right away.
                        listView.removeFooterView(footer);
                    }
                    // getString throws JSONException when a key is missing; the empty catch below
                    // then ends the loop, and rows already added stay in the list.
                    for (int i = 0; i < rootJson.length(); i++) {
                        // 将数据添加到map集合
                        Map<String, Object> map = new HashMap<String, Object>();
                        // 公司名称
                        map.put("company_name", rootJson.getJSONObject(i).getString("companyname"));
                        // 职位名称
                        map.put("position", rootJson.getJSONObject(i).getString("title"));
                        // 电话
                        map.put("phone", rootJson.getJSONObject(i).getString("phone"));
                        // 教育情况
                        map.put("education", rootJson.getJSONObject(i).getString("education"));
                        // 工作年限
                        map.put("work_time", rootJson.getJSONObject(i).getString("yearsOfworking"));
                        // id
                        map.put("id", rootJson.getJSONObject(i).getString("id"));
                        // Rows are appended, so page 2 follows page 1 and the list is only emptied
                        // by search or refresh.
                        list.add(map);
                    }
                    // 刷新适配器
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                }
            }


            @Override
            public void onFinish(String url) {
                // Runs after the success or failure callback and compares sum with the literal 10
                // rather than the pageSize field.
                if (sum <= 10) {
                    // 移除加载
                    listView.removeFooterView(footer);
                }
            }


            // A failed request just hides the loading row; list, page and sum stay as they were.
            @Override
            public void onFailure(Throwable error) {
                // 移除加载
                listView.removeFooterView(footer);
            }


        });

    }

    /**
     * body返回接口
     *
     * @param v
     */
    @Override
    public void doBack(View v) {
        finish();
    }

    /**
     * 招贤纳士详情列表项点击事件
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the header rows, including the search box, so position 1 maps to
            // list index 0. Tapping the search header gives -1 and tapping the footer gives
            // list.size(); both throw in list.get and are swallowed below, so nothing opens.
            int index = position - listView.getHeaderViewsCount();
            try {
                Intent intent = new Intent(ModelSixteenActivity.this, ModelSixteenDetailActivity.class);
                // 传ID值
                intent.putExtra("id", list.get(index).get("id").toString());
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 文本框改变事件
     */
    class TextChangedListener implements TextWatcher {

        /**
         * Runs on every edit, so each keystroke restarts from page 1 with the new query; the
         * requests counter discards answers to earlier keystrokes.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 获取输入框内容
            search = searchInfo.getText().toString();
            // 移除加载
            listView.removeFooterView(footer);
            // 清空原来的数据
            list.clear();
            // The adapter is told the list is empty before the new request goes out, so old rows
            // disappear at once.
            adapter.notifyDataSetChanged();
            // 重置页数
            page = 1;
            // The footer was removed above; it comes back only when the previous total fit in one
            // page.
            if (sum <= pageSize) {
                // 显示加载
                listView.addFooterView(footer);
            }
            // 重新请求数据
            queryJobList(page, pageSize);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 如果处于第一个位置不能开启下拉刷新 .
        if (firstVisibleItem == 0) {
            // Pull-to-refresh is enabled only while the first row is at the top, and a new
            // listener object is set on every scroll callback.
            listView.setOnRefreshListener(new TopOnRefreshListener(), true);
        } else {
            listView.setOnRefreshListener(new TopOnRefreshListener(), false);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Loads more only when the last row is visible, every requested page came back full
            // and the server reports more. Example: page 2, 20 rows, sum 35 requests page 3. While
            // that is in flight, 20 != 3 * 10, so no duplicate request is sent.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 当不滚动的时候
                // 判断滚动到底部，已请求的页都已返回且还有更多
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1)
                        && list.size() == page * pageSize && list.size() < sum) {
                    // 发送请求
                    queryJobList(++page, pageSize);
                }
                // Once the list holds every row the server counted, the loading footer is removed.
                if (list.size() == sum) {
                    // 移除加载
                    listView.removeFooterView(footer);
                }
                break;
        }
    }

    /**
     * 刷新
     */
    private class TopOnRefreshListener implements PullListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 1秒之后更新完成
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The one-second sleep runs on the background thread, so the refresh
                        // indicator stays visible for at least that long.
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // 判断是否是第一页，如果不是，恢复默认
                    if (list.size() <= 10) {
                        // 显示加载，仍显示的加载先移除
                        listView.removeFooterView(footer);
                        // Removing before adding keeps a single footer when one is still attached.
                        listView.addFooterView(footer);
                    }
                    // 清空原来的数据
                    list.clear();
                    // page must be back at 1 before queryJobList so the refresh starts from the
                    // first page.
                    page = 1;
                    adapter.notifyDataSetChanged();
                    // The pull indicator is closed before the data arrives; the new rows appear
                    // when the response handler notifies the adapter.
                    listView.onRefreshComplete();

                    // 重新请求数据
                    queryJobList(page, pageSize);
                }

            }.execute();

        }
    }
}
