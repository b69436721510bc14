/*
 * Takes a user name and a password typed twice, checks them on the device, and posts a register
 * request while a progress dialog shows. A reply to onBack shows a toast and closes the screen; an
 * error shows the message and keeps the screen open.
 */
package com.garnorio.a2b17c9.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	EditText userName;
	EditText userpass;
	EditText rePass;
	Button submit;
	/**
	 * A new dialog is made on each valid submit; both callbacks cancel it.
	 */
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}
	
	private void initView(){
		
	TextView headTitle = (TextView)findViewById(R.id.head_title);
	headTitle.setText(getString(R.string.p_click_user_register_home));
	findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
	userName = (EditText)findViewById(R.id.user_name);
	userpass = (EditText)findViewById(R.id.user_pass);
	rePass = (EditText)findViewById(R.id.re_pass);
	submit =(Button)findViewById(R.id.submit);
	submit.setOnClickListener(this);
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String userNameStr = userName.getText().toString();
			String userpassStr = userpass.getText().toString();
			String rePassStr = rePass.getText().toString();
			String hold = getString(R.string.feedback_submit_load);
			// Checks run in order and the first failure shows its message and stops. Example: name
			// "a" and password "12345" pass both empty checks, then fail on name length 1, so only
			// the name-length message appears.
			if(TextUtils.isEmpty(userNameStr))
			{
				toast("用户名不能为空!");
				return;
			}else if (TextUtils.isEmpty(userpassStr))
			{
				toast("密码不能为空!");
				return;
			}
			else if (userNameStr.length()<2||userNameStr.length()>20)
			{
				toast("用户名2-20位!");
				return;
			}
			else if(userpassStr.length()<6||userpassStr.length()>20)
			{
				toast("用户密码6-20位!");
				return;
			}
			else if(!rePassStr.equals(userpassStr))
			{
				AndroidUtil.Message(this, "两次输入密码不正确!");
				return;
			}else {
				pd = new ProgressDialog(this);
				pd.setMessage(hold);
				pd.show();
				// The repeated password is only compared here; only name and password are sent.
				registerSubmit(userNameStr,userpassStr);
				
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Expects at least two values: param[0] is the user name, param[1] the password.
	 */
	private void registerSubmit(	String... param) {
		RequestParams ajaxParams = new RequestParams();
		ajaxParams.put("method", "register");
		ajaxParams.put("username",param[0] );
		ajaxParams.put("password", param[1]);
		DataApplication.getApp().PostData(this, ajaxParams,
				new AndroidCallBack.HttpCallback() {

					// The reply body is not read; any reply that reaches onBack is shown as
					// success.
					public void onBack(String json) {
						pd.cancel();
						Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
						finish();
					}

					public void onError(String msg) {
						pd.cancel();
						AndroidUtil.Message(RegisterActivity.this, msg);
					}
				});
	}

}
