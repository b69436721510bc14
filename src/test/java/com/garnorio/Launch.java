/*
 * Builds MainActivity with Robolectric, takes the intent behind its current tab and builds
 * HomeActivity from that intent. It waits until the home gallery's dot row has children, and
 * treats a timeout as a printed warning rather than a failure. For each screen it then prints the
 * visible non-empty texts in tree order and renders the decor view into a PNG. The pixels come
 * from the native graphics mode at the fixed 360x640 dp xhdpi screen.
 */
package com.garnorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.HomeActivity;
import com.garnorio.a2b17c9.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (left out of the default run): {@code mvn -q test -Dtest=Launch}. Runs the
 * backend replacement, starts MainActivity and the activity of its current tab, prints the texts
 * of both screens and writes target/screen-main.png and target/screen-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends ScreenTest {

	@Test
	public void launch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// HomeActivity is built with the current tab's own intent, so it gets the extras the tab
		// carries.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
		try {
			// waitFor comes from ScreenTest. The message below treats dots in gallery_point_linear
			// as the sign that the home screen's answers came in.
			waitFor(() -> {
				LinearLayout dots = home.findViewById(R.id.gallery_point_linear);
				return dots != null && dots.getChildCount() > 0;
			});
		} catch (AssertionError e) {
			// The timeout is caught, so both screens are still printed and drawn as they stand.
			System.out.println("the home screen's answers did not arrive in time");
		}
		show("main", main);
		show("home", home);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + name + ":" + texts);
		// createBitmap rejects a zero width or height, so the decor view must already have been
		// laid out by setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which puts it in the target folder on an
		// mvn run; the stream is closed even if compress throws.
		try (OutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A view that is not visible is skipped with its whole subtree, so visible children of a
		// hidden group are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
