// Replaces the app's old com.android.asynchttp.RequestParams: the form fields of a request, built
// on android-async-http 1.4.9's RequestParams, whose put(String, String) sends nothing for a null
// value.
package com.android.asynchttp;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
