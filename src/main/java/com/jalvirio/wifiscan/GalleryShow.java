/*
 * A full-screen activity that shows a swipeable gallery of pictures named in the launching
 * intent's extras. It has three modes: local pictures when type is "0", FTP pictures for any other
 * type, and a page list when pdftype is set. For the chosen list it builds a GalleryAdapter,
 * selects the starting picture and sets a result that carries scrollpos back. Lists, screen size
 * and several views sit in static fields, so GalleryAdapter reads the screen size from here, and a
 * selection listener keeps the position counter current.
 */
package com.jalvirio.wifiscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GalleryShow extends Activity {
	/**
	 * These static lists outlive the activity, and each onCreate replaces only the list of the
	 * mode it uses.
	 */
	public static ArrayList<String> 		locpiclist=new ArrayList<String>();
    public static ArrayList<String> 		ftppiclist=new ArrayList<String>();
    public static ArrayList<String> 		ftppictime=new ArrayList<String>();
    public static ArrayList<String> 		ftppicsize=new ArrayList<String>();
    public static ArrayList<String> 		locpdflist=new ArrayList<String>();
    public static String					pdftype;
    public static String					flag= "";
    private Bundle 							bundle;
    /**
     * Stays 0 when the requested file is not found in the list.
     */
    private  int 							currentposition=0;
    public static GalleryAdapter 			adapter=null;
    public  static TextView 				tv_position=null;
    public static int 						screenWidth,screenHeight;
    private MyGallery 						gallery;
    public static GridView 					menuGrid =null;
    public static TextView 					tv_title =null;
    public static ImageView 				home =null;
    public static Button 					btn_open =null;
    private Intent 							intent;
    /**
     * Passed back unchanged in the result intent.
     */
    public static int 						scrollpos;
    private int 							total=0;
    private String 							type;
    private String 							path;
	public static LinearLayout 				toplayout=null;
	public static LinearLayout 				menulayout=null;
	private int 							scrolledX,scrolledY;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // This must come before setContentView, or requestWindowFeature throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.galleryshow);  
        bundle = this.getIntent().getExtras();
        // The launching intent must carry extras, or bundle is null here.
        String filename = bundle.getString("img");
        type = bundle.getString("type");
        flag=type;
        pdftype = bundle.getString("pdftype");    
        path=bundle.getString("path");
        System.out.println("Gpath->"+path);

        scrollpos=bundle.getInt("scrollpos");
        System.out.println("GalleryShow-scrollpos->"+scrollpos);
		toplayout=((LinearLayout)findViewById(R.id.toptitle));
		// The title and menu bars start hidden.
		toplayout.setVisibility(View.GONE);
		menulayout=(LinearLayout)findViewById(R.id.menu2);
		menulayout.setVisibility(View.GONE);

		gallery = (MyGallery) findViewById(R.id.gallery);
        tv_position=(TextView) findViewById(R.id.tv_position);
        menuGrid = (GridView) findViewById(R.id.menuGridChange);
        tv_title = (TextView) findViewById(R.id.tptv);
        home = (ImageView)findViewById(R.id.bn_home);
        btn_open = (Button)findViewById(R.id.btn_open);

        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);

    	if (type!=null) {
	   		if (type.equals("0")) { 
			    locpiclist = bundle.getStringArrayList("locpiclist");
			    total=locpiclist.size();
			    
			    // A later duplicate overrides an earlier match. With names [a, b, a] and filename
			    // a, the selection is index 2.
			    for (int i=0;i<locpiclist.size();i++)		        	    	
			    	if (locpiclist.get(i).equals(filename)) {
			    		currentposition=i;
			    		System.out.println("i="+currentposition);
			        }
 				adapter = new GalleryAdapter(this, locpiclist);
 				gallery.setAdapter(adapter);
 				gallery.setSelection(currentposition);
 			    intent = getIntent();
 			    // Result code 0 marks the local mode, 1 the FTP mode, and the page-list mode uses
 			    // pdftype parsed as an int, which throws on non-numeric text.
 			    intent.putExtra("scrollpos", scrollpos);
 			    setResult(0, intent);
	   	    } else {
		    	ftppiclist = bundle.getStringArrayList("ftppiclist");
		    	ftppictime = bundle.getStringArrayList("ftppictime");
		    	ftppicsize = bundle.getStringArrayList("ftppicsize");
				for (int i=0;i<ftppiclist.size();i++)		        	    	
			    	if (ftppiclist.get(i).equals(filename)) {
			    		currentposition=i;
			    		System.out.println("i="+currentposition);
			        }
				// The dot is added after the search because filename is matched against the plain
				// names. "a.jpg" becomes ".a.jpg", and the adapter strips one leading dot to get
				// the name it downloads.
				for (int i=0;i<ftppiclist.size();i++)		        	    	 {
				    	  ftppiclist.set(i, "."+ftppiclist.get(i));
				  }			    	
			    total=ftppiclist.size();

			    adapter = new GalleryAdapter(this, ftppiclist, ftppictime, ftppicsize);
			    gallery.setAdapter(adapter);
			    gallery.setSelection(currentposition);
			    intent = getIntent();
			    intent.putExtra("scrollpos", scrollpos);
			    setResult(1, intent);
		    }
    	}         

        // When both type and pdftype are set, this block runs last and replaces the adapter and
        // result set above. It also starts at page 0 rather than at filename.
        if (pdftype!=null) {
        	System.out.println("pdftype->"+pdftype);
       	    locpdflist = bundle.getStringArrayList("locpdflist");
		    total=locpdflist.size();
	    	System.out.println("locpdflist.size->"+locpdflist.size());
	    	System.out.println("apath->"+path);
	        adapter = new GalleryAdapter(this, locpdflist,pdftype,path);
	        gallery.setAdapter(adapter);
	        gallery.setSelection(0);
	        intent = getIntent();
		    intent.putExtra("scrollpos", scrollpos);
	        setResult(Integer.parseInt(pdftype), intent);
        }
		
	    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int position, long id) { 		 
				// Maps the endless position to a 1-based index. Position 25 with total 10 shows
				// "6/10". Single-item lists show no counter. total is what the menu's Delete left.
				total = (pdftype!=null ? locpdflist : type.equals("0") ? locpiclist : ftppiclist).size();
				if (total>1)
				    tv_position.setText(String.valueOf(position%total+1)+"/"+String.valueOf(total)); 
				else tv_position.setText("");
			} 
			public void onNothingSelected(AdapterView<?> parent) {} 
	    }); 
				
	    // GalleryAdapter reads these statics when it builds each view.
	    screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
	    screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}
	public void onBackPressed() {
		System.out.println("@GalleryShow->onBackPressed");
		// The result set in onCreate is delivered on finish.
		finish();
	}
}
