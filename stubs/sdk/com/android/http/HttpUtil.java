// Replaces the app's old com.android.http.HttpUtil: GET and POST of form fields, handed to
// android-async-http 1.4.9's AsyncHttpClient, with the answer given to a
// com.android.asynchttp.JsonHttpResponseHandler on the main thread.
package com.android.http;

import android.os.Looper;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
		String fullUrl = AsyncHttpClient.getUrlWithQueryString(true, url, params);
		handler.onStart(fullUrl);
		client.get(url, params, answer(fullUrl, handler));
	}

	public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
		String fullUrl = AsyncHttpClient.getUrlWithQueryString(true, url, params);
		handler.onStart(fullUrl);
		client.post(url, params, answer(fullUrl, handler));
	}

	/**
	 * onSuccess with the answer's JSON object, or onFailure for a network error, an HTTP error or
	 * an answer that is not a JSON object; then onFinish.
	 */
	private static AsyncHttpResponseHandler answer(final String fullUrl, final JsonHttpResponseHandler handler) {
		return new AsyncHttpResponseHandler(Looper.getMainLooper()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject json;
				try {
					json = new JSONObject(TextHttpResponseHandler.getResponseString(body, getCharset()));
				} catch (JSONException e) {
					handler.onFailure(e);
					handler.onFinish(fullUrl);
					return;
				}
				handler.onSuccess(json);
				handler.onFinish(fullUrl);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				handler.onFailure(error);
				handler.onFinish(fullUrl);
			}
		};
	}
}
