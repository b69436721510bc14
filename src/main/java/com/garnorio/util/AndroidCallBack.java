package com.garnorio.util;

import java.util.List;
import java.util.Map;

/**
 * android 回调接口集合
 */
public class AndroidCallBack {

	/**
	 * 获取一个是否的信息
	 * 
	 */
	public interface BooleanCallback {
		/**
		 * Delivers a yes/no answer.
		 */
		public void setBoolean(boolean result);
	}

	/**
	 * Same shape as the HttpCallback in com.garnorio.other, but a distinct type; the two are not
	 * interchangeable.
	 */
	public interface HttpCallback {
		public void onBack(String string);

		public void onError(String error);
	}

	/**
	 * 获得一个集合为map 的键值对list
	 * 
	 */
	public interface ListMapCallback {
		public void onResult(List<Map<String, Object>> result);

	}

	/**
	 * Single-string handler, with no error path.
	 */
	public interface OneHandleCallback {
		public void onHandle(String string);
	}

	public interface Responses {
		public void onResult(String result);

	}

	/**
	 * Pairs a list result with a failure message through onExcpetion.
	 */
	public interface TwoHandleCallback {

		public void onOneHandle(List<Map<String, Object>> result);

		public void onExcpetion(String string);
	}

}
