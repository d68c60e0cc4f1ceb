// Stand-in for the pull-to-refresh library's PullToRefreshBase (written from the app's calls).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout holding one refreshable view; pulling it down calls the refresh listener.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;

    /**
     * The subclass passes the view in, while the library builds it by calling the overridable
     * createRefreshableView.
     */
    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        this.refreshableView = refreshableView;
        addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    /**
     * Hides the refresh spinner.
     */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

}
