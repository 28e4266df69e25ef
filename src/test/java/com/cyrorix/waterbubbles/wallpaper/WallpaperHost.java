/*
 * Drives UtilService without a device. The constructor builds a frame bitmap and a surface holder
 * around it, starts the service, creates its engine, injects the holder and replays the surface
 * callbacks in the system's order. Each lockCanvas clears drawn and returns a canvas over the same
 * frame that records every drawBitmap, so drawn holds only the last locked frame's bitmaps while
 * frame keeps every pixel drawn so far. frames() only advances the main looper, so the engine must
 * post its own frame work there for anything to draw.
 */
package com.cyrorix.waterbubbles.wallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the wallpaper system's part for UtilService: starts the service and its engine, hands the
 * engine a surface whose canvas draws into {@link #frame}, and runs its frames.
 */
class WallpaperHost {

	final Bitmap frame;
	/** Where the last frame drew each bitmap, in drawing order. */
	final List<RectF> drawn = new ArrayList<>();
	final UtilService service;
	final WallpaperService.Engine engine;
	final BaseSurfaceHolder holder;
	/** While false, the surface is not ready and lockCanvas returns null. */
	boolean ready = true;
	private Canvas locked;

	WallpaperHost(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		holder = new BaseSurfaceHolder() {
			@Override public void onUpdateSurface() {}
			@Override public void onRelayoutContainer() {}
			@Override public boolean onAllowLockCanvas() { return true; }
			@Override public boolean isCreating() { return false; }
			@Override public void setKeepScreenOn(boolean screenOn) {}
			@Override public Canvas lockCanvas() {
				if (!ready) return null;
				// drawn is cleared only when a canvas is handed out, so frames skipped while the
				// surface is not ready leave the previous list in place.
				drawn.clear();
				return locked = new Canvas(frame) {
					@Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
						// Only unscaled bitmap bounds are recorded; draws through other drawBitmap
						// overloads do not appear in drawn.
						drawn.add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
						super.drawBitmap(bitmap, left, top, paint);
					}
				};
			}
			/** Like the system's Surface, takes back only the canvas that it handed out. */
			@Override public void unlockCanvasAndPost(Canvas canvas) {
				if (canvas == null || canvas != locked) throw new IllegalArgumentException("canvas was not locked");
				locked = null;
			}
		};
		service = Robolectric.setupService(UtilService.class);
		engine = service.onCreateEngine();
		// The engine is never attached by the system, so its holder field is set by reflection
		// before onCreate so that getSurfaceHolder returns this holder.
		ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	/** Runs the frames that the engine queues, 16 ms apart. */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Each step moves the main looper's clock 16 ms forward and runs whatever falls due.
			ShadowLooper.idleMainLooper(16, MILLISECONDS);
		}
	}
}
