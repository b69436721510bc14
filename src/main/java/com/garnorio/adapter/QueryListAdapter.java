package com.garnorio.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Search results, in the same rows as the company list.
 */
public class QueryListAdapter extends CompanyListAdapter{

	public QueryListAdapter(Context context,List<Map<String,Object>> list){
		// Nothing is overridden, so search rows look and load exactly like company rows.
		super(context, list);
	}
}
