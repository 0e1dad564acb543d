/*
 * Binds DragList's rows, each a map with "name" and "path", to list items that show a 1-based
 * number, the name, a thumbnail or a generic file icon, and a delete button. Deleting removes the
 * row from the very list the adapter was given, so the caller's list shrinks too, and
 * notifyDataSetChanged redraws and renumbers the rows.
 */
package com.jalvirio.drag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirio.scan.util.Util;
import com.jalvirio.wifiscan.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, String>> listData;
    private Context context;

    public MyAdapter(Context context, List<Map<String, String>> listData) {
        // Passing listData to super gives ArrayAdapter and this class one shared list; getView
        // inflates draglist_items itself instead of using a resource id.
        super(context, 0, listData);
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A new row view is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.draglist_items, null);
        TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
        final String name = listData.get(position).get("name");
        itemTitle.setText(name);
        TextView itemCount = (TextView) view.findViewById(R.id.tv_itemcount);
        // The number is position + 1, so position 0 shows "1".
        itemCount.setText(position + 1 + "");
        ImageView del_img = (ImageView) view.findViewById(R.id.del_image);
        del_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage(context.getString(R.string.suredel) + name + " ?")
                        .setCancelable(true).setPositiveButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position was captured when this row was bound;
                                // notifyDataSetChanged rebinds every row, so later deletes use the
                                // new indexes.
                                listData.remove(position);
                                notifyDataSetChanged();
                                Toast.makeText(context, context.getString(R.string.delsuc), Toast.LENGTH_SHORT).show();
                            }
                        }).show();
            }
        });
        ImageView item_img = (ImageView) view.findViewById(R.id.item_image);
        String path = listData.get(position).get("path");
        // getData drops the path's leading "/"; without it the path would be relative.
        File file = new File("/" + path);
        if (Util.getMIMEType(file).equals("image/*")) {
            Bitmap bmap = Util.getImageThumbnails(file.getPath(), Util.dip2px(context, 30), Util.dip2px(context, 45));
            item_img.setImageBitmap(bmap);
        } else {
            item_img.setImageDrawable(context.getResources().getDrawable(R.drawable.file));
        }
        return view;
    }

    /**
     * Returns the live list, not a copy, so changes to it reach DragList's dlist.
     */
    public List<Map<String, String>> getList() {
        return listData;
    }

}
