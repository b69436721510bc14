/*
 * Tests MainActivity at start: its three radio-button tabs, the question Back asks before
 * quitting, and the update check against serverData's version. start() builds MainActivity and
 * waits until the update answer has set the user's share address. The update test raises
 * versionCode to 2 so that a notice shows, and restores it in finally so later tests see version 1
 * again.
 */
package com.garnorio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.HomeActivity;
import com.garnorio.a2b17c9.activity.MainActivity;
import com.garnorio.a2b17c9.activity.MoreActivity;
import com.garnorio.a2b17c9.activity.PersonalCenterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start (tabs, Back key) and the update check at start. */
public class StartTest extends ScreenTest {

	/**
	 * Each test starts logged out, with external storage reported as mounted.
	 */
	@Before
	public void loggedOut() {
		DataApplication.setUser(new User("", "", "", "", "", "", "", "", "", ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the update check has answered once the share address is set
		waitFor(() -> DataApplication.getCurrentUser().getShareUrl().contains("a2b17c9.apk"));
		return main;
	}

	@Test
	public void startShowsThreeTabsAndBackAsksBeforeQuitting() {
		MainActivity main = start();
		// With serverData's version unchanged no dialog has been created, so the latest alert
		// dialog is null.
		assertNull("same version: no update notice", ShadowAlertDialog.getLatestAlertDialog());
		RadioGroup tabs = main.findViewById(R.id.tab_rg);
		String[] names = { "首页", "个人中心", "更多" };
		Class<?>[] screens = { HomeActivity.class, PersonalCenterActivity.class, MoreActivity.class };
		TabHost tabHost = main.getTabHost();
		for (int i = 0; i < 3; i++) {
			RadioButton button = (RadioButton) tabs.getChildAt(i);
			assertEquals(names[i], button.getText().toString());
			// Index 1 of getCompoundDrawables() is the top drawable: each tab carries an icon
			// above its text.
			assertNotNull(button.getCompoundDrawables()[1]);
			button.performClick();
			// Clicking button i switches the TabHost to tab i, whose content intent names the
			// screen and whose indicator label matches the button.
			assertEquals(i, tabHost.getCurrentTab());
			Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(names[i], shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorLabel());
		}

		// Back on the main screen shows a question dialog instead of closing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出", shadowOf(ask).getMessage().toString());
		// The negative button closes the question and leaves main running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// On a new question, the positive button finishes main.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
	}

	@Test
	public void newerVersionOffersDownloadAndInstalls() throws Exception {
		JSONObject version = serverData.getJSONObject("version");
		// Restored in finally so that tests run after this one see versionCode 1 and no notice.
		version.put("versionCode", 2);
		try {
			MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
			assertEquals("以后再说", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			// Declining closes the notice and starts nothing.
			notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> !notice.isShowing());
			assertNull(shadowOf(later).getNextStartedActivity());

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// A second start checks again, so a new dialog, not notice, is awaited.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("下载", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			// Accepting replaces the offer by a dialog holding the progress bar; main then starts
			// an ACTION_VIEW intent for the APK with the package-archive MIME type, and the bar
			// has moved past 0.
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			ProgressBar bar = progress.findViewById(R.id.progress);
			assertTrue(progress.isShowing());
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("a2b17c9.apk"));
			assertTrue(bar.getProgress() > 0);
		} finally {
			version.put("versionCode", 1);
		}
	}
}
