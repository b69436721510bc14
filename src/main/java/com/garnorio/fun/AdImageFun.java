/*
 * Runs a looping ad banner on a Gallery with a row of dot indicators. The constructor attaches an
 * adapter to the static ad list, asks the server for ads and starts a single-thread schedule.
 * Every 4 seconds that schedule posts the next position to a Handler, which moves the selection.
 * The adapter reports Integer.MAX_VALUE items and maps each position back by modulo, so the banner
 * wraps around. Touch scrolling clears the shared task's flag, and a 5 second countdown sets it
 * again; stopRunable ends the schedule.
 */
package com.garnorio.fun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.asynchttp.RequestParams;
import com.android.image.ImageLoader;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdImageFun 
{
	Context context;
	Intent adIntent;
	ProgressDialog  dialog = null;
	HomeImageAdapter imageAdapter;
	
	int screenWidth;
	int screenHeigth;
	/**
	 * Index of the dot that currently has the highlighted background; changePointView reads it and
	 * moves it.
	 */
	int position=0;
	LinearLayout pointLinear;
	/**
	 * Static so the static gallery class can pause and resume it; each startRunable call replaces
	 * it.
	 */
	static ViewpagerTask timeTask = null;
	/**
	 * Ad maps shared by every instance and by the gallery class; the server reply replaces the
	 * whole list.
	 */
	static List<Map<String,Object>> AdImageList = new ArrayList<Map<String,Object>>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ScheduledExecutorService scheduledExecutorService;
	IndexImageGallery imagesGa;
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates this object; the scheduler thread reaches the view only through it.
	 */
	final Handler autoGalleryHandler = new Handler()
	{
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
            	imagesGa.setSelection((msg.getData().getInt("pos")));
            	break;
            }
        }
	};
		
	public AdImageFun(Context context,IndexImageGallery imagesGa,LinearLayout pointLinear,
			final Intent adIntent,Bitmap adImage)
	{
		this.context=context;
		this.imagesGa=imagesGa;
		this.pointLinear=pointLinear;
		this.adIntent=adIntent;
		
		initData();
		getHomeAdImage();
		startRunable();
	}
	
	private void initData()
	{
		DisplayMetrics dm = new DisplayMetrics();
		screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		// Banner height is half the screen width, so a screen 1080 pixels wide gives 540.
		screenHeigth=screenWidth/2;
		
		dialog = new ProgressDialog(context);
	    dialog.setMessage(context.getString(R.string.loading));
	    
	    // One empty entry keeps the modulo in the adapter from dividing by zero before data
	    // arrives; a list that an earlier instance filled needs none.
	    if (AdImageList.isEmpty()) AdImageList.add(new HashMap<String, Object>());
	    
		imageAdapter = new HomeImageAdapter(context, AdImageList);
		imagesGa.setAdapter(imageAdapter);
		imagesGa.setOnItemClickListener(new AdvertisementOnItemClickListener(context));
	}
	
	public void startRunable() 
	{
	    timeTask = new ViewpagerTask();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 second, then every 4 seconds at a fixed rate.
		scheduledExecutorService.scheduleAtFixedRate(timeTask, 1, 4, TimeUnit.SECONDS);
	}

	/** Ends the auto-advance for good, when the screen holding the banner goes. */
	public void stopRunable() 
	{
		scheduledExecutorService.shutdown();
	}
	
	public void changePointView(int cur) 
	{
		// Moving from 0 to 2 gives dot 0 the hd background and dot 2 the bd background; the index
		// changes only when both dots exist, so a call made before the dots are built does
		// nothing.
		View view = pointLinear.getChildAt(position);
		View curView = pointLinear.getChildAt(cur);

		if (view != null&&curView!=null) 
		{
			view.setBackgroundResource(R.drawable.sy_banner_hd);
			curView.setBackgroundResource(R.drawable.sy_banner_bd);
			position = cur;
		}
	}
		
	class AdvertisementOnItemClickListener implements AdapterView.OnItemClickListener 
	{
		private Context context;
			
		public AdvertisementOnItemClickListener(Context context)
		{
			this.context=context;
		}
			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			try 
			{	            
				// The clicked position picks the ad; titles over 8 characters are cut to 8 and
				// given "...".
				String title=(String)AdImageList.get(position % AdImageList.size()).get("title");
				if(title.length()>8)
				{
					title=title.substring(0, 8)+"...";
				}
				// Puts the shortened title, the link address as url and the description into
				// adIntent and starts it; any exception on the way, such as a null title, is
				// logged and nothing starts.
				adIntent.putExtra("title", title);
				adIntent.putExtra("url", (String)AdImageList.get(position % AdImageList.size()).get("linkaddress"));
	            adIntent.putExtra("description", (String)AdImageList.get(position % AdImageList.size()).get("description"));
	            context.startActivity(adIntent);
			}
			catch (Exception e) 
			{
				AndroidUtil.Log(e);
			}
		  }
		}
		
	public class HomeImageAdapter extends BaseAdapter 
	{
		List<Map<String, Object>> imageList;
		Context context;
			
		public HomeImageAdapter(Context context,List<Map<String, Object>> imageList)
		{
			this.imageList = imageList;
			this.context = context;
		 }			
			
		public int getCount() {
			// A near-endless count lets the gallery keep scrolling in both directions, and every
			// position is wrapped onto the real list by modulo.
			return Integer.MAX_VALUE;
		}
			
	    public Object getItem(int position) {
			return imageList.get(position % imageList.size());
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			Gallery.LayoutParams layoutParams;
	
			try
			{
			if (view == null) 
			{
				view = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
				layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.MATCH_PARENT); 
				view.setLayoutParams(layoutParams);
			}
		
			TextView textView = (TextView)view.findViewById(R.id.gallery_text);
			ImageView imageView ;
			if (AdImageList.size() != 0)
			{
				// With 3 ads, position 7 shows ad 7 % 3 = 1; the default banner drawable stays
				// until the loader replaces it with the titleimg picture, and the dots follow the
				// item just bound.
				String title=(String)AdImageList.get(position % AdImageList.size()).get("title");
				
				textView.setText(title);
				imageView  = (ImageView)view.findViewById(R.id.gallery_image);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.banner);
				imageLoader.displayImage(AdImageList.get(position % AdImageList.size()).get("titleimg").toString(), imageView);
				changePointView(position % AdImageList.size());	
			} 
			else 
			{
				imageView  = (ImageView)view.findViewById(R.id.gallery_image);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.banner);
			}
			}
			catch(Exception e){}
			
			
			// Any failure while binding is ignored, and the view is returned as far as it was
			// filled.
			return view;
	   }
		}

	/**
	 * Static so a layout can inflate it by class name; its constructors only pass through to
	 * Gallery.
	 */
	public static class IndexImageGallery extends Gallery 
	{
		public IndexImageGallery(Context context) 
		{
	    	super(context);
	    }

	    public IndexImageGallery(Context context, AttributeSet attrs) 
	    {
	    	super(context, attrs);
	    	
	    }

	    public IndexImageGallery(Context context, AttributeSet attrs, int defStyle) 
	    {
	    	super(context, attrs, defStyle);
	    }
	    /**
	     * Counts 5 seconds after touch input; on finish it turns auto-advance back on and marks
	     * that no countdown is running, and its ticks do nothing.
	     */
	    class LooperCountDown extends CountDownTimer 
	    {  
	    	public LooperCountDown(long millisInFuture, long countDownInterval) 
	    	{  
	    		super(millisInFuture,countDownInterval);  
	    	}
	    
	    	@Override
	    	public void onFinish() 
	    	{  
	    		timeTask.timeCondition=true;
	    		isFling=false;
	    	}  
	    
	    	@Override  
	    	public void onTick(long millisUntilFinished) 
	    	{               
	    	}  
	    }  
	    
	    private CountDownTimer countDown;
	    private boolean isFling=false;
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	    {
	    	if(isFling)
	    	{
	    		// A running countdown is dropped, so the 5 second pause restarts from this fling.
	    		countDown.cancel();
	    		isFling=false;
	    	}
     		countDown=new LooperCountDown(5000, 1000);
     		countDown.start();
     		isFling=true;
	        int kEvent;
	        if (isScrollingLeft(e1, e2)) 
	        {
	            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
	        }
	        else 
	        {
	            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
	        }
	        // Turns the fling into one key press, so the gallery moves a single item; a finger
	        // moving right gives DPAD_LEFT, the previous item.
	        onKeyDown(kEvent, null);
	        
	        if(getSelectedItemPosition()==0)
	        {
	        	// At position 0 it jumps to the list size, which is the same ad by modulo (3 for
	        	// three ads), so moves to the left can go on.
	        	setSelection(AdImageList.size());
	        }
	        
	        return true;
	    }

	    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) 
	    {
	        return e2.getX() > e1.getX();
	    }
	    
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
	    {
	         // Touch scrolling pauses auto-advance; the 5 second timer resumes it, and a fling
	         // restarts that timer.
	         timeTask.timeCondition=false;
	         // Only one countdown starts per run of scroll events, so repeated events don't stack
	         // timers.
	         if(!isFling)
	         {
	        	 countDown=new LooperCountDown(5000, 1000);
	        	 countDown.start();
	        	 isFling=true;
	         }
	        return super.onScroll(e1, e2, distanceX, distanceY);
	    }
	}		
	
	class ViewpagerTask implements Runnable 
	{
     /**
      * Volatile because the touch handlers write it on the UI thread while the scheduler thread
      * reads it.
      */
     public volatile boolean timeCondition = true;
     @Override
     public void run() {
         if(timeCondition)
         {
	         try
	         {
		         // Asks for the item one past the current selection; the handler applies it,
		         // because this thread doesn't touch views.
		         int nextPosition=(imagesGa.getSelectedItemPosition()+1);
		          Message msg = new Message();
		          Bundle data = new Bundle();
		          data.putInt("pos", nextPosition);
		          msg.setData(data);
		          msg.what = 1;
		          autoGalleryHandler.sendMessage(msg);
	         }catch (Exception e) 
	         {
	        	 // Catching here keeps the schedule going, since scheduleAtFixedRate stops all
	        	 // later runs once a run throws.
	        	 e.printStackTrace();
			 }
         }
     }
	}
	
	private void getHomeAdImage()
	{
		RequestParams params = new RequestParams();
		params.put("method", "queryAdvertisments");
		params.put("position", "1");
		DataApplication.getApp().getHomeAdImage(context, params, new AndroidCallBack.TwoHandleCallback() {
			
			@Override
			public void onOneHandle(List<Map<String, Object>> list) {
				// A null reply keeps the current list, and only a non-empty list rebuilds the
				// dots; the dialog is cancelled either way.
				if(list!=null) AdImageList = list;
				if(AdImageList!=null&&AdImageList.size()>0) updataView();
					dialog.cancel();
			}
			
			@Override
			public void onExcpetion(String msg) {
				dialog.cancel();
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	 protected void updataView() {
		 
		 ((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				
				imageAdapter.notifyDataSetChanged();
				pointLinear.removeAllViews();
				// Builds one dot per ad, each with a 10 pixel right margin, and gives only the
				// first the bd background.
				for(int i=0;i<AdImageList.size();i++)
				{
					ImageView pointView = new ImageView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					pointView.setLayoutParams(lp);
					if (i == 0) 
					{
						pointView.setBackgroundResource(R.drawable.sy_banner_bd);
					}
					else
					{
						pointView.setBackgroundResource(R.drawable.sy_banner_hd);
					}
					pointLinear.addView(pointView);
				}
			}
		});
	 }
	}
