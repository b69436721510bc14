// Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK, a share service that is not rebuilt:
// it only hands out the Platform that a name asks for.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
