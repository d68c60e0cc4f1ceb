/*
 * Offers a single play/pause button for the radio held by FNApplication. The button's tag stores
 * the state: 0 for stopped and 1 for playing. onViewCreated sets it from isRadioPlay, and onClick
 * reads it to choose between starting and stopping. While the player prepares, the button is
 * hidden and a progress bar shown until the prepared callback brings back the button with the
 * pause icon.
 */
package com.calrobex.freshnews.activity.fragment;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;

public class RadioFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RadioFragment";

    private ProgressBar radioProgressBar;
    private ImageButton radioActionButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView, so radioActionButton is already bound, and the tag is set
        // before any click can read it.
        super.onViewCreated(view, savedInstanceState);

        if (FNApplication.getInstance().isRadioPlay()) {
            radioActionButton.setTag(1);
            radioActionButton.setImageResource(R.drawable.ic_radio_pause);
        } else {
            radioActionButton.setTag(0);
            radioActionButton.setImageResource(R.drawable.ic_radio_play);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        radioProgressBar = view.findViewById(R.id.radioProgressBar);
        radioProgressBar.setVisibility(View.GONE);

        radioActionButton = view.findViewById(R.id.radioActionButton);
        radioActionButton.setOnClickListener(this);

        TextView infoTextView = view.findViewById(R.id.infoTextView);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hanumanb.ttf");
        infoTextView.setTypeface(tf);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.radioActionButton) {
            // The tag holds an Integer, so equals(0) matches only the stopped state. Any other
            // tag, such as 1, takes the stop branch.
            if (radioActionButton.getTag().equals(0)) {
                radioActionButton.setVisibility(View.INVISIBLE);
                radioProgressBar.setVisibility(View.VISIBLE);

                // The button stays hidden and the progress bar visible until the player reports it
                // is prepared.
                FNApplication.getInstance().radioPlay(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        radioActionButton.setImageResource(R.drawable.ic_radio_pause);
                        radioActionButton.setTag(1);
                        radioActionButton.setVisibility(View.VISIBLE);
                        radioProgressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                // Stopping resets the tag and icon at once, without waiting for a callback.
                FNApplication.getInstance().radioStop();
                radioActionButton.setTag(0);
                radioActionButton.setImageResource(R.drawable.ic_radio_play);
            }
        }
    }
}
