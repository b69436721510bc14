/*
 * Shows one booking's details fetched from the server and lets the user cancel the booking or open
 * the booked product's page. onCreate reads the booking id from the launching intent, and initView
 * ends by sending the "queryBuyinfo" request, whose callback fills the labels through setView and
 * stores productid. The detail link uses that stored productid, so it works only after that
 * response has been handled. Cancelling posts "deleteBuyinfo" behind a progress dialog and closes
 * the screen once the result dialog answers; both requests send the same objectId and the current
 * user's id.
 */
package com.garnorio.a2b17c9.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.Constant;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订详情
 */
public class BookQueryDetailActivity extends BaseActivity {
	
	/**
	 * Set by initData from the "id" intent extra and sent unchanged in both the detail and the
	 * cancel request; it is null when the extra is absent.
	 */
	private String objectId;// mybook的Id号（必填）
	/**
	 * Stays unset until setView has parsed a detail response, so a tap on the detail area before
	 * that only shows a toast.
	 */
	private String productid;// 产品的详情Id
	/**
	 * Created anew for each cancel request and cancelled by that request's callback on success or
	 * error.
	 */
	private ProgressDialog pd = null;// 提交loading

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_book_detail);
		
		// initData must run first, because initView ends by sending the detail request that reads
		// objectId.
		initData();
		initView();
	}
	
	/**
	 * 初始化VIew控件
	 */
	private void initView() {
		this.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		TextView headTitle = (TextView) this.findViewById(R.id.head_title);
		headTitle.setText(getString(R.string.p_my_book_detail_home));
		
		Button cancel_btn=(Button)this.findViewById(R.id.cancel_order);
		LinearLayout click_detail=(LinearLayout)this.findViewById(R.id.click_detail);
		
		/**
		 * 监听事件，取消按钮
		 */
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtil.confirmDialog(BookQueryDetailActivity.this,
						"确定要取消该预订吗?",
						new AndroidCallBack.BooleanCallback() {
							// 回调,返回选择的结果boolean
							@Override
							public void setBoolean(boolean os) {
								// Only a confirmed choice sends the cancel request; a negative
								// answer leaves the booking untouched.
								if (os) {
									doCancelOrder();
								}
							}
						});
			}
		});
		
		/**
		 * 监听事件，详情按钮
		 */
		click_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doMoreDetailOrder();
			}
		});
		
		// 加载HTTP数据
		doOrderDetail();
		
	}

	/**
	 * 商品详情接口
	 */
	protected void doMoreDetailOrder() {
		if(isNull(productid)) {
			toast("产品的详情Id,没有获取!");
		}else {
			 Intent intent=new Intent(BookQueryDetailActivity.this,ModelTenDetailActivity.class);//跳转到详情页面
			 intent.putExtra("id", productid);
			 // The detail page receives the product id together with type id "1".
			 intent.putExtra("typeId", "1");
			 startActivity(intent);
		}
	}

	/**
	 * HTTP请求数据
	 */
	private void doOrderDetail() {
		RequestParams params = new RequestParams();

		params.put("method", "queryBuyinfo");
		// 预定ID
		params.put("objectId", objectId);
		// 用户ID
		params.put("memberId", DataApplication.getCurrentUser().getUserId());

		DataApplication.getApp().getDataFun(this, params,
				new AndroidCallBack.HttpCallback() {

					@Override
					public void onBack(String json) {
						try {
							JSONObject object = new JSONObject(json);
							// The "data" field is read as text and parsed again as a JSON array;
							// when it is missing, optString gives an empty string, the JSONArray
							// constructor throws, and the catch below shows the exception message.
							JSONArray rootJson = new JSONArray(object
									.optString("data"));
							// 拼接数据
							setView(rootJson);
						} catch (Exception e) {
							AndroidUtil.Message(BookQueryDetailActivity.this,
									e.getMessage());
						}

					}

					@Override
					public void onError(String msg) {
						AndroidUtil.Message(BookQueryDetailActivity.this,
								Constant.NET_DATA_ERROR);
					}

				});
	}
	
	
	/**
	 * 接口请求后拼接界面
	 */
	protected void setView(JSONArray rootJson) {
		try {
			// Only the first element is used; on an empty array getJSONObject throws a
			// JSONException, which is logged below and leaves every label unfilled.
			JSONObject object = rootJson.getJSONObject(0);
			if (object != null) {
				
				// 预定编号
				TextView txt = (TextView) findViewById(R.id.order_no);
				txt.setText(String.format(
						getString(R.string.p_mybook_no), 
						object.optString("orderNo")));
				
				// 名称
				TextView txt1 = (TextView) findViewById(R.id.item_name);
				txt1.setText(getfilterString(object.optString("productname")));

				// 商品价格
				TextView txt2 = (TextView) findViewById(R.id.item_price);
				// The price text is parsed into a BigDecimal and rounded half-up to two places, so
				// "12.345" becomes "12.35" and "8" becomes "8.00"; a missing or non-numeric price
				// throws NumberFormatException, which is not caught here and reaches the catch in
				// onBack.
				txt2.setText(String.format(
						getString(R.string.h_company_detail_price_value),
						new BigDecimal(object.optString("price")).setScale(2, BigDecimal.ROUND_HALF_UP).toString()));

				// 公司名称
				TextView txt3 = (TextView) findViewById(R.id.company_name);
				txt3.setText(getfilterString(object.optString("companyname")));

				// 预定数量
				TextView txt4 = (TextView) findViewById(R.id.buy_num);
				txt4.setText(String.format(
								getString(R.string.p_mybook_number), 
								String.valueOf(object.optLong("buynum"))));

				// 总计金额
				TextView txt5 = (TextView) findViewById(R.id.all_price);
				// The total uses the same two-place half-up rounding as the price, wrapped first
				// in the price format and then in the total-amount label.
				SpannableString msp = new SpannableString(
						String.format(
								getString(R.string.p_mybook_allprice),
								String.format(
										getString(R.string.h_company_detail_price_value),
										new BigDecimal(object.optString("totalprice")).setScale(2, BigDecimal.ROUND_HALF_UP).toString()))
						);
				// The red span starts at offset 4, the length of "总金额:", and runs to the end, so
				// only text after that prefix is coloured; this lines up only while the label
				// string begins with exactly that prefix.
				msp.setSpan(new ForegroundColorSpan(Color.RED),
						"总金额:".length(),msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt5.setText(msp);
				
				// 姓名
				TextView txt6 = (TextView) findViewById(R.id.user_name);
				txt6.setText(String.format(getString(R.string.h_company_detail_persion_name),
								object.optString("buyyername")));
				
				// 联系电话
				TextView txt7 = (TextView) findViewById(R.id.user_phone);
				txt7.setText(String.format(
						getString(R.string.h_company_detail_moblie),
						getfilterString(object.optString("buyyermobile"))));

				// 预订备注
				TextView txt8 = (TextView) findViewById(R.id.buyinfo);
				txt8.setText(String.format(
						getString(R.string.h_company_detail_buyinfo),
						getfilterString(object.optString("buyinfo"))));
				// 获取产品Id
				productid = getfilterString(object.optString("productid"));
			}
		} catch (JSONException e) {
			AndroidUtil.Log(e);
		}
	}

	/**
	 * 取消预定单HTTP提交
	 */
	protected void doCancelOrder() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.book_submit_cancell_load));
		pd.show();

		RequestParams params = new RequestParams();
		params.put("method", "deleteBuyinfo");
		params.put("objectId", objectId);
		params.put("memberId", DataApplication.getCurrentUser().getUserId());

		DataApplication.getApp().PostData(this, params,
				new AndroidCallBack.HttpCallback() {

					@Override
					public void onBack(String json) {
						try {
							// The result dialog's callback finishes the activity whatever boolean
							// it reports.
							AndroidUtil.DialogShowByCallback(
									BookQueryDetailActivity.this,
									Constant.BOOK_CANCELL,
									new AndroidCallBack.BooleanCallback() {
										@Override
										public void setBoolean(boolean b) {
											finish();
										}
									});
						} catch (Exception e) {
							AndroidUtil.Message(BookQueryDetailActivity.this,e.getMessage());
						} finally {
							// The progress dialog is cancelled even if showing the result dialog
							// throws.
							pd.cancel();
						}

					}

					@Override
					public void onError(String msg) {
						pd.cancel();
						AndroidUtil.Message(BookQueryDetailActivity.this,
								Constant.SUBMIT_ERROR);
					}
				});

	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent=getIntent();
		// getStringExtra returns null when the launching intent carries no "id" extra.
		objectId=intent.getStringExtra("id");
	}
	
}
