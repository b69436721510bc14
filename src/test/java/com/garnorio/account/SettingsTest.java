/*
 * Covers favourites, the more list, feedback and the rating page. Favourites are written straight
 * into the app database with the same CollectUtil calls the detail screens use, then read back
 * through CollectActivity. The more list is checked row by row: some rows act on the spot (cache,
 * notifications, update check), and the rest start screens whose intents are captured in order.
 * Server effects are checked through the backend's stored feedback and through URLs on the local
 * port.
 */
package com.garnorio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.CollectActivity;
import com.garnorio.a2b17c9.activity.FeedBackActivity;
import com.garnorio.a2b17c9.activity.GiveMarkActivity;
import com.garnorio.a2b17c9.activity.ModelElevenDetailActivity;
import com.garnorio.a2b17c9.activity.ModelNineDetailActivity;
import com.garnorio.a2b17c9.activity.ModelTenActivity;
import com.garnorio.a2b17c9.activity.ModelTenDetailActivity;
import com.garnorio.a2b17c9.activity.MoreActivity;
import com.garnorio.a2b17c9.activity.WebViewActivity;
import com.garnorio.business.CollectModel;
import com.garnorio.database.DbDatabaseHelper;
import com.garnorio.util.CollectUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, the more list, feedback, give mark. */
public class SettingsTest extends ScreenTest {

	/**
	 * Each test starts with an empty current user.
	 */
	@Before
	public void loggedOut() {
		DataApplication.setUser(new User("", "", "", "", "", "", "", "", "", ""));
	}

	/**
	 * Four favourites across three type ids are inserted with type 4 first. The expected flat
	 * order is still type 1, then 3, then 4, with every group expanded. Flat positions 0, 3 and 5
	 * are group headers; the rest are items.
	 */
	@Test
	public void favouritesAreGroupedOpenAndOpenTheirScreens() {
		SQLiteDatabase db = new DbDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		keep(db, "4", "行业资讯", "1", "春熙路商圈五一客流创新高");
		keep(db, "1", "商家", "1", "蜀都数码广场");
		keep(db, "1", "商家", "13", "洪崖礼品店");
		keep(db, "3", "详情", "11", "手机钢化膜");
		// The helper's connection is closed before the activity opens the database itself.
		db.close();

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		assertEquals("我的收藏", ((TextView) collect.findViewById(R.id.head_title)).getText().toString());
		ExpandableListView list = collect.findViewById(R.id.expandablelist);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < 3; g++) {
			assertTrue(list.isGroupExpanded(g));
		}
		String[] rows = { "商家", "蜀都数码广场", "洪崖礼品店", "详情", "手机钢化膜", "行业资讯", "春熙路商圈五一客流创新高" };
		ListAdapter flat = list.getAdapter();
		assertEquals(rows.length, flat.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = flat.getView(i, null, list);
			// Header rows and item rows use different layouts, so the label id depends on the flat
			// position.
			TextView label = row.findViewById(i == 0 || i == 3 || i == 5 ? R.id.collect_group : R.id.mc_item_tv);
			assertEquals(rows[i], label.getText().toString());
		}

