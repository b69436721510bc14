/*
 * Binds a list of maps to order rows that show an order number, a name, a quantity and a total
 * price. The constructor loads three format strings once, and getView fills a reused or freshly
 * inflated row from the map at its position. A missing or empty field still gets its label,
 * formatted with an empty string.
 */
package com.garnorio.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class BookQueryAdapter extends BaseAdapter {
	
	private List<Map<String,Object>> list;
	private LayoutInflater inflater;
	
	/**
	 * Format strings for the order-number, quantity and total-price lines, in that order; getView
	 * gives each one argument.
	 */
	String[] itemArray = new String[3];
	/**
	 * 设置数量格式
	 */
	DecimalFormat df = new DecimalFormat("###.00");
	
	
	public BookQueryAdapter(Context context,List<Map<String,Object>> list){
		itemArray[0] = context.getString(R.string.p_mybook_no);
		itemArray[1] = context.getString(R.string.p_mybook_number);
		itemArray[2] = context.getString(R.string.p_mybook_allprice);
		
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list yields no rows instead of failing.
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
			// Inflated only when the list view has no recycled row to give back; all four fields
			// are set below on every call, so text left in a reused row is always overwritten.
			convertView = inflater.inflate(R.layout.book_list_item, null);
		}
		TextView orderNo,name,num,price;
		orderNo = (TextView)convertView.findViewById(R.id.order_no);
		name = (TextView)convertView.findViewById(R.id.name);
		num = (TextView)convertView.findViewById(R.id.num);
		price = (TextView)convertView.findViewById(R.id.price);
		
		Map<String,Object> map = list.get(position);
		
		if(map.get("orderNo")!=null&&!TextUtils.isEmpty(map.get("orderNo").toString())){
			orderNo.setText(String.format(itemArray[0], (String)map.get("orderNo")));
		}else{
			orderNo.setText(String.format(itemArray[0], ""));
		}
		
		if(map.get("name")!=null&&!TextUtils.isEmpty(map.get("name").toString())){
			name.setText((String)map.get("name"));
		}else{
			name.setText("");
		}
		
		if(map.get("buyNum")!=null&&!TextUtils.isEmpty(map.get("buyNum").toString())){
			num.setText(String.format(itemArray[1], (String)map.get("buyNum")));
		}else{
			num.setText(String.format(itemArray[1], ""));
		}
		
		if(map.get("totalPrice")!=null&&!TextUtils.isEmpty(map.get("totalPrice").toString())){
			SpannableString msp = new SpannableString( String.format(itemArray[2], map.get("totalPrice")));
			// The red span starts at offset 4, the length of that label text, and runs to the end,
			// so only what follows the first four characters is coloured.
			msp.setSpan(new ForegroundColorSpan(0xFFFF0000), "总金额:".length(),msp.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			price.setText(msp);
		}else{
			price.setText(String.format(itemArray[2], ""));
		}
		return convertView;
	}
}
