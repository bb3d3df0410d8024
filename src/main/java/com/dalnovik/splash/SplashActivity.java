/*
 * Shows the first splash screen, then hands off through ScreenUtils.toNextActivity to
 * SplashAntiAddictionActivity, which leads on to UnityPlayerActivity.
 */
package com.dalnovik.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalnovik.kwxmj.huawei.R;
import com.dalnovik.utils.ScreenUtils;

public class SplashActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ScreenUtils.fitDisplay(this);
    super.onCreate(savedInstanceState);
    ScreenUtils.setSplashView(this, R.layout.activity_splash,
        R.id.activity_splash_image_view);
    ScreenUtils.fitUi(this);
    ScreenUtils.toNextActivity(this, SplashAntiAddictionActivity.class, 4);
  }

  // Swallow back and home while the splash is shown.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
      return super.onKeyDown(keyCode, event);
    }
    // Returning true marks the key as consumed, so Activity's default back handling, which would
    // finish this screen, is skipped.
    return true;
  }
}
