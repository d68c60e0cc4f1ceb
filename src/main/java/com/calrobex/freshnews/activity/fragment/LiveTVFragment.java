/*
 * Shows the live TV player with a banner ad below it. Creating the view stops the app's radio,
 * starts loading the live stream and builds an AdView in code. The lifecycle callbacks then pause,
 * resume and release the ad and the player together.
 */
package com.calrobex.freshnews.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.Utils;
import com.calrobex.freshnews.widget.LiveTVPlayerView;

public class LiveTVFragment extends BaseFragment {
    private static final String TAG = "LiveTVFragment";

    private AdView mAdView;
    private LiveTVPlayerView livePlayerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The radio is stopped before the live stream starts loading, so only the TV stream plays
        // sound on this screen.
        FNApplication.getInstance().radioStop();

        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);

        livePlayerView = view.findViewById(R.id.livePlayerView);
        livePlayerView.loadLiveStream();

        RelativeLayout adContainer = view.findViewById(R.id.adContainerView);
        //Ad
        mAdView = new AdView(getActivity());

        // The ad is built in code and added inside adContainerView, full width with a wrapped
        // height. Its unit id comes from a string resource.
        mAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.live_tv_banner_ad_unit_id));
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and the player after it. onResume resumes both
        // after super.
        if (mAdView != null) mAdView.pause();
        super.onPause();
        livePlayerView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) mAdView.resume();
        livePlayerView.play();

        //log screen to analytics
        Utils.googleLogScreen("Fresh News - Android [Live TV Screen]", getClass().getSimpleName(), getContext());
    }

    @Override
    public void onDestroyView() {
        // The ad and the player are released before super.onDestroyView runs.
        if (mAdView != null) mAdView.destroy();
        livePlayerView.stop();
        super.onDestroyView();
    }
}
