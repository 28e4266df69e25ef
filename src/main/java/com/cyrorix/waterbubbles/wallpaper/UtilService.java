/*
 * Runs a live wallpaper that paints a background (the user's chosen photo, or a bundled image when
 * none loads), then rain drops and bubbles on top, redrawing about every 16 ms while it is
 * visible. The engine's onCreate decodes the bundled bitmaps and builds empty particle lists, and
 * onSurfaceCreated reads the canvas size, loads the photo and starts the loop. drawMainView draws
 * a frame and reposts itself through mHandler. Shared preferences set the counts, bubble style,
 * visibility of each layer, photo and sound. Touches flag nearby bubbles as tapped, and a looping
 * sound plays while visible if enabled.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;

public class UtilService extends WallpaperService {

	/**
	 * Cleared to ask drawMainView to top up the particle lists; the engine clears both on offset,
	 * surface-size and visibility changes.
	 */
	private boolean dropCon=false, rainCon=false;
	/**
	 * Kept on the service so that both the engine and the service's onDestroy can release it.
	 */
	private MediaPlayer mPlayer;
	private MyEngine mEngine;
	
	// Life Cycle Start 
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		mEngine = new MyEngine();
		return mEngine;
	}

	@Override
	public void onDestroy() {
		mEngine = null; // save memory
		if (mPlayer != null) { // to release Media player 
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	// Life Cycle End 
	
	private class MyEngine extends Engine implements OnGestureListener,
			OnSharedPreferenceChangeListener {  
		
		private String photoPath = null, mPhotoDraw;
		private Bitmap mBitmap = null,cBackBMp ,rainBmp;
		private final Handler mHandler = new Handler();
		private boolean isVisible ,isRain , isBubble , isPlay;
		private Paint paint;
		/**
		 * mX and mYOff hold the last wallpaper offsets; mXOff and mY are the pixel position of the
		 * photo derived from them.
		 */
		private float mTouchX, mTouchY, mX = 0.0f, mOffSet, mYOff = 0.0f;
		private int mXOff = 0, mY = 0;
		private GestureDetector mDetector;
		private ArrayList<Bubble> buubleList;
		private ArrayList<RainUtil> rainList;
		private int rainCount=0,bubbleAmt;
		private int canvasHeight, canvasWidth, deviceWidth, deviceHeight;
		private boolean isMove=false;
		private String bubbleStyle;

		private final Runnable mDraw = new Runnable() {
					public void run() {
						drawMainView();
					}
				};

		MyEngine() {
			super();
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			deviceWidth = metrics.widthPixels;
			deviceHeight = metrics.heightPixels;
			setTouchEventsEnabled(true);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(UtilService.this);
			pref.registerOnSharedPreferenceChangeListener(this);
			// Counts are stored as strings, so a non-numeric value throws NumberFormatException
			// here.
			rainCount = Integer.parseInt(pref.getString("rain_number", "40"));
			bubbleAmt = Integer.parseInt(pref.getString("bubble_number", "15"));
			mPhotoDraw = pref.getString("photoImage", null);
			bubbleStyle=pref.getString("bubbleselect", "0");
			isRain=pref.getBoolean("showrain", true);
			isBubble=pref.getBoolean("showbubble", true);
			// Any sound value other than "0" turns playback on.
			isPlay=!pref.getString("sound", "0").equals("0");
		}
        private void changeBgImg(String path) {
			photoPath=path;
			loadBackBmp();
			
		}
        private void initBg(Canvas canvas) {
        	try {
        		// Loads lazily when a path is set but no bitmap is held yet, such as after the
        		// first attempt failed.
        		if (photoPath != null && mBitmap == null) {
				loadBackBmp();
			}
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, mXOff, mY, paint);
				paint.setAlpha(255);
			} else {
				canvas.save();
				// Scrolls the default image with the home-screen offset: with deviceWidth 1080,
				// offset 0 shifts it 1080 px left and offset 1 leaves it at 0.
				canvas.translate(deviceWidth * (mOffSet - 1), 0);
				canvas.drawBitmap(cBackBMp, 0, 0, null);
				canvas.restore();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		private void loadBackBmp() {
			try {
				if (photoPath != null) {
					Bitmap mBmp = Util.convertImgToBmp(
							getApplicationContext(), photoPath,
							Math.max(canvasWidth, canvasHeight));
					if (mBmp != null) {
						mBitmap = scaleBmp(mBmp);
					}
					if (mBitmap != null) {
						// Pans the wider photo across the screen: canvas 1080 wide, photo 1920
						// wide, offset 0.5 gives mXOff of -420.
						mXOff = (int) (mX * (canvasWidth - mBitmap.getWidth()));
						mY = (int) (mYOff * (canvasHeight - mBitmap
								.getHeight()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private Bitmap scaleBmp(Bitmap bmp) {
			int width = bmp.getWidth(), height = bmp.getHeight();
			// Fits the canvas height and keeps the aspect ratio unless that is narrower than the
			// canvas: canvas 1080x1920, a 1000x1000 photo becomes 1920x1920, but a 400x1000 one
			// gives 768 and is widened to 1080x1920.
			int scaledWidth = (int) (((double) canvasHeight / height) * width);
			if (scaledWidth < canvasWidth) {
				scaledWidth = canvasWidth;
			}
			return Bitmap.createScaledBitmap(bmp, scaledWidth, canvasHeight, false);
		}

		public Bitmap getImgFromResource(Resources resources, int resId) {
			Options options = new Options();
			// This first pass only reads the image size, without allocating pixels, so the scale
			// can be chosen.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, options);
			int height = options.outHeight, width = options.outWidth;
			float scaleval = getScaledDim(options, width, height);
			int scaledWidth = (int) (width * scaleval);
			int scaledHeight = (int) (height * scaleval);
			Options noptions = new Options();
			noptions.inDither = false;
			noptions.inPurgeable = true;
			noptions.inInputShareable = true;
			Bitmap bmp = BitmapFactory.decodeResource(resources, resId,
					noptions);
			// Retries until scaling succeeds, waiting 500 ms after each OutOfMemoryError; an
			// interrupt only prints the error and the loop goes on.
			for (;;) {
				try {
					bmp = Bitmap
							.createScaledBitmap(bmp, scaledWidth, scaledHeight, false);
					break;
				} catch (OutOfMemoryError oomError) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						oomError.printStackTrace();
					}
				}
			}
			return bmp;
		}

		private float getScaledDim(Options options, int width, int height) {
			// Scales to device width over image height, but at least to twice the device width:
			// device 1080, image 1080x1920 gives 0.5625, widening to 607.5 px, under 2160, so the
			// scale becomes 2.0 and the result 2160x3840.
			float scale = (float) deviceWidth / height;
			if (width * scale < deviceWidth * 2) {
				scale = (float) (deviceWidth * 2) / width;
			}
			return scale;
		}

		private void drawMainView() {
			final SurfaceHolder surfaceHolder = getSurfaceHolder();
			Canvas canvas = null;
			// Each time dropCon or rainCon is cleared, the particle lists are topped up to bubbleAmt
			// and rainCount entries. The loops below read only those first entries.
			if (isBubble && !dropCon) {
				for (int i = buubleList.size(); i < bubbleAmt; i++) {
					buubleList.add(new Bubble(getResources(),
							canvasWidth, canvasHeight, bubbleStyle));
					// The flag is set only when at least one bubble is added.
					dropCon = true;
				}
			}
			if (isRain && !rainCon) {
				for (int i = rainList.size(); i < rainCount; i++) {
					rainList.add(new RainUtil(rainBmp, canvasWidth,
							canvasHeight));
					rainCon = true;
				}
			}
			try {
				canvas = surfaceHolder.lockCanvas();
				canvas.drawRGB(0, 0, 0);
				initBg(canvas);

				if (isRain) {
					// Reads rainCount entries, so rainList must already hold that many.
					for (int i = 0; i <rainCount; i++) {
						RainUtil rainUtil = rainList.get(i);
						// A tapped drop is handed the last touch point before it is drawn and
						// moved.
						if (rainUtil.isTAped()) {
							rainUtil.tapHandler(mTouchX, mTouchY);
						}
						rainUtil.drawRain(canvas, paint);
						rainUtil.fallHandler(true);
					}
				}

				if (isBubble) {
					for (int i = 0; i < bubbleAmt; i++) {
						Bubble bubbleUtil = buubleList.get(i);
						if (bubbleUtil.isTAp()) {
							bubbleUtil.tapHandler(mTouchX, mTouchY);
						}
						bubbleUtil.drawBmp(canvas, paint);
						bubbleUtil.handleFalling(true);
					}
				}
			} catch (Exception e) {
				// the canvas, if locked, is posted and the next frame scheduled below
			} finally {
				if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
				// Removing any pending post first keeps one frame queued at a time even when this
				// is also called directly from callbacks.
				mHandler.removeCallbacks(mDraw);
				if (isVisible) {
					// 16 ms is about 60 frames per second; the loop stops once isVisible is false.
					mHandler.postDelayed(mDraw, 16);
				}
			}

		}

		@Override
		public void onCreate(SurfaceHolder mSurface) {
			try {
				super.onCreate(mSurface);
				rainList = new ArrayList<RainUtil>();
			buubleList =new ArrayList<Bubble>();
			rainBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.rai);
			cBackBMp = getImgFromResource(getResources(), R.drawable.mbg);
			// Keeps the width but stretches the height to the device height, so the default image
			// fills the screen vertically.
			cBackBMp = Bitmap.createScaledBitmap(cBackBMp,
					cBackBMp.getWidth(), deviceHeight, true);
			paint = new Paint();
			paint.setAntiAlias(true);
			mDetector=new GestureDetector(this);
			// -1 stands for no touch received yet.
			mTouchX = -1;
			mTouchY = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onDestroy() {
			// Stops the draw loop before the bitmaps it draws are recycled below.
			mHandler.removeCallbacks(mDraw);
			// These bitmaps are decoded in onCreate, so they are released here, not with the surface.
			if (cBackBMp != null) { 
				cBackBMp.recycle();
				cBackBMp = null;
			}
			if (rainBmp != null) {
				rainBmp.recycle();
				rainBmp = null;
			}
			// Matches the registration in the constructor.
			PreferenceManager.getDefaultSharedPreferences(UtilService.this)
					.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public boolean onDown(MotionEvent mEvent) {
			mTouchX = mEvent.getX();
			mTouchY = mEvent.getY();
			// Limited to both sizes so a list shorter than bubbleAmt is not read past its end.
			int count = Math.min(bubbleAmt, buubleList.size());
			for (int i = 0; i < count; i++) {
				Bubble bubble = buubleList.get(i);
				float centerX = bubble.mGetX() + bubble.getBitmap().getWidth() / 2f;
				float centerY = bubble.mGetY() + bubble.getBitmap().getHeight()
						/ 2f;

				// A bubble is tapped when the touch lies within 80 px of its center on both axes,
				// as a square and not a circle; bubbles already tapped are skipped.
				if (!bubble.isTAp() && (Math.abs(centerX - mTouchX) <= 80)
						&& (Math.abs(centerY - mTouchY) <= 80) && centerX != mTouchX) {
					bubble.setTap(true);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Returning false leaves flings unhandled.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			try {
				mOffSet = xOffset;
				mX = xOffset;
				mYOff = yOffset;
				// Recomputes the pan position at once so the next frame uses the new offset even
				// before the photo reloads.
				if (mBitmap != null) {
					mXOff = (int) (mX * (canvasWidth - mBitmap.getWidth()));
					mY = (int) (mYOff * (canvasHeight - mBitmap.getHeight()));
				}
				System.out.println("xPixelOffset: "+xPixelOffset+", yPixelOffset: "+yPixelOffset);
				// Reloads and rescales the photo on every offset change.
				changeBgImg(mPhotoDraw);
				// Clearing the flags makes the next frame top up the rain and bubbles.
				rainCon = false;
				dropCon = false;
				drawMainView();
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		public void scrollHandler(float distanceX,float distanceY){
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Returning true reports the scroll as consumed.
			scrollHandler(distanceX,distanceY);
			return true;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref,
				String key) {
			try {
				if (key.equals("bubble_number")) {
					// Here the fallback is "10", while the constructor uses "15".
					bubbleAmt = Integer.parseInt(pref.getString(key, "10"));
				} else if (key.equals("rain_number")) {
					rainCount = Integer.parseInt(pref.getString(key, "40"));
				}
				if(key.equals("sound")){
					String sound = pref.getString(key, "0");
					// if user select value as NO Sound
					if (sound.equals("0")) {
						isPlay = false;
						
					}
					// if user select value as Sound Effect
					else {
						isPlay = true;
					}
					// Only the old player is released; a new one is created the next time the
					// wallpaper becomes visible.
					if (mPlayer != null) {
						mPlayer.release();
					}
				}
				
				if (key.equals("bubbleselect")) {
					bubbleStyle=pref.getString(key, "0");
					// Emptying the list makes the next top-up rebuild every bubble in the new
					// style.
					buubleList.removeAll(buubleList);
				}
				if (key.equals("showrain")) {
					isRain=pref.getBoolean(key, true);
					if(!isRain){
						// Drops are removed only when rain is turned off; turning it back on
						// refills them at the next top-up.
						rainList.removeAll(rainList);
					}
				}
				else if (key.equals("showbubble")) {
					isBubble = pref.getBoolean(key, true);
					if(!isBubble){
						buubleList.removeAll(buubleList);
					}
				}
				
				else if (key.equals("photoImage")) {
					mPhotoDraw = pref.getString("photoImage", null);
					changeBgImg(mPhotoDraw);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
		
			return false;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			System.gc();
			// The smaller side is always stored as width, so these stay portrait-sized after
			// rotation.
			if (width < height) {
				deviceHeight = height;
				deviceWidth = width;

			} else {
				deviceHeight = width;
				deviceWidth = height;

			}
				changeBgImg(mPhotoDraw);
				rainCon=false;
				dropCon=false;
				drawMainView();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			System.out.println("Engine: onSurfaceCreate");
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				// The real surface size is known only once a canvas can be locked, and later
				// scaling and particle creation depend on it.
				canvasHeight = canvas.getHeight(); 
				canvasWidth = canvas.getWidth(); 
				changeBgImg(mPhotoDraw);
			} catch (Exception e) {
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
						// Starts the loop only if the canvas was locked and posted.
						mHandler.postDelayed(mDraw, 16);
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
				}
			}

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder sHolder) {
			super.onSurfaceDestroyed(sHolder);
			// Clearing the flag as well as the callback keeps a frame already running from
			// rescheduling itself.
			isVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onTouchEvent(MotionEvent mEvent) {
			super.onTouchEvent(mEvent);
			// Feeds the gesture detector so that onDown, onScroll and the other listener methods
			// are called.
			mDetector.onTouchEvent(mEvent);
			int action = mEvent.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Set on the first ACTION_DOWN; other actions do nothing here.
				if (!isMove) {
					isMove = true;

				}
				break;
			
			default:
				
			}

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			try {
				isVisible = visible;
				if (isVisible) {
					// Becoming visible forces a top-up and an immediate frame, which then keeps
					// the loop going.
					rainCon = false;
					dropCon = false;
					drawMainView();
					if (isPlay)  
					{
						// Points at the bundled sound in this package's raw resources.
						Uri uri = Uri.parse("android.resource://"
								+ getApplicationContext().getPackageName()
								+ "/" + R.raw.bubble_sound);
						mPlayer = new MediaPlayer();
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {
							mPlayer.setDataSource(getApplicationContext(), uri);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							// A failed data source makes prepare throw IllegalStateException,
							// which is printed here; start then throws it again and the outer
							// catch handles it.
							mPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mPlayer.start();
						// Looping is set after start, so it takes effect once playback is running.
						mPlayer.setLooping(true);
						
					}
				} else if (!isVisible) {
					mHandler.removeCallbacks(mDraw);// Remove loop for updating
													// screen.
					if (mPlayer != null) { // to release Media player
						// Released on every hide, so each time the wallpaper becomes visible a new
						// player is created.
						mPlayer.release();
						mPlayer = null;
					}

				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
