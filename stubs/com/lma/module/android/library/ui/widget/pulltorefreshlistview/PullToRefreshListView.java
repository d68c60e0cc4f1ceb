// Stand-in for the PullToRefreshListView of the com.lma.module.android.library helper library,
// written from the app's callers.
package com.lma.module.android.library.ui.widget.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A ListView inside a SwipeRefreshLayout. Pulling calls the OnRefreshListener set with
 * setOnRefreshListener; onRefreshComplete stops the spinner.
 */
public class PullToRefreshListView extends SwipeRefreshLayout {

    private final ListView listView;
    private ListAdapter adapter;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * The adapter given to setAdapter.
     */
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
