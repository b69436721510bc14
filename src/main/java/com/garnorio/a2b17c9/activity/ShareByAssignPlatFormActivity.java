/*
 * Lets the user edit text and share it to the platform named in the intent through ShareSDK. The
 * intent also gives the starting text and the title. The share button passes the trimmed text, the
 * platform name and this activity as listener to CoumtShareUtil.sendSinaWeibo. The SDK's callbacks
 * post Messages to a Handler made in onCreate. handleMessage then shows a success dialog that
 * closes the screen, or a failure toast. The SDK is started in onCreate and stopped in onDestroy.
 */
package com.garnorio.a2b17c9.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.CoumtShareUtil;

import java.util.HashMap;

/** 将内容分享到具体的分享平台 */
public class ShareByAssignPlatFormActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {

	private String name ;    //分享平台的名字
    private String content;  // 内容
    private String title;
	private EditText tvContent;
	private  Button shareButton;
	/**
	 * Created in onCreate, so it delivers to the UI thread; every share callback passes through
	 * it.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.share_context_view);
		initData();
		initView();
		onHandleEvent();
	}
	
	private void onHandleEvent() {

		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed both for the empty check and for what is shared.
				String share =tvContent.getText().toString().trim();
				if(isNull(share))
					toast("分享的内容不能为空!");
				else
				{
					CoumtShareUtil.sendSinaWeibo(ShareByAssignPlatFormActivity.this,
							share,
							ShareByAssignPlatFormActivity.this, name);
				}
				
			}
		});
		
	
	}

	private void initView() {
		
		TextView headTitle = (TextView)findViewById(R.id.head_title);
		headTitle.setText(title);
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		tvContent = (EditText) findViewById(R.id.content);
		tvContent.setText(content);
		shareButton = (Button)findViewById(R.id.head_updata);
		shareButton.setText(getString(R.string.share));
	}

	private void initData() {
		// Started before any share can be sent; onDestroy stops it.
		ShareSDK.initSDK(this);
		name= getIntent().getStringExtra("name");  //分享平台的名字
		content = getIntent().getStringExtra("content"); 
		title = getIntent().getStringExtra("titile"); 
		handler = new Handler(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束应用程序时的处理
		ShareSDK.stopSDK(this);
		
		
	};

	@Override
	public void onCancel(Platform plat, int action) {
		// 取消回调方法
		Message msg = new Message();
		// arg1 tells the outcome: 1 complete, 2 error, 3 cancel. handleMessage has no case for 3,
		// so a cancel shows nothing. arg2 carries the action and obj the platform.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {

		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
		

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
		case 1 :
			try{
				
			// On success a dialog is shown and the screen closes whatever value the callback
			// passes.
			AndroidUtil.DialogShowByCallback(this, "分享成功!", new AndroidCallBack.BooleanCallback() {
				
				@Override
				public void setBoolean(boolean flag) {
					finish();
				}

			});
			}catch(Exception e){
				
			}
		break;
		case 2 :
			Toast.makeText(this, "分享失败,网络超时或授权失败!", Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the Handler's own handleMessage run too; the Handler is not
		// subclassed, so it adds nothing.
		return false;
	}
}
