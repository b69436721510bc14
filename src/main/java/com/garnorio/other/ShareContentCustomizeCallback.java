/*
 * Callback that receives a ShareSDK platform together with the share parameters meant for it.
 */
package com.garnorio.other;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
