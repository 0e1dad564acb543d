package com.jalvirio.wifiscan;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import org.apache.commons.net.ftp.FTPFile;

public class Scan extends ListActivity implements
AbsListView.OnScrollListener, View.OnClickListener{

	/**
	 * Bitmaps are held only softly, so they can be reclaimed under memory pressure.
	 */
	private ArrayList<SoftReference<Bitmap>> SRefs = new ArrayList<SoftReference<Bitmap>>();

	// 创建一个以HashMap为元素的List数据结构
	List<Map<String, Object>> list;
	private List<Map<String, Object>> remoteFile;
	private int flag = 0;
	private View v_tmp;
	private MenuDrawer mMenuDrawer;

	private boolean isExit;

	private boolean mBusy = false;
	private Context context;
	private FTPFile ffile;
	private File file;
	private FTP ftp;
	private int size;
	/**
	 * 记录显示卷动条的上沿所指向的LIST项指标
	 */
	private int scrollpos;
	/**
	 * 记录显示卷动条的高度
	 */
	private int visibleItemCount;
	/**
	 * 记录最后一行显示项的指标
	 */
	private int visibleLastIndex = 0; 
	private int v_position = -1;
	PowerManager.WakeLock wakeLock = null;

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			// 开始滚屏
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
			// 列表为静止状态
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				int first=view.getFirstVisiblePosition();
				/**
				 * 记录显示卷动条的上沿所指向的LIST项指标
				 */
				this.scrollpos=view.getFirstVisiblePosition();
				int count=view.getChildCount();
				view.getLastVisiblePosition(); 

				// v_position other than -1 means a row menu is expanded. It is collapsed whenever
				// scrolling stops.
				if(v_position != -1){
					ImageView iv_tmp = (ImageView)v_tmp.findViewById(R.id.imbn_menu);
					LinearLayout ll_tmp = (LinearLayout)v_tmp.findViewById(R.id.menu1);
					ll_tmp.setVisibility(View.GONE);
					iv_tmp.setImageResource(R.drawable.list_arrow_open_a);
				}

				// flag 0 reads local files from list; any other value reads FTP entries from
				// remoteFile.
				if(flag==0){
					for(int i = 0; i < count; i++){
						LinearLayout layout = (LinearLayout) view.getChildAt(i);
						ImageView icon = (ImageView)layout.findViewById(R.id.icon);
						if(first+i<list.size()) {
							File f = (File)(list.get(first+i).get("file"));
							// A non-null tag marks an icon whose thumbnail is not loaded yet.
							// Clearing the tag after loading makes later idle passes skip that
							// row.
							if(icon != null && icon.getTag() != null && getMIMEType(f).equals("image/*")){
								File filef = (File)(list.get(first+i).get("file"));
								// Thumbnails are requested at 30 x 45 dp, converted to pixels for
								// the screen density.
								Bitmap bmap = Util.getImageThumbnails(filef.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
								System.out.println("$$-"+filef.getName());
								icon.setImageBitmap(bmap);
								icon.setTag(null);

							}else if(icon != null  && icon.getTag() != null && getMIMEType(f).equals("application/pdf")){
								File filef = (File)(list.get(first+i).get("file"));
								// The PDF thumbnail sits beside the file as ".thumb" + base name +
								// ".jpg", so /sd/a/report.pdf maps to /sd/a/.thumbreport.jpg. It
								// is rendered only when that file is missing.
								String pf = filef.getParent()+"/.thumb"+filef.getName().substring(0, filef.getName().lastIndexOf("."))+".jpg" ;
								File pdf = new File(pf);
								if(!pdf.exists()){
									String path = Util.PDF2JPG(filef.getPath());
									if(path != null){
										Bitmap bmap = Util.getImageThumbnails(path, Util.dip2px(context, 30), Util.dip2px(context, 45));
										icon.setImageBitmap(bmap);
										SRefs.add(new SoftReference<Bitmap>(bmap));
									}else{
										// When PDF2JPG gives no path, the generic file icon is
										// shown and the tag is still cleared, so the render is not
										// retried.
										icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
									}
								}else{
									Bitmap bmap = Util.getImageThumbnails(pf, Util.dip2px(context, 30), Util.dip2px(context, 45));
									icon.setImageBitmap(bmap);
									SRefs.add(new SoftReference<Bitmap>(bmap));

								}
								icon.setTag(null);
							}
						}
					}
				}else{


					// Each row's exceptions are caught inside the loop, so message 2 is always
					// sent after all captured rows are processed, even when some were skipped or
					// failed.
					showDialog(2);


					// The values are captured at the moment scrolling stops; the worker uses them
					// even if the list moves again meanwhile.
					final int ctmp = count;

					final int ftmp = first;

					final AbsListView vtmp = view;

					new Thread(new Runnable(){
						@Override
						public void run() {
							File f = new File(getString(R.string.ftp_tmp));
							if (!f.exists()) {
								f.mkdirs();
							}

							long sstart = System.currentTimeMillis();


							System.out.println("first:count->"+ftmp+" : "+ctmp);
							System.out.println("first:last->"+vtmp.getFirstVisiblePosition()+" : "+vtmp.getLastVisiblePosition());
							for(int i=0;i< ctmp ;i++){
								try{

									System.out.print("ftmp+i<remoteFile.size()="+(ftmp+i<remoteFile.size())+"    "+"vtmp.getChildAt("+i+")="+(vtmp.getChildAt(i)==null));
									// This branch is taken when the row index is past the remote
									// data or the child row has no icon yet. The thread waits 1 s
									// and looks the row up again; if it is still missing, the row
									// is skipped.
									if(ftmp+i>=remoteFile.size() || vtmp.getChildAt(i)==null || vtmp.getChildAt(i).findViewById(R.id.icon)==null){
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										System.out.println("vtmp.getChildAt( "+i+" )=null");
										if(ftmp+i<remoteFile.size()){
											LinearLayout layout = (LinearLayout) getListView().getChildAt(i); 
											System.out.println("5262->getListView-"+(getListView().getChildAt(i)==null));
											if(layout != null){

												ImageView icon = (ImageView)layout.findViewById(R.id.icon);

												FTPFile ffile = (FTPFile)remoteFile.get(ftmp+i).get("file");

												if(remoteFile.get(ftmp+i).get("file")!=null){

													// The part after the last dot is lowercased, so
													// "Photo.JPG" gives "jpg". A name with no dot yields
													// the whole lowercased name, which matches none of
													// the listed types.
													String type = ffile.getName().toLowerCase().substring(ffile.getName().lastIndexOf(".")+1);

													if(type.equals("jpg")||type.equals("png")||type.equals("bmp")||type.equals("gif")||type.equals("jpeg")||type.equals("pdf")){

														try {

															String name = (String) remoteFile.get(ftmp + i).get("fileName");


															File lf = new File(f.getPath() + "/" + name);
															File rf = new File(f.getPath() + "/." + name);
															// Remote names are used as local file names, so any
															// entry whose plain or dotted copy would resolve
															// outside the ftp_tmp folder is skipped before
															// anything is downloaded or read.
															if (!isInsideDir(f, lf) || !isInsideDir(f, rf)) {
																continue;
															}

															File real = null;

															// The dotted copy "." + name is always the download
															// target. When both copies exist, the plain one
															// wins. A failed download is only printed, and real
															// still points at rf.
															if (!lf.exists() && !rf.exists()) {
																try {
																	ftp.javadownload(rf, ffile);
																} catch (Exception e) {
																	e.printStackTrace();
																}
																real = rf;
															} else if (lf.exists() && !rf.exists()) {
																real = lf;
															} else if (!lf.exists() && rf.exists()) {
																real = rf;
															} else {
																real = lf;
															}

															if (icon != null && icon.getTag() != null && getMIMEType(real).equals("image/*")) {
																final Bitmap bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
																System.out.println("$$-" + real.getName());
																final ImageView itmp = icon;
																final Bitmap btmp = bmap;
																Scan.this.SRefs.add(new SoftReference<Bitmap>(bmap));
																// Decoding runs on the worker thread, but the bitmap
																// is handed to the ImageView through post(), so it
																// is set on the UI thread.
																icon.post(new Runnable() {
																	//UI线程
																	@Override
																	public void run() {
																		itmp.setImageBitmap(btmp);
																		itmp.setTag(null);
																		Scan.this.SRefs.add(new SoftReference<Bitmap>(btmp));
																	}
																});
															} else if (icon != null && icon.getTag() != null && getMIMEType(real).equals("application/pdf")) {
																Bitmap bmap;
																String pf = real.getParent() + "/.thumb" + real.getName().substring(0, real.getName().lastIndexOf(".")) + ".jpg";
																File pdf = new File(pf);
																if (!pdf.exists()) {
																	bmap = Util.getImageThumbnails(Util.PDF2JPG(real.getPath()), Util.dip2px(context, 30), Util.dip2px(context, 45));
																} else {
																	bmap = Util.getImageThumbnails(pf, Util.dip2px(context, 30), Util.dip2px(context, 45));
																}
																final ImageView titmp = icon;
																final Bitmap tbtmp = bmap;
																SRefs.add(new SoftReference<Bitmap>(bmap));

																icon.post(new Runnable() {
																	//UI线程
																	@Override
																	public void run() {
																		titmp.setImageBitmap(tbtmp);
																		titmp.setTag(null);
																		Scan.this.SRefs.add(new SoftReference<Bitmap>(tbtmp));
																	}
																});
															}
															System.out.println("");

														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											}
										}
									}else{
										LinearLayout layout = (LinearLayout) vtmp.getChildAt(i); 
										System.out.println("5153->layout-"+(vtmp.getChildAt(i)==null));
										ImageView icon = (ImageView)layout.findViewById(R.id.icon);

										FTPFile ffile = (FTPFile)remoteFile.get(ftmp+i).get("file");

										if(remoteFile.get(ftmp+i).get("file")!=null){

											String type = ffile.getName().toLowerCase().substring(ffile.getName().lastIndexOf(".")+1);

											if(type.equals("jpg")||type.equals("png")||type.equals("bmp")||type.equals("gif")||type.equals("jpeg")||type.equals("pdf")){

												try {

													String name = (String) remoteFile.get(ftmp + i).get("fileName");


													File lf = new File(f.getPath() + "/" + name);
													File rf = new File(f.getPath() + "/." + name);
													if (!isInsideDir(f, lf) || !isInsideDir(f, rf)) {
														continue;
													}

													File real = null;

													if (!lf.exists() && !rf.exists()) {
														try {
															ftp.javadownload(rf, ffile);
														} catch (Exception e) {
															e.printStackTrace();
														}
														real = rf;
													} else if (lf.exists() && !rf.exists()) {
														real = lf;
														// Here the plain file is kept as real. If
														// autoRenameIfExist reports true for the remote
														// size, a fresh dotted copy is downloaded next to
														// it, but this pass still shows the plain file.
														if (ftp.autoRenameIfExist(lf, ffile.getSize())) {
															try {
																ftp.javadownload(rf, ffile);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													} else if (!lf.exists() && rf.exists()) {
														real = rf;
													} else {
														real = lf;
													}

													if (icon != null && icon.getTag() != null && getMIMEType(real).equals("image/*")) {
														final Bitmap bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
														System.out.println("$$-" + real.getName());
														final ImageView itmp = icon;
														final Bitmap btmp = bmap;
														Scan.this.SRefs.add(new SoftReference<Bitmap>(bmap));
														icon.post(new Runnable() {
															//UI线程
															@Override
															public void run() {
																itmp.setImageBitmap(btmp);
																itmp.setTag(null);
																Scan.this.SRefs.add(new SoftReference<Bitmap>(btmp));
															}
														});
													} else if (icon != null && icon.getTag() != null && getMIMEType(real).equals("application/pdf")) {
														Bitmap bmap = null;
														String pf = real.getParent() + "/.thumb" + real.getName().substring(0, real.getName().lastIndexOf(".")) + ".jpg";
														File pdf = new File(pf);
														if (!pdf.exists()) {
															String tpath = Util.PDF2JPG(real.getPath());
															if(tpath != null){
																bmap = Util.getImageThumbnails(tpath, Util.dip2px(context, 30), Util.dip2px(context, 45));
																SRefs.add(new SoftReference<Bitmap>(bmap));
															}else{
																icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
															}
														} else {
															bmap = Util.getImageThumbnails(pf, Util.dip2px(context, 30), Util.dip2px(context, 45));
															SRefs.add(new SoftReference<Bitmap>(bmap));
														}
														if(bmap!=null){
															final ImageView titmp = icon;
															final Bitmap tbtmp = bmap;

															icon.post(new Runnable() {
																//UI线程
																@Override
																public void run() {
																	titmp.setImageBitmap(tbtmp);
																	titmp.setTag(null);
																	Scan.this.SRefs.add(new SoftReference<Bitmap>(tbtmp));
																}
															});
														}
													}
													System.out.println("");

												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}else{
											System.out.println("");
										}
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(2);
							long send = System.currentTimeMillis();
							System.out.println("sstart - send = "+(send - sstart));
						}
					}).start();
				}
				break;
			// 开始滚屏
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			default:
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.visibleItemCount = visibleItemCount;
		// This is the last visible position: first 10 with 5 visible gives 14.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int drawerState = mMenuDrawer.getDrawerState();
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 菜单已打开或正在打开
			if(drawerState==8||drawerState==4){
				mMenuDrawer.closeMenu();
			}

			exit();
			// Returning false without calling super keeps the default back handling from finishing
			// the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);  
	}
	/**
	 * Back must be pressed twice within 2000 ms. The first press sets isExit and schedules a
	 * message that clears it; a second press in time goes to the home screen and ends the process.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.pexists, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * A child counts as inside only when its canonical path starts with the base path plus a
	 * separator. With base /sd/tmp, /sd/tmp/a.jpg passes, while /sd/tmp2/a.jpg and
	 * /sd/tmp/../x.jpg do not. Canonicalising can throw IOException, which the callers' catch
	 * blocks absorb.
	 */
	private static boolean isInsideDir(File base, File child) throws IOException {
		String basePath = base.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		return childPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// wakeLock starts as null, so it must be assigned before the first onResume.
		wakeLock.acquire();
	}

	public void onClick(View v) {
		mMenuDrawer.setActiveView(v);
		if(v.equals(findViewById(R.id.item_dashboard))){
			Intent intent = new Intent(Scan.this, Dashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Scan.this.finish();
			startActivity(intent);
		}else if(v.equals(findViewById(R.id.item_file))){
			Intent intent = new Intent(Scan.this, Scan.class);
			startActivity(intent);
		}else if(v.equals(findViewById(R.id.item_tag))){
			Intent intent = new Intent(Scan.this, Tag.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Scan.this.finish();
			startActivity(intent);
		}else if(v.equals(findViewById(R.id.item_setting))){
			Intent intent = new Intent(Scan.this, Setting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Scan.this.finish();
			startActivity(intent);
		}else if(v.equals(findViewById(R.id.item_info))){
			Intent intent = new Intent(Scan.this, Info.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Scan.this.finish();
			startActivity(intent);
		}
		mMenuDrawer.closeMenu();
	}

	private class ChapTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
		}

	}

	/**
	 * 删除缓存的隐藏文件及缩略图
	 * */
	public void clearHideFile(String name) {
		// The hidden folder name drops exactly the last four characters, while the thumbnail names
		// cut at the last dot. "a.jpg" gives "/.a", "/.thumba.jpg" and "/.thumb.a.jpg"; for
		// "x.jpeg" the folder becomes "/.x." but the thumbnails use "x".
		File fdir = new File(context.getString(R.string.ftp_tmp)+"/."+name.substring(0, name.length()-4));
		String thumb = context.getString(R.string.ftp_tmp)+"/.thumb"+name.substring(0, name.lastIndexOf("."))+".jpg";
		// This matches thumbnails built from a dotted download: ".photo.pdf" gives
		// ".thumb.photo.jpg".
		String ftpthumb = context.getString(R.string.ftp_tmp)+"/.thumb."+name.substring(0, name.lastIndexOf("."))+".jpg";
		File fthumb = new File(thumb);
		File ftpfthumb = new File(ftpthumb);
		if(fdir.exists()){
			deleteDirectory(fdir.getPath());
		}
		if(fthumb.exists()){
			deleteFile(fthumb.getPath());
		}
		if(ftpfthumb.exists()){
			deleteFile(ftpfthumb.getPath());
		}
	}

	/**
	 * This overrides Context.deleteFile and takes a full path instead of a name in the app's
	 * private folder. A directory or a missing path returns false.
	 */
	@Override
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}


	/**
	 * Deletion is depth first and stops at the first entry that fails, leaving the rest in place.
	 * A missing path or a non-directory returns false.
	 */
	public boolean deleteDirectory(String sPath) {

		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {

			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

}
