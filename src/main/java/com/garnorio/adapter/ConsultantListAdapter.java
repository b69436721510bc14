/*
 * Lists consultant entries, each with a logo image, a title and a publish time read from a map.
 * Every row shares one LoadImage built from the context and a relative image path. A publish time
 * longer than 19 characters is cut to its first 19.
 */
package com.garnorio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.util.ImageFileUtil;
import com.garnorio.util.LoadImage;

import java.util.List;
import java.util.Map;

public class ConsultantListAdapter extends BaseAdapter{
	
	private List<Map<String,Object>> list;
	private LayoutInflater inflater;
	private LoadImage loadImage;
	
	
	public ConsultantListAdapter(Context context,List<Map<String,Object>> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Created once per adapter, so every row goes through the same image loader.
		loadImage = new LoadImage(context, "lion/images");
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.consult_list_item, null);
		}
		ImageView company_icon;
		TextView company_name,company_intro;
		company_icon = (ImageView)convertView.findViewById(R.id.company_logo_iv);
		company_name = (TextView)convertView.findViewById(R.id.company_name_tv);
		company_intro = (TextView)convertView.findViewById(R.id.company_intro_tv);
		Map<String,Object> map = list.get(position);
		String strUrl = (String)map.get("img");
		// Hands the row's img value, the app's image host and a 100 by 100 size to ImageFileUtil,
		// which sets the icon.
		ImageFileUtil.setImage(company_icon, strUrl, loadImage, DataApplication.getApp().getImageHttp(), 100, 100);
		company_name.setText((String)map.get("title"));
		String date = (String)map.get("pubdate");
		// A 23-character value keeps its first 19; a null, empty or shorter value is shown
		// unchanged.
		if(!"".equals(date)&&!TextUtils.isEmpty(date)&&date.length()>19){
			date = date.substring(0,19);
			company_intro.setText(date);
		}else{
			company_intro.setText(date);
		}
		return convertView;
	}
}
