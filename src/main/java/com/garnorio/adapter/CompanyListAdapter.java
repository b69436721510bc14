/*
 * Binds a list of maps to rows of R.layout.product_list_item, reusing recycled rows and looking up
 * their three views on each call. Each row's image path goes to ImageFileUtil.setImage together
 * with the image server address from DataApplication and the adapter's single LoadImage, with a
 * requested size of 100 by 100.
 */
package com.garnorio.adapter;

import android.content.Context;
import android.text.Html;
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

/**
 * List adapter for companies, products and articles: the image of "img", the "name", and
 * "aboutWe" as plain text (HTML tags dropped); images are cached under "lion/images".
 */
public class CompanyListAdapter extends BaseAdapter{
	
	private List<Map<String,Object>> list;
	private LayoutInflater inflater;
	private LoadImage loadImage;
	
	
	public CompanyListAdapter(Context context,List<Map<String,Object>> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
		// One loader per adapter, shared by every row it binds.
		loadImage = new LoadImage(context, "lion/images");
	}

	public int getCount() {
		// A null list gives zero rows, so the list never asks for items.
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
			convertView = inflater.inflate(R.layout.product_list_item, null);
		}
		ImageView company_icon;
		TextView company_name,company_intro;
		company_icon = (ImageView)convertView.findViewById(R.id.company_logo_iv);
		company_name = (TextView)convertView.findViewById(R.id.company_name_tv);
		company_intro = (TextView)convertView.findViewById(R.id.company_intro_tv);
		Map<String,Object> map = list.get(position);
		ImageFileUtil.setImage(company_icon, (String)map.get("img"), loadImage, DataApplication.getApp().getImageHttp(), 100, 100);
		company_name.setText((String)map.get("name"));
		// Html.fromHtml turns tags and entities into text; trim removes the blank space left at
		// the ends, such as the newlines that block tags produce.
		company_intro.setText(Html.fromHtml((String)map.get("aboutWe")).toString().trim());
		return convertView;
	}
}
