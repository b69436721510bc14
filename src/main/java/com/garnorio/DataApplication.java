package com.garnorio;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.garnorio.a2b17c9.R;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the logged-in user, the picked city and the calls to the backend.
 */
public class DataApplication extends Application {

	/**
	 * The user starts with every field empty rather than null, so its getters return "" until a
	 * login or a located city fills them.
	 */
	private static DataApplication app;
	private static User user = new User("", "", "", "", "", "", "", "", "", "");

	public static String cityId = "";
	public static String objectId;
	public static int area_current_pos;
	public static int area_type_current;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp() returns null until this line has run.
		app = this;
	}

	public static DataApplication getApp() {
		return app;
	}

	public static User getCurrentUser() {
		return user;
	}

	public static void setUser(User user) {
		DataApplication.user = user;
	}

	public String getDataHttp() {
		// Constant.TEST picks the test data server over the live one; the image server follows the
		// same switch.
		return getString(Constant.TEST ? R.string.test_data_server_url : R.string.data_server_url);
	}

	public String getImageHttp() {
		return getString(Constant.TEST ? R.string.test_image_server_url : R.string.image_server_url);
	}

	/**
	 * GET of the fields; callback as the backend protocol says.
	 */
	public void getDataFun(Context context, RequestParams params, AndroidCallBack.HttpCallback callback) {
		HttpUtil.get(getDataHttp(), params, answer(callback));
	}

	/**
	 * POST of the fields; callback as the backend protocol says.
	 */
	public void PostData(Context context, RequestParams params, AndroidCallBack.HttpCallback callback) {
		HttpUtil.post(getDataHttp(), params, answer(callback));
	}

	/**
	 * onBack gets the whole answer when "success" is true, onError its "msg" when it is false and
	 * Constant.NET_DATA_ERROR when the network fails.
	 */
	private JsonHttpResponseHandler answer(final AndroidCallBack.HttpCallback callback) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// optBoolean gives false when "success" is missing or not a boolean, so such an
				// answer goes to onError. optString gives "" for a missing "msg".
				if (response.optBoolean("success")) {
					callback.onBack(response.toString());
				} else {
					callback.onError(response.optString("msg"));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				callback.onError(Constant.NET_DATA_ERROR);
			}
		};
	}

	/**
	 * The ads of the home banner: title, linkaddress, description and titleimg, the last as a full
	 * image address.
	 */
	public void getHomeAdImage(Context context, RequestParams params, final AndroidCallBack.TwoHandleCallback callback) {
		getDataFun(context, params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String string) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try {
					// A missing or non-array "data" throws, and the caller gets onExcpetion and no
					// list at all, not a partial one.
					JSONArray array = new JSONObject(string).getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ad = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", ad.optString("title"));
						map.put("linkaddress", ad.optString("linkaddress"));
						map.put("description", ad.optString("description"));
						// "titleimg" is a path under the image server; a missing one leaves just
						// the server address.
						map.put("titleimg", getImageHttp() + ad.optString("titleimg"));
						list.add(map);
					}
				} catch (JSONException e) {
					callback.onExcpetion(Constant.NET_DATA_ERROR);
					return;
				}
				callback.onOneHandle(list);
			}

			@Override
			public void onError(String error) {
				callback.onExcpetion(error);
			}
		});
	}

	/**
	 * One map per entry of the arrays at id (ids), id+1 (names), id+2 (activities) and id+3
	 * (icons), keyed by R.array.activity_info; the icon is a Drawable.
	 */
	public List<Map<String, Object>> getUnitList(int id, Context context) {
		Resources res = context.getResources();
		String[] keys = res.getStringArray(R.array.activity_info);
		// The arrays at id+1, id+2 and id+3 are read by the same index as ids, so each must be at
		// least as long as ids.
		String[] ids = res.getStringArray(id);
		String[] names = res.getStringArray(id + 1);
		String[] activitys = res.getStringArray(id + 2);
		TypedArray icons = res.obtainTypedArray(id + 3);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ids.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(keys[0], ids[i]);
			map.put(keys[1], names[i]);
			map.put(keys[2], activitys[i]);
			map.put(keys[3], icons.getDrawable(i));
			list.add(map);
		}
		// The TypedArray is recycled only after every icon has been read out of it.
		icons.recycle();
		return list;
	}
}
