package com.jalvirio.scan.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalvirio.wifiscan.R;

/**
 * Client of the scanner's FTP server (port 21). The scans are in /DCIM/100MEDIA.
 */
public class FTP {
	// Kept for R.string.ftp_tmp.
	private static Context context;

	private String host;
	private String user;
	private String pwd;
	private FTPClient ftpClient = new FTPClient();
	private List<String> flistTag = new ArrayList<String>();
	private Map<String, FTPFile> ftpfilelist = new HashMap<String, FTPFile>();
	private ArrayList<String> ftppiclist = new ArrayList<String>();
	private ArrayList<String> ftppictime = new ArrayList<String>();
	private ArrayList<String> ftppicsize = new ArrayList<String>();

	public FTP(String host, String user, String pwd) {
		this.host = host;
		this.user = user;
		this.pwd = pwd;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static boolean isWifiEnabled(Context c) {
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	/**
	 * Connects, logs in and enters the scanner's folder; false on any failure.
	 */
	public synchronized boolean connect() {
		try {
			ftpClient.connect(host, 21);
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, pwd)) {
				ftpClient.disconnect();
				return false;
			}
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			return ftpClient.changeWorkingDirectory("/DCIM/100MEDIA");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized void closeConnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}

	public FTPClient getftpClient() throws IOException {
		return ftpClient;
	}

	public synchronized String getWorkingDirectory() throws IOException {
		return ftpClient.printWorkingDirectory();
	}

	/**
	 * Rows in Scan.inflateListView's form: folders, and files of any type under a "Tag" row
	 * for each new day. filter 0 all, 1 PDFs, 2 pictures; sort 1 by date, otherwise by size,
	 * both ascending. The working directory stays where it is.
	 */
	public synchronized List<Map<String, Object>> listFiles(String path, int filter, final int sort)
			throws IOException {
		if (!ftpClient.isConnected()) {
			connect();
		}
		FTPFile[] files = ftpClient.listFiles(path);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<FTPFile> flist = new ArrayList<FTPFile>();
		flistTag = new ArrayList<String>();
		ftpfilelist = new HashMap<String, FTPFile>();
		ftppiclist = new ArrayList<String>();
		ftppictime = new ArrayList<String>();
		ftppicsize = new ArrayList<String>();
		for (FTPFile f : files) {
			ftpfilelist.put(f.getName(), f);
			// As filefilter, pdffilter and jpgfilter decide.
			String name = f.getName().toLowerCase();
			if (!name.startsWith(".") && (filter == 1 ? name.endsWith("pdf")
					: filter != 2 || name.matches(".*(jpg|gif|png|jpeg|bmp)"))) {
				flist.add(f);
			}
		}
		Collections.sort(flist, new Comparator<FTPFile>() {
			public int compare(FTPFile f1, FTPFile f2) {
				return Long.signum(sort == 1
						? f1.getTimestamp().getTimeInMillis() - f2.getTimestamp().getTimeInMillis()
						: f1.getSize() - f2.getSize());
			}
		});
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (FTPFile f : flist) {
			String type = f.getName().toLowerCase().substring(f.getName().lastIndexOf(".") + 1);
			if (!f.isDirectory()) {
				// Empty files are left out; other files than pictures and PDFs are listed too.
				if (f.getSize() == 0) {
					continue;
				}
				String day = sdf.format(f.getTimestamp().getTime());
				if (!flistTag.contains(day)) {
					Map<String, Object> itemTag = new HashMap<String, Object>();
					itemTag.put("Tag", day);
					list.add(itemTag);
					flistTag.add(day);
				}
				if (type.matches("jpg|jpeg|png|gif|bmp")) {
					ftppiclist.add(f.getName());
					ftppictime.add(String.valueOf(f.getTimestamp().getTimeInMillis()));
					ftppicsize.add(String.valueOf(f.getSize()));
				}
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("fileName", f.getName());
			listItem.put("file", f);
			list.add(listItem);
		}
		return list;
	}

	public List<String> getFlistTag() {
		return flistTag;
	}

	public Map<String, FTPFile> getFtpfilelist() {
		return ftpfilelist;
	}

	// Copies: GalleryShow changes the list it gets (on a device, a parcelled copy).
	public ArrayList<String> getFtppiclist() {
		return new ArrayList<String>(ftppiclist);
	}

	public ArrayList<String> getFtppictime() {
		return new ArrayList<String>(ftppictime);
	}

	public ArrayList<String> getFtppicsize() {
		return new ArrayList<String>(ftppicsize);
	}

	public boolean IsExist(File file, long size) {
		return file.exists() && file.length() == size;
	}

	/**
	 * Whether a download into file should go ahead: it is missing or its length differs.
	 */
	public boolean autoRenameIfExist(File file, long size) {
		return !IsExist(file, size);
	}

	/**
	 * Downloads remote, by name from the working directory, into local; downloads run one at a
	 * time. A failed download leaves no local file.
	 */
	public synchronized boolean javadownload(File local, FTPFile remote)
			throws IOException, ExecutionException, InterruptedException {
		boolean ok = false;
		OutputStream out = new FileOutputStream(local);
		try {
			ok = ftpClient.retrieveFile(remote.getName(), out);
		} finally {
			out.close();
			if (!ok) {
				local.delete();
			}
		}
		return ok;
	}

	/**
	 * Downloads remoteName into ftp_tmp/localName, stamped with time. Connects first when not
	 * connected, and then closes again.
	 */
	public boolean javadownload(String localName, String remoteName, long time)
			throws IOException, ExecutionException, InterruptedException {
		boolean opened = !ftpClient.isConnected() && connect();
		File local = new File(context.getString(R.string.ftp_tmp) + "/" + localName);
		FTPFile remote = new FTPFile();
		remote.setName(remoteName);
		boolean ok = javadownload(local, remote);
		if (ok) {
			local.setLastModified(time);
		}
		if (opened) {
			closeConnect();
		}
		return ok;
	}

	/**
	 * Downloads path/name into localDir/name.
	 */
	public boolean download(String path, String name, String localDir)
			throws IOException, ExecutionException, InterruptedException {
		FTPFile remote = new FTPFile();
		remote.setName(path + "/" + name);
		return javadownload(new File(localDir + "/" + name), remote);
	}

	public synchronized boolean delFtpFile(String path) throws IOException {
		return ftpClient.deleteFile(path);
	}
}
