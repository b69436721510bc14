/*
 * Lists companies with a name, a price and an introduction, filling reused row views from maps.
 * The price is rounded to two decimals and put into a resource format string, with a fixed
 * placeholder when it is absent.
 */
package com.garnorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CompanyDetailListAdapter extends BaseAdapter{
	
	private List<Map<String,Object>> list;
	private LayoutInflater inflater;
	/**
	 * Format string loaded once from resources; it takes either the price text or the placeholder.
	 */
	private String priceValue;
	
	
	public CompanyDetailListAdapter(Context context,List<Map<String,Object>> list){
		priceValue = context.getString(R.string.h_company_detail_price_value);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.product_detail_list_item, null);
		}
		TextView company_name,company_price,company_intro;
		company_name = (TextView)convertView.findViewById(R.id.company_name_tv);
		company_price = (TextView)convertView.findViewById(R.id.company_price);
		company_intro = (TextView)convertView.findViewById(R.id.company_intro_tv);
		Map<String,Object> map = list.get(position);
		company_name.setText((String)map.get("name"));
		// String.valueOf turns a null into the text "null", so the condition below tests the raw
		// value for null first.
		String map_price = String.valueOf(map.get("price"));
		if(map.get("price")!=null&&!"".equals(map_price)){
			// Rounds half up to two places: "12.345" becomes "12.35" and "5" becomes "5.00".
			company_price.setText(String.format(priceValue, (new BigDecimal(map_price).setScale(2,BigDecimal.ROUND_HALF_UP).toString())));
		}else{
			company_price.setText(String.format(priceValue, "暂无"));
		}
		company_intro.setText((String)map.get("introduction"));
		return convertView;
	}
}
