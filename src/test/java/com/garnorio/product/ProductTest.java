/*
 * Tests the product list ModelTenActivity, the product detail ModelTenDetailActivity and its buy
 * button; BookingTest reuses the static helpers. A row is read by joining the text of every
 * TextView in its view. Gestures are sent as MotionEvents with timed moves so that the list's
 * pull-to-refresh and load-more react. Tests that edit serverData restore it in finally.
 */
package com.garnorio.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.LoginActivtiy;
import com.garnorio.a2b17c9.activity.ModelTenActivity;
import com.garnorio.a2b17c9.activity.ModelTenDetailActivity;
import com.garnorio.a2b17c9.activity.QueryActivtity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The product list, the product's detail and its 马上预约 button. */
public class ProductTest extends ScreenTest {

	/**
	 * Resets the shared user before each test, since the buy test logs one in.
	 */
	@Before
	public void loggedOut() {
		DataApplication.setUser(new User("", "", "", "", "", "", "", "", "", ""));
	}

	/** Rows of a list without its headers and footers. */
	static int rows(ListView list) {
		// The cast expects the list's adapter wrapped for headers or footers; the wrapped count
		// leaves those out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of row i (headers not counted), joined by "|". */
	static String row(ListView list, int i) {
		StringBuilder texts = new StringBuilder();
		// The header count is added so that i = 0 is the first data row.
		collect(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), texts);
		return texts.toString();
	}

