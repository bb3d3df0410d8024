/*
 * Shows the second splash screen from the anti-addiction layout, then hands off through
 * ScreenUtils.toNextActivity to UnityPlayerActivity; it mirrors SplashActivity apart from the
 * layout, the target and the count passed.
 */
package com.dalnovik.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.kwxmj.huawei.R;
import com.dalnovik.utils.ScreenUtils;

public class SplashAntiAddictionActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ScreenUtils.fitDisplay(this);
    super.onCreate(savedInstanceState);
    ScreenUtils.setSplashView(this, R.layout.activity_anti_addiction_splash,
        R.id.activity_splash_image_view);
    ScreenUtils.fitUi(this);
    ScreenUtils.toNextActivity(this, UnityPlayerActivity.class, 3);
  }

  // Swallow back and home while the splash is shown.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
      return super.onKeyDown(keyCode, event);
    }
    // Consuming back here keeps the default back handling from finishing this activity.
    return true;
  }
}
