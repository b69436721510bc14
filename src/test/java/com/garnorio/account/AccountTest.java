/*
 * Drives the personal centre, login, register and account screens through Robolectric against the
 * backend that ScreenTest runs in this JVM. Each test begins with an empty current user and then
 * builds activities one at a time. It types into their fields, clicks their buttons and checks the
 * resulting toasts, dialogs and next started intents. Anything decided by the server is awaited
 * with waitFor. A login counts as successful only once its activity finishes. Results between
 * screens are handed over by hand, because each activity is built on its own.
 */
package com.garnorio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorio.DataApplication;
import com.garnorio.ScreenTest;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.BookQueryActivity;
import com.garnorio.a2b17c9.activity.CollectActivity;
import com.garnorio.a2b17c9.activity.LoginActivtiy;
import com.garnorio.a2b17c9.activity.MainActivity;
import com.garnorio.a2b17c9.activity.PersonalCenterActivity;
import com.garnorio.a2b17c9.activity.RegisterActivity;
import com.garnorio.a2b17c9.activity.UpdataPassActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal centre, login, register, account; their refusals. */
public class AccountTest extends ScreenTest {

	/**
	 * The current user is replaced by one whose ten fields are all empty strings, so every test
	 * starts logged out. Tests also call this directly to clear only the in-memory user; a screen
	 * opened afterwards then shows whatever login the app restores on its own.
	 */
	@Before
	public void loggedOut() {
		DataApplication.setUser(new User("", "", "", "", "", "", "", "", "", ""));
	}

	/**
	 * The second row's target depends on login: logged out it leads to login, logged in it leads
	 * to booking query. The name row likewise leads first to login, then to the account screen.
	 */
	@Test
	public void personalCenterOpensLoginRowsAndShowsTheNameAfterLogin() {
		PersonalCenterActivity personal = start(PersonalCenterActivity.class, null);
		assertEquals("欢迎使用城市商城", text(personal, R.id.welcome));
		assertEquals("登录", text(personal, R.id.user_id));
		LinearLayout rows = personal.findViewById(R.id.list_id);
		assertEquals(2, rows.getChildCount());
		assertEquals("我的收藏", text(rows.getChildAt(0).findViewById(R.id.personal_text)));
		assertEquals("我的预订", text(rows.getChildAt(1).findViewById(R.id.personal_text)));
		// The first row opens favourites even while logged out.
		rows.getChildAt(0).performClick();
		assertNext(personal, CollectActivity.class);
		rows.getChildAt(1).performClick();
		assertNext(personal, LoginActivtiy.class);
		personal.findViewById(R.id.user_id).performClick();
		Intent toLogin = assertNext(personal, LoginActivtiy.class);

		// Login is started with the very intent the personal screen fired, so the result can be
		// matched to that request.
		LoginActivtiy login = start(LoginActivtiy.class, toLogin);
		logIn(login, "zhangsan", "123456");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The two activities are built separately, so the login result is delivered to the
		// personal screen by hand, with the same intent and RESULT_OK.
		shadowOf(personal).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals("zhangsan", text(personal, R.id.user_id));
		personal.findViewById(R.id.user_id).performClick();
		assertNext(personal, UpdataPassActivity.class);
		// The same row view now opens booking query instead of login, because a user is set.
		rows.getChildAt(1).performClick();
		assertNext(personal, BookQueryActivity.class);
	}

	/**
	 * The checks run in a fixed order. An empty name is reported before the password is looked at,
	 * and only a filled pair reaches the server, whose refusal comes asynchronously.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPairAndOpensRegister() {
		LoginActivtiy login = start(LoginActivtiy.class, null);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_name, "zhangsan");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_pass, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login leaves the user id as the empty string that loggedOut set.
		assertEquals("", DataApplication.getCurrentUser().getUserId());
		login.findViewById(R.id.head_updata).performClick();
		assertNext(login, RegisterActivity.class);
	}

	/**
	 * Without automatic login, a fresh start after clearing the in-memory user shows the login
	 * label. With it, the user comes back with id "1" from the backend data. Logging out through
	 * the account screen then removes the saved login again.
	 */
	@Test
	public void savedLoginIsRestoredAtStartOnlyWithAutomaticLogin() {
		logIn(start(LoginActivtiy.class, null), "zhangsan", "123456");
		loggedOut();
		assertEquals("登录", text(startPersonalTab(), R.id.user_id));

		LoginActivtiy login = start(LoginActivtiy.class, null);
		// The first half shows the box starts unchecked, so one click turns automatic login on.
		login.findViewById(R.id.automaticLogin).performClick();
		logIn(login, "zhangsan", "123456");
		loggedOut();
		assertEquals("zhangsan", text(startPersonalTab(), R.id.user_id));
		assertEquals("1", DataApplication.getCurrentUser().getUserId());

		// 退出 forgets the saved login
		start(UpdataPassActivity.class, null).findViewById(R.id.submit).performClick();
		// Only the positive answer logs out; the dialog's answer runs once the main looper is
		// idled inside press.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("登录", text(startPersonalTab(), R.id.user_id));
	}