		// Flat position 2 is the second type-1 item, so the company screen gets id 13. Position 4
		// opens the product screen with its type id, and position 6 opens the article with its id
		// and name.
		Intent company = tap(collect, list, 2, ModelNineDetailActivity.class);
		assertEquals("13", company.getStringExtra("id"));
		Intent product = tap(collect, list, 4, ModelTenDetailActivity.class);
		assertEquals("11", product.getStringExtra("id"));
		assertEquals("3", product.getStringExtra("typeId"));
		Intent article = tap(collect, list, 6, ModelElevenDetailActivity.class);
		assertEquals("1", article.getStringExtra("id"));
		assertEquals("春熙路商圈五一客流创新高", article.getStringExtra("name"));
	}

	/**
	 * All 14 rows must carry a left compound drawable. Rows 0 to 2 act in place. Rows 3 to 13
	 * start screens, with the expected class for row i at screens[i - 3].
	 */
	@Test
	public void moreListShowsItsRowsAndEachRowDoesItsJob() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		LinearLayout rows = more.findViewById(R.id.more_id);
		String[] names = { "清除缓存", "消息通知", "检查更新", "意见反馈", "给我评分", "行业资讯", "关于我们", "客服中心", "产品",
				"商家", "商圈", "资讯", "专家顾问", "招贤纳士" };
		assertEquals(names.length, rows.getChildCount());
		for (int i = 0; i < names.length; i++) {
			TextView label = rows.getChildAt(i).findViewById(R.id.more_item_text);
			assertEquals(names[i], label.getText().toString());
			assertNotNull(label.getCompoundDrawables()[0]);
		}

		// createNewFile returning true proves the file did not exist before, so its absence after
		// the click is due to the clear.
		File cached = new File(more.getCacheDir(), "img/cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		rows.getChildAt(0).performClick();
		assertFalse(cached.exists());
		assertEquals("清除图片缓存完成！", ShadowToast.getTextOfLatestToast());

		CheckBox notice = rows.getChildAt(1).findViewById(R.id.more_item_cb);
		// Notifications start enabled. Turning them off stops push and is remembered, so a newly
		// built More screen shows the box unchecked. Turning them back on resumes push.
		assertTrue(notice.isChecked());
		notice.performClick();
		assertEquals("已关闭通知！", ShadowToast.getTextOfLatestToast());
		assertTrue(pushStopped());
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		notice = ((LinearLayout) again.findViewById(R.id.more_id)).getChildAt(1).findViewById(R.id.more_item_cb);
		assertFalse(notice.isChecked());
		notice.performClick();
		assertEquals("已开启通知！", ShadowToast.getTextOfLatestToast());
		assertFalse(pushStopped());

		// The update check is answered by the server, so the dialog is polled for its message.
		rows.getChildAt(2).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "您的版本已经是最新的啦！".equals(String.valueOf(shadowOf(d).getMessage()));
		});

		String[] screens = { "FeedBackActivity", "GiveMarkActivity", "ModelElevenActivity", "WebViewActivity",
				"WebViewActivity", "ModelTenActivity", "ModelNineActivity", "ModelTwentyFiveActivity",
				"InformationActivity", "ModelFifteenActivity", "ModelSixteenActivity" };
		// The array is sized to the row count so that indices match row positions; slots 0 to 2
		// stay null.
		Intent[] started = new Intent[names.length];
		for (int i = 3; i < names.length; i++) {
			rows.getChildAt(i).performClick();
			started[i] = shadowOf(more).getNextStartedActivity();
			assertEquals("com.garnorio.a2b17c9.activity." + screens[i - 3], started[i].getComponent().getClassName());
		}
		// Rows 6 and 7 both open WebViewActivity, told apart only by their URL and title.
		assertWebPage(started[6], "关于我们", "aboutWe");
		assertWebPage(started[7], "客服中心", "customerCenter");
		// 产品 opens with its name in the head
		ModelTenActivity products = Robolectric.buildActivity(ModelTenActivity.class, started[8]).setup().get();
		assertEquals("产品", ((TextView) products.findViewById(R.id.head_title)).getText().toString());
	}

	/**
	 * Empty content is refused locally. The content then carries nanoTime so that the last
	 * feedback the server kept can be identified as this one. The screen finishes only after the
	 * success dialog is confirmed.
	 */
	@Test
	public void feedbackRefusesEmptyContentThenIsKeptByTheServer() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.fb_btn).performClick();
		assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
		String content = "希望增加夜间营业的商家 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.fb_content)).setText(content);
		((EditText) feedback.findViewById(R.id.fb_phone)).setText("13800000000");
		feedback.findViewById(R.id.fb_btn).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "提交成功！".equals(String.valueOf(shadowOf(d).getMessage()));
		});
		assertFalse(feedback.isFinishing());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(feedback.isFinishing());
		// The server keeps feedback in arrival order, so this test's submission is the last entry.
		List<JSONObject> kept = server.feedbacks();
		JSONObject last = kept.get(kept.size() - 1);
		assertEquals(content, last.optString("content"));
		assertEquals("13800000000", last.optString("contactway"));
	}

	/**
	 * The page loads asynchronously, so the last loaded URL is awaited before it is compared with
	 * the local backend address.
	 */
	@Test
	public void giveMarkLoadsTheScoreAddress() {
		GiveMarkActivity mark = Robolectric.buildActivity(GiveMarkActivity.class).setup().get();
		assertEquals("给我评分", ((TextView) mark.findViewById(R.id.head_title)).getText().toString());
		WebView page = mark.findViewById(R.id.a_content);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://localhost:18360/app/score", shadowOf(page).getLastLoadedUrl());
	}

	/** Keeps a favourite the way the detail screens do: the group once, then the item. */
	private static void keep(SQLiteDatabase db, String typeId, String typeName, String objectId, String name) {
		// A group row is written only once per type id; the second type-1 favourite adds just its
		// item.
		if (CollectUtil.queryGroupInfo(db, typeId).isEmpty()) {
			CollectModel group = new CollectModel();
			group.setTypeId(typeId);
			group.setTypeName(typeName);
			CollectUtil.addGroupInfo(db, group);
		}
		CollectModel item = new CollectModel();
		item.setTypeId(typeId);
		item.setObjectId(objectId);
		item.setObjectName(name);
		CollectUtil.addContentInfo(db, item);
	}

	private static Intent tap(Activity a, ExpandableListView list, int flatPosition, Class<?> expected) {
		// A fresh row view is passed together with its flat position and an id of 0; the click
		// listener receives that position.
		list.performItemClick(list.getAdapter().getView(flatPosition, null, list), flatPosition, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Each web row's URL differs only in the method parameter, and WebViewActivity must load
	 * exactly the URL it was given.
	 */
	private static void assertWebPage(Intent intent, String title, String method) {
		assertEquals("http://localhost:18360/app/data?method=" + method + "&isPage=1&projectId=1",
				intent.getStringExtra("url"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		WebView page = web.findViewById(R.id.content);
		assertEquals(intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
	}

	/** What the push stand-in was last told. */
	private static boolean pushStopped() throws Exception {
		// The static boolean field "stopped" of JPushInterface is read by reflection, so this test
		// depends on that field existing in the class on the test classpath.
		java.lang.reflect.Field stopped = cn.jpush.android.api.JPushInterface.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		return stopped.getBoolean(null);
	}

	/** Presses a button of the dialog; its answer runs on the main looper. */
	private static void press(AlertDialog dialog, int which) {
		// The dialog's answer is posted, so the main looper is idled before the caller checks its
		// result.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
