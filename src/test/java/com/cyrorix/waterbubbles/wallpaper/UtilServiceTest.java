/*
 * Robolectric tests of the live wallpaper engine, drawn with native graphics into a 1080x1920
 * bitmap by WallpaperHost. The tests read what was drawn in two ways: the rectangles of each
 * drawBitmap call, split by size into bubbles and rain drops, and counts of pixels of known
 * colours in the finished frame. Preferences are written before start or through change(), which
 * hides the wallpaper while committing. Private engine and service fields are read by reflection
 * under their current names, so renaming those fields breaks these tests.
 */
package com.cyrorix.waterbubbles.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UtilServiceTest {

	/** The colours of the placeholder art: mbg's circle, and the two bubble styles. */
	private static final int TEAL = 0xFF26A69A, BLUE_BUBBLE = 0xFF40C4FF, PINK_BUBBLE = 0xFFFF4081;
	/**
	 * The colour of the generated photo, used to tell it from the default background.
	 */
	private static final int RED = 0xFFFF0000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** A phone's 1080x1920 wallpaper, shown, after two frames. */
	private static WallpaperHost start() {
		WallpaperHost host = new WallpaperHost(1080, 1920);
		host.engine.onVisibilityChanged(true);
		host.frames(2);
		return host;
	}

	/** Settings are changed while its screen hides the wallpaper. */
	private static void change(WallpaperHost host, SharedPreferences.Editor edit) {
		host.engine.onVisibilityChanged(false);
		// commit, not apply, so the values are written before the engine is shown again.
		edit.commit();
		host.engine.onVisibilityChanged(true);
		host.frames(1);
	}

	/** Bubbles are 72 px squares on this screen, rain drops at most 30 px wide. */
	private static List<RectF> drawn(WallpaperHost host, boolean bubbles) {
		List<RectF> found = new ArrayList<>();
		for (RectF rect : host.drawn) {
			// Sizes are rounded because draw positions are floats. Anything 30 px wide or narrower
			// counts as rain, and the much wider background falls in neither list.
			if (bubbles ? Math.round(rect.width()) == 72 && Math.round(rect.height()) == 72 : rect.width() <= 30) {
				found.add(rect);
			}
		}
		return found;
	}

	private static int count(Bitmap frame, int colour) {
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		// Only exact colour matches count, so blended or antialiased pixels are left out.
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		int count = 0;
		for (int pixel : pixels) {
			if (pixel == colour) count++;
		}
		return count;
	}

	private String photo() throws IOException {
		File file = folder.newFile("photo.png");
		// The photo is twice as wide as it is tall, so scaling it to the 1920 px height gives the
		// 3840 px width checked later.
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void drawsTheDefaultBackgroundShiftedAsTheHomeScreenScrollsWithFallingBubblesAndRain() {
		WallpaperHost host = start();
		// The default background is 2160 px wide, twice the screen, and it is always the first
		// bitmap drawn.
		assertEquals(new RectF(0, 0, 2160, 1920), host.drawn.get(0));
		assertEquals(0, count(host.frame, TEAL));
		host.engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		// No frame runs after the offset change, so this count shows the engine redraws at once;
		// the teal circle, out of view at offset 0, comes into view at 0.5.
		assertTrue(count(host.frame, TEAL) > 100000);

		List<RectF> bubbles = drawn(host, true), rain = drawn(host, false);
		// With default preferences there are 15 bubbles and 40 drops.
		assertEquals(15, bubbles.size());
		assertEquals(40, rain.size());
		host.frames(1);
		for (int i = 0; i < bubbles.size(); i++) {
			// Bubbles are compared by index, which relies on the engine drawing items in the same
			// order every frame.
			assertTrue(drawn(host, true).get(i).top > bubbles.get(i).top);
		}
		for (int i = 0; i < rain.size(); i++) {
			RectF now = drawn(host, false).get(i);
			// A drop may have been reset above the screen, so a bottom at or above 0 is also
			// accepted.
			assertTrue(now.top > rain.get(i).top || now.bottom <= 0);
		}
	}

	@Test
	public void framesGoOnAsTheSurfaceComesAndGoes() {
		WallpaperHost host = start();
		// While ready is false the engine gets null canvases and must neither crash nor lose its
		// items.
		host.ready = false;
		host.frames(2);
		host.ready = true;
		host.frames(1);
		assertEquals(15, drawn(host, true).size());

		for (int i = 0; i < 5; i++) {
			host.engine.onOffsetsChanged(i / 4f, 0, 0.25f, 0, 0, 0);
			host.engine.onVisibilityChanged(false);
			host.engine.onVisibilityChanged(true);
		}
		// Repeated hide and show must not add items; the lists are read by reflection under the
		// field names buubleList and rainList.
		assertEquals(15, ((List<?>) ReflectionHelpers.getField(host.engine, "buubleList")).size());
		assertEquals(40, ((List<?>) ReflectionHelpers.getField(host.engine, "rainList")).size());

		host.engine.onVisibilityChanged(false);
		host.engine.onSurfaceDestroyed(host.holder);
		host.engine.onSurfaceCreated(host.holder);
		// A full surface teardown and recreation must still draw the background and 40 drops.
		host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, 1080, 1920);
		host.engine.onVisibilityChanged(true);
		host.frames(1);
		assertEquals(new RectF(0, 0, 2160, 1920), host.drawn.get(0));
		assertEquals(40, drawn(host, false).size());
	}

	@Test
	public void drawsThePickedPhotoScaledToTheSurfaceHeight() throws IOException {
		prefs.edit().putString("photoImage", photo()).commit();
		WallpaperHost host = start();
		// The 400x200 photo is drawn at the surface height, 1920, keeping its 2:1 ratio.
		assertEquals(new RectF(0, 0, 3840, 1920), host.drawn.get(0));
		assertTrue(count(host.frame, RED) > 1000000);

		prefs.edit().putString("photoImage", folder.getRoot() + "/missing.png").commit();
		host = start();
		// A path to a missing file falls back to the 2160 px default background.
		assertEquals(new RectF(0, 0, 2160, 1920), host.drawn.get(0));
	}

	@Test
	public void aTapNearABubblePushesItAway() {
		WallpaperHost host = start();
		List<RectF> before = drawn(host, true);
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 1900, 0));
		host.frames(1);
		for (int i = 0; i < before.size(); i++) {
			// A tap at bottom centre (540, 1900) is far from every bubble after two frames, so no
			// bubble moves sideways.
			assertEquals(before.get(i).left, drawn(host, true).get(i).left, 0);
		}

		RectF bubble = drawn(host, true).get(0);
		// Tapping 10 px right of the first bubble's centre must push it more than 15 px left
		// within three frames.
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				bubble.centerX() + 10, bubble.centerY(), 0));
		host.frames(3);
		assertTrue(drawn(host, true).get(0).left < bubble.left - 15);
	}

	@Test
	public void settingsApplyLive() throws IOException {
		WallpaperHost host = start();
		assertTrue(count(host.frame, BLUE_BUBBLE) > 0);
		change(host, prefs.edit().putString("bubble_number", "35").putString("rain_number", "60")
				.putString("bubbleselect", "1"));
		assertEquals(35, drawn(host, true).size());
		assertEquals(60, drawn(host, false).size());
		assertEquals(0, count(host.frame, BLUE_BUBBLE));
		// Bubble style 1 replaces the blue bubbles with pink ones.
		assertTrue(count(host.frame, PINK_BUBBLE) > 0);

		change(host, prefs.edit().putBoolean("showrain", false).putBoolean("showbubble", false));
		// With both kinds off, only the background is drawn.
		assertEquals(1, host.drawn.size());
		change(host, prefs.edit().putBoolean("showrain", true).putString("photoImage", photo()));
		assertEquals(new RectF(0, 0, 3840, 1920), host.drawn.get(0));
		assertEquals(60, drawn(host, false).size());
		// showbubble stays false from the previous change, because preferences persist across
		// calls.
		assertEquals(0, drawn(host, true).size());
	}

	@Test
	public void loopsTheRawSoundWhileVisibleWithSoundOn() {
		Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.bubble_sound);
		// ShadowMediaPlayer needs this data source registered, with a 1000 ms duration and no
		// preparation delay, for the raw resource to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));

		prefs.edit().putString("sound", "1").commit();
		WallpaperHost host = start();
		MediaPlayer player = ReflectionHelpers.getField(host.service, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		host.engine.onVisibilityChanged(false);
		// Hiding the wallpaper releases the player; END is the state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		prefs.edit().putString("sound", "0").commit();
		host = start();
		// With sound off, no player is created at all.
		assertNull(ReflectionHelpers.getField(host.service, "mPlayer"));
	}

	@Test
	public void systemFindsTheWallpaperAndItsSettings() throws Exception {
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(UtilService.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// WallpaperInfo parses the service's wallpaper metadata, which must name Settings as its
		// settings activity.
		assertEquals(Settings.class.getName(), new WallpaperInfo(app, found.get(0)).getSettingsActivity());
	}

	@Test
	public void bubbleAndRainRules() {
		// Bubble style 0 on a 1080x1920 screen.
		Bubble bubble = new Bubble(app.getResources(), 1080, 1920, "0");
		float startY = bubble.mGetY();
		bubble.handleFalling(true);
		assertEquals(startY + bubble.getSy(), bubble.mGetY(), 0.001f);
		for (int i = 0; i < 40; i++) bubble.handleFalling(true);
		assertEquals(6, bubble.getMPhoto());
		// Putting it a bubble's height, 72 px, below the bottom makes the next fall reset it to
		// its start height and to frame 0.
		bubble.setMY(1920 + 72);
		bubble.handleFalling(true);
		assertEquals(startY, bubble.mGetY(), 0.001f);
		assertEquals(0, bubble.getMPhoto());

		// A tap right of and below the centre pushes it up and left, by 8 px and then 10% less
		// each frame; below 1 px the push ends, after 20 frames.
		float x = bubble.mGetX();
		bubble.setTap(true);
		bubble.tapHandler(x + 100, startY + 100);
		bubble.tapHandler(x + 100, startY + 100);
		// After two taps the push is 8 + 7.2 = 15.2 px on each axis.
		assertEquals(x - 15.2f, bubble.mGetX(), 0.001f);
		assertEquals(startY - 15.2f, bubble.mGetY(), 0.001f);
		for (int i = 2; i < 19; i++) bubble.tapHandler(x + 100, startY + 100);
		assertTrue(bubble.isTAp());
		bubble.tapHandler(x + 100, startY + 100);
		assertFalse(bubble.isTAp());

		RainUtil drop = new RainUtil(Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888), 1080, 1920);
		float top = drop.getY();
		drop.fallHandler(true);
		assertEquals(top + drop.getSy(), drop.getY(), 0.001f);
		drop.setMY(1920 + drop.getBmp().getHeight());
		drop.fallHandler(true);
		// A drop that passed the bottom restarts one bitmap height above the top.
		assertEquals(-drop.getBmp().getHeight(), drop.getY(), 0.001f);
	}
}
