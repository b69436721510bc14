/*
 * Shows one job posting whose id arrives as the "id" intent extra, fetched from the data server
 * through queryJobInfoList. The response fills the text fields and renders the description in a
 * web view. It also stores the phone number in tphone, which the phone icon's click handler uses
 * to place a call. A progress dialog covers the screen from the start of the request until it
 * finishes or fails.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.view.HProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员招聘的详情
 */
public class ModelSixteenDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView layoutPhone;

    TextView company_name;
    TextView position;
    TextView work_time;
    TextView education;
    TextView phone;
    /**
     * tphone is only set once a successful response arrives; onClick reads it.
     */
    String id, name, tphone;
    // 呈现详细简介
    TextView remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recruitment_detail);
        initData();
    }

    /**
     * 绑定事件
     */
    public void initData() {
        // 获取id
        id = getIntent().getStringExtra("id");
        // 显示回退按钮
        findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.head_title)).setText("招聘详情");
        // The phone icon is the only view wired to this activity's onClick.
        layoutPhone = (ImageView) findViewById(R.id.layoutPhone);
        company_name = (TextView) findViewById(R.id.company_name);
        position = (TextView) findViewById(R.id.position);
        phone = (TextView) findViewById(R.id.phone);
        education = (TextView) findViewById(R.id.education);
        work_time = (TextView) findViewById(R.id.work_time);

        layoutPhone.setOnClickListener(this);

        queryJobInfoList();
    }

    /**
     * 获取内容
     */
    public void queryJobInfoList() {
        RequestParams params = new RequestParams();
        params.put("method", "queryJobInfoList");
        params.put("projectId", getStr(R.string.projec_id));
        params.put("platformId", getStr(R.string.platform_id));

        // The posting id comes from the list screen's "id" extra.
        params.put("jobinfoId", id);// id

        HttpUtil.get(getStr(R.string.data_server_url), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                System.out.println("======" + url);
                // The dialog shown here is removed in both onFinish and onFailure.
                showProgressDialog();
            }


            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // 数据
                    JSONObject rootJson = new JSONObject(response.getString("data"));
                    company_name.setText(rootJson.getString("companyname"));
                    position.setText(rootJson.getString("title"));
                    tphone = rootJson.getString("phone");
                    phone.setText(tphone);
                    work_time.setText(rootJson.getString("yearsOfworking"));
                    // 职位描述
                    HProgressWebView webView = (HProgressWebView) findViewById(R.id.description);

                    // optString returns an empty string when "description" is missing, so des is
                    // not null in the checks below.
                    String des = rootJson.optString("description");
                    WebSettings webSettings = webView.getSettings();
                    // JavaScript is enabled both for a linked page and for inline HTML.
                    webSettings.setJavaScriptEnabled(true);
                    // 设置显示缩放按钮
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                    // 设置默认字符编码
                    webSettings.setDefaultTextEncodingName("UTF-8");
                    if (des.startsWith("http://")) {
                        webView.loadUrl(des);
                    } else if (des != null && !TextUtils.isEmpty(des.trim())) {
                        webView.setWebViewClient(new WebViewClient());
                        // 设置默认字符编码
                        webSettings.setDefaultTextEncodingName("UTF-8");
                        try {
                            webView.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null);
                        } catch (Exception es) {
                            es.printStackTrace();
                        }
                    } else {

                        // A blank description still loads, but the web view is made transparent
                        // and dimmed to 0.7 opacity.
                        webView.setBackgroundColor(0); // 透明
                        // Start and end alpha are both 0.7 and the duration is 0, so the
                        // fill-after keeps the view at a fixed 0.7 opacity.
                        AlphaAnimation alpha = new AlphaAnimation(0.7F, 0.7F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true); // Tell it to persist after
                        // the animation ends
                        webView.startAnimation(alpha);

                        webView.setWebViewClient(new WebViewClient());
                        try {
                            webView.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null);
                        } catch (Exception es) {
                            es.printStackTrace();
                        }

                    }
                    webView.setVisibility(View.VISIBLE);
                    // Education is filled last, so a missing key earlier in the object skips it
                    // and leaves the web view hidden.
                    education.setText(rootJson.getString("education"));

                } catch (JSONException e) {
                }
            }


            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }


            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
            }


        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPhone:
                // 拨打电话
                Intent callit = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tphone));
                startActivity(callit);
                break;
            default:
                break;
        }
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
}
