package com.jalvirio.wifiscan;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.net.ftp.FTPFile;

/**
 * List screen for local and remote files, with checkable rows, section header rows and thumbnails
 * for images and pdfs.
 */
public class Scan extends ListActivity implements AbsListView.OnScrollListener, android.view.View.OnClickListener {

	private int size;
	private Context context;
	private int scrollpos;
	private FTP ftp;
	private List<String> listTag = new ArrayList<String>();
	private List<String> flistTag = new ArrayList<String>();
	private FTPFile ffile;
	private View view;
	MultipleRemoteAdapter multipleremote;
	
	private File file;
	List<Map<String, Object>> list;

	private TextView tv_select;
	CheckModeAdapter checkmode;
	Activity mActivity;
	private ArrayList<SoftReference<Bitmap>> SRefs = new ArrayList<SoftReference<Bitmap>>();
	private boolean mBusy = false;

	/**
	 * Holds the child views of a local file row.
	 */
	static class ViewCheckList {
		TextView fileName;
		TextView fileSize;
		ImageView img_icon;
		TextView fileTime;
		CheckBox checkBox;
		ImageView icon;
		ImageView imgtag;
	}

	/**
	 * Adapter over the local list. itemStatus[i] records whether row i is checked.
	 */
	class CheckModeAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * Sized from list when the adapter is built. list must already be set at that point, and
		 * positions past this length throw.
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
		 * Two passes, first counting and then filling, return the selected positions in ascending
		 * order. A null or empty array gives an empty result.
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

