/*
 * Launch screen that opens MainActivity and finishes itself. It does so at once when the
 * application reports radio playback, and otherwise after a 3000 ms delay posted on its handler.
 */
package com.calrobex.freshnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.calrobex.freshnews.FNApplication;

public class SplashActivity extends AppCompatActivity {

  /** Splash screen show out in ms. */
  private static final int SPLASH_DISPLAY_LENGTH = 3000;

  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (FNApplication.getInstance().isRadioPlay()) {
      goToMainScreen();
    } else {
      handler.postDelayed(new Runnable() {
        public void run() {
          goToMainScreen();
        }
      }, SPLASH_DISPLAY_LENGTH);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Left before the delay ran out, the splash opens nothing.
    handler.removeCallbacksAndMessages(null);
  }

  private void goToMainScreen() {
    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
    startActivity(intent);
    // Finishing keeps the splash out of the back stack, so back from the main screen does not
    // return here.
    finish();
  }

}
