/*
 * Shows a pull-to-refresh list of videos fetched page by page from FNTVService, plus a banner ad,
 * and opens a player when a row is tapped. The first page loads in onCreateView. Pulling down
 * resets the paging state and clears the adapter before reloading, and reaching the last row asks
 * for the page named by nextPageId. Each reply stores the next page id, or marks the end when it
 * is absent, and appends its items. A tap hands the whole item list to the player through the
 * static Utils.videoVOList together with an index extra.
 */
package com.calrobex.freshnews.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.VideoPlayerActivity;
import com.calrobex.freshnews.adapter.VideoAdapter;
import com.calrobex.freshnews.service.FNTVService;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "VideoFragment";
    private PullToRefreshListView listView;
    private View loadingLayout;
    private VideoAdapter adapter;
    /**
     * Null asks the service for the first page; otherwise it holds the id taken from the last
     * reply.
     */
    private String nextPageId;
    private FNTVService fnTVService;
    /**
     * Becomes false once a reply carries no next page id; only a pull-to-refresh sets it back to
     * true.
     */
    private boolean hasMore = true;
    /**
     * True from a page request until its reply or error, so the same page is not asked for twice.
     */
    private boolean loading;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fnTVService = new FNTVService();
        final View view = inflater.inflate(R.layout.video_fragment, container, false);
        // Inflate the layout for this fragment
        loadingLayout = view.findViewById(R.id.loadingLayout);
        listView = view.findViewById(R.id.videoListView);
        listView.setOnItemClickListener(this);

        adapter = new VideoAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging state is reset before the adapter is cleared and the reload starts, so
                // the reload fetches the first page.
                hasMore = true;
                nextPageId = null;
                adapter.clearItems();
                loadVideos();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only while the server has reported more pages and no page
                // is on its way.
                if (hasMore && !loading) {
                    loadVideos();
                }
            }
        });

        // The ad is built only while the fragment is attached to an activity.
        if (getActivity() != null) {
            mAdView = new AdView(getActivity());

            // dynamic sizing
            ViewGroup.LayoutParams adParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mAdView.setLayoutParams(adParams);

            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(getString(R.string.live_tv_banner_ad_unit_id));
            RelativeLayout layoutAd = view.findViewById(R.id.adContainerView);
            layoutAd.addView(mAdView);
            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        loadVideos();

        // Records a screen view under a fixed screen name and this class's simple name.
        com.calrobex.freshnews.Utils.googleLogScreen("Fresh News - Android [FN Video Screen]", getClass().getSimpleName(), getContext());

        return view;
    }

    /**
     * Sets loading before the request is made, so a last-row event during the request does not
     * start a second one. The listener's start and finish callbacks show and hide the loading
     * layout.
     */
    private void loadVideos() {
        loading = true;
        fnTVService.listingFBVideo(getActivity(), nextPageId, new RequestListener() {
            @Override
            public void onStartRequest() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Cleared before the items are added, so the rows they bring can ask for the next
                // page.
                loading = false;
                if (response != null) {
                    // optString with a null fallback returns null when the key is absent; in that
                    // case hasMore turns false and further scrolling loads nothing.
                    nextPageId = response.optString("nextPageId", null);
                    if (nextPageId == null) {
                        hasMore = false;
                    }
                    // The "voList" entry is cast to a List and appended to the adapter's existing
                    // items.
                    List videoVOList = (List) response.get("voList");

                    adapter.addItems(videoVOList);
                }
            }

            @Override
            public void onErrorRequest(Throwable error) {
                // Clearing the flag allows a retry. Because nextPageId and hasMore are unchanged,
                // the next last-row event asks for the same page again.
                loading = false;
            }

            @Override
            public void onFinishRequest() {
                // Ends the pull-to-refresh spinner and hides the loading layout.
                listView.onRefreshComplete();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The player reads the full item list from this static field rather than from the intent.
        Utils.videoVOList = adapter.getItems();

        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            // The index passed is one less than the clicked list position; the player pairs it
            // with the list stored just above.
            i.putExtra("index", position - 1);
            getActivity().startActivity(i);
        }
    }
}
