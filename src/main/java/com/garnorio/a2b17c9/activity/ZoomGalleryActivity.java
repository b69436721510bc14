/*
 * Shows a swipeable, zoomable image gallery whose images come from the "images" intent extra, each
 * turned into a sized server URL. It opens at the 1-based "imgPage" extra and keeps lastcount, the
 * "n/total" header and the caption from titleList in step with the gallery. Swipes update that
 * state through the selection listener, and the left and right buttons move one image at a time.
 * The static ZoomGallery.num is shared with the gallery and holds the selected index.
 */
package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.base.BaseActivity;
import com.garnorio.view.ZoomGallery;

import java.util.ArrayList;
import java.util.List;

public class ZoomGalleryActivity extends BaseActivity implements View.OnClickListener {
	private ZoomGallery gallery;
	private ViewGroup layout;
	private List<String> images=null;
	private TextView img_count;
	private ImageView ivBack;
	private Button imageLeft;
	private Button imageRight;
	private TextView imageText;
	private List<String> imagesList;
	private List<String> titleList;
	private int lastcount=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_main);
		layout = (ViewGroup) findViewById(R.id.layout);		
		img_count = (TextView) findViewById(R.id.head_title);
		ivBack=(ImageView)findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		
		imageLeft=(Button)findViewById(R.id.imageLeft);
		imageRight=(Button)findViewById(R.id.imageRight);
		imageText=(TextView)findViewById(R.id.imageText);
		imageLeft.setOnClickListener(this);
		imageRight.setOnClickListener(this);
		
		
		Intent intent=this.getIntent();
		imagesList=intent.getStringArrayListExtra("images");
		titleList=intent.getStringArrayListExtra("titleList");
		
		// images is null at construction, so this always creates a new list that is filled from
		// imagesList in order.
		if (images==null) {
			images=new ArrayList<String>();
		}
		for (int i = 0; i < imagesList.size(); i++) {
			images.add(getImageUrl(imagesList.get(i)));
		}
		//当前索引，未给出页码时从第一张开始
		lastcount=intent.getIntExtra("imgPage", 1)-1;
		gallery = new ZoomGallery(this, images);
		gallery.goToPic(lastcount);
		imageText.setText(titleList.get(lastcount));
		gallery.setOnClickListener(new ZoomGallery.OnScreenClickListener() {
			@Override
			public void onScreenClicked(int screen) {
			}
		});

		// For example, index 2 of five images shows "3/5".
		img_count.setText((lastcount+1) + "/" + images.size());

		gallery.setOnItemSelectedListener(new ZoomGallery.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int screen) {
				// The button handlers read this static index after goToPic to pick the caption and
				// the counter.
				ZoomGallery.num = screen;
				lastcount=screen;
				img_count.setText((screen + 1) + "/" + images.size());
				imageText.setText(titleList.get(screen));
			}
		});

		
		layout.addView(gallery.getLayout());
	}

	/**
	 * The size query is appended to the server image prefix plus the path, so "a.jpg" becomes that
	 * prefix followed by "a.jpg&imgwidth=500&imgheight=300".
	 */
	public String getImageUrl(String strUrl) {
		return DataApplication.getApp().getImageHttp()
		+strUrl+"&imgwidth="+500+"&imgheight="+300;
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeft://上一个
			// Left does nothing at index 0 and right does nothing at the last index, which keeps
			// lastcount within 0 to size-1.
			if (lastcount!=0) {
				gallery.goToPic(--lastcount);
				imageText.setText(titleList.get(ZoomGallery.num));
				img_count.setText((ZoomGallery.num+1) + "/" + images.size());
			}
			break;
		case R.id.imageRight://下一个
			if (lastcount!=(images.size()-1)) {
				gallery.goToPic(++lastcount);
				imageText.setText(titleList.get(ZoomGallery.num));
				img_count.setText((ZoomGallery.num+1) + "/" + images.size());
			}
			break;
		}
	}
}
