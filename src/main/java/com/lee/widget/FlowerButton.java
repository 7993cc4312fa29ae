/*
 * Draws a two-state bitmap button on a Canvas and decides whether a touch hits it. The hit test
 * also switches the on/off state, which drawSelf then shows.
 */
package com.lee.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FlowerButton {
	Bitmap onBitmap;
	Bitmap offBitmap;
	int x;
	int y;
	int width;
	int height;
	boolean isOn = false;

	public FlowerButton(Bitmap onBitmap, Bitmap offBitmap, int x, int y) {
		super();
		this.onBitmap = onBitmap;
		this.offBitmap = offBitmap;
		this.x = x;
		this.y = y;
		this.width = offBitmap.getWidth();
		this.height = offBitmap.getHeight();
	}

	public void drawSelf(Canvas canvas, Paint paint) {
		if (isOn)
			canvas.drawBitmap(onBitmap, x, y, paint);
		else
			canvas.drawBitmap(offBitmap, x, y, paint);

	}

	public void switchOn() {
		isOn = true;
	}

	public void switchOff() {
		isOn = false;
	}

	public boolean getClick() {
		return isOn;
	}

	// 按下点在按钮范围内且落在非透明像素上时才算点中
	public boolean isActionOnButton(int pressX, int pressY) {
		boolean result = false;
		// Edges are excluded, and the size comes from offBitmap. With x=10 and width=40, presses
		// at 11 to 49 can hit, while presses at 10 and 50 miss.
		if (this.x < pressX && pressX < x + width && y < pressY
				&& pressY < y + height) {
			int pixelColor = offBitmap.getPixel((pressX - x), (pressY - y));
			// A pixel value of 0 is fully transparent, so a press there switches the button off
			// even inside its box.
			if (pixelColor != 0) {
				this.switchOn();
				result = true;
			} else {
				this.switchOff();
			}
		} else {
			this.switchOff();
		}
		return result;
	}
}