	/**
	 * Each row holds a name, a password, the repeated password and the expected toast. The rows
	 * probe each bound: a 1-character and a 21-character name, a 5-character and a 21-character
	 * password, and a mismatched repeat.
	 */
	@Test
	public void registerRefusesEachBadFormAndATakenName() {
		RegisterActivity register = start(RegisterActivity.class, null);
		String[][] cases = {
				{ "", "123456", "123456", "用户名不能为空!" },
				{ "newname", "", "", "密码不能为空!" },
				{ "a", "123456", "123456", "用户名2-20位!" },
				{ "abcdefghijklmnopqrstu", "123456", "123456", "用户名2-20位!" },
				{ "newname", "12345", "12345", "用户密码6-20位!" },
				{ "newname", "123456789012345678901", "123456789012345678901", "用户密码6-20位!" },
				{ "newname", "123456", "654321", "两次输入密码不正确!" } };
		// All three fields are overwritten for each case, so no text from the previous case leaks
		// into the next.
		for (String[] c : cases) {
			fillRegister(register, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		fillRegister(register, "zhangsan", "123456", "123456");
		// A taken name is known only from the server's answer, hence the wait; the screen stays
		// open.
		waitFor(() -> "该用户名已被注册：zhangsan".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aPersonRegistersLogsInChangesThePasswordAndLogsInAgain() {
		// A unique name is built so that registration is not refused as taken. For example, a
		// nanoTime of 123456789 in base 36 is "21i3v9", which gives "acc21i3v9".
		String name = "acc" + Long.toString(System.nanoTime(), 36);
		RegisterActivity register = start(RegisterActivity.class, null);
		fillRegister(register, name, "first1", "first1");
		// A successful registration finishes the activity, so finishing is the signal to wait for.
		waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Automatic login is switched on here so that the later check can show a password change
		// also drops the saved login.
		LoginActivtiy automatic = start(LoginActivtiy.class, null);
		automatic.findViewById(R.id.automaticLogin).performClick();
		logIn(automatic, name, "first1");

		UpdataPassActivity account = start(UpdataPassActivity.class, null);
		assertEquals(name, text(account, R.id.user_name));
		// The header button switches the account screen into its edit form, which changes the
		// title and enables the name field.
		account.findViewById(R.id.head_updata).performClick();
		assertEquals("修改账户", text(account, R.id.head_title));
		assertTrue(account.findViewById(R.id.user_name_ed).isEnabled());
		fillAccount(account, name, "second2", "second2");
		// Success is reported in a dialog rather than a toast. Confirming it clears the user,
		// opens login and finishes the account screen.
		waitFor(() -> "修改成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent toLogin = assertNext(account, LoginActivtiy.class);
		assertTrue(account.isFinishing());
		assertEquals("", DataApplication.getCurrentUser().getUserId());
		// the next start forgets the saved login
		assertEquals("登录", text(startPersonalTab(), R.id.user_id));

		LoginActivtiy login = start(LoginActivtiy.class, toLogin);
		type(login, R.id.user_name, name);
		type(login, R.id.user_pass, "first1");
		login.findViewById(R.id.btn_login).performClick();
		// After the change, the old password is refused and only the new one logs in.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, name, "second2");
		assertEquals(name, DataApplication.getCurrentUser().getUserName());
	}

	/**
	 * The account form limits passwords to 6 to 12 characters, unlike register's 6 to 20. The
	 * cases at 5 and 13 characters probe that range, and the mismatch message is worded
	 * differently too.
	 */
	@Test
	public void accountFormRefusesEachBadFormAndBackReturnsToTheInfo() {
		DataApplication.setUser(new User("nobody", "", "999999", "123456", "0", "", "", "", "", ""));
		UpdataPassActivity account = start(UpdataPassActivity.class, null);
		assertEquals(account.getResources().getColor(R.color.font_white),
				((TextView) account.findViewById(R.id.submit)).getCurrentTextColor());
		account.findViewById(R.id.head_updata).performClick();
		String[][] cases = {
				{ "", "123456", "123456", "用户名不能为空!" },
				{ "nobody", "", "", "密码不能为空!" },
				{ "a", "123456", "123456", "用户名2-20位!" },
				{ "abcdefghijklmnopqrstu", "123456", "123456", "用户名2-20位!" },
				{ "nobody", "12345", "12345", "用户密码6-12位!" },
				{ "nobody", "1234567890123", "1234567890123", "用户密码6-12位!" },
				{ "nobody", "123456", "654321", "两次输入密码不一致!" } };
		for (String[] c : cases) {
			fillAccount(account, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Back in edit mode returns to the info view instead of finishing the activity.
		account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(account.isFinishing());
		assertEquals("账户", text(account, R.id.head_title));
		assertEquals("nobody", text(account, R.id.user_name));
		assertEquals("修改", text(account, R.id.head_updata));
	}

	/**
	 * For this eight-character admin password the info view shows six asterisks. In edit mode the
	 * name field is disabled. Logout needs confirmation: the negative answer keeps user "2", the
	 * positive one clears it.
	 */
	@Test
	public void adminIsShownMaskedWithTheNameLockedAndLogoutAsksFirst() {
		DataApplication.setUser(new User("admin", "管理员", "2", "admin888", "1", "", "", "", "", ""));
		UpdataPassActivity account = start(UpdataPassActivity.class, null);
		assertEquals("admin", text(account, R.id.user_name));
		assertEquals("******", text(account, R.id.user_pass));
		account.findViewById(R.id.head_updata).performClick();
		assertFalse(account.findViewById(R.id.user_name_ed).isEnabled());
		// Back leaves edit mode first, because in the info view the submit button means logout.
		account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		account.findViewById(R.id.submit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出当前用户？", message(ask));
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2", DataApplication.getCurrentUser().getUserId());
		assertFalse(account.isFinishing());
		account.findViewById(R.id.submit).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", DataApplication.getCurrentUser().getUserId());
		assertNext(account, LoginActivtiy.class);
		assertTrue(account.isFinishing());
	}

	/**
	 * setup() takes the activity through create, start and resume. The intent may be null when a
	 * screen needs no extras.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * MainActivity is started first so that its start-up, including any login restore, runs before
	 * the personal tab reads the user. The tab's own content intent is then used to build that
	 * screen.
	 */
	private static PersonalCenterActivity startPersonalTab() {
		MainActivity main = start(MainActivity.class, null);
		main.getTabHost().setCurrentTab(1);
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return start(PersonalCenterActivity.class, tab);
	}

	/**
	 * waitFor fails the test after ten seconds if the server refuses the pair, because a refused
	 * login never finishes.
	 */
	private static void logIn(LoginActivtiy login, String name, String pass) {
		type(login, R.id.user_name, name);
		type(login, R.id.user_pass, pass);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(name, DataApplication.getCurrentUser().getUserName());
	}

	private static void fillRegister(Activity a, String name, String pass, String repeat) {
		type(a, R.id.user_name, name);
		type(a, R.id.user_pass, pass);
		type(a, R.id.re_pass, repeat);
		a.findViewById(R.id.submit).performClick();
	}

	/**
	 * In edit mode the header button submits the form, so it is clicked after the fields are
	 * filled.
	 */
	private static void fillAccount(Activity a, String name, String pass, String repeat) {
		type(a, R.id.user_name_ed, name);
		type(a, R.id.user_pass_ed, pass);
		type(a, R.id.user_repass_ed, repeat);
		a.findViewById(R.id.head_updata).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * A missing dialog yields null, so waitFor lambdas can poll before any dialog has appeared.
	 */
	private static String message(AlertDialog dialog) {
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Each call takes the next queued started intent, so successive calls check successive starts.
	 * The check assumes one was queued.
	 */
	private static Intent assertNext(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Presses a button of the dialog; its answer runs on the main looper. */
	private static void press(AlertDialog dialog, int which) {
		// Clicking only posts the dialog's answer; the idle runs it before the caller checks its
		// effects.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
