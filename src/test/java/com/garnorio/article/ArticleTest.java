/*
 * Checks the industry-news screen and the information screen against the shared server data. The
 * Lists helpers read the texts of visible rows and drive taps, drags and pull-to-refresh. Row
 * counts, awaited through waitFor, mark when each page or search answer has arrived. Several tests
 * type twice or scroll before answers come and then idle a little longer, so that a stale answer
 * would have time to show. One test edits serverData for a case and puts it back in a finally
 * block.
 */
package com.garnorio.article;

import static com.garnorio.article.Lists.dragToEnd;
import static com.garnorio.article.Lists.row;
import static com.garnorio.article.Lists.tap;
import static com.garnorio.article.Lists.text;
import static com.garnorio.article.Lists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.ScreenTest;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.CollectActivity;
import com.garnorio.a2b17c9.activity.InformationActivity;
import com.garnorio.a2b17c9.activity.ModelElevenActivity;
import com.garnorio.a2b17c9.activity.ModelElevenDetailActivity;
import com.garnorio.a2b17c9.activity.ModelTenDetailActivity;
import com.garnorio.a2b17c9.activity.ShareByAssignPlatFormActivity;
import com.garnorio.view.HorizontalListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 行业资讯 (the type row, its articles, the search, an article's page) and 资讯. */
public class ArticleTest extends ScreenTest {

	@Test
	public void typesListArticlesAndOpenOne() throws Exception {
		// The first article's pubdate temporarily gets a trailing ".0". The list must show it
		// without that suffix, and the value is restored as soon as the first page is in.
		JSONObject article = serverData.getJSONArray("articles").getJSONObject(0);
		article.put("pubdate", "2024-05-06 09:30:00.0");
		ModelElevenActivity activity = Robolectric.buildActivity(ModelElevenActivity.class, new Intent()).setup().get();
		HorizontalListView types = activity.findViewById(R.id.hlistview);
		ListView list = activity.findViewById(R.id.plistview);
		try {
			// A type's first page holds 10 articles; reaching the end adds its second page, for
			// 12.
			waitFor(() -> texts(list, R.id.company_name_tv).size() == 10);
		} finally {
			article.put("pubdate", "2024-05-06 09:30:00");
		}
		assertEquals(Arrays.asList("行业动态", "商家活动", "消费提示"), typeTitles(types));
		// The selected type's title is white and the others are not; the colours swap when another
		// type is chosen.
		assertEquals(Color.WHITE, typeTitle(types, 0).getCurrentTextColor());
		assertNotEquals(Color.WHITE, typeTitle(types, 1).getCurrentTextColor());
		View first = row(list, 0);
		assertEquals("春熙路商圈五一客流创新高", text(first, R.id.company_name_tv));
		assertEquals("2024-05-06 09:30:00", text(first, R.id.company_intro_tv));
		ImageView picture = first.findViewById(R.id.company_logo_iv);
		// The logo arrives asynchronously, so its drawable is awaited.
		waitFor(() -> picture.getDrawable() != null);

		tap(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModelElevenDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("春熙路商圈五一客流创新高", detail.getStringExtra("name"));

		// the end of the list loads the type's second page
		dragToEnd(list);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 12);

		// another type replaces the list with its own articles
		types.performItemClick(types.getChildAt(1), 1, 1);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 3);
		assertEquals(Color.WHITE, typeTitle(types, 1).getCurrentTextColor());
		assertNotEquals(Color.WHITE, typeTitle(types, 0).getCurrentTextColor());
		assertEquals(Arrays.asList("蜀都数码广场周年庆全场九折", "山城服饰换季清仓五折起", "春城美妆会员日双倍积分"),
				texts(list, R.id.company_name_tv));

		// back on the first type, the end of the list loads its second page again
		types.performItemClick(types.getChildAt(0), 0, 0);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 10);
		dragToEnd(list);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 12);
	}

	/**
	 * The search runs as text is typed, with no button. A text with no match empties the list, and
	 * the loading footer disappearing shows that the answer has come.
	 */
	@Test
	public void searchListsTheMatchesOfTheType() {
		ModelElevenActivity activity = Robolectric.buildActivity(ModelElevenActivity.class, new Intent()).setup().get();
		ListView list = activity.findViewById(R.id.plistview);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 10);
		EditText search = list.findViewById(R.id.search_et);
		search.setText("家居");
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 2);
		assertEquals(Arrays.asList("家居建材市场迎来装修旺季", "绵阳家居卖场推出送装一体服务"), texts(list, R.id.company_name_tv));
		search.setText("没有这篇");
		// the answer has come when the loading footer goes
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertTrue(texts(list, R.id.company_name_tv).isEmpty());

		// at the end of the list, typed on and moved before the answers come: the last text's articles show
		search.setText("");
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 10);
		dragToEnd(list);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 12);
		search.setText("家");
		search.setText("家居");
		// Dragging from a quarter to half the height moves the list while the answers for the two
		// texts are pending.
		Lists.drag(list, list.getHeight() / 4, list.getHeight() / 2);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 2);
		// The extra idle gives a late answer for the shorter text time to land, so the assertion
		// proves the last text wins.
		idle(300);
		assertEquals(Arrays.asList("家居建材市场迎来装修旺季", "绵阳家居卖场推出送装一体服务"), texts(list, R.id.company_name_tv));
	}

	/**
	 * The detail page's URL is fetched directly with read and checked for the title and body.
	 * Collecting flips the icon and adds the article to the favourites screen. A second instance
	 * reads the stored state, and tapping it removes the favourite. The first share choice opens
	 * the platform share screen with the title at the start of the content.
	 */
	@Test
	public void articlePageCollectAndShare() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelElevenDetailActivity.class).putExtra("type", "0")
				.putExtra("id", "1").putExtra("name", "春熙路商圈五一客流创新高").putExtra("typeName", "行业资讯");
		ModelElevenDetailActivity activity = Robolectric.buildActivity(ModelElevenDetailActivity.class, intent).setup().get();
		// The WebView under Robolectric only records the URL, so the page is fetched over HTTP to
		// see its content.
		String page = read(shadowOf((WebView) activity.findViewById(R.id.a_content)).getLastLoadedUrl());
		assertTrue(page, page.contains("春熙路商圈五一客流创新高") && page.contains("五一假期春熙路商圈日均客流超过六十万人次。"));

		ImageView collect = activity.findViewById(R.id.collect);
		collect.performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xx_ysc, shadowOf(collect.getDrawable()).getCreatedFromResId());
		ExpandableListView favourites = Robolectric.buildActivity(CollectActivity.class).setup().get()
				.findViewById(R.id.expandablelist);
		ExpandableListAdapter kept = favourites.getExpandableListAdapter();
		assertEquals("行业资讯", text(kept.getGroupView(0, true, null, favourites), R.id.collect_group));
		assertEquals("春熙路商圈五一客流创新高", text(kept.getChildView(0, 0, true, null, favourites), R.id.mc_item_tv));
		// the favourite is kept: the screen opened again shows it, and a second tap removes it
		ModelElevenDetailActivity again = Robolectric.buildActivity(ModelElevenDetailActivity.class, intent).setup().get();
		ImageView collectAgain = again.findViewById(R.id.collect);
		assertEquals(R.drawable.xx_ysc, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());
		collectAgain.performClick();
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xx_sc, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());

		again.findViewById(R.id.share).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("新浪微博", "短信", "邮件", "其他"), Arrays.asList(shadowOf(chooser).getItems()).stream()
				.map(CharSequence::toString).collect(Collectors.toList()));
		shadowOf(chooser).clickOnItem(0);
		Intent share = shadowOf(again).getNextStartedActivity();
		assertEquals(ShareByAssignPlatFormActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("content").startsWith("春熙路商圈五一客流创新高, 详情见"));
	}

	/**
	 * The information list pages from 10 to 17 rows, and pull-to-refresh brings it back to 10. The
	 * search icon refuses an empty field but otherwise keeps the typed text's results. Row 1 opens
	 * the product detail with id 10 and type id 3.
	 */
	@Test
	public void informationPagesRefreshSearchAndOpen() {
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, new Intent()).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 10);
		assertEquals("春熙路商圈五一客流创新高", text(row(list, 0), R.id.company_name_tv));
		assertEquals("2024-05-06 09:30:00", text(row(list, 0), R.id.company_intro_tv));
		Lists.dragToEnd(list);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 17);
		assertEquals("预订商品时请核对联系电话", text(row(list, 16), R.id.company_name_tv));
		Lists.pullToRefresh(list);
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 10);

		// The field is still empty here, so the icon only shows the refusal toast.
		list.findViewById(R.id.search_iv).performClick();
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		EditText search = list.findViewById(R.id.search_et);
		search.setText("家居");
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 2);
		list.findViewById(R.id.search_iv).performClick();
		waitFor(() -> texts(list, R.id.company_name_tv).size() == 2);
		assertEquals(Arrays.asList("家居建材市场迎来装修旺季", "绵阳家居卖场推出送装一体服务"), texts(list, R.id.company_name_tv));
		// typed on before the answer: only the last text's articles show
		search.setText("家");
		search.setText("家居");
		// Both texts were sent before either answer, so the footer's removal is the signal. The
		// idle that follows lets any stale answer arrive before the check.
		waitFor(() -> list.getFooterViewsCount() == 0);
		idle(300);
		assertEquals(Arrays.asList("家居建材市场迎来装修旺季", "绵阳家居卖场推出送装一体服务"), texts(list, R.id.company_name_tv));

		tap(list, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModelTenDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("id"));
		assertEquals("3", detail.getStringExtra("typeId"));
	}

	/**
	 * The stream is closed by try-with-resources and decoded as UTF-8.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Type titles appear only after the types answer, so this waits until child i exists before
	 * reading it.
	 */
	private static TextView typeTitle(HorizontalListView types, int i) {
		waitFor(() -> types.getChildCount() > i);
		return types.getChildAt(i).findViewById(R.id.title);
	}

	/**
	 * Only children the horizontal list currently holds are collected, and the count is read again
	 * on each pass.
	 */
	private static List<String> typeTitles(HorizontalListView types) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < types.getChildCount(); i++) {
			titles.add(typeTitle(types, i).getText().toString());
		}
		return titles;
	}
}