		public boolean isEnabled(int position) {
			HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
			String tag = hm.get("Tag");
			// Rows whose Tag is in listTag are section headers. They are disabled, so they cannot
			// be clicked or selected.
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
			if (inflater == null) {
				inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// convertView is ignored and a fresh row is inflated on every call. The holder is
			// therefore stored and read back from the same view.
			if (listTag.contains(tag)) {
				view = inflater.inflate(R.layout.linetag, null);
				TextView itemtag = (TextView) view.findViewById(R.id.itemtag);
				itemtag.setText(tag);
				itemtag.setTextColor(Color.BLACK);
				view.setTag(tag);
				itemtag.setText((String) view.getTag());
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
				
				viewHolder = (ViewCheckList) view.getTag();
				// While mBusy is set, a placeholder icon is shown and no thumbnail is decoded or
				// generated.
				if (mBusy) {
					viewHolder.icon.setImageDrawable(getResources().getDrawable(
							R.drawable.file));
					viewHolder.icon.setTag(this);
				}else{					
					File file = (File) list.get(position).get("file");
					// Thumbnail path for a pdf, for example "/d/a.pdf" gives "/d/.thumba.jpg".
					pf = file.getParent()+"/.thumb"+file.getName().substring(0,file.getName().lastIndexOf("."))+".jpg";
					System.out.println(position+"\t@%-"+file.getName());
					String type = getMIMEType(file);
					if (type.equals("image/*")) {
						 Bitmap bmap = Util.getImageThumbnails(file.getPath(),
						 Util.dip2px(context, 30), Util.dip2px(context, 45));
						 viewHolder.icon.setImageBitmap(bmap);
						 // The icon tag is null once a decoded image is shown, and the adapter
						 // otherwise.
						 viewHolder.icon.setTag(null);
						 // Every rendered thumbnail is appended here, held only softly.
						 SRefs.add(new SoftReference<Bitmap>(bmap));
						 			
					} else if (type.equals("application/pdf")) {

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
				
				
				
				// The resource id may be stored as Integer or String. Concatenating with "" lets
				// parseInt accept either.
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
				// Tagged files show the tag image, and a " | " separator is appended to the size.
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
				// The listener is attached before setChecked. Restoring the state therefore fires
				// it, which writes the same value back and refreshes the selection count.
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
				// A disabled header position always stays unselected, even when its box is
				// checked.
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
			// A RuntimeException from showDialog is swallowed, so the background work still runs.
			try {
              showDialog(0);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		protected Void doInBackground(String... params) {
			System.out.println("params1:params2->"+params[0]+" : "+params[1]);
			Intent intent = new Intent(Scan.this, GalleryShow.class);
			Bundle bundle = new Bundle();
			ArrayList<String> flist = new ArrayList<String>();
			
			List<String> tlist = new ArrayList<String>();

			// Drops the last four characters and adds a leading dot, so "doc.pdf" maps to the
			// cached page directory ".doc". If that directory exists, its file names are used and
			// no conversion runs.
			File fs = new File(context.getString(R.string.ftp_tmp) + "/." + params[0].substring(0, params[0].length() - 4));
			if (fs.exists()) {
				System.out.println("读取目录:" + fs.getName());
				File[] files = fs.listFiles(); // files数组值即该目录下的文件
				for (int j = 0; j < files.length; j++) {
					flist.add(files[j].getName());
				}

			} else {

				String tpath = null;
				// When params[1] is "0" the plain copy is converted. Otherwise the hidden copy is
				// preferred, falling back to the plain name.
				if (params[1].equals("0")) {
					
					tpath = context.getString(R.string.ftp_tmp) + "/" + params[0];

				} else {
					
					tpath = context.getString(R.string.ftp_tmp) + "/." + params[0];
					File f = new File(tpath);
					if (!f.exists()) {
						tpath = context.getString(R.string.ftp_tmp) + "/" + params[0];
					}

				}

				tlist = Util.JMJPDF2JPG(tpath,handler);
				for (int j = 0; j < tlist.size(); j++) {
					String path = tlist.get(j);
					// Keeps only the file name after the last "/". For example, "/t/.doc/1.jpg"
					// gives "1.jpg".
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					flist.add(name);
				}

			}
			
			bundle.putStringArrayList("locpdflist", flist);
			bundle.putString("pdftype", params[1]);
			System.out.println("Spath->"+fs.getName());
			// Only the directory name, with its leading dot, is passed on, not the full path.
			bundle.putString("path", fs.getName());
			bundle.putInt("scrollpos", scrollpos);
			intent.putExtras(bundle);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// params[1] doubles as the request code, so it must parse as an integer.
			startActivityForResult(intent, Integer.parseInt(params[1]));
			return null;
		}

	
		protected void onPostExecute(Void result) {
			
			// Pairs with showDialog(0) in onPreExecute.
			removeDialog(0);
			
		}
	}


	/**
	 * Adapter over a remote FTP listing. Header rows are recognised through flistTag.
	 */
	class MultipleRemoteAdapter extends BaseAdapter {

		private List<Map<String, Object>> flist = new ArrayList<Map<String, Object>>();
		
		private Bitmap icon1;
		private Bitmap icon2;
		private LayoutInflater inflater;
		private boolean[] itemStatus;

		/**
		 * itemStatus is sized from the list given here, and the folder and file bitmaps are
		 * decoded once for all rows.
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
			// Header tags are re-read from ftp on every row, so the header set follows the current
			// remote listing.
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

				holder = (ViewCheckHolder) view1.getTag();
				holder.fileName.setText((String) flist.get(position).get("fileName"));
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
				holder.icon.setTag(this);
				// Rows without an FTPFile keep the name and placeholder icon but get no checkbox
				// listener or restored state.
				ffile = (FTPFile) flist.get(position).get("file");
				if (ffile != null) {
				    
					// The extension is everything after the last dot, lowercased, so "Photo.JPG"
					// gives "jpg". A name with no dot yields the whole name.
					String type = ffile.getName().toLowerCase().substring(ffile.getName().lastIndexOf(".") + 1);
					// The temp folder is created on demand before any download goes into it.
					File f = new File(getString(R.string.ftp_tmp));
					if (!f.exists()) {
						f.mkdirs();
					}
					
					if (ffile.isDirectory()) {
						holder.icon.setImageBitmap(icon1);
						holder.fileSize.setText("");
						holder.fileTime.setText("");
					} else {
						// A thumbnail is fetched only when not busy, for an image or pdf
						// extension, and only if the name cannot step out of the temp folder.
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
								// copy; if the sizes match, it uses the plain copy. If only the
								// hidden copy exists, it uses that. If both exist, the plain copy
								// wins.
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
							if (type.equals("jpg") || type.equals("png") || type.equals("bmp")||type.equals("gif")||type.equals("jpeg")) {
								Bitmap bmap = Util.getImageThumbnails(real.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
								 holder.icon.setImageBitmap(bmap);							
								holder.icon.setTag(null);
								
							} else if (type.equals("pdf")) {							
								// The thumbnail sits beside the pdf with ".thumb" in front of the
								// name and the extension swapped. For example, "/x/.a.pdf" gives
								// "/x/.thumb.a.jpg".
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
						// Only jpg, jpeg and pdf get a type badge.
						if (type.equals("jpg")||type.equals("jpeg")) {
							holder.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_jpg));
						} else if (type.equals("pdf")) {
							holder.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pdf));
						}
						holder.fileSize.setText(Util.getFormatSize(ffile.getSize()));
						// The remote timestamp is shown as year-month-day followed by a separator.
						Date date = new Date(ffile.getTimestamp().getTime().getTime());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String d = sdf.format(date);
						holder.fileTime.setText(d + "   | ");
					}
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

		/**
		 * Captures the row position at bind time, since the row view is not reused.
		 */
		private class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
			int position;

			CheckBoxChangedListener(int position) {
				this.position = position;
			}

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

	/**
	 * Checks that both the plain copy and the dot-prefixed hidden copy of a remote name resolve
	 * inside the folder. The separator is appended so that a sibling such as "/tmp/ftpx" does not
	 * pass as being under "/tmp/ftp". An IOException counts as outside, so the row gets no
	 * thumbnail.
	 */
	private boolean isInFolder(File folder, String name) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return new File(folder, name).getCanonicalPath().startsWith(base)
					&& new File(folder, "." + name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	

}
