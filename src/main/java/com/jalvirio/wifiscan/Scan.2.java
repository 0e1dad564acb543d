package com.jalvirio.wifiscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirio.drag.DragList;
import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;
import com.jalvirio.scan.util.WifiUtil;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.simonvt.menudrawer.MenuDrawer;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Lists files from the local folder named by R.string.ftp_tmp and from an FTP server reached over
 * Wi-Fi. flag selects which listing is active and sflag marks select mode.
 */
public class Scan extends ListActivity implements AbsListView.OnScrollListener,
View.OnClickListener{
	File[] currentFiles;
	private File file;
	private FTPFile ffile;
	private List<Map<String, Object>> remoteFile;
	private Context context;
	private FTP ftp;
	private Button skyWiFi;
	private Button MobileMe;
	private View view;
	private View tools;
	private View footertoolview;
	private View ffootertoolview;
	private View fview;
	File root ;
	File currentParent;
	private Button SwitchBn;
	private ImageButton SortBn;
	/**
	 * 0 while the local listing is active, 1 while the FTP listing is active.
	 */
	private int flag = 0;
	/**
	 * 1 while multi-select mode is on, 0 otherwise.
	 */
	private int sflag = 0;
	private PopupWindow pw = null;
	private PopupWindow pwtool = null;
	private PopupWindow fpwtool = null;
	private PopupWindow fpw = null;
	private PopupWindow pwtools = null;
	private LinearLayout ll_conn;
	private LinearLayout ll_select;
	private LinearLayout ll_wifi;
	private TextView tv_select;
	private int[] resArray = new int[] {R.drawable.icon_share,R.drawable.icon_delete,R.drawable.icon_tag,R.drawable.icon_info};
	private String[] title = null;
	private int[] fresArray = new int[] {R.drawable.icon_savetolibrary,R.drawable.icon_delete,R.drawable.icon_info};
	private String[] ftitle = null;
	private boolean mBusy = false;
	/**
	 * 1 sorts by date, 2 by size.
	 */
	private int sort = 1;
	/**
	 * 0 shows all files, 1 only PDFs, 2 only JPEGs.
	 */
	private int filter = 0; 
	private AutoCompleteTextView actv;
	SQLiteDatabase db;
	private ImageView bn_home;
	private ArrayList<String> locpiclist;
	private ArrayList<String> ftppiclist;
	private ArrayList<String> ftppicsize;
	private ArrayList<String> ftppictime;
	private int[] selectedItemIndexes;
	private int[] fselectedItemIndexes;
	private int size;
	private int fsize;
	List<Map<String,Object>> list;
	ListView listView;
	private ListView listMain;
	Activity mActivity;
	CheckModeAdapter checkmode;
	MultipleRemoteAdapter multipleremote;
	NormalModeAdapter normalmode;
	private String currentPath;
	private ProgressDialog dialog1;
	private SharedPreferences preferences;
	private int scrollpos;
	private MenuDrawer mMenuDrawer;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	private boolean IsShare = false;
	private AdapterView.OnItemClickListener listener =  new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// flag 0 means the local folder listing is shown; flag 1 means the FTP listing is
			// shown.
			if(flag == 0){
						HashMap<String, Object> chm =(HashMap<String, Object>) parent.getItemAtPosition(position);
						File cfile = (File) chm.get("file");
						if (null != cfile && cfile.isFile()){
									// The extension match is case-insensitive. Images open in
									// GalleryShow with the local image list and type "0".
									if (cfile.getName().toLowerCase().endsWith(".jpg") || cfile.getName().toLowerCase().endsWith(".jpeg") || cfile.getName().toLowerCase().endsWith(".png") || cfile.getName().toLowerCase().endsWith(".bmp") || cfile.getName().toLowerCase().endsWith(".gif")) {
										Intent intent = new Intent(Scan.this, GalleryShow.class);
										Bundle bundle = new Bundle();
										bundle.putStringArrayList("locpiclist", locpiclist);
										bundle.putString("img", cfile.getName());
										bundle.putString("type", "0");
										bundle.putInt("scrollpos", scrollpos);
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, 0);
									} 
									else if (cfile.getName().toLowerCase().endsWith(".pdf")) {
										// The second argument "0" marks a local file; the remote
										// branch passes "1".
										new GetPDFDataTask().execute(cfile.getName(),"0");
									} 
									else {
										openFile(cfile);
									}
						}else{
							// Indexes currentFiles by the row position rather than using the file
							// stored in the row. The adapter rows must therefore stay in the same
							// order as currentFiles.
							File[] tmp =currentFiles[position].listFiles(new filefilter());
							// listFiles returns null when the path cannot be read or is not a
							// directory. An empty folder gives an empty array. In both cases the
							// view stays on the current folder.
							if (tmp == null||tmp.length == 0) {
								Toast.makeText(Scan.this,  
										"当前路径不可访问或该路径下没有文件", 
										20000).show();
							} else {
								// currentParent changes only for a non-empty folder. The sort and
								// filter buttons re-list currentParent, so they act on the folder
								// the user is viewing.
								currentParent = currentFiles[position];
								currentFiles = tmp;
								list = inflateListView(currentFiles,sort);
								normalmode = new NormalModeAdapter(list);
								listView.setAdapter(normalmode);
								System.out.println("--listener9");
								// Re-attached after every new adapter because the tag search
								// replaces the click listener with searchtaglistener.
								listView.setOnItemClickListener(listener);
							}
						}
			}else{
				ffile = (FTPFile)remoteFile.get(position).get("file");
				if (ffile.isFile()){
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
							flag=0;
						}else{
							ffile = (FTPFile)remoteFile.get(position).get("file");
							File trf = tmpFile(f, "", ffile.getName());
							File tef = tmpFile(f, ".", ffile.getName());
							// Either cached copy (plain or dot-prefixed) is checked against the
							// remote size. A match opens the local copy without asking to
							// download.
							if(ftp.IsExist(trf,ffile.getSize())||ftp.IsExist(tef,ffile.getSize())){
								if(ffile.getName().toLowerCase().endsWith(".pdf")){
									new GetPDFDataTask().execute(ffile.getName(),"1");
								}else{
									File lf = tmpFile(f, "", ffile.getName());
									// The plain copy is preferred; the dot-prefixed copy is the
									// fallback.
									openFile(lf.exists() ? lf : tmpFile(f, ".", ffile.getName()));
								}
							}else{
								// The buttons are placed in swapped slots. The positive button
								// carries "Cancel" and does nothing; the download starts only from
								// the negative button labelled "ok".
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
											// Dialog 4 is the wait dialog. The worker thread sends
											// message 4 on success and 0 on failure.
											showDialog(4);
											new Thread(new Runnable() {
												public void run() {
													// Re-read at run time because ffile is a shared
													// field that other taps can change.
													ffile = (FTPFile)remoteFile.get(position).get("file");
													File rf = tmpFile(f, "", ffile.getName());
													// This local shadows the field flag and starts true.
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
													if(flag){
														handler.sendEmptyMessage(4);
														if(ffile.getName().toLowerCase().endsWith(".pdf")){
															new GetPDFDataTask().execute(ffile.getName(),"1");
														}else{
															openFile(tmpFile(f, "", ffile.getName()));
														}
													}else{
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
					List<Map<String, Object>> tmp = null;
					try {
						// In /DCIM/100MEDIA the new path is kept relative (name + "/"). Anywhere
						// else it is built from the working directory. changeWorkingDirectory
						// below then resolves it the same way.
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
					// An empty or failed listing only shows a toast. The adapter and working
					// directory stay unchanged.
					if (tmp == null||tmp.size()==0) {
						Toast.makeText(Scan.this, 
								"The current path is not accessible or the path no file!", 
								20000).show();
					} else {
						RemoteAdapter adapter = new RemoteAdapter(context, tmp);
						listMain.setAdapter(adapter);
						try {
							// The FTP working directory moves only after a non-empty listing.
							// Delete and download build their paths from getWorkingDirectory(), so
							// it must match the folder that is shown.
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
	private AdapterView.OnItemClickListener searchtaglistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// The row view's tag holds the tag text. The list becomes the files carrying that tag.
			list = getListByTag(view.getTag().toString());
			normalmode = new NormalModeAdapter(list);
			listView.setAdapter(normalmode);
			System.out.println("--listener8");
			listView.setOnItemClickListener(listener);
		}
	};
	/**
	 * Builds the cache path for a remote name inside dir. new File(name).getName() keeps only the
	 * last path component, so dir "/x", prefix "." and name "a/b.jpg" give "/x/.b.jpg". Prefix ""
	 * gives the plain copy and "." gives the dot-prefixed copy; callers treat these as two
	 * separate local copies of the same remote file.
	 */
	private static File tmpFile(File dir, String prefix, String name) {
		return new File(dir, prefix + new File(name).getName());
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		// The theme must be set before super.onCreate and before any content view is created, or
		// it is not applied to this window.
		setTheme(R.style.Theme_1);
		super.onCreate(savedInstanceState);   
		context = this;
		preferences = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
		mActivity = this;
		root = new File (getString(R.string.ftp_tmp));
		if(!root.exists()){
			root.mkdirs();
		}
			mMenuDrawer = MenuDrawer.attach(this, 1);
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
			findViewById(R.id.item_dashboard).setOnClickListener(this);
			findViewById(R.id.item_file).setOnClickListener(this);
			findViewById(R.id.item_tag).setOnClickListener(this);
			findViewById(R.id.item_setting).setOnClickListener(this);
			findViewById(R.id.item_info).setOnClickListener(this);
			powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);  
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "spower Lock"); 
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.menu, null);
			GridView grid1 = (GridView) view.findViewById(R.id.menuGridChange);
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	        // resArray and title are parallel arrays, so index i must name the same action in
	        // both. Both have 4 entries; fresArray and ftitle have 3.
	        for (int i = 0; i < title.length; i++) {
	            HashMap<String, Object> map = new HashMap<String, Object>();
	            map.put("itemImage", resArray[i]);
	            map.put("itemText", title[i]);
	            data.add(map);
	        }
	        SimpleAdapter simperAdapter = new SimpleAdapter(this, data, R.layout.item_menu, new String[]{"itemImage", "itemText"}, new int[]{R.id.item_image, R.id.item_text});
	        grid1.setAdapter(simperAdapter);
	        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					// Positions follow the order of title: 0 share, 1 delete, 2 add tag, 3 detail.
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
							// An open FTP session is closed before switching to the loc_ssid
							// network for sharing.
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
							System.out.println("flag->"+flag);
							System.out.println("--"+(wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)));
							System.out.println("--"+(wu.getSSID()==null));
							System.out.println("--"+wu.getSSID());
							// Connects only when the device is on a different network or reports
							// no SSID. The same rule is used at every loc_ssid and rem_ssid
							// connect.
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
										// Clicking MobileMe is used as the local refresh. It
										// resets sort to 1 and filter to 0, leaves select mode and
										// re-lists root.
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
            fview = inflater.inflate(R.layout.menu, null);
            GridView fgrid = (GridView) fview.findViewById(R.id.menuGridChange);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // 80 dp converted to pixels: a density of 1.5 gives 120 px.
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
					// Positions follow the order of ftitle: 0 save, 1 delete, 2 detail.
					switch(position){
						case 0:
							File f = new File(getString(R.string.ftp_tmp));
							try {
								String name = ffile.getName();
								File lf = tmpFile(f, "", name);
								File rf = tmpFile(f, ".", name);
								// Three cache states. Only the plain copy exists: download again
								// only when autoRenameIfExist allows it. Only the dot copy exists:
								// rename it to the plain name instead of downloading. Neither or
								// both exist: download into the plain name.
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
													Toast.makeText(context,R.string.fexists,Toast.LENGTH_LONG).show();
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
										// The remote path is the current working directory plus
										// the file name.
										String path = ftp.getWorkingDirectory()+"/"+ffile.getName();
										boolean flag = ftp.delFtpFile(path);
										if(flag){
											Toast.makeText(context,getString(R.string.delsuc),Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(context,getString(R.string.delfail),Toast.LENGTH_SHORT).show();
										}
										// Clicking skyWiFi is used as the remote refresh. It
										// reconnects if needed and reloads the FTP listing.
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
							// type "1" tells Attribute the file is remote; the local menu passes
							// "0".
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
	        Intent intent= getIntent();  
	        Bundle bundle= intent.getExtras();
	        if(bundle!=null){
	        	String type = bundle.getString("type");
	        	System.out.println("gallery-->>"+type);
	        	if(type.equals("1")){
	        		// Delayed for the same reason as the MobileMe post below: skyWiFi's listener
	        		// is attached later in onCreate. The 500 ms also gives the local listing time
	        		// to appear first. bundle.getString("type") is dereferenced without a null
	        		// check, so any caller that passes extras must include "type".
	        		skyWiFi.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					skyWiFi.performClick();
	    				}
	    			}, 500);
	        	}
	        }
			listView = this.getListView();
			//添加一个LinearLayout作为脚部。
			LinearLayout layout1 = new LinearLayout(this);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout loadingLayout =new LinearLayout(this);  
			loadingLayout.addView(layout1, LayoutParams.WRAP_CONTENT, 600);
			loadingLayout.setGravity(Gravity.CENTER);
			// Adds 600 px of blank, non-selectable space below the last row. On older platforms a
			// footer must be added before setAdapter, which is why this comes before the listing
			// below. With no header, data row positions are unchanged.
			listView.addFooterView(loadingLayout,null,false);
			if(root.exists()){  	   
		    	   currentParent = root;
		    	   currentFiles =root.listFiles(new filefilter());
		    	   list = inflateListView(currentFiles,sort);
		    	   normalmode = new NormalModeAdapter(list);
				   listView.setAdapter(normalmode);
				   listView.setOnItemClickListener(listener);
				   listView.setOnScrollListener(this);
				   System.out.println("防空白");
		    	   // Posted rather than called directly. MobileMe's click listener is only
		    	   // attached further down in onCreate, so this click must wait until onCreate has
		    	   // returned.
		    	   MobileMe.post(new Runnable() {
						@Override
						public void run() {
							MobileMe.performClick();
						}
					});
			}
		    LinearLayout ll_hide = (LinearLayout) this.findViewById(R.id.ll_hide);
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
            skyWiFi.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
			    	// The remote view opens only with an SD card present and a saved rem_ssid.
			    	// With no rem_ssid the click does nothing.
			    	String tssid = preferences.getString("rem_ssid", "");  
					boolean existSDcard = Util.ExistSDCard();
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
							    // Each switch to the remote view starts with date sort and no
							    // filter.
							    sort = 1;
							    filter = 0;
							    // ftp must be non-null after loginConfig(), because ftp.connect()
							    // is called below without a check.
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
								// An FTP connection is tried first. Joining rem_ssid is attempted
								// only when that connection fails.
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
								if(wu.getSSID()!=null){
									tv_wifi.setText(getString(R.string.wifi)+" : "+wu.getSSID());
								}
								System.out.println("#ftp.isWifiEnabled->"+FTP.isWifiEnabled(Scan.this));
								if(FTP.isWifiEnabled(Scan.this)){
									String ssid = new WifiUtil(Scan.this).getSSID();
									int count = 0;
									// Polls the SSID until it equals rem_ssid. The count limit of
									// 300 guarantees the loop ends even if the network never comes
									// up.
									while((ssid == null||!ssid.equals(rem_ssid))&&count<300){
										count++;
										ssid= new WifiUtil(Scan.this).getSSID();
										System.out.println("tssid->"+(ssid == null?count:ssid));
									}
								    try {
										// Gives the connection 3 seconds more when the FTP client
										// is not yet connected, before the remote listing is
										// loaded.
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
									
									// Switches click handling and the sort and filter buttons to
									// remote mode.
									flag = 1;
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
					actv.clearFocus();
					// Focus is cleared and the keyboard hidden before the search field is shown
					// again for the local list.
					Util.HideKeyBoard(Scan.this,actv.getWindowToken());
					flag = 0;
					sflag = 0;
					actv.setVisibility(View.VISIBLE);
					SortBn.setVisibility(View.VISIBLE);
					SwitchBn.setVisibility(View.VISIBLE);
			        SwitchBn.setEnabled(true);
			        SortBn.setEnabled(true);
			        MobileMe.setBackgroundResource(R.drawable.mobileme_b);
			        skyWiFi.setBackgroundResource(R.drawable.skywifi_a);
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
	          SortBn.setOnClickListener(new View.OnClickListener(){
			    	public void onClick(View v) {
			    		// Local mode hides with INVISIBLE, which keeps the space; remote mode uses
			    		// GONE.
			    		if(flag == 0){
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
				    	pwtools = new PopupWindow(tools,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);  
				    	pwtools.showAsDropDown(MobileMe);
				    	final Button imbn_date = (Button) tools.findViewById(R.id.imbn_date);
				    	final Button imbn_size = (Button) tools.findViewById(R.id.imbn_size);
				    	final Button imbn_all = (Button) tools.findViewById(R.id.imbn_all);
				    	final Button imbn_pdf = (Button) tools.findViewById(R.id.imbn_pdf);
				    	final Button imbn_jpg = (Button) tools.findViewById(R.id.imbn_jpg);
				    	ImageButton imbn_close = (ImageButton) tools.findViewById(R.id.imbn_close); 
						
						// Date and size sort are offered only for the local listing. In remote
						// mode they become INVISIBLE so the filter buttons keep their positions.
						if(flag==0){
						   imbn_date.setVisibility(View.VISIBLE);
						   imbn_size.setVisibility(View.VISIBLE);
						}else{
						   imbn_date.setVisibility(View.INVISIBLE);
						   imbn_size.setVisibility(View.INVISIBLE);
						}
				    	imbn_date.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								imbn_size.setBackgroundResource(R.drawable.button_toggle_right_a);
								imbn_date.setBackgroundResource(R.drawable.button_toggle_left_b);
								// sort 1 is by date and 2 is by size. Only the local list is
								// re-sorted here; in remote mode the value waits for the next
								// loadRemoteView.
								sort = 1;
								if(flag ==0){
								    	        // filter 0 lists everything, 1 only PDFs, 2 only
								    	        // JPEGs.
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
							    if(flag ==0){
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
				    	imbn_all.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								imbn_all.setBackgroundResource(R.drawable.button_toggle_left_b);
								imbn_pdf.setBackgroundResource(R.drawable.button_toggle_middle_a);
								imbn_jpg.setBackgroundResource(R.drawable.button_toggle_right_a);
								filter = 0;
								if(flag==0){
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
							    	// In remote mode the filter is applied by reloading the FTP
							    	// listing.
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
				    				if(flag==0){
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
					    			if(flag==0){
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
						    imbn_close.setOnClickListener(new View.OnClickListener(){
						    	public void onClick(View v) {
					    			// Closing resets sort and filter but does not re-list, so the
					    			// current listing stays as it is until the next load.
					    			sort = 1;
					    			filter = 0;
					    			pwtools.dismiss();
					    			if(flag==0){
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
          SwitchBn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				actv.setVisibility(View.GONE);
				// Enters select mode (sflag 1). MobileMe, skyWiFi, SwitchBn and SortBn stay
				// disabled until cancel, delete or combine turns them back on.
				mBusy = false;
				SwitchBn.setEnabled(false);
				SortBn.setEnabled(false);
				MobileMe.setEnabled(false);
				skyWiFi.setEnabled(false);
				SwitchBn.setBackgroundResource(R.drawable.button_b);
				sflag = 1;
				tv_select.setText(R.string.sfile0);
				if(flag == 0){
				    ll_select.setVisibility(View.VISIBLE);
					listView = getListView();
					checkmode = new CheckModeAdapter();
					listView.setAdapter(checkmode);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
						  // In select mode a tap toggles the row's checkbox instead of opening it.
						  checkmode.toggle(position);
						}});
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					LayoutInflater inflater = LayoutInflater.from(context);
					footertoolview = inflater.inflate(R.layout.footertool, null); 
					pwtool = new PopupWindow(footertoolview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					pwtool.setFocusable(false);
					pwtool.setOutsideTouchable(true);
					pwtool.showAtLocation(inflater.inflate(R.layout.file, null), Gravity.BOTTOM, 0, 0);
					Button bn_Share = (Button) footertoolview.findViewById(R.id.bn_share);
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
								    	  IsShare = true;
								      }
								    })
								    .show();
								}else if(wu.getmWifiManager().isWifiEnabled()){
									System.out.println("share-->>wifi");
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
									System.out.println("flag->"+flag);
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
									ArrayList<Uri> uris = new ArrayList<Uri>();
				                	selectedItemIndexes = checkmode.getSelectedItemIndexes();
				                    size = selectedItemIndexes.length;
				                    String mimeType = "*/*";
								    if(size == 0){
								    	Toast.makeText(context,R.string.pselect,Toast.LENGTH_SHORT).show();
								    }else{
								    for(int i = 0;i<size;i++){		    
								    // Rows without a "file" entry are skipped, so uris can be
								    // shorter than the selection.
								    if(list.get(selectedItemIndexes[i]).get("file")!=null){
								    File file = (File) list.get(selectedItemIndexes[i]).get("file");
								    mimeType = getMIMEType(file);
									Uri u = Uri.fromFile(file);
									uris.add(u);
								    }
								 }
						        boolean multiple = false;
						        // More than one file is sent with ACTION_SEND_MULTIPLE and a
						        // generic type. A single file uses ACTION_SEND with its own MIME
						        // type. mimeType keeps the type of the last file in the loop.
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
									// The confirmation count uses "fileName", while the delete
									// loop below acts on rows whose "file" is set.
									if(list.get(selectedItemIndexes[i]).get("fileName")!=null){
							        count = count + 1;
									}
								}
						        confirmDeletionDialog.setTitle(getString(R.string.Delete));
						        confirmDeletionDialog.setMessage(getString(R.string.suredel)+count+getString(R.string.documents)+"?");
								confirmDeletionDialog.setPositiveButton(getString(R.string.Cancel),
									null);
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
								  MobileMe.performClick();
								  SwitchBn.setBackgroundResource(R.drawable.button_a);
								  Toast.makeText(context,R.string.delsuc,Toast.LENGTH_SHORT).show();
								}
			                   });	
						        confirmDeletionDialog.create().show();
						   }else{
							  Toast.makeText(mActivity, R.string.nodel,Toast.LENGTH_SHORT).show();
						   }
							// MobileMe and skyWiFi are re-enabled as soon as the dialog is shown,
							// before the user answers it.
							MobileMe.setEnabled(true);
							skyWiFi.setEnabled(true);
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
									// The toolbar is dismissed before DragList starts so it does
									// not stay over the next screen.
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
					    bn_sall.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
							boolean[] itemstatus = checkmode.getItemStatus();
							// Select-all marks only the rows the adapter reports as enabled.
							// itemstatus must hold at least list.size() entries.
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
			   					    // Cancel leaves select mode through the same MobileMe refresh
			   					    // as the other actions.
			   					    ll_select.setVisibility(View.GONE);
			   					}});
					}else{
						ll_wifi.setVisibility(View.GONE);
						ll_select.setVisibility(View.VISIBLE);
						listView = getListView();
						multipleremote = new MultipleRemoteAdapter(Scan.this, remoteFile);
						listView.setAdapter(multipleremote);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
							  multipleremote.toggle(position);
							}});
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						LayoutInflater inflater = LayoutInflater.from(context);
						ffootertoolview = inflater.inflate(R.layout.ffootertool, null); 
						fpwtool = new PopupWindow(ffootertoolview,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						new ColorDrawable(Color.TRANSPARENT);
						fpwtool.setFocusable(false);
						fpwtool.setOutsideTouchable(true);
						fpwtool.showAtLocation(inflater.inflate(R.layout.file, null), Gravity.BOTTOM, 0, 0);
						// Captured when select mode starts, so the download thread below keeps
						// indexing the rows the user actually ticked. skyWiFi.performClick() runs
						// before the thread starts and may replace remoteFile, but these indexes
						// still refer to this list.
						final List<Map<String,Object>> tmpremoteFile = remoteFile;
						Button bn_SavaMM = (Button) ffootertoolview.findViewById(R.id.bn_savemm);
						bn_SavaMM.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
									fselectedItemIndexes = multipleremote.getSelectedItemIndexes();
									fsize = fselectedItemIndexes.length;
									// final so the download thread can capture it.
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
									  showDialog(1);
									  // Progress is set to the loop index after each item, so with
									  // 3 files it goes 0, 1, 2 and never reaches the maximum of
									  // 3. Message 1 follows the loop. dialog1 must already be
									  // assigned once showDialog(1) returns, because setMax is
									  // called on it directly.
									  dialog1.setMax(fsize);
									  ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
									  fpwtool.setBackgroundDrawable(cd);
									  fpwtool.dismiss();
									  MobileMe.setEnabled(true);
									  skyWiFi.setEnabled(true);
									  SwitchBn.setBackgroundResource(R.drawable.button_a);
									  // Reloads the remote listing immediately. The download below
									  // works only from tmpremoteFile and fselectedItemIndexes.
									  skyWiFi.performClick();
									  new Thread(new Runnable() {
										  public void run() {
											try {
											for ( int i = 0; i < fsize; i++ ) {
											if(tmpremoteFile.get(fselectedItemIndexes[i]).get("file")!=null){
												try {
													String name = (String) tmpremoteFile.get(fselectedItemIndexes[i]).get("fileName");
													File lf = tmpFile(f, "", name);
													File rf = tmpFile(f, ".", name);
													// Same three-state choice as the single-file save.
													// Only the plain copy exists: download again if
													// autoRenameIfExist allows it. Only the dot copy
													// exists: rename it. Otherwise download.
													if(lf.exists()&&!rf.exists()){
														FTPFile ftest = (FTPFile) tmpremoteFile.get(fselectedItemIndexes[i]).get("file");
														if(ftp.autoRenameIfExist(lf, ftest.getSize())){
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
															// The folder is created only on this path. In the
															// other two branches a file already exists inside
															// it.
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
											dialog1.setProgress(i);
										   }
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
						bn_Del.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								fselectedItemIndexes = multipleremote.getSelectedItemIndexes();
								fsize = fselectedItemIndexes.length;
								int mount = 0;
								if(fsize != 0){
									AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(mActivity);
									for(int i = 0;i<fsize;i++){
										if(remoteFile.get(fselectedItemIndexes[i]).get("fileName")!=null){
										mount = mount + 1;
										}
									}
							        confirmDeletionDialog.setTitle(getString(R.string.Delete));
							        confirmDeletionDialog.setMessage(getString(R.string.suredel)+mount+getString(R.string.documents)+" ?");
									confirmDeletionDialog.setPositiveButton(getString(R.string.Cancel),
										null);
							        confirmDeletionDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									  for ( int i = 0; i < fsize; i++ ) {
										if(remoteFile.get(fselectedItemIndexes[i]).get("file") != null){
								          try {
											// Each file is deleted relative to the current working
											// directory. A failure on one file is printed and the
											// loop moves on to the next.
											String path = ftp.getWorkingDirectory()+"/";
											String name = (String) remoteFile.get(fselectedItemIndexes[i]).get("fileName");
											ftp.delFtpFile(path+name);
											clearHideFile(name);
									     } catch (Exception e) {
										   e.printStackTrace();
									    }
								       }
									  }
									  Toast.makeText(context,getString(R.string.delsuc),Toast.LENGTH_SHORT).show();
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
					    bn_sall.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
							boolean[] itemstatus = multipleremote.getItemStatus();
							// Same as local select-all. Disabled rows stay unticked, and
							// itemstatus must cover remoteFile.size() entries.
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
					    bn_cel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MobileMe.setEnabled(true);
								skyWiFi.setEnabled(true);
								// Remote cancel reloads the FTP listing and shows the Wi-Fi bar
								// again.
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
    			if(sflag == 1){
    				if(flag != 1){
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
    					        confirmDeletionDialog.setMessage(2131165247+count+2131165252+" ?");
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
    					Button bn_SavaMM = (Button) ffootertoolview.findViewById(R.id.bn_savemm);
    					bn_SavaMM.setOnClickListener(new View.OnClickListener() {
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
    							int mount = 0;
    							if(fsize != 0){
    								AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(mActivity);
    								for(int i = 0;i<fsize;i++){
    									if(remoteFile.get(fselectedItemIndexes[i]).get("fileName")!=null){
    									mount = mount + 1;
    									}
    								}
    						        confirmDeletionDialog.setTitle(R.string.Delete);
    						        confirmDeletionDialog.setMessage(2131165247+mount+2131165252+" ?");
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
             
            actv.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					System.out.println("***onTouch***");
					db = SQLiteDatabase.openOrCreateDatabase(
						    getFilesDir().toString()+"/"+getString(R.string.db), null);
					String sql = "";
					String[] args = null;
					// Empty text lists every distinct tag. Typed text becomes a bound prefix
					// pattern, so "tr" is queried as "tr%". A % or _ typed by the user also acts
					// as a LIKE wildcard.
					if(actv.getText().toString().equals("")){
						sql = "select distinct tag as _id from tag_info";
					}else{
						sql = "select distinct tag as _id from tag_info where filename is not null and tag like ?";
						args = new String[]{actv.getText().toString()+"%"};
					}
					Cursor cursor = db.rawQuery(sql, args);
					NormalCursorAdapter adapter = new NormalCursorAdapter(Scan.this, cursor);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(searchtaglistener);
					db.close();
					// Returning false lets the text field still receive the touch, so it can take
					// focus and show the keyboard.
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
						// Always uses the prefix query. After the text is cleared the pattern is
						// just "%", which matches every tag with a non-null filename; that is
						// narrower than the empty-text query on touch.
						String sql = "select distinct tag as _id from tag_info where filename is not null and tag like ?";
						Cursor cursor = db.rawQuery(sql, new String[]{actv.getText().toString()+"%"});
						NormalCursorAdapter adapter = new NormalCursorAdapter(Scan.this, cursor);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(searchtaglistener);
						db.close();
					}});
			actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					   @Override
					   public void onFocusChange(View v, boolean hasFocus) {
						      // The keyboard is hidden whenever the search field loses focus.
						      if (!hasFocus){                  
								 Util.HideKeyBoard(Scan.this,actv.getWindowToken());
							  }
					   }	
					});
	}
}
