/*
 * Feeds an ExpandableListView from two parallel lists: groups holds one CollectModel per group,
 * and children holds, at the same index, that group's items or null. Group and child views are
 * inflated once and reused, showing the type name and the object name. Ids are plain positions and
 * hasStableIds is false, so the list does not track items across data changes.
 */
package com.garnorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;
import com.garnorio.business.CollectModel;

import java.util.List;

/**
 * 我的收藏: the favourite groups by type name, each with its items by object name; a group whose
 * child list is null has no items.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	
	private List<CollectModel> groups;
	/**
	 * Must have one entry per group, in group order; children.get is called with group positions
	 * and no bounds check.
	 */
	private List<List<CollectModel>> children;
	private LayoutInflater inflater;
	
	
	public MyExpandableListAdapter(Context context,List<CollectModel> groups,List<List<CollectModel>> children){
		this.groups = groups;
		this.children = children;
		inflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return groups!=null ? groups.size() : 0;
	}

	public int getChildrenCount(int groupPosition) {
		List<CollectModel> child = children.get(groupPosition);
		// A null child list reports zero items, so the list never asks getChild for that group.
		return child!=null ? child.size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Expects a non-null child list; the zero count from getChildrenCount keeps the list from
		// calling this for a group with no items.
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_collect_group, null);
		}
		TextView groupName = (TextView)convertView.findViewById(R.id.collect_group);
		groupName.setText(groups.get(groupPosition).getTypeName());
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_collect_item, null);
		}
		TextView itemName = (TextView)convertView.findViewById(R.id.mc_item_tv);
		itemName.setText(children.get(groupPosition).get(childPosition).getObjectName());
		return convertView;
	}

	/**
	 * Items must be selectable, or the list sends no child clicks.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
