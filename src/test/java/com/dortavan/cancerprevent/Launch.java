package com.dortavan.cancerprevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortavan.cancerprevent.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric against the backend stand-in from the manifest's
 * launcher, a first run and a later one, printing the screen each reached; it writes a PNG of
 * the last to target/screen.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		AppHost.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(org.robolectric.RuntimeEnvironment.getApplication(), GuideActivity.class);
		Activity screen = null;
		// The first run shows the guide; a later run goes through the splash.
		for (int run = 1; run <= 2; run++) {
			screen = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
			// Each run polls for the number of seconds in the "seconds" system property, 5 by
			// default, so -Dseconds=10 gives an end 10000 ms after the start.
			long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
			while (System.currentTimeMillis() < end) {
				// The never-true condition only lets the app and server work for up to 200 ms
				// before each check for a newly started screen.
				AppHost.until(() -> false, 200);
				// Keeps the latest screen started, so the print and the PNG show where the run
				// ended, not the launcher screen.
				Activity next = AppHost.next();
				if (next != null)
					screen = next;
			}
			System.out.println("Run " + run + ", screen: " + screen.getClass().getSimpleName());
			printTexts(screen.getWindow().getDecorView());
		}
		View root = screen.getWindow().getDecorView();
		// Android refuses a bitmap with a zero width or height, so an unlaid-out window still gets
		// a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: target/screen.png");
		AppHost.server.stop();
	}

	private static void printTexts(View view) {
		// A hidden or gone view skips its whole subtree, so only text a user could see is printed,
		// depth first.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
