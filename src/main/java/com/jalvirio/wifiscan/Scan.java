package com.jalvirio.wifiscan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvirio.scan.ftp.FTP;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Scan extends ListActivity implements AbsListView.OnScrollListener,
	View.OnClickListener {
	private int[] selectedItemIndexes;
	private int size,scrollpos;
	File[] currentFiles;
	File currentParent;
	File root;
	private Button SwitchBn,SortBn,MobileMe,skyWiFi;
	private ListView listMain;
	ListView listView;
	private ImageView bn_home;
	private FTPClient ftpClient;
	private View v_tmp;
	private FTP ftp;
	private ProgressDialog dialog4,dialog1, dialog2,dialog0,dialog3;
	private long mExitTime;
	private boolean isExit;
	private String currentPath;
	private List<Map<String, Object>> remoteFile;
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
	private AutoCompleteTextView actv;
	private Resources res;
	List<Map<String, Object>> list;
	private String userName, password, hostName;
	private static final int NORMAL_MODE = 1025;
	private static final int CHECK_MODE = 1026;
	private static final int SELECT_MENU  = 1027;
	/**
	 * The adapter views start in NORMAL_MODE; the mode constants only need to be distinct from
	 * each other.
	 */
	private int displayMode = NORMAL_MODE;
	private int flag = 0, sflag = 0;
	private PopupWindow pw = null, pwtool = null, fpwtool = null, fpw = null, pwtools = null;
	NormalModeAdapter normalmode;
	CheckModeAdapter checkmode;
	MultipleRemoteAdapter multipleremote;
	private int scrolledX;
	private int scrolledY;
	private int[] resArray = new int[] { R.drawable.icon_share,
			R.drawable.icon_delete, R.drawable.icon_tag, R.drawable.icon_info };
	private String[] title = null;
	private int[] fresArray = new int[] { R.drawable.icon_savetolibrary,
			 R.drawable.icon_delete, R.drawable.icon_info };
	// 定义浮动窗口要显示的内容
	private String[] ftitle = null;
	private File file;
	private List<String> listTag = new ArrayList<String>();
	private List<String> flistTag = new ArrayList<String>();
	private com.jalvirio.scan.util.Result result = null;// 扫描的结果
	private boolean mBusy = false;
	private int sort = 1, filter = 0;
	private int visibleLastIndex = 0;// 最后的可视项索引
	private int v_position = -1;// 初始化点击标签位置为-1
	/**
	 * Any message delivered here clears isExit, ending a pending exit confirmation.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;

		}
	};
	SQLiteDatabase db;
	private AdapterView.OnItemClickListener listener;
	private AdapterView.OnItemClickListener searchtaglistener;
	/**
	 * Soft references let the garbage collector reclaim these bitmaps when memory runs low, so
	 * entries may read back as null.
	 */
	private ArrayList<SoftReference<Bitmap>> SRefs = new ArrayList<SoftReference<Bitmap>>();
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;// 锁屏服务
	private boolean IsShare = false;
 
	private ArrayList<String> ftppiclist;
	private ArrayList<String> ftppicsize;
	private ArrayList<String> ftppictime;
	private ArrayList<String> locpiclist;
	/**
	 * Static, so the map is shared by every Scan instance and outlives any single activity.
	 */
	public static Map<String, FTPFile> ftpfilelist;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			try {
				dialog0 = new ProgressDialog(this);
				dialog0.setMessage(getString(R.string.ploading));
				dialog0.setIndeterminate(false);
				return dialog0;
			} catch (RuntimeException e) {

				e.printStackTrace();
			}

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
	 * Runs on the main thread, so removeDialog and Toast are legal here. Each msg.what matches the
	 * dialog id it closes, except that 0 and 1 both close download dialog 1 and differ only in the
	 * toast shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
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

}
