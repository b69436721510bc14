/*
 * Displays a pushed notification: the title extra goes in the header and the content extra is
 * rendered as HTML in a zoomable web view. onStart and onStop report the screen's visibility to
 * JPush, and the back button only finishes the activity.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.view.ProgressWebView;

public class NotificationActivity extends BaseActivity {
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	
	private ImageView ivBack;
	private TextView tvTitle;
	
	private ProgressWebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		initView();

	}
	
	private void initView(){
		ivBack = (ImageView) this.findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) this.findViewById(R.id.head_title);

		content =(ProgressWebView) this.findViewById(R.id.content);
		
		//添加缩放的按键
		WebSettings mWebSettings = content.getSettings(); 
		mWebSettings.setBuiltInZoomControls(true); 
		mWebSettings.setSupportZoom(true);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		Intent intent = this.getIntent();
		// Only the intent's extras supply the title and the page, and both are set once when the
		// view is built.
		if (intent != null) {
			String html = intent.getStringExtra(CONTENT);
			String title = intent.getStringExtra(TITLE);
			tvTitle.setText(title);
			content.loadDataWithBaseURL(null, html, "text/html", "UTF-8" ,null);
		} 
	}
	
	@Override
	protected void onStart() {
		// The start is reported before the framework's onStart runs and the stop after its onStop,
		// so each start is paired with a stop.
		JPushInterface.activityStarted(this);
		super.onStart();
	}
	@Override
	public void onStop () {
		super.onStop();
		JPushInterface.activityStopped(this);
	}
	
	@Override
	public void doBack(View v){
		this.finish();
	}

}
