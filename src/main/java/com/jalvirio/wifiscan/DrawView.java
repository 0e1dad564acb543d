/*
 * A custom view that stacks up to twenty JPEG pictures from a fixed folder into one large
 * off-screen bitmap on each draw, saves that bitmap as a JPEG, and shows a one-fifth-scale copy.
 * The constructor creates the bitmap and binds cacheCanvas to it, onDraw paints into it and then
 * calls saveBitmap. Nothing in onDraw clears cacheCanvas, so pixels from earlier passes stay under
 * the new ones.
 */
package com.jalvirio.wifiscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class DrawView extends View{
	/**
	 * ARGB_8888 uses 4 bytes per pixel, so this bitmap holds 2560 × 3200 × 4 = 32,768,000 bytes
	 * for the life of the view.
	 */
	final int VIEW_WIDTH=2560;
	final int VIEW_HEIGHT=3200;
    Bitmap cacheBitmap=null;
    Canvas cacheCanvas=null;
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
        cacheBitmap=Bitmap.createBitmap(VIEW_WIDTH, VIEW_HEIGHT, Bitmap.Config.ARGB_8888);
        cacheCanvas=new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);
	}
	@Override
    public void onDraw(Canvas canvas) {
		System.out.println("onDraw");
		Paint bmpPaint = new Paint();
		//显示区域的绘制缓存区，在显示区域不直接显示
		final String piclist[]= {"/mnt/sdcard/Scan+/YCBCR1.JPG","/mnt/sdcard/Scan+/YCBCR2.JPG","/mnt/sdcard/Scan+/YCBCR3.JPG","/mnt/sdcard/Scan+/YCBCR4.JPG"
				,"/mnt/sdcard/Scan+/YCBCR5.JPG","/mnt/sdcard/Scan+/YCBCR6.JPG","/mnt/sdcard/Scan+/YCBCR7.JPG","/mnt/sdcard/Scan+/YCBCR8.JPG"
				,"/mnt/sdcard/Scan+/YCBCR9.JPG","/mnt/sdcard/Scan+/YCBCR10.JPG"
				,"/mnt/sdcard/Scan+/YCBCR11.JPG","/mnt/sdcard/Scan+/YCBCR12.JPG","/mnt/sdcard/Scan+/YCBCR13.JPG","/mnt/sdcard/Scan+/YCBCR14.JPG"
				,"/mnt/sdcard/Scan+/YCBCR15.JPG","/mnt/sdcard/Scan+/YCBCR16.JPG","/mnt/sdcard/Scan+/YCBCR17.JPG","/mnt/sdcard/Scan+/YCBCR18.JPG"
				,"/mnt/sdcard/Scan+/YCBCR19.JPG","/mnt/sdcard/Scan+/YCBCR20.JPG"
				};
		try{
			for (int i=0;i<piclist.length;i++) {
				// Files are checked in list order, so a gap at index k leaves 0..k-1 drawn, and
				// the return skips both the save and the on-screen draw for this pass.
				if (new File(piclist[i]).exists()==false) {
					System.out.println(piclist[i]+"->file is not exists!");
					return;
				}
				Bitmap img1 =BitmapFactory.decodeFile(piclist[i]);
				
				// Rows start 160 px apart: i=0 at y=0, i=19 at y=3040. Taller images overlap the
				// next row.
				cacheCanvas.drawBitmap(img1, 0, i*160, bmpPaint);
			}
		}catch(Exception err){
			// A picture that does not decode ends the pass as a missing one does.
			err.printStackTrace();
			return;
		}
		// Runs on every complete pass, and FileOutputStream truncates, so each draw replaces the
		// same saved file.
		saveBitmap(cacheBitmap);

		Matrix matrix = new Matrix();
		// A scale of 0.2 turns 2560 × 3200 into 512 × 640, and a new scaled bitmap is built on
		// every draw.
		matrix.postScale(0.2f, 0.2f);
		Bitmap dstbmp = Bitmap.createBitmap(cacheBitmap, 0, 0, 
				cacheBitmap.getWidth(), cacheBitmap.getHeight(), 
				matrix, true);
		canvas.drawBitmap(dstbmp, 0,0, bmpPaint);
    }
    /**
     * Writes to a fixed path. Any exception, such as a missing folder, is printed and swallowed,
     * so the caller is never told whether the save worked.
     */
    public void saveBitmap(Bitmap bitmap) {
        
        File f = new File("/sdcard/Scan+/Scanner.jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            // JPEG quality 70. The stream is flushed only when compress returns true, and always
            // closed.
            try {
                if(bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)){
                    out.flush();
                }
            } finally {
                out.close();
            }

        } catch (Exception e){
        	 e.printStackTrace();
        } 
}	
}
