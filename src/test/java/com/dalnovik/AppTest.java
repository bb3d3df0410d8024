package com.dalnovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalnovik.huawei.Huawei;
import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.utils.Utils;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Android's part for the tests: the launcher, the activities that the app starts, the game's calls
 * from its own thread; and a fresh install's state before each test.
 */
public abstract class AppTest {

  /**
   * Singletons and the Huawei classes' static fields outlive a test in the same JVM, so each test
   * starts from these values.
   */
  @Before
  public void freshInstall() throws Exception {
    reset(Utils.getInstance());
    reset(Huawei.getInstance());
    Iap.paid = false;
    Iap.nextFailure = 0;
    IapClient.owned.clear();
    HuaweiIdAuthManager.account = null;
    HuaweiIdAuthManager.nextFailure = 0;
    AppUpdateClient.offered = null;
    PlayersClient.saved = null;
  }

  /** Gives a singleton the fields that a new one has, as a new process would. */
  private static void reset(Object singleton) throws Exception {
    // Needs a no-argument constructor; a private one is allowed.
    Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
    constructor.setAccessible(true);
    Object fresh = constructor.newInstance();
    for (Field field : singleton.getClass().getDeclaredFields()) {
      // Only fields that are neither static nor final are copied, so a final field keeps whatever
      // it held.
      if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
        field.setAccessible(true);
        // The fresh object's value is shared by reference, not cloned.
        field.set(singleton, field.get(fresh));
      }
    }
  }

  static Intent launchIntent() {
    Context context = RuntimeEnvironment.getApplication();
    // This is null when the manifest has no launcher, and start then throws NullPointerException.
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }

  /** Starts the activity that the intent names, up to resumed. */
  static Activity start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start, postCreate, resume and visible.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The activity that the given one has started, started as Android would. */
  static Activity next(Activity activity) throws ClassNotFoundException {
    // getNextStartedActivity removes the intent, so each started activity is followed only once.
    return start(shadowOf(activity).getNextStartedActivity());
  }

  /** The game's host as the splash chain starts it, once Huawei's init has answered. */
  static ActivityController<UnityPlayerActivity> startGame() {
    ActivityController<UnityPlayerActivity> game =
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    // Idling lets posted main-thread work, such as Huawei's init answer, run before the checks.
    idle();
    return game;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Makes a call as Unity does, from the game's own thread, then lets the main thread run. */
  static void fromGame(Runnable call) throws Exception {
    final Throwable[] failure = new Throwable[1];
    Thread game = new Thread(call, "UnityMain");
    // An exception on the game thread would otherwise be lost; it is rethrown below as an
    // AssertionError.
    game.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
    game.start();
    // join makes the call finish before any main-thread work is idled.
    game.join();
    if (failure[0] != null) throw new AssertionError(failure[0]);
    idle();
  }

  /** What the game has been told, as object.method(arg). */
  static List<String> unity() {
    List<String> messages = new ArrayList<>();
    // Messages are listed in the order they were logged under "Unity".
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
    return messages;
  }

  static int logged(String tag, String msg) {
    int count = 0;
    // Only exact matches of the whole message are counted.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(msg)) count++;
    return count;
  }
}
