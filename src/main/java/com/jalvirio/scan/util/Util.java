package com.jalvirio.scan.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.jalvirio.wifiscan.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers: keyboard, storage, file types and sizes, thumbnails, tags and PDF work.
 */
public class Util {

	public static void HideKeyBoard(Context context, IBinder token) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}

	/**
	 * Whether external storage is mounted.
	 */
	public static boolean ExistSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Accepts non-empty pictures (jpg, jpeg, png, gif, bmp) and PDFs.
	 */
	public static boolean IsGoodJpgPdf(File f) {
		String type = getMIMEType(f);
		return f.length() > 0 && (type.equals("image/*") || type.equals("application/pdf"));
	}

	/**
	 * Human size: 512B, 1.50KB, 2.00MB, 1.25GB.
	 */
	public static String getFormatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * MIME type from the extension, as Scan's: "image/*" for pictures, "application/pdf", and so on.
	 */
	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1).toLowerCase();
		if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		} else if (end.equals("mp3") || end.equals("m4a") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("pdf")) {
			return "application/pdf";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The power-of-two sample size for a decode of options' bounds: large enough to keep the
	 * picture within maxNumOfPixels, and grown further while its shorter side stays at least
	 * minSideLength. -1 leaves that bound out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int w = options.outWidth;
		int h = options.outHeight;
		int size = 1;
		if (maxNumOfPixels != -1) {
			while ((long) (w / size) * (h / size) > maxNumOfPixels) {
				size *= 2;
			}
		}
		if (minSideLength != -1) {
			while (Math.min(w, h) / (size * 2) >= minSideLength) {
				size *= 2;
			}
		}
		return size;
	}

	/**
	 * A width x height thumbnail of the picture at path, or null when it does not decode.
	 */
	public static Bitmap getImageThumbnails(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = computeSampleSize(opts, Math.max(width, height), -1);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Whether tag_info has a row for this file name.
	 */
	public static boolean isTagged(Context context, String fileName) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()
				+ "/" + context.getString(R.string.db), null);
		Cursor cursor = db.rawQuery("select count(*) from tag_info where filename = ?",
				new String[] { fileName });
		cursor.moveToFirst();
		boolean tagged = cursor.getInt(0) > 0;
		cursor.close();
		db.close();
		return tagged;
	}

	/**
	 * A PDF's page count, 0 when it cannot be read.
	 */
	public static int GetPDFCount(String path) {
		try {
			PDDocument doc = PDDocument.load(new File(path));
			try {
				return doc.getNumberOfPages();
			} finally {
				doc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Renders page 1 to PARENT/.thumbNAME.jpg (NAME: the file name up to its last dot) and
	 * returns that path, or null when it cannot.
	 */
	public static String PDF2JPG(String pdfPath) {
		File pdf = new File(pdfPath);
		String name = pdf.getName();
		String path = pdf.getParent() + "/.thumb" + name.substring(0, name.lastIndexOf(".")) + ".jpg";
		try {
			PDDocument doc = PDDocument.load(pdf);
			try {
				writeJpg(new PDFRenderer(doc).renderImageWithDPI(0, 72), path);
			} finally {
				doc.close();
			}
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Renders every page to PARENT/.BASE/N.jpg (N from 1; BASE: the file name without a leading
	 * dot and without ".pdf") and returns the page paths in order. The handler gets no message:
	 * the caller closes its dialog itself.
	 */
	public static List<String> JMJPDF2JPG(String pdfPath, Handler handler) {
		List<String> list = new ArrayList<String>();
		File pdf = new File(pdfPath);
		String base = pdf.getName().startsWith(".") ? pdf.getName().substring(1) : pdf.getName();
		if (base.toLowerCase().endsWith(".pdf")) {
			base = base.substring(0, base.length() - 4);
		}
		File dir = new File(pdf.getParent(), "." + base);
		try {
			PDDocument doc = PDDocument.load(pdf);
			// Only now: an empty folder would pass for the pages of a PDF that has none.
			dir.mkdirs();
			try {
				PDFRenderer renderer = new PDFRenderer(doc);
				for (int i = 0; i < doc.getNumberOfPages(); i++) {
					String path = dir.getPath() + "/" + (i + 1) + ".jpg";
					writeJpg(renderer.renderImageWithDPI(i, 96), path);
					list.add(path);
				}
			} finally {
				doc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void writeJpg(Bitmap bmp, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		bmp.recycle();
	}

	/**
	 * A map whose "flist" holds the JPEG pictures (jpg, jpeg) among paths, in order.
	 */
	public static Map<String, List<String>> getJpgListMap(List<String> paths) {
		ArrayList<String> flist = new ArrayList<String>();
		for (String path : paths) {
			String p = path.toLowerCase();
			if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
				flist.add(path);
			}
		}
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		map.put("flist", flist);
		return map;
	}

	/**
	 * Writes outPath with one page a row of dlist, in its order, each page the size of the row's
	 * picture at "/" + "path". The rows are what is left after the user's removals, so map is not
	 * read.
	 */
	public static void MCombineJPG2PDF(Map<String, List<String>> map, List<Map<String, String>> dlist, String outPath) {
		PDDocument doc = new PDDocument();
		try {
			try {
				for (Map<String, String> row : dlist) {
					FileInputStream in = new FileInputStream("/" + row.get("path"));
					PDImageXObject img;
					try {
						// The JPEG bytes go into the PDF as they are.
						img = JPEGFactory.createFromStream(doc, in);
					} finally {
						in.close();
					}
					PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
					doc.addPage(page);
					PDPageContentStream cs = new PDPageContentStream(doc, page);
					cs.drawImage(img, 0, 0);
					cs.close();
				}
				doc.save(outPath);
			} finally {
				doc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
