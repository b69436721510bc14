/*
 * Drives three screens under Robolectric: the consultant list with its search box and call popup,
 * the job-ad list with pull-to-refresh, paging and search, and one job's detail page. Each test
 * builds its activity, waits through waitFor until the loaded rows appear, and reads them with the
 * Lists helpers. Those helpers render each row through the adapter instead of reading on-screen
 * children. Any activity a tap starts is read back from the Robolectric shadow, so a dial or
 * detail screen is checked by its Intent and never launched.
 */
package com.garnorio.article;

import static com.garnorio.article.Lists.row;
import static com.garnorio.article.Lists.tap;
import static com.garnorio.article.Lists.text;
import static com.garnorio.article.Lists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnorio.ScreenTest;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.ModelFifteenActivity;
import com.garnorio.a2b17c9.activity.ModelSixteenActivity;
import com.garnorio.a2b17c9.activity.ModelSixteenDetailActivity;
import com.garnorio.view.HProgressWebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 专家顾问 with its call popup, 招贤纳士 and a job's details. */
public class ConsultantJobTest extends ScreenTest {

	@Test
	public void consultantsPageSearchAndCall() {
		ModelFifteenActivity activity = Robolectric.buildActivity(ModelFifteenActivity.class, new Intent()).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The first page holds ten consultants. The test waits on the row count instead of
		// sleeping a fixed time.
		waitFor(() -> texts(list, R.id.consultant_name).size() == 10);
		View first = row(list, 0);
		assertEquals("李明", text(first, R.id.consultant_name));
		assertEquals("蜀都数码广场", text(first, R.id.company_name));
		assertEquals("13880001001", text(first, R.id.consultant_phone));
		ImageView picture = first.findViewById(R.id.consultant_icon);
		waitFor(() -> picture.getDrawable() != null);
		// the search row tapped offers no call
		list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
		// Null means no popup window has been shown so far, so clicking the last header, the row
		// holding the search box, opened none.
		assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
		Lists.dragToEnd(list);
		// Dragging to the end asks for the next page: 10 plus 2 gives the 12 rows awaited here,
		// and the last of them sits at index 11.
		waitFor(() -> texts(list, R.id.consultant_name).size() == 12);
		assertEquals("次仁", text(row(list, 11), R.id.consultant_name));

		// typed on before the answers come: one loading row, and the last text's rows
		EditText search = list.findViewById(R.id.search_et);
		search.setText("李");
		// Straight after the first keystroke, while its answer is pending, exactly one footer is
		// attached.
		assertEquals(1, list.getFooterViewsCount());
		search.setText("巴渝");
		waitFor(() -> texts(list, R.id.consultant_name).equals(Arrays.asList("张伟")));
		// Idling 300 ms after the match gives any answer for "李" time to land; the repeated
		// assertion shows it did not replace the rows for "巴渝".
		idle(300);
		assertEquals(Arrays.asList("张伟"), texts(list, R.id.consultant_name));

		tap(list, 0);
		// Tapping the one remaining row shows a popup whose call button carries that consultant's
		// number.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView call = popup.getContentView().findViewById(R.id.btn_call);
		assertEquals("拨打：13883001003", call.getText().toString());
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
		// Cancel closes the popup without starting any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		tap(list, 0);
		popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_call).performClick();
		assertFalse(popup.isShowing());
		// The call button starts an ACTION_CALL intent whose tel: URI uses the same number the
		// button shows.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13883001003", dial.getDataString());
	}

	@Test
	public void jobAdsPageSearchAndOpen() {
		ModelSixteenActivity activity = Robolectric.buildActivity(ModelSixteenActivity.class, new Intent()).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> texts(list, R.id.company_name).size() == 10);
		View first = row(list, 0);
		assertEquals(Arrays.asList("蜀都数码广场", "店长", "028-86661001", "大专", "3年以上"),
				Arrays.asList(text(first, R.id.company_name), text(first, R.id.position), text(first, R.id.phone),
						text(first, R.id.education), text(first, R.id.work_time)));
		// refreshed with more to come: one loading row
		Lists.pullToRefresh(list);
		// refreshed waits for the head to show its idle text again; the footer count is read right
		// after, before the reloaded rows are awaited.
		Lists.refreshed(list);
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> texts(list, R.id.company_name).size() == 10);
		Lists.dragToEnd(list);
		waitFor(() -> texts(list, R.id.company_name).size() == 12);
		assertEquals("周末理货员", text(row(list, 11), R.id.position));
		Lists.dragToEnd(list);
		// Two pages make 12 rows. A further drag finds nothing more, and the footer going to zero
		// marks the end.
		waitFor(() -> list.getFooterViewsCount() == 0);

		// at the end of the list, typed on and moved before the answers come: the last text's rows
		EditText search = list.findViewById(R.id.search_et);
		search.setText("山城");
		search.setText("山城服饰");
		// This drag comes between the typing and the answers. The result must still be exactly the
		// two rows for the last text.
		Lists.drag(list, list.getHeight() / 4, list.getHeight() / 2);
		waitFor(() -> texts(list, R.id.position).equals(Arrays.asList("导购员", "收银员")));
		idle(300);
		assertEquals(Arrays.asList("导购员", "收银员"), texts(list, R.id.position));
		tap(list, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModelSixteenDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the second result (index 1) passes that job's id as the string extra "id", here
		// "5".
		assertEquals("5", detail.getStringExtra("id"));
	}

	@Test
	public void jobDetailShowsAllAndDials() {
		// The detail screen reads its job from the "id" string extra; job "1" shows the same
		// fields as the first list row above.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelSixteenDetailActivity.class).putExtra("id", "1");
		ModelSixteenDetailActivity activity = Robolectric.buildActivity(ModelSixteenDetailActivity.class, intent).setup().get();
		TextView company = activity.findViewById(R.id.company_name);
		waitFor(() -> company.getText().length() > 0);
		assertEquals(Arrays.asList("蜀都数码广场", "店长", "028-86661001", "大专", "3年以上"),
				Arrays.asList(company.getText().toString(), text(activity.getWindow().getDecorView(), R.id.position),
						text(activity.getWindow().getDecorView(), R.id.phone),
						text(activity.getWindow().getDecorView(), R.id.education),
						text(activity.getWindow().getDecorView(), R.id.work_time)));
		HProgressWebView description = activity.findViewById(R.id.description);
		assertEquals(View.VISIBLE, description.getVisibility());
		// The description reaches the web view as HTML data, so its text is looked for in the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("负责门店日常管理和销售目标。"));

		// Tapping the phone row dials the shown number, hyphens kept in the tel: URI.
		activity.findViewById(R.id.layoutPhone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:028-86661001", dial.getDataString());
	}
}
