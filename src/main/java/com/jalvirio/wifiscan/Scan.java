/*
 * Browses image and PDF files in two listings: the local folder named by R.string.ftp_tmp, grouped
 * under date header rows, and an FTP server's /DCIM/100MEDIA folder reached over a saved Wi-Fi
 * network. MobileMe and skyWiFi build these listings and set remoteMode, and many actions click
 * one of them again to reload. Remote files are cached in the same folder, either under their own
 * name or under a dot-prefixed name; thumbnails, the gallery and PDF paging read these copies.
 * Worker threads report through handler, which closes the numbered dialogs made in onCreateDialog.
 * SwitchBn swaps in checkbox adapters and a popup footer for bulk actions.
 */
package com.jalvirio.wifiscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirio.drag.DragList;
import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;
import com.jalvirio.scan.util.WifiUtil;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Lists files from the local folder named by R.string.ftp_tmp and from an FTP server reached over
 * Wi-Fi. remoteMode selects which listing is active and selectMode marks select mode.
 */
public class Scan extends ListActivity implements AbsListView.OnScrollListener,
	View.OnClickListener {
	/**
	 * Positions ticked in checkmode, with size as their count. The share, delete, tag and combine
	 * buttons take them just before use. The delete confirmation reads this pair again when the
	 * user presses ok, so it acts on the values captured when the dialog opened, unless another
	 * footer button has run since.
	 */
	private int[] selectedItemIndexes;
	private int size,scrollpos;
	/**
	 * Entries of currentParent under the active filter. inflateListView sorts this array in place,
	 * and the folder branch of listener opens the entry at the clicked list position.
	 */
	File[] currentFiles;
	/**
	 * Folder the local listing shows. It starts at root and moves down when a folder row is
	 * opened. The sort and filter buttons list this folder again, and MobileMe resets it to root.
	 */
	File currentParent;
	/**
	 * The R.string.ftp_tmp folder, created in onCreate when absent. It is the top of the local
	 * listing and also the download cache for remote files. Paths handed to GalleryShow and
	 * GetPDFDataTask are relative to it.
	 */
	File root;
	private Button SwitchBn,MobileMe,skyWiFi;
	private ImageButton SortBn;
	private ListView listMain;
	ListView listView;
	private ImageView bn_home;
	private FTPClient ftpClient;
	/**
	 * Row view whose item menu was toggled last, paired with v_position. It is used to collapse
	 * that menu when another row's arrow is pressed or when scrolling stops.
	 */
	private View v_tmp;
	private FTP ftp;
	/**
	 * Kept as fields so other code can reach the live dialog; the multi-download thread calls
	 * setMax and setProgress on dialog1. Each one is closed by id through removeDialog in handler.
	 */
	private ProgressDialog dialog4,dialog1, dialog2,dialog0,dialog3;
	private long mExitTime;
	/**
	 * Set by the first Back press in exit and cleared by mHandler two seconds later. A second
	 * press while it is still true leaves the app.
	 */
	private boolean isExit;
	private String currentPath;
	/**
	 * Rows of the remote listing. Each map holds "file" (an FTPFile) and "fileName", or only "Tag"
	 * for a date header. loadRemoteView and opening a remote folder replace the whole list, so
	 * saved positions refer to the list they were taken from.
	 */
	private List<Map<String, Object>> remoteFile;
	/**
	 * The FTP entry that the remote click, menu and save code works on. It is a single field that
	 * every RemoteAdapter and MultipleRemoteAdapter row build overwrites. Code that needs a stable
	 * entry therefore copies it into a final local or rereads it from its row first.
	 */
	private FTPFile ffile;
	private SharedPreferences preferences;
	private View fview, view, tools, footertoolview, ffootertoolview;
	private MenuDrawer mMenuDrawer;
	private int visibleItemCount;
	private Context context;
	Activity mActivity;
	private LinearLayout ll_select, ll_wifi,ll_conn;
	private TextView tv_select;
	private int fsize;
	private int[] fselectedItemIndexes;
	/**
	 * Tag search box. Touching or typing in it replaces listView's adapter with matching tag
	 * names, and picking a name shows the files carrying that tag.
	 */
	private AutoCompleteTextView actv;
	private Resources res;
	List<Map<String, Object>> list;
	/**
	 * Filled from string resources by loginConfig on each skyWiFi press and handed to a new FTP
	 * instance.
	 */
	private String userName, password, hostName;
	private static final int NORMAL_MODE = 1025;
	private static final int CHECK_MODE = 1026;
	private static final int SELECT_MENU  = 1027;
	private int displayMode = NORMAL_MODE;
	/**
	 * remoteMode becomes 1 only after skyWiFi reaches its Wi-Fi branch. MobileMe sets both fields
	 * back to 0, and opening a remote picture resets remoteMode to 0. listener and
	 * onScrollStateChanged branch on remoteMode.
	 */
	private int remoteMode = 0, selectMode = 0;
	/**
	 * pwtool holds the local select-mode footer, fpwtool the remote one and pwtools the sort and
	 * filter bar. Handlers that switch views dismiss whichever is showing, setting a transparent
	 * background on the two footers first.
	 */
	private PopupWindow pw = null, pwtool = null, fpwtool = null, fpw = null, pwtools = null;
	NormalModeAdapter normalmode;
	CheckModeAdapter checkmode;
	MultipleRemoteAdapter multipleremote;
	private int scrolledX;
	private int scrolledY;
	/**
	 * Paired by index with title: cell i of an item-menu grid shows icon i with label i. Click
	 * handlers switch on that position (0 share, 1 delete, 2 tag, 3 detail), so both arrays must
	 * keep the same length and order.
	 */
	private int[] resArray = new int[] { R.drawable.icon_share,
			R.drawable.icon_delete, R.drawable.icon_tag, R.drawable.icon_info };
	private String[] title = null;
	/**
	 * Paired by index with ftitle for the FTP item menu: 0 save, 1 delete, 2 detail. RemoteAdapter
	 * takes its grid column count from ftitle.length, giving three columns.
	 */
	private int[] fresArray = new int[] { R.drawable.icon_savetolibrary,
			 R.drawable.icon_delete, R.drawable.icon_info };
	// 定义浮动窗口要显示的内容
	private String[] ftitle = null;
	/**
	 * Local entry the row menu acts on. A row's arrow button sets it, so the share, delete, tag
	 * and detail cells work on the row whose menu was opened last.
	 */
	private File file;
	/**
	 * Date strings of the header rows in list, rebuilt by inflateListView. NormalModeAdapter and
	 * CheckModeAdapter treat a row whose "Tag" value is in here as a disabled header.
	 */
	private List<String> listTag = new ArrayList<String>();
	/**
	 * Same role for the remote listing. The remote adapters reload it from ftp.getFlistTag() at
	 * the start of each getView.
	 */
	private List<String> flistTag = new ArrayList<String>();
	private com.jalvirio.scan.util.Result result = null;// 扫描的结果
	/**
	 * True while the list is flung or dragged. Adapters then skip thumbnail work, show the plain
	 * file icon and leave a non-null tag on the icon view. onScrollStateChanged fills in those
	 * icons once scrolling stops.
	 */
	private boolean mBusy = false;
	/**
	 * sort 1 orders local files by CompratorByLastModified and 2 by CompratorBySize. filter 0
	 * lists with filefilter, 1 with pdffilter and 2 with jpgfilter. Both go back to 1 and 0 on
	 * each MobileMe or skyWiFi press.
	 */
	private int sort = 1, filter = 0;
	private int visibleLastIndex = 0;// 最后的可视项索引
	private int v_position = -1;// 初始化点击标签位置为-1
	/**
	 * The only message sent here is the delayed one from exit, so its arrival just disarms the
	 * double-press exit.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;

		}
	};
	/**
	 * Opened on the tag database, named by R.string.db under getFilesDir, for each query and
	 * closed again afterwards. NormalCursorAdapter's filter query and onDestroy use whatever
	 * handle is held here.
	 */
	SQLiteDatabase db;
	/**
	 * Soft references let the garbage collector reclaim these bitmaps when memory runs low, so
	 * entries may read back as null. Thumbnail threads add to it too, so it is synchronized.
	 */
	private List<SoftReference<Bitmap>> SRefs = Collections.synchronizedList(new ArrayList<SoftReference<Bitmap>>());
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;// 锁屏服务
	/**
	 * Set by the share buttons when Wi-Fi is on, so the share runs at once. On the Is3GConnected
	 * path the share runs from the confirmation dialog instead and this stays false.
	 */
	private boolean IsShare = false;
 
	/**
	 * Picture names, times and sizes taken from ftp when a remote picture is opened, and passed to
	 * GalleryShow as three parallel lists.
	 */
	private ArrayList<String> ftppiclist;
	private ArrayList<String> ftppicsize;
	private ArrayList<String> ftppictime;
	/**
	 * Paths relative to root of every picture in the local listing, in list order. inflateListView
	 * rebuilds it, and GalleryShow receives it when a local picture opens.
	 */
	private ArrayList<String> locpiclist;
	/**
	 * Public and static. loadRemoteView refreshes it from ftp.getFtpfilelist() on every remote
	 * load.
	 */
	public static Map<String, FTPFile> ftpfilelist;

	/**
	 * Builds a dialog the first time showDialog uses an id, then keeps it until removeDialog. Ids:
	 * 0 PDF page loading, 1 horizontal multi-download progress, 2 thumbnail loading, 3 connecting,
	 * 4 single download.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// If building dialog 0 throws, the exception is printed and control falls through into
			// case 1, which returns the horizontal progress dialog for id 0.
			try {
				dialog0 = new ProgressDialog(this);
				dialog0.setMessage(getString(R.string.ploading));
				dialog0.setIndeterminate(false);
				return dialog0;
			} catch (RuntimeException e) {

				e.printStackTrace();
			}

		// Not cancelable, so Back cannot close it; only handler messages 0 and 1 remove it. The
		// multi-download path calls setMax right after showDialog(1).
		case 1:
			dialog1 = new ProgressDialog(this);
			// 2.设置进度条风格，风格为水平进度条
			dialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 3.设置ProgressDialog 标题
			dialog1.setTitle(getString(R.string.Prompt));
			// 4.设置ProgressDialog 提示信息
			dialog1.setMessage(getString(R.string.pdownloading));
			// 6.设置ProgressDialog 的进度条是否不明确
			dialog1.setIndeterminate(false);
			// 7.设置ProgressDialog 是否可以按退回按键取消
			dialog1.setCancelable(false);
			return dialog1;
		case 2:

			dialog2 = new ProgressDialog(this);
			dialog2.setMessage(getString(R.string.ploading));
			dialog2.setIndeterminate(false);
			// Cancelable, so Back closes it; otherwise message 2 from a thumbnail thread removes
			// it.
			dialog2.setCancelable(true);
			return dialog2;
		case 3:

			dialog3 = new ProgressDialog(this);
			dialog3.setMessage(getString(R.string.pconnecting));
			dialog3.setIndeterminate(false);
			dialog3.setCancelable(true);
			return dialog3;
		case 4:

			dialog4 = new ProgressDialog(this);
			dialog4.setMessage(getString(R.string.pdownloading));
			dialog4.setIndeterminate(false);
			dialog4.setCancelable(true);
			return dialog4;

		}
		return null;
	}
	/**
	 * Runs on the UI thread and is how worker threads close dialogs. removeDialog, not
	 * dismissDialog, drops the cached dialog, so the next showDialog with that id builds a fresh
	 * one, for example dialog1 with a new max.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages 0 and 1 both remove dialog 1 and differ only in the toast text,
			// R.string.dsuc or R.string.fsaved.
			case 0:
				removeDialog(1);
				Toast.makeText(context, R.string.dsuc, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				removeDialog(1);
				Toast.makeText(context, R.string.fsaved, Toast.LENGTH_SHORT)
						.show();
				break;
			// Messages 2, 3 and 4 each remove the dialog with the same number and show no toast.
			case 2:

				removeDialog(2);
				break;
			case 3:

				removeDialog(3);
				break;
			case 4:

				removeDialog(4);
				break;

			}
		}
	};
	/**
	 * Click handler shared by the local and remote listings; each adapter swap sets it again.
	 * Local clicks open a file or descend into a folder. Remote clicks open the gallery, download
	 * and open a file, or descend into a server folder.
	 */
	private AdapterView.OnItemClickListener listener =  new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// remoteMode 0 means the local folder listing is shown; 1 means the FTP listing is
			// shown.
			if(remoteMode == 0){
						HashMap<String, Object> chm =(HashMap<String, Object>) parent.getItemAtPosition(position);
						File cfile = (File) chm.get("file");
						if (null != cfile && cfile.isFile()){
									// The test is on the lowercased name, so "IMG.JPG" counts as a
									// picture, as do jpeg, png, bmp and gif names.
									if (cfile.getName().toLowerCase().endsWith(".jpg") || cfile.getName().toLowerCase().endsWith(".jpeg") || cfile.getName().toLowerCase().endsWith(".png") || cfile.getName().toLowerCase().endsWith(".bmp") || cfile.getName().toLowerCase().endsWith(".gif")) {
										// GalleryShow gets the full local picture list and this
										// picture's path relative to root, so ROOT/sub/a.jpg gives
										// "sub/a.jpg". It also gets type "0" and the scroll
										// position, and request code 0 routes its result to
										// onActivityResult.
										Intent intent = new Intent(Scan.this, GalleryShow.class);
										Bundle bundle = new Bundle();
										bundle.putStringArrayList("locpiclist", locpiclist);
										bundle.putString("img", cfile.getPath().substring(root.getPath().length() + 1));
										bundle.putString("type", "0");
										bundle.putInt("scrollpos", scrollpos);
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, 0);
									} 
									else if (cfile.getName().toLowerCase().endsWith(".pdf")) {
										// The second argument "0" marks a local file; the remote
										// branch passes "1". The path is under ftp_tmp, as a picture's.
										new GetPDFDataTask().execute(cfile.getPath().substring(root.getPath().length() + 1),"0");
									} 
									else {
										// Any other file type goes to an outside viewer chosen by
										// its MIME type.
										openFile(cfile);
									}
						}else{
							// A folder row: lists the folder at this position through filefilter.
							// An unreadable folder (listFiles returns null) or an empty one only
							// shows a toast, and the listing stays as it was.
							File[] tmp =currentFiles[position].listFiles(new filefilter());
							if (tmp == null||tmp.length == 0) {
								Toast.makeText(Scan.this,  
										"当前路径不可访问或该路径下没有文件", 
										20000).show();
							} else {
								// Descending moves currentParent, so later sort and filter presses
								// relist this folder. The current sort is kept, but filefilter is
								// used whatever filter is set.
								currentParent = currentFiles[position];
								currentFiles = tmp;
								list = inflateListView(currentFiles,sort);
								normalmode = new NormalModeAdapter(list);
								listView.setAdapter(normalmode);
								System.out.println("--listener9");
								listView.setOnItemClickListener(listener);
							}
						}
			}else{
				// Remote click: the row's FTPFile decides between a picture, another file and a
				// folder.
				ffile = (FTPFile)remoteFile.get(position).get("file");
				if (ffile.isFile()){
					// Pictures open in GalleryShow with the FTPFile and ftp's lists and are not
					// downloaded here. Other files need a copy in this folder first.
					File f = new File(getString(R.string.ftp_tmp));
						if(ffile.getName().toLowerCase().endsWith(".jpg") || ffile.getName().toLowerCase().endsWith(".jpeg") || ffile.getName().toLowerCase().endsWith(".png") || ffile.getName().toLowerCase().endsWith(".bmp") || ffile.getName().toLowerCase().endsWith(".gif")){
							String type = null;
							try {
								 String name = ffile.getName();
								 File lf = tmpFile(f, "", name);
								 File rf = tmpFile(f, ".", name);
								 if(lf.exists()&&!rf.exists()){
									type = "1";
								 }else if(!lf.exists()&&rf.exists()){
									type = "1";
								 }else{
									type = "1";
								 }
							} catch (Exception e) {
								 e.printStackTrace();
							}
							// GalleryShow receives ftp's three picture lists, the picture name,
							// the FTPFile itself, the type and the scroll position. It is started
							// with request code 0.
							Intent intent = new Intent(Scan.this, GalleryShow.class);
							Bundle bundle = new Bundle();
							ftppiclist = ftp.getFtppiclist();
							ftppictime = ftp.getFtppictime();
							ftppicsize = ftp.getFtppicsize();
							bundle.putStringArrayList("ftppiclist", ftppiclist);
							bundle.putStringArrayList("ftppictime", ftppictime);
							bundle.putStringArrayList("ftppicsize", ftppicsize);
							bundle.putString("img",ffile.getName());
							bundle.putSerializable("file", ffile);
							bundle.putString("type", type);
							bundle.putInt("scrollpos", scrollpos);
							intent.putExtras(bundle);
							startActivityForResult(intent, 0);
							// remoteMode is set to 0 as soon as the gallery starts;
							// onActivityResult later reloads one listing based on the result code.
							remoteMode=0;
						}else{
							ffile = (FTPFile)remoteFile.get(position).get("file");
							// A cached copy counts when either the plain name or the dot-prefixed
							// name passes ftp.IsExist against the remote size; the file then opens
							// without asking.
							File trf = tmpFile(f, "", ffile.getName());
							File tef = tmpFile(f, ".", ffile.getName());
							if(ftp.IsExist(trf,ffile.getSize())||ftp.IsExist(tef,ffile.getSize())){
								if(ffile.getName().toLowerCase().endsWith(".pdf")){
									new GetPDFDataTask().execute(ffile.getName(),"1");
								}else{
									File lf = tmpFile(f, "", ffile.getName());
									// The plain copy is preferred when its size matches; the dot-prefixed
									// copy is the fallback.
									openFile(ftp.IsExist(lf, ffile.getSize()) ? lf : tmpFile(f, ".", ffile.getName()));
								}
							}else{
								// No usable copy, so the user is asked first. The positive slot
								// carries the Cancel label and does nothing. The negative slot,
								// labelled ok, creates the cache folder and downloads on a worker
								// thread.
								new AlertDialog.Builder(context)  
								.setTitle(getString(R.string.Prompt))
								.setMessage(getString(R.string.wantopen))
								.setPositiveButton(getString(R.string.Cancel),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											if(!f.exists()){
												f.mkdirs();
											}
											// Dialog 4 is shown on the UI thread before the worker
											// starts; message 4 removes it after a good download.
											showDialog(4);
											new Thread(new Runnable() {
												public void run() {
													// The worker rereads the entry from remoteFile at
													// the clicked position and sets the shared ffile
													// again.
													ffile = (FTPFile)remoteFile.get(position).get("file");
													File rf = tmpFile(f, "", ffile.getName());
													// flag starts true.
													// If rf already exists and autoRenameIfExist returns
													// false, no download runs and the existing cached
													// file is opened as if the download had succeeded.
													boolean flag = true;
													try {
															if(rf.exists()){
																if(ftp.autoRenameIfExist(rf,ffile.getSize())){
																	try {
																		flag = ftp.javadownload(rf,ffile);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}else{
																flag = ftp.javadownload(rf,ffile);
															}
													} catch (Exception e) {
														e.printStackTrace();
													}
													// On success, message 4 closes the dialog. A PDF
													// then goes through GetPDFDataTask with "1", which
													// looks for the dot-prefixed copy before the plain
													// one; other files open from the plain name.
													if(flag){
														handler.sendEmptyMessage(4);
														if(ffile.getName().toLowerCase().endsWith(".pdf")){
															new GetPDFDataTask().execute(ffile.getName(),"1");
														}else{
															openFile(tmpFile(f, "", ffile.getName()));
														}
													}else{
														// When flag is false, message 0 is sent instead of
														// 4.
														handler.sendEmptyMessage(0);
													}
												}
												}).start();
											} catch (Exception e) {
										}
									}
								})
								.show();
							}
						}
				}else{
					// Remote folder: lists NAME/ relative to the server's working directory, using
					// the current filter and sort. currentPath becomes "NAME/" when the working
					// directory is /DCIM/100MEDIA and WORKDIR/NAME/ otherwise; working directory
					// /a and folder b give "/a/b/".
					List<Map<String, Object>> tmp = null;
					try {
						if(ftp.getWorkingDirectory().equals("/DCIM/100MEDIA")){
								tmp  = ftp.listFiles(ffile.getName()+"/", filter, sort);
								currentPath  = ffile.getName()+"/";
						        remoteFile = tmp;
						}else{
								tmp  = ftp.listFiles(ffile.getName()+"/", filter, sort);
								currentPath = ftp.getWorkingDirectory()+"/"+ffile.getName()+"/";
						        remoteFile = tmp;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// On an IOException, tmp stays null and remoteFile keeps the old rows; an
					// empty result has already replaced remoteFile. Either way only a toast is
					// shown, and the old adapter stays.
					if (tmp == null||tmp.size()==0) {
						Toast.makeText(Scan.this, 
								"The current path is not accessible or the path no file!", 
								20000).show();
					} else {
						RemoteAdapter adapter = new RemoteAdapter(context, tmp);
						listMain.setAdapter(adapter);
						try {
							// The server's working directory moves into the folder only after a
							// non-empty listing, so delete paths built later from
							// getWorkingDirectory point inside it.
							ftp.getftpClient().changeWorkingDirectory(currentPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						listMain.setOnItemClickListener(listener);
					}
				}
			}
		}
	};
	/**
	 * Used while tag names are listed. The clicked row's view tag, which
	 * NormalCursorAdapter.bindView sets to the tag text, selects the files shown in a fresh normal
	 * adapter.
	 */
	private AdapterView.OnItemClickListener searchtaglistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			list = getListByTag(view.getTag().toString());
			normalmode = new NormalModeAdapter(list);
			listView.setAdapter(normalmode);
			System.out.println("--listener8");
			listView.setOnItemClickListener(listener);
		}
	};
	/**
	 * Builds a file directly inside dir from prefix plus the last path element of name.
	 * "sub/a.jpg" with prefix "." gives dir/.a.jpg, and "../a.jpg" with an empty prefix gives
	 * dir/a.jpg.
	 */
	private static File tmpFile(File dir, String prefix, String name) {
		return new File(dir, prefix + new File(name).getName());
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters. The findViewById calls need mMenuDrawer.setContentView to have
		// run, and the posted clicks on MobileMe and skyWiFi need their listeners, which are
		// attached later in this method.
		Main.activityList.add(Scan.this);
		//1.设置最小堆内存为48MB
		VMRuntime.getRuntime().setMinimumHeapSize(50331648L);
		//2.程序中设置系统堆内存的利用率为百分之75：最大堆内存*百分之75
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int height = metric.heightPixels;  // 屏幕高度（像素）
		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
		System.out.println(width + " - " + height + " - " + density + " - " + densityDpi);
		title = new String[]{ getString(R.string.Share),getString(R.string.Delete), getString(R.string.AddTag),getString(R.string.Detail)};
		ftitle = new String[]{ getString(R.string.save),getString(R.string.Delete), getString(R.string.Detail)};
		// setTheme comes before super.onCreate so the theme is in place before any window content
		// is built.
		setTheme(R.style.Theme_1);
		super.onCreate(savedInstanceState);   
		context = this;
		preferences = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
		mActivity = this;
		// Created up front because both the local listing and remote downloads use it.
		root = new File (getString(R.string.ftp_tmp));
		if(!root.exists()){
			root.mkdirs();
		}
			// MenuDrawer wraps the window: R.layout.file becomes the content and
			// R.layout.menu_scrollview the left drawer, which lies behind the content and can be
			// dragged across the window.
			mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
			mMenuDrawer.setContentView(R.layout.file);
			mMenuDrawer.setMenuView(R.layout.menu_scrollview);
			MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
			msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
				public void onScrollChanged() {
					// 内容可见区域改变. 重新绘制菜单的抽屉.
					mMenuDrawer.invalidate();
				}
			});
			bn_home = (ImageView) findViewById(R.id.bn_home);
			// Toggles the drawer and hides the connection, Wi-Fi and selection rows and any open
			// toolbar popup.
			bn_home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMenuDrawer.toggleMenu(); 
					ll_conn.setVisibility(View.GONE);
					ll_wifi.setVisibility(View.GONE);
					ll_select.setVisibility(View.GONE);
					if(pwtool!=null){
						if(pwtool.isShowing()){
							ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
							pwtool.setBackgroundDrawable(cd);
							pwtool.dismiss();
						}
					}
					if(fpwtool!=null){
						if(fpwtool.isShowing()){
							ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
							fpwtool.setBackgroundDrawable(cd);
							fpwtool.dismiss();
						}
					}
					if(pwtools!=null){
						if(pwtools.isShowing()){
							pwtools.dismiss();
						}
					}
				}
			});
			// The five drawer items share onClick(View), which matches the clicked view against
			// each id.
			findViewById(R.id.item_dashboard).setOnClickListener(this);
			findViewById(R.id.item_file).setOnClickListener(this);
			findViewById(R.id.item_tag).setOnClickListener(this);
			findViewById(R.id.item_setting).setOnClickListener(this);
			findViewById(R.id.item_info).setOnClickListener(this);
			// FULL_WAKE_LOCK keeps the screen on and bright while held. It is acquired in onResume
			// and released in onDestroy.
			powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);  
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "spower Lock"); 
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Item-menu grid built from title and resArray. Its click handler switches on cell
			// position (0 share, 1 delete, 2 tag, 3 detail) and acts on the field file.
			view = inflater.inflate(R.layout.menu, null);
			GridView grid = (GridView) view.findViewById(R.id.menuGridChange);
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	        for (int i = 0; i < title.length; i++) {
	            HashMap<String, Object> map = new HashMap<String, Object>();
	            map.put("itemImage", resArray[i]);
	            map.put("itemText", title[i]);
	            data.add(map);
	        }
	        SimpleAdapter simperAdapter = new SimpleAdapter(this, data, R.layout.item_menu, new String[]{"itemImage", "itemText"}, new int[]{R.id.item_image, R.id.item_text});
	        grid.setAdapter(simperAdapter);
	        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					switch(position){
						case 0:
							String loc_ssid = preferences.getString("loc_ssid", "");  
							String loc_pwd = preferences.getString("loc_pwd", "");
							if(loc_pwd.equals("")){
								Toast.makeText(context,R.string.pci,3).show();
							}
							WifiUtil wu = new WifiUtil(Scan.this);
							if(!wu.getmWifiManager().isWifiEnabled()&&wu.getmWifiManager().getWifiState()!=WifiManager.WIFI_STATE_ENABLING){
								wu.getmWifiManager().setWifiEnabled(true);
							}
							if(ftp!=null&&wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)){
								try {
									ftp.closeConnect();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							wu.StartScan();
							Map<String, Object> map = wu.wifimap();
							WifiUtil.WifiCipherType type = (WifiUtil.WifiCipherType) map.get(loc_ssid);
							System.out.println("flag->"+remoteMode);
							System.out.println("--"+(wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)));
							System.out.println("--"+(wu.getSSID()==null));
							System.out.println("--"+wu.getSSID());
							if((wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid))||wu.getSSID()==null){
								wu.Connect(loc_ssid, loc_pwd,type);
							}
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							share.setType("image/*");
							startActivity(Intent.createChooser(share, getString(R.string.Sharep)));
							pw.dismiss();
							break;
						case 1:
							AlertDialog ad = new AlertDialog.Builder(Scan.this)
							.setMessage((file.isFile())?"Are you sure you want to delete " + file.getName() + "?":file.getName()+"?")
							.setCancelable(true)
							.setPositiveButton(getString(R.string.Cancel),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(file.isFile()){
										DelTagByFile(file.getPath());
										file.delete();
										MobileMe.performClick();
										Toast.makeText(context,getString(R.string.delsuc),Toast.LENGTH_SHORT).show();
									}else{
										deleteDir(file);
										MobileMe.performClick();
										Toast.makeText(context,getString(R.string.delsuc),Toast.LENGTH_SHORT).show();
									}
								}
							})
							.create();
							ad.show();
							pw.dismiss();
							break;
						case 2:
							Intent tintent = new Intent(Scan.this,AddTag.class);
					        Bundle tbundle = new Bundle(); 
						  	tbundle.putSerializable("file", file);
						  	tintent.putExtras(tbundle);
						  	startActivity(tintent);
							pw.dismiss();
							break;
						case 3:
							Intent intent1 = new Intent(Scan.this, Attribute.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("file", file);
							bundle.putString("type", "0");
							bundle.putInt("scrollpos", scrollpos);
							intent1.putExtras(bundle);
							startActivityForResult(intent1, 1);
							pw.dismiss();
							break;
					}
				}
			});
            // Second grid, for FTP entries, built from ftitle and fresArray and acting on ffile.
            // The column width is 80 dp in pixels, for example 120 px at density 1.5.
            fview = inflater.inflate(R.layout.menu, null);
            GridView fgrid = (GridView) fview.findViewById(R.id.menuGridChange);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            fgrid.setColumnWidth((int) ( dm.density * 80)); 
            ArrayList<HashMap<String, Object>> fdata = new ArrayList<HashMap<String, Object>>();
	        for (int i = 0; i < ftitle.length; i++) {
	            HashMap<String, Object> map = new HashMap<String, Object>();
	            map.put("itemImage", fresArray[i]);
	            map.put("itemText", ftitle[i]);
	            fdata.add(map);
	        }
	        SimpleAdapter fsimperAdapter = new SimpleAdapter(this, fdata, R.layout.item_menu, new String[]{"itemImage", "itemText"}, new int[]{R.id.item_image, R.id.item_text});
	        fgrid.setAdapter(fsimperAdapter);
	        fgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					switch(position){
						case 0:
							File f = new File(getString(R.string.ftp_tmp));
							try {
								String name = ffile.getName();
								File lf = tmpFile(f, "", name);
								File rf = tmpFile(f, ".", name);
								// Save rules. A plain copy alone goes through
								// ftp.autoRenameIfExist: true downloads into it, false shows
								// R.string.fexists. A dot copy alone is renamed to the plain name.
								// With neither or both, a worker thread repeats the
								// autoRenameIfExist check and downloads under dialog 4.
								if(lf.exists()&&!rf.exists()){
									if(ftp.autoRenameIfExist(lf,ffile.getSize())){
										try {
											ftp.javadownload(lf,ffile);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else{
										Toast.makeText(context,R.string.fexists,Toast.LENGTH_SHORT).show();
									}
								}else if(!lf.exists()&&rf.exists()){
									rf.renameTo(lf);
									Toast.makeText(context,R.string.fsaved,Toast.LENGTH_SHORT).show();
								}else{
									if(!f.exists()){
										f.mkdirs();
									}
									showDialog(4);
									new Thread(new Runnable() {
										public void run() {
											try {
												if(ftp.autoRenameIfExist(lf,ffile.getSize())){
												long start = System.currentTimeMillis();
												boolean flag = ftp.javadownload(lf,ffile);
												long end = System.currentTimeMillis();
												System.out.println("测试javadownload->"+(end-start));
												if(flag){
													handler.sendEmptyMessage(4);
												}else{
													handler.sendEmptyMessage(0);
												}
												}else{
													dismissDialog(4);
													// A toast needs the UI thread.
													runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(context,R.string.fexists,Toast.LENGTH_LONG).show();
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											}
									}).start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							fpw.dismiss();
							break;
						case 1:
							AlertDialog ad = new AlertDialog.Builder(Scan.this)
							.setTitle("Delete")
							.setMessage("Are you sure you want to delete "+ffile.getName()+"?")
							.setCancelable(true)
							.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try{
										// The path is the server's working directory plus "/" and
										// the name. The remote listing is reloaded through skyWiFi
										// whatever the result.
										String path = ftp.getWorkingDirectory()+"/"+ffile.getName();
										boolean flag = ftp.delFtpFile(path);
										if(flag){
											Toast.makeText(context,getString(R.string.delsuc),Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(context,getString(R.string.delfail),Toast.LENGTH_SHORT).show();
										}
										skyWiFi.performClick();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
							.create();
							ad.show();
							fpw.dismiss();
							break;
						case 2:
							Intent intent = new Intent(Scan.this, Attribute.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("file", ffile);
							bundle.putString("type", "1");
							bundle.putInt("scrollpos", scrollpos);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
							fpw.dismiss();
							break;
					}
				}
			});
			skyWiFi = (Button)this.findViewById(R.id.bn_SkyWiFi);
			MobileMe = (Button)this.findViewById(R.id.bn_MobileMe);
	        // An extra "type" equal to "1" opens the remote listing. The click is posted with a
	        // 500 ms delay, so it runs after onCreate has attached skyWiFi's listener further
	        // down.
	        Intent intent= getIntent();  
	        Bundle bundle= intent.getExtras();
	        if(bundle!=null){
	        	String type = bundle.getString("type");
	        	System.out.println("gallery-->>"+type);
	        	if(type.equals("1")){
	        		skyWiFi.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					skyWiFi.performClick();
	    				}
	    			}, 500);
	        	}
	        }
			// A footer keeps 600 px of blank space below the last row. It is added as not
			// selectable, and the scroll code skips it because it holds no R.id.icon view.
			listView = this.getListView();
			//添加一个LinearLayout作为脚部。
			LinearLayout layout1 = new LinearLayout(this);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout loadingLayout =new LinearLayout(this);  
			loadingLayout.addView(layout1, LayoutParams.WRAP_CONTENT, 600);
			loadingLayout.setGravity(Gravity.CENTER);
			listView.addFooterView(loadingLayout,null,false);
			// Shows root at once, then posts a MobileMe click. That click runs after onCreate,
			// once MobileMe's listener exists, rebuilds the same listing and sets both buttons'
			// backgrounds.
			if(root.exists()){  	   
		    	   currentParent = root;
		    	   currentFiles =root.listFiles(new filefilter());
		    	   list = inflateListView(currentFiles,sort);
		    	   normalmode = new NormalModeAdapter(list);
				   listView.setAdapter(normalmode);
				   listView.setOnItemClickListener(listener);
				   listView.setOnScrollListener(this);
				   System.out.println("防空白");
		    	   MobileMe.post(new Runnable() {
						@Override
						public void run() {
							MobileMe.performClick();
						}
					});
			}
		    LinearLayout ll_hide = (LinearLayout) this.findViewById(R.id.ll_hide);
			// The search box starts visible for the local listing; skyWiFi hides it and MobileMe
			// shows it again.
			actv  = (AutoCompleteTextView)findViewById(R.id.ac_search);
			actv.setVisibility(View.VISIBLE);
			ll_conn = (LinearLayout)this.findViewById(R.id.ll_conn);
			final TextView tv_conn = (TextView) findViewById(R.id.tv_conn);
			final TextView tv_conn1 = (TextView) findViewById(R.id.tv_conn1);
			ll_wifi = (LinearLayout)this.findViewById(R.id.ll_wifi);
			final TextView tv_wifi = (TextView) findViewById(R.id.tv_ssid);
			ll_select = (LinearLayout)this.findViewById(R.id.ll_select);
			tv_select = (TextView)findViewById(R.id.tv_select);
			SortBn = (ImageButton)this.findViewById(R.id.imbn_sort);
			SwitchBn = (Button)this.findViewById(R.id.bn_select);
            // Switches to the FTP listing. It logs in afresh, joins the saved remote network if
            // connecting fails, and waits for that network. It then lists /DCIM/100MEDIA and sets
            // remoteMode to 1.
            skyWiFi.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
			    	String tssid = preferences.getString("rem_ssid", "");  
					boolean existSDcard = Util.ExistSDCard();
					// Without an SD card only a toast is shown; without a saved rem_ssid nothing
					// happens at all.
					if(existSDcard){
						if(!tssid.equals("")){
						      MobileMe.setBackgroundResource(R.drawable.mobileme_a);
							  skyWiFi.setBackgroundResource(R.drawable.skywifi_b);
							  ll_wifi.setVisibility(View.VISIBLE);
					          ll_select.setVisibility(View.GONE);
							  actv.setVisibility(View.GONE);
							  if(pwtool!=null){
									if(pwtool.isShowing()){
										ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
										pwtool.setBackgroundDrawable(cd);
										pwtool.dismiss();
									}
								}
							  if(fpwtool!=null){
									if(fpwtool.isShowing()){
										ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
										fpwtool.setBackgroundDrawable(cd);
										fpwtool.dismiss();
									}
								}
							  if(pwtools!=null){
									if(pwtools.isShowing()){
										pwtools.dismiss();
									}
								}
							    // Each remote view starts with sort 1 and filter 0.
							    sort = 1;
							    filter = 0;
							    // A new FTP object is built on each press, after loginConfig has
							    // logged out the previous one.
							    loginConfig();
							    listMain = getListView();
								String rem_ssid = preferences.getString("rem_ssid", "");  
								String rem_pwd = preferences.getString("rem_pwd", "");
								if(rem_pwd.equals("")){
									Toast.makeText(context,R.string.pcs,3).show();
								}
								WifiUtil wu = new WifiUtil(Scan.this);
								if(!wu.getmWifiManager().isWifiEnabled()&&wu.getmWifiManager().getWifiState()!=WifiManager.WIFI_STATE_ENABLING){
									wu.getmWifiManager().setWifiEnabled(true);
								}
								wu.StartScan();
								// ftp.connect() is tried first. Only when it fails does the device
								// join rem_ssid, using the cipher type the scan map holds for that
								// SSID; that type is null when the SSID was not found.
								boolean result = ftp.connect();
								if(!result){
									Map<String, Object> map = wu.wifimap();
									WifiUtil.WifiCipherType type = (WifiUtil.WifiCipherType) map.get(rem_ssid);
									System.out.println();
									System.out.println("->"+(wu.getSSID()!=null&&!wu.getSSID().equals(rem_ssid)));
									System.out.println("->"+(wu.getSSID()==null));
									System.out.println("->"+wu.getSSID());
									if((wu.getSSID()!=null&&!wu.getSSID().equals(rem_ssid))||wu.getSSID()==null){
										wu.Connect(rem_ssid, rem_pwd,type);
									}
								}
								// Shows the current SSID in the Wi-Fi row when one is known.
								if(wu.getSSID()!=null){
									tv_wifi.setText(getString(R.string.wifi)+" : "+wu.getSSID());
								}
								System.out.println("#ftp.isWifiEnabled->"+FTP.isWifiEnabled(Scan.this));
								if(FTP.isWifiEnabled(Scan.this)){
									String ssid = new WifiUtil(Scan.this).getSSID();
									int count = 0;
									// Polls the SSID up to 300 times with no pause between reads,
									// leaving early once it equals rem_ssid. Listing goes ahead
									// whether or not it matched.
									while((ssid == null||!ssid.equals(rem_ssid))&&count<300){
										count++;
										ssid= new WifiUtil(Scan.this).getSSID();
										System.out.println("tssid->"+(ssid == null?count:ssid));
									}
								    try {
										// If the client reports no connection, the method sleeps
										// 3000 ms once; the connection is not checked again before
										// listing.
										if(!ftp.getftpClient().isConnected()){
											try {
												System.out.println("->Thread.sleep(3000)");
												Thread.sleep(3000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									System.out.println("#ftp.connect()");
									
									// From here on remoteMode is 1, so listener and the scroll
									// handler treat rows as FTP entries.
									remoteMode = 1;
									ll_wifi.setVisibility(View.VISIBLE);
									WifiUtil twu = new WifiUtil(Scan.this);
									if(twu.getSSID()!=null){
										tv_wifi.setText(getString(R.string.wifi)+" : "+twu.getSSID());
									}
									ll_conn.setVisibility(View.GONE);
									listMain.setVisibility(View.VISIBLE);
									System.out.println("--loadRemoteView1");
									loadRemoteView(filter); 
								    actv.setVisibility(View.GONE);
								    SortBn.setVisibility(View.VISIBLE);
								    SwitchBn.setVisibility(View.VISIBLE);
								    SwitchBn.setEnabled(true);
								}else {
									// Wi-Fi is off: the list is hidden, the not-connected row
									// shown, and the sort and select buttons removed.
									System.out.println("ftp.isWifiEnabled->false");
									ll_wifi.setVisibility(View.GONE);
									ll_conn.setVisibility(View.VISIBLE);
									tv_conn.setVisibility(View.INVISIBLE);
									tv_conn1.setVisibility(View.VISIBLE);
									listMain.setVisibility(View.INVISIBLE);
									SortBn.setVisibility(View.GONE);
									SwitchBn.setVisibility(View.GONE);
								}
						}
					}else {
						Toast.makeText(Scan.this,R.string.eSDcard,Toast.LENGTH_SHORT).show();
					}
				}
            });
			// Returns to the local listing at root. Most local reloads go through this click, so
			// it also ends select mode, restores the toolbar and drops any folder the user had
			// opened.
			MobileMe.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				   sort = 1;
				   filter = 0;
				   listView.setVisibility(View.VISIBLE);
				   ll_conn.setVisibility(View.GONE);
				   ll_wifi.setVisibility(View.GONE);
				   ll_select.setVisibility(View.GONE);
				   if(pwtool!=null){
						if(pwtool.isShowing()){
							ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
							pwtool.setBackgroundDrawable(cd);
							pwtool.dismiss();
						}
					}
				   if(fpwtool!=null){
						if(fpwtool.isShowing()){
							ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
							fpwtool.setBackgroundDrawable(cd);
							fpwtool.dismiss();
						}
					}
				   if(pwtools!=null){
						if(pwtools.isShowing()){
							pwtools.dismiss();
						}
					}
					// The search box loses focus and the keyboard is hidden before the listing is
					// replaced.
					actv.clearFocus();
					Util.HideKeyBoard(Scan.this,actv.getWindowToken());
					remoteMode = 0;
					selectMode = 0;
					actv.setVisibility(View.VISIBLE);
					SortBn.setVisibility(View.VISIBLE);
					SwitchBn.setVisibility(View.VISIBLE);
			        SwitchBn.setEnabled(true);
			        SortBn.setEnabled(true);
			        MobileMe.setBackgroundResource(R.drawable.mobileme_b);
			        skyWiFi.setBackgroundResource(R.drawable.skywifi_a);
					// Rebuilds from root with the default sort and filter, then reattaches
					// listener and the scroll listener.
					if(root.exists()){  	   
				    	   currentParent = root;
				    	   currentFiles = root.listFiles(new filefilter());
				    	   list = inflateListView(currentFiles,sort);
				    	   normalmode = new NormalModeAdapter(list);
						   listView.setAdapter(normalmode);
						   System.out.println("--listener2");
						   listView.setOnItemClickListener(listener);
						   listView.setOnScrollListener(Scan.this);
					}
				}
			}); 
	          // Opens the sort and filter bar. The toolbar buttons hide while it is open:
	          // INVISIBLE keeps their space in the local view, and GONE removes it in the remote
	          // view.
	          SortBn.setOnClickListener(new View.OnClickListener(){
			    	public void onClick(View v) {
			    		if(remoteMode == 0){
			    			SwitchBn.setVisibility(View.INVISIBLE);
			    			actv.setVisibility(View.INVISIBLE);
			    			SortBn.setVisibility(View.INVISIBLE);
			    		}else{
			    			SwitchBn.setVisibility(View.GONE);
			    			actv.setVisibility(View.GONE);
			    			SortBn.setVisibility(View.GONE);
			    		}
						LayoutInflater inflater = LayoutInflater.from(context);  
				        tools = inflater.inflate(R.layout.tools, null);
				    	// The bar is inflated afresh on each press, so its button highlights start
				    	// from the layout's defaults. It drops down below MobileMe at full width.
				    	pwtools = new PopupWindow(tools,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);  
				    	pwtools.showAsDropDown(MobileMe);
				    	final Button imbn_date = (Button) tools.findViewById(R.id.imbn_date);
				    	final Button imbn_size = (Button) tools.findViewById(R.id.imbn_size);
				    	final Button imbn_all = (Button) tools.findViewById(R.id.imbn_all);
				    	final Button imbn_pdf = (Button) tools.findViewById(R.id.imbn_pdf);
				    	final Button imbn_jpg = (Button) tools.findViewById(R.id.imbn_jpg);
				    	ImageButton imbn_close = (ImageButton) tools.findViewById(R.id.imbn_close); 
						
						// Date and size sorting apply only to the local listing; in the remote
						// view these two buttons are invisible.
						if(remoteMode==0){
						   imbn_date.setVisibility(View.VISIBLE);
						   imbn_size.setVisibility(View.VISIBLE);
						}else{
						   imbn_date.setVisibility(View.INVISIBLE);
						   imbn_size.setVisibility(View.INVISIBLE);
						}
				    	// Sort by date: relists currentParent with the current filter and sort 1.
				    	// In remote mode only the sort field changes, for the next remote load.
				    	imbn_date.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								imbn_size.setBackgroundResource(R.drawable.button_toggle_right_a);
								imbn_date.setBackgroundResource(R.drawable.button_toggle_left_b);
								sort = 1;
								if(remoteMode ==0){
								    	        switch (filter) {
											case 0:
												currentFiles = currentParent.listFiles(new filefilter());
												break;
											case 1:
												currentFiles = currentParent.listFiles(new pdffilter());
												break;
											case 2:
												currentFiles = currentParent.listFiles(new jpgfilter());
												break;
										}
								    	list = inflateListView(currentFiles,sort);
								        normalmode = new NormalModeAdapter(list);
								        listView.setAdapter(normalmode);
						    	        System.out.println("--listener3");
								        listView.setOnItemClickListener(listener);
								        listView.setOnScrollListener(Scan.this);
							    }
							}
				    	});
				    	imbn_size.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								imbn_date.setBackgroundResource(R.drawable.button_toggle_left_a);
							    imbn_size.setBackgroundResource(R.drawable.button_toggle_right_b);
							    sort = 2;
							    if(remoteMode ==0){
								    	        switch (filter) {
											case 0:
												currentFiles = currentParent.listFiles(new filefilter());
												break;
											case 1:
												currentFiles = currentParent.listFiles(new pdffilter());
												break;
											case 2:
												currentFiles = currentParent.listFiles(new jpgfilter());
												break;
										}
								    	list = inflateListView(currentFiles,sort);
								    	normalmode = new NormalModeAdapter(list);
								    	listView.setAdapter(normalmode);
						    	        System.out.println("--listener7");
								    	listView.setOnItemClickListener(listener);
								    	listView.setOnScrollListener(Scan.this);
								    }
							}
				    	});
				    	// Filter buttons: the local view relists currentParent. The remote view
				    	// calls loadRemoteView, which lists /DCIM/100MEDIA again even when a
				    	// subfolder was open.
				    	imbn_all.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								imbn_all.setBackgroundResource(R.drawable.button_toggle_left_b);
								imbn_pdf.setBackgroundResource(R.drawable.button_toggle_middle_a);
								imbn_jpg.setBackgroundResource(R.drawable.button_toggle_right_a);
								filter = 0;
								if(remoteMode==0){
								      switch (filter) {
								      	 case 0:
								         	currentFiles = currentParent.listFiles(new filefilter());
								         	break;
								      	 case 1:
								      		currentFiles = currentParent.listFiles(new pdffilter());
								      		break;
								      	 case 2:
								      		currentFiles = currentParent.listFiles(new jpgfilter());
								      		break;
								      }
							    	   list = inflateListView(currentFiles,sort);
							    	   normalmode = new NormalModeAdapter(list);
							    	   listView.setAdapter(normalmode);
					    	           System.out.println("--listener6");
							    	   listView.setOnItemClickListener(listener);
							    	   listView.setOnScrollListener(Scan.this);
								}else{
					    	        System.out.println("--loadRemoteView4");
							    	loadRemoteView(filter);
								}
							}
				    	});
				    		imbn_pdf.setOnClickListener(new View.OnClickListener(){
				    			public void onClick(View v) {
				    				imbn_all.setBackgroundResource(R.drawable.button_toggle_left_a);
				    				imbn_pdf.setBackgroundResource(R.drawable.button_toggle_middle_b);
				    				imbn_jpg.setBackgroundResource(R.drawable.button_toggle_right_a);
				    				filter = 1;
				    				if(remoteMode==0){
				    					switch (filter) {
										case 0:
											currentFiles = currentParent.listFiles(new filefilter());
											break;
										case 1:
											currentFiles = currentParent.listFiles(new pdffilter());
											break;
										case 2:
											currentFiles = currentParent.listFiles(new jpgfilter());
											break;
				    					}
									    list = inflateListView(currentFiles,sort);
									    normalmode = new NormalModeAdapter(list);
									    listView.setAdapter(normalmode);
								        System.out.println("--listener4");
									    listView.setOnItemClickListener(listener);
									    listView.setOnScrollListener(Scan.this);
				    				}else{
						    	        System.out.println("--loadRemoteView2");
								    	loadRemoteView(filter);
				    				}
				    		    }
				    		});
						    imbn_jpg.setOnClickListener(new View.OnClickListener(){
						    	public void onClick(View v) {
					    			imbn_all.setBackgroundResource(R.drawable.button_toggle_left_a);
					    			imbn_pdf.setBackgroundResource(R.drawable.button_toggle_middle_a);
					    			imbn_jpg.setBackgroundResource(R.drawable.button_toggle_right_b);
					    			filter = 2;
					    			if(remoteMode==0){
										switch (filter) {
											case 0:
												currentFiles = currentParent.listFiles(new filefilter());
												break;
											case 1:
												currentFiles = currentParent.listFiles(new pdffilter());
												break;
											case 2:
												currentFiles = currentParent.listFiles(new jpgfilter());
												break;
										}
										list = inflateListView(currentFiles,sort);
										normalmode = new NormalModeAdapter(list);
										listView.setAdapter(normalmode);
						    	        System.out.println("--listener5");
										listView.setOnItemClickListener(listener);
										listView.setOnScrollListener(Scan.this);
					    			}else{
					    		        System.out.println("--loadRemoteView3");
							    	    loadRemoteView(filter);
					    			}
						    	}
						    });
						    // Closing resets sort and filter to 1 and 0 but does not relist, so
						    // the shown rows keep the last choice until the next reload.
						    imbn_close.setOnClickListener(new View.OnClickListener(){
						    	public void onClick(View v) {
					    			sort = 1;
					    			filter = 0;
					    			pwtools.dismiss();
					    			if(remoteMode==0){
					    			actv.setVisibility(View.VISIBLE);
					    			}else{
					    				actv.setVisibility(View.GONE);
					    			}
					    			SortBn.setVisibility(View.VISIBLE);
							        SwitchBn.setVisibility(View.VISIBLE);
						    	}
						    });
			    	}
			    });	
          // Enters select mode with a checkbox adapter over the current rows and a footer popup of
          // bulk actions; the local and remote views get different footers. mBusy is cleared so
          // the new rows build thumbnails at once instead of placeholders.
          SwitchBn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				actv.setVisibility(View.GONE);
				// Enters select mode (selectMode 1). MobileMe, skyWiFi, SwitchBn and SortBn stay
				// disabled until cancel, delete or combine turns them back on.
				mBusy = false;
				SwitchBn.setEnabled(false);
				SortBn.setEnabled(false);
				MobileMe.setEnabled(false);
				skyWiFi.setEnabled(false);
				SwitchBn.setBackgroundResource(R.drawable.button_b);
				selectMode = 1;
				tv_select.setText(R.string.sfile0);
				if(remoteMode == 0){
				    ll_select.setVisibility(View.VISIBLE);
					// CheckModeAdapter sizes its status array from list when it is constructed, so
					// list must already hold the rows on screen. Positions in that array are list
					// positions, headers included.
					listView = getListView();
					checkmode = new CheckModeAdapter();
					listView.setAdapter(checkmode);
					// A row click flips that row's status and rewrites the count in tv_select.
					// Header rows are disabled and never deliver a click.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
						  checkmode.toggle(position);
						  tv_select.setText(getString(R.string.sfile)+checkmode.getSelectedItemIndexes().length);
						}});
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					LayoutInflater inflater = LayoutInflater.from(context);
					footertoolview = inflater.inflate(R.layout.footertool, null); 
					// The footer popup is not focusable, so the list behind it still receives
					// touches; it sits at the bottom of the screen.
					pwtool = new PopupWindow(footertoolview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					pwtool.setFocusable(false);
					pwtool.setOutsideTouchable(true);
					pwtool.showAtLocation(inflater.inflate(R.layout.file, null), Gravity.BOTTOM, 0, 0);
					Button bn_Share = (Button) footertoolview.findViewById(R.id.bn_share);
					// Share needs a saved loc_pwd. When Wi-Fi is off and wu.Is3GConnected() is
					// true, it asks with R.string.dcharges first. With Wi-Fi on it joins loc_ssid
					// and shares at once; otherwise it only shows R.string.surecon.
					bn_Share.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
			    			String loc_ssid = preferences.getString("loc_ssid", "");  
							String loc_pwd = preferences.getString("loc_pwd", "");
							if(loc_pwd.equals("")){
								Toast.makeText(context,R.string.pci,3).show();
							}else{
								WifiUtil wu = new WifiUtil(Scan.this);
								IsShare = false;
								if(!wu.getmWifiManager().isWifiEnabled()&&wu.Is3GConnected()){
									System.out.println("share-->>3g");
									new AlertDialog.Builder(context)  
								    .setTitle(R.string.Prompt)
								    .setMessage(R.string.dcharges)
								    .setPositiveButton(R.string.no, null)
								    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
								      public void onClick(DialogInterface dialog, int whichButton) {
								    	  share();
								      }
								    })
								    .show();
								}else if(wu.getmWifiManager().isWifiEnabled()){
									System.out.println("share-->>wifi");
									// While on Wi-Fi, an open FTP session is closed if the current
									// network is not loc_ssid. The device then joins loc_ssid,
									// with the cipher type from the scan map, unless it is already
									// on it.
									if(ftp!=null&&wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)){
										try {
											ftp.closeConnect();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									wu.StartScan();
									Map<String, Object> map = wu.wifimap();
									WifiUtil.WifiCipherType type = (WifiUtil.WifiCipherType) map.get(loc_ssid);
									System.out.println("flag->"+remoteMode);
									System.out.println("--"+(wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)));
									System.out.println("--"+(wu.getSSID()==null));
									System.out.println("--"+wu.getSSID());
									if((wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid))||wu.getSSID()==null){
										wu.Connect(loc_ssid, loc_pwd,type);
									}
									IsShare = true;
								} else{
									Toast.makeText(context,R.string.surecon,Toast.LENGTH_SHORT).show();
								}
								if (IsShare) {
									share();
								}
							}
						}

						// Shares the ticked files, after Wi-Fi or after Yes to mobile data's charges.
						void share() {
									ArrayList<Uri> uris = new ArrayList<Uri>();
				                	selectedItemIndexes = checkmode.getSelectedItemIndexes();
				                    size = selectedItemIndexes.length;
				                    String mimeType = "*/*";
								    if(size == 0){
								    	Toast.makeText(context,R.string.pselect,Toast.LENGTH_SHORT).show();
								    }else{
								    for(int i = 0;i<size;i++){		    
								    if(list.get(selectedItemIndexes[i]).get("file")!=null){
								    File file = (File) list.get(selectedItemIndexes[i]).get("file");
								    mimeType = getMIMEType(file);
									Uri u = Uri.fromFile(file);
									uris.add(u);
								    }
								 }
						        boolean multiple = false;
						        if(uris.size() > 1) {multiple = true;}
						        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
						        if (multiple) {
						            intent.setType("*/*");
						            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						        } else {
						            intent.setType(mimeType);
						            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
						        }
						            startActivity(Intent.createChooser(intent, getString(R.string.Share)));
								    }
						}
			         }); 
					Button bn_Del = (Button) footertoolview.findViewById(R.id.bn_del);
					// Delete asks first. It counts only rows with a "fileName", so header rows are
					// left out of the number in the prompt.
					bn_Del.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							selectedItemIndexes = checkmode.getSelectedItemIndexes();
							size = selectedItemIndexes.length;
							int count = 0;
							if(size != 0){
								AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(mActivity);
								for(int i = 0;i<size;i++){
									if(list.get(selectedItemIndexes[i]).get("fileName")!=null){
							        count = count + 1;
									}
								}
						        confirmDeletionDialog.setTitle(getString(R.string.Delete));
						        confirmDeletionDialog.setMessage(getString(R.string.suredel)+count+getString(R.string.documents)+"?");
								confirmDeletionDialog.setPositiveButton(getString(R.string.Cancel),
									null);
						        // The positive slot is labelled Cancel and the negative slot,
						        // labelled ok, deletes. Files lose their tag rows, cached page
						        // folder and thumbnails before removal; folders go through
						        // deleteDir.
						        confirmDeletionDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									for(int i = 0;i<size;i++){
										if(selectedItemIndexes.length !=0&&list.get(selectedItemIndexes[i]).get("file") != null){
											if(((File) list.get(selectedItemIndexes[i]).get("file")).isFile()){
												File file = ((File) list.get(selectedItemIndexes[i]).get("file"));
												DelTagByFile(file.getPath());
												clearHideFile(file.getName());
												file.delete();
											}else{
												deleteDir((File)list.get(selectedItemIndexes[i]).get("file"));
											}
									}
								  }
								  // MobileMe.performClick relists root and also dismisses this
								  // footer and ends select mode.
								  MobileMe.performClick();
								  SwitchBn.setBackgroundResource(R.drawable.button_a);
								  Toast.makeText(context,R.string.delsuc,Toast.LENGTH_SHORT).show();
								}
			                   });	
						        confirmDeletionDialog.create().show();
						   }else{
							  Toast.makeText(mActivity, R.string.nodel,Toast.LENGTH_SHORT).show();
						   }
							// MobileMe and skyWiFi are enabled again as soon as the dialog or
							// toast appears, before the user answers.
							MobileMe.setEnabled(true);
							skyWiFi.setEnabled(true);
						}
			         }); 
					Button bn_Tag = (Button) footertoolview.findViewById(R.id.bn_tag);
					// Sends the selected files as a "uris" list to AddTag with request code 0, so
					// its result reloads one listing in onActivityResult.
					bn_Tag.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							selectedItemIndexes = checkmode.getSelectedItemIndexes();
							size = selectedItemIndexes.length;
							ArrayList<Uri> uris = new ArrayList<Uri>();
							if(size != 0){
								Intent tintent = new Intent(Scan.this,AddTag.class);
								tintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								for(int i = 0;i < size;i++){
									if(list.get(selectedItemIndexes[i]).get("file") != null){
										File file = (File) list.get(selectedItemIndexes[i]).get("file");
										Uri u = Uri.fromFile(file);
										uris.add(u);
									}
								}
								tintent.putParcelableArrayListExtra("uris", uris);
							  	startActivityForResult(tintent,0);
						    }else{
							  Toast.makeText(mActivity,R.string.pselect,Toast.LENGTH_SHORT).show();
						   }
						}
			          }); 
					  Button bn_combine = (Button) footertoolview.findViewById(R.id.bn_combine);
					  // Sends the selected files to DragList as "uris". The footer is dismissed
					  // first, and the result for request code 0 reloads a listing.
					  bn_combine.setOnClickListener(new View.OnClickListener() {
					       @Override
					       public void onClick(View v) {
					    	        ArrayList<Uri> uris = new ArrayList<Uri>();
									selectedItemIndexes = checkmode.getSelectedItemIndexes();
									size = selectedItemIndexes.length;
									if(size != 0){
									Intent tintent = new Intent(Scan.this,DragList.class);
									for(int i = 0;i < size;i++ ){
										if(list.get(selectedItemIndexes[i]).get("file") != null){
											File file = (File) list.get(selectedItemIndexes[i]).get("file");
											Uri u = Uri.fromFile(file);
											uris.add(u);
										}
									}
									tintent.putParcelableArrayListExtra("uris", uris);
									ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
									pwtool.setBackgroundDrawable(cd);
									pwtool.dismiss();
									startActivityForResult(tintent,0);
									SwitchBn.setBackgroundResource(R.drawable.button_a);
							
									}else {
									  Toast.makeText(context,R.string.pselect,Toast.LENGTH_SHORT).show();
									}
									MobileMe.setEnabled(true);
									skyWiFi.setEnabled(true);
					       	}	
					    	}); 
					    Button bn_sall = (Button) footertoolview.findViewById(R.id.bn_sall);
					    // Ticks every enabled row, meaning every row that is not a date header,
					    // then refreshes the rows and the count.
					    bn_sall.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
							boolean[] itemstatus = checkmode.getItemStatus();
							for ( int i = 0; i < list.size(); i++ ) {
								if(checkmode.isEnabled(i)){
								   itemstatus[i] = true;
								}
							}
							checkmode.setItemStatus(itemstatus);
							checkmode.notifyDataSetChanged();
							tv_select.setText(getString(R.string.sfile)+checkmode.getSelectedItemIndexes().length);
						}});
					    Button bn_call = (Button) footertoolview.findViewById(R.id.bn_call);
					    // Clears every entry, headers included, and resets the label to
					    // R.string.sfile0.
					    bn_call.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
							boolean[] itemstatus = checkmode.getItemStatus();
							for ( int i = 0; i < list.size(); i++ ) {
								itemstatus[i] = false;
								}
							checkmode.setItemStatus(itemstatus);
							checkmode.notifyDataSetChanged();
							tv_select.setText(R.string.sfile0);
						}});
			             Button bn_cel = (Button) footertoolview.findViewById(R.id.bn_cel);
			             // Leaves select mode: dismisses the footer, enables the buttons again and
			             // reloads the local listing through MobileMe, which also resets
			             // selectMode.
			             bn_cel.setOnClickListener(new View.OnClickListener() {
			   					@Override
			   					public void onClick(View v) {
			   						ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
									pwtool.setBackgroundDrawable(cd);
									pwtool.dismiss();
			   						MobileMe.setEnabled(true);
			   						skyWiFi.setEnabled(true);
			   						MobileMe.performClick();
			   						SwitchBn.setEnabled(true);
			   			 	        SortBn.setEnabled(true);
			   						SwitchBn.setBackgroundResource(R.drawable.button_a);
			   					    ll_select.setVisibility(View.GONE);
			   					}});
					}else{
						// Remote select mode over remoteFile, with its own footer: save, delete,
						// select all, clear and cancel.
						ll_wifi.setVisibility(View.GONE);
						ll_select.setVisibility(View.VISIBLE);
						listView = getListView();
						multipleremote = new MultipleRemoteAdapter(Scan.this, remoteFile);
						listView.setAdapter(multipleremote);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
							  multipleremote.toggle(position);
							  tv_select.setText(getString(R.string.sfile)+multipleremote.getSelectedItemIndexes().length);
							}});
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						LayoutInflater inflater = LayoutInflater.from(context);
						ffootertoolview = inflater.inflate(R.layout.ffootertool, null); 
						fpwtool = new PopupWindow(ffootertoolview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						fpwtool.setFocusable(false);
						fpwtool.setOutsideTouchable(true);
						fpwtool.showAtLocation(inflater.inflate(R.layout.file, null), Gravity.BOTTOM, 0, 0);
						// Held in a final local because skyWiFi.performClick below runs
						// loadRemoteView, which replaces remoteFile. The download thread must
						// index the list the selection was made on.
						final List<Map<String,Object>> tmpremoteFile = remoteFile;
						Button bn_saveMM = (Button) ffootertoolview.findViewById(R.id.bn_savemm);
						// Saves the ticked remote files into ftp_tmp. With none ticked it only
						// toasts, and with an empty remote list it resets the view. Otherwise it
						// shows dialog 1, reloads the listing and downloads on a worker thread.
						bn_saveMM.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
									fselectedItemIndexes = multipleremote.getSelectedItemIndexes();
									fsize = fselectedItemIndexes.length;
									final File f = new File(getString(R.string.ftp_tmp));
									if(fsize == 0){
										Toast.makeText(mActivity,R.string.nodownload,Toast.LENGTH_SHORT).show();
									}else if(tmpremoteFile.size() == 0){
									  Toast.makeText(mActivity,R.string.ptry,Toast.LENGTH_SHORT).show();
									  ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
									  fpwtool.setBackgroundDrawable(cd);
									  fpwtool.dismiss();
									  MobileMe.setEnabled(true);
									  skyWiFi.setEnabled(true);
									  SwitchBn.setBackgroundResource(R.drawable.button_a);
									  skyWiFi.performClick();
									}else{
									  // showDialog runs onCreateDialog synchronously the first
									  // time, so dialog1 already points at the new dialog when
									  // setMax receives the selection count.
									  showDialog(1);
									  dialog1.setMax(fsize);
									  ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
									  fpwtool.setBackgroundDrawable(cd);
									  fpwtool.dismiss();
									  MobileMe.setEnabled(true);
									  skyWiFi.setEnabled(true);
									  SwitchBn.setBackgroundResource(R.drawable.button_a);
									  skyWiFi.performClick();
									  new Thread(new Runnable() {
										  public void run() {
											try {
											// Per file: a plain copy alone is downloaded again
											// only when ftp.autoRenameIfExist returns true. A dot
											// copy alone is renamed to the plain name with no
											// download. With neither or both, the file is
											// downloaded into the plain name. Failures are printed
											// and the loop goes on.
											for ( int i = 0; i < fsize; i++ ) {
											if(tmpremoteFile.get(fselectedItemIndexes[i]).get("file")!=null){
												try {
													String name = (String) tmpremoteFile.get(fselectedItemIndexes[i]).get("fileName");
													File lf = tmpFile(f, "", name);
													File rf = tmpFile(f, ".", name);
													if(lf.exists()&&!rf.exists()){
														FTPFile remote = (FTPFile) tmpremoteFile.get(fselectedItemIndexes[i]).get("file");
														if(ftp.autoRenameIfExist(lf, remote.getSize())){
															try {
																ftp.javadownload(lf,(FTPFile) tmpremoteFile.get(fselectedItemIndexes[i]).get("file"));
															} catch (IOException e) {
																e.printStackTrace();
															} catch (ExecutionException e) {
																e.printStackTrace();
															} catch (InterruptedException e) {
																e.printStackTrace();
															}
														}
													}else if(!lf.exists()&&rf.exists()){
														rf.renameTo(lf);
													}else{
														try {
															if(!f.exists()){
																f.mkdirs();
															}
															try {
																ftp.javadownload(lf,(FTPFile) tmpremoteFile.get(fselectedItemIndexes[i]).get("file"));
															} catch (IOException e) {
																e.printStackTrace();
															} catch (ExecutionException e) {
																e.printStackTrace();
															} catch (InterruptedException e) {
																e.printStackTrace();
															}
															System.out.println("multidownload ->"+name);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											// Progress is the loop index, so three files report 0,
											// 1 and 2 against a max of 3.
											dialog1.setProgress(i);
										   }
											// Message 1 removes dialog 1 and shows
											// R.string.fsaved. An index past the end of
											// tmpremoteFile ends the loop early without sending
											// it.
											handler.sendEmptyMessage(1);
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
											}
										  }
										  }).start();
								}		
					        }
		                });
						Button bn_Del = (Button) ffootertoolview.findViewById(R.id.bn_del);
						// Remote delete: counts the rows with a "fileName" for the prompt, then,
						// on ok, removes each file from the server's working directory.
						bn_Del.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								fselectedItemIndexes = multipleremote.getSelectedItemIndexes();
								fsize = fselectedItemIndexes.length;
								int count = 0;
								if(fsize != 0){
									AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(mActivity);
									for(int i = 0;i<fsize;i++){
										if(remoteFile.get(fselectedItemIndexes[i]).get("fileName")!=null){
										count = count + 1;
										}
									}
							        confirmDeletionDialog.setTitle(getString(R.string.Delete));
							        confirmDeletionDialog.setMessage(getString(R.string.suredel)+count+getString(R.string.documents)+" ?");
									confirmDeletionDialog.setPositiveButton(getString(R.string.Cancel),
										null);
							        confirmDeletionDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									  // deleted starts true and is cleared by any false result or
									  // exception; it picks the toast text below.
									  boolean deleted = true;
									  for ( int i = 0; i < fsize; i++ ) {
										if(remoteFile.get(fselectedItemIndexes[i]).get("file") != null){
								          try {
											// Each file is deleted relative to the current working
											// directory. A failure on one file is noted and the
											// loop moves on to the next.
											String path = ftp.getWorkingDirectory()+"/";
											String name = (String) remoteFile.get(fselectedItemIndexes[i]).get("fileName");
											deleted &= ftp.delFtpFile(path+name);
											clearHideFile(name);
									     } catch (Exception e) {
										   e.printStackTrace();
										   deleted = false;
									    }
								       }
									  }
									  Toast.makeText(context,getString(deleted ? R.string.delsuc : R.string.delfail),Toast.LENGTH_SHORT).show();
									  // The buttons are enabled again and the remote listing
									  // reloaded, which also replaces remoteFile for the next
									  // selection.
									  MobileMe.setEnabled(true);
									  skyWiFi.setEnabled(true);
									  skyWiFi.performClick();
									  SwitchBn.setBackgroundResource(R.drawable.button_a);
									}
				                   });	
							        confirmDeletionDialog.create().show();
								}else{
									  Toast.makeText(mActivity, getString(R.string.nodel),Toast.LENGTH_SHORT).show();
								}
							}
				         }); 
						Button bn_sall = (Button) ffootertoolview.findViewById(R.id.bn_sall);
					    // Ticks every remote row that is not a date header.
					    bn_sall.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							boolean[] itemstatus = multipleremote.getItemStatus();
							for ( int i = 0; i < remoteFile.size(); i++ ) {
								if(multipleremote.isEnabled(i)){
									itemstatus[i] = true;
								}
							}
							multipleremote.setItemStatus(itemstatus);
							multipleremote.notifyDataSetChanged();
							tv_select.setText(getString(R.string.sfile)+multipleremote.getSelectedItemIndexes().length);
						}});
					    Button bn_call = (Button) ffootertoolview.findViewById(R.id.bn_call);
					    bn_call.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							boolean[] itemstatus = multipleremote.getItemStatus();
							for ( int i = 0; i < remoteFile.size(); i++ ) {
								itemstatus[i] = false;
								}
							multipleremote.setItemStatus(itemstatus);
							multipleremote.notifyDataSetChanged();
							tv_select.setText(R.string.sfile0);
						}});
					    Button bn_cel = (Button) ffootertoolview.findViewById(R.id.bn_cel);
					    // Leaves remote select mode: reloads the remote listing through skyWiFi,
					    // dismisses the footer and shows the Wi-Fi row again.
					    bn_cel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MobileMe.setEnabled(true);
								skyWiFi.setEnabled(true);
								skyWiFi.performClick();
								SwitchBn.setEnabled(true);
								SortBn.setEnabled(true);
							    SwitchBn.setBackgroundResource(R.drawable.button_a);
							    ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
								fpwtool.setBackgroundDrawable(cd);
								fpwtool.dismiss();
								ll_select.setVisibility(View.GONE);
								ll_wifi.setVisibility(View.VISIBLE);
					    }});	
				    }
			}});
            new AdapterView.OnItemLongClickListener() {
    		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    			if(selectMode == 1){
    				if(remoteMode != 1){
    				LayoutInflater inflater = LayoutInflater.from(context);
    				footertoolview = inflater.inflate(R.layout.footertool, null); 
    				pwtool = new PopupWindow(footertoolview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
    				pwtool.setBackgroundDrawable(cd);
    				pwtool.setFocusable(true);
    				pwtool.setOutsideTouchable(true);
    				pwtool.showAtLocation(inflater.inflate(R.layout.file, null), Gravity.BOTTOM, 0, 0);
    				Button bn_Share = (Button) footertoolview.findViewById(R.id.bn_share);
    				bn_Share.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View view) {
    						ArrayList<Uri> uris = new ArrayList<Uri>();
    	                	selectedItemIndexes = checkmode.getSelectedItemIndexes();
    	                    size = selectedItemIndexes.length;
    	                    String mimeType = "image/*";
    	                    if(size == 0){
    							Toast.makeText(context,R.string.pselect,Toast.LENGTH_SHORT).show();
    					    }else{
    	                    for(int i = 0;i<size;i++){		    
    			            	if(list.get(selectedItemIndexes[i]).get("file")!=null){
    			            		File file = (File) list.get(selectedItemIndexes[i]).get("file");
    			            		mimeType = getMIMEType(file);
    			            		Uri u = Uri.fromFile(file);
    			            		uris.add(u);
    			            	}
    					    }
    			        boolean multiple = false;
    			        if(uris.size() > 1) {multiple = true;}
    			        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
    			        if (multiple) {
    			        	intent.setType(mimeType);
    			            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    			        } else {
    			        	intent.setType(mimeType);
    			            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    			        }
    			        startActivity(Intent.createChooser(intent, getString(R.string.Share)));
    			      }
    				}
    					});
    				Button bn_Del = (Button) footertoolview.findViewById(R.id.bn_del);
    				bn_Del.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						selectedItemIndexes = checkmode.getSelectedItemIndexes();
    						size = selectedItemIndexes.length;
    						int count = 0;
    						if(size != 0){
    							AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(mActivity);
    							for(int i = 0;i<size;i++){
    								if(list.get(selectedItemIndexes[i]).get("fileName")!=null){
    						        count = count + 1;
    								}
    							}
    					        confirmDeletionDialog.setTitle(R.string.Delete);
    					        confirmDeletionDialog.setMessage(getString(R.string.suredel)+count+getString(R.string.documents)+" ?");
    							confirmDeletionDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    							  for ( int i = 0; i < size; i++ ) {
    			            	  	if(list.get(selectedItemIndexes[i]).get("file") != null){
    			            	  		File file = (File) list.get(selectedItemIndexes[i]).get("file");
    			            	  		if(file.isFile()){
    			            	  			DelTagByFile(file.getPath());
    			            	  			file.delete();
    			            	  		}else{
    			            	  			deleteDir(file);
    			            	  		}
    			            	  	}
    		                     }
    					      currentFiles =currentParent.listFiles(new filefilter());
    					      list = inflateListView(currentFiles,sort);
    					      normalmode = new NormalModeAdapter(list);
    					      listView.setAdapter(normalmode);
    					      SwitchBn.performClick();
    					      Toast.makeText(context,R.string.delsuc,Toast.LENGTH_SHORT).show();
    						  }
    		                   });		        
    					        confirmDeletionDialog.setNegativeButton(getString(R.string.Cancel), null);
    					        confirmDeletionDialog.create().show();
    					   }else{
    						  Toast.makeText(mActivity,getString(R.string.nodel),Toast.LENGTH_SHORT).show();
    					   }
    					}
    		         }); 
    				Button bn_Tag = (Button) footertoolview.findViewById(R.id.bn_tag);
    				bn_Tag.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
							selectedItemIndexes = checkmode.getSelectedItemIndexes();
							size = selectedItemIndexes.length;
							ArrayList<Uri> uris = new ArrayList<Uri>();
							if(size != 0){
								Intent tintent = new Intent(Scan.this,AddTag.class);
								for(int i = 0;i < size;i++ ){
									if(list.get(selectedItemIndexes[i]).get("file") != null){
										File file = (File) list.get(selectedItemIndexes[i]).get("file");
										Uri u = Uri.fromFile(file);
										uris.add(u);
									}
								}
								tintent.putParcelableArrayListExtra("uris", uris);
							    startActivity(tintent);
								}else {
									  Toast.makeText(mActivity,R.string.pselect,Toast.LENGTH_SHORT).show();
								}
    					}
    		          }); 
    					Button bn_sall = (Button) footertoolview.findViewById(R.id.bn_sall);
    					bn_sall.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View v) {
    							boolean[] itemstatus = checkmode.getItemStatus();
    							for ( int i = 0; i < list.size(); i++ ) {
    								itemstatus[i] = true;
    								}
    							checkmode.setItemStatus(itemstatus);
    							checkmode.notifyDataSetChanged();
    						}});
    					Button bn_call = (Button) footertoolview.findViewById(R.id.bn_call);
    					bn_call.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View v) {
    							boolean[] itemstatus = checkmode.getItemStatus();
    							for ( int i = 0; i < list.size(); i++ ) {
    								itemstatus[i] = false;
    								}
    							checkmode.setItemStatus(itemstatus);
    							checkmode.notifyDataSetChanged();
    						}});
					    Button bn_cel = (Button) footertoolview.findViewById(R.id.bn_cel);
					    bn_cel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MobileMe.performClick();
							    ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
								pwtool.setBackgroundDrawable(cd);
								pwtool.dismiss();
						    }});
    				}else{
    					LayoutInflater inflater = LayoutInflater.from(context);
    					ffootertoolview = inflater.inflate(R.layout.ffootertool, null); 
    					fpwtool = new PopupWindow(ffootertoolview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
    					fpwtool.setBackgroundDrawable(cd);
    					fpwtool.setFocusable(true);
    					fpwtool.setOutsideTouchable(true);
    					fpwtool.showAtLocation(inflater.inflate(R.layout.file, null), Gravity.BOTTOM, 0, 0);
    					Button bn_saveMM = (Button) ffootertoolview.findViewById(R.id.bn_savemm);
    					bn_saveMM.setOnClickListener(new View.OnClickListener() {
    						   public void onClick(View view) {
    							    fselectedItemIndexes = multipleremote.getSelectedItemIndexes();
    								fsize = fselectedItemIndexes.length;
    								File f = new File(getString(R.string.ftp_tmp));
    								if(!f.exists()){
    									f.mkdirs();
    								}
    								if(fsize == 0){
    									Toast.makeText(mActivity,R.string.nodownload,Toast.LENGTH_SHORT).show();
    								}else{
    								for ( int i = 0; i < fsize; i++ ) {
    							    if(remoteFile.get(fselectedItemIndexes[i]).get("file")!=null){
    								 try {
    									String path = ftp.getWorkingDirectory();
    									String name = (String) remoteFile.get(fselectedItemIndexes[i]).get("fileName");
    									ftp.download(path, name, f.getPath());
    								} catch (Exception e1) {
    									e1.printStackTrace();
    								}
    							  }
    		                     }
    					      }
    					    Toast.makeText(context,R.string.fsaved,Toast.LENGTH_SHORT).show();
    				        }
    		                });
    					Button bn_Del = (Button) ffootertoolview.findViewById(R.id.bn_del);
    					bn_Del.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View v) {
    							fselectedItemIndexes = multipleremote.getSelectedItemIndexes();
    							fsize = fselectedItemIndexes.length;
    							int count = 0;
    							if(fsize != 0){
    								AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(mActivity);
    								for(int i = 0;i<fsize;i++){
    									if(remoteFile.get(fselectedItemIndexes[i]).get("fileName")!=null){
    									count = count + 1;
    									}
    								}
    						        confirmDeletionDialog.setTitle(R.string.Delete);
    						        confirmDeletionDialog.setMessage(getString(R.string.suredel)+count+getString(R.string.documents)+" ?");
    								confirmDeletionDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog, int which) {
    								  for ( int i = 0; i < fsize; i++ ) {
    									if(remoteFile.get(fselectedItemIndexes[i]).get("file") != null){
    						          try {
    									String path = ftp.getWorkingDirectory()+"\\";
    									String name = (String) remoteFile.get(fselectedItemIndexes[i]).get("fileName");
    									ftp.delFtpFile(path+name);
    							     } catch (Exception e) {
    								   e.printStackTrace();
    							    }
    						       }
    							  }
    							  Toast.makeText(context,R.string.delsuc,Toast.LENGTH_SHORT).show();
    						      skyWiFi.performClick();
    						      SwitchBn.performClick();
    							}
    				                   });	
    							        confirmDeletionDialog.setNegativeButton(getString(R.string.Cancel), null);
    							        confirmDeletionDialog.create().show();
    							}else{
    								  Toast.makeText(mActivity,R.string.nodel,Toast.LENGTH_SHORT).show();
    							}
    						}
    			         }); 
    					Button bn_sall = (Button) ffootertoolview.findViewById(R.id.bn_sall);
    				    bn_sall.setOnClickListener(new View.OnClickListener() {
    					    public void onClick(View v) {
    						boolean[] itemstatus = multipleremote.getItemStatus();
    						for ( int i = 0; i < remoteFile.size(); i++ ) {
    							itemstatus[i] = true;
    						}
    						multipleremote.setItemStatus(itemstatus);
    						multipleremote.notifyDataSetChanged();
    					}});
    				    Button bn_call = (Button) ffootertoolview.findViewById(R.id.bn_call);
    				    bn_call.setOnClickListener(new View.OnClickListener() {
    					    public void onClick(View v) {
    						boolean[] itemstatus = multipleremote.getItemStatus();
    						for ( int i = 0; i < remoteFile.size(); i++ ) {
    							itemstatus[i] = false;
    						}
    						multipleremote.setItemStatus(itemstatus);
    						multipleremote.notifyDataSetChanged();
    					}});
    				    Button bn_cel = (Button) ffootertoolview.findViewById(R.id.bn_cel);
    				    bn_cel.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View v) {
    							skyWiFi.performClick();
    						    fpwtool.dismiss();
    				    }});
    				}	
    			}
    			return false; 
    		  }};
             
            // Touching the search box lists tag names from tag_info in listView; clicking one runs
            // searchtaglistener.
            actv.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					System.out.println("***onTouch***");
					db = SQLiteDatabase.openOrCreateDatabase(
						    getFilesDir().toString()+"/"+getString(R.string.db), null);
					String sql = "";
					String[] args = null;
					if(actv.getText().toString().equals("")){
						// The tag is aliased as _id because CursorAdapter needs a column named
						// _id, and bindView reads column 0 as the tag name.
						sql = "select distinct tag as _id from tag_info";
					}else{
						// The typed text plus "%" is a bound argument, so "ho" matches tags that
						// start with ho, such as home. Only rows with a filename count.
						sql = "select distinct tag as _id from tag_info where filename is not null and tag like ?";
						args = new String[]{actv.getText().toString()+"%"};
					}
					Cursor cursor = db.rawQuery(sql, args);
					NormalCursorAdapter adapter = new NormalCursorAdapter(Scan.this, cursor);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(searchtaglistener);
					db.close();
					// Returning false leaves the touch unconsumed, so the box still takes focus
					// and brings up the keyboard.
					return false;
				}});
			actv.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						System.out.println("***onTextChanged***");
						db = SQLiteDatabase.openOrCreateDatabase(
						    getFilesDir().toString()+"/"+getString(R.string.db), null);
						String sql = "select distinct tag as _id from tag_info where filename is not null and tag like ?";
						Cursor cursor = db.rawQuery(sql, new String[]{actv.getText().toString()+"%"});
						NormalCursorAdapter adapter = new NormalCursorAdapter(Scan.this, cursor);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(searchtaglistener);
						db.close();
					}});
			// Hides the keyboard when the box loses focus.
			actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					   @Override
					   public void onFocusChange(View v, boolean hasFocus) {
						      if (!hasFocus){                  
								 Util.HideKeyBoard(Scan.this,actv.getWindowToken());
							  }
					   }	
					});
	}

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode:resultCode->" + requestCode + " : " + resultCode);
       
    	// The child may hand back the list position it was given, as "scrollpos"; without it the
    	// list goes to the top.
    	int pos = 0;
    	if(data!=null&&data.hasExtra("scrollpos")){
    		pos = data.getIntExtra("scrollpos", 0);
    		System.out.println("pos->"+pos);
    	}   	
    	listMain = getListView();
    	
        // resultCode 0 equals Activity.RESULT_CANCELED, so a child closed with Back reloads the
        // local listing.
        if (requestCode == 0 && resultCode == 0) {
            MobileMe.performClick();
        }
        if (requestCode == 0 && resultCode == 1) {
        	skyWiFi.performClick();
        }
        if (requestCode == 1 && resultCode == 0) {
        	MobileMe.performClick();
        }
        if (requestCode == 1 && resultCode == 1) {
        	skyWiFi.performClick();
        }
        // The reload click runs synchronously, so setSelection applies to the new adapter.
        listMain.setSelection(pos);
        SwitchBn.setBackgroundResource(R.drawable.button_a);
    }

    protected void setMenuBackground() {
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater li = getLayoutInflater();
                        final View view = li.createView(name, null, attrs);
                        new Handler().post(new Runnable() {
                            public void run() {
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    /**
     * 在listview中填充所有查到的文件(结合sort参数进行排序)
     * 
     * @param files
     * @param sort
     * @return
     */
    public List<Map<String, Object>> inflateListView(File[] files, int sort) {
        // Turns files into rows for the local adapters. Folders become rows without a date. Files
        // that Util.IsGoodJpgPdf accepts are preceded by a date header the first time their date
        // appears, and other files are left out. files must not be null.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Rebuilt on every call. It holds the pictures' paths under ftp_tmp, in list order.
        locpiclist = new ArrayList<String>();
        // Sorts the caller's array in place: 1 uses CompratorByLastModified and any other value
        // CompratorBySize.
        if (sort == 1) {
            Arrays.sort(files, new CompratorByLastModified());
        } else {
            Arrays.sort(files, new CompratorBySize());
        }
        // listTag is replaced here, so the header test in the adapters matches the rows built
        // last.
        listTag = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            Map<String, Object> ItemTag = new HashMap<String, Object>();
            if (files[i].isDirectory()) {
                listItem.put("icon", R.drawable.folder);
                listItem.put("fileName", files[i].getName());
                listItem.put("file", files[i]);
                listItems.add(listItem);
            } else if (Util.IsGoodJpgPdf(files[i])) {
                // A day gets one header, added before its first file; later files of that day get
                // none. Files dated D1, D1, D2 in that order give header D1, file, file, header
                // D2, file.
                if (!listTag.contains((new SimpleDateFormat("yyyy-MM-dd"))
                        .format(new Date(files[i].lastModified())))) {
                    ItemTag.put("Tag", (new SimpleDateFormat("yyyy-MM-dd"))
                            .format(new Date(files[i].lastModified())));
                    listItems.add(ItemTag);
                    listTag.add((new SimpleDateFormat("yyyy-MM-dd"))
                            .format(new Date(files[i].lastModified())));
                }
                String type = getMIMEType(files[i]);
                // Every picture opens in the gallery, which reads ftp_tmp/NAME.
                if (type.equals("image/*")) {
                    // Every picture is added, whatever its badge, as its path under root:
                    // ROOT/sub/a.jpg gives "sub/a.jpg".
                    locpiclist.add(files[i].getPath().substring(root.getPath().length() + 1));
                }
                // Only jpg and jpeg pictures get the jpg badge, because IsNotJpg is true for gif,
                // png and bmp. PDFs get the pdf badge and other files none.
                if (type.equals("image/*") && !IsNotJpg(files[i])) {
                    listItem.put("icon", "");
                    listItem.put("img_icon", R.drawable.icon_jpg);
                } else if (type.equals("application/pdf")) {
                    listItem.put("icon", "");
                    listItem.put("img_icon", R.drawable.icon_pdf);
                } else {
                    listItem.put("icon", "");
                }
                listItem.put("fileName", files[i].getName());
                listItem.put("file", files[i]);

                // The date and formatted size are stored as display strings, the date with a
                // trailing "   | " separator.
                listItem.put("fileTime", (new SimpleDateFormat("yyyy-MM-dd"))
                        .format(new Date(files[i].lastModified())) + "   | ");
                // 获得格式化的大小
                listItem.put("fileSize", Util.getFormatSize(files[i].length()));
                listItems.add(listItem);
                
            }
        }
        return listItems;
    }

    /**
     * 根据传入的TAG返回一个文件列表
     * 
     * @param tag
     * @return
     */
    public List<Map<String, Object>> getListByTag(String tag) {
        // Builds one row for each distinct file path stored under this tag, without date headers.
        // A path whose file is gone still gets a row, with length 0 and a last-modified time of 0,
        // the epoch.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        db = SQLiteDatabase.openOrCreateDatabase(
                getFilesDir().toString() + "/" + getString(R.string.db), null);
        String sql = "select distinct filepath  from tag_info where filename is not null and tag = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { tag });
        while (cursor.moveToNext()) {
            String filepath = cursor.getString(cursor
                    .getColumnIndex("filepath"));
            File file = new File(filepath);
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("icon", R.drawable.file);
            listItem.put("fileName", file.getName());
            listItem.put("file", file);
            listItem.put("fileTime", (new SimpleDateFormat("yyyy-MM-dd"))
                    .format(new Date(file.lastModified())) + " | ");
            listItem.put("fileSize", Util.getFormatSize(file.length()));
            list.add(listItem);
        }
        cursor.close();
        db.close();
        return list;
    }
    
    /**
     * 根据filepath删除tag表相关的记录
     * 
     * @param filepath
     */
    public void DelTagByFile(String filepath) {
        db = SQLiteDatabase.openOrCreateDatabase(
                getFilesDir().toString() + "/" + getString(R.string.db), null);
        // Removes every tag row whose filepath equals the given path exactly.
        db.delete("tag_info", "filepath = ?", new String[] { filepath });
        db.close();
    }
    /**
     * 递归删除文件夹及其内容
     * @param delFile
     */
    public void deleteDir(File delFile){
		// Deletes delFile and everything under it. Subfolders are handled by recursive calls and
		// plain files deleted, then delFile itself is deleted; every branch below ends with that
		// delete.
		File[] f = delFile.listFiles();
		// listFiles gives null for a plain file or an unreadable folder.
		if (f == null) f = new File[0];
		if(f.length == 0 && delFile.getParent().equals("/sdcard")){
			delFile.delete();
		}else if(f.length != 0 || delFile.getParent().equals("/sdcard")){
			for(File nFile : f){
				if(nFile.isDirectory()){
					deleteDir(nFile);
				}else{
					nFile.delete();
				}
			}
			delFile.delete();
		}else{
			delFile.delete();
		}
		delFile.delete();
	}

    /**
     * 根据传入的FILE打开相应的文件
     * 
     * @param file
     */
    protected void openFile(File file) {
        // Hands the file to an outside viewer with ACTION_VIEW, a file URI, the type from
        // getMIMEType and FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    /**
     * 根据后缀名返回MIME
     * 
     * @param f
     * @return
     */
    private String getMIMEType(File f) {

        String type = "";
        String fName = f.getName();

        /* 取得扩展名 */

        String end1 = (String) fName.subSequence(fName.lastIndexOf(".") + 1,
                fName.length());
        String end = end1.toLowerCase();

        /* 按扩展名的类型决定MIME */

        if (end.equals("apk")) {
            // apk and pdf return complete types; the other branches only set the major type.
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

    private boolean IsNotJpg(File f) {
        boolean result = false;
        String fName = f.getName();

        /* 取得扩展名 */

        String end1 = (String) fName.subSequence(fName.lastIndexOf(".") + 1,
                fName.length());
        String end = end1.toLowerCase();

        // True only for gif, png and bmp, so jpg, jpeg and every non-picture give false.
        if (end.equals("gif") || end.equals("png") || end.equals("bmp")) {
            result = true;
        }
        return result;
    }

    private void loginConfig() {
        hostName = getString(R.string.ftp_host);
        userName = getString(R.string.ftp_user);
        password = getString(R.string.ftp_pwd);
        // Host and credentials come from string resources. The context is set statically on FTP.
        // The previous client logs out first, so each press does not leave a login open.
        if(ftp!=null){
            try {
                ftp.closeConnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ftp = new FTP(hostName, userName, password);
        FTP.setContext(this);
    }

    /**
     * 加载远程文件列表
     * @param filter
     * @return
     */
    private boolean loadRemoteView(int filter) {
    	System.out.println("进入->loadRemoteView");
    	// Lists /DCIM/100MEDIA into remoteFile, with the given filter and the current sort, and
    	// shows it in listMain. An IOException returns false, leaving remoteFile as the fresh
    	// empty list and the old adapter in place.
    	boolean result = false;
    	try {
			remoteFile = new ArrayList<Map<String,Object>>();
			long start = System.currentTimeMillis();
			remoteFile = ftp.listFiles("/DCIM/100MEDIA", filter, sort);
			// Refreshes the static map of FTP entries right after listing.
			ftpfilelist = ftp.getFtpfilelist();
			long end = System.currentTimeMillis();
			System.out.println("start - end = "+(end - start));
			RemoteAdapter adapter = new RemoteAdapter(Scan.this,remoteFile);
			long nstart = System.currentTimeMillis();
			listMain.setAdapter(adapter);
			long nend = System.currentTimeMillis();
			System.out.println("nstart - nend ="+(nend - nstart));
			System.out.println("--listener1");
			// listener is set again on every load; it reads remoteMode at click time to handle FTP
			// rows.
			listMain.setOnItemClickListener(listener);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return result;
    }

    private void insertData(SQLiteDatabase db, String name, String tag,
            String path) {
        db
                .execSQL(
                        "insert into tag_info values(null , ? , ?, ?)",
                        new String[] { name, tag, path });
    }

    private void inflateList(ListView listview1, Cursor cursor) {
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(Scan.this,
                R.layout.taglist, cursor, new String[] { "tag" },
                new int[] { R.id.tagname });
        listview1.setAdapter(adapter);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Close the database connection.
		if (db != null && db.isOpen())
			db.close();
		// Releases the wake lock taken in onResume.
		wakeLock.release();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Tracks scrolling for the adapters. Once the list stops, it fills in the thumbnails that
		// rows drew as placeholders while mBusy was true.
		switch (scrollState) {
			// 开始滚屏
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Fling and touch scrolling both set mBusy, so rows built during a scroll show
				// placeholders.
				mBusy = true;
				break;
			// 列表为静止状态
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				// first is the adapter position of child 0, so child i shows row first+i.
				// scrollpos keeps it for child activities and for restoring the list.
				int first=view.getFirstVisiblePosition();
				/**
				 * 记录显示卷动条的上沿所指向的LIST项指标
				 */
				this.scrollpos=view.getFirstVisiblePosition();
				int count=view.getChildCount();

				// An item menu left open on a row collapses once the list stops.
				if(v_position != -1){
					ImageView iv_tmp = (ImageView)v_tmp.findViewById(R.id.imbn_menu);
					LinearLayout ll_tmp = (LinearLayout)v_tmp.findViewById(R.id.menu1);
					ll_tmp.setVisibility(View.GONE);
					iv_tmp.setImageResource(R.drawable.list_arrow_open_a);
				}

				// remoteMode 0 reads local files from list; any other value reads FTP entries from
				// remoteFile.
				if(remoteMode==0){
					// Local: each visible child whose icon still carries a tag gets its thumbnail
					// built on the UI thread. The footer row has no R.id.icon view, and rows at
					// first+i past list.size() are skipped.
					for(int i = 0; i < count; i++){
						LinearLayout layout = (LinearLayout) view.getChildAt(i);
						ImageView icon = (ImageView)layout.findViewById(R.id.icon);
						if(first+i<list.size()) {
							File f = (File)(list.get(first+i).get("file"));
							// A non-null icon tag marks a placeholder. Setting the tag to null
							// marks the icon as done, so later idle passes skip it.
							if(icon != null && icon.getTag() != null && getMIMEType(f).equals("image/*")){
								File filef = (File)(list.get(first+i).get("file"));
								Bitmap bmap = Util.getImageThumbnails(filef.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
								System.out.println("$$-"+filef.getName());
								icon.setImageBitmap(bmap);
								icon.setTag(null);

							}else if(icon != null  && icon.getTag() != null && getMIMEType(f).equals("application/pdf")){
								File filef = (File)(list.get(first+i).get("file"));
								// Cached PDF thumbnail path: P/a.pdf gives P/.thumba.jpg. When
								// that file is missing, Util.PDF2JPG is asked for one, and a null
								// result leaves the file icon.
								String pf = filef.getParent()+"/.thumb"+filef.getName().substring(0, filef.getName().lastIndexOf("."))+".jpg" ;
								File pdf = new File(pf);
								if(!pdf.exists()){
									String path = Util.PDF2JPG(filef.getPath());
									if(path != null){
										Bitmap bmap = Util.getImageThumbnails(path, Util.dip2px(context, 30), Util.dip2px(context, 45));
										icon.setImageBitmap(bmap);
										SRefs.add(new SoftReference<Bitmap>(bmap));
									}else{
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


					// Remote: dialog 2 is shown while a worker thread downloads and decodes
					// thumbnails for the visible rows. Message 2 closes the dialog after every row
					// has been tried.
					showDialog(2);


					// count, first and the list view are copied into finals for the thread.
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
									// When the child is missing or the index is past remoteFile,
									// the thread waits 1000 ms and tries once more with the list
									// view's current child at the same index.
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

													String type = ffile.getName().toLowerCase().substring(ffile.getName().lastIndexOf(".")+1);

													if(type.equals("jpg")||type.equals("png")||type.equals("bmp")||type.equals("gif")||type.equals("jpeg")||type.equals("pdf")){

														try {

															String name = (String) remoteFile.get(ftmp + i).get("fileName");


															File lf = new File(f.getPath() + "/" + name);
															File rf = new File(f.getPath() + "/." + name);
															// Names whose canonical path leaves ftp_tmp, such as
															// "../x.jpg", are skipped. isInsideDir throws on a
															// path it cannot resolve, and the outer catch prints
															// that.
															if (!isInsideDir(f, lf) || !isInsideDir(f, rf)) {
																continue;
															}

															File real = null;

															// Picks the local copy. If neither exists, it
															// downloads into the dot copy and uses it. If only
															// one exists, it uses that one. If both exist, it
															// uses the plain copy.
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

															// Thumbnails are decoded on this thread; the
															// ImageView is only touched in a Runnable posted to
															// it, which also clears its tag.
															if (icon != null && icon.getTag() != null && getMIMEType(real).equals("image/*")) {
																final Bitmap bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
																System.out.println("$$-" + real.getName());
																final ImageView itmp = icon;
																// Each bitmap is added to SRefs here and again when
																// the posted Runnable runs.
																Scan.this.SRefs.add(new SoftReference<Bitmap>(bmap));
																icon.post(new Runnable() {
																	//UI线程
																	@Override
																	public void run() {
																		itmp.setImageBitmap(bmap);
																		itmp.setTag(null);
																		Scan.this.SRefs.add(new SoftReference<Bitmap>(bmap));
																	}
																});
															} else if (icon != null && icon.getTag() != null && getMIMEType(real).equals("application/pdf")) {
																// PDF rows take their thumbnail from the cached
																// .thumb file when present, otherwise from
																// Util.PDF2JPG's output.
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
										// Normal case: the child at i is laid out. The same choice
										// of local copy is made, with one addition when only the
										// plain copy exists.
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
														Scan.this.SRefs.add(new SoftReference<Bitmap>(bmap));
														icon.post(new Runnable() {
															//UI线程
															@Override
															public void run() {
																itmp.setImageBitmap(bmap);
																itmp.setTag(null);
																Scan.this.SRefs.add(new SoftReference<Bitmap>(bmap));
															}
														});
													} else if (icon != null && icon.getTag() != null && getMIMEType(real).equals("application/pdf")) {
														Bitmap bmap = null;
														String pf = real.getParent() + "/.thumb" + real.getName().substring(0, real.getName().lastIndexOf(".")) + ".jpg";
														File pdf = new File(pf);
														// A null from Util.PDF2JPG leaves bmap null; the
														// file icon is posted instead, and nothing is posted
														// below.
														if (!pdf.exists()) {
															String tpath = Util.PDF2JPG(real.getPath());
															if(tpath != null){
																bmap = Util.getImageThumbnails(tpath, Util.dip2px(context, 30), Util.dip2px(context, 45));
																SRefs.add(new SoftReference<Bitmap>(bmap));
															}else{
																// Views change on the UI thread only.
																final ImageView fitmp = icon;
																icon.post(new Runnable() {
																	public void run() {
																		fitmp.setImageDrawable(getResources().getDrawable(R.drawable.file));
																	}
																});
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
							// Sent after the loop whatever happened to each row, so dialog 2
							// closes even when rows failed.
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
		// Index of the last visible row: first 10 with 7 visible gives 16.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the drawer if it is open or opening, and exit is called on the same press.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 菜单已打开或正在打开
			if(drawerState==MenuDrawer.STATE_OPEN||drawerState==MenuDrawer.STATE_OPENING){
				mMenuDrawer.closeMenu();
			}

			exit();
			// Back returns false without calling super, so it never finishes the activity
			// directly; other keys go to super.
			return false;
		}
		return super.onKeyDown(keyCode, event);  
	}
	public void exit() {
		// The first Back press shows R.string.pexists and arms isExit for 2000 ms.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.pexists, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// A second press within that window brings up the home screen and ends the process
			// with System.exit(0).
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		}
	}
	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	private static boolean isInsideDir(File base, File child) throws IOException {
		String basePath = base.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		// Prefix test on canonical paths with a separator added. Base /a/tmp accepts /a/tmp/x.jpg
		// but rejects /a/tmpx/y.jpg and /a/tmp/../b.
		return childPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acquired on every resume.
		wakeLock.acquire();
	}

	public void onClick(View v) {
		// Drawer navigation. Dashboard, Tag, Setting and Info finish this activity and start their
		// screen with CLEAR_TOP. The file item starts another Scan on top without finishing this
		// one.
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
		// Removes cache files made for a name: the PDF page folder (a dot plus the name minus its
		// last four characters), the thumbnail of the plain copy and the thumbnail of the dot
		// copy, all directly in ftp_tmp. For "a.pdf" these are .a, .thumba.jpg and .thumb.a.jpg.
		// name must contain a dot.
		File fdir = new File(context.getString(R.string.ftp_tmp)+"/."+name.substring(0, name.length()-4));
		String thumb = context.getString(R.string.ftp_tmp)+"/.thumb"+name.substring(0, name.lastIndexOf("."))+".jpg";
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

	@Override
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// Overrides Context.deleteFile. Here the argument is a full path, and only an existing
		// regular file is deleted; a folder or a missing path returns false.
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}


	public boolean deleteDirectory(String sPath) {

		// A trailing separator is added first; a path that is missing or is not a folder returns
		// false at once.
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// Children are deleted depth first. The first failure stops the loop and the method
		// returns false, leaving the rest in place.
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
		// True only when every child and the folder itself were deleted.
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	static class ViewCheckList {
		TextView fileName;
		TextView fileSize;
		ImageView img_icon;
		TextView fileTime;
		CheckBox checkBox;
		ImageView icon;
		ImageView imgtag;
	}

	class CheckModeAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * One flag per row, sized from list when the adapter is constructed; positions match list,
		 * header rows included.
		 */
		boolean[] itemStatus = new boolean[list.size()];

		public boolean[] getItemStatus() {
			return itemStatus;
		}

		public void setItemStatus(boolean[] itemStatus) {
			this.itemStatus = itemStatus;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Flips one flag and redraws the rows so the checkboxes follow.
		 */
		public void toggle(int position) {
			if (itemStatus[position]) {
				itemStatus[position] = false;
			} else {
				itemStatus[position] = true;
			}
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two passes, count then fill: flags F,T,F,T give [1, 3], and no set flag gives an empty
		 * array.
		 */
		public int[] getSelectedItemIndexes() {
			if (itemStatus == null || itemStatus.length == 0) {
				return new int[0];
			}

			int size = itemStatus.length;
			int counter = 0;

			for (int i = 0; i < size; i++) {
				if (itemStatus[i]) {
					counter++;
				}
			}

			int[] selectedIndexes = new int[counter];
			int index = 0;

			for (int i = 0; i < size; i++) {
				if (itemStatus[i]) {
					selectedIndexes[index++] = i;
				}
			}

			return selectedIndexes;
		}

		/**
		 * A row whose "Tag" is in listTag is a date header and is disabled, so it takes no click
		 * and select all skips it.
		 */
		public boolean isEnabled(int position) {
			HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
			String tag = hm.get("Tag");
			if (listTag.contains(tag)) {
				return false;
			} else {
				return super.isEnabled(position);
			}

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
			String tag = hm.get("Tag");
			// Inflates a new row on each call. A header row shows its date; a file row shows a
			// checkbox, plus its thumbnail unless mBusy is true.
			if (inflater == null) {
				inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// convertView is ignored and a fresh row is inflated on every call.
			if (listTag.contains(tag)) {
				view = inflater.inflate(R.layout.linetag, null);
				TextView itemtag = (TextView) view.findViewById(R.id.itemtag);
				itemtag.setText(tag);
				itemtag.setTextColor(Color.BLACK);
				view.setTag(tag);
			} else {
				view = inflater.inflate(R.layout.line_check, null);

				ViewCheckList viewHolder = new ViewCheckList();
				viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
				viewHolder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
				viewHolder.fileName = (TextView) view.findViewById(R.id.file_name);
				viewHolder.fileTime = (TextView) view.findViewById(R.id.file_time);
				viewHolder.fileSize = (TextView) view.findViewById(R.id.file_size);
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				viewHolder.imgtag = (ImageView) view.findViewById(R.id.img_tag);
				
				view.setTag(viewHolder);
				

				String pf="";
				
				if (mBusy) {
					viewHolder.icon.setImageDrawable(getResources().getDrawable(
							R.drawable.file));
					viewHolder.icon.setTag(this);
				}else{					
					File file = (File) list.get(position).get("file");
					// Thumbnail path for a pdf, for example "/d/a.pdf" gives "/d/.thumba.jpg"; a
					// folder (maybe no dot in its name) has none.
					pf = file.isDirectory() ? null : file.getParent()+"/.thumb"+file.getName().substring(0,file.getName().lastIndexOf("."))+".jpg";
					System.out.println(position+"\t@%-"+file.getName());
					String type = getMIMEType(file);
					// Pictures get a decoded thumbnail and a null tag. PDFs and other files keep a
					// non-null tag, so the idle scroll pass redoes their icons.
					if (type.equals("image/*")) {
						 Bitmap bmap = Util.getImageThumbnails(file.getPath(),
						 Util.dip2px(context, 30), Util.dip2px(context, 45));
						 viewHolder.icon.setImageBitmap(bmap);
						 viewHolder.icon.setTag(null);
						 SRefs.add(new SoftReference<Bitmap>(bmap));
						 			
					} else if (type.equals("application/pdf")) {

						// pf is the cached thumbnail for a PDF. When it is absent, Util.PDF2JPG is
						// asked, and a null result keeps the file icon.
						if (!new File(pf).exists()) {
							String path = Util.PDF2JPG(file.getPath());
							if(path!=null){
							Bitmap bmap = Util.getImageThumbnails(path,Util.dip2px(context, 30), Util.dip2px(context, 45));													 
							viewHolder.icon.setImageBitmap(bmap);
							SRefs.add(new SoftReference<Bitmap>(bmap));
							}else{
							viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));		
							}
						}else{
							
							Bitmap bmap = Util.getImageThumbnails(pf,Util.dip2px(context, 30), Util.dip2px(context, 45));
							System.out.println("pf-->"+pf);						 
							viewHolder.icon.setImageBitmap(bmap);
							SRefs.add(new SoftReference<Bitmap>(bmap));							
						}
							viewHolder.icon.setTag(this);
						} else {
							viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
							viewHolder.icon.setTag(this);
						}
					}
				
				
				
				// "img_icon" holds a drawable resource id, which is turned into a string and
				// parsed back to an int.
				if (list.get(position).get("img_icon") != null) {
					viewHolder.img_icon.setImageDrawable(getResources().getDrawable(
							Integer.parseInt(list.get(position).get("img_icon") + "")));
				}
				viewHolder.fileName.setText((String) list.get(position).get("fileName"));
				viewHolder.fileTime
						.setText(list.get(position).get("fileTime") != null ? (String) list.get(position).get("fileTime")
								: "");
				
				/********************判断是否有标签************************/
				boolean istagged = Util.isTagged(Scan.this, (String)list.get(position).get("fileName"));
				// Util.isTagged checks by file name; tagged rows show the tag icon and get " | "
				// after the size.
				if(istagged){
					viewHolder.imgtag.setVisibility(View.VISIBLE);
					viewHolder.fileSize
					.setText(list.get(position).get("fileSize") != null ? (String) list.get(position).get("fileSize")+" | " 
							: "");
				}else{
					viewHolder.fileSize
					.setText(list.get(position).get("fileSize") != null ? (String) list.get(position).get("fileSize")
							: "");
				}

				/** **************************复选框按钮**************************** */
				viewHolder.checkBox.setOnCheckedChangeListener(new CheckBoxChangedListener(position));
				// The listener is already attached, so setChecked calls it when the box changes.
				// That rewrites the same flag and refreshes the count.
				if (itemStatus[position]) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			}

			return view;

		}

		class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {

			int position;

			CheckBoxChangedListener(int position) {
				this.position = position;

			}

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A tick on a disabled row is stored as false. tv_select shows the new count after
				// each change.
				if (isChecked && CheckModeAdapter.this.isEnabled(position)) {
					itemStatus[position] = true;
				} else {
					itemStatus[position] = false;
				}
				tv_select.setText(getString(R.string.sfile) + checkmode.getSelectedItemIndexes().length);
			}
		}
	}

	public class GetPDFDataTask extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			System.out.println("pre-->>");
			try {
              // onPreExecute runs on the UI thread before the worker; a failure showing dialog 0
              // is printed and the task goes on.
              showDialog(0);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		protected Void doInBackground(String... params) {
			// params[0] is the PDF path relative to ftp_tmp, and params[1] is "0" for a local file
			// or "1" for a remote one.
			System.out.println("params1:params2->"+params[0]+" : "+params[1]);
			Intent intent = new Intent(Scan.this, GalleryShow.class);
			Bundle bundle = new Bundle();
			ArrayList<String> flist = new ArrayList<String>();
			
			List<String> tlist = new ArrayList<String>();

			// Drops the last four characters and adds a leading dot, so "doc.pdf" maps to the
			// cached page directory ".doc" beside it ("album/in.pdf" to "album/.in"). If that
			// directory exists, its file names are used and no conversion runs.
			File pdf = new File(context.getString(R.string.ftp_tmp) + "/" + params[0]);
			File fs = new File(pdf.getParent() + "/." + pdf.getName().substring(0, pdf.getName().length() - 4));
			if (fs.exists()) {
				System.out.println("读取目录:" + fs.getName());
				File[] files = fs.listFiles(); // files数组值即该目录下的文件
				for (int j = 0; j < files.length; j++) {
					// listFiles has no order: the pages are 1.jpg, 2.jpg ... as JMJPDF2JPG names them.
					flist.add((j + 1) + ".jpg");
				}

			} else {

				String tpath = null;
				// Conversion source: a local file by its plain path. A remote file by its
				// dot-prefixed copy, or by the plain copy when the dot copy is missing.
				if (params[1].equals("0")) {
					
					tpath = context.getString(R.string.ftp_tmp) + "/" + params[0];

				} else {
					
					tpath = context.getString(R.string.ftp_tmp) + "/." + params[0];
					File f = new File(tpath);
					if (!f.exists()) {
						tpath = context.getString(R.string.ftp_tmp) + "/" + params[0];
					}

				}

				// Util.JMJPDF2JPG receives handler and returns the page image paths. Only each
				// file name is kept, so a path ending in /.a/1.jpg gives "1.jpg".
				tlist = Util.JMJPDF2JPG(tpath,handler);
				for (int j = 0; j < tlist.size(); j++) {
					String path = tlist.get(j);
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					flist.add(name);
				}

			}
			
			bundle.putStringArrayList("locpdflist", flist);
			// pdftype passes params[1] on unchanged.
			bundle.putString("pdftype", params[1]);
			System.out.println("Spath->"+fs.getName());
			// The directory's path under ftp_tmp, where GalleryAdapter reads the pages.
			bundle.putString("path", fs.getPath().substring(context.getString(R.string.ftp_tmp).length() + 1));
			bundle.putInt("scrollpos", scrollpos);
			intent.putExtras(bundle);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The request code is params[1], 0 or 1. onActivityResult treats both alike and picks
			// the listing from the result code.
			startActivityForResult(intent, Integer.parseInt(params[1]));
			return null;
		}

	
		protected void onPostExecute(Void result) {
			
			// Removes dialog 0 once doInBackground has returned, after the gallery was started.
			removeDialog(0);
			
		}
	}


	class MultipleRemoteAdapter extends BaseAdapter {

		private List<Map<String, Object>> flist = new ArrayList<Map<String, Object>>();
		
		private Bitmap icon1;
		private Bitmap icon2;
		private LayoutInflater inflater;
		private boolean[] itemStatus;

		/**
		 * Keeps the given rows and makes one flag per row, sized once here; folder and file
		 * bitmaps are decoded once per adapter.
		 */
		public MultipleRemoteAdapter(Context context, List<Map<String, Object>> li) {
			flist = li;
			itemStatus = new boolean[flist.size()];
			inflater = LayoutInflater.from(context);
			// 加载文件夹位图
			icon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
			// 加载文件位图
			icon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.file);
		}

		public boolean[] getItemStatus() {
			return itemStatus;
		}

		public void setItemStatus(boolean[] itemStatus) {
			this.itemStatus = itemStatus;
		}

		public int getCount() {
			return flist.size();
		}

		public Object getItem(int position) {
			return flist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void toggle(int position) {
			if (itemStatus[position]) {
				itemStatus[position] = false;
			} else {
				itemStatus[position] = true;
			}
			notifyDataSetChanged();
		}

		public int[] getSelectedItemIndexes() {
			if (itemStatus == null || itemStatus.length == 0) {
				return new int[0];
			}

			int size = itemStatus.length;
			int counter = 0;

			for (int i = 0; i < size; i++) {
				if (itemStatus[i]) {
					counter++;
				}
			}

			int[] selectedIndexes = new int[counter];
			int index = 0;

			for (int i = 0; i < size; i++) {
				if (itemStatus[i]) {
					selectedIndexes[index++] = i;
				}
			}

			return selectedIndexes;
		}

		/**
		 * Header rows are those whose "Tag" is in flistTag.
		 */
		public boolean isEnabled(int position) {
			HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
			String tag = hm.get("Tag");
			if (flistTag.contains(tag)) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		public View getView(int position, View view, ViewGroup parent) {
			View view1;
			// flistTag is refreshed from ftp for every row, so isEnabled and the header test match
			// the listing ftp holds.
			flistTag = ftp.getFlistTag();
			HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
			String tag = hm.get("Tag");
			if (flistTag.contains(tag)) {
				view1 = inflater.inflate(R.layout.linetag, null);
				TextView itemtag = (TextView) view1.findViewById(R.id.itemtag);
				itemtag.setText(tag);
				itemtag.setTextColor(Color.BLACK);
				view1.setTag(tag);
			} else {
				view1 = inflater.inflate(R.layout.line_check, null);
				ViewCheckHolder holder = new ViewCheckHolder();
				holder.icon = (ImageView) view1.findViewById(R.id.icon);
				holder.img_icon = (ImageView) view1.findViewById(R.id.img_icon);
				holder.fileName = (TextView) view1.findViewById(R.id.file_name);
				holder.fileTime = (TextView) view1.findViewById(R.id.file_time);
				holder.fileSize = (TextView) view1.findViewById(R.id.file_size);
				holder.checkBox = (CheckBox) view1.findViewById(R.id.checkBox);
				view1.setTag(holder);

				holder.fileName.setText((String) flist.get(position).get("fileName"));
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
				holder.icon.setTag(this);
				// Sets the shared ffile. Header rows have no "file" and get neither details nor a
				// checkbox.
				ffile = (FTPFile) flist.get(position).get("file");
				if (ffile != null) {
				    
					String type = ffile.getName().toLowerCase().substring(ffile.getName().lastIndexOf(".") + 1);
					File f = new File(getString(R.string.ftp_tmp));
					if (!f.exists()) {
						f.mkdirs();
					}
					
					if (ffile.isDirectory()) {
						holder.icon.setImageBitmap(icon1);
						holder.fileSize.setText("");
						holder.fileTime.setText("");
					} else {
						// A thumbnail is built only when not scrolling, for picture and PDF
						// extensions, and only when isInFolder confirms both local names stay
						// inside ftp_tmp. Other rows keep the file icon.
						if (!mBusy&&(type.equals("jpg") || type.equals("png") || type.equals("bmp")||type.equals("gif")||type.equals("jpeg")||type.equals("pdf"))
								&& isInFolder(f, ffile.getName())) {
						
							File efile = new File(f.getPath() + "/" + ffile.getName());
							// 以点开头的隐藏文件名
							File rfile = new File(f.getPath() + "/." + ffile.getName());
							File real = null;
							try {
								// Picks the local copy. If neither exists, it downloads to the
								// hidden copy. If only the plain copy exists and its length
								// differs from the remote size, it downloads again to the hidden
								// copy, keeping the plain one when that throws; if the sizes match,
								// it uses the plain copy. If only the hidden copy exists, it uses
								// that. If both exist, the plain copy wins.
								if (!efile.exists() && !rfile.exists()){
						
									try {
										ftp.javadownload(rfile, ffile);
									} catch (Exception e) {
										e.printStackTrace();
									}
									real = rfile;
								} else if (efile.exists() && !rfile.exists()) {
									if (efile.length() != ffile.getSize()) {
										try {
											ftp.javadownload(rfile, ffile);
										real = rfile;	
										} catch (Exception e) {
											e.printStackTrace();
											real = efile;
										}										
									} else {
										real = efile;
									}
								} else if (!efile.exists() && rfile.exists()) {
									real = rfile;
								}else{
									real=efile;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Pictures decode from the chosen copy and clear the tag. PDFs keep a
							// non-null tag, so the idle pass redoes them.
							if (type.equals("jpg") || type.equals("png") || type.equals("bmp")||type.equals("gif")||type.equals("jpeg")) {
								Bitmap bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
								 holder.icon.setImageBitmap(bmap);							
								holder.icon.setTag(null);
								
							} else if (type.equals("pdf")) {							
								// Thumbnail path next to the chosen copy: .a.pdf gives
								// .thumb.a.jpg and a.pdf gives .thumba.jpg.
								String pf = real.getParent()+"/.thumb"+real.getName().substring(0,real.getName().lastIndexOf("."))+".jpg";
								if (!new File(pf).exists()) {
									String path = Util.PDF2JPG(real.getPath());
									if(path!=null){
									Bitmap bmap = Util.getImageThumbnails(path,Util.dip2px(context, 30), Util.dip2px(context, 45));								 
									holder.icon.setImageBitmap(bmap);
									SRefs.add(new SoftReference<Bitmap>(bmap));
									}else{
										 holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));	
									}
								}else{	
									
									Bitmap bmap = Util.getImageThumbnails(pf,Util.dip2px(context, 30), Util.dip2px(context, 45));
									holder.icon.setImageBitmap(bmap);
									SRefs.add(new SoftReference<Bitmap>(bmap));
									System.out.println("pf-->>"+pf);
								}
							    holder.icon.setTag(this);	
							} else {
								holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
								holder.icon.setTag(this);
							}
						}
						// Badges are set only for jpg, jpeg and pdf. The size, and the date with a
						// "   | " separator, come from the FTPFile.
						if (type.equals("jpg")||type.equals("jpeg")) {
							holder.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_jpg));
						} else if (type.equals("pdf")) {
							holder.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pdf));
						}
						holder.fileSize.setText(Util.getFormatSize(ffile.getSize()));
						Date date = new Date(ffile.getTimestamp().getTime().getTime());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String d = sdf.format(date);
						holder.fileTime.setText(d + "   | ");
					}
					// The checkbox state comes from itemStatus; because the listener is attached
					// first, setChecked refreshes the count.
					holder.checkBox.setOnCheckedChangeListener(new CheckBoxChangedListener(position));
					if (itemStatus[position]) {
						holder.checkBox.setChecked(true);
					} else {
						holder.checkBox.setChecked(false);
					}

				}
			}
			return view1;

		}

		private class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
			int position;

			CheckBoxChangedListener(int position) {
				this.position = position;
			}

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same rule as the local adapter: disabled rows stay unticked.
				if (isChecked && MultipleRemoteAdapter.this.isEnabled(position)) {
					itemStatus[position] = true;
				} else {
					itemStatus[position] = false;
				}
				tv_select.setText(getString(R.string.sfile) + multipleremote.getSelectedItemIndexes().length);
			}
		}

		private class ViewCheckHolder {
			private TextView fileName;
			private TextView fileSize;
			private ImageView img_icon;
			private TextView fileTime;
			private CheckBox checkBox;
			private ImageView icon;

		}
	}

	private boolean isInFolder(File folder, String name) {
		try {
			// base ends with a separator, so a sibling such as ftp_tmpX does not pass. Both NAME
			// and .NAME must resolve inside, so "../a.jpg" fails. An IOException counts as
			// outside.
			String base = folder.getCanonicalPath() + File.separator;
			return new File(folder, name).getCanonicalPath().startsWith(base)
					&& new File(folder, "." + name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Normal mode adapter
	 */
	class NormalModeAdapter extends BaseAdapter {
		/**
		 * The adapter's own reference to the rows, set at construction. It shadows the activity's
		 * list, so later assignments to that field do not reach this adapter.
		 */
		private List<Map<String, Object>> list = null;
		private LayoutInflater inflater = null;

		public NormalModeAdapter(List<Map<String, Object>> list) {
			this.list = list;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override  
		public boolean isEnabled(int position) {	
			// Header rows, those whose "Tag" is in listTag, are disabled. Tag-search rows have no
			// "Tag" and stay enabled.
			HashMap<String, Object> h = (HashMap<String, Object>)this.getItem(position); 
			String tag = (String) h.get("Tag");
			if(listTag.contains(tag)){					
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> h = (HashMap<String, Object>)this.getItem(position); 
			final String tag = (String) h.get("Tag");
			// Builds either a file or folder row with a hidden item menu, or a header row; a new
			// view is inflated on each call.
			if(!listTag.contains(tag)){	
				convertView=inflater.inflate(R.layout.line, null);
				// item menu, hidden until the menu button is pressed
				final LinearLayout ll_grid = (LinearLayout) convertView.findViewById(R.id.menu1); 
				ll_grid.setBackgroundResource(R.drawable.listing_bg_open);
				ll_grid.setVisibility(View.GONE);
				
				ViewNormalList viewHolder = new ViewNormalList();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_icon);
				viewHolder.fileName = (TextView)convertView.findViewById(R.id.file_name);
				viewHolder.fileTime = (TextView)convertView.findViewById(R.id.file_time);
				viewHolder.fileSize = (TextView)convertView.findViewById(R.id.file_size);
				viewHolder.imbnMenu = (ImageView)convertView.findViewById(R.id.imbn_menu);
				viewHolder.imgtag = (ImageView)convertView.findViewById(R.id.img_tag);
				convertView.setTag(viewHolder);
				
				// While scrolling, only the file icon is drawn. Otherwise pictures get a thumbnail
				// and a null tag, and PDFs get a thumbnail from the cached .thumb file or
				// Util.PDF2JPG while keeping a non-null tag.
				if(!mBusy){
					File filef = (File)list.get(position).get("file");
					// Cached PDF thumbnail path, for example /sdcard/doc/a.pdf gives
					// /sdcard/doc/.thumba.jpg; a folder (maybe no dot in its name) has none.
					String pf = filef.isDirectory() ? null : filef.getParent()+"/.thumb" + filef.getName().substring(0, filef.getName().lastIndexOf("."))+".jpg";
					String type = getMIMEType(filef);
					if(type.equals("image/*")){
						Bitmap bmap = Util.getImageThumbnails(filef.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
						System.out.println(position+"\t@@-"+filef.getName());
						viewHolder.icon.setImageBitmap(bmap);
						SRefs.add(new SoftReference<Bitmap>(bmap));
						viewHolder.icon.setTag(null);
					}else if(type.equals("application/pdf")){
						if(!new File(pf).exists()){
							String path = Util.PDF2JPG(filef.getPath());
							if(path!=null){
								Bitmap bmap = Util.getImageThumbnails(path, Util.dip2px(context, 30), Util.dip2px(context, 45));
								viewHolder.icon.setImageBitmap(bmap);
								SRefs.add(new SoftReference<Bitmap>(bmap));
							}else{
								viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
							}
						}else{
							Bitmap bmap = Util.getImageThumbnails(pf, Util.dip2px(context, 30), Util.dip2px(context, 45));
							System.out.println("pf->"+pf);
							viewHolder.icon.setImageBitmap(bmap);
							SRefs.add(new SoftReference<Bitmap>(bmap));
						}
						viewHolder.icon.setTag(this);
					}else{
						viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
						viewHolder.icon.setTag(this);
					}
				}else{
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
					viewHolder.icon.setTag(this);
				}

				// Badge id stored by inflateListView, parsed back from its string form.
				if (list.get(position).get("img_icon") != null) {
					viewHolder.img_icon.setImageDrawable(getResources().getDrawable(	Integer.parseInt("" + list.get(position).get("img_icon"))));
				}
				viewHolder.fileName.setText((String) list.get(position).get("fileName"));
				viewHolder.fileTime.setText(list.get(position).get("fileTime")!=null?(String) list.get(position).get("fileTime"):"");
				// Tagged files show the tag icon and " | " after the size.
				boolean istagged = Util.isTagged(Scan.this, (String) list.get(position).get("fileName"));
				if(istagged){
					viewHolder.imgtag.setVisibility(View.VISIBLE);
					viewHolder.fileSize.setText(list.get(position).get("fileSize")!=null?(String) list.get(position).get("fileSize") + " | ":"");
				}else{
					viewHolder.fileSize.setText(list.get(position).get("fileSize")!=null?(String) list.get(position).get("fileSize"):"");
				}
				
				final View vi = convertView;
				// Each row gets its own menu grid with the four cells from title and resArray.
				final GridView grid = (GridView) convertView.findViewById(R.id.menuGridChange);
				ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();      

				for(int i = 0;i<title.length;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemImage", resArray[i]);
					map.put("itemText", title[i]);
					data.add(map);
				}
				SimpleAdapter simperAdapter= new SimpleAdapter(Scan.this, data, R.layout.item_menu, 
						new String[] {"itemImage","itemText"}, new int[] {R.id.item_image,R.id.item_text});  
		
				grid.setAdapter(simperAdapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){         
					// The cells act on the field file, which this row's arrow set when it opened
					// the menu.
					public void onItemClick(AdapterView<?> parent, View v,int position, long id) {  
						switch (position) {                 
						case 0:  		//share 
							String loc_ssid = preferences.getString("loc_ssid","");
							String loc_pwd = preferences.getString("loc_pwd","");
							// Share. Without a saved loc_pwd there is only a toast. When Wi-Fi is
							// off and wu.Is3GConnected() is true it asks first; with Wi-Fi on it
							// joins loc_ssid and shares at once.
							if(loc_pwd.equals("")){
								Toast.makeText(context,R.string.pci, 3).show();
								break;
							}
							WifiUtil wu = new WifiUtil(Scan.this);
							IsShare = false;
												
							// Yes sits in the negative slot and shares; No in the positive slot
							// does nothing.
							if(!wu.getmWifiManager().isWifiEnabled()&&wu.Is3GConnected()){
								new AlertDialog.Builder(context).setTitle(R.string.Prompt).setMessage(R.string.dcharges).setPositiveButton(R.string.no, null)
								.setNegativeButton(R.string.yes,new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int whichButton){
										Intent share = new Intent(Intent.ACTION_SEND);
										share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
										share.setType("image/*");
										startActivity(Intent.createChooser(share, getString(R.string.Sharep)));
									}
								}).show();
							}else if(wu.getmWifiManager().isWifiEnabled()){
								// An FTP session is closed when the device is on a network other
								// than loc_ssid, before joining loc_ssid.
								if(ftp!=null){
									if(wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)){
										try {
											ftp.closeConnect();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								wu.StartScan();
								Map<String, Object> map = wu.wifimap();
								WifiUtil.WifiCipherType type = (WifiUtil.WifiCipherType)map.get(loc_ssid);
								System.out.println("flag->"+remoteMode);
								System.out.println("--"+(wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)));
								System.out.println("--"+(wu.getSSID()==null));
								System.out.println("--"+wu.getSSID());
								if((wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid))||wu.getSSID()==null){
									wu.Connect(loc_ssid, loc_pwd, type);
								}
								IsShare = true;
							} else {    
								Toast.makeText(context,R.string.surecon, Toast.LENGTH_SHORT).show();
							}
								
							if(IsShare){
								Intent share = new Intent(Intent.ACTION_SEND);
								share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
								share.setType("image/*");
								startActivity(Intent.createChooser(share, getString(R.string.Sharep)));
							}	
							break;   
						case 1:    //delete
							AlertDialog ad = new AlertDialog.Builder(Scan.this)
							.setTitle(R.string.Delete)
							.setMessage(file.isFile()?getString(R.string.suredel)+file.getName()+"?":file.getName()+"?")
							.setCancelable(true)
							.setPositiveButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
							})
							.setNegativeButton(getString(R.string.ok),new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// A file loses its tag rows and cache first, and the toast
									// reports file.delete's result. A folder goes through
									// deleteDir and always reports success.
									if(file.isFile()){
										DelTagByFile(file.getPath());
										clearHideFile(file.getName());
										boolean deleted = file.delete();
										MobileMe.performClick();
										Toast.makeText(context, deleted ? R.string.delsuc : R.string.delfail, Toast.LENGTH_SHORT).show();
									}else{      
										deleteDir(file);
										MobileMe.performClick();
										Toast.makeText(context, R.string.delsuc, Toast.LENGTH_SHORT).show();
									}
								}
							}).create();
							ad.show();
							break;  
						// AddTag receives the file and scroll position; request code 0 brings a
						// reload back through onActivityResult.
						case 2://add tag   					        
							Intent tintent = new Intent(Scan.this, AddTag.class);
							Bundle tbundle = new Bundle();
							tbundle.putSerializable("file",file);           
							tbundle.putInt("scrollpos", scrollpos);                
							tintent.putExtras(tbundle);   
							Scan.this.startActivityForResult(tintent,0);  
							break;    
						// Attribute receives the file, with type "0" for local, under request code
						// 1.
						case 3://more information
							Intent intent = new Intent(Scan.this,Attribute.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("file",file);
							bundle.putString("type","0");
							bundle.putInt("scrollpos", scrollpos);
							intent.putExtras(bundle);
							Scan.this.startActivityForResult(intent,1);
							break;  
						}		    		  
					} 
				});
				//expand listview
				viewHolder.imbnMenu.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						// The arrow makes this row's file the menu target, collapses a menu opened
						// before on a different row, and toggles this row's menu.
						file = (File)list.get(position).get("file");	
						if(v_position!=-1&&v_position!=position){
							ImageView iv_tmp = (ImageView)v_tmp.findViewById(R.id.imbn_menu);
							LinearLayout ll_tmp = (LinearLayout) v_tmp.findViewById(R.id.menu1);
							ll_tmp.setVisibility(View.GONE);
							iv_tmp.setImageResource(R.drawable.list_arrow_open_a);
						}
						if (!ll_grid.isShown()) {
							ll_grid.setVisibility(View.VISIBLE);	
							((ImageView)v).setImageResource(R.drawable.list_arrow_open_b);
						} else {
							ll_grid.setVisibility(View.GONE);
							((ImageView)v).setImageResource(R.drawable.list_arrow_open_a);
						}
						// Remembered so the next arrow press or scroll stop can collapse this
						// menu.
						v_position = position;
						v_tmp = vi;
					}
				});
			}else{//listTag.contains(tag)
				
				// Header row showing the date text.
				convertView=inflater.inflate(R.layout.linetag, null);
					
				ViewNormaltag newTagHolder = new ViewNormaltag();
				newTagHolder.itemtag = (TextView)convertView.findViewById(R.id.itemtag);
				newTagHolder.itemtag.setText(tag);
				newTagHolder.itemtag.setTextColor(Color.BLACK);
				convertView.setTag(newTagHolder);
			}
			return convertView;
		}
	}

	/* CursorAdapter */
	class NormalCursorAdapter extends CursorAdapter{
		private LayoutInflater mInflater;  
		private Context mContext;
		public NormalCursorAdapter(Context context, Cursor c){
			super(context, c);
			mContext = context;
			mInflater = LayoutInflater.from(context);  
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint){
			Cursor c = null;
			// Serves CursorAdapter filtering: a non-null constraint becomes a prefix LIKE on tag
			// against the db field. A null constraint yields no cursor.
			if(constraint != null){
				String mSelection = "tag" + " like ?";
				c = db.query("tag_info", new String[] {"_id","tag","filename","filepath"}, mSelection, new String[] {constraint.toString() + "%"}, null, null, null);
			}
			return c;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor){
			// With the "tag as _id" queries, column 0 is the tag. It is also stored as the view's
			// tag, for searchtaglistener.
			TextView tagname = (TextView) view.findViewById(R.id.tagname);
			tagname.setText(cursor.getString(0));
			view.setTag(cursor.getString(0));
		}                               
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {                                                
			// Rows inflate from R.layout.taglist into parent without being attached; bindView
			// fills them.
			return mInflater.inflate(R.layout.taglist, parent, false);
		}          
	}
	/* End CursorAdapter */
	static class ViewNormalList {
		/********* normal mode *************/
		ImageView icon;//file type icon
		ImageView img_icon;//show or hide icon
		TextView fileName;//file name
		TextView fileTime;//file time
		TextView fileSize;//file size
		ImageView imbnMenu;//menu button
		ImageView imgtag;//tag
	}
	static class ViewNormaltag {
		/********* normal mode *************/
		TextView itemtag;//tag name
	}

	private static boolean isInside(File dir, File target) {
		try {
			// Same canonical prefix test as isInsideDir, but an IOException returns false instead
			// of propagating.
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	class RemoteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> flist = new ArrayList<Map<String, Object>>();
		private Bitmap icon1;
		private Bitmap icon2;

		public RemoteAdapter(Context context, List<Map<String, Object>> li) {
			// Keeps the given rows; the folder and file bitmaps are decoded once per adapter.
			flist = li;
			inflater = LayoutInflater.from(context);
			icon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
			icon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.file);
		}

		public int getCount() {
			return flist.size();
		}

		public Object getItem(int position) {
			return flist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean isEnabled(int position) {
			HashMap<String, Object> hm = (HashMap<String, Object>) getItem(position);
			String tag = (String) hm.get("Tag");
			// Header rows are those whose "Tag" is in flistTag, which getView refreshes.
			if (flistTag.contains(tag)) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		private class ViewHolder {
			private TextView fileName;
			private TextView fileTime;
			private TextView fileSize;
			private ImageView icon;
			private ImageView img_icon;
			private ImageView imbnMenu;
		}
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// flistTag is reloaded from ftp for every row.
			flistTag = ftp.getFlistTag();

			HashMap<String, Object> hm = (HashMap<String, Object>) getItem(position);
			String tag = (String) hm.get("Tag");
			// File and folder rows get an item menu; header rows show their date.
			if (!flistTag.contains(tag)) {
				final View vv = inflater.inflate(R.layout.line, null);

				final LinearLayout ll_fgrid = (LinearLayout) vv.findViewById(R.id.menu1);

				ll_fgrid.setBackgroundResource(R.drawable.listing_bg_open);
				ll_fgrid.setVisibility(View.GONE);

				final ViewHolder holder = new ViewHolder();

				holder.icon = (ImageView) vv.findViewById(R.id.icon);
				holder.img_icon = (ImageView) vv.findViewById(R.id.img_icon);
				holder.fileName = (TextView) vv.findViewById(R.id.file_name);
				holder.fileTime = (TextView) vv.findViewById(R.id.file_time);
				holder.fileSize = (TextView) vv.findViewById(R.id.file_size);
				holder.imbnMenu = (ImageView) vv.findViewById(R.id.imbn_menu);
				vv.setTag(holder);

				holder.fileName.setText((String) flist.get(position).get("fileName"));

				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
				holder.icon.setTag(this);
				// ffile is a single shared field that every row build overwrites. The menu actions
				// below set it again to their row when the arrow or an item is clicked.
				ffile = (FTPFile) flist.get(position).get("file");
				// row is captured so the menu cells can reread this row's entry later, when ffile
				// may belong to another row.
				final int row = position;
				if (ffile != null) {
					final String type = ffile.getName().toLowerCase()
							.substring(ffile.getName().lastIndexOf(".") + 1);
					final File f = new File(getString(R.string.ftp_tmp));
					if (!f.exists())
						f.mkdirs();

					if (!ffile.isDirectory()) {

						// When not scrolling, each file row starts its own worker and shows dialog
						// 2; the first worker to finish sends message 2 and closes it.
						if (!(mBusy)) {
							showDialog(2);

							// Fetch the remote file into the temp folder and build its thumbnail off the UI thread
							new Thread(new Runnable() {
								// The worker copies ffile when it is created, because the field
								// changes as soon as the next row is built.
								final FTPFile ftfile = ffile;

								public void run() {
									if (type.equals("jpg") || type.equals("png") || type.equals("bmp")
											|| type.equals("gif") || type.equals("jpeg")||type.equals("pdf")) {
										File efile = new File(f.getPath() + "/"
												+ ftfile.getName());
										File rfile = new File(f.getPath() + "/."
												+ ftfile.getName());
										// A name that resolves outside ftp_tmp closes the dialog
										// and stops without touching the icon.
										if (!isInside(f, efile) || !isInside(f, rfile)) {
											handler.sendEmptyMessage(2);
											return;
										}
										File real = null;
										try {

											// Local copy: with neither, download into the dot
											// copy. With only the plain copy and a different
											// length, download into the dot copy and clear its
											// cache; a throwing download there leaves real null.
											// With a matching length, use the plain copy; in every
											// other case, the dot copy.
											if ((!efile.exists()) && (!rfile.exists())) {
												try {
													ftp.javadownload(rfile, ftfile);
												} catch (Exception e) {
													e.printStackTrace();
												}
												real = rfile;
											} else if (efile.exists() && !rfile.exists()) {
												if (efile.length() != ftfile.getSize()) {
													try {
														ftp.javadownload(rfile,ftfile);
														real = rfile;
														clearHideFile(ftfile.getName());
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													real = efile;
												}

											} else if (!efile.exists() && rfile.exists()) {
												real = rfile;
											} else {
												real = rfile;
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

										if (real != null
												&& getMIMEType(real).equals("image/*")) {
											Bitmap bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30.0F), Util.dip2px(context, 45.0F));
											System.out.println("RemoteAdapter-bmap->"+bmap);
											System.out.println(position+"\t@$-"+efile.getName());
											// An undecodable dot copy is deleted and downloaded
											// once more before a second decode.
											if(bmap==null&&real.getName().startsWith(".")){
												System.out.println("#重新下载文件->"+real.getName()+"生成缩略图!");
												real.delete();
												try {
													ftp.javadownload(rfile, ftfile);
													real=rfile;
												} catch (Exception e) {
													e.printStackTrace();
												}
												bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30.0F), Util.dip2px(context, 45.0F));
											}
											
											final Bitmap hbtmp = bmap;
											SRefs.add(new SoftReference<Bitmap>(bmap));
											holder.icon.post(new Runnable() {
												public void run() {
													holder.icon.setImageBitmap(hbtmp);
													holder.icon.setTag(null);
													SRefs.add(new SoftReference<Bitmap>(hbtmp));
												}
											});
										}else if((real != null )
												&& getMIMEType(real).equals("application/pdf")){
											Bitmap bmap = null;
											// PDF thumbnail beside the chosen copy: .a.pdf gives
											// .thumb.a.jpg, the name clearHideFile removes.
											String pf = real.getParent()+"/.thumb"+real.getName().substring(0, real.getName().lastIndexOf("."))+".jpg";
											File ftile = new File(pf);
											if(!ftile.exists()){
												String rstr = Util.PDF2JPG(real.getPath());
												if(rstr!=null){
													 bmap = Util.getImageThumbnails(rstr,Util.dip2px(context, 30.0F),Util.dip2px(context, 45.0F));
												}else{
													// When the first Util.PDF2JPG gives null it is
													// called once more; a second null posts the file
													// icon.
													String path =Util.PDF2JPG(real.getPath());
													if(path!=null){
														bmap= Util.getImageThumbnails(path,Util.dip2px(context, 30.0F),Util.dip2px(context, 45.0F));
														SRefs.add(new SoftReference<Bitmap>(bmap));
													}else{
														holder.icon.post(new Runnable() {
															public void run() {
																holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
																holder.icon.setTag(null);
															}
														});
													}
												}
												System.out.println("RemoteAdapter--bmap->"+bmap);
												System.out.println(position+"\t@$--"+efile.getName());
											}else{
												 bmap = Util.getImageThumbnails(pf, Util.dip2px(context, 30.0F), Util.dip2px(context, 45.0F));
												 SRefs.add(new SoftReference<Bitmap>(bmap));
												 System.out.println("pf->>"+pf);
											}
											if(bmap!=null){
												final Bitmap hbtmp = bmap;
												holder.icon.post(new Runnable() {
													public void run() {
														holder.icon.setImageBitmap(hbtmp);
														holder.icon.setTag(null);
														SRefs.add(new SoftReference<Bitmap>(hbtmp));
													}
												});
											}
									
										}else{
											// Views change on the UI thread only.
											holder.icon.post(new Runnable() {
												public void run() {
													holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
													// The tag becomes this Runnable, which is non-null,
													// so the row still counts as a placeholder.
													holder.icon.setTag(this);
												}
											});
										}

									}

									// Sent once per worker, whatever the outcome.
									handler.sendEmptyMessage(2);
								}
							}).start();

						}
						// Badges and details are set right away in getView, independent of the
						// worker.
						if (type.equals("jpg") || type.equals("jpeg")) {
							holder.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_jpg));
						} else if (type.equals("pdf")) {
							holder.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pdf));
						}
						holder.fileSize.setText(Util.getFormatSize(ffile.getSize()));
						Date date = new Date(ffile.getTimestamp().getTime().getTime());
						holder.fileTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(date) + "   | ");
					} else {
						holder.icon.setImageBitmap(icon1);
						holder.fileSize.setText("");
						holder.fileTime.setText("");
					}
				}

				GridView fgrid = (GridView) vv.findViewById(R.id.menuGridChange);

				// One column per entry of ftitle, stretched to fill the row.
				fgrid.setNumColumns(ftitle.length);

				fgrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				ArrayList<HashMap<String, Object>> fdata = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < ftitle.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemImage", fresArray[i]);
					map.put("itemText", ftitle[i]);
					fdata.add(map);
				}

				SimpleAdapter fsimperAdapter = new SimpleAdapter(Scan.this, fdata,
						R.layout.item_menu, new String[] { "itemImage",
								"itemText" }, new int[] { R.id.item_image,
								R.id.item_text });

				fgrid.setAdapter(fsimperAdapter);
				fgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Rereads this row's entry into ffile, because other rows have overwritten
						// the field since this one was built.
						ffile = (FTPFile) flist.get(row).get("file");
						switch (position) {
						case 0:
							File f = new File(getString(R.string.ftp_tmp));

							try {
								String name = ffile.getName();
								final File lf = new File(f.getPath() + "/" + name);
								File rf = new File(f.getPath() + "/." + name);
								// A name that resolves outside ftp_tmp throws; the catch below
								// prints it and nothing is saved.
								if (!isInside(f, lf) || !isInside(f, rf)) {
									throw new IOException("Invalid file name: " + name);
								}
								// Same save rules as the FTP grid built in onCreate. With a plain
								// copy alone, autoRenameIfExist decides; a dot copy alone is
								// renamed; with neither or both, a worker downloads under dialog
								// 4.
								if (lf.exists() && !rf.exists()) {
									if (ftp.autoRenameIfExist(lf, ffile.getSize())) {
										try {
											ftp.javadownload(lf, ffile);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										Toast.makeText(context, R.string.fexists,
												Toast.LENGTH_SHORT).show();
									}
								} else if (!lf.exists() && rf.exists()) {
									rf.renameTo(lf);
									Toast.makeText(context, R.string.fsaved,
											Toast.LENGTH_SHORT).show();
								} else {
									
									if (!f.exists())
										f.mkdirs();
									// The worker sends message 4 after a good download and 0
									// otherwise. When autoRenameIfExist returns false, it
									// dismisses dialog 4 and shows R.string.fexists on the UI
									// thread.
									showDialog(4);
									new Thread(new Runnable() {
										public void run() {
											try {
												if (ftp.autoRenameIfExist(lf,
														ffile.getSize()) == true) {
													long start = System
															.currentTimeMillis();
													boolean rflag = ftp
															.javadownload(lf,
																	ffile);
													long end = System
															.currentTimeMillis();
													System.out.println("测试javadownload->"+(end-start));
													if (rflag)
														handler.sendEmptyMessage(4);
													else
														handler.sendEmptyMessage(0);
												} else {
													dismissDialog(4);
													// A toast needs the UI thread.
													runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(context, R.string.fexists, Toast.LENGTH_LONG).show();
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						case 1:
							AlertDialog ad = new AlertDialog.Builder(Scan.this)
									.setTitle(R.string.Delete)
									.setMessage(
											getString(R.string.suredel)
													+ ffile.getName() + "?")
									.setCancelable(true)
									.setPositiveButton(getString(R.string.Cancel),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											
										}
									})
									.setNegativeButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

											try {
												String path = ftp
														.getWorkingDirectory()
														+ "/" + ffile.getName();
												// Deletes WORKDIR/NAME on the server, clears the
												// local cache for that name whatever the result, and
												// reloads the remote listing.
												boolean flag = ftp
														.delFtpFile(path);

												clearHideFile(ffile.getName());

												if (flag)
													Toast.makeText(
															context,
															R.string.delsuc,
															Toast.LENGTH_SHORT)
															.show();
												else
													Toast.makeText(
															context,
															R.string.delfail,
															Toast.LENGTH_SHORT)
															.show();
												skyWiFi.performClick();

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).create();
							ad.show();
							break;
						case 2:
							// Attribute receives the FTPFile, with type "1" for remote, under
							// request code 1.
							Intent intent = new Intent(Scan.this, Attribute.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("file", ffile);
							bundle.putString("type", "1");
							bundle.putInt("scrollpos", scrollpos);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);

							break;
						}

					}
				});
				holder.imbnMenu.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Makes this row's entry current, collapses another row's open menu and
						// toggles this one, as in NormalModeAdapter.
						ffile = (FTPFile) flist.get(position).get("file");

						if ((v_position != -1) && (v_position != position)) {
							ImageView iv_tmp = (ImageView) v_tmp.findViewById(R.id.imbn_menu);
							LinearLayout ll_tmp = (LinearLayout) v_tmp.findViewById(R.id.menu1);
							ll_tmp.setVisibility(View.GONE);
							iv_tmp.setImageResource(R.drawable.list_arrow_open_a);
						}
						if (!ll_fgrid.isShown()) {
							ll_fgrid.setVisibility(View.VISIBLE);
							((ImageView) v).setImageResource(R.drawable.list_arrow_open_b);
						} else {
							ll_fgrid.setVisibility(View.GONE);
							((ImageView) v).setImageResource(R.drawable.list_arrow_open_a);
						}

						v_position = position;
						v_tmp = vv;
					}
				});

				return vv;
			} else {
				// Header row with the date text; its view tag is the date.
				View vvv = inflater.inflate(R.layout.linetag, null);
				TextView itemtag = (TextView) vvv.findViewById(R.id.itemtag);
				itemtag.setText(tag);
				itemtag.setTextColor(Color.BLACK);
				vvv.setTag(tag);
				return vvv;
			}
		}
	}
}
