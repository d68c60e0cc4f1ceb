/*
 * Builds the home news screen: a pull-to-refresh news list, a live TV player, an optional
 * scrolling ticker whose colours come from a stored number, and a bottom banner ad. initView reads
 * the stored list and ticker from NewsService. A pull starts onSync, which asks the service to
 * sync and rebuilds the screen only when the response sets NeedRefresh. Click handlers stop the
 * app's radio or mute the player so the two do not sound together. A ReloadTV broadcast, received
 * only while the fragment is resumed, reloads the stream.
 */
package com.calrobex.freshnews.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.Utils;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.adapter.NewsAdapter;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.ad.AdsItem;
import com.calrobex.freshnews.service.ad.AdsManager;
import com.calrobex.freshnews.service.ad.SyncAdsListener;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.model.News;
import com.calrobex.freshnews.service.util.AdUtil;
import com.calrobex.freshnews.widget.LiveTVPlayerView;
import com.calrobex.freshnews.widget.RunningTextView;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
    private static final String TAG = "NewsFragment";

    private PullToRefreshListView listView;
    private LiveTVPlayerView livePlayerView;
    /**
     * True only when the stored ticker text is non-empty and an activity is attached; initView
     * sets it.
     */
    private boolean visibleTextRunning;
    private RunningTextView runningTextView;
    /**
     * The current bottom ad. It is replaced on each ad sync update, and the click handler reads
     * this field, so clicks use the latest item's click URL.
     */
    private AdsItem adsItem;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        listView = view.findViewById(R.id.listView);
        // A pull on the list starts onSync; the spinner is stopped later through
        // onRefreshComplete.
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSync();
            }
        });

        runningTextView = view.findViewById(R.id.runningTextView);
        livePlayerView = view.findViewById(R.id.livePlayerView);
        livePlayerView.setSoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the player reports sound on while the radio plays, the radio is stopped and
                // the list adapter is asked to refresh its views.
                if (!livePlayerView.isMute() && FNApplication.getInstance().isRadioPlay()) {
                    FNApplication.getInstance().radioStop();
                    ((NewsAdapter)listView.getWrappedAdapter()).refreshView();
                }
            }
        });
        livePlayerView.loadLiveStream(true);

        if (getActivity() != null) {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hanumanb.ttf");
            runningTextView.setTypeface(tf);
        }

        // The bottom ad is shown and its impression reported as soon as the view is created.
        adsItem = AdUtil.getHomeScreenAdBottom();
        final ImageButton adImageButton = view.findViewById(R.id.adImageButton);
        adImageButton.setImageDrawable(adsItem.getDrawable());
        adImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtil.adsClick(getContext(), adsItem.getClickURL());
            }
        });
        AdUtil.adsImpression(adsItem.getImpressionURL());

        // Registered on the shared AdsManager instance. Each ad sync update stops the pull
        // spinner, swaps in the new bottom ad, asks MainActivity to update its banner and
        // refreshes the list views. The listener holds adImageButton and listView from this view.
        AdsManager.getInstance().setSyncAdsListener(new SyncAdsListener() {
            @Override
            public void onSynUpdate(String s) {
                onRefreshComplete();
                adsItem = AdUtil.getHomeScreenAdBottom();
                adImageButton.setImageDrawable(adsItem.getDrawable());

                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) mainActivity.updateBanner();
                ((NewsAdapter)listView.getWrappedAdapter()).refreshView();
            }
            @Override
            public void onSyncStart() {}
            @Override
            public void onSyncFinish() {}
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        livePlayerView.pause();
        // This pairs with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        requireContext().unregisterReceiver(tvReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        livePlayerView.play();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ReloadTV");
        // From API 33 the receiver is flagged RECEIVER_NOT_EXPORTED, so only broadcasts from this
        // app reach it. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(tvReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(tvReceiver, filter);
        }

        Utils.googleLogScreen("Fresh News - Android", getClass().getSimpleName(), getContext());
    }

    private final BroadcastReceiver tvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The stream is reloaded with the player's current isMute() value, in the argument
            // slot that onCreateView fills with true.
            if (Objects.equals(intent.getAction(), "ReloadTV")) {
                if (livePlayerView != null)
                    livePlayerView.loadLiveStream(livePlayerView.isMute());
            }
        }
    };

    /**
     * Reads the stored news list and ticker from NewsService and installs a new list adapter. It
     * runs from onActivityCreated and again after a sync whose response sets NeedRefresh. A
     * SQLException hides the ticker and uses an empty list instead of failing.
     */
    public void initView() {
        List<News> list;
        try {
            final NewsService newsService = new NewsService(getActivity());
            list = newsService.list();

            String runningText = newsService.getRunningText();
            // getActivity() is part of the condition because the colour lookups below resolve
            // resources through it.
            visibleTextRunning = runningText != null && !runningText.isEmpty() && getActivity() != null;
            if (visibleTextRunning) {
                int runningTextColor = newsService.getRunningColor();
                int runningTextBg;
                int runningTextColorRGB = R.color.running_text_color_1;
                int runningTextBgColorRGB = R.color.running_bg_color_1;

                // Maps the stored colour number to a background and text pair. For example, 3
                // gives running_bg_color_3 and running_text_color_3. Values outside 1 to 4 keep
                // pair 1 from the defaults above.
                switch (runningTextColor) {
                    case 1:
                        runningTextBgColorRGB = R.color.running_bg_color_1;
                        runningTextColorRGB = R.color.running_text_color_1;
                        break;
                    case 2:
                        runningTextBgColorRGB = R.color.running_bg_color_2;
                        runningTextColorRGB = R.color.running_text_color_2;
                        break;
                    case 3:
                        runningTextBgColorRGB = R.color.running_bg_color_3;
                        runningTextColorRGB = R.color.running_text_color_3;
                        break;
                    case 4:
                        runningTextBgColorRGB = R.color.running_bg_color_4;
                        runningTextColorRGB = R.color.running_text_color_4;
                        break;
                }

                runningTextBg = ContextCompat.getColor(getActivity(), runningTextBgColorRGB);

                runningTextView.setBackgroundColor(runningTextBg);
                runningTextView.setTextColor(ContextCompat.getColor(getActivity(), runningTextColorRGB));
                runningTextView.setText(runningText);
                runningTextView.setVisibility(View.VISIBLE);
            } else {
                runningTextView.setVisibility(View.GONE);
            }
        } catch (SQLException ex) {
            Logger.e(TAG, ex.getMessage());
            runningTextView.setVisibility(View.GONE);
            list = new ArrayList<>();
        }

        // Without an activity the adapter is not replaced, so the list keeps its previous content.
        if (getActivity() != null) {
            listView.setAdapter(new NewsAdapter(list, getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping in the list mutes an unmuted player while the radio plays. The
                    // sound-button handler does the reverse and stops the radio instead.
                    if (livePlayerView != null && !livePlayerView.isMute() && FNApplication.getInstance().isRadioPlay()) {
                        livePlayerView.setMute(true);
                    }
                }
            }));
        }
    }

    private void onRefreshComplete() {
        // Calls the list's onRefreshComplete 50 ms later on the list's message queue. The sync
        // listeners and the ad-sync callback both use it.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 50);
    }

    public void onSync() {
        // The sync is started from a Runnable posted to the list, so it runs on the UI thread
        // after the current callback returns.
        listView.post(new Runnable() {
            @Override
            public void run() {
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
                            // getBoolean throws JSONException if NeedRefresh is missing or not a
                            // boolean. When it is true, the screen is rebuilt and the list-updated
                            // sound plays. When it is false, nothing changes.
                            boolean needRefresh = result.getBoolean("NeedRefresh");
                            if (needRefresh) {
                                initView();
                                if (getActivity() != null) ((FNApplication)getActivity().getApplication()).playListUpdatedSound();
                            }
                        }

                        @Override
                        public void onFinishRequest() {
                            // The spinner is stopped here once the request finishes. When
                            // NewsService throws SQLException before any request, the catch below
                            // stops it instead.
                            onRefreshComplete();
                        }
                    });
                } catch (SQLException ex) {
                    Logger.e(TAG, ex.getMessage());
                    onRefreshComplete();
                }
            }
        });
    }
}
