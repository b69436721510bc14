/*
 * Shared constants: debug switches, user-facing Chinese messages, the city table name and the keys
 * that mark entries in city lists, and the table and column names of the local collection database
 * used by CollectUtil.
 */
package com.garnorio.util;

public class Constant {
	/**
	 * BaseResource.getResourceIDs checks this before each Log call.
	 */
	public static final Boolean DEBUG = true;
	public static final Boolean TEST = false;

	public static final String DEBUGNAME = "lion";
	public static final String FUNFILE = "config.xml";

	/**
	 * CityUtil stores LOCAL_CITY and HOT_CITY as nameSort keys, marking the current-city entry and
	 * the copied hot-city entries.
	 */
	public static final String LOCAL_CITY = "定位当前城市";
	public static final String HOT_CITY = "热门城市";

	public static final String NOTIFICATIONTITLE = "信息分享";
	public static final boolean SHARECONTENTFIXDIRECTSHARE = false;
	public static final String SHARECONTENTFIXCOMMENT = "我要赞一下";
	public static final String SHARECONTENTFIXHTTP = "http://www.demo-company.example";
	public static final String SHARECONTENTFIXIMAGEPATH = null;

	/**
	 * Name given to the current-city entry when the user has no city; CityUtil still matches rows
	 * against this text.
	 */
	public static final String ADD_LOCAL = "没有获到当前定位";
	public static final String BOOK_CANCELL = "已取消预定单";
	public static final String BOOK_SUCESS = "预定成功";
	public static final String USERINFO = "userinfo";
	public static final String NET_DATA_ERROR = "数据加载失败";
	/* 字母 */
	public static final String[] LETTER_FIRST = { "", "", "定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Table read by CityUtil's city-list queries; its area queries name sys_area directly.
	 */
	public static final String CITYTABLE = "sys_area";

	public final static String HOTCITYFLAG = "1";

	public final static int WHAT_DID_LOAD_DATA      = 0;
	public final static int WHAT_DID_REFRESH        = 1;
	public final static int WHAT_DID_MORE           = 2;
	
	public static final String LOGIN_ERROR = "登录失败!";
	public static final String REGISTER_ERROR = "注册失败!";
	public static final String REGISTER_SUCESS = "注册成功!";


	/* 数据库 */
	public static final String DB_NAME     = "real_estate.db";
	public static final int    DB_VERSION  = 1;
	public static final String _ID         = "_id";
	public static final String C_TYPEID    = "c_typeid";
	public static final String C_TYPENAME  = "c_typename";
	public static final String C_OBJECTID  = "c_objectid";
	public static final String C_OBJECTNAME= "c_objectname";
	/**
	 * C_ID is the key column read by CollectUtil's queries and matched by deleteInfoById; C_TYPEID
	 * links content rows to group rows.
	 */
	public static final String C_ID        = "c_id";
	public static final String TAB_C_GROUP = "tab_c_group";
	public static final String TAB_C_CONTENT = "tab_c_content";
	public static final String C_RELATION  = "c_relation";
	public static final String C_SYMBOL    = "c_symbol";
	public static final String C_REAL      = "c_real";
	
	public static final String SUBMIT_ERROR = "提交失败!";
	public static final String UPDATA_ERROR  = "修改失败!";
	public static final String SUBMIT_SUCESS = "提交成功!";
	
}
