/*
 * Lets the user pick a city from a list with sticky letter headers, filter it through a search
 * box, or jump to a section from a side letter index. init loads the full list from CityUtil, and
 * each text change or search-icon tap replaces mCityNames with CityUtil's search result and builds
 * a new adapter. A translucent overlay TextView added straight to the window shows the touched
 * section and is hidden 1.5 seconds later by OverlayThread through the handler; onDestroy removes
 * it from the window. Choosing a city writes its id, code and shortened name into global app state
 * and returns RESULT_OK.
 */
package com.garnorio.a2b17c9.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.CityListAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.business.CityModel;
import com.garnorio.util.CityUtil;
import com.garnorio.util.Constant;
import com.garnorio.view.LetterListView;

import java.util.ArrayList;
import java.util.List;

public class CityActivtiy extends BaseActivity {

	/**
	 * Holds the list currently shown; every search replaces it with the search result.
	 */
	private ArrayList<CityModel> mCityNames;
	
	private StickyListHeadersListView mCityList;
	// 字母提示textView(放大)
	private TextView overlay;
	private LetterListView letterListView;
	/**
	 * A single Runnable instance is reused so removeCallbacks can drop the pending hide before a
	 * new one is posted.
	 */
	private OverlayThread overlayThread;
	private Handler handler;
	/**
	 * Always a CityListAdapter when set through setAdapter, which the letter listener relies on
	 * when it casts it.
	 */
	private BaseAdapter adapter;
	WindowManager windowManager;
	ProgressDialog dialog;
	private EditText searchInfoText;
	private ImageView searchGo;
	boolean isclickAp = false;
	// 搜索框查询内容
	String searchText = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		// initView must come first because init attaches listeners to mCityList and
		// letterListView, which initView looks up.
		initView();
		init();
	}

	private void init() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据加载中...");
		mCityNames = CityUtil.getCityNames(this);
		searchInfoText = (EditText)findViewById(R.id.search_et);
		searchGo = (ImageView) findViewById(R.id.search_iv);
		searchInfoText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke queries again and rebuilds the adapter, so the list follows the
				// text as it is typed.
				searchCity();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchGo.setOnClickListener(click);
		
		initOverlay();
		handler = new Handler();
		overlayThread = new OverlayThread();
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mCityList.setOnItemClickListener(new CityListOnItemClick());
		setAdapter(mCityNames);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.search_iv:
				searchCity();
				break;
			}
		}

	};

	/**
	 * 搜索城市方法
	 */
	private void searchCity() {
		searchText = searchInfoText.getText().toString(); 
		// When the search result is null, setAdapter ignores it and the previous adapter stays on
		// screen while mCityNames holds null.
		mCityNames = CityUtil.getSearchCityName(this , searchText);
		setAdapter(mCityNames);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		headTitle.setText(getStr(R.string.city_change));
		mCityList = (StickyListHeadersListView) findViewById(R.id.city_list);
		letterListView = (LetterListView) findViewById(R.id.cityLetterListView);
		mCityList.setCacheColorHint(Color.TRANSPARENT);
		mCityList.setDivider(getResources().getDrawable(R.drawable.h_dot));//列表分割线

		// 设置fastcroll =false防止粘附乱跳
		mCityList.setFastScrollEnabled(false);
	}

	private void setAdapter(List<CityModel> list) {
		// A null list leaves the current adapter in place instead of clearing the view.
		if (list != null) {
			adapter = new CityListAdapter(this, list);
			mCityList.setAdapter(adapter);	
			adapter.notifyDataSetChanged();
		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay,null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so it floats above the list without
		// taking key focus or intercepting touches meant for the list and the letter index.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The view stays attached to the window until onDestroy removes it; without that removal
		// the window would still hold it after the activity ends.
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entry in the adapter's index are ignored, so the overlay is neither
			// shown nor moved for them.
			if (((CityListAdapter) adapter).getAlphaIndexer().get(s) != null) {
				int position = ((CityListAdapter) adapter).getAlphaIndexer().get(
						s);
				// The target row is placed with its top 52 pixels above the top of the list.
				mCityList.setSelectionFromTop(position, -52);
				// The overlay label is read from getSections using the same row position the index
				// returned.
				String prompt = ((CityListAdapter) adapter).getSections()[position];
				// Index 3 of LETTER_FIRST marks the hot-city section and index 2 the located-city
				// section; each gets a readable label in place of its letter.
				if(prompt.equals(Constant.LETTER_FIRST[3])) {
					prompt = Constant.HOT_CITY;
				}
				if(prompt.equals(Constant.LETTER_FIRST[2])) {
					prompt = Constant.LOCAL_CITY;
				}
				overlay.setText(prompt);
				
				overlay.setVisibility(View.VISIBLE);
				// Dropping the pending hide before posting a new one keeps the overlay visible
				// until 1.5 seconds after the last letter change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	protected void onDestroy() {
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

	
	class CityListOnItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			CityModel cityModel = (CityModel) mCityList.getAdapter().getItem(pos);
			// Rows whose name equals Constant.ADD_LOCAL are refused with a toast and the screen
			// stays open.
			if(cityModel.getCityName().equals(Constant.ADD_LOCAL))
			{
				toast("没有选择区域");
			}
			else
			{
				DataApplication.cityId = cityModel.getCityID();
				DataApplication.getCurrentUser().setSelectCityDcode(cityModel.getCityCode());
				// 把全局城市变量的名称变为选择城市
				DataApplication.getCurrentUser().setSelectCityName(cityModel.getCityName().substring(0, Math.min(2, cityModel.getCityName().length())));
				// RESULT_OK tells the caller that a city was chosen and the global selection
				// changed.
				setResult(RESULT_OK);
				finish();
			}
		}
		
	}

	@Override
	public void doBack(View view) {
		finish();
	}
}
