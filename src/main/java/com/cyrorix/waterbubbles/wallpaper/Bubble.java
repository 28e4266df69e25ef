/*
 * Models one bubble sprite for the wallpaper. The constructor picks a drawable set from selPos, a
 * random start point in the top third of the area and a random speed. Callers then move it each
 * frame with handleFalling, push it with tapHandler while isTap is set, and draw it with drawBmp.
 * handleFalling steps photoNum through the seven frames as the bubble sinks and resets it when the
 * bubble wraps. mAlpha writes a static Paint, so that alpha is shared by every Bubble.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Bubble {

	private int photoNum = 0;
	private Resources mResources;
	private int buubleHeight;
	public int cIndex=0;
	private float mX, mY;
	private float initX, initY;
	private boolean isTap;
	
	private float mSY;
	private float bubbleBounce;
	private float initXOffset;
	
	private Bitmap mBmp;
	
	private static Paint paint = new Paint();
	private int mPhoto[];

	public Bubble(Resources resources, int width, int height, String selPos) {
		mResources = resources;
		if(selPos.equals("0")){
			mPhoto = new int[]{R.drawable.bub1,R.drawable.bub1,
					R.drawable.bub2,R.drawable.bub3,
					R.drawable.bub4,R.drawable.bub5,
					R.drawable.bub6};

		}else if(selPos.equals("1")){
			mPhoto=new int[]{R.drawable.bubl1,R.drawable.bubl2,
					R.drawable.bubl3,R.drawable.bubl4,
					R.drawable.bubl5,R.drawable.bubl6,
					R.drawable.bubl6};
		}
		Bitmap bitmap = BitmapFactory.decodeResource(resources,
				mPhoto[getMPhoto()]);
		Random startValue=new Random();
		// The step per call is 1 plus up to 3, so it lies in [1, 4).
		mSY=1+startValue.nextFloat()*3;
		mBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
				bitmap.getHeight(), true);
		mX=1+startValue.nextFloat()*width;
		initX=mX;
		mY=startValue.nextFloat()*height/3;
		initY=mY;
		// The wrap limit is the height plus the first frame's height, so a sinking bubble is fully
		// off the bottom before it restarts.
		buubleHeight= height+mBmp.getHeight();
		bubbleBounce=8;
		isTap=false;
		// A draw in [0, 3) is moved into [-1.5, 1.5) by subtracting 3 from values of 1.5 or more.
		initXOffset=startValue.nextFloat()*3;
		if(initXOffset>=1.5){
			initXOffset=initXOffset-3;
		}
		paint.setAlpha(255);
	}

	public void drawBmp(Canvas canvas, Paint mPaint) {
		// The current frame is decoded on each call, so the image drawn follows photoNum. The
		// position comes from initX/initY, which the handlers move.
		Bitmap bitmap = BitmapFactory.decodeResource(mResources,mPhoto[getMPhoto()]);
		canvas.drawBitmap(bitmap,initX, initY, null);
	}
	
	public Bitmap getBitmap() {
		return mBmp;
	}

	public int getMPhoto() {
		return photoNum;
	}

	
	public float getSy(){
		return mSY;
	}
	
	public float mGetX(){
		return initX;
	}
	public float mGetY(){
		return initY;
	}

	public void handleFalling(boolean direction) {
		if (direction) {
			initY = initY + mSY;
			// cIndex gains 2 per call. Over the first three calls it goes 0, 2, 4 to 6, so the
			// fourth call advances the frame and restarts the count. After that the frame steps
			// once every three calls, capped at 6, the last index of mPhoto.
			if (cIndex > 5){
				setPhoto(getMPhoto() + 1);
				if (getMPhoto() >= 6)
					setPhoto(6);
				cIndex=0;
			}
			cIndex+=2;
			// The bubble returns to its own random start height, not to the top, and shows the
			// first frame again.
			if (initY >= buubleHeight) {
				initY = mY;
				setPhoto(0);
			}

		} else {
			initY = initY - mSY;
			// Rising, it wraps to the bottom limit once it is a full bitmap height above the top.
			if (initY <= -mBmp.getHeight())
				initY = buubleHeight;

		}
	}
	
	public void tapHandler(float x, float y) {
		// The centre is taken from the top-left corner, and on each axis the bubble moves away
		// from the tap point.
		float mmX = initX+ mBmp.getWidth() / 2.0F;
		float mmY = initY+ mBmp.getHeight() / 2.0F;
		if (mmX <= x) {
			initX = initX- bubbleBounce;

			if (mmY <= y) {
				initY = initY- bubbleBounce;
				mAlpha();
				
			} else {
				initY = initY+bubbleBounce;
				mAlpha();

			}
		} else {
			initX = initX + bubbleBounce;
			if (mmY <= y) {
				initY = initY- bubbleBounce;
				mAlpha();

			} else {
				initY = initY+ bubbleBounce;
				mAlpha();

			}
		}
		// The push shrinks by 10% per call: 8 × 0.9^20 ≈ 0.97, so the 20th call resets it to 8 and
		// ends the tap.
		bubbleBounce = (float) (bubbleBounce * 0.9);
		if (bubbleBounce < 1) {
			bubbleBounce = 8;
			isTap = false;
		}
	}

	public boolean isTAp() {
		return isTap;
	}

	/* Setter Methods */
	public void setBitmap(Bitmap bmp) {
		mBmp = bmp;
	}

	public void setPhoto(int photoNum) {
		this.photoNum = photoNum;
	}

	public void setSpeedY(float y) {
		mSY = y;
	}

	public void setTap(boolean a) {
		isTap = a;

	}
	
	public void setMX(float x){
		initX = x;
	}
	
	public void setMY(float y){
		initY = y;
	}
	public void mAlpha(){
		// Thresholds use integer math. With buubleHeight 900 the bands end at 450, 600, 675, 720,
		// 750, 771, 787 and 800, alpha rises from 25 to 225, and anything past 800 gets 0.
		if(initY <= (buubleHeight /2) ){
			paint.setAlpha(25);
		}else if(initY > (buubleHeight /2)&&  initY <= (buubleHeight * 2/3 ) ){
			paint.setAlpha(50);
		}else if(initY > (buubleHeight *2/3)&&  initY <=(buubleHeight * 3/4)){
			paint.setAlpha(75);
		}else if(initY > (buubleHeight *3/4)&& initY <= (buubleHeight * 4/5)){
			paint.setAlpha(100);
		}else if(initY > (buubleHeight * 4/5)&& initY <= (buubleHeight * 5/6)){
			paint.setAlpha(125);
		}else if(initY > (buubleHeight * 5/6)&& initY <= (buubleHeight * 6/7)){
			paint.setAlpha(150);
		}else if(initY > (buubleHeight * 6/7)&& initY <= (buubleHeight * 7/8)){
			paint.setAlpha(190);
		}else if(initY > (buubleHeight * 7/8)&& initY <= (buubleHeight * 8/9)){
			paint.setAlpha(225);
		}else{
			paint.setAlpha(0);
		}
	}
}
