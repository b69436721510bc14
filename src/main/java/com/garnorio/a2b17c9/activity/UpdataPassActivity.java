/*
 * Runs the account screen, which swaps between a read-only info panel and an edit form inside
 * updataView, with isShowSetInfo recording which one is shown. The header button first opens the
 * form; on later taps it checks the name and password fields and posts them with submit. A reply
 * through onBack shows a success dialog, then clears the stored login, opens the login screen and
 * finishes. The back button and back key return from the form to the info panel before they close
 * the screen, and the exit button logs out after confirmation.
 */
package com.garnorio.a2b17c9.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;
import com.garnorio.util.UserSharedPreferences;

/**
 * @Description:修改密码
 */
public class UpdataPassActivity extends BaseActivity {
	TextView headTitle;
	/**是否已点击修改**/
	boolean isShowSetInfo = false;
	Button exitButton;			//退出
	Button updataButton;		//修改
	/**
	 * These three fields are assigned only when initPassSet inflates the form, so they stay null
	 * until the form is first opened.
	 */
	EditText nameEd;			//姓名
	EditText passEd;			//密码
	EditText repassEd;			//确认密码
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	LayoutInflater inflater;
	LinearLayout updataView;	//动态显示内容
	/**
	 * A new dialog is created on each submit and is cancelled on both the reply path and the error
	 * path.
	 */
	ProgressDialog pd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata);
		initView();
	}
	
	private void initView(){
		sp = UserSharedPreferences.initConfig(this);
		editor = sp.edit();
		inflater = LayoutInflater.from(this);
		headTitle = (TextView) findViewById(R.id.head_title);
		
		ImageView back = (ImageView) findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		
		exitButton = (Button) findViewById(R.id.submit);
		
		updataButton = (Button) findViewById(R.id.head_updata);
		updataButton.setText(getString(R.string.p_click_user_updata_home));
		updataButton.setVisibility(View.VISIBLE);
		
	  updataView = (LinearLayout) findViewById(R.id.updata_view);
	  // This runs last because initInfoShow writes to exitButton, updataButton, headTitle and
	  // updataView, which must already be looked up.
	  initInfoShow();
	  onHandleEvent();
	}
	
	private void onHandleEvent(){
		updataButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap only swaps in the form; taps while the form is shown validate the
				// fields and submit them.
				if(!isShowSetInfo){
					setShowView();
				}else{
					//获取填写信息  
					String userNameStr=nameEd.getText().toString();
					final String userpassStr=passEd.getText().toString();
					final String rePassStr=repassEd.getText().toString();
					if(TextUtils.isEmpty(userNameStr)){
						toast("用户名不能为空!");
						return;
					}
					if(TextUtils.isEmpty(userpassStr)){
						toast("密码不能为空!");
						return;
					}
					// Length checks run only after the emptiness checks. A one-character name or a
					// 21-character name is rejected here.
					if(userNameStr.length()<2||userNameStr.length()>20){
						toast("用户名2-20位!");
						return;
					}
					// A password of 6 to 12 characters passes, so "12345" is rejected and "123456"
					// is accepted.
					if(userpassStr.length()<6||userpassStr.length()>12){
						toast("用户密码6-12位!");
						return;
					}
					if(rePassStr.equals(userpassStr)){
						//提交修改
							String[] user={DataApplication.getCurrentUser().getUserId(),userNameStr,userpassStr};
							// The array order of id, name and password matches the str[0], str[1]
							// and str[2] reads in submit.
							submit(user);
					}else{
						AndroidUtil.Message(UpdataPassActivity.this, "两次输入密码不一致!");
					}
					
				}
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout happens only when the dialog returns true: login is started, the user and
				// the stored info are cleared, and then this screen finishes.
				AndroidUtil.confirmDialog(UpdataPassActivity.this, "是否退出当前用户？",
						new AndroidCallBack.BooleanCallback() {
							@Override
							public void setBoolean(boolean bool) {
								if (bool) {
									startActivity(new Intent(UpdataPassActivity.this, LoginActivtiy.class));
									DataApplication.getCurrentUser().clearUserInfo();
									UserSharedPreferences.clearInfo(UpdataPassActivity.this);
									finish();
								}
							}
						});
			}
		});
	}
	
	/**
	 * submit reads three arguments, so a call with fewer than three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void submit(String...str){
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.submit_loading));
		pd.show();
		RequestParams params=new RequestParams();
		// The "method" value selects the server operation; the other three keys carry the user id
		// and the new credentials.
		params.put("method", "modifyCommonUserInfo");
		params.put("id", str[0]);
		params.put("username",str[1]);
		params.put("password", str[2]);
		DataApplication.getApp().PostData(UpdataPassActivity.this, params, new AndroidCallBack.HttpCallback() {
					@Override
					public void onBack(String json) {
						try {
								// Every reply delivered to onBack is treated as a success; the
								// json text is not read.
								AndroidUtil.DialogShowByCallback(UpdataPassActivity.this, "修改成功", new AndroidCallBack.BooleanCallback() {
									
									@Override
									public void setBoolean(boolean bool) {
										// Login is started for result so that onActivityResult
										// finishes this screen when login returns; the saved
										// login is forgotten so the old password is not reused.
										startActivityForResult(new Intent(UpdataPassActivity.this, LoginActivtiy.class), 0);
											editor.putString("userName", "");
											editor.putString("userPass", "");
											editor.commit();
											UserSharedPreferences.clearInfo(UpdataPassActivity.this);
											DataApplication.getCurrentUser().clearUserInfo();
											finish();
									}
								});
						} catch (Exception e) {
							AndroidUtil.Message(UpdataPassActivity.this, e.getMessage());
						}
						finally{
							// The finally block cancels the progress dialog as soon as the success
							// dialog is shown, without waiting for the user to answer it.
							pd.cancel();
						}
					}

					@Override
					public void onError(String msg) {
						pd.cancel();
						// A failed request keeps the form and its input so the user can retry.
						AndroidUtil.Message(UpdataPassActivity.this, Constant.UPDATA_ERROR);
					}
				});
	}
	
	/**
	 * @Title: setShowView
	 * @Description:设置显示那个界面
	 */
	protected void setShowView(){
		// Clearing first keeps only one panel inside updataView at a time.
		updataView.removeAllViews();
		if(isShowSetInfo){
			isShowSetInfo = false;
			initInfoShow();
		}else{
			isShowSetInfo = true;
			initPassSet();
		}
	}
	
	

	@Override
	public void doBack(View view) {
		doback();
	}
	
	/**
	 * From the form this returns to the info panel and leaves the activity open; from the info
	 * panel it closes the screen.
	 */
	public void doback(){
		if(isShowSetInfo){
			setShowView();
		}else{
			finish();
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only ACTION_DOWN of the back key is consumed here; every other key event goes to the
		// superclass.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				flag = true;
				doback();
				break;
			}
			break;
		}

		if (!flag) {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/**
	 * @Title: initPassSet 
	 * @Description: 密码设置
	 */
	private void initPassSet(){
		View convertView = inflater.inflate(R.layout.updata_pass_set, null);
		nameEd = (EditText)convertView.findViewById(R.id.user_name_ed);
		passEd = (EditText) convertView.findViewById(R.id.user_pass_ed);
		repassEd = (EditText) convertView.findViewById(R.id.user_repass_ed);
		String name = DataApplication.getCurrentUser().getUserName();
		// When isNull reports the user name, the other name is shown instead.
		if(isNull(name)){
			name = DataApplication.getCurrentUser().getOtherName();
		}
		nameEd.setText(name);
		//设置管理员权限时不能修改用户名
		try {
			String type = DataApplication.getCurrentUser().getUserType();
				// User type 1 locks the name field. If the type is not numeric, the catch skips
				// adding the form and the header changes, so updataView stays empty while
				// isShowSetInfo is true.
				if(Integer.parseInt(type)==1){
					nameEd.setEnabled(false);
				}else{
					nameEd.setEnabled(true);
				}
				
				updataView.addView(convertView);
				//退出设置为不可点击状态
					exitButton.setTextColor(getResources().getColorStateList(R.drawable.list_font_gray));
					exitButton.setVisibility(View.INVISIBLE);
					updataButton.setText(getString(R.string.p_click_user_updata_submit));
					headTitle.setText(getString(R.string.p_click_user_updata_home1));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * @Title: initInfoShow 
	 * @Description:初始用户密码信息显示
	 */
	private void initInfoShow(){
		exitButton.setVisibility(View.VISIBLE);
		exitButton.setEnabled(true);
		exitButton.setTextColor(getResources().getColorStateList(R.drawable.font_color_white));
		View convertView = inflater.inflate(R.layout.updata_info_show, null);
		TextView user_pass = (TextView) convertView.findViewById(R.id.user_pass);
		TextView re_pass = (TextView)convertView.findViewById(R.id.re_pass);
		String name = DataApplication.getCurrentUser().getUserName();
		if(isNull(name)){
			name = DataApplication.getCurrentUser().getOtherName();
		}
		String type = DataApplication.getCurrentUser().getUserType();
		// For type 1 both password labels show six asterisks; other types keep the text the layout
		// supplies.
		if(Integer.parseInt(type)==1){
			user_pass.setText("******");
			re_pass.setText("******");
		}
		TextView userName = (TextView) convertView.findViewById(R.id.user_name);
		userName.setText(name);
		updataView.addView(convertView);
		headTitle.setText("账户");
		updataButton.setText(getString(R.string.p_click_user_updata_home));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the login screen started after a successful change closes this screen,
		// whatever the request or result code.
		finish();
	}
	
}
