/*
 * Holds one parsed module with its id, its description and its list of entries. toString joins a
 * header line with one line per entry, each taken from BaseFunItem.toString.
 */
package com.garnorio.base;

import android.content.Context;

import java.util.ArrayList;

/**
 * One module (f) of config.xml: its id, its description and its entries.
 */
public class BaseFunBean {

	private Context context;
	private String id;
	private String des;
	/**
	 * Starts as an empty list, so toString works on a bean built with only a context; the second
	 * constructor and setBaseFunItem replace it, and a null passed there makes toString throw.
	 */
	private ArrayList<BaseFunItem> baseFunItem = new ArrayList<BaseFunItem>();

	public BaseFunBean(Context context) {
		this.context = context;
	}

	public BaseFunBean(Context context, String id, String des, ArrayList<BaseFunItem> baseFunItem) {
		this.context = context;
		this.id = id;
		this.des = des;
		this.baseFunItem = baseFunItem;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public ArrayList<BaseFunItem> getBaseFunItem() {
		return baseFunItem;
	}

	public void setBaseFunItem(ArrayList<BaseFunItem> baseFunItem) {
		this.baseFunItem = baseFunItem;
	}

	/**
	 * The module and its entries as lines of XMLPull's debug dump.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append("\n\tf\t\tid:").append(id).append("\tdes:").append(des);
		for (int i = 0; i < baseFunItem.size(); i++) {
			text.append("\n\t\t").append(baseFunItem.get(i).toString());
		}
		return text.toString();
	}
}
