/*
 * Feeds a Gallery with zoomable image views built from file names, in two modes chosen by whether
 * pdftype was set. With pdftype, each name is a file under ftp_tmp/path and is decoded directly.
 * Without it, each name is a file under ftp_tmp that is first fetched through FTP when it is
 * absent or when the size check asks for it, and is then decoded. Both modes decode twice: once
 * for bounds only, then subsampled to the screen's pixel count as RGB_565. The screen size comes
 * from GalleryShow's static screenWidth and screenHeight.
 */
package com.jalvirio.wifiscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    /**
     * times and sizes are read at the same index as images, so in FTP mode they must be at least
     * as long as images. The first two constructors leave them empty.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> times = new ArrayList<String>();
    private ArrayList<String> sizes = new ArrayList<String>();
    private ArrayList<SoftReference<Bitmap>> SRefs =new ArrayList<SoftReference<Bitmap>>();
    private Context context;
    private String pdftype;
    private String path;

	public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * With pdftype null and sizes empty, getView takes the second branch: an existing file under
     * ftp_tmp is decoded without any download.
     */
    public GalleryAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }
    /**
     * A non-null pdftype selects the branch that decodes straight from ftp_tmp/path.
     */
    public GalleryAdapter(Context context , ArrayList<String> images, String pdftype, String path) {
        this.context = context;
        this.images = images;
        this.pdftype=pdftype;
        this.path=path;
    }
    /**
     * FTP form: each entry of times and sizes is the value handed to FTP for the name at the same
     * index.
     */
    public GalleryAdapter(Context context , ArrayList<String> images, ArrayList<String> times, ArrayList<String> sizes) {
        this.context = context;
        this.images = images;
        this.times = times;
        this.sizes=sizes;
}

    public int getCount() {
    	// With more than one image, the count is Integer.MAX_VALUE so the gallery scrolls
    	// endlessly, and every position is read as position % images.size(). An empty list counts 0.
    	if  (images.size()<=1) return images.size();
        else return Integer.MAX_VALUE;
    }

    /**
     * Returns the raw position, not the position % images.size() index, so callers must reduce it
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

	/**
	 * Returns the file icon when no bitmap was decoded: name resolving outside ftp_tmp, decode
	 * failure or OutOfMemoryError.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		// A bounds-only decode returns no bitmap and fills only outWidth and outHeight, which
		// computeSampleSize then reads without a full image being allocated.
		opts.inJustDecodeBounds = true;
		Bitmap bmp = null;

		if ((pdftype!=null) && (images.size()>0)) {
			BitmapFactory.decodeFile(context.getString(R.string.ftp_tmp)+"/"+path+"/"+images.get(position%images.size()), opts);
			
			opts.inJustDecodeBounds = false; 
		    opts.inInputShareable = true;
		    opts.inPreferredConfig = Bitmap.Config.RGB_565;
			// The limit passed is the screen's pixel count, for example 480 × 800 = 384,000.
			opts.inSampleSize = Util.computeSampleSize(opts, -1, 
					GalleryShow.screenHeight*GalleryShow.screenWidth); 
			System.out.println("GalleryAdapter-opts.inSampleSize-->>"+opts.inSampleSize);
			opts.inPurgeable = true;
			try {
				bmp = BitmapFactory.decodeFile(context.getString(R.string.ftp_tmp)+"/"+path+"/"+images.get(position%images.size()), opts);
				// The entry is added even when decodeFile returned null for an unreadable file.
				SRefs.add(new SoftReference<Bitmap>(bmp));
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
		} 
		else if ((pdftype==null) && (images.size()>0)
				&& isInsideFolder(context.getString(R.string.ftp_tmp), images.get(position%images.size()))
				&& isInsideFolder(context.getString(R.string.ftp_tmp),
						!images.get(position%images.size()).startsWith(".")?images.get(position%images.size()):
						images.get(position%images.size()).substring(1))) {
		    // Runs only when the name, and the name with one leading dot removed, both resolve
		    // inside ftp_tmp. GalleryShow prefixes FTP names with a dot, so ".a.jpg" is checked as
		    // both ".a.jpg" and "a.jpg", while the cached copy keeps the dotted name.
		    File f = new File(context.getString(R.string.ftp_tmp)+"/"+images.get(position%images.size()));
		    System.out.println("f.name->"+f.getName());
			FTP ft = new FTP(context.getString(R.string.ftp_host),context.getString(R.string.ftp_user),context.getString(R.string.ftp_pwd));
			if (f.exists()) { // cached copy exists: download again only if autoRenameIfExist says so
				System.out.println("fname->"+f.getName());
				// With sizes empty, the check is skipped and the existing copy is decoded as it
				// is.
				if ((sizes.size()!=0) && (ft.autoRenameIfExist(f,Long.parseLong(sizes.get(position%images.size())))==true)) {
					try{
						ft.javadownload(images.get(position%images.size()), 
								!images.get(position%images.size()).startsWith(".")?images.get(position%images.size()): 
								images.get(position%images.size()).substring(1), Long.parseLong(times.get(position%images.size())));
					}catch(Exception err){err.printStackTrace();}
				}
			} else {
				// A missing copy is always requested. A failed download is only printed, so the
				// decode below then returns null and the icon is shown.
				try{
					ft.javadownload(images.get(position%images.size()), 
								  !images.get(position%images.size()).startsWith(".")?images.get(position%images.size()): 
								  images.get(position%images.size()).substring(1),Long.parseLong(times.get(position%images.size())));
				}catch(Exception err){err.printStackTrace();}
			}
			// opts still has inJustDecodeBounds set from the start of getView, so this call only
			// reads the bounds of the local copy.
			BitmapFactory.decodeFile(context.getString(R.string.ftp_tmp)+"/"+images.get(position%images.size()), opts);
			opts.inJustDecodeBounds = false; 
			opts.inPurgeable = true;    
		    opts.inInputShareable = true;
		    opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inSampleSize = Util.computeSampleSize(opts, -1, 
					GalleryShow.screenHeight*GalleryShow.screenWidth); 
			try{
				bmp = BitmapFactory.decodeFile(context.getString(R.string.ftp_tmp)+"/"+images.get(position%images.size()), opts);
				SRefs.add(new SoftReference<Bitmap>(bmp));
			}catch(OutOfMemoryError err){err.printStackTrace();}
		}

        MyImageView imgView = null;
        if (bmp!=null) {
			// The view gets the bitmap's own size, then is zoomed about the screen centre to the
			// rate it reports from getScaleRate.
			imgView = new MyImageView(context,bmp.getWidth(),bmp.getHeight());
			imgView.setDrawingCacheEnabled(true);
			imgView.buildDrawingCache(true);
			imgView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			imgView.setImageBitmap(bmp);
			imgView.zoomTo(imgView.getScaleRate(), GalleryShow.screenWidth/2, GalleryShow.screenHeight/2, 200);
        } else {
			// The gallery cannot lay out a missing view, so the file icon stands in.
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.file);
			return icon;
        }
        return imgView;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. With folder /x/tmp,
     * the name "../a.jpg" gives /x/a.jpg, which fails. An empty name gives /x/tmp itself, which
     * also fails, because the target must start with base plus a separator. An IOException counts
     * as outside.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + "/" + name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
