/*
 * Exercises the company screens under Robolectric. These are category lists opened from the home
 * screen and filtered by type and district through popups, the all-companies list with paging and
 * pull-to-refresh, and the search screen for companies and products. They also cover a company's
 * detail page with its products, call, map, introduction, gallery, favourites and share. Each test
 * starts its activity through start and then waits until rows, rendered through the adapter by
 * rows, match what it expects. setUp sets DataApplication's static user, city and area fields
 * before every test. Favourites are checked by reading the database directly.
 */
package com.garnorio.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.HomeActivity;
import com.garnorio.a2b17c9.activity.ModelNineActivity;
import com.garnorio.a2b17c9.activity.ModelNineDetailActivity;
import com.garnorio.a2b17c9.activity.ModelNineMapActivity;
import com.garnorio.a2b17c9.activity.ModelTenDetailActivity;
import com.garnorio.a2b17c9.activity.ModelTwelveActivity;
import com.garnorio.a2b17c9.activity.ModelTwentyFiveActivity;
import com.garnorio.a2b17c9.activity.NotificationActivity;
import com.garnorio.a2b17c9.activity.QueryActivtity;
import com.garnorio.a2b17c9.activity.ShareByAssignPlatFormActivity;
import com.garnorio.a2b17c9.activity.ZoomGalleryActivity;
import com.garnorio.business.CollectModel;
import com.garnorio.database.DbDatabaseHelper;
import com.garnorio.util.CollectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends ScreenTest {

	/**
	 * The first page of companies as the unfiltered lists show them. LAST_THREE are entries 11 to
	 * 13, so the full unfiltered list holds 13.
	 */
	private static final List<String> FIRST_TEN = Arrays.asList("蜀都数码广场", "山城服饰", "锦官时装馆", "巴渝酒行", "黔香酒坊",
			"春城美妆", "丽人化妆品", "安居家具城", "木语家居", "京城电子");
	private static final List<String> LAST_THREE = Arrays.asList("苍洱扎染坊", "雪域特产店", "洪崖礼品店");

	@Before
	public void setUp() {
		DataApplication.setUser(new User("", "", "", "", "", "", "", "", "", ""));
		DataApplication.cityId = "20020";
		// These are static fields, so each test sets them afresh instead of relying on what an
		// earlier test left.
		DataApplication.area_current_pos = 0;
		DataApplication.area_type_current = 0;
	}

	@Test
	public void categoryFromHomeFiltersByTypeAndAreaPagesAndOpens() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The test waits until txt5 exists before clicking it; that click must start the category
		// screen read below.
		waitFor(() -> home.findViewById(R.id.txt5) != null);
		home.findViewById(R.id.txt5).performClick();
		// The intent the home screen tried to start is replayed through start, which sets the
		// class on a copy of it.
		ModelTwelveActivity screen = start(ModelTwelveActivity.class, shadowOf(home).getNextStartedActivity());
		ListView list = screen.findViewById(R.id.listview);
		assertEquals("数码商城", text(screen, R.id.head_title));
		// With the type still 不 限, the screen lists only the two 数码商城 companies, the category the
		// home entry opened.
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("蜀都数码广场", "京城电子")));
		assertEquals("不 限", text(screen, R.id.type_select));

		screen.findViewById(R.id.type_select).performClick();
		// pick taps the named row and returns everything the popup offered; the list then reloads
		// with the two clothing companies.
		assertEquals(Arrays.asList("不 限", "服装商城", "酒水商城", "化妆品商城", "家居商城", "数码商城", "其他"), pick(R.id.type, "服装商城"));
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("山城服饰", "锦官时装馆")));
		assertEquals("服装商城", text(screen, R.id.type_select));

		// the districts of 成都市; 服装商城 in 锦江区 leaves nothing
		screen.findViewById(R.id.area).performClick();
		assertEquals(Arrays.asList("不限", "锦江区", "武侯区"), pick(R.id.etlist, "锦江区"));
		// No footer together with no rows means the load finished with an empty result; a pending
		// load would still have its footer.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(0, rows(list, R.id.company_name_tv).size());
		assertEquals("锦江区", text(screen, R.id.area));

		screen.findViewById(R.id.type_select).performClick();
		pick(R.id.type, "化妆品商城");
		// Changing the type keeps the district: of the two cosmetics companies listed once the
		// district is cleared, only 丽人化妆品 remains here.
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("丽人化妆品")));

		// no limits: all companies, ten at a time
		screen.findViewById(R.id.area).performClick();
		pick(R.id.etlist, "不限");
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("春城美妆", "丽人化妆品")));
		screen.findViewById(R.id.type_select).performClick();
		pick(R.id.type, "不 限");
		waitFor(() -> rows(list, R.id.company_name_tv).equals(FIRST_TEN));
		scrollToEnd(list);
		// scrollToEnd asks for the next page: 10 plus 3 makes 13, with LAST_THREE at indexes 10 to
		// 12.
		waitFor(() -> rows(list, R.id.company_name_tv).size() == 13);
		assertEquals(LAST_THREE, rows(list, R.id.company_name_tv).subList(10, 13));

		// Header count plus 11 is data row 11, 雪域特产店. Its id "12" is one above its index, as 洪崖礼品店
		// at index 12 is id "13" in the search test.
		list.performItemClick(null, list.getHeaderViewsCount() + 11, 11);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ModelNineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("id"));
		// The image button opens the query screen.
		screen.findViewById(R.id.image_button).performClick();
		assertEquals(QueryActivtity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void allCompaniesPagedToTheEndAndRefreshed() {
		ModelNineActivity screen = start(ModelNineActivity.class, null);
		ListView list = screen.findViewById(R.id.listview);
		waitFor(() -> rows(list, R.id.company_name_tv).equals(FIRST_TEN));
		scrollToEnd(list);
		waitFor(() -> rows(list, R.id.company_name_tv).size() == 13);
		assertEquals(LAST_THREE, rows(list, R.id.company_name_tv).subList(10, 13));
		// at the end: another scroll adds nothing and no loading row stays
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		idle(500);
		assertEquals(13, rows(list, R.id.company_name_tv).size());

		// pulled down at the top: back to the first page
		list.setSelection(0);
		idle(50);
		// A down at y 10, moves in 100-pixel steps to 610, then an up: a downward drag that
		// collapses the 13 rows back to the first ten.
		for (int y = 0; y <= 600; y += 100) {
			touch(list, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10 + y);
		}
		touch(list, MotionEvent.ACTION_UP, 610);
		waitFor(() -> rows(list, R.id.company_name_tv).equals(FIRST_TEN));

		// The typeId and title extras limit the same screen to one type and put the title in its
		// header; this type holds exactly the last three companies.
		ModelNineActivity typed = start(ModelNineActivity.class,
				new Intent().putExtra("typeId", "10749").putExtra("title", "其他"));
		ListView typedList = typed.findViewById(R.id.listview);
		assertEquals("其他", text(typed, R.id.head_title));
		waitFor(() -> rows(typedList, R.id.company_name_tv).equals(LAST_THREE));
	}

	@Test
	public void endReachedTwiceBeforeThePageComesLoadsItOnce() throws Exception {
		JSONArray companies = serverData.getJSONArray("companies");
		for (int i = 0; i < 10; i++) {
			// Appends ten copies of the first ten companies with ids "100" to "109". That gives 23
			// entries: page two is the three originals plus seven copies, and page three the last
			// three copies.
			companies.put(new JSONObject(companies.getJSONObject(i).toString()).put("id", "10" + i));
		}
		try {
			ModelNineActivity screen = start(ModelNineActivity.class, null);
			ListView list = screen.findViewById(R.id.listview);
			waitFor(() -> rows(list, R.id.company_name_tv).equals(FIRST_TEN));
			list.setSelection(list.getCount() - 1);
			idle(50);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Two idle scroll events arrive before the second page answers. Only one load may
			// follow, so the count is 20, not the 30 a doubled page would give.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> rows(list, R.id.company_name_tv).size() == 20);
			// Idling 500 ms after reaching 20 lets a second load land if one was started; the
			// count must still be 20.
			idle(500);
			assertEquals(20, rows(list, R.id.company_name_tv).size());
			scrollToEnd(list);
			waitFor(() -> rows(list, R.id.company_name_tv).size() == 23);
		} finally {
			// Trims the array back to its first 13 entries, undoing the additions even when an
			// assertion above fails.
			while (companies.length() > 13) {
				companies.remove(13);
			}
		}
	}

	@Test
	public void businessAreaPopupPicksCityThenDistrict() {
		ModelTwentyFiveActivity screen = start(ModelTwentyFiveActivity.class, null);
		ListView list = screen.findViewById(R.id.list_id);
		waitFor(() -> rows(list, R.id.company_name_tv).equals(FIRST_TEN));

		screen.findViewById(R.id.area_select).performClick();
		// Before a city is picked, the right-hand district list offers only 不限.
		assertEquals(Arrays.asList("不限"), rows(popupList(R.id.right_list), R.id.itemText));
		assertEquals(Arrays.asList("不限", "重庆市", "成都市", "绵阳市", "贵阳市", "昆明市", "大理市", "拉萨市"),
				pick(R.id.left_list, "成都市"));
		// Picking 成都市 fills the right list with its districts. Picking 锦江区 then reloads the main
		// list with the two companies there.
		assertEquals(Arrays.asList("不限", "锦江区", "武侯区"), pick(R.id.right_list, "锦江区"));
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("蜀都数码广场", "丽人化妆品")));
	}

	@Test
	public void searchRestartsAtPageOneAndOpensCompanyOrProduct() {
		// With no extras the query screen searches companies; the "type" extra set to false,
		// further down, switches it to products.
		QueryActivtity search = start(QueryActivtity.class, null);
		ListView list = search.findViewById(R.id.plistview);
		waitFor(() -> rows(list, R.id.company_name_tv).equals(FIRST_TEN));
		scrollToEnd(list);
		waitFor(() -> rows(list, R.id.company_name_tv).size() == 13);
		// The search box sits in the list's second header view.
		EditText box = shadowOf(list).getHeaderViews().get(1).findViewById(R.id.search_et);
		box.setText("店");
		// A search typed after paging to 13 rows starts again at page one: only the two matches
		// show, not 13 plus them.
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("雪域特产店", "洪崖礼品店")));
		box.setText("礼品店");
		waitFor(() -> rows(list, R.id.company_name_tv).equals(Arrays.asList("洪崖礼品店")));
		// typed on before the answer: only the last text's rows show
		box.setText("店");
		box.setText("礼品店");
		// Both texts are typed before any answer arrives. After rows appear, idling 500 ms gives
		// the answer for "店" time to land; the rows must still be the single match for "礼品店".
		waitFor(() -> !rows(list, R.id.company_name_tv).isEmpty());
		idle(500);
		assertEquals(Arrays.asList("洪崖礼品店"), rows(list, R.id.company_name_tv));
		// Position header count is the first data row; that company opens with id "13".
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent company = shadowOf(search).getNextStartedActivity();
		assertEquals(ModelNineDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("13", company.getStringExtra("id"));
		box.setText("没有这个");
		// A text that matches nothing leaves no rows once the loading footer is gone.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(0, rows(list, R.id.company_name_tv).size());

		QueryActivtity products = start(QueryActivtity.class, new Intent().putExtra("type", false));
		ListView productList = products.findViewById(R.id.plistview);
		((EditText) shadowOf(productList).getHeaderViews().get(1).findViewById(R.id.search_et)).setText("耳机");
		waitFor(() -> rows(productList, R.id.company_name_tv).equals(Arrays.asList("蓝牙耳机 Air")));
		// A product row opens the product detail with its id and typeId as string extras.
		productList.performItemClick(null, productList.getHeaderViewsCount(), 0);
		Intent product = shadowOf(products).getNextStartedActivity();
		assertEquals(ModelTenDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("id"));
		assertEquals("3", product.getStringExtra("typeId"));
	}

	@Test
	public void companyDetailShowsPagesProductsAndOpensItsRows() {
		ModelNineDetailActivity detail = openCompany("1");
		ListView list = detail.findViewById(R.id.pulllist_id);
		// Header 1 holds the name and description; headers 2, 3 and 4 are the phone, address and
		// introduction rows.
		List<View> heads = shadowOf(list).getHeaderViews();
		assertEquals("商家详情", text(detail, R.id.head_title));
		assertEquals("蜀都数码广场", ((TextView) heads.get(1).findViewById(R.id.name)).getText().toString());
		assertEquals("春熙路旁的数码卖场，手机电脑一站购齐。", ((TextView) heads.get(1).findViewById(R.id.des)).getText().toString());
		assertEquals("电话：028-86661001", itemText(heads.get(2)));
		assertEquals("地址：成都市锦江区春熙路88号", itemText(heads.get(3)));
		assertTrue(itemText(heads.get(4)).startsWith("简介：蜀都数码广场营业面积两千平方米"));
		// openCompany already waited for the footer to go, so the first ten products are in place.
		assertEquals(10, rows(list, R.id.company_name_tv).size());
		assertEquals("智能手机 X1", rows(list, R.id.company_name_tv).get(0));
		assertEquals("￥1999.00", rows(list, R.id.company_price).get(0));
		scrollToEnd(list);
		waitFor(() -> rows(list, R.id.company_name_tv).size() == 12);
		// The second page adds two products; the last one's price text reads ￥暂无.
		assertEquals(Arrays.asList("￥6.13", "￥暂无"), rows(list, R.id.company_price).subList(10, 12));
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		idle(500);
		assertEquals(12, rows(list, R.id.company_name_tv).size());

		// The phone row dials the number shown after 电话：.
		heads.get(2).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-86661001", call.getDataString());

		heads.get(3).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(ModelNineMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen, started from the intent the address row produced, starts a geo: VIEW
		// intent and finishes itself. The regex accepts any further decimals after 30.65 and
		// 104.08.
		ModelNineMapActivity mapScreen = start(ModelNineMapActivity.class, map);
		Intent geo = shadowOf(mapScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertTrue(geo.getDataString(), geo.getDataString().matches("geo:30\\.65\\d*,104\\.08\\d*"));
		assertTrue(mapScreen.isFinishing());

		// Data row 1, the second product, opens the product detail with id and typeId both "2".
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent product = shadowOf(detail).getNextStartedActivity();
		assertEquals(ModelTenDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("id"));
		assertEquals("2", product.getStringExtra("typeId"));
	}

	@Test
	public void introductionOpensNotificationWithTitleAndHtml() {
		ModelNineDetailActivity detail = openCompany("1");
		// Header 4 is the introduction row. Its text starts with 简介：, but the HTML handed on
		// starts with the introduction itself, under the title 公司介绍.
		shadowOf((ListView) detail.findViewById(R.id.pulllist_id)).getHeaderViews().get(4).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		NotificationActivity note = start(NotificationActivity.class, intent);
		assertEquals("公司介绍", text(note, R.id.head_title));
		String html = shadowOf((android.webkit.WebView) note.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.startsWith("蜀都数码广场营业面积两千平方米"));
	}

	@Test
	public void galleryShowsCountAndTitlesAndStopsAtTheEnds() {
		ModelNineDetailActivity detail = openCompany("1");
		// The company icon in header 1 opens the gallery at the page given by the imgPage extra.
		shadowOf((ListView) detail.findViewById(R.id.pulllist_id)).getHeaderViews().get(1)
				.findViewById(R.id.company_icon).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZoomGalleryActivity.class.getName(), intent.getComponent().getClassName());
		ZoomGalleryActivity gallery = start(ZoomGalleryActivity.class, intent);
		assertShown(gallery, "1/2", "门店外景");
		// Left on the first page and right on the last leave the page unchanged, so the count
		// stays at 1/2 or 2/2.
		gallery.findViewById(R.id.imageLeft).performClick();
		assertShown(gallery, "1/2", "门店外景");
		gallery.findViewById(R.id.imageRight).performClick();
		assertShown(gallery, "2/2", "体验区");
		gallery.findViewById(R.id.imageRight).performClick();
		assertShown(gallery, "2/2", "体验区");
		gallery.findViewById(R.id.imageLeft).performClick();
		assertShown(gallery, "1/2", "门店外景");

		// started without a page number it shows the first
		Intent noPage = new Intent(intent);
		// With imgPage removed, the gallery falls back to the first page.
		noPage.removeExtra("imgPage");
		assertShown(start(ZoomGalleryActivity.class, noPage), "1/2", "门店外景");
	}

	@Test
	public void collectKeepsCompanyAndSecondTapRemovesItAndItsGroup() {
		ModelNineDetailActivity detail = openCompany("1");
		ImageView collect = detail.findViewById(R.id.collect);
		// xx_sc shows a company that is not kept and xx_ysc one that is, as the toasts after each
		// tap confirm.
		assertEquals(R.drawable.xx_sc, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xx_ysc, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// Keeping a company stores the group 商家 with one item, id 1.
		assertEquals(Arrays.asList("商家", "1 蜀都数码广场"), favourites());

		// the screen shown again knows it is kept; another company is not
		ModelNineDetailActivity other = openCompany("2");
		assertEquals(R.drawable.xx_sc, shadowOf(((ImageView) other.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
		ModelNineDetailActivity again = openCompany("1");
		ImageView collectAgain = again.findViewById(R.id.collect);
		assertEquals(R.drawable.xx_ysc, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());
		collectAgain.performClick();
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xx_sc, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());
		// Removing the group's only item removes the group too, so nothing is left.
		assertEquals(Arrays.asList(), favourites());
	}

	@Test
	public void companyOpenedWithoutIdWhileOneIsKeptStillAnswersItsRows() {
		openCompany("1").findViewById(R.id.collect).performClick();
		// This detail screen is started with no "id" extra while company 1 is kept. Its icon shows
		// not kept, and the address row starts nothing.
		ModelNineDetailActivity detail = start(ModelNineDetailActivity.class, null);
		ImageView collect = detail.findViewById(R.id.collect);
		assertEquals(R.drawable.xx_sc, shadowOf(collect.getDrawable()).getCreatedFromResId());
		shadowOf((ListView) detail.findViewById(R.id.pulllist_id)).getHeaderViews().get(3).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		collect.performClick();
		// Collecting here still leaves company 1 among the favourites.
		assertTrue(favourites().contains("1 蜀都数码广场"));
	}

	@Test
	public void shareOffersWeiboSmsAndMail() {
		ModelNineDetailActivity detail = openCompany("1");
		// Every share target gets this text: the name, the phone, then a fixed suffix.
		String text = "蜀都数码广场,028-86661001,详情见城市商城客户端：";
		detail.findViewById(R.id.share).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("新浪微博", "短信", "邮件", "其他"), strings(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(0);
		Intent weibo = shadowOf(detail).getNextStartedActivity();
		ShareByAssignPlatFormActivity share = start(ShareByAssignPlatFormActivity.class, weibo);
		EditText content = share.findViewById(R.id.content);
		assertEquals(text, content.getText().toString());
		assertEquals("分享", text(share, R.id.head_updata));
		// Blank content is refused with a toast, and the share screen stays open.
		content.setText("  ");
		share.findViewById(R.id.head_updata).performClick();
		assertEquals("分享的内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		content.setText(text);
		share.findViewById(R.id.head_updata).performClick();
		// Sending is done once a new dialog replaces the chooser as the latest. Its OK button then
		// finishes the share screen, after idle(0) runs the queued work.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享成功!", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(share.isFinishing());

		detail.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		// SMS is a VIEW intent with the mms-sms type and the text in sms_body.
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(text, sms.getStringExtra("sms_body"));

		detail.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// 邮件 and 其他 both go through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
		// text.
		Intent chooserIntent = shadowOf(detail).getNextStartedActivity();
		Intent mail = chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent other = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, other.getAction());
		assertEquals(text, other.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void companyWithoutProductsShowsItsInfoAndNoRows() {
		// Company 13 has info but no products. Scrolling to the end of its empty list loads
		// nothing and shows no toast.
		ModelNineDetailActivity detail = openCompany("13");
		ListView list = detail.findViewById(R.id.pulllist_id);
		assertEquals("电话：023-63031013", itemText(shadowOf(list).getHeaderViews().get(2)));
		assertEquals(0, rows(list, R.id.company_name_tv).size());
		scrollToEnd(list);
		idle(500);
		assertEquals(0, rows(list, R.id.company_name_tv).size());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// The class is set on a copy of the given intent, or on an empty one for null. Callers can
		// therefore pass an intent read back from another screen, aimed at any class.
		Intent i = intent == null ? new Intent() : new Intent(intent);
		i.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** The detail as a list row opens it: the company id as the "id" extra; waits for its name. */
	private static ModelNineDetailActivity openCompany(String id) {
		ModelNineDetailActivity detail = start(ModelNineDetailActivity.class, new Intent().putExtra("id", id));
		ListView list = detail.findViewById(R.id.pulllist_id);
		// Waits both for the name in header 1 and for the loading footer to go, so the first
		// products page is in place on return.
		waitFor(() -> ((TextView) shadowOf(list).getHeaderViews().get(1).findViewById(R.id.name)).getText().length() > 0
				&& list.getFooterViewsCount() == 0);
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String itemText(View row) {
		return ((TextView) row.findViewById(R.id.item_txt)).getText().toString();
	}

	/** The texts of view id in the data rows of a list (headers and footers left out). */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// end leaves out the footers and the loop starts after the headers, so only data rows are
		// read. Each row is rendered fresh, with no recycled view.
		int end = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = list.getHeaderViewsCount(); i < end; i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static ListView popupList(int listId) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(listId);
	}

	/** Taps the row with that text in a list of the shown popup; gives the rows it offered. */
	private static List<String> pick(int listId, String text) {
		ListView list = popupList(listId);
		List<String> offered = rows(list, R.id.itemText);
		int position = offered.indexOf(text);
		// fail throws here, so position is never negative at the click.
		if (position < 0) {
			fail(text + " not in " + offered);
		}
		// The index in offered serves as both adapter position and id. That matches only when the
		// popup list has no header rows.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return offered;
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle(50);
		// This checks that the last row really became visible before the scroll listener gets the
		// idle state, which is what asks for the next page.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 50, and every event gets the current time as both its down time and its
		// event time.
		MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the MotionEvent pool once it has been dispatched.
		event.recycle();
	}

	private static void assertShown(ZoomGalleryActivity gallery, String count, String title) {
		assertEquals(count, text(gallery, R.id.head_title));
		assertEquals(title, text(gallery, R.id.imageText));
	}

	private static List<String> strings(CharSequence[] items) {
		List<String> list = new ArrayList<String>();
		for (CharSequence item : items) {
			list.add(item.toString());
		}
		return list;
	}

	/** The favourite groups, each followed by its items (id and name), as 我的收藏 reads them. */
	private static List<String> favourites() {
		// Opens a readable database through the app's helper and reads the groups, then each
		// group's items by its type id. The database is closed before the list is returned.
		SQLiteDatabase db = new DbDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		List<String> kept = new ArrayList<String>();
		for (CollectModel group : CollectUtil.queryGroupAllInfo(db)) {
			kept.add(group.getTypeName());
			for (CollectModel item : CollectUtil.queryContentInfo(db, group.getTypeId())) {
				kept.add(item.getObjectId() + " " + item.getObjectName());
			}
		}
		db.close();
		return kept;
	}
}
