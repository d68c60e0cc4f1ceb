/*
 * Gives each subclass fragment an optional shortcut menu. Once the activity exists, a ListView
 * with the shortcut menu id in the fragment's own layout gets a ShortcutMenuAdapter, and taps on
 * it go to the host MainActivity's selectMenu. The selected index is kept in a field, so it can be
 * set before or after the view is built.
 */
package com.calrobex.freshnews.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.adapter.ShortcutMenuAdapter;

public class BaseFragment extends Fragment {
    protected ShortcutMenuAdapter shortcutMenuAdapter;
    /**
     * Index handed to the adapter. It is kept here because setSelectedShortcutMenu may run before
     * onActivityCreated has created the adapter.
     */
    protected int selectedShortcutMenu;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Layouts without the list are skipped and shortcutMenuAdapter stays null, which is why
        // setSelectedShortcutMenu checks it.
        if (getView() != null && getView().findViewById(R.id.shortcutMenuListView) != null) {
            final ListView listView = getView().findViewById(R.id.shortcutMenuListView);
            shortcutMenuAdapter = new ShortcutMenuAdapter();
            shortcutMenuAdapter.setSelectedIndex(selectedShortcutMenu);
            listView.setAdapter(shortcutMenuAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The host must be a MainActivity or this cast throws ClassCastException. A
                    // tap while detached finds a null activity and is ignored.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null)
                        mainActivity.selectMenu(position, mainActivity);
                }
            });
        }
    }

    public void setSelectedShortcutMenu(int selectedShortcutMenu) {
        this.selectedShortcutMenu = selectedShortcutMenu;
        if (shortcutMenuAdapter != null) {
            shortcutMenuAdapter.setSelectedIndex(selectedShortcutMenu);
            shortcutMenuAdapter.refresh();
        }
    }
}
