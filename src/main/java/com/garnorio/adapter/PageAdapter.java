/*
 * Supplies the picture pager. instantiateItem builds a new ImageView for each page, adds it to the
 * container and returns it as the page key, destroyItem removes it again, and isViewFromObject
 * matches the two by identity. titles is read at the same positions as images, so it must be at
 * least as long.
 */
package com.garnorio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnorio.DataApplication;
import com.garnorio.util.ImageFileUtil;
import com.garnorio.util.LoadImage;

import java.util.List;

/**
 * Pager adapter of a product's pictures: one ImageView per image path, loaded from its image
 * address; the title of each picture is its content description.
 */
public class PageAdapter extends PagerAdapter {
	
	private Context context;
	private List<String> images;
	private List<String> titles;
	private LoadImage loadImage;
	
	
	public PageAdapter(Context context,List<String> images,List<String> titles){
		this.context = context;
		this.images = images;
		this.titles = titles;
		loadImage = new LoadImage(context, "lion/images");
	}

	@Override
	public int getCount() {
		return images!=null ? images.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// Centre crop fills the page, cutting off the edges rather than leaving gaps.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setContentDescription(titles.get(position));
		ImageFileUtil.setImage(imageView, images.get(position), loadImage, DataApplication.getApp().getImageHttp(), 480, 240);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because the key that instantiateItem returns is the view itself.
		return view == object;
	}
}
