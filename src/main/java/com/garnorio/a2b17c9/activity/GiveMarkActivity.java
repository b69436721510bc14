/*
 * Shows a web page whose address comes from the server. onCreate sets the layout, and initView
 * sets the title, shows the back button and prepares a loading dialog. GiveMarkFun then asks the
 * shared data layer for method queryScoreAddress with typeVer 1. The reply's data.scoreaddress is
 * loaded into the WebView. A network error shows a fixed message, and a reply that fails to parse
 * shows the exception text.
 */
package com.garnorio.a2b17c9.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;

import org.json.JSONObject;

/**
 * 点赞页面
 * 
 */
public class GiveMarkActivity extends BaseActivity{
	private WebView content;
	private ProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_mark);
		
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		content = (WebView) findViewById(R.id.a_content);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getStr(R.string.loading));
		
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(getStr(R.string.m_remark_home));
		ImageView backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		
		//点赞方法
		GiveMarkFun();
	}
	
	/**
	 *点赞的方法
	 */
	private void GiveMarkFun(){
		RequestParams params = new RequestParams();
        params.put("method","queryScoreAddress");
        params.put("typeVer","1");
		
        DataApplication.getApp().getDataFun(this, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onError(String info) {
				AndroidUtil.Message(GiveMarkActivity.this,Constant.NET_DATA_ERROR);
			}

			@Override
			public void onBack(String info) {
				try{
					JSONObject jsonObject = new JSONObject(info);
					// data is read as a string and parsed again, which works whether the server
					// sends a nested object or a string of JSON. A missing key throws into the
					// outer catch.
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					
					content.getSettings().setJavaScriptEnabled(true);
					// A plain WebViewClient keeps pages opened from links inside this WebView
					// instead of handing them to an outside browser.
					content.setWebViewClient(new WebViewClient());
					content.getSettings().setDefaultTextEncodingName("UTF-8");
					String scoreaddress = data.getString("scoreaddress");
					try {
						content.loadUrl(scoreaddress);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reached only when parsing succeeded; a load failure is caught just above and
					// does not stop the dialog being cancelled.
					dialog.cancel();
				}catch(Exception e) {
					AndroidUtil.Message(GiveMarkActivity.this,e.getMessage());
				}
			}
		});
	}
}
