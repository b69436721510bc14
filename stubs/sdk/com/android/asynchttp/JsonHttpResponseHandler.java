// Replaces the app's old com.android.asynchttp.JsonHttpResponseHandler: the callbacks that
// com.android.http.HttpUtil calls on the main thread, each doing nothing unless overridden.
package com.android.asynchttp;

import org.json.JSONObject;

public class JsonHttpResponseHandler {

	public void onStart(String url) {
	}

	public void onSuccess(JSONObject response) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFinish(String url) {
	}
}
