package com.dalnovik.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * What the game's host needs of the platform bridge: its state and the activity's lifecycle calls.
 */
public interface IMainActivity {

  boolean isGameInit();

  void setGameInit(boolean gameInit);

  int getState();

  void setState(int state);

  Activity getActivity();

  void setActivity(Activity activity);

  boolean onCreate();

  boolean onCreate(Runnable unityInvoker);

  void onNewIntent(Intent intent);

  void onDestroy();

  void onPause();

  void onResume();

  /**
   * Takes the arguments as Activity.onActivityResult gives them. data may be null, for instance
   * from a cancelled screen.
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onRestart();

  void onStop();
}
