/*
 * Landing screen for the plus section: it titles the header and shows the share button while
 * hiding back. When opened with an "appLinkData" extra, it immediately starts AllNewsActivity for
 * that article with request code 1002. The result of that launch decides whether this screen
 * closes as well, and sharing sends the plus site's address.
 */
package com.calrobex.freshnews.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.Utils;
import com.calrobex.freshnews.service.model.EMenu;
import com.lma.module.android.library.ui.activity.BaseActivity;

public class PlusNewsActivity extends BaseActivity implements View.OnClickListener {

  private TextView headerTitleView;


  public PlusNewsActivity() {
    super(R.layout.activity_plus, false);
  }

  @Override
  protected void onInit() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
      ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
        v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).toPlatformInsets().top, 0, 0);
        return insets;
      });
    }

    this.headerTitleView = this.findViewById(R.id.headerTitle);

    // Header
    Button home2Button = findViewById(R.id.home2Button);
    ImageButton shareButton = findViewById(R.id.shareButton);
    ImageButton backButton = findViewById(R.id.backButton);
    shareButton.setVisibility(View.VISIBLE);
    // In onClick only the home and share buttons act, so back is hidden.
    backButton.setVisibility(View.GONE);

    if (getIntent().getStringExtra("appLinkData") != null) {
      String articleId = getIntent().getStringExtra("appLinkData");
      // The child gets the plus menu title and a flag marking that it was opened from this screen,
      // along with the article id.
      Intent intent = new Intent(PlusNewsActivity.this, AllNewsActivity.class);
      intent.putExtra("headerTitle", getString(EMenu.FN_PLUS.getTitleId()));
      intent.putExtra("appLinkData", articleId);
      intent.putExtra("isFromPlus", true);
      startActivityForResult(intent, 1002);
    }

    Utils.googleLogScreen("Fresh News - Android [Plus News]",
        this.getClass().getSimpleName(),
        this.getBaseContext());
  }

  @Override
  protected void onAssignValues() {
    this.headerTitleView.setText(EMenu.FN_PLUS.getTitleId());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results of the deep-link launch are handled here.
    if (requestCode == 1002) {
      if (resultCode == RESULT_OK) {
        // RESULT_OK is passed up to this screen's own caller before closing. Code 2 closes without
        // setting a result, and any other code leaves this screen open.
        setResult(RESULT_OK);
        finish();
      } else if (resultCode == 2) {
        finish();
      }
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.homeButton) {
      // Go back.
      this.finish();
    } else if (view.getId() == R.id.shareButton) {
      // Share
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://plus.freshnewsasia.com");
      startActivity(Intent.createChooser(shareIntent, "Share FN News!"));
    }
  }

}
