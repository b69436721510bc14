/*
 * Robolectric tests of the home tab and the screens it opens, with expected values read from
 * serverData. Each test builds MainActivity, takes the intent of its current tab and starts
 * HomeActivity from it. It then taps views and reads shadows for started intents, toasts and
 * loaded pages. The banner tests wait on the gallery's own timer, and the category test walks six
 * cells and then a pull-to-refresh gesture. The city test runs the picker and feeds its result
 * back to home, and the config test parses the bundled XML and a copy XMLPull writes.
 */
package com.garnorio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.CityActivtiy;
import com.garnorio.a2b17c9.activity.HomeActivity;
import com.garnorio.a2b17c9.activity.MainActivity;
import com.garnorio.a2b17c9.activity.ModelTwelveActivity;
import com.garnorio.a2b17c9.activity.MoreActivity;
import com.garnorio.a2b17c9.activity.PersonalCenterActivity;
import com.garnorio.a2b17c9.activity.WebViewActivity;
import com.garnorio.base.BaseFunBean;
import com.garnorio.business.CityModel;
import com.garnorio.fun.AdImageFun;
import com.garnorio.view.HProgressWebView;
import com.garnorio.view.LetterListView;
import com.garnorio.view.PullListView;
import com.garnorio.xml.XMLPull;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Home, its banner and web page, the categories, the city picker, config.xml. */
public class HomeTest extends ScreenTest {

	/**
	 * Runs before every test. The city picker test leaves DataApplication.cityId set to the picked
	 * city, so cityId is cleared here together with the user, and each test starts from the same
	 * state.
	 */
	@Before
	public void loggedOut() {
		DataApplication.setUser(new User("", "", "", "", "", "", "", "", "", ""));
		DataApplication.cityId = "";
	}

	/** The home tab as MainActivity's current tab starts it. */
	private HomeActivity home() {
		return homeController().get();
	}

