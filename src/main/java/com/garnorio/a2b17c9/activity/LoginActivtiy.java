/*
 * Shows the login form, checks that both fields are filled, then posts a login request through
 * DataApplication.PostData and, on success, replaces the shared current user. initView must run
 * after setContentView, since it looks up the views of R.layout.land. onClick sends the header
 * button to registration and the login button to validation and loginSubmit. The progress dialog
 * shown before the request is removed first in both callbacks, so every path of the request hides
 * it again, including a reply that cannot be parsed.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.Constant;
import com.garnorio.util.UserSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form; checks input locally, then posts username and password and keeps the user.
 */
public class LoginActivtiy extends BaseActivity implements View.OnClickListener {

	EditText userName;
	EditText userPass;
	CheckBox automaticLogin;
	Button register;
	Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.land);
		initView();
	}

	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(getString(R.string.login_home));
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		// The header's second button (head_updata) serves here as the link to registration.
		register = (Button) findViewById(R.id.head_updata);
		register.setText(getString(R.string.register_home));
		register.setOnClickListener(this);
		userName = (EditText) findViewById(R.id.user_name);
		userPass = (EditText) findViewById(R.id.user_pass);
		automaticLogin = (CheckBox) findViewById(R.id.automaticLogin);
		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_updata:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.btn_login:
			String userNameStr = userName.getText().toString();
			String userPassStr = userPass.getText().toString();
			// The name is checked first, so with both fields empty only the name message shows.
			if (TextUtils.isEmpty(userNameStr)) {
				toast("用户名不能为空!");
				return;
			} else if (TextUtils.isEmpty(userPassStr)) {
				toast("密码不能为空!");
				return;
			}
			showProgressDialog();
			loginSubmit(userNameStr, userPassStr);
			break;

		default:
			break;
		}
	}

	/**
	 * On success the user is kept with the city fields and share address of the current one, the
	 * login is saved when 自动登录 is checked, and the screen closes with RESULT_OK.
	 */
	private void loginSubmit(String name, final String pass) {
		RequestParams ajaxParams = new RequestParams();
		ajaxParams.put("method", "login");
		ajaxParams.put("username", name);
		// The password is sent as typed, and the same value is kept in the new User and passed to
		// autoLand.
		ajaxParams.put("password", pass);
		DataApplication.getApp().PostData(this, ajaxParams,
				new AndroidCallBack.HttpCallback() {

					public void onBack(String json) {
						removeProgressDialog();
						JSONObject data;
						try {
							// PostData has already checked "success", so this only fails when the
							// reply has no "data" object; that still counts as a failed login.
							data = new JSONObject(json).getJSONObject("data");
						} catch (JSONException e) {
							toast(Constant.LOGIN_ERROR);
							return;
						}
						String id = data.optString("id");
						String username = data.optString("username");
						String othername = data.optString("othername");
						String type = data.optString("type");
						// Read before setUser, because after that call getCurrentUser returns the
						// new user and the old city fields are gone.
						User current = DataApplication.getCurrentUser();
						DataApplication.setUser(new User(username, othername, id, pass, type,
								current.getCityName(), current.getCityDcode(), current.getSelectCityName(),
								current.getSelectCityDcode(), current.getShareUrl()));
						UserSharedPreferences.autoLand(LoginActivtiy.this, automaticLogin.isChecked(),
								username, pass, id, type, othername);
						setResult(RESULT_OK);
						finish();
					}

					public void onError(String msg) {
						removeProgressDialog();
						// A null or empty backend message falls back to the generic login error.
						toast(isNull(msg) ? Constant.LOGIN_ERROR : msg);
					}
				});
	}

}
