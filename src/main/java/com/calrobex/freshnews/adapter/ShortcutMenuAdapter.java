/*
 * Fills a list or grid with one icon cell for each entry of the shared Constants.MENUS array, and
 * marks at most one cell as selected by showing its selection line view. setSelectedIndex only
 * records the index, and the change appears once refresh redraws the cells.
 */
package com.calrobex.freshnews.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.model.EMenu;

import java.util.List;

public class ShortcutMenuAdapter extends BaseAdapter {

    private EMenu[] menus;
    private List<Integer> icons;
    /**
     * -1 matches no position, so no cell is marked until an index is set.
     */
    private int selectedIndex = -1;

    public ShortcutMenuAdapter() {
        this.menus = Constants.MENUS;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void refresh() {
        notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Each recycled view carries its Holder in the tag, so findViewById runs only once per
        // inflated cell.
        if (convertView==null) {
            convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_menu_icon, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        EMenu menu = menus[position];

        holder.menuIcon.setImageResource(menu.getIconId());

        if (position==selectedIndex) {
            holder.selectedLineView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the line's space in the layout whichever cell is
            // selected.
            holder.selectedLineView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class Holder {
        public ImageView menuIcon;
        public View selectedLineView;

        public Holder(View view) {
            menuIcon = view.findViewById(R.id.menuIcon);
            selectedLineView = view.findViewById(R.id.selectedLineView);
        }
    }
}
