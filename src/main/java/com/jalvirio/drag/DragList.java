/*
 * Shows the pictures passed in the "uris" intent extra as a list whose rows can be deleted, and
 * combines what remains into one PDF under a name the user types. onCreate builds the side menu,
 * the name dialog and the combine button, then starts GetJPGDataTask. That task turns the URIs
 * into the shared map and dlist fields on a worker thread, and builds an adapter that wraps dlist.
 * MyAdapter keeps the same dlist object, so row deletions change what CombinePDF later passes to
 * Util.MCombineJPG2PDF. Both tasks show the same progress dialog while they run, and CombinePDF
 * finishes the activity when it ends.
 */
package com.jalvirio.drag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvirio.scan.util.Util;
import com.jalvirio.wifiscan.Dashboard;
import com.jalvirio.wifiscan.Info;
import com.jalvirio.wifiscan.MenuScrollView;
import com.jalvirio.wifiscan.R;
import com.jalvirio.wifiscan.Scan;
import com.jalvirio.wifiscan.Setting;
import com.jalvirio.wifiscan.Tag;

import dalvik.system.VMRuntime;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class DragList extends Activity implements View.OnClickListener {
    /**
     * Id passed to showDialog and removeDialog; onCreateDialog builds the progress dialog for it.
     */
    private static final int DIALOG_PROGRESS = 0;
    private MenuDrawer mMenuDrawer;
    private MyAdapter adapter;
    private ListView list;
    private EditText et_name;
    private Button bn_combine;
    /**
     * Name typed into the dialog, without the ".pdf" suffix; set when OK is pressed and read by
     * CombinePDF.
     */
    private String pdf;
    private ArrayList<Uri> uris = new ArrayList<Uri>();
    private AlertDialog ad = null;
    /**
     * Result of Util.getJpgListMap; its "flist" entry feeds getData, and the whole map goes to the
     * combine call.
     */
    private Map<String, List<String>> map;
    /**
     * One row per file with "name" and "path" keys; this same list object becomes MyAdapter's
     * data, so its deletions show up here.
     */
    private List<Map<String, String>> dlist;
    private ProgressDialog mProgressDialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                // removeDialog discards this instance after each task, so the next showDialog
                // comes back here and gets a fresh dialog.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.process));
                mProgressDialog.setCanceledOnTouchOutside(false);
                return mProgressDialog;
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_1);
        super.onCreate(savedInstanceState);
        // Asks the runtime for a minimum heap of 48 × 1024 × 1024 = 50,331,648 bytes and a target
        // utilization of 0.75.
        VMRuntime.getRuntime().setMinimumHeapSize(48 * 1024 * 1024);
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawer.setContentView(R.layout.draglist);
        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        MenuScrollView msv = ((MenuScrollView)mMenuDrawer.getMenuView());
        msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mMenuDrawer.invalidate();
            }
        });
        ImageView bn_home = (ImageView) findViewById(R.id.imageView1);
        bn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuDrawer.toggleMenu();
            }
        });
        bn_combine = (Button) findViewById(R.id.bn_combine);
        findViewById(R.id.item_dashboard).setOnClickListener(this);
        findViewById(R.id.item_file).setOnClickListener(this);
        findViewById(R.id.item_tag).setOnClickListener(this);
        findViewById(R.id.item_setting).setOnClickListener(this);
        findViewById(R.id.item_info).setOnClickListener(this);
        list = (ListView) findViewById(R.id.MyListView);
        // The name field lives in its own inflated layout, which becomes the dialog's view; it is
        // prefilled with the current time as 14 digits (year, month, day, hour, minute, second).
        View view = LayoutInflater.from(this).inflate(R.layout.pdfname, null);
        et_name = (EditText) view.findViewById(R.id.pdf_name);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        et_name.setText(dateFormat.format(new Date()));
        // Overwrites the field's initial empty list with the list passed by the caller.
        uris = getIntent().getParcelableArrayListExtra("uris");
        // Loading starts before the dialog and button are wired; the button's dlist check covers a
        // click that comes before the task ends.
        new GetJPGDataTask().execute();
        ad = new AlertDialog.Builder(this).setMessage(getString(R.string.pdfname))
                .setCancelable(true).setView(view).setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button, labelled with the Cancel string, sets the private mShowing
                        // flag back to true so the automatic dismiss after the click closes the
                        // dialog, even if an earlier rejected OK left the flag false.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pdf = et_name.getText().toString();
                        // An empty name is rejected; clearing mShowing makes the button's
                        // automatic dismiss skip, so the dialog stays open for another try.
                        if (pdf.length() < 1) {
                            Toast.makeText(DragList.this, getString(R.string.fgreater), Toast.LENGTH_SHORT).show();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The target is the ftp_tmp string plus "/" + name + ".pdf", so the
                            // name "scan1" gives <ftp_tmp>/scan1.pdf. An existing file is not
                            // overwritten; the dialog stays open, as in the empty-name case.
                            File file = new File(getString(R.string.ftp_tmp) + "/" + pdf + ".pdf");
                            if (!file.exists()) {
                                new CombinePDF().execute();
                            } else {
                                Toast.makeText(
                                        DragList.this,
                                        getString(R.string.filename)
                                                + pdf
                                                + getString(R.string.exists)
                                        , Toast.LENGTH_SHORT)
                                        .show();
                                try {
                                    Field field = dialog.getClass().getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).create();
        bn_combine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dlist is assigned only by GetJPGDataTask, so it is null until the pictures have
                // loaded. It becomes empty when every row has been deleted.
                if (dlist != null && dlist.size() > 0) {
                    ad.show();
                } else {
                    Toast.makeText(DragList.this, getString(R.string.nodocuments), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the five menu entries finishes this activity and starts its screen with
        // FLAG_ACTIVITY_CLEAR_TOP; any click closes the drawer afterwards.
        mMenuDrawer.setActiveView(v);
        if (v.equals(findViewById(R.id.item_dashboard))) {
            Intent intent = new Intent(DragList.this, Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_file))) {
            Intent intent = new Intent(DragList.this, Scan.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_tag))) {
            Intent intent = new Intent(DragList.this, Tag.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_setting))) {
            Intent intent = new Intent(DragList.this, Setting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_info))) {
            Intent intent = new Intent(DragList.this, Info.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
        mMenuDrawer.closeMenu();
    }

    /**
     * Builds one row per path in map's "flist": the file name with one leading dot removed, and
     * the path with its first character dropped. For "/sdcard/.a.jpg" this gives name "a.jpg" and
     * path "sdcard/.a.jpg"; MyAdapter puts the "/" back.
     */
    private List<Map<String, String>> getData(Map<String, List<String>> map) {
        List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        List<String> flist = map.get("flist");
        for (int i = 0; i < flist.size(); i++) {
            File ufile = new File(flist.get(i));
            String s = ufile.getName().startsWith(".") ? ufile.getName().substring(1) : ufile.getName();
            String upath = ufile.getPath().substring(1);
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("name", s);
            maps.put("path", upath);
            mylist.add(maps);
        }
        return mylist;
    }

    /**
     * Collects the path part of each URI, in order, and hands the list to Util.getJpgListMap.
     */
    private Map<String, List<String>> getJpgMap() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < uris.size(); i++) {
            list.add(uris.get(i).getPath());
        }
        return Util.getJpgListMap(list);
    }

    /**
     * Fills map, dlist and adapter on a worker thread; only onPostExecute, on the UI thread,
     * attaches the adapter to the ListView.
     */
    public class GetJPGDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... d) {
            map = getJpgMap();
            dlist = getData(map);
            adapter = new MyAdapter(DragList.this, dlist);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            list.setAdapter(adapter);
            removeDialog(DIALOG_PROGRESS);
        }
    }

    /**
     * Writes the PDF from map and the current dlist, which already holds any deletions made in the
     * list, then closes this activity.
     */
    public class CombinePDF extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            System.out.println("start->CombinePDF");
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... d) {
            System.out.println("middle->CombinePDF");
            Util.MCombineJPG2PDF(map, dlist, getString(R.string.ftp_tmp) + "/" + pdf + ".pdf");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("end->CombinePDF");
            // Ends the screen once the file is written, hides the keyboard opened for the name
            // field and removes the progress dialog.
            finish();
            setResult(RESULT_CANCELED);
            Util.HideKeyBoard(DragList.this,et_name.getWindowToken());
            removeDialog(DIALOG_PROGRESS);
        }
    }

    @Override
    protected void onPause() {
        // ad is built in onCreate, so it exists here; the name dialog is closed whenever the
        // screen pauses, and RESULT_CANCELED is reported to the caller.
        ad.dismiss();
        setResult(RESULT_CANCELED);
        super.onPause();
    }

}
