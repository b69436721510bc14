// Stands in for ShareSDK's cn.sharesdk.framework.Platform, a share service that is not rebuilt:
// share reaches no network and reports the share action as completed to the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_SHARE = 9;

	private String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// Completes at once, unlike ShareSDK's asynchronous share.
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		public String text;
	}
}
