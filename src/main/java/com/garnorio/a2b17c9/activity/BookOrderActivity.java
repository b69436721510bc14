/*
 * A booking form for a single product. The product name, unit price and productId arrive as intent
 * extras. The unit price is rounded to two decimals and becomes the initial total. Each edit of
 * the quantity field reprices the total, treating an empty field as its hint value. Submitting
 * checks the total, name, phone and quantity length, asks for confirmation, then posts a
 * saveProductBuyInfo request with the current user's id. The activity closes on success.
 */
package com.garnorio.a2b17c9.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.RequestParams;
import com.android.util.StringUtils;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.BigNumber;
import com.garnorio.util.Constant;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 预订
 * */
public class BookOrderActivity extends BaseActivity {
	private EditText nameEdit, phoneEdit, commentEdit, numEdit;// 真实姓名，联系方式，备注，购买数量
	private Button submitButton;
	/**
	 * The total as a two-decimal string, shown in price_view and checked on submit. It starts out
	 * as the unit price.
	 */
	private String allPrice;
	String buynum;
	private TextView price_view;
	/**
	 * The unit price parsed back from the rounded allPrice, or 0.0 when the extra is missing or
	 * unparseable.
	 */
	private Double price;
	private String name;
	private String productId;
	private ProgressDialog pd = null; //加载框
	private DecimalFormat df = new DecimalFormat("#.00");
	
	/**
	 * Set by the quantity watcher and re-checked on submit, because the watcher itself only shows
	 * a toast.
	 */
	private boolean isMaxNum = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.book_order);
		// initView reads name and allPrice, so it must follow initData. initHandle attaches
		// listeners to submitButton and numEdit, which are only assigned in initView.
		initData();
		initView();
		initHandle();
	}

	private void initHandle() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBookEvent();
			}
		});
		numEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String numStr = numEdit.getText().toString().trim();
					// An empty field is priced as the hint's quantity, the same fallback
					// doBookEvent uses for buynum.
					if (isNull(numStr)) {
						numStr = numEdit.getHint().toString();
					}
					// Past 7 digits the message is shown and the quantity is neither priced nor
					// booked.
					isMaxNum = numStr.length() > 7;
					if (isMaxNum) {
						toast("数量的最大位数为7位");
						return;
					}
					// Input that is not a plain integer makes parseLong throw, which reaches the
					// catch below. allPrice and the label then keep their previous values.
					long num = Long.parseLong(numStr);
					// The new total comes from BigNumber.mulByTwoBit on the unit price and the
					// quantity, and is shown through the same price format as at start-up.
					allPrice = BigNumber.mulByTwoBit(price, num);
					price_view.setText(String.format(getStr(R.string.h_company_detail_price_value), allPrice));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					toast("对不起,数字格式转换出错!");
				}
			}
		});
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		name = extras.getString("name");
		try {
			// A missing extra makes BigDecimal throw NullPointerException, and text such as "abc"
			// throws NumberFormatException; both are caught below. HALF_UP turns "12.345" into
			// "12.35".
			allPrice = new BigDecimal(extras.getString("price")).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			price = Double.parseDouble(allPrice);			
		}catch(NumberFormatException | NullPointerException e1) {
			// On failure the price becomes 0.0 and a dialog is shown; its callback finishes the
			// activity.
			price = 0.0;
			AndroidUtil.DialogShowByCallback(this, "价格数据获取失败!", new AndroidCallBack.BooleanCallback() {
				@Override
				public void setBoolean(boolean s) {
					finish();
				}
			});
		}
		// Read outside the try, so productId is set even when the price fails.
		productId = extras.getString("productId");
	}

	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(getStr(R.string.h_company_detail_room_book_home));
		ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		// The header's head_updata button serves as the submit button.
		submitButton = (Button) findViewById(R.id.head_updata);
		submitButton.setText(getString(R.string.p_click_user_updata_ok));
		TextView book_title = (TextView) findViewById(R.id.book_title);
		book_title.setText(name);
		price_view = (TextView) findViewById(R.id.price);
		price_view.setText(String.format(getStr(R.string.h_company_detail_price_value), allPrice));
		numEdit = (EditText) findViewById(R.id.num);
		phoneEdit = (EditText) findViewById(R.id.phone);
		commentEdit = (EditText) findViewById(R.id.comment);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
	}

	/**
	 * 提交预订
	 * */
	protected void doBookEvent() {
		// Blocks submission when no total was computed or the total is exactly "0.00", for example
		// when the unit price "0" rounds to "0.00".
		if (TextUtils.isEmpty(allPrice) || allPrice.equals("0.00")) {
			AndroidUtil.Message(this, "价格为空!");
			return;
		}
		final String name = nameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			AndroidUtil.Message(this, "真实姓名不能为空!");
			return;
		}
		
		final String phone = phoneEdit.getText().toString().trim();
		if (phone == null || TextUtils.isEmpty(phone)) {
			AndroidUtil.Message(this, "电话号码不能为空!");
			return;
		} else if (phone.length() != 11) {
			AndroidUtil.Message(this, "电话号码不正确!");
			return;
		}
		if (isMaxNum) {
			toast("数量的最大位数为7位");
			return;
		}
		// 用户填写的预订数量，未填写时取提示值
		buynum = numEdit.getText().toString().trim();
		if (buynum == null || TextUtils.isEmpty(buynum)) {
			buynum = numEdit.getHint().toString();
		}
	    // Created before the confirmation, but shown only if the user confirms. Both request
	    // callbacks cancel it.
	    pd = new ProgressDialog(this);
		AndroidUtil.confirmDialog(this, "是否生成预订", new AndroidCallBack.BooleanCallback() {
					@Override
					public void setBoolean(boolean s) {
						if (s) {
							pd.setMessage(getString(R.string.book_submit_load));
							pd.show();
							// buynum is passed from the field, so it carries the value read just
							// above, including the hint fallback.
							doBookSubmit(buynum, phone,name);
						}
					}
				});
		
	}

	/**
	 * 预定提交
	 * */
	private void doBookSubmit(String buynum,String phone,String name) {
		RequestParams params = new RequestParams();
		params.put("method", "saveProductBuyInfo");
		params.put("buynum", buynum);// 购买数量
		params.put("buyyername", name);// 姓名
		params.put("moible", phone);// 联系方式
		params.put("buyinfo", commentEdit.getText().toString());// 备注
		params.put("productId", productId);// 产品ID
		params.put("memberId", DataApplication.getCurrentUser().getUserId());
		DataApplication.getApp().PostData(this, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String s) {
				try {
					// The activity finishes before the success message is shown; the message still
					// uses this activity as its context.
					finish();
					AndroidUtil.Message(BookOrderActivity.this, "预订成功");
				}catch (Exception e) {
					AndroidUtil.Message(BookOrderActivity.this, e.getMessage());
				} finally {
					// The finally block cancels the dialog even if finishing or showing the
					// message throws.
					pd.cancel();
				}
			}

			@Override
			public void onError(String s) {
				pd.cancel();
				AndroidUtil.Message(BookOrderActivity.this, Constant.SUBMIT_ERROR);
			}
		});
	}
}
