/*
 * Supplies the rows of a drawer list: each row is inflated from the layout given to the
 * constructor, its child views are found once and kept in a holder stored as the view's tag, and
 * every bind writes the item's name and shows an unread count only when it is positive.
 */
package com.zenvovik.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenvovik.android.R;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem>  {

    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;

    /**
     * The same list goes to ArrayAdapter and to drawerItemList, and getView reads rows by position
     * from drawerItemList, so both must stay the same list.
     */
    public CustomDrawerAdapter(Context context, int layoutResourceID,
            List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            // The cast needs the context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.itemName = (TextView) view.findViewById(R.id.drawer_itemName);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
            drawerHolder.unread = (TextView) view.findViewById(R.id.unread);

            view.setTag(drawerHolder);

        } else {
            // A recycled row already carries the holder set when it was inflated, so the view
            // lookups are skipped on reuse.
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        DrawerItem dItem = (DrawerItem) this.drawerItemList.get(position);
        
        drawerHolder.itemName.setText(dItem.getItemName());
        
        // Both branches set visibility because a reused row may still show an earlier badge; a
        // count of 3 shows "3", while 0 or below hides the badge with GONE so it takes no space.
        if (dItem.getUnreadMsg() > 0) {
        	drawerHolder.unread.setVisibility(View.VISIBLE);
        	drawerHolder.unread.setText(dItem.getUnreadMsg()+"");
        } else {
        	drawerHolder.unread.setVisibility(View.GONE);
        }

        return view;
    }

    private static class DrawerItemHolder {
        TextView itemName, unread;
        ImageView icon;
    }
}
