/*
 * Holds one city row's five string fields, each with a getter and a setter, plus a copy
 * constructor. CityListAdapter reads nameSort as the section key and cityName as the row text.
 */
package com.garnorio.business;

/**
 * A city of the city list: its name, its section key, its id, its pinyin and its hot-city flag.
 */
public class CityModel {

	private String cityName;
	private String nameSort;
	private String cityID;
	private String cityCode;
	private String dbak;

	public CityModel() {
	}

	/**
	 * Copies the five references, so setters on the copy leave the source untouched.
	 */
	public CityModel(CityModel model) {
		this.cityName = model.cityName;
		this.nameSort = model.nameSort;
		this.cityID = model.cityID;
		this.cityCode = model.cityCode;
		this.dbak = model.dbak;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDbak() {
		return dbak;
	}

	public void setDbak(String dbak) {
		this.dbak = dbak;
	}
}
