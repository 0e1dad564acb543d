package com.jalvirio.wifiscan;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.Util;
import com.jalvirio.scan.util.WifiUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scan extends ListActivity implements AbsListView.OnScrollListener, View.OnClickListener {
	SQLiteDatabase db;
	private File file;
	private Context context;
	private SharedPreferences preferences;
	private ArrayList<SoftReference<Bitmap>> SRefs = new ArrayList<SoftReference<Bitmap>>();
	List<Map<String, Object>> list;
	private Button MobileMe;
	private int scrollpos;
	private int flag=0;
	private int size;
	private int[] resArray={R.drawable.icon_share,R.drawable.icon_delete,R.drawable.icon_tag,R.drawable.icon_info};
	private String[] title=null;
	private FTP ftp;
	/**
	 * Tag names shown as header rows rather than file rows.
	 */
	private List<String> listTag= new ArrayList<String>();
	private View v_tmp;
	private View view;
	private boolean mBusy = false;
	/**
	 * -1 means no row menu has been opened yet.
	 */
	private int v_position = -1;
	private boolean IsShare = false;

	/**
	 * Normal mode adapter
	 */
	class NormalModeAdapter extends BaseAdapter {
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
			// Rows whose Tag is in listTag are header rows using a different layout. A fresh view
			// is inflated every time, so a recycled view of the other layout is never reused.
			if(!listTag.contains(tag)){	
				convertView=inflater.inflate(R.layout.line, null);
				// item menu, hidden until the menu button is pressed
				final LinearLayout ll_grid = (LinearLayout) convertView.findViewById(R.id.menu1); 
				ll_grid.setBackgroundResource(R.drawable.listing_bg_open);
				ll_grid.setVisibility(View.GONE);
				
				ViewNormalList newHolder = new ViewNormalList();
				newHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				newHolder.img_icon = (ImageView)convertView.findViewById(R.id.img_icon);
				newHolder.fileName = (TextView)convertView.findViewById(R.id.file_name);
				newHolder.fileTime = (TextView)convertView.findViewById(R.id.file_time);
				newHolder.fileSize = (TextView)convertView.findViewById(R.id.file_size);
				newHolder.imbnMenu = (ImageView)convertView.findViewById(R.id.imbn_menu);
				newHolder.imgtag = (ImageView)convertView.findViewById(R.id.img_tag);
				convertView.setTag(newHolder);
				
				ViewNormalList viewHolder = (ViewNormalList)convertView.getTag();
				// While mBusy is set, no bitmaps are decoded and the placeholder icon is shown
				// instead.
				if(!mBusy){
					File filef = (File)list.get(position).get("file");
					// Cached PDF thumbnail path, for example /sdcard/doc/a.pdf gives
					// /sdcard/doc/.thumba.jpg.
					String pf = filef.getParent()+"/.thumb" + filef.getName().substring(0, filef.getName().lastIndexOf("."))+".jpg";
					String type = getMIMEType(filef);
					if(type.equals("image/*")){
						// Thumbnails are sized 30 by 45 dp, converted to pixels for this screen.
						Bitmap bmap = Util.getImageThumbnails(filef.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
						System.out.println(position+"\t@@-"+filef.getName());
						viewHolder.icon.setImageBitmap(bmap);
						// Bitmaps are held only softly, so this list does not keep them from being
						// collected.
						SRefs.add(new SoftReference<Bitmap>(bmap));
						viewHolder.icon.setTag(null);
					}else if(type.equals("application/pdf")){
						// PDF pages are rendered through Util.PDF2JPG only when no cached
						// thumbnail exists. A null result falls back to the generic file icon.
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

				if (list.get(position).get("img_icon") != null) {
					// The resource id may be stored as an Integer or as a String. Both are parsed
					// through their string form.
					viewHolder.img_icon.setImageDrawable(getResources().getDrawable(	Integer.parseInt("" + list.get(position).get("img_icon"))));
				}
				viewHolder.fileName.setText((String) list.get(position).get("fileName"));
				viewHolder.fileTime.setText(list.get(position).get("fileTime")!=null?(String) list.get(position).get("fileTime"):"");
				boolean istagged = Util.isTagged(Scan.this, (String) list.get(position).get("fileName"));
				// Tagged files get " | " after the size, separating it from the tag icon.
				if(istagged){
					viewHolder.imgtag.setVisibility(View.VISIBLE);
					viewHolder.fileSize.setText(list.get(position).get("fileSize")!=null?(String) list.get(position).get("fileSize") + " | ":"");
				}else{
					viewHolder.fileSize.setText(list.get(position).get("fileSize")!=null?(String) list.get(position).get("fileSize"):"");
				}
				
				final View vi = convertView;
				final GridView grid1 = (GridView) convertView.findViewById(R.id.menuGridChange);
				ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();      

				// Titles and resArray are paired by index, so title may hold at most four entries.
				// Their order must match the switch cases below: share, delete, tag, info.
				for(int i = 0;i<title.length;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemImage", resArray[i]);
					map.put("itemText", title[i]);
					data.add(map);
				}
				SimpleAdapter simperAdapter= new SimpleAdapter(Scan.this, data, R.layout.item_menu, 
						new String[] {"itemImage","itemText"}, new int[] {R.id.item_image,R.id.item_text});  
		
				grid1.setAdapter(simperAdapter);
				grid1.setOnItemClickListener(new AdapterView.OnItemClickListener(){         
					// This position is the grid cell index and shadows the row position.
					public void onItemClick(AdapterView<?> parent, View v,int position, long id) {  
						switch (position) {                 
						case 0:  		//share 
							String loc_ssid = preferences.getString("loc_ssid","");
							String loc_pwd = preferences.getString("loc_pwd","");
							// Sharing needs a stored network password. Without one, a toast is
							// shown and nothing is shared.
							if(loc_pwd.equals("")){
								Toast.makeText(context,R.string.pci, 3).show();
								break;
							}
							WifiUtil wu = new WifiUtil(Scan.this);
							IsShare = false;
												
							// With Wi-Fi off and mobile data active, the user is warned about
							// charges first.
							if(!wu.getmWifiManager().isWifiEnabled()&&wu.Is3GConnected()){
								new AlertDialog.Builder(context).setTitle(R.string.Prompt).setMessage(R.string.dcharges).setPositiveButton(R.string.no, null)
								.setNegativeButton(R.string.yes,new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int whichButton){
										IsShare = true;
									}
								}).show();
							}else if(wu.getmWifiManager().isWifiEnabled()){
								if(ftp!=null){
									// When the phone is on a network other than the stored one,
									// the FTP connection is closed before reconnecting.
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
								System.out.println("flag->"+flag);
								System.out.println("--"+(wu.getSSID()!=null&&!wu.getSSID().equals(loc_ssid)));
								System.out.println("--"+(wu.getSSID()==null));
								System.out.println("--"+wu.getSSID());
								// Connect only when not already on the stored network. A null SSID
								// counts as not connected.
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
									if(file.isFile()){
										// Tags and the hidden thumbnail are removed while the
										// file's path and name are still known, before the file
										// itself is deleted.
										DelTagByFile(file.getPath());
										clearHideFile(file.getName());
										file.delete();
										MobileMe.performClick();
										Toast.makeText(context, R.string.delsuc, Toast.LENGTH_SHORT).show();
									}else{      
										deleteDir(file);
										MobileMe.performClick();
										Toast.makeText(context, R.string.delsuc, Toast.LENGTH_SHORT).show();
									}
								}
							}).create();
							ad.show();
							break;  
						case 2://add tag   					        
							Intent tintent = new Intent(Scan.this, AddTag.class);
							Bundle tbundle = new Bundle();
							tbundle.putSerializable("file",file);           
							tbundle.putInt("scrollpos", scrollpos);                
							tintent.putExtras(tbundle);   
							// Request code 0 marks results from AddTag. Attribute uses 1.
							Scan.this.startActivityForResult(tintent,0);  
							break;    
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
						// The shared file field is set when a row's menu is opened. Since the menu
						// grid is only visible after this click, the share, delete, tag and info
						// actions act on that row.
						file = (File)list.get(position).get("file");	
						// Only one row menu stays open. The row opened before, tracked by
						// v_position and v_tmp, is collapsed before this one toggles.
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
						v_position = position;
						v_tmp = vi;
					}
				});
			}else{//listTag.contains(tag)
				
				convertView=inflater.inflate(R.layout.linetag, null);
					
				ViewNormaltag newTagHolder = new ViewNormaltag();
				newTagHolder.itemtag = (TextView)convertView.findViewById(R.id.itemtag);
				newTagHolder.itemtag.setText(tag);
				newTagHolder.itemtag.setTextColor(Color.BLACK);
				convertView.setTag(newTagHolder);
				ViewNormaltag viewTagHolder = (ViewNormaltag)convertView.getTag();

				viewTagHolder.itemtag.setText(tag);
				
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
			// A null constraint returns a null cursor rather than querying every tag.
			Cursor c = null;
			if(constraint != null){
				String mSelection = "tag" + " like ?";
				// The constraint is bound as an argument, so quotes in it cannot change the SQL,
				// but % or _ typed by the user still act as wildcards. Example: "wo" becomes "wo%"
				// and matches tags "work" and "world".
				c = db.query("tag_info", new String[] {"_id","tag","filename","filepath"}, mSelection, new String[] {constraint.toString() + "%"}, null, null, null);
			}
			return c;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor){
			TextView tagname = (TextView) view.findViewById(R.id.tagname);
			tagname.setText(cursor.getString(0));
			view.setTag(cursor.getString(0));
		}                               
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {                                                
			final View view = mInflater.inflate(R.layout.taglist, parent, false);
			return view;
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
}
