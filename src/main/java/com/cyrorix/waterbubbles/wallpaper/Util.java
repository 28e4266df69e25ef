/*
 * Turns the image the user picked into something the wallpaper can draw. One method resolves the
 * picker's result, passed as an intent URI string, to a file path; the other decodes that path
 * into a bitmap no larger than needed. Both return null rather than throw when the input can't be
 * used.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Helpers for the background photo: reading the picked image's path and decoding it.
 */
public class Util {

	/**
	 * Decodes the image file at path, subsampled by powers of two while its longer side stays at
	 * least size. Returns null when the file can't be read as an image.
	 */
	public static Bitmap convertImgToBmp(Context context, String path, int size) {
		Options options = new Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Example: a 4000x3000 image with size 1000. 4000/2=2000 and 4000/4=1000 both reach 1000,
		// but 4000/8=500 does not, so sample is 4 and the decode is 1000x750.
		while (longer / (sample * 2) >= size) {
			sample *= 2;
		}
		Options noptions = new Options();
		noptions.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, noptions);
	}

	/**
	 * Takes the picker's result intent in its URI form and returns the picked image's file path:
	 * a file: Uri's path, or a content: Uri's MediaStore DATA column. Null when there is none.
	 */
	public static String setUriFilePath(Context context, String intentUri) {
		Uri uri;
		try {
			uri = Intent.parseUri(intentUri, 0).getData();
		} catch (URISyntaxException e) {
			return null;
		}
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and an empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}
}
