/*
 * Collects feedback text and an optional contact number and posts them to the server as
 * "feedbackinfo" along with the current user's id. onClick checks the content field, shows a
 * progress dialog and then calls feedBackSubmit. The HTTP callback cancels that dialog; on success
 * it shows a confirmation whose button closes the screen, and on error it shows a failure message.
 */
package com.garnorio.a2b17c9.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	EditText fb_content;
	EditText fb_phone;
	Button fb_btn;

	/**
	 * Created in onClick just before each submission; both request callbacks cancel it, so it must
	 * be set before feedBackSubmit runs.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
	}

	private void initView() {
		TextView headTitle = (TextView) this.findViewById(R.id.head_title);
		headTitle.setText(getString(R.string.m_feekback_home));
		this.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);

		fb_content = (EditText) this.findViewById(R.id.fb_content);
		fb_phone = (EditText) this.findViewById(R.id.fb_phone);
		fb_btn = (Button) this.findViewById(R.id.fb_btn);
		fb_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 提交按钮
		case R.id.fb_btn:
			String content = fb_content.getText().toString();
			String phone = fb_phone.getText().toString();
			String hold = getString(R.string.feedback_submit_load);
			// 反馈内容为空，手机号不一定填写
			if ("".equals(content)) {
				AndroidUtil.Message(FeedBackActivity.this, "请输入反馈内容!");
			} else {
				// The dialog is shown before the request starts, so either callback finds pd
				// already set.
				pd = new ProgressDialog(this);
				pd.setMessage(hold);
				pd.show();
				
				/*********************HTTP提交************************/
				feedBackSubmit(content, phone);
			}
			break;
		}
	}

	/**
	 * 意见反馈提交
	 * @param param 反馈内容, 联系方式
	 */
	private void feedBackSubmit(String... param) {
		RequestParams params = new RequestParams();
		
		// 接口方法名
		params.put("method", "feedbackinfo");
		
		// 反馈内容
		params.put("content", param[0]);

		// 用户ID
		params.put("fmemberId", DataApplication.getCurrentUser().getUserId());

		// 联系方式
		params.put("contactway", param[1]);

		DataApplication.getApp().PostData(FeedBackActivity.this, params,
				new AndroidCallBack.HttpCallback() {
					@Override
					public void onBack(String json) {
						try {
							new AlertDialog.Builder(FeedBackActivity.this)
							.setTitle("温馨提示").setMessage("提交成功！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The screen closes only after the user presses the
											// confirm button of the success dialog.
											finish();
										}
									}).show();
						} catch (Exception e) {
							AndroidUtil.Message(FeedBackActivity.this,
									e.getMessage());
						} finally {
							// Cancelled in finally, so the progress dialog goes away even if
							// building the success dialog throws.
							pd.cancel();
						}
					}

					@Override
					public void onError(String msg) {
						pd.cancel();
						AndroidUtil.Message(FeedBackActivity.this, Constant.SUBMIT_ERROR);
					}
				});

	}

}
