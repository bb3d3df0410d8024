package com.dalnovik.huawei;

import android.app.Activity;
import android.os.Bundle;

import com.dalnovik.splash.SplashActivity;
import com.dalnovik.utils.ScreenUtils;

/**
 * The step between the privacy consent and the splashes. Huawei's splash ad SDK is not in this
 * build, so it hands straight on to SplashActivity.
 */
public class SplashAdActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // fitDisplay runs before super.onCreate and fitUi after it, so the window flags are set before
    // any content.
    ScreenUtils.fitDisplay(this);
    super.onCreate(savedInstanceState);
    ScreenUtils.fitUi(this);
    // With zero seconds the hand-off is still posted, so it runs only after onCreate returns.
    ScreenUtils.toNextActivity(this, SplashActivity.class, 0);
  }
}
