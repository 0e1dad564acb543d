package com.jalvirio.wifiscan;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.net.ftp.FTPFile;

public class Scan extends ListActivity implements
        AbsListView.OnScrollListener, View.OnClickListener {
    private ListView listMain;
    /**
     * 1 sorts by last-modified time; any other value sorts by size (see inflateListView).
     */
    private int sort = 1;
    private Button SwitchBn;
    private Button MobileMe;
    private Button skyWiFi;
    SQLiteDatabase db;
    List<Map<String, Object>> list;
    private ArrayList<String> locpiclist;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Static and shared by every instance. It is replaced after each remote listing.
     */
    public static Map<String, FTPFile> ftpfilelist;

    private String hostName;
    private String userName;
    private String password;
    private FTP ftp;
    private List<Map<String, Object>> remoteFile;
    private View view;
    private File file;
    private AdapterView.OnItemClickListener listener;
	private List<String> listTag = new ArrayList<String>();

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode:resultCode->" + requestCode + " : " + resultCode);
       
    	int pos = 0;
    	// Without a "scrollpos" extra, the list goes back to position 0.
    	if(data!=null&&data.hasExtra("scrollpos")){
    		pos = data.getIntExtra("scrollpos", 0);
    		System.out.println("pos->"+pos);
    	}   	
    	listMain = getListView();
    	
        // Only the result code matters: 0 clicks MobileMe and 1 clicks skyWiFi for either request
        // code. Any other result clicks nothing.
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
        // This runs after the button clicks above, so the position applies to whatever list those
        // clicks leave in place.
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
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Rebuilt on every call. It holds only the names of .jpg/.jpeg files, in list order.
        locpiclist = new ArrayList<String>();
        if (sort == 1) {
            CompratorByLastModified c = new CompratorByLastModified();
            Arrays.sort(files, c);
        } else {
            CompratorBySize c = new CompratorBySize();
            Arrays.sort(files, c);
        }
        // Reset on every call so that day headers from an earlier listing are not suppressed.
        listTag = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            Map<String, Object> ItemTag = new HashMap<String, Object>();
            // Directories are always listed and have no fileTime or fileSize. Files are listed
            // only if Util.IsGoodJpgPdf accepts them; all other files are dropped.
            if (files[i].isDirectory()) {
                listItem.put("icon", R.drawable.folder);
                listItem.put("fileName", files[i].getName());
                listItem.put("file", files[i]);
                listItems.add(listItem);
            } else if (Util.IsGoodJpgPdf(files[i])) {
                // A "Tag" header row is added the first time a day appears, just before that file.
                // After the date sort, a day's files follow their header. After the size sort, a
                // day's later files may sit under other headers.
                if (!listTag.contains((new SimpleDateFormat("yyyy-MM-dd"))
                        .format(new Date(files[i].lastModified())))) {
                    ItemTag.put("Tag", (new SimpleDateFormat("yyyy-MM-dd"))
                            .format(new Date(files[i].lastModified())));
                    listItems.add(ItemTag);
                    listTag.add((new SimpleDateFormat("yyyy-MM-dd"))
                            .format(new Date(files[i].lastModified())));
                }
                String type = getMIMEType(files[i]);
                // An image type that IsNotJpg rejects leaves only the .jpg and .jpeg extensions.
                if (type.equals("image/*") && !IsNotJpg(files[i])) {
                    // File rows carry an empty "icon". Their picture is in "img_icon", which other
                    // accepted types do not get.
                    listItem.put("icon", "");
                    listItem.put("img_icon", R.drawable.icon_jpg);
                    locpiclist.add(files[i].getName());
                } else if (type.equals("application/pdf")) {
                    listItem.put("icon", "");
                    listItem.put("img_icon", R.drawable.icon_pdf);
                } else {
                    listItem.put("icon", "");
                }
                listItem.put("fileName", files[i].getName());
                listItem.put("file", files[i]);

                // Uses a wider separator than the tag list's " | ".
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
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Opened on every call and closed before returning. onDestroy closes the field only if it
        // is still open.
        db = SQLiteDatabase.openOrCreateDatabase(
                getFilesDir().toString() + "/" + getString(R.string.db), null);
        // DISTINCT lists a file tagged twice only once. The tag is bound as a parameter, not
        // spliced into the SQL.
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
        // Removes every tag row for this exact path string.
        db.delete("tag_info", "filepath = ?", new String[] { filepath });
        db.close();
    }
    /**
     * 递归删除文件夹及其内容
     * @param delFile
     */
    public void deleteDir(File delFile){
		File[] f = delFile.listFiles();
		File upFile = delFile;
		if(f.length == 0 && upFile.getParent().equals("/sdcard")){
			delFile.delete();
		}else if(f.length != 0 || upFile.getParent().equals("/sdcard")){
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

        // Only gif, png and bmp return true. jpg, jpeg and every non-image name return false.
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
    	boolean result = false;
    	try {
			remoteFile = new ArrayList<Map<String,Object>>();
			long start = System.currentTimeMillis();
			// The remote directory is fixed. The current sort is passed through. On IOException
			// the previous adapter and listener stay in place.
			remoteFile = ftp.listFiles("/DCIM/100MEDIA", filter, sort);
			ftpfilelist = ftp.getFtpfilelist();
			long end = System.currentTimeMillis();
			System.out.println("start - end = "+(end - start));
			RemoteAdapter adapter = new RemoteAdapter(Scan.this,remoteFile);
			long nstart = System.currentTimeMillis();
			listMain.setAdapter(adapter);
			long nend = System.currentTimeMillis();
			System.out.println("nstart - nend ="+(nend - nstart));
			System.out.println("--listener1");
			listMain.setOnItemClickListener(listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return result;
    }

    private void insertData(SQLiteDatabase db, String name, String tag,
            String path) {
        // Values are positional. null fills the first column, then name, tag and path follow in
        // the table's column order.
        db
                .execSQL(
                        "insert into tag_info values(null , ? , ?, ?)",
                        new String[] { name, tag, path });
    }

    private void inflateList(ListView listview1, Cursor cursor) {
        // SimpleCursorAdapter requires the cursor to include an "_id" column.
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
		wakeLock.release();
	}
}
