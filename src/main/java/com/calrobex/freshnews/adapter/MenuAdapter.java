/*
 * Supplies the rows of a list built from the fixed Constants.MENUS array, showing each entry's
 * title and icon in a cell_menu row. Each inflated row keeps a Holder in its tag, so recycled rows
 * skip the view lookups.
 */
package com.calrobex.freshnews.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.model.EMenu;

public class MenuAdapter extends BaseAdapter {

    private EMenu[] menus;

    public MenuAdapter() {
        menus = Constants.MENUS;
    }

    @Override
    public int getCount() {
        return menus.length;
    }

    @Override
    public Object getItem(int position) {
        return menus[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify entries by position or by getItem.
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        Holder holder;
        // A null row means nothing can be recycled, so a new row is inflated and given its Holder;
        // otherwise the Holder cached in the tag is reused.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.cell_menu, parent, false);
            holder = new Holder(row);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        EMenu menu = menus[position];

        holder.menuTitle.setText(menu.getTitleId());
        holder.menuIcon.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), menu.getIconId()));
        System.gc();

        return row;
    }

    /**
     * Caches the icon and title views of one row so getView does not search the layout again on
     * every bind.
     */
    class Holder {
        public ImageView menuIcon;
        public TextView menuTitle;

        public Holder(View view) {
            menuIcon = view.findViewById(R.id.menuIcon);
            menuTitle = view.findViewById(R.id.menuTitle);
        }
    }
}
