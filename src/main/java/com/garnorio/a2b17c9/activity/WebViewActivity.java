/*
 * Shows a web page in an HProgressWebView with zoom turned on and with the header title taken from
 * the "title" intent extra. It loads the "url" extra when that is non-empty; otherwise it renders
 * the "description" extra as inline HTML.
 */
package com.garnorio.a2b17c9.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.StringUtils;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.view.HProgressWebView;

/**
 * 加载html
 */
public class WebViewActivity extends BaseActivity {

	HProgressWebView content;
	String url;
	String description;
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		// initData must run first, because initView reads title and url and then triggers the
		// load.
		initData();
		initView();
	}
	
	private void initData(){
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		description = getIntent().getStringExtra("description");
	}

	private void initView() {
		WebSettings mWebSettings;
		content = (HProgressWebView) findViewById(R.id.content);
		mWebSettings =content.getSettings();
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setSupportZoom(true);
		
		ImageView back = (ImageView) findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(title);
		content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		aboutMeFun();

	}

	private void aboutMeFun() {
		// A non-empty url is always loaded directly. With an empty url and a non-empty
		// description, the description is rendered as UTF-8 HTML with no base URL.
		if(StringUtils.isEmpty(url)){
			if(!StringUtils.isEmpty(description)){
				content.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
			}else{
				content.loadUrl(url);
			}
		}else{
			content.loadUrl(url);
		}
		
	}
}
