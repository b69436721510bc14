/*
 * Holds one parsed entry's code, name, icon, type id and whether it is shown, with a getter and a
 * setter for each.
 */
package com.garnorio.base;

/**
 * One entry (fi) of a module in config.xml.
 */
public class BaseFunItem {

	private String code;
	private String name;
	private String icon;
	private String typeId;
	private boolean isShow;

	/**
	 * For filling the entry field by field through the setters; until then the strings stay null
	 * and isShow is false.
	 */
	public BaseFunItem() {
	}

	public BaseFunItem(String code, String name, String icon, String typeId, boolean isShow) {
		this.code = code;
		this.name = name;
		this.icon = icon;
		this.typeId = typeId;
		this.isShow = isShow;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Named setShow because isShow is the getter.
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * The entry as a line of XMLPull's debug dump.
	 */
	@Override
	public String toString() {
		// Null fields print as "null", as string concatenation does.
		return "fi\t\tcode:" + code + "\tname:" + name + "\ticon:" + icon + "\ttypeId:" + typeId + "\tisShow:" + isShow;
	}
}
