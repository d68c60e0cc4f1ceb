// Stand-in for the pull-to-refresh library's PullToRefreshListView (written from the app's calls).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The list carries one empty header row, so item positions are the
 * adapter index + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Item count for which the last-item listener was last called; -1 once the last item is out of
     * sight again.
     */
    private int notifiedTotal = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        View header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        getRefreshableView().addHeaderView(header, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Calls the listener once each time the last row comes into sight or the number of rows
     * changes while it is in sight.
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView list = getRefreshableView();
                boolean hasItems = totalItemCount > list.getHeaderViewsCount() + list.getFooterViewsCount();
                if (!hasItems || firstVisibleItem + visibleItemCount < totalItemCount) {
                    notifiedTotal = -1;
                    return;
                }
                if (notifiedTotal != totalItemCount) {
                    notifiedTotal = totalItemCount;
                    listener.onLastItemVisible();
                }
            }
        });
    }

}
