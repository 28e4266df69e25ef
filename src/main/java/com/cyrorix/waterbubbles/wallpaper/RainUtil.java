/*
 * Models one rain-drop sprite. The constructor scales the bitmap by a random factor, gives the
 * drop a random column within split and a fast random step, and places it just above the top.
 * fallHandler moves it one step per call, down or up, and wraps it at either edge. tapHandler
 * pushes it away from a touch with a shrinking offset until isTap clears. setAplha fades the
 * drop's own Paint by position, and drawRain draws with that Paint, so alpha is kept per drop.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class RainUtil {
	private float mX, mSY;
	private Bitmap mBmp;
	private int width;
	private int height;
	private Paint paint = new Paint();
	private float mRainSet;
	private int mRainHeight;
	private float initY;
	private float initX;
	private boolean isTap;
	private float initXOffset;
	private boolean isDown;
	private int minSpeed=60;
	private int maxSpeed=150;

	public RainUtil(Bitmap bmp,int split, int rainHeight) {
		Random startValue = new Random();
		// The step per call: nextInt(91) + 1 + 60 gives 61 to 151.
		mSY = startValue.nextInt(maxSpeed-minSpeed+1) + 1+ minSpeed;
		// The scale lies in [0, 0.5) and is raised to at least 0.1, so sizes run from 10% to under
		// 50% of the source.
		float scaleS=startValue.nextFloat()*0.5f;
		if (scaleS <= 0.1){
			scaleS=0.1f;
		} 
		width = (int) (bmp.getWidth() * scaleS);
		height = (int) (bmp.getHeight() * scaleS);
		// A small source can truncate to 0 (a 5-pixel side at 0.1 gives 0), in which case the
		// quarter-size fallback is used instead.
		if(width==0||height==0){
			width=bmp.getWidth()/4;
			height=bmp.getHeight()/4;
		}
		mBmp = Bitmap.createScaledBitmap(bmp,width,height, true);
		mX = 1 + startValue.nextFloat() * split;
		initX=mX;
		// The drop starts fully above the top. mRainHeight adds the drop height so that the drop
		// also clears the bottom fully before wrapping.
		initY=-mBmp.getHeight();
		mRainHeight = rainHeight + mBmp.getHeight();
		mRainSet = 8;
		isTap = false;
		initXOffset = startValue.nextFloat() * 3;
		if (initXOffset >= 1.5) {
			initXOffset = initXOffset - 3;
		}
		paint.setAlpha(255);

	}

	public void drawRain(Canvas canvas, Paint paint) {
		
		// Draws with this drop's own Paint, whose alpha setAplha last set, rather than the paint
		// argument.
		canvas.drawBitmap(mBmp, initX, initY, this.paint);
		
	}

	public Bitmap getBmp() {
		return mBmp;
	}

	public float getSy() {
		return mSY;
	}

	public float getmX() {
		return initX;
	}

	public float getY() {
		return initY;
	}

	public void fallHandler(boolean d) {
		// isDown is stored before setAplha runs, because it picks its fade table from this flag.
		isDown = d;

		if (d) {
			initY = initY + mSY;
			setAplha();
			if (initY>= mRainHeight) {
				// Past the bottom limit, the drop restarts just above the top edge.
				initY=-mBmp.getHeight();
			}
		} else {
			initY = initY - mSY;
			setAplha();

			if (initY <= -mBmp.getHeight()) {
				// Rising, the drop restarts at the bottom limit once it has fully cleared the top.
				initY=mRainHeight;
			}
		}
	}

	public void tapHandler(float x, float y) {
		// The drop's centre is compared with the touch point, and each axis moves the drop away
		// from it by mRainSet.
		float mmX = initX + mBmp.getWidth() / 2.0F;
		float mmY = initY + mBmp.getHeight() / 2.0F;
		if (mmX <= x) {
			initX = initX - mRainSet;
			if (mmY <= y) {
				initY = initY - mRainSet;
				setAplha();

			} else {
				initY = initY + mRainSet;
				setAplha();

			}
		} else {
			initX = initX + mRainSet;
			if (mmY <= y) {
				initY = initY - mRainSet;
				setAplha();

			} else {
				initY = initY + mRainSet;
				setAplha();

			}
		}
		// The offset starts at 8 and shrinks by 10% per call. It drops under 1 on the 20th call,
		// which restores 8 and ends the tap.
		mRainSet = (float) (mRainSet * 0.9);
		if (mRainSet < 1) {
			mRainSet = 8;
			isTap = false;
		}
	}

	public boolean isTAped() {
		return isTap;
	}

	public void setBitmap(Bitmap bmp) {
		mBmp = bmp;
	}

	public void setSpeedY(float speedY) {
		mSY = speedY;
	}

	public void setTap(boolean isTAp) {
		this.isTap = isTAp;
	}

	public void setMX(float x) {
		initX = x;
	}

	public void setMY(float y) {
		initY = y;
	}
	/**
	 * Writes this drop's Paint, which drawRain uses. In both directions alpha is 255 over the first
	 * half of travel and fades toward the end.
	 */
	public void setAplha(){
		// Bands use integer math. With mRainHeight 900, a falling drop keeps 255 up to 450, then
		// gets 190, 150, 125, 100, 75, 50 and 25 at limits 600, 675, 720, 750, 771, 787 and 800,
		// and 0 beyond that.
		if(isDown){
			if( initY <= (mRainHeight/ 2) ){
				paint.setAlpha(255);
			}else if(initY > (mRainHeight /2)&& initY <= (mRainHeight * 2/3 ) ){
				paint.setAlpha(190);
			}else if(initY > (mRainHeight  *2/3)&& initY <=(mRainHeight * 3/4)){
				paint.setAlpha(150);
			}else if(initY > (mRainHeight  *3/4)&& initY <= (mRainHeight * 4/5)){
				paint.setAlpha(125);
			}else if(initY > (mRainHeight  * 4/5)&& initY <= (mRainHeight * 5/6)){
				paint.setAlpha(100);
			}else if(initY > (mRainHeight  * 5/6)&& initY <= (mRainHeight * 6/7)){
				paint.setAlpha(75);
			}else if( initY > (mRainHeight  * 6/7)&& initY <= (mRainHeight  * 7/8)){
				paint.setAlpha(50);
			}else if( initY > (mRainHeight  * 7/8)&& initY <= (mRainHeight * 8/9)){
				paint.setAlpha(25);
			}else{
				paint.setAlpha(0);
			}
		}else {
			// With mRainHeight 900, a rising drop keeps 255 down to 450. Below that it gets 190,
			// 170, 150, 125, 100, 75, 50 and 25 down to 300, 225, 180, 150, 128, 112, 100 and 90,
			// and 0 under 90.
			if( initY >= (mRainHeight / 2) ){
				paint.setAlpha(255);
			}else if(initY < (mRainHeight /2)&& initY >= (mRainHeight  /3 ) ){
				paint.setAlpha(190);
			}else if(initY < (mRainHeight  /3)&& initY >=(mRainHeight   /4)){
				paint.setAlpha(170);
			}else if( initY < (mRainHeight  /4)&& initY >= (mRainHeight  /5)){
				paint.setAlpha(150);
			}else if(initY < (mRainHeight  / 5)&& initY >= (mRainHeight  /6)){
				paint.setAlpha(125);
			}else if(initY < (mRainHeight  /6)&& initY >= (mRainHeight  /7)){
				paint.setAlpha(100);
			}else if(initY < (mRainHeight  /7)&& initY >= (mRainHeight  /8)){
				paint.setAlpha(75);
			}else if( initY < (mRainHeight  /8)&& initY >= (mRainHeight /9)){
				paint.setAlpha(50);
			}else if( initY < (mRainHeight  /9)&& initY >= (mRainHeight  /10)){
				paint.setAlpha(25);
			}else{
				paint.setAlpha(0);
			}
			
		}
	}
}
