/*
 * Shows plus articles in a two-column staggered grid with pull-to-refresh and a top banner ad.
 * loadData fills the PlusAdapter from NewsService and uses the isKnowledge flag to choose between
 * the knowledge list and the plain plus list. It runs once when the activity is created, and again
 * after a pull-to-refresh sync whose response sets NeedRefresh. A tap opens the article in
 * NewsDetailActivity by id; a long press shares its title and link.
 */
package com.calrobex.freshnews.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.NewsDetailActivity;
import com.calrobex.freshnews.adapter.PlusAdapter;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.ad.AdsItem;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.model.News;
import com.calrobex.freshnews.service.util.AdUtil;
import com.lma.module.android.library.core.logger.Logger;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PlusAdapter.OnItemClickListener {
    private static final String TAG = "PlusFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlusAdapter adapter;

    /**
     * Every loadData call reads this flag. To affect the first load, setKnowledge must be called
     * before onActivityCreated; a later change takes effect only on the next reload.
     */
    private boolean isKnowledge = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plus, container, false);
        swipeRefreshLayout = view.findViewById(R.id.pullToRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new PlusAdapter(getActivity());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // The top ad is fetched once per view creation and its impression reported at once;
        // nothing in this fragment replaces it later.
        final AdsItem adsItem = AdUtil.getPlusAdTop();
        final ImageButton adImageButton = view.findViewById(R.id.bannerImageView);
        adImageButton.setImageDrawable(adsItem.getDrawable());
        adImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtil.adsClick(getContext(), adsItem.getClickURL());
            }
        });
        AdUtil.adsImpression(adsItem.getImpressionURL());
        return view;
    }

    public void setKnowledge(boolean knowledge) {
        this.isKnowledge = knowledge;
    }

    @Override
    public void onItemClick(View view, int position) {
        News news = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // Only the news id is passed, under the "id" extra key, which the detail screen has to
        // read with the same key.
        intent.putExtra("id", news.getId());
        startActivity(intent);
    }

    @Override
    public void onLongItemClick(View view, int position) {
        News news = adapter.getItem(position);
        // One host prefix in the external link is swapped for another before sharing; links
        // without that prefix are shared unchanged. The chooser lets the user pick the target app.
        String url = news.getExternalLink().replace("http://m.news-portal.example", "http://news-portal.example");
        Intent shareData = new Intent(Intent.ACTION_SEND);
        shareData.setType("text/plain");
        shareData.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
        shareData.putExtra(Intent.EXTRA_TEXT, url);

        startActivity(Intent.createChooser(shareData, "Fresh News - Sharing News"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    public void loadData() {
        try {
            NewsService newsService = new NewsService(getActivity());
            // The flag picks which stored list replaces the adapter's content. On SQLException the
            // error is only logged and the adapter keeps what it held.
            if (isKnowledge)
                adapter.assign(newsService.listPlusKnowledge());
            else
                adapter.assign(newsService.listPlus());
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is cleared in onFinishRequest, or in the catch when NewsService throws
        // SQLException. A NeedRefresh response reloads through loadData and plays the list-updated
        // sound.
        try {
            NewsService newsService = new NewsService(getActivity());
            newsService.sync(getActivity(), new RequestListener() {
                @Override
                public void onStartRequest() {

                }

                @Override
                public void onErrorRequest(Throwable error) {
                    Logger.e(TAG, error.getMessage());
                }

                @Override
                public void onResponse(JSONObject result) throws JSONException {
                    // getBoolean throws JSONException when NeedRefresh is missing or not a
                    // boolean.
                    boolean needRefresh = result.getBoolean("NeedRefresh");
                    if (needRefresh) {
                        loadData();
                        if (getActivity() != null) ((FNApplication)getActivity().getApplication()).playListUpdatedSound();
                    }
                }

                @Override
                public void onFinishRequest() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (SQLException ex) {
            Logger.e(TAG, ex.getMessage());
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
