/*
 * Shows the name, size and date of one item and lets the user rename it by typing a new base name
 * and pressing Enter. The "type" extra and the class of the "file" extra pick one of three modes.
 * A File with type "0" is renamed on local storage. A File with type "1" is renamed on the FTP
 * server under the same name. Anything else is treated as an FTPFile and renamed on the server.
 * After a successful rename the screen either returns a result to its caller or brings Scan back
 * to the front, depending on whether a "gflag" extra was sent.
 */
package com.jalvirio.wifiscan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Attribute extends Activity {

	/**
	 * The editable part of the name; Enter only acts when the field is non-empty and differs from
	 * this value.
	 */
	private String baseName = null;
	private String type;
	/**
	 * Handed back in every result intent so the caller can restore its list position.
	 */
	private int scrollpos;
	private File file = null;
	private FTPFile ffile = null;
	/**
	 * onCreate points these three static fields at the lists held by GalleryShow and Scan;
	 * ftpfilelist is keyed by file name and is used for FTP dates and existence checks.
	 */
	public static ArrayList<String> locpiclist = new ArrayList<String>();
	public static ArrayList<String> ftppiclist = new ArrayList<String>();
	public static Map<String, FTPFile> ftpfilelist;

	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attribute_dilog);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// type is later passed to Integer.parseInt as the result code and the Scan extra, so it
		// must be a numeric string.
		type = bundle.getString("type");
		scrollpos = bundle.getInt("scrollpos");
		System.out.println("Attribute-scrollpos->" + scrollpos);
		// Only checked for null: present means leave through ggoback, absent means leave through
		// goback.
		String gflag = bundle.getString("gflag");
		locpiclist = GalleryShow.locpiclist;
		ftppiclist = GalleryShow.ftppiclist;
		ftpfilelist = Scan.ftpfilelist;

		Serializable obj = bundle.getSerializable("file");

		TextView tvt_name = (TextView) findViewById(R.id.tvt_name);
		final EditText et_name = (EditText) findViewById(R.id.et_name);
		TextView tvt_pdfcount=(TextView)findViewById(R.id.tvt_pdfcount);
		TextView tv_pdfcount=(TextView)findViewById(R.id.tv_pdfcount);
		et_name.addTextChangedListener(new SearchWather(et_name));

		TextView tv_size = (TextView) findViewById(R.id.tv_size);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);

		if (obj instanceof File && type.equals("0")) {
			file = (File) obj;
			// baseName is the name before the last dot, e.g. "report.v2.pdf" gives "report.v2";
			// a folder's, or a name's with no dot, is the whole name. Enter does nothing while the
			// field is empty or still equals it.
			baseName = file.isDirectory() || !file.getName().contains(".") ? file.getName() : file.getName().substring(0,
					file.getName().lastIndexOf("."));
			
			// The two count rows are made visible only for files that Util.getMIMEType reports as
			// application/pdf.
			if(Util.getMIMEType(file).equals("application/pdf")){
				tvt_pdfcount.setVisibility(View.VISIBLE);
				tv_pdfcount.setVisibility(View.VISIBLE);
				tv_pdfcount.setText(Util.GetPDFCount(file.getPath()) + "");
			}
			
			tv_size.setText(Util.getFormatSize(file.length()));
			// lastModified is in milliseconds, so only the day is shown, for example 2021-03-04.
			tv_date.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Timestamp(file.lastModified())));
			tvt_name.setText(file.getName());
			et_name.setText(baseName);
			et_name.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Handling only ACTION_UP makes one Enter press rename once instead of once on
					// key-down and once on key-up.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							if (et_name.getText().toString().length() > 0 &&
									!baseName.equals(et_name.getText().toString())) {
								// Only the base name changes and the extension after the last dot
								// is kept; a folder or a name with no dot has none. An existing
								// target is refused with a toast, and a failed rename is reported.
								String ext = file.isDirectory() || !file.getName().contains(".") ? "" : "."
										+ file.getName().substring(file.getName().lastIndexOf(".") + 1,file.getName().length());
								// Example: renaming /sdcard/a/report.pdf to "summary" checks
								// /sdcard/a/summary.pdf.
								boolean exist = new File(file.getParent()+"/"+
										et_name.getText().toString() + ext).exists();
								if (!exist && file.renameTo(new File(file.getParent()
											+ "/"
											+ et_name.getText().toString()
											+ ext))) {
									// File objects do not change when renamed, so file still gives
									// the old name and path here; reTag moves tag rows from those
									// to the new ones.
									reTag(file.getName(),file.getPath(),et_name.getText().toString() + ext,file.getParent()
											+ "/"
											+ et_name.getText().toString()
											+ ext);
									Toast.makeText(
											Attribute.this,
											et_name.getText().toString()
													+ getString(R.string.update),
											Toast.LENGTH_SHORT).show();
									if(gflag!=null){
										ggoback(Attribute.this,Integer.parseInt(type));
									}else{
										goback(Attribute.this,Integer.parseInt(type));
									}
									
								}else{
								
									Toast.makeText(
											Attribute.this,
											exist ? getString(R.string.filename)+et_name.getText().toString()+getString(R.string.exists)
													: getString(R.string.renfail),
											Toast.LENGTH_SHORT).show();
									
								}
							}
						}
					}
					// Returning false lets the EditText handle the key as well.
					return false;
				}
			});
		} else if (obj instanceof File && type.equals("1")) {
			// Here the local File supplies the size, while the name is used on the server. A
			// leading dot is dropped, so ".photo.jpg" gives the name "photo.jpg" and the base
			// "photo".
			file = (File) obj;
			String fname = "";
			if (file.getName().startsWith(".")) {
				fname = file.getName().substring(1);
			} else {
				fname = file.getName();
			}

			tvt_name.setText(fname);
			et_name.setText(fname.substring(0, fname.lastIndexOf(".")));
			baseName = fname.substring(0, fname.lastIndexOf("."));
			tv_size.setText(Util.getFormatSize(file.length()));
			// The date comes from the server listing entry for fname, not from the local file.
			tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(
					ftpfilelist.get(fname).getTimestamp().getTime().getTime())));
			final String name = fname;

			et_name.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							if (et_name.getText().toString().length() > 0 &&
									!baseName.equals(et_name.getText().toString())) {
								FTP ftp;
								// Each accepted Enter opens a new FTP connection using credentials
								// from string resources, and closes it again.
								try {
									ftp = new FTP(
											getString(R.string.ftp_host),
											getString(R.string.ftp_user),
											getString(R.string.ftp_pwd));
									ftp.connect();
									FTPClient ftpclient = ftp.getftpClient();
									
									boolean exist=false;
									// Existence is checked against the cached listing, not the
									// server. Example: for "a.jpg" with "b" typed, the key checked
									// is "b.jpg".
									if(ftpfilelist.containsKey(et_name.getText().toString()+"."+name.substring(name.lastIndexOf(".")+1,name.length()))){
										exist=true;
									}
									if (!exist && ftpclient.rename(
												name,
												et_name.getText().toString()
														+ "."
														+ name.substring(
																name.lastIndexOf(".") + 1,
																name.length()))) {
	
										// The title shows the new full name before the screen
										// leaves.
										tvt_name.setText(et_name.getText().toString()
												+ "."
												+ name.substring(
														name.lastIndexOf(".") + 1,
														name.length()));
	
										Toast.makeText(
												Attribute.this,
												et_name.getText().toString()
														+ getString(R.string.update),
												Toast.LENGTH_SHORT).show();
										if (gflag != null) {
											ggoback(Attribute.this,Integer.parseInt(type));
										} else {
											goback(Attribute.this,Integer.parseInt(type));
										}
									}else{
										Toast.makeText(
												Attribute.this,
												exist ? getString(R.string.filename)+et_name.getText().toString()+getString(R.string.exists)
														: getString(R.string.renfail),
												Toast.LENGTH_SHORT).show();
									}
									ftp.closeConnect();
	
								} catch (IOException e) {
									// Any IOException from connecting or renaming is shown as a
									// rename failure.
									e.printStackTrace();
									Toast.makeText(Attribute.this, R.string.renfail, Toast.LENGTH_SHORT).show();
								}
	
							}
						}
					}
					return false;
				}
			});

		} else {
			// Any object that is not a File of type "0" or "1" is cast to FTPFile.
			ffile = (FTPFile) obj;
			// A name with no dot, such as a folder's, is its own base name and has no extension.
			int dot = ffile.getName().contains(".") ? ffile.getName().lastIndexOf(".") : ffile.getName().length();
			final String ext = ffile.getName().substring(dot);
			tvt_name.setText(ffile.getName());
			et_name.setText(ffile.getName().substring(0, dot));
			baseName = ffile.getName().substring(0, dot);
			// Size and date come from the FTPFile listing entry.
			tv_size.setText(Util.getFormatSize(ffile.getSize()));
			tv_date.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(ffile.getTimestamp().getTime().getTime())));

			et_name.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							if (et_name.getText().toString().length() > 0 &&
									!baseName.equals(et_name.getText().toString())) {
								FTP ftp;
								try {
									ftp = new FTP(
											getString(R.string.ftp_host),
											getString(R.string.ftp_user),
											getString(R.string.ftp_pwd));
									ftp.connect();
									FTPClient ftpclient = ftp.getftpClient();
									
									boolean exist=false;
									// Same cached-listing check as in type "1", using the
									// extension kept in ext.
									if(ftpfilelist.containsKey(et_name.getText().toString()+ext)){
										exist=true;
									}
									if (!exist && ftpclient.rename(
												ffile.getName(),
												et_name.getText().toString() + ext)) {
	
	
										Toast.makeText(
												Attribute.this,
												et_name.getText().toString()
														+ getString(R.string.update),
												Toast.LENGTH_SHORT).show();
										if (gflag != null) {
											ggoback(Attribute.this,Integer.parseInt(type));
										} else {
											goback(Attribute.this,Integer.parseInt(type));
										}
									}else{
										
										Toast.makeText(
												Attribute.this,
												exist ? getString(R.string.filename)+et_name.getText().toString()+getString(R.string.exists)
														: getString(R.string.renfail),
												Toast.LENGTH_SHORT).show();
										
									}
									ftp.closeConnect();
	
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(Attribute.this, R.string.renfail, Toast.LENGTH_SHORT).show();
								}
	
							}
						}
					}
					return false;
				}
			});

		}

	}




	// listen back key
	public void onBackPressed() {
		// Back also returns scrollpos, with type as the result code.
		Intent intent = getIntent();
		intent.putExtra("scrollpos", scrollpos);
		setResult(Integer.parseInt(type), intent);
		finish();

		super.onBackPressed();
	}

	// back to scan or locfile
	private void goback(Context context,int type) {
		// Reuses the launching intent, so its extras go back to the caller along with the updated
		// scrollpos.
		Intent intent = getIntent();
		intent.putExtra("scrollpos", scrollpos);
		setResult(type, intent);
		finish();
	}
	
	private void ggoback(Context context,int type) {
		// CLEAR_TOP brings the existing Scan to the front and removes the activities above it in
		// the task. The type is sent as a string extra.
		Intent intent = new Intent(context, Scan.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("type", type + "");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	CharSequence getSavedText() {
		// Reads the name field directly, so it returns whatever the user has typed so far.
		final EditText etText = (EditText) findViewById(R.id.et_name);
		return etText.getText();
	}

	void setSavedText(CharSequence text) {
		final EditText etText = (EditText) findViewById(R.id.et_name);
		etText.setText(text);
	}
	
	   public void reTag(String oldname,String oldpath,String newname,String newpath){
		// The database file lives in the app's files directory under the name from R.string.db.
		// Only tag_info rows that match both the old name and the old path are updated; an
		// untagged file updates no rows.
		String dbpath=getFilesDir().toString()+"/"+getString(R.string.db);
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dbpath, null);
		ContentValues cv = new ContentValues();
		cv.put("filename", newname);
		cv.put("filepath", newpath);
		String whereClause="filename=? and filepath=?";
		String[] whereArgs={oldname,oldpath};
		db.update("tag_info", cv, whereClause, whereArgs);
		db.close();
		
	}

}
