package com.jalvirio.wifiscan;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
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

public class Scan extends ListActivity implements AbsListView.OnScrollListener, View.OnClickListener{
	private FTP ftp;
	private boolean mBusy = false;
	private ArrayList<SoftReference<Bitmap>> SRefs = new ArrayList<SoftReference<Bitmap>>();
	private Context context;
	private int scrollpos;
	private int flag = 0;
	
	private Button skyWiFi;
	private FTPFile ffile;
	private File file;
	private int v_position = -1;
	private View v_tmp;
	private int size;
	private List<String> flistTag = new ArrayList<String>();

	static class ViewNormalList
	{
		TextView fileName;
		TextView fileTime;
		TextView fileSize;
		ImageView icon;
		ImageView img_icon;
		ImageView imgtag;
		ImageView imbnMenu;
	}

	static class ViewCheckList
	{
		TextView fileName;
		TextView fileTime;
		TextView fileSize;
		ImageView icon;
		ImageView img_icon;
		ImageView imgtag;
		CheckBox checkBox;
	}

	static class ViewNormaltag
	{
		TextView itemtag;
	}

	private int[] fresArray = {R.drawable.icon_savetolibrary, R.drawable.icon_delete, R.drawable.icon_info };
	private String[] ftitle = null;

	/**
	 * Canonical paths resolve "..", "." and symlinks. The trailing separator stops a sibling such
	 * as /tmp/ab from passing as inside /tmp/a. If either path cannot be resolved, the IOException
	 * makes the target count as outside.
	 */
	private static boolean isInside(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Adapter over the listing maps. Each map holds "fileName", "file" (an FTPFile) and "Tag". A
	 * row whose Tag is in flistTag is drawn as a header label, not as a file.
	 */
	class RemoteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> flist = new ArrayList<Map<String, Object>>();
		private Bitmap icon1;
		private Bitmap icon2;

		public RemoteAdapter(Context context, List<Map<String, Object>> li) {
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

		/**
		 * The id is just the row index, so it changes whenever the list is rebuilt.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Header rows are disabled, so they cannot be clicked or selected.
		 */
		public boolean isEnabled(int position) {
			HashMap<String, Object> hm = (HashMap<String, Object>) getItem(position);
			String tag = (String) hm.get("Tag");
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
			// flistTag is re-read from ftp on every row, so isEnabled sees the same header set as
			// getView.
			flistTag = ftp.getFlistTag();

			HashMap<String, Object> hm = (HashMap<String, Object>) getItem(position);
			String tag = (String) hm.get("Tag");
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

				final ViewHolder holder1 = (ViewHolder) vv.getTag();

				holder1.fileName.setText((String) flist.get(position).get("fileName"));

				holder1.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
				holder1.icon.setTag(this);
				// ffile is a single shared field that every row build overwrites. The menu actions
				// below rely on it being set again when the arrow is clicked.
				ffile = (FTPFile) flist.get(position).get("file");
				if (ffile != null) {
					// The lowercased text after the last dot. A name with no dot yields the whole
					// name.
					final String type = ffile.getName().toLowerCase()
							.substring(ffile.getName().lastIndexOf(".") + 1);
					final File f = new File(getString(R.string.ftp_tmp));
					if (!f.exists())
						f.mkdirs();

					if (!ffile.isDirectory()) {

						// Thumbnail loading is skipped while mBusy is set. Dialog 2 is shown here
						// and is closed by handler message 2 from the worker.
						if (!(mBusy)) {
							showDialog(2);

							// Fetch the remote file into the temp folder and build its thumbnail off the UI thread
							new Thread(new Runnable() {
								final String ttmp = type;
								final File fftmp = f;
								final ViewHolder htmp = holder1;
								// Captured now because the shared ffile will already point at a
								// later row when the thread runs.
								final FTPFile ftfile = ffile;

								public void run() {
									if (ttmp.equals("jpg") || ttmp.equals("png") || ttmp.equals("bmp")
											|| ttmp.equals("gif") || ttmp.equals("jpeg")||ttmp.equals("pdf")) {
										// efile is the saved copy. rfile is a hidden copy with the
										// same name behind a leading dot, used only for
										// thumbnails.
										File efile = new File(fftmp.getPath() + "/"
												+ ftfile.getName());
										File rfile = new File(fftmp.getPath() + "/."
												+ ftfile.getName());
										// Remote names are used as path parts. A name that
										// resolves outside the temp folder is not downloaded, and
										// the row keeps the default icon.
										if (!isInside(fftmp, efile) || !isInside(fftmp, rfile)) {
											handler.sendEmptyMessage(2);
											return;
										}
										File real = null;
										try {

											// Choose the copy to thumbnail. If neither copy
											// exists, download the hidden one. If only the saved
											// copy exists and its length differs from the remote
											// size, download a fresh hidden copy. If the saved
											// copy's size matches, use it. In every other case,
											// use the hidden copy.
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
											// A hidden copy that will not decode is taken as a bad
											// download. It is deleted, fetched once more, and
											// decoded again. A saved copy is never deleted here.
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
											
											final ImageView hitmp = htmp.icon;
											final Bitmap hbtmp = bmap;
											SRefs.add(new SoftReference<Bitmap>(bmap));
											// The ImageView must be changed on the UI thread, so
											// the bitmap is posted to the view.
											htmp.icon.post(new Runnable() {
												public void run() {
													hitmp.setImageBitmap(hbtmp);
													hitmp.setTag(null);
													SRefs.add(new SoftReference<Bitmap>(hbtmp));
												}
											});
										}else if((real != null )
												&& getMIMEType(real).equals("application/pdf")){
											Bitmap bmap = null;
											// Cached PDF thumbnail beside the file. Example: real
											// /tmp/.doc.pdf gives /tmp/.thumb.doc.jpg.
											String pf = real.getParent()+"/.thumb"+real.getName().substring(0, real.getName().lastIndexOf("."))+".jpg";
											File ftile = new File(pf);
											if(!ftile.exists()){
												String rstr = Util.PDF2JPG(real.getPath());
												if(rstr!=null){
													 bmap = Util.getImageThumbnails(rstr,Util.dip2px(context, 30.0F),Util.dip2px(context, 45.0F));
												}else{
													// PDF2JPG is called a second time if the first call
													// returned null. If that also gives null, the plain
													// file icon is restored.
													String path =Util.PDF2JPG(real.getPath());
													if(path!=null){
														bmap= Util.getImageThumbnails(path,Util.dip2px(context, 30.0F),Util.dip2px(context, 45.0F));
														SRefs.add(new SoftReference<Bitmap>(bmap));
													}else{
														htmp.icon.post(new Runnable() {
															public void run() {
																htmp.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
																htmp.icon.setTag(null);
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
												final ImageView hitmp = htmp.icon;
												final Bitmap hbtmp = bmap;
												htmp.icon.post(new Runnable() {
													public void run() {
														hitmp.setImageBitmap(hbtmp);
														hitmp.setTag(null);
														SRefs.add(new SoftReference<Bitmap>(hbtmp));
													}
												});
											}
									
										}else{
											htmp.icon.setImageDrawable(getResources().getDrawable(R.drawable.file));
											htmp.icon.setTag(this);
										}

									}

									// Sent on every path that reaches the end of run, and also on
									// the early return above, so dialog 2 does not stay open.
									handler.sendEmptyMessage(2);
								}
							}).start();

						}
						if (type.equals("jpg") || type.equals("jpeg")) {
							holder1.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_jpg));
						} else if (type.equals("pdf")) {
							holder1.img_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pdf));
						}
						holder1.fileSize.setText(Util.getFormatSize(ffile.getSize()));
						Date date = new Date(ffile.getTimestamp().getTime().getTime());
						holder1.fileTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(date) + "   | ");
					} else {
						holder1.icon.setImageBitmap(icon1);
						holder1.fileSize.setText("");
						holder1.fileTime.setText("");
					}
				}

				GridView fgrid = (GridView) vv.findViewById(R.id.menuGridChange);

				// One column per menu title. ftitle must not be longer than fresArray, which is
				// indexed with the same i.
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
						switch (position) {
						case 0:
							// Menu item 0 saves the file into the temp folder under its plain
							// name.
							File f = new File(getString(R.string.ftp_tmp));

							try {
								String name = ffile.getName();
								final File lf = new File(f.getPath() + "/" + name);
								File rf = new File(f.getPath() + "/." + name);
								if (!isInside(f, lf) || !isInside(f, rf)) {
									throw new IOException("Invalid file name: " + name);
								}
								// If a saved copy already exists, autoRenameIfExist decides
								// whether downloading goes ahead. If it refuses, the user is told
								// the file exists.
								if (lf.exists() && !rf.exists()) {
									boolean flg = ftp.autoRenameIfExist(lf,
											ffile.getSize());
									if (flg) {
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
									// Dialog 4 stays open until the handler gets 4 on success or 0
									// on a failed download.
									showDialog(4);
									new Thread(new Runnable() {
										final File tmp = lf;

										public void run() {
											try {
												if (ftp.autoRenameIfExist(tmp,
														ffile.getSize()) == true) {
													long start = System
															.currentTimeMillis();
													boolean rflag = ftp
															.javadownload(tmp,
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
													Toast.makeText(context,
															R.string.fexists,
															Toast.LENGTH_LONG)
															.show();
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
						// Menu item 1 deletes the remote file. The delete runs from the negative
						// button, which carries the ok label. The positive button, labelled
						// cancel, does nothing.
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
												boolean flag = ftp
														.delFtpFile(path);

												// The cached hidden copy is cleared whether or not
												// the remote delete succeeded.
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
												// Fires skyWiFi's click handler after the delete,
												// whatever the result.
												skyWiFi.performClick();

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).create();
							ad.show();
							break;
						// Menu item 2 opens Attribute for ffile with type "1". It passes scrollpos
						// and uses request code 1.
						case 2:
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
				holder1.imbnMenu.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Points ffile at this row, so the grid menu acts on the row whose arrow
						// was clicked.
						ffile = (FTPFile) flist.get(position).get("file");

						// Only one row menu is open at a time. The menu of the row opened before,
						// kept in v_tmp, is collapsed and its arrow reset.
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

						// Remembers this row so the next click on another row can collapse it.
						v_position = position;
						v_tmp = vv;
					}
				});

				return vv;
			} else {
				// Header row. The tag text is both the label and the view tag.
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
