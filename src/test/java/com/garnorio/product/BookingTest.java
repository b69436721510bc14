/*
 * Tests booking: the form BookOrderActivity opened from a product detail, the own-bookings list
 * BookQueryActivity, and a booking's BookQueryDetailActivity. Static helpers post form fields
 * straight to the local server to register members, make bookings and delete them, so a test can
 * set up data without going through the screens. login() registers a new member on every call, so
 * each test's lists hold only bookings it made itself. Row, click and scroll helpers come from
 * ProductTest.
 */
package com.garnorio.product;

import static com.garnorio.product.ProductTest.click;
import static com.garnorio.product.ProductTest.detail;
import static com.garnorio.product.ProductTest.row;
import static com.garnorio.product.ProductTest.rows;
import static com.garnorio.product.ProductTest.scrollToEnd;
import static com.garnorio.product.ProductTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.BookOrderActivity;
import com.garnorio.a2b17c9.activity.BookQueryActivity;
import com.garnorio.a2b17c9.activity.BookQueryDetailActivity;
import com.garnorio.a2b17c9.activity.ModelTenDetailActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The booking form, 我的预订 and a booking's detail. */
public class BookingTest extends ScreenTest {

	/** A POST of the fields (name, value, ...) to the server; its answer's data. */
	static Object post(String... fields) throws Exception {
		// Fields are name/value pairs and only the values are URL-encoded, e.g. ("method",
		// "register", "username", "a b") gives method=register&username=a+b; an odd count throws
		// at fields[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/app/data").openConnection();
		// With output enabled, HttpURLConnection sends the body written below as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// An answer whose success is false fails the test, with the whole answer as the
			// message.
			assertTrue(answer.toString(), answer.getBoolean("success"));
			// The data is returned untyped; callers that need an id cast it to JSONObject.
			return answer.get("data");
		}
	}

	/** Registers a fresh member and logs it in; its id. */
	static String login() throws Exception {
		// nanoTime makes the name unique, so registering never meets an earlier member.
		String name = "p3_" + System.nanoTime();
		String id = ((JSONObject) post("method", "register", "username", name, "password", "pw123")).getString("id");
		// The shared user is built from the name, the returned id and the password, so the screens
		// act as this member.
		DataApplication.setUser(new User(name, "", id, "pw123", "0", "", "", "", "", ""));
		return id;
	}

	/** A booking of member memberId made on the server; its id. */
	static String book(String memberId, String productId, String num) throws Exception {
		// Buyer name, phone and note are fixed; the detail test expects exactly these.
		return ((JSONObject) post("method", "saveProductBuyInfo", "productId", productId, "buynum", num, "buyyername", "王五",
				"moible", "13800000000", "buyinfo", "下午到店", "memberId", memberId)).getString("id");
	}

	/** The form as the detail's 马上预约 starts it for product id. */
	static BookOrderActivity form(String productId) {
		// typeId 3 as the list passes it. Buy only opens the form for a logged-in user, so call
		// login() first; otherwise the started intent is the login screen's.
		ModelTenDetailActivity d = detail(productId, "3");
		d.findViewById(R.id.buy).performClick();
		return Robolectric.buildActivity(BookOrderActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String submitRefusal(BookOrderActivity a) {
		// Taps submit and returns the latest toast, which names why the form refused.
		a.findViewById(R.id.head_updata).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static void confirm(String question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the button click posted on the main looper before the caller checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static BookQueryActivity myBookings() {
		return Robolectric.buildActivity(BookQueryActivity.class, new Intent()).setup().get();
	}

	@Test
	public void bookingFormRefusesThenBooksIntoMyBookings() throws Exception {
		// opened without a price, it says so and closes
		BookOrderActivity noPrice = Robolectric.buildActivity(BookOrderActivity.class,
				new Intent().putExtra("name", "智能手机 X1").putExtra("productId", "1")).setup().get();
		confirm("价格数据获取失败!");
		assertTrue(noPrice.isFinishing());

		login();
		BookOrderActivity a = form("1");
		assertEquals("智能手机 X1", text(a, R.id.book_title));
		// The shown price is unit price × count: 1999.00 × 3 = 5997.00, and an empty count falls
		// back to the unit price.
		assertEquals("￥1999.00", text(a, R.id.price));
		type(a, R.id.num, "3");
		assertEquals("￥5997.00", text(a, R.id.price));
		type(a, R.id.num, "");
		assertEquals("￥1999.00", text(a, R.id.price));
		type(a, R.id.num, "2");

		assertEquals("真实姓名不能为空!", submitRefusal(a));
		type(a, R.id.nameEdit, "李四");
		assertEquals("电话号码不能为空!", submitRefusal(a));
		type(a, R.id.phone, "1380000000");
		// Ten digits are refused; the eleven-digit number below is accepted.
		assertEquals("电话号码不正确!", submitRefusal(a));
		type(a, R.id.phone, "13800000001");
		type(a, R.id.comment, "周末取货");
		a.findViewById(R.id.head_updata).performClick();
		confirm("是否生成预订");
		waitFor(a::isFinishing);
		assertEquals("预订成功", ShadowToast.getTextOfLatestToast());

		BookQueryActivity bookings = myBookings();
		ListView lv = bookings.findViewById(R.id.list_id);
		waitFor(() -> rows(lv) == 1);
		// The joined row texts: count 2 at 1999.00 gives 3998.00.
		assertTrue(row(lv, 0), row(lv, 0).matches("订单编号：YD\\d+\\|智能手机 X1\\|数量：2\\|总金额:￥3998.00\\|"));
		click(lv, 0);
		BookQueryDetailActivity d = Robolectric.buildActivity(BookQueryDetailActivity.class,
				shadowOf(bookings).getNextStartedActivity()).setup().get();
		// The detail loads its booking from the server, so the test waits for the name before
		// reading.
		waitFor(() -> text(d, R.id.user_name).length() > 0);
		assertEquals("姓名：李四", text(d, R.id.user_name));
		assertEquals("电话：13800000001", text(d, R.id.user_phone));
		assertEquals("备注：周末取货", text(d, R.id.buyinfo));
	}

	@Test
	public void totalOfAPriceWithMoreDecimals() throws Exception {
		login();
		BookOrderActivity a = form("11");
		// 6.12 × 5 = 30.60, shown with two decimals, and the list below must bill the same.
		assertEquals("￥6.12", text(a, R.id.price));
		type(a, R.id.num, "5");
		assertEquals("￥30.60", text(a, R.id.price));
		// the booking bills what the form shows
		type(a, R.id.nameEdit, "李四");
		type(a, R.id.phone, "13800000001");
		a.findViewById(R.id.head_updata).performClick();
		confirm("是否生成预订");
		waitFor(a::isFinishing);
		ListView lv = myBookings().findViewById(R.id.list_id);
		waitFor(() -> rows(lv) == 1);
		assertTrue(row(lv, 0), row(lv, 0).endsWith("数量：5|总金额:￥30.60|"));
	}

	@Test
	public void myBookingsListsOwnBookingsTenAtATimeAndReloadsOnReturn() throws Exception {
		// Another member books first, then this member makes 1 + 10 + 1 = 12 bookings; the last,
		// product 5 × 3, is the newest and is expected at row 0.
		String other = login();
		book(other, "2", "1");
		String me = login();
		// a booking of a product that has no name shows none, whatever row it takes over
		JSONObject product = serverData.getJSONArray("products").getJSONObject(2);
		String name = product.getString("name");
		product.put("name", "");
		try {
			book(me, "3", "1");
		} finally {
			// Restored in finally so later bookings and tests see the product's name again.
			product.put("name", name);
		}
		for (int i = 0; i < 10; i++) {
			book(me, "1", "2");
		}
		String last = book(me, "5", "3");
		BookQueryActivity a = myBookings();
		assertEquals("我的预订", text(a, R.id.head_title));
		ListView lv = a.findViewById(R.id.list_id);
		waitFor(() -> rows(lv) == 10);
		// 129.50 × 3 = 388.50.
		assertTrue(row(lv, 0), row(lv, 0).matches("订单编号：YD\\d+\\|移动电源 20000mAh\\|数量：3\\|总金额:￥388.50\\|"));
		TextView total = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.price);
		ForegroundColorSpan red = ((Spanned) total.getText()).getSpans(0, total.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xFFFF0000, red.getForegroundColor());
		// The red span starts right after the 总金额: prefix, so only the amount is red.
		assertEquals("总金额:".length(), ((Spanned) total.getText()).getSpanStart(red));
		scrollToEnd(lv);
		waitFor(() -> rows(lv) == 12);
		View recycled = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		// Row 0's view is reused for row 11, the booking of the nameless product; its name must
		// come out empty rather than keep row 0's.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 11, recycled, lv);
		assertEquals("", ((TextView) recycled.findViewById(R.id.name)).getText().toString());
		// the other member's booking of 蓝牙耳机 Air is not among them
		for (int i = 0; i < 12; i++) {
			assertTrue(row(lv, i), !row(lv, i).contains("蓝牙耳机"));
		}

		click(lv, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BookQueryDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(last, open.getStringExtra("id"));
		// The opened booking is deleted on the server, then a canceled result is delivered; the
		// list reloads to the first 10 of the 11 left, with a product 1 booking on top.
		post("method", "deleteBuyinfo", "objectId", last, "memberId", me);
		shadowOf(a).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> rows(lv) == 10 && row(lv, 0).contains("智能手机 X1"));
	}

	@Test
	public void bookingDetailShowsOpensProductAndCancels() throws Exception {
		String me = login();
		// 6.12 × 4 = 24.48, the total the detail must show.
		book(me, "11", "4");
		BookQueryActivity bookings = myBookings();
		ListView lv = bookings.findViewById(R.id.list_id);
		waitFor(() -> rows(lv) == 1);
		click(lv, 0);
		Intent open = shadowOf(bookings).getNextStartedActivity();
		BookQueryDetailActivity a = Robolectric.buildActivity(BookQueryDetailActivity.class, open).setup().get();
		waitFor(() -> text(a, R.id.item_name).length() > 0);
		assertEquals("预订详情", text(a, R.id.head_title));
		assertTrue(text(a, R.id.order_no), text(a, R.id.order_no).matches("订单编号：YD\\d+"));
		assertEquals("手机钢化膜", text(a, R.id.item_name));
		assertEquals("￥6.12", text(a, R.id.item_price));
		assertEquals("蜀都数码广场", text(a, R.id.company_name));
		assertEquals("数量：4", text(a, R.id.buy_num));
		assertEquals("总金额:￥24.48", text(a, R.id.all_price));
		assertEquals("姓名：王五", text(a, R.id.user_name));
		assertEquals("电话：13800000000", text(a, R.id.user_phone));
		assertEquals("备注：下午到店", text(a, R.id.buyinfo));

		a.findViewById(R.id.click_detail).performClick();
		Intent product = shadowOf(a).getNextStartedActivity();
		// From a booking the product opens with typeId 1, and that detail hides the collect icon.
		assertEquals("1", product.getStringExtra("typeId"));
		ModelTenDetailActivity p = Robolectric.buildActivity(ModelTenDetailActivity.class, product).setup().get();
		waitFor(() -> text(p, R.id.scenic_name).equals("手机钢化膜"));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.collect).getVisibility());

		a.findViewById(R.id.cancel_order).performClick();
		confirm("确定要取消该预订吗?");
		// Cancelling goes to the server, so the second dialog is awaited by its message before it
		// is confirmed, which finishes the detail.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "已取消预定单".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		confirm("已取消预定单");
		assertTrue(a.isFinishing());
		// A canceled result makes the list reload, now with no rows.
		shadowOf(bookings).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> rows(lv) == 0);
	}
}