	/**
	 * Depth first: each TextView adds its text and a '|', a group is walked child by child, other
	 * views add nothing; a row with a name and a summary gives "name|summary|".
	 */
	private static void collect(View v, StringBuilder texts) {
		if (v instanceof TextView) {
			texts.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	static void click(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		// The position is passed as the id as well.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** A finger drags over the list from y0 to y1 and rests before lifting. */
	static void drag(ListView list, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 30 ms apart, each a tenth further: for 300 to 100, y = 280, 260, … 100 at
			// t + 300.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		}
		// The last move repeats y1 at t + 600, 300 ms after the tenth, so the finger rests before
		// lifting.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 50, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the last row and on, as a person reaching the end of the list. */
	static void scrollToEnd(ListView list) {
		// Selecting the last row scrolls there; the upward drag from 300 to 100 then goes past the
		// end.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 300, 100);
	}

	static ModelTenDetailActivity detail(String id, String typeId) {
		Intent intent = new Intent().putExtra("id", id).putExtra("typeId", typeId);
		ModelTenDetailActivity a = Robolectric.buildActivity(ModelTenDetailActivity.class, intent).setup().get();
		TextView name = a.findViewById(R.id.scenic_name);
		// The name is set once the server answers, so callers get a loaded detail.
		waitFor(() -> name.getText().length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void productListPagesRefreshesSearchesAndOpensDetail() throws Exception {
		// as MoreActivity starts it: no extras
		ModelTenActivity a = Robolectric.buildActivity(ModelTenActivity.class, new Intent()).setup().get();
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 10);
		assertEquals("智能手机 X1|6.5英寸屏幕，双卡双待。|", row(list, 0));
		scrollToEnd(list);
		// Reaching the end loads the second page: 20 rows, row 10 being the eleventh product.
		waitFor(() -> rows(list) == 20);
		assertEquals("手机钢化膜|高清防指纹，按片计价。|", row(list, 10));

		JSONObject first = serverData.getJSONArray("products").getJSONObject(0);
		first.put("name", "智能手机 X2");
		try {
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			// Pulling down from the top reloads the first page, so the list drops back to 10 rows
			// with the renamed product first.
			drag(list, 20, 600);
			waitFor(() -> rows(list) == 10 && row(list, 0).startsWith("智能手机 X2|"));
		} finally {
			first.put("name", "智能手机 X1");
		}

		a.findViewById(R.id.image_button).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(QueryActivtity.class.getName(), search.getComponent().getClassName());
		// The default passed is true, so false shows the search was opened with type set to false.
		assertEquals(false, search.getBooleanExtra("type", true));

		click(list, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ModelTenDetailActivity.class.getName(), open.getComponent().getClassName());
		// Row 1 opens its detail with id 2 and typeId 3.
		assertEquals("2", open.getStringExtra("id"));
		assertEquals("3", open.getStringExtra("typeId"));

		// of the typeId it is given: 服装商城
		ModelTenActivity clothes = Robolectric.buildActivity(ModelTenActivity.class,
				new Intent().putExtra("typeId", "10743").putExtra("title", "服装商城")).setup().get();
		ListView clothesList = clothes.findViewById(R.id.listview);
		// Given a typeId the list shows only that category, two rows for 10743.
		waitFor(() -> rows(clothesList) == 2);
		assertEquals("服装商城", text(clothes, R.id.head_title));
		assertTrue(row(clothesList, 0) + row(clothesList, 1), (row(clothesList, 0) + row(clothesList, 1)).contains("真丝连衣裙"));
	}

	@Test
	public void productDetailShowsPagesDialsSharesAndCollects() throws Exception {
		ModelTenDetailActivity a = detail("1", "3");
		assertEquals("智能手机 X1", text(a, R.id.scenic_name));
		assertEquals("6.5英寸屏幕，双卡双待。", text(a, R.id.scenic_short));
		assertEquals("电话：028-86661001", text(a, R.id.phone));
		assertEquals("商家：蜀都数码广场", text(a, R.id.company_name));
		assertEquals("￥1999.00", text(a, R.id.price));
		assertEquals("8GB+128GB，5000毫安电池，支持快充。",
				shadowOf((android.webkit.WebView) a.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data);
		ViewPager pager = a.findViewById(R.id.vp);
		assertEquals(2, pager.getAdapter().getCount());
		// One dot per image.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.gallery_point_linear)).getChildCount());
		// the first image's title shows before any move
		assertEquals(0, pager.getCurrentItem());
		assertEquals("正面", text(a, R.id.title));
		// moves on by itself to the second image, whose title shows
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("背面", text(a, R.id.title));
		// an answer that comes after the first move was due still moves on: the server answers under its lock
		ModelTenDetailActivity late;
		// Holding the server's lock for 1.5 s delays the answer past the time of the first move;
		// the pager must still reach image 1.
		synchronized (server) {
			late = Robolectric.buildActivity(ModelTenDetailActivity.class,
					new Intent().putExtra("id", "1").putExtra("typeId", "3")).setup().get();
			Thread.sleep(1500);
		}
		waitFor(() -> late.<ViewPager>findViewById(R.id.vp).getCurrentItem() == 1);

		a.findViewById(R.id.phone_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI is the shown number without its label.
		assertEquals("tel:028-86661001", call.getDataString());

		a.findViewById(R.id.share).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新浪微博", shadowOf(share).getItems()[0].toString());

		ImageView collect = a.findViewById(R.id.collect);
		assertEquals(View.VISIBLE, collect.getVisibility());
		collect.performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// A new detail of product 1 shows the collected drawable xx_ysc, so the collected state
		// outlasts the activity.
		assertEquals(R.drawable.xx_ysc, shadowOf(detail("1", "3").<ImageView>findViewById(R.id.collect).getDrawable()).getCreatedFromResId());
		// opened without an id while a product is kept, it still opens
		Robolectric.buildActivity(ModelTenDetailActivity.class, new Intent()).setup();
		collect.performClick();
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		// A second tap uncollects and turns the icon back to xx_sc.
		assertEquals(R.drawable.xx_sc, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bookButtonAsksForPriceAndLoginThenOpensTheForm() {
		ModelTenDetailActivity noPrice = detail("12", "3");
		// With no price the field shows 暂无 after ￥, and buy only toasts.
		assertEquals("￥暂无", text(noPrice, R.id.price));
		noPrice.findViewById(R.id.buy).performClick();
		assertEquals("没有价格!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(noPrice).getNextStartedActivity());

		ModelTenDetailActivity a = detail("5", "3");
		a.findViewById(R.id.buy).performClick();
		// Logged out, buy opens the login screen instead of the form.
		assertEquals(LoginActivtiy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		DataApplication.setUser(new User("zhangsan", "张三", "1", "123456", "0", "", "", "", "", ""));
		a.findViewById(R.id.buy).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals("com.garnorio.a2b17c9.activity.BookOrderActivity", order.getComponent().getClassName());
		assertEquals("移动电源 20000mAh", order.getStringExtra("name"));
		// The price extra is the bare number, without ￥.
		assertEquals("129.50", order.getStringExtra("price"));
		assertEquals("028-86661001", order.getStringExtra("telephone"));
		assertEquals("5", order.getStringExtra("productId"));
	}
}
