/*
 * Lists the user's saved favourites from the local SQLite database, grouped by type in an
 * expandable list, and opens the matching detail screen when an entry is tapped. The database is
 * opened in onStart and closed in onStop, and onResume, which runs between them, rebuilds
 * groupList and the parallel childList and expands every group. Group clicks are consumed so
 * groups stay expanded, and child clicks route type ids "1" to "4" to three detail activities.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;
import com.garnorio.adapter.MyExpandableListAdapter;
import com.garnorio.base.BaseActivity;
import com.garnorio.business.CollectModel;
import com.garnorio.database.DbDatabaseHelper;
import com.garnorio.util.CollectUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity {
	private ImageView backImage; 
	private TextView tvTitle;
	private ExpandableListView  expandableListView;
	private MyExpandableListAdapter adapter;
	private List<CollectModel> groupList;
	/**
	 * Parallel to groupList: entry i holds the favourites of group i, and is null for a group
	 * whose type id is not "1" to "4".
	 */
	private List<List<CollectModel>> childList;
	private DbDatabaseHelper helper;
	/**
	 * Open only between onStart and onStop; the queries in onResume depend on that window.
	 */
	private SQLiteDatabase db;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);
		initView();
	}
	/**
	 * 初始化UI控件
	 */
	private void initView() {
		backImage = (ImageView)findViewById(R.id.back_btn);
		backImage.setVisibility(View.VISIBLE);
		tvTitle = (TextView)findViewById(R.id.head_title);
		
		
		tvTitle.setText("我的收藏");
		
		expandableListView = (ExpandableListView)findViewById(R.id.expandablelist);		
		expandableListView.setOnGroupClickListener(groupClickListener);
		expandableListView.setOnChildClickListener(childClickListener);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// A new helper and readable database are created on every start, matching the close in
		// onStop.
		helper = new DbDatabaseHelper(this);
		db = helper.getReadableDatabase();
	}
	
	/**
	 * 当恢复的时候，加载收藏列表并展开所有分组
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		String typeId;
		
		// Rebuilt on every resume, so the list picks up database changes made while the screen was
		// away.
		groupList = CollectUtil.queryGroupAllInfo(db);
		
		childList = new ArrayList<List<CollectModel>>();
		for(int i=0;i<groupList.size();i++){
			
			// Stays null for type ids outside "1" to "4"; the null is still added so child indexes
			// keep matching group indexes.
			List<CollectModel> childTemp = null;
			
			typeId = groupList.get(i).getTypeId();
			
			// The four branches do the same work: each queries the rows of this group's type id
			// and copies them into a new list.
			if("1".equals(groupList.get(i).getTypeId())){
				
				childTemp = new ArrayList<CollectModel>();
				
				List<CollectModel> _list =  CollectUtil.queryContentInfo(db, typeId);
				
					for(int j=0;j<_list.size();j++){
						childTemp.add(_list.get(j));
					}
			}else if("2".equals(groupList.get(i).getTypeId())){
				childTemp = new ArrayList<CollectModel>();
				List<CollectModel> _list =  CollectUtil.queryContentInfo(db, typeId);
				for(int j=0;j<_list.size();j++){
					childTemp.add(_list.get(j));
				}
			}else if("3".equals(groupList.get(i).getTypeId())){
				childTemp = new ArrayList<CollectModel>();
				List<CollectModel> _list =  CollectUtil.queryContentInfo(db, typeId);
				for(int j=0;j<_list.size();j++){
					childTemp.add(_list.get(j));
				}
			}else if("4".equals(groupList.get(i).getTypeId())){
				childTemp = new ArrayList<CollectModel>();
				List<CollectModel> _list =  CollectUtil.queryContentInfo(db, typeId);
				for(int j=0;j<_list.size();j++){
					childTemp.add(_list.get(j));
				}
			}
			childList.add(childTemp);
		}
		 adapter = new MyExpandableListAdapter(this, groupList, childList);
		expandableListView.setAdapter(adapter);
		// Right after setAdapter every group is collapsed, so the row count equals the group count
		// and the loop expands each group once.
		int count = expandableListView.getCount();
		  for(int i=0;i<count;i++)
	        {
	            expandableListView.expandGroup(i);
	        }
	}

	@Override
	public void doBack(View view) {
		finish();
	}
	
	ExpandableListView.OnGroupClickListener groupClickListener =  new ExpandableListView.OnGroupClickListener(){

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the click, so the user cannot collapse a group.
			return true; // 拦截分组点击，分组保持展开
		}
	};
	
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				//普通详情
				if("1".equals(childList.get(groupPosition).get(childPosition).getTypeId().toString())){
					String cid = childList.get(groupPosition).get(childPosition).getObjectId().toString();
					Intent intent=new Intent(CollectActivity.this,ModelNineDetailActivity.class);//跳转到详情页面
					intent.putExtra("id", cid);
					startActivity(intent);
				}else if("2".equals(childList.get(groupPosition).get(childPosition).getTypeId().toString())){
					String cid = childList.get(groupPosition).get(childPosition).getObjectId().toString();
					Intent intent=new Intent(CollectActivity.this,ModelTenDetailActivity.class);//跳转到详情页面
					intent.putExtra("id", cid);
					intent.putExtra("typeId", "2");
					startActivity(intent);
				}else if("3".equals(childList.get(groupPosition).get(childPosition).getTypeId().toString())){
					String cid = childList.get(groupPosition).get(childPosition).getObjectId().toString();
					Intent intent=new Intent(CollectActivity.this,ModelTenDetailActivity.class);//跳转到详情页面
					intent.putExtra("id", cid);
					intent.putExtra("typeId", "3");
					startActivity(intent);
				}else if("4".equals(childList.get(groupPosition).get(childPosition).getTypeId().toString())){
					String cid = childList.get(groupPosition).get(childPosition).getObjectId().toString();
					String name = childList.get(groupPosition).get(childPosition).getObjectName().toString();
					startActivity(new Intent(CollectActivity.this,ModelElevenDetailActivity.class).putExtra("id", cid).putExtra("name", name));
				}
			// Returns false whichever branch ran, so the list treats the click as not handled.
			return false;
		}
	};
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the database opened in onStart; the next onStart opens a fresh one before
		// onResume queries it.
		db.close();
	}
	

}
