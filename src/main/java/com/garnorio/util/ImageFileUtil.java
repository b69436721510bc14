package com.garnorio.util;

import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows an image of the backend in a view, through a LoadImage cache.
 */
public class ImageFileUtil {

	/**
	 * An empty path leaves the view as it is; else the address is imageHttp + path with the
	 * wanted width and height.
	 */
	public static void setImage(ImageView view, String path, LoadImage loadImage, String imageHttp, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Example: path "a.jpg?id=5", width 100 and height 80 give imageHttp +
		// "a.jpg?id=5&imgwidth=100&imgheight=80".
		loadImage.show(imageHttp + path + "&imgwidth=" + width + "&imgheight=" + height, view);
	}
}
