/*
 * Robolectric tests of the settings screen, driven the way a user would drive it: rows are tapped
 * through the preference ListView, list dialogs are opened and their rows clicked, and picker
 * results are fed back through the activity's shadow. Each test starts a fresh Settings activity
 * and reads the default SharedPreferences it writes to. A small ContentProvider answers media
 * store queries, so a content: Uri from the picker can be resolved to a file path without a
 * device.
 */
package com.cyrorix.waterbubbles.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The device's media store: answers the DATA column of any image with {@link #picked}. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The field is static so a test can set the answer after Robolectric has built the
		 * provider; every query returns this value whatever the Uri or projection.
		 */
		static String picked;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// There is always exactly one row, so moveToFirst on this cursor succeeds even while
			// picked is null.
			cursor.addRow(new Object[] { picked });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private Settings settings;
	private SharedPreferences prefs;

	@Before
	public void open() {
		settings = Robolectric.setupActivity(Settings.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(settings);
	}

	/** Taps the preference's row in the settings list, as a user would. */
	private void tap(String key) {
		ListView list = settings.getListView();
		Preference preference = settings.findPreference(key);
		// Rows are matched by identity with the Preference object, because the adapter's items are
		// the preferences themselves, category headers included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				// The view is passed as null, and the position and id are both the index.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A key with no visible row fails the test here rather than silently tapping nothing.
		throw new AssertionError("no row for " + key);
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	private ListPreference list(String key) {
		return (ListPreference) settings.findPreference(key);
	}

	private ListView openDialog(String key) {
		tap(key);
		// The latest dialog is the one this tap opened; its rows are found by the framework id
		// android.R.id.list.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (ListView) dialog.findViewById(android.R.id.list);
	}

	private View row(ListView rows, int position) {
		// Each call builds a fresh row from the adapter without a recycled view, so the checks see
		// the adapter's current state.
		return rows.getAdapter().getView(position, null, rows);
	}

	private static boolean checked(View row) {
		return ((CheckedTextView) row.findViewById(R.id.chtext)).isChecked();
	}

	@Test
	public void opensWithStyledHeadersAndASummaryForEachList() {
		ListView list = settings.getListView();
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		assertTrue(list.getAdapter().getItem(0) instanceof CustomPrefCategory);
		assertEquals("Bubbles", header.getText().toString());
		// Gravity is masked because other bits may be set alongside CENTER.
		assertEquals(Gravity.CENTER, header.getGravity() & Gravity.CENTER);
		assertEquals(Color.parseColor("#0057A2"), ((ColorDrawable) header.getBackground()).getColor());
		assertEquals(Color.WHITE, header.getCurrentTextColor());

		assertEquals("Selected : Bubble 1", summary("bubbleselect"));
		assertEquals("Selected : Moderate", summary("bubble_number"));
		assertEquals("Selected : Moderate", summary("rain_number"));
		assertEquals("Selected : No Sound", summary("sound"));

		// Values are set through the preference itself, which shows the summaries follow later
		// changes and not just the initial state: 60 gives Heavy and 1 gives Sound Effect.
		list("rain_number").setValue("60");
		list("sound").setValue("1");
		assertEquals("Selected : Heavy", summary("rain_number"));
		assertEquals("Selected : Sound Effect", summary("sound"));
	}

	@Test
	public void listDialogShowsItsRowsAndStoresTheTappedOne() {
		ListView rows = openDialog("bubbleselect");
		TextView title = (TextView) ((View) rows.getParent()).findViewById(R.id.mtitle);
		assertEquals("Water Bubbles Style", title.getText().toString());
		assertEquals(2, rows.getAdapter().getCount());
		View first = row(rows, 0), second = row(rows, 1);
		assertEquals("Bubble 2", ((TextView) second.findViewById(R.id.chtext)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imagev).getVisibility());
		assertNotNull(((ImageView) second.findViewById(R.id.imagev)).getDrawable());

		rows.performItemClick(second, 1, 1);
		// The main looper is idled so anything the click posted has run before the stored value
		// and the dialog's state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 stores the entry's value "1", not its label.
		assertEquals("1", prefs.getString("bubbleselect", null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Selected : Bubble 2", summary("bubbleselect"));

		// Reopening shows the dialog marks the stored value, now row 1, as checked.
		rows = openDialog("bubbleselect");
		assertTrue(checked(row(rows, 1)));
		assertFalse(checked(row(rows, 0)));
	}

	@Test
	public void pickedPhotoPathIsStored() {
		tap(Settings.Photo_Value);
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The picker must be started with request code 1; the result is later returned against
		// this same intent.
		assertEquals(1, pick.requestCode);

		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		MediaStoreProvider.picked = "/sdcard/DCIM/beach.png";
		Uri image = Uri.parse("content://media/external/images/media/7");
		// receiveResult pairs the result with the earlier request by its intent, so it must be the
		// intent that was actually started.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals("/sdcard/DCIM/beach.png", prefs.getString(Settings.Photo_Value, null));
	}

	@Test
	public void rulesTheScreenRestsOn() {
		// A stored value that no entry lists leaves the label blank.
		list("bubble_number").setValue("10");
		assertEquals("Selected : ", summary("bubble_number"));

		// The first opening checks the stored row, and lists without images hide them.
		ListView rows = openDialog("sound");
		assertTrue(checked(row(rows, 0)));
		assertFalse(checked(row(rows, 1)));
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.imagev).getVisibility());

		// A cancelled pick, or one without data, stores nothing.
		tap(Settings.Photo_Value);
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().setData(Uri.parse("file:///sdcard/a.png"));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, picked);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, null);
		// A null default separates "nothing stored" from any stored path.
		assertNull(prefs.getString(Settings.Photo_Value, null));

		// A file: Uri gives its own path.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("/sdcard/a.png", prefs.getString(Settings.Photo_Value, null));
	}
}