	/** The same, with its controller, so that a test can close it. */
	private ActivityController<HomeActivity> homeController() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab's content intent is the one MainActivity built for HomeActivity, so home starts
		// with the same extras it gets inside the tab host; setup() runs create, start and resume.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(HomeActivity.class, tab).setup();
	}

	/**
	 * Throws a ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void bannerShowsAdsMovesOnAndOpensThemInWebView() throws Exception {
		HomeActivity home = home();
		JSONArray ads = serverData.getJSONArray("ads");
		LinearLayout dots = home.findViewById(R.id.gallery_point_linear);
		// Three dots mean the three ads have arrived and been laid out, so the gallery is read
		// only after that.
		waitFor(() -> dots.getChildCount() == 3);
		AdImageFun.IndexImageGallery gallery = home.findViewById(R.id.home_image_gallery);

		// the banner moves on by itself; tapping the second ad opens its address under its title
		waitFor(() -> gallery.getSelectedItemPosition() % 3 == 1);
		assertEquals(ads.getJSONObject(1).getString("title"), text(gallery.getSelectedView(), R.id.gallery_text));
		// The dot at the selected ad's index carries the sy_banner_bd background.
		assertEquals(R.drawable.sy_banner_bd, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// A tap on the selected item, which home answers by starting WebViewActivity with the ad's
		// title and address.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		Intent first = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), first.getComponent().getClassName());
		// The page is built from the intent home started, so its header and web view show what
		// home put into it.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, first).setup().get();
		assertEquals("山城服饰换季清仓", text(page.getWindow().getDecorView(), R.id.head_title));
		HProgressWebView web = page.findViewById(R.id.content);
		assertEquals(ads.getJSONObject(1).getString("linkaddress"), shadowOf(web).getLastLoadedUrl());
		// the ad beside the shown one, tapped, opens that ad
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition() + 1, 0);
		assertEquals("春城美妆会员日", shadowOf(home).getNextStartedActivity().getStringExtra("title"));

		// then to the third ad, which has no address: its HTML shows
		waitFor(() -> gallery.getSelectedItemPosition() % 3 == 2);
		assertEquals(ads.getJSONObject(2).getString("title"), text(gallery.getSelectedView(), R.id.gallery_text));
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		Intent third = shadowOf(home).getNextStartedActivity();
		assertEquals("春城美妆会员日", third.getStringExtra("title"));
		// The third ad's url extra is the empty string; the page then loads no URL and instead
		// puts the ad's description into the web view as data.
		assertEquals("", third.getStringExtra("url"));
		page = Robolectric.buildActivity(WebViewActivity.class, third).setup().get();
		web = page.findViewById(R.id.content);
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(ads.getJSONObject(2).getString("description"), shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void bannerResumesAfterASlowDragAndStopsWithHome() {
		// The controller is kept so the test can later pause, stop and destroy home.
		ActivityController<HomeActivity> controller = homeController();
		LinearLayout dots = controller.get().findViewById(R.id.gallery_point_linear);
		waitFor(() -> dots.getChildCount() == 3);
		AdImageFun.IndexImageGallery gallery = controller.get().findViewById(R.id.home_image_gallery);

		// a finger moves the banner slowly to the left and back, and lets go without a fling; five seconds on, it
		// moves by itself again
		long down = SystemClock.uptimeMillis();
		// Half the gallery's height, so every event falls inside it.
		int y = gallery.getHeight() / 2;
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, y, 0));
		for (int step = 1; step <= 20; step++) {
			SystemClock.sleep(100);
			// x goes 196, 192, … 160 at step 10, then back up to 200 at step 20: a 40-pixel drag
			// left and back, one move every 100 ms.
			int x = 200 - 4 * (step <= 10 ? step : 20 - step);
			gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger rests 300 ms at the last point before lifting where it went down.
		SystemClock.sleep(300);
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, y, 0));
		// Advances the main looper's clock six seconds and runs what comes due, past the five
		// seconds after which the banner should move on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		int resting = gallery.getSelectedItemPosition();
		waitFor(() -> gallery.getSelectedItemPosition() != resting);

		// once home is closed, the banner stays where it is
		controller.pause().stop().destroy();
		int closed = gallery.getSelectedItemPosition();
		idle(5000);
		assertEquals(closed, gallery.getSelectedItemPosition());
	}

	@Test
	public void categoriesIconsAndPullToRefresh() {
		HomeActivity home = home();
		// Parallel arrays: cell i must show titles[i] and open ModelTwelveActivity with that title
		// and typeId types[i]; config.xml holds the same six, cell 4 being 数码商城 with 10748.
		int[] cells = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6 };
		String[] titles = { "服装商城", "酒水商城", "化妆品商城", "家居商城", "数码商城", "其他" };
		String[] types = { "10743", "10744", "10745", "10747", "10748", "10749" };
		for (int i = 0; i < 6; i++) {
			TextView cell = home.findViewById(cells[i]);
			assertEquals(titles[i], cell.getText().toString());
			cell.performClick();
			// getNextStartedActivity takes the intent off the shadow's queue, so each pass reads
			// only the intent its own click started.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(ModelTwelveActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertEquals(types[i], intent.getStringExtra("typeId"));
		}
		home.findViewById(R.id.iv_personal).performClick();
		assertEquals(PersonalCenterActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.iv_more).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		PullListView list = home.findViewById(R.id.list_id);
		TextView tips = list.findViewById(R.id.head_tipsTextView);
		TextView updated = list.findViewById(R.id.head_lastUpdatedTextView);
		// A press near the top, then moves to 200 and 800 pull the header far enough for its tip
		// to read 松开刷新; lifting starts the refresh, and once the last-updated line begins 最近更新:
		// the tip is back at 下拉刷新.
		touch(list, MotionEvent.ACTION_DOWN, 20);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_MOVE, 800);
		assertEquals("松开刷新", tips.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 800);
		assertEquals("正在刷新...", tips.getText().toString());
		waitFor(() -> updated.getText().toString().startsWith("最近更新:"));
		assertEquals("下拉刷新", tips.getText().toString());
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are both now, at x 100.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Casts each adapter item to CityModel, the no-location row at 0 included.
			names.add(((CityModel) adapter.getItem(i)).getCityName());
		}
		return names;
	}

	@Test
	public void cityPickerListsSearchesJumpsAndPicks() {
		HomeActivity home = home();
		home.findViewById(R.id.city).performClick();
		// The IntentForResult is kept so its intent can carry the picker's result back to home at
		// the end.
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CityActivtiy.class.getName(), asked.intent.getComponent().getClassName());
		CityActivtiy picker = Robolectric.buildActivity(CityActivtiy.class, asked.intent).setup().get();
		ListView list = picker.findViewById(R.id.city_list);
		// Thirteen rows, starting with the no-location row while no location is known.
		assertEquals(List.of("没有获到当前定位", "北京市", "重庆市", "成都市", "昆明市"), names(list).subList(0, 5));
		assertEquals(13, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("定位当前城市", text(row, R.id.alpha));
		assertEquals("热门城市", text(list.getAdapter().getView(1, null, list), R.id.alpha));
		assertEquals("B", text(list.getAdapter().getView(5, null, list), R.id.alpha));
		// The alpha header shows on row 0, on row 1 where the hot cities begin, and on row 5 where
		// section B begins; row 2 is in row 1's section, so its header is GONE.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.alpha).getVisibility());

		// the no-location row is refused
		list.performItemClick(row, 0, 0);
		assertEquals("没有选择区域", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		// touching a letter jumps to its section and names it in the overlay
		LetterListView letters = picker.findViewById(R.id.cityLetterListView);
		// touchLetter turns an index into a y inside the strip, so the strip must already have a
		// height.
		assertTrue(letters.getHeight() > 0);
		TextView overlay = touchLetter(letters, 1);
		assertEquals("热门城市", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		touchLetter(letters, 4);
		assertEquals("C", overlay.getText().toString());
		// Touching C scrolls the list so that row 6 is the first visible one.
		waitFor(() -> list.getFirstVisiblePosition() == 6);

		// search by pinyin, then by name
		EditText search = picker.findViewById(R.id.search_et);
		// Each setText drives the filter; row 0 stays, so the matches are compared from index 1.
		search.setText("cheng");
		assertEquals(List.of("成都市"), names(list).subList(1, names(list).size()));
		search.setText("明");
		assertEquals(List.of("昆明市"), names(list).subList(1, names(list).size()));
		// after a search the no-location row is still named and refused
		assertEquals("没有获到当前定位", names(list).get(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("没有选择区域", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		// After the 明 search, row 1 is 昆明市; picking it finishes the picker with RESULT_OK and sets
		// cityId to 20040.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals("20040", DataApplication.cityId);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Hands the picker's result to home as if it had come back from it; home's label then
		// shows the name without 市.
		shadowOf(home).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("昆明", ((TextView) home.findViewById(R.id.city)).getText().toString());
	}

	private static TextView touchLetter(LetterListView letters, int index) {
		// The strip is split into 28 equal bands and y is the middle of band index, e.g. height
		// 560 and index 1 give 560 × 1.5 / 28 = 30.
		float y = letters.getHeight() * (index + 0.5f) / 28;
		touch(letters, MotionEvent.ACTION_DOWN, y);
		touch(letters, MotionEvent.ACTION_UP, y);
		// The overlay is not in the layout but among the views the activity's window manager
		// holds, so it is looked up there.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
				((Activity) letters.getContext()).getWindowManager())).getViews();
		// get() throws if no TextView is among those views.
		return (TextView) windows.stream().filter(v -> v instanceof TextView).findFirst().get();
	}

	@Test
	public void configXmlAndItsWrittenCopyReadBack() throws Exception {
		HomeActivity home = home();
		// The bundled config holds one group of six items, the same names and typeIds the category
		// cells use.
		List<BaseFunBean> config = XMLPull.pullXMLResolve(home, home.getResources().getXml(R.xml.config));
		assertEquals(1, config.size());
		assertEquals("首页分类", config.get(0).getDes());
		assertEquals(6, config.get(0).getBaseFunItem().size());
		assertEquals("数码商城", config.get(0).getBaseFunItem().get(4).getName());
		assertEquals("10748", config.get(0).getBaseFunItem().get(4).getTypeId());

		XMLPull pull = new XMLPull(home);
		// The array gives the tag names pullXMLCreate writes with; the copy it saves is read back
		// from myPullXML.xml below as three groups.
		String xml = pull.pullXMLCreate(home,
				new String[] { "fs", "f", "id", "des", "fis", "fi", "code", "name", "icon", "typeId", "isShow" });
		assertTrue(xml.contains("<des>模块10</des>"));
		List<BaseFunBean> read = XMLPull.pullXMLResolve(home, pull.readXML("myPullXML.xml"));
		assertEquals(3, read.size());
		assertEquals("002", read.get(1).getId());
		assertEquals("模块11", read.get(2).getDes());
		assertEquals("functionName2", read.get(2).getBaseFunItem().get(1).getName());
		assertEquals("2", read.get(2).getBaseFunItem().get(1).getTypeId());
		assertTrue(read.get(0).getBaseFunItem().get(0).isShow());
	}
}
