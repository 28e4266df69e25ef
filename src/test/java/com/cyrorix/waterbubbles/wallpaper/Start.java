/*
 * Renders both screens headless with native graphics, so the PNGs hold real pixels. The launcher
 * is drawn from its decor view at the size the qualifiers give, and the wallpaper through
 * WallpaperHost after a second of frames.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in Robolectric as a 1080x1920 phone would: the launcher screen, then the live
 * wallpaper's engine. Saves what each shows as target/launcher.png and target/wallpaper.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void start() throws IOException {
		Activity launcher = Robolectric.setupActivity(MainActivity.class);
		View screen = launcher.getWindow().getDecorView();
		// The decor view's size comes from the configured screen: 360x640 dp at xxhdpi's factor of
		// 3 is 1080x1920.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "target/launcher.png");

		WallpaperHost wallpaper = new WallpaperHost(1080, 1920);
		wallpaper.engine.onVisibilityChanged(true);
		// Sixty frames, 16 ms apart, is about a second of animation before the shot.
		wallpaper.frames(60);
		save(wallpaper.frame, "target/wallpaper.png");
	}

	private static void save(Bitmap bitmap, String path) throws IOException {
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + path);
	}
}
