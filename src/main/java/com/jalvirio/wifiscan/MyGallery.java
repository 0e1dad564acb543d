/*
 * Shows full-screen images with pinch zoom, double-tap zoom, panning inside a zoomed image, and a
 * tap menu that acts on the selected image. The touch listener passes every event to a gesture
 * detector and works out the pinch scale. onScroll either pans the zoomed image or lets the
 * Gallery scroll. A single tap rebuilds the menu from GalleryShow's static views and lists,
 * picking the local or the FTP action set. That tap also sets the shared file field, which the
 * menu actions and the open button later read, so it must happen before any of them run.
 */
package com.jalvirio.wifiscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirio.scan.ftp.FTP;
import com.jalvirio.scan.util.WifiUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyGallery extends Gallery{
	private Context context;
	private LinearLayout toplayout = null;
	private LinearLayout menulayout = null;
	private TextView tv_position = null;	
	/**
	 * Parallel to title, which is built in onClick: icon i pairs with title[i], and that order
	 * must match switch cases 0 to 3 in the local menu handler.
	 */
	private int[] resArray = new int[] {
			R.drawable.icon_share,
			R.drawable.icon_delete,
			R.drawable.icon_tag,
			R.drawable.icon_info
	    };
	
	private String[] title = null;
	
	/**
	 * Parallel to ftitle; its order must match switch cases 0 to 2 in the FTP menu handler.
	 */
	private int[] fresArray = new int[] {
			R.drawable.icon_savetolibrary,
			R.drawable.icon_delete,
			R.drawable.icon_info
	    };
	private String[] ftitle = null;
	/**
	 * Each tap in onClick points both static lists at GalleryShow's lists, so they share contents
	 * with that screen rather than keeping their own.
	 */
	public static ArrayList<String> locpiclist = new ArrayList<String>();
	public static ArrayList<String> ftppiclist = new ArrayList<String>();
	private ArrayList<String> ftppicsize = new ArrayList<String>();
	private ArrayList<String> ftppictime = new ArrayList<String>();
	private Bundle bundle;
	private String type , pdftype;
	private SQLiteDatabase db;
	private SharedPreferences preferences;
	private boolean IsShare = false;
	private FTP ftp; 
    private GestureDetector gestureScanner;  
    private int scrollpos;
    private MyImageView imageView;
    /**
     * Set on each single tap to the selected image's file in the temporary directory; the menu
     * actions and the open button all read it later.
     */
    private File file;
	public MyGallery(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Only preferences are set here; the FTP client, the gesture detector and the touch listener
	 * are created only by the two-argument constructor.
	 */
	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE); 
	}
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The FTP client is built from host, user and password string resources; the FTP delete
		// uses it, and sharing closes its connection before switching networks.
		ftp = new FTP(this.context.getString(R.string.ftp_host),context.getString(R.string.ftp_user), context.getString(R.string.ftp_pwd));
		gestureScanner = new GestureDetector(new MySimpleGesture());  
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE); 
		// Every event goes to gestureScanner first, so tap and double-tap detection sees the whole
		// stream. Returning false lets the Gallery still receive the event for scrolling.
		this.setOnTouchListener(new View.OnTouchListener(){ 
			float baseValue;
			float originalScale;
			public boolean onTouch(View v, MotionEvent event){ 
				View view = MyGallery.this.getSelectedView();
				gestureScanner.onTouchEvent(event);
				if(view instanceof MyImageView){ 
					imageView = (MyImageView)view; 
					// On each new press the distance is cleared, so the next two-finger move
					// records a fresh starting distance, and the current scale becomes the base
					// for this pinch.
					if (event.getAction() == MotionEvent.ACTION_DOWN) { 
						baseValue = 0;
						originalScale = imageView.getScale(); 
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						if(event.getPointerCount() == 2){
							float x = event.getX(0) - event.getX(1); 
							float y = event.getY(0) - event.getY(1); 
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离 
							// The first two-finger move only records the distance. For example,
							// fingers starting 200px apart at scale 1.0 that spread to 300px give
							// zoomTo(1.5, ...).
							if(baseValue==0){ 
								baseValue = value; 
							}else{ 
								float scale = value/baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。 
								// getX(1)+x works out to getX(0), and likewise for y, so the zoom
								// is centred on the first pointer.
								imageView.zoomTo(originalScale*scale,event.getX(1)+x,event.getY(1)+y); 
							}
						}
					}
				} 
				return false;
			}
		});
	}
	/**
	 * Any scroll first hides the top and menu bars. If the image is larger than the screen in
	 * either direction, the drag pans it until its edge reaches the screen edge, and only then
	 * scrolls the Gallery. The method returns false in every case.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {  
		View view = MyGallery.this.getSelectedView();		
		toplayout = GalleryShow.toplayout;
    	menulayout = GalleryShow.menulayout;
		toplayout.setVisibility(View.GONE);
		menulayout.setVisibility(View.GONE);
		
		// The check comes after hiding the bars, so the bars are hidden even when an event is
		// missing.
		if(e1==null || e2==null) return false;
		// 图片的左右边界会由图片的宽度以及当前缩放级别决定 
		if(view instanceof MyImageView){ 
			imageView = (MyImageView)view; 
			float[] values = new float[9]; 
			Matrix m = imageView.getImageMatrix(); 
			m.getValues(values); // values[2]取出来即为左右平移的位置  
			float width = imageView.getImageWidth()*imageView.getScale(); // 图片的实际宽度 
			float height = imageView.getImageHeight()*imageView.getScale();
			// 图片超出屏幕时，到达边界前移动图片本身，否则交给Gallery滚动
			if((int)width > GalleryShow.screenWidth || (int)height > GalleryShow.screenHeight){
				// With left = -100 and width 1500, right = 1400; on a 1080px screen the right edge is
				// still off screen, so the image moves.
				float left = values[Matrix.MTRANS_X]; // 获取当前图片的左边界所在的位置
				float right = left + width; // 获取右边界所在的位置
				// A positive distanceX is a drag to the left. If the view's visible rect starts
				// right of x=0, the Gallery is mid-way between items, so the Gallery keeps
				// scrolling. Otherwise the image pans until its right edge is inside the screen.
				if(distanceX > 0){// 左滑 
					android.graphics.Rect r = new android.graphics.Rect(); 
					imageView.getGlobalVisibleRect(r); 
					if(r.left>0){ 
						super.onScroll(e1, e2, distanceX, distanceY); 
					} else { 
						if(right < GalleryShow.screenWidth) { 
							super.onScroll(e1, e2, distanceX, distanceY); 
						} else {
							// The scroll distances are previous minus current position, so they
							// are negated to move the image with the finger.
							imageView.postTranslate(-distanceX, -distanceY);
						} 
					} 
				} else if(distanceX < 0) {// 右滑 
					Rect r = new Rect();
					imageView.getGlobalVisibleRect(r);
					// This mirrors the left-drag case. The Gallery scrolls when the view does not
					// reach the right screen edge or when the image's left edge is already visible
					// (left > 0).
					if(r.right < GalleryShow.screenWidth){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						if(left>0){
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			}else{
				super.onScroll(e1, e2, distanceX, distanceY); 
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY); 
		}
		return false; 
	}
	/**
	 * Gallery's fling is not called, so a quick swipe moves the Gallery only as far as the scroll
	 * itself went.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {  
        // 按两下的第二下Touch down时触发  
        public boolean onDoubleTap(MotionEvent e) { 
        	View view = MyGallery.this.getSelectedView();
    		if(view instanceof MyImageView){ 
    			imageView = (MyImageView)view;
    			// A double tap toggles between the scale from getScaleRate() and 1.0, zooming
    			// about the screen centre. The fourth argument, 200f, is passed unchanged.
    			if(imageView.getScale()>imageView.getScaleRate()){
    				imageView.zoomTo(imageView.getScaleRate(), GalleryShow.screenWidth/2, GalleryShow.screenHeight/2, 200f);
    			}else{
    				imageView.zoomTo(1.0f, GalleryShow.screenWidth/2, GalleryShow.screenHeight/2, 200f);
    			}
    		}
            return true;  
        }  
        public boolean onSingleTapConfirmed(MotionEvent e) {    
        	// The detector fires this only after ruling out a double tap, so a double tap never
        	// opens the menu.
        	new ImageOnclicklistener().onClick(MyGallery.this.getSelectedView());
        	return super.onSingleTapConfirmed(e);
        }
    } 
	
	/**
	 * Each tap rebuilds the menu titles, re-reads the shared lists and views from GalleryShow,
	 * picks the file, fills menuGrid with the matching actions, and toggles the bars.
	 */
	class ImageOnclicklistener implements OnClickListener{
		@Override
		public void onClick(View v) {			
				title = new String[] {
						context.getString(R.string.Share),
						context.getString(R.string.Delete),
						context.getString(R.string.Tag),
						context.getString(R.string.Detail),
			    };
				ftitle = new String[] {
						context.getString(R.string.save),
						context.getString(R.string.Delete),
						context.getString(R.string.Detail),
			    };
				GridView menuGrid = GalleryShow.menuGrid;
				 ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				 // When pdftype is non-null, no menu is built and no file is picked; only the open
				 // button is hidden.
				 type = GalleryShow.flag; 
				 pdftype = GalleryShow.pdftype;
				 locpiclist = GalleryShow.locpiclist;
				 ftppiclist = GalleryShow.ftppiclist;
				 ftppicsize = GalleryShow.ftppicsize;
				 ftppictime = GalleryShow.ftppictime;
				 System.out.println("GalleryShow.flag -> "+type);
				 toplayout = GalleryShow.toplayout;
			     menulayout = GalleryShow.menulayout;
			     tv_position = GalleryShow.tv_position;
			     scrollpos = GalleryShow.scrollpos;
			     System.out.println("MyGallery-scrollpos->"+scrollpos);
			    if(pdftype==null){
			    	//type:0 本地图片；其他为FTP上的图片
			    	if(type.equals("0")){
					    	// The Gallery reports ever-growing ids, so a modulo maps the id to the
					    	// list. For example, id 7 with 3 images gives index 1.
					    	file = new File(context.getString(R.string.ftp_tmp) +"/"
									+locpiclist.get((int)getSelectedItemId()%locpiclist.size()));							       
			    		// The loop runs over title.length and reads resArray[i], so both arrays
			    		// need the same length.
			    		for(int i=0; i<title.length;i++){
			    			HashMap<String, Object> map = new HashMap<String, Object>();
			    			map.put("itemImage", resArray[i]);
			    			map.put("itemText", title[i]);
			    			data.add(map);
			    		}
			    		SimpleAdapter simperAdapter = new SimpleAdapter(context, data, R.layout.item_menu, new String[]{"itemImage","itemText"},new int[]{R.id.item_image,R.id.item_text});
			    		menuGrid.setAdapter(simperAdapter);
						menuGrid.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Positions follow the title order: 0 share, 1 delete, 2 tag, 3
								// detail.
								switch(position){
								case 0:
									//先连接到共享模式下的WIFI，再分享图片
									String loc_ssid = preferences.getString("loc_ssid", "");
									String loc_pwd = preferences.getString("loc_pwd", "");
									// With no stored password, a toast is shown and nothing is
									// shared.
									if(loc_pwd.equals("")){
										Toast.makeText(context, R.string.pci, 3).show();
									}else{									
										WifiUtil wu = new WifiUtil(context);		
										IsShare = false;
										// When Wi-Fi is on, or mobile data is not connected, the
										// code tries the stored network. With Wi-Fi off and mobile
										// data on, a dialog warns about charges, and its "yes"
										// button shares straight away.
										if(wu.getmWifiManager().isWifiEnabled() || !wu.Is3GConnected()){
											if(wu.getmWifiManager().isWifiEnabled()){
												// When the phone is on a different network, the FTP
												// connection is closed before switching.
												if(ftp!=null && wu.getSSID()!=null && !wu.getSSID().equals(loc_ssid)){
													try {
														ftp.closeConnect();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												wu.StartScan();
												// wifimap is read as SSID to cipher type, and the
												// stored SSID's type is passed to Connect.
												Map<String,Object> map = wu.wifimap();
									    		//检测该SSID的密码类型
									    		WifiUtil.WifiCipherType type  = (WifiUtil.WifiCipherType)map.get(loc_ssid);
									     		//连接
									    		System.out.println("--"+(wu.getSSID()!=null && !wu.getSSID().equals(loc_ssid)));
									    		System.out.println("--"+(wu.getSSID()==null));
									    		System.out.println("--"+wu.getSSID());
									    		// Connect runs only when the current SSID is missing
									    		// or differs from the stored one.
									    		if((wu.getSSID()!=null && !wu.getSSID().equals(loc_ssid))||wu.getSSID()==null){
									    			wu.Connect(loc_ssid, loc_pwd, type);
									    		}
									    		IsShare = true;
											}else{
												Toast.makeText(context, R.string.surecon, Toast.LENGTH_SHORT).show();
											}
										}else{
											new AlertDialog.Builder(context) 
									        .setTitle(R.string.Prompt) 
									        .setMessage(R.string.dcharges).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													Intent share = new Intent(Intent.ACTION_SEND);
													share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
													share.setType("image/*");
													context.startActivity(Intent.createChooser(share, context.getString(R.string.Sharep)));
												}   } )
									        .show();
										}
										// IsShare becomes true only in the Wi-Fi-enabled branch,
										// so the chooser opens here only after that path; the
										// charges dialog opens its own chooser.
										if(IsShare){
											Intent share = new Intent(Intent.ACTION_SEND);
											share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
											share.setType("image/*");
											context.startActivity(Intent.createChooser(share, context.getString(R.string.Sharep)));
										}
									}
									break;
								case 1:
									// The "sure to delete" prefix appears only when the path is a
									// regular file.
									AlertDialog ad = new AlertDialog.Builder(context).setMessage(file.isFile()?
											context.getString(R.string.suredel)+file.getName()+"?"
											:file.getName()+"?"
											).setCancelable(true).setPositiveButton(context.getString(R.string.Cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).setNegativeButton(context.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Tag rows are removed by path before the file
													// itself is deleted. Afterwards the list entry at
													// the same index is removed.
													if(file.isFile()){
														DelTagByFile(file.getPath());
														file.delete();
														// The gallery wraps round: the same index as the file's.
														int ps = (int)getSelectedItemId()%locpiclist.size();
														int count =locpiclist.size();
														System.out.println("ps:count = "+ps+" : "+count);
														locpiclist.remove(ps);
														toplayout.setVisibility(View.GONE);
												    	menulayout.setVisibility(View.GONE);
														// count is the size before removal. If it was 1, the
														// list is now empty and the app returns to Scan. If
														// the last item was removed, ps-1 is selected.
														// Otherwise ps is selected, which now holds the next
														// image; for example, count 4 with ps 1 selects
														// index 1.
														if(count==1 || ps==count-1){
															if(count==1){
																Intent intent = new Intent(context, Scan.class);
															    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															    context.startActivity(intent);
															}else if(ps==count-1){
																GalleryShow.adapter.notifyDataSetChanged();
																setSelection(ps-1);
															}
														}else if(count!=1 && ps!=count-1 ){
															GalleryShow.adapter.notifyDataSetChanged();
															setSelection(ps);
														}
													}
												}
											}).create();
									ad.show();
									break;
								case 2:
									// The tag screen receives the selected File as a serializable
									// extra.
									Intent tintent = new Intent(context, AddTag.class);
									Bundle tbundle = new Bundle();
									tbundle.putSerializable("file", file);
									tintent.putExtras(tbundle);
									context.startActivity(tintent);
									break;
								case 3:
									Intent intent = new Intent(context, Attribute.class);
							        Bundle bundle = new Bundle();
							        bundle.putSerializable("file", file);
							        bundle.putString("type", "0");
							        bundle.putString("gflag", "0");
							        bundle.putInt("scrollpos", scrollpos);
							        // The raw selected id is sent, not the modulo index.
							        bundle.putInt("ps", (int)getSelectedItemId());
							        intent.putExtras(bundle);
							        context.startActivity(intent);
									break;
								default:
									break;
								}
							}
						});	
			    	}else{
			    		// The grid gets one column per FTP action.
			    		menuGrid.setNumColumns(ftitle.length);
			    		menuGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						// Two candidates are checked in the temp directory: the plain name and the
						// dot-prefixed name. The plain file is used only when it alone exists; in
						// every other case, including when both exist or neither does, the
						// dot-prefixed one is used.
						File loc = new File(context.getString(R.string.ftp_tmp) +"/"+ftppiclist.get((int)getSelectedItemId()%ftppiclist.size()));
						File rmt = new File(context.getString(R.string.ftp_tmp) +"/."+ftppiclist.get((int)getSelectedItemId()%ftppiclist.size()));
						if(loc.exists() && !rmt.exists()){
							file = loc;
						}else if(!loc.exists() && rmt.exists()){
							file = rmt;
						}else{
							file = rmt;
						}
			    		for(int i=0; i<ftitle.length;i++){
			    			HashMap<String, Object> map = new HashMap<String, Object>();
			    			map.put("itemImage", fresArray[i]);
			    			map.put("itemText", ftitle[i]);
			    			data.add(map);
			    		}
			    		SimpleAdapter fsimperAdapter = new SimpleAdapter(context, data, R.layout.item_menu, new String[]{"itemImage","itemText"},new int[]{R.id.item_image,R.id.item_text});
			    		menuGrid.setAdapter(fsimperAdapter);
			    		menuGrid.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								switch(position){
								case 0:
									//以"."开头的临时文件去掉"."即保存到本地
								 	File f = new File(context.getString(R.string.ftp_tmp));
								 	try{
								 	String name = file.getName();
									File lf = new File(f.getPath()+"/"+name);
									if(lf.exists()){
										if(name.startsWith(".")){
											lf.renameTo(new File(f.getPath()+"/"+name.substring(1)));
											Toast.makeText(context, R.string.dsuc, Toast.LENGTH_SHORT).show();									
										}else{
											Toast.makeText(context, R.string.fexists, Toast.LENGTH_SHORT).show();	
										}													
									}																							
									}catch (Exception e) {
									e.printStackTrace();									
								}
									break;
								case 1:
									// The message drops a leading dot so the name matches the
									// server's name.
									AlertDialog ad = new AlertDialog.Builder(context).setMessage(file.getName().startsWith(".")?
											context.getString(R.string.suredel)+file.getName().substring(1)+"?"
											:file.getName()+"?"
											).setCancelable(true).setPositiveButton(context.getString(R.string.Cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).setNegativeButton(context.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													try{
														// The server path is the working directory plus the
														// name without its dot. Only the server copy is
														// deleted here.
														ftp.connect();
														boolean flag = false;
														String name = file.getName();
														String path;
														if (name.startsWith(".")) {
															path = ftp.getWorkingDirectory() + "/"	+ name.substring(1);
														} else {
															path = ftp.getWorkingDirectory() + "/"	+ name;
														}
														flag = ftp.delFtpFile(path);
														if(flag){
															// The gallery wraps round: the same index as the file's.
															int ps = (int)getSelectedItemId()%ftppiclist.size();
														int count = ftppiclist.size();
														// All three parallel lists lose the same index, so
														// name, size and time stay aligned. The selection
														// follows the same rules as the local delete.
														ftppiclist.remove(ps);
														ftppicsize.remove(ps);
														ftppictime.remove(ps);
														toplayout.setVisibility(View.GONE);
												    	menulayout.setVisibility(View.GONE);
														if(count==1 || ps==count-1){
															if(count==1){
																Intent intent = new Intent(context, Scan.class);
															    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															    context.startActivity(intent);
															}else if(ps==count-1){
																GalleryShow.adapter.notifyDataSetChanged();
																setSelection(ps-1);
															}
														}else if(count!=1 && ps!=count-1 ){
															GalleryShow.adapter.notifyDataSetChanged();
															setSelection(ps);
														}
														Toast.makeText(context, R.string.delsuc, Toast.LENGTH_SHORT).show();		
														}
														else{
															Toast.makeText(context, R.string.delfail, Toast.LENGTH_SHORT).show();	
														}
													}catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(context, R.string.delfail, Toast.LENGTH_SHORT).show();
													}																																										
												}
											}).create();
									ad.show();
									break;
								case 2:
									Intent intent = new Intent(context, Attribute.class);
							        Bundle bundle = new Bundle();
							        bundle.putSerializable("file", file);
							        // The FTP detail view gets type and gflag "1" instead of the
							        // local "0".
							        bundle.putString("type", "1");
							        bundle.putString("gflag", "1");
							        bundle.putInt("scrollpos", scrollpos);
							        bundle.putInt("ps", (int)getSelectedItemId());
							        intent.putExtras(bundle);
							        context.startActivity(intent);
									break;
								default:
									break;
								}
							}
			    		});
			    	}
			    // Each tap flips both bars. tv_position is shown when a bar hides, so its final
			    // state follows toplayout.
			    if(menulayout.isShown()){
			    	menulayout.setVisibility(View.GONE);
			    	tv_position.setVisibility(View.VISIBLE);
			    }
			    else{
			    	menulayout.setVisibility(View.VISIBLE);
			    	tv_position.setVisibility(View.GONE);
			    }
			    if(toplayout.isShown()){
			    	toplayout.setVisibility(View.GONE);
			    	tv_position.setVisibility(View.VISIBLE);
			    }else{
			    	toplayout.setVisibility(View.VISIBLE);
			    	tv_position.setVisibility(View.GONE);
			    }
			    TextView tv_title = GalleryShow.tv_title;
					// Names of 18 characters or fewer are shown whole. Longer names show the first
					// 8 characters, "..." and the last 7; for example, a 25-character name becomes
					// 18 characters. Dot-prefixed names allow 19 because the dot is dropped.
					if(!file.getName().startsWith(".")){
					tv_title.setText(file.getName().length()<=18?file.getName():
						file.getName().substring(0, 8)+"..."+
						file.getName().substring(file.getName().length()-7,file.getName().length()));
				}else{
					tv_title.setText(file.getName().length()<=19?file.getName().substring(1):
						file.getName().substring(1, 9)+"..."+
						file.getName().substring(file.getName().length()-7,file.getName().length()));
				}
			}else{
				GalleryShow.btn_open.setVisibility(View.INVISIBLE);
			}
			ImageView home = GalleryShow.home;
			// Home returns to Scan and clears the activities above it.
			home.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Scan.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    context.startActivity(intent);
				}
			});
				  	final Button btn_open = GalleryShow.btn_open;
	    			// The listener reads the file field when clicked, so it opens the file from
	    			// the latest tap.
	    			btn_open.setOnClickListener(new OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					openFile(file);
	    				}
	    			});
		}	
	}
	
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String endName = fName.subSequence(fName.lastIndexOf(".") + 1, fName.length()).toString().toLowerCase();

		if (endName.equals("apk")) {
			return "application/vnd.android.package-archive";
		} else if (endName.equals("mp3") || endName.equals("m4a")
				|| endName.equals("mid") || endName.equals("xmf")
				|| endName.equals("ogg") || endName.equals("wav")) {
			type = "audio";
		} else if (endName.equals("3gp") || endName.equals("mp4")) {
			type = "video";
		} else if (endName.equals("jpg") || endName.equals("gif")
				|| endName.equals("png") || endName.equals("jpeg")
				|| endName.equals("bmp")) {
			type = "image";			
		} else if(endName.equals("pdf")){
			return "application/pdf";			
		}else {
			type = "*";
		}
		type += "/*";
		return type;
	}
	protected void openFile(File file){
		Intent intent = new Intent();
		// NEW_TASK is needed when the context that starts the activity is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent); 
	}
	/**
	 * Opens the database file named by R.string.db in the app's files directory. It deletes
	 * tag_info rows whose filepath exactly matches the argument, passed as a bound parameter, and
	 * closes the database on each call.
	 */
	public void DelTagByFile(String filepath){
		db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/"
				+context.getString(R.string.db), null);
		db.delete("tag_info",
        		"filepath = ?",
        		new String[]{filepath});
		db.close();
	}
}
