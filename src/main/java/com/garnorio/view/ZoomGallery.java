/*
 * Wraps a ViewPager whose adapter creates one ImageView per address on demand and loads it through
 * ImageLoader; pages the pager drops are removed again. The static num follows the shown page
 * through goToPic and the page listener, and every instance shares it. Page changes and taps on an
 * image go to the optional listeners with the page index.
 */
package com.garnorio.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.image.ImageLoader;

import java.util.List;

/**
 * A swipeable row of images, one full page per image address; getLayout gives the view to add.
 */
public class ZoomGallery {

	/**
	 * 当前显示的图片索引, kept by goToPic and by every page change.
	 */
	public static int num = 0;

	private Context context;
	private List<String> images;
	private ViewPager viewPager;
	private OnItemSelectedListener itemSelectedListener;
	private OnScreenClickListener screenClickListener;

	public ZoomGallery(Context context, List<String> images) {
		this.context = context;
		this.images = images;
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new GalleryAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// num is static, so a new gallery starts with whatever value the last one left,
				// until a page is selected or goToPic runs.
				num = position;
				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(position);
				}
			}
		});
	}

	public View getLayout() {
		return viewPager;
	}

	/**
	 * 显示第index张图片
	 */
	public void goToPic(int index) {
		// Jumps without animation. The pager clamps an index outside 0..count−1, but num stores it
		// as given. Setting num here also covers a jump to the page already shown, which the pager
		// does not report.
		viewPager.setCurrentItem(index, false);
		num = index;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	public void setOnClickListener(OnScreenClickListener listener) {
		screenClickListener = listener;
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is the size of the list held by reference.
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The listener field is read at tap time, so a listener set after the page was made
			// still applies; position is fixed for each page view.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (screenClickListener != null) {
						screenClickListener.onScreenClicked(position);
					}
				}
			});
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's object is its view, so the pager matches a child to its page by
			// identity.
			return view == object;
		}
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int screen);
	}

	public interface OnScreenClickListener {
		public void onScreenClicked(int screen);
	}
}
