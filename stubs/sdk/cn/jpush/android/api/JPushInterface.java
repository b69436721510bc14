// Stands in for JPush's cn.jpush.android.api.JPushInterface, a push service that is not rebuilt:
// it only remembers whether push is stopped.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

	private static boolean stopped = false;

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void activityStarted(Activity activity) {
	}

	public static void activityStopped(Activity activity) {
	}
}
