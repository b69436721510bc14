package com.garnorio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the sideways title row: each map's "title"; the selected title is white on blue,
 * the others dark on the row's background.
 */
public class TitleAdapter extends BaseAdapter {
	
	private List<Map<String,Object>> list;
	private LayoutInflater inflater;
	/**
	 * setSelectItem only stores the position; the rows change on their next getView, for instance
	 * after notifyDataSetChanged.
	 */
	private int selectItem = 0;
	
	
	public TitleAdapter(Context context,List<Map<String,Object>> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// The row is inflated against parent without attaching it, so its layout params apply
			// and the list adds it itself.
			convertView = inflater.inflate(R.layout.horizontal_viewitem, parent, false);
		}
		TextView title = (TextView)convertView.findViewById(R.id.title);
		title.setText((String)list.get(position).get("title"));
		// Both looks are set every time, as rows may be reused.
		if(position == selectItem){
			title.setTextColor(Color.WHITE);
			title.setBackgroundColor(0xFF1E88E5);
		}else{
			title.setTextColor(0xFF333333);
			title.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
