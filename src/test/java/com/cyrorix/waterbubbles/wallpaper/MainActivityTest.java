/*
 * Robolectric tests of the launcher screen. Each test starts MainActivity afresh, taps a button by
 * id and checks the intent that the tap started, read back from the activity's shadow. Together
 * they pin the button labels, the settings screen, the two store pages, and the live wallpaper
 * preview with its branch for older platforms.
 */
package com.cyrorix.waterbubbles.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		// This takes the next started intent off the shadow's list, or null when none was started.
		// A button that starts nothing therefore makes the caller's getComponent or getAction
		// throw instead of failing an assertion.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensWithFourLabelledButtons() {
		assertEquals("Settings", ((Button) activity.findViewById(R.id.prefsett)).getText().toString());
		assertEquals("More Apps", ((Button) activity.findViewById(R.id.moreapps)).getText().toString());
		assertEquals("Rate", ((Button) activity.findViewById(R.id.rate)).getText().toString());
		assertEquals("Set Live Wallpaper", ((Button) activity.findViewById(R.id.lwp)).getText().toString());
	}

	@Test
	public void settingsButtonOpensSettings() {
		assertEquals(Settings.class.getName(), click(R.id.prefsett).getComponent().getClassName());
	}

	@Test
	public void storeButtonsOpenTheStorePages() {
		Intent more = click(R.id.moreapps);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", more.getDataString());
		Intent rate = click(R.id.rate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.cyrorix.waterbubbles.wallpaper",
				rate.getDataString());
	}

	@Test
	public void wallpaperButtonOpensThisWallpapersPreview() {
		Intent intent = click(R.id.lwp);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The extra must name UtilService by this package and class, or the preview would open
		// another wallpaper.
		assertEquals(new ComponentName(activity, UtilService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// Up to SDK 15: the system's chooser, and a toast telling which wallpaper to pick.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		// Faking SDK_INT lets the same button take its older branch within this one test run.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, click(R.id.lwp).getAction());
		// The toast's view is read as a ViewGroup whose first child holds the text, so a toast
		// built with another layout fails here with a ClassCastException.
		TextView hint = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("Pick Water Bubbles from the list", hint.getText().toString());
	}
}
