/*
 * Holds one process-wide Utils instance that keeps the current Activity, a game state code and an
 * init flag, and forwards static entry points and lifecycle callbacks to the Huawei singleton.
 * setActivity must come before onCreate or the metadata readers, since onCreate passes the stored
 * activity to Huawei and the readers query its package manager. Events_Game records each state
 * code before dispatching the few that trigger a Huawei action, and paramEncode and paramDecode
 * convert JSON to and from a URL-encoded Base64 string.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.dalnovik.huawei.Huawei;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Utils implements IMainActivity {

  private static final String TAG = Utils.class.getSimpleName();
  private static final Utils _instance = new Utils();
  private Activity activity;
  /**
   * Starts at -1, so a state never set through setState or Events_Game stays distinct from the
   * codes 0 to 4 that Events_Game handles.
   */
  private int state = -1;
  private boolean gameInit;

  private Utils() {
  }

  @Override
  public boolean isGameInit() {
    return gameInit;
  }

  @Override
  public void setGameInit(boolean gameInit) {
    this.gameInit = gameInit;
  }

  @Override
  public int getState() {
    return this.state;
  }

  @Override
  public void setState(int state) {
    this.state = state;
  }

  public static Utils getInstance() {
    return _instance;
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Returns the fully qualified class name of the singleton, com.dalnovik.utils.Utils.
   */
  public static String GetGameString() {
    return Utils.getInstance().getClass().getName();
  }

  public static void initGame() {
    getInstance().setGameInit(true);
  }

  public static void pay(int money, int sp, int spSub, String more) {
    Huawei.getInstance().pay(money, sp, spSub, more);
  }

  public static void loginQq() {
  }

  public static void loginWx() {
  }

  public static void thirdLogin(boolean isAutoLogin) {
    Huawei.getInstance().thirdLogin(isAutoLogin);
  }

  public static void thirdGetAccountCallback(String channelName,
      String accountId) {
  }

  public static void thirdPayG2T() {
    Huawei.getInstance().thirdPayG2T();
  }

  public static void share(String title, String description,
      String imageUrl, String realurl, String platform,
      String shareAward) {
  }

  public static void checkPrivacyPolicy(final String yes_no) {
    Huawei.getInstance().checkPrivacyPolicy(yes_no);
  }

  public static void Events_Game(int value) {
    // The code is stored before the switch, so getState reflects it even for 0, 1 or any unlisted
    // value, none of which trigger a Huawei call.
    getInstance().setState(value);
    switch (value) {
      case 0:
      case 1:
        break;
      case 2:
        Huawei.getInstance().reLogin();
        break;
      case 3:
        Huawei.getInstance().onLoginLobby();
        break;
      case 4:
        Huawei.getInstance().exitGame();
        break;
    }
  }

  public static void getRoleInfoCallback(String data) {
    Huawei.getInstance().getRoleInfoCallback(data);
  }

  @Override
  public boolean onCreate() {
    // Huawei gets the activity before its own onCreate runs, so a null is passed on if setActivity
    // was never called.
    Huawei.getInstance().setActivity(this.activity);
    return Huawei.getInstance().onCreate();
  }

  @Override
  public boolean onCreate(Runnable unityInvoker) {
    return false;
  }

  @Override
  public void onNewIntent(Intent intent) {
    Huawei.getInstance().onNewIntent(intent);
  }

  @Override
  public void onDestroy() {
    Huawei.getInstance().onDestroy();
  }

  @Override
  public void onPause() {
    Huawei.getInstance().onPause();
  }

  @Override
  public void onResume() {
    Huawei.getInstance().onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Huawei.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public void onStart() {
    Huawei.getInstance().onStart();
  }

  @Override
  public void onRestart() {
    Huawei.getInstance().onRestart();
  }

  @Override
  public void onStop() {
    Huawei.getInstance().onStop();
  }

  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    Huawei.getInstance()
        .onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public static void playAd(String option) {
  }

  public boolean onBackPressed() {
    return Huawei.getInstance().onBackPressed();
  }

  public static void showPraise(String marketPackageName, String marketClassName) {
    Huawei.getInstance().showPraise(marketPackageName, marketClassName);
  }

  /**
   * Returns an empty string when the key is absent or maps to null, and also when the lookup
   * throws, for example with no activity set or no meta-data bundle; every result is logged.
   */
  public static String getMetaDataString(String key) {
    String result = "";
    try {
      ApplicationInfo appInfo = getInstance().activity.getPackageManager()
          .getApplicationInfo(getInstance().activity.getPackageName(),
              PackageManager.GET_META_DATA);
      String value = appInfo.metaData.getString(key);
      if (value != null) {
        result = value;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d(TAG, key + "=" + result);
    return result;
  }

  public static int getMetaDataInt(String key) {
    int result = 0;
    try {
      ApplicationInfo appInfo = getInstance().activity.getPackageManager()
          .getApplicationInfo(getInstance().activity.getPackageName(),
              PackageManager.GET_META_DATA);
      // Bundle.getInt yields 0 for a missing key or one holding a non-int value, matching the
      // fallback used on exceptions.
      result = appInfo.metaData.getInt(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d(TAG, key + "=" + result);
    return result;
  }

  public static String paramEncode(JSONObject val) {
    try {
      // getBytes uses the platform default charset; Base64.DEFAULT output ends with a newline, so
      // {} becomes e30=\n and then e30%3D%0A after URL encoding. Returns null on failure.
      String base64str = Base64.encodeToString(val.toString().getBytes(),
          Base64.DEFAULT);
      return URLEncoder.encode(base64str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static JSONObject paramDecode(String val) {
    try {
      // Undoes paramEncode step by step; on bad percent escapes, Base64 or JSON the exception is
      // printed and null is returned.
      val = URLDecoder.decode(val, "UTF-8");
      return new JSONObject(new String(Base64.decode(val, Base64.DEFAULT)));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
