/*
 * Shows the video news layout with a header title read from the "headerTitle" extra. On Android 10
 * and above it lays out edge to edge and pads the top of the main view by the status bar height.
 * The home button finishes the activity.
 */
package com.calrobex.freshnews.activity;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calrobex.freshnews.R;
import com.lma.module.android.library.ui.activity.BaseActivity;

public class AllVideoActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerTitleView;

    public AllVideoActivity() {
        super(R.layout.activity_video_news, false);
    }

    @Override
    protected void onInit() {
        //For edge to edge
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, windowInsets) -> {
                Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                // Apply padding or margin to account for the height of the status bar
                v.setPadding(0, statusBarInsets.toPlatformInsets().top, 0, 0);
                return windowInsets;
            });
        }

        headerTitleView = findViewById(R.id.headerTitle);

        // The shortcut menu view may be missing from this layout, so it is hidden only when found.
        View shortcutMenuListView = findViewById(R.id.shortcutMenuListView);
        if(shortcutMenuListView != null) {
            shortcutMenuListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAssignValues() {
        String headerTitle = getIntent().getStringExtra("headerTitle");
        // A missing extra sets the header text to null, which shows an empty title.
        headerTitleView.setText(headerTitle);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeButton) {
            finish();
        }
    }
}
