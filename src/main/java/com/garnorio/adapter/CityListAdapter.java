package com.garnorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;
import com.garnorio.business.CityModel;
import com.garnorio.util.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * City list with a section header on the first row of each section. The section key is
 * Constant.LETTER_FIRST[2] for the located city, [3] for the hot cities and the first letter for
 * the rest; the header shows the full words for the first two.
 */
public class CityListAdapter extends BaseAdapter {
	
	private List<CityModel> list;
	private LayoutInflater inflater;
	/**
	 * Section key to the position of its first row.
	 */
	private Map<String,Integer> alphaIndexer;
	/**
	 * The section key at each section's first position, null at the other positions.
	 */
	private String[] sections;
	
	
	public CityListAdapter(Context context,List<CityModel> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<String,Integer>();
		// sections has one slot per row, and getView reads it by position, so the list must not
		// grow after construction.
		sections = new String[list.size()];
		for(int i=0;i<list.size();i++){
			String key = getKey(list.get(i));
			String previousKey = i>0 ? getKey(list.get(i-1)) : null;
			// A section starts where the key differs from the row before, so the list must keep
			// each key's rows together. Example: keys A, A, B give sections [A, null, B] and
			// alphaIndexer {A=0, B=2}.
			if(!key.equals(previousKey)){
				alphaIndexer.put(key, i);
				sections[i] = key;
			}
		}
	}

	private String getKey(CityModel city){
		String nameSort = city.getNameSort();
		if(Constant.LOCAL_CITY.equals(nameSort)){
			return Constant.LETTER_FIRST[2];
		}
		if(Constant.HOT_CITY.equals(nameSort)){
			return Constant.LETTER_FIRST[3];
		}
		return nameSort;
	}

	public Map<String,Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	public String[] getSections() {
		return sections;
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
			convertView = inflater.inflate(R.layout.city_list_item, null);
		}
		TextView alpha = (TextView)convertView.findViewById(R.id.alpha);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		CityModel city = list.get(position);
		name.setText(city.getCityName());
		// Only a section's first row shows the header; recycled rows hide it again.
		if(sections[position] != null){
			String header = sections[position];
			if(Constant.LETTER_FIRST[2].equals(header)){
				header = Constant.LOCAL_CITY;
			}else if(Constant.LETTER_FIRST[3].equals(header)){
				header = Constant.HOT_CITY;
			}
			alpha.setText(header);
			alpha.setVisibility(View.VISIBLE);
		}else{
			alpha.setVisibility(View.GONE);
		}
		return convertView;
	}
}
