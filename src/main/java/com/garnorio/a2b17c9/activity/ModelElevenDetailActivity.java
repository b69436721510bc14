/*
 * Shows one article in a WebView loaded from the data server by the id passed in, and lets the
 * user share it or toggle it as a favourite in a local SQLite store. initData reads the id and
 * title from the intent. onStart opens the database and marks the star icon if the article is
 * already saved. collect() uses that same db handle, which onStop closes, so clicks depend on
 * onStart having run first. Favourites are stored as a group row per type id plus one content row
 * per saved article.
 */
package com.garnorio.a2b17c9.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.business.CollectModel;
import com.garnorio.database.DbDatabaseHelper;
import com.garnorio.util.CollectUtil;
import com.garnorio.util.Constant;
import com.garnorio.util.LocationInfo;
import com.garnorio.util.ThreeShareUtil;

import java.util.List;

/**
 * 行业资讯详情
 */
public class ModelElevenDetailActivity extends BaseActivity {
	private ImageView collectImage,ivShare;

	private String objectId;// 信息Id
	private String name; // 信息标题
	/**
	 * A fixed type id used as the group key for every favourite saved from this screen.
	 */
	private String typeId = "4";// 信息类型Id
	private String typeName = "行业资讯";// 信息类型名称
	private WebView content;
	String url = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_detail);
		initData();
		initView();
	}

	private void initData() {
		objectId = getIntent().getStringExtra("id");
		// Also written to the static DataApplication.objectId field.
		DataApplication.objectId = objectId;
		name = getIntent().getStringExtra("name");

	}

	private void initView() {
		TextView head_tv = (TextView) findViewById(R.id.head_title);
		ivShare = (ImageView) findViewById(R.id.share);
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		collectImage = (ImageView) findViewById(R.id.collect);
		content = (WebView) findViewById(R.id.a_content);
		collectImage.setOnClickListener(click);
		ivShare.setOnClickListener(click);

		 //调用dialog方法
        showProgressDialog();
		head_tv.setText(getStr(R.string.h_consult_detail_home));
		WebSettings webSettings = content.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		content.setWebViewClient(new WebViewClient() {

		    public void onPageFinished(WebView view, String url) {

            	 //关闭dialog方法
            	removeProgressDialog();
            }
        });
		// The URL is built from string resources plus objectId, and the server's page is rendered
		// directly with JavaScript enabled.
		url = getStr(R.string.data_server_url) + "?method=queryArticleDetail" + "&isPage=1" + "&projectId="
				+ getStr(R.string.projec_id) + "&objectId=" + objectId;
		content.loadUrl(url);

	}

	// 按钮单击事件
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect:
				collect();
				break;
			case R.id.share:
				// 分享
				ThreeShareUtil.shareContent(ModelElevenDetailActivity.this, name + ", " + "详情见"
						+ getStr(R.string.app_name) + "客户端：" + DataApplication.getCurrentUser().getShareUrl(),
						LocationInfo.getlatlng(ModelElevenDetailActivity.this),null);
				break;
			}
		}
	};

	private DbDatabaseHelper helper;
	private SQLiteDatabase db;

	protected void onStart() {
		super.onStart();
		helper = new DbDatabaseHelper(ModelElevenDetailActivity.this);
		db = helper.getReadableDatabase();
		// Marks the icon as saved if any stored content row of this type has the same objectId;
		// otherwise the icon keeps its layout default.
		List<CollectModel> _list = CollectUtil.queryContentInfo(db, typeId);
		if (_list.size() > 0) {
			for (int i = 0; i < _list.size(); i++) {
				if (objectId.equals(_list.get(i).getObjectId())) {
					collectImage.setImageResource(R.drawable.xx_ysc);
				}
			}
		} else {
			return;
		}
	}

	// 保存收藏信息
	private void collect() {
		// Ensures a group row exists for this type before any content row is added under it.
		List<CollectModel> list = CollectUtil.queryGroupInfo(db, typeId);
		if (list.size() == 0) {
			CollectModel collectModel = new CollectModel();
			collectModel.setTypeId(typeId);
			collectModel.setTypeName(typeName);
			CollectUtil.addGroupInfo(db, collectModel);
		}

		List<CollectModel> _list = CollectUtil.queryContentInfo(db, typeId);
		CollectModel _collectModel = new CollectModel();
		if (_list.size() == 0) {
			_collectModel.setTypeId(typeId);
			_collectModel.setObjectId(objectId);
			_collectModel.setObjectName(name);
			CollectUtil.addContentInfo(db, _collectModel);
			collectImage.setImageResource(R.drawable.xx_ysc);
			toast("收藏成功!");
		} else if (_list.size() > 0) {
			for (int i = 0; i < _list.size(); i++) {
				// On a match the favourite is removed, and if no content rows of the type remain,
				// the group rows fetched at the start of collect() are deleted too.
				if (objectId.equals(_list.get(i).getObjectId())) {
					CollectUtil.deleteInfoById(db, Constant.TAB_C_CONTENT, _list.get(i).getId());
					collectImage.setImageResource(R.drawable.xx_sc);
					if (CollectUtil.queryContentInfo(db, typeId).size() == 0) {
						for (int j = 0; j < list.size(); j++) {
							if (typeId.equals(list.get(j).getTypeId())) {
								CollectUtil.deleteInfoById(db, Constant.TAB_C_GROUP, list.get(j).getId());
							}
						}
					}
					toast("取消收藏成功!");
					return;
				}
			}
			// No stored row matched this article, so it is added as a new favourite.
			_collectModel.setTypeId(typeId);
			_collectModel.setObjectId(objectId);
			_collectModel.setObjectName(name);
			CollectUtil.addContentInfo(db, _collectModel);
			collectImage.setImageResource(R.drawable.xx_ysc);
			toast("收藏成功!");
		}

	}

	protected void onStop() {
		super.onStop();
		// Closes the handle opened in onStart; the next onStart opens a new one.
		db.close();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
}
