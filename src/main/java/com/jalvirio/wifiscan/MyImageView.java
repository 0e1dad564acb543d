/*
 * Keeps its own Matrix as the only record of scale and offset, and pushes it to the view after
 * each change. The image size comes from the constructor, and the fit scale and centring use
 * GalleryShow's static screen size.
 */
package com.jalvirio.wifiscan;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Gallery page: an image zoomed and moved through its image matrix.
 */
public class MyImageView extends ImageView {
	/**
	 * Sizes given by the caller, in image pixels; they are not read from the drawable.
	 */
	private int imageWidth, imageHeight;
	private Matrix mMatrix = new Matrix();
	private Handler mHandler = new Handler();

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * The scale at which the whole image fits the gallery's screen.
	 */
	public float getScaleRate() {
		return Math.min((float) GalleryShow.screenWidth / imageWidth, (float) GalleryShow.screenHeight / imageHeight);
	}

	public float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only scales and translations are applied, so MSCALE_X is the uniform scale.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Scales about (centerX, centerY); a side smaller than the screen is centred on it.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// The scale is relative: going from 0.5 to 1.0 gives delta 2, doubling the image about the
		// centre point.
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		float[] values = new float[9];
		mMatrix.getValues(values);
		float width = imageWidth * scale, height = imageHeight * scale;
		// Example: on a 1080-wide screen with a 600-wide image, the left edge should sit at 240,
		// so the current MTRANS_X is subtracted to get the shift. A side larger than the screen
		// keeps the offset left by the scaling.
		float dx = width < GalleryShow.screenWidth ? (GalleryShow.screenWidth - width) / 2 - values[Matrix.MTRANS_X] : 0;
		float dy = height < GalleryShow.screenHeight ? (GalleryShow.screenHeight - height) / 2 - values[Matrix.MTRANS_Y] : 0;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Reaches the scale in steps over durationMs.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				// Each step interpolates from the starting scale, and passed is capped, so the
				// last step lands exactly on scale.
				float passed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + (scale - oldScale) * passed / durationMs, centerX, centerY);
				if (passed < durationMs) {
					mHandler.postDelayed(this, 10);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
