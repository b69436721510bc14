/*
 * Holds one user's login fields, the located city, the picked city and a share address as plain
 * strings, all filled in one go by the constructor. The login fields and the located city can only
 * be read after construction. clearUserInfo blanks the login, while the picked city and the share
 * address have setters, so they can change without a new login.
 */
package com.garnorio;

/**
 * The person using the app: the login and the located and picked city.
 */
public class User {

	private String userName;
	private String otherName;
	private String userId;
	/**
	 * No getter reads the password back; this class only stores it and blanks it in clearUserInfo.
	 */
	private String userPass;
	private String userType;
	private String cityName;
	private String cityDcode;
	private String selectCityName;
	private String selectCityDcode;
	private String shareUrl;

	/**
	 * Takes every field in this exact order; DataApplication's starting user passes ten empty
	 * strings, so its getters give "" rather than null before any login.
	 */
	public User(String userName, String otherName, String userId, String userPass, String userType,
			String cityName, String cityDcode, String selectCityName, String selectCityDcode, String shareUrl) {
		this.userName = userName;
		this.otherName = otherName;
		this.userId = userId;
		this.userPass = userPass;
		this.userType = userType;
		this.cityName = cityName;
		this.cityDcode = cityDcode;
		this.selectCityName = selectCityName;
		this.selectCityDcode = selectCityDcode;
		this.shareUrl = shareUrl;
	}

	/**
	 * Empties the login; the city fields and the share address stay.
	 */
	public void clearUserInfo() {
		userName = "";
		otherName = "";
		userId = "";
		userPass = "";
		userType = "";
	}

	public String getUserName() {
		return userName;
	}

	public String getOtherName() {
		return otherName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityDcode() {
		return cityDcode;
	}

	public String getSelectCityName() {
		return selectCityName;
	}

	public void setSelectCityName(String selectCityName) {
		this.selectCityName = selectCityName;
	}

	public String getSelectCityDcode() {
		return selectCityDcode;
	}

	public void setSelectCityDcode(String selectCityDcode) {
		this.selectCityDcode = selectCityDcode;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
