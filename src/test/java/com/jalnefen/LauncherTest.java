/*
 * Launches the app the way the home screen would, by asking the package manager for the launch
 * intent, and checks that WelcomeActivity opens with FirstLoadDialog over it. It walks both
 * windows' view trees to collect visible texts and asserts the age-group prompt and its three
 * choices. It then paints the activity window, a dark overlay and the dialog window into one PNG
 * beside the packaged resources.
 */
package com.jalnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnefen.controller.FirstLoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: the manifest's launcher activity, as on a first run. Prints the texts on the screen
 * and writes a picture of it to the build dir (welcome.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	@Test
	public void firstRunAsksForTheAgeGroup() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalnefen");
		// The class comes from the intent the manifest resolves, not from a literal, so this fails
		// if the launcher entry moves to another activity.
		assertEquals("com.jalnefen.activity.WelcomeActivity", launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, resume and visible; idling the main looper afterwards runs
		// posted work, such as showing the first-run dialog, before the dialog is looked up.
		Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// getLatestDialog is the most recently shown dialog, so any dialog shown after
		// FirstLoadDialog makes the instanceof check fail.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("FirstLoadDialog not shown", dialog instanceof FirstLoadDialog && dialog.isShowing());
		List<String> texts = new ArrayList<String>();
		collectTexts(welcome.getWindow().getDecorView(), texts);
		collectTexts(dialog.getWindow().getDecorView(), texts);
		System.out.println("Screen texts: " + texts);
		assertTrue(texts.contains("请选择您的年龄段"));
		assertTrue(texts.containsAll(List.of("青年", "中年", "老年")));

		File png = new File(buildDir(), "welcome.png");
		writeScreen(welcome.getWindow().getDecorView(), dialog.getWindow().getDecorView(), png);
		System.out.println("Screen picture: " + png);
	}

	/** The visible texts under view, in layout order. */
	private static void collectTexts(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped with its whole subtree, so texts under a hidden
		// parent never appear.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The activity's window, dimmed, with the dialog's window drawn in its centre. */
	private static void writeScreen(View screen, View dialog, File png) throws Exception {
		// The bitmap takes the laid-out window size; an unmeasured window has width or height 0,
		// which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		canvas.drawColor(Color.argb(150, 0, 0, 0));
		// Centres the dialog: a 480x800 screen and a 400x300 dialog shift the canvas by (40, 250)
		// before the dialog draws at its own origin.
		canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
		dialog.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The build dir: where the build put the packaged resources Robolectric reads. */
	private static File buildDir() throws Exception {
		Properties config = new Properties();
		try (InputStream in = LauncherTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		// Robolectric's test_config.properties names the resource apk path; its parent directory
		// receives the picture.
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}
