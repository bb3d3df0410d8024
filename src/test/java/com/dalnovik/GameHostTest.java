/*
 * Robolectric tests of the game's host activity. Each test starts UnityPlayerActivity through
 * startGame and makes calls as Unity does through fromGame. It then checks what reached the game
 * through unity(), the dialogs and process kills, and static fields on the HMS client classes such
 * as BuoyClient.showing and PlayersClient.saved. freshInstall resets those fields and the Utils
 * and Huawei singletons before each test, so no test sees another's state.
 */
package com.dalnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.ViewGroup;

import com.dalnovik.huawei.Huawei;
import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.utils.Utils;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 3, 4 and 7 to 12: the game's host, Huawei's start and the game's calls into Java. */
@RunWith(RobolectricTestRunner.class)
public class GameHostTest extends AppTest {

  @Test
  public void hostStartsUnityAndHuaweiServicesOnce() throws Exception {
    // An offered update must make startGame show an alert dialog; noUpdateOfferedShowsNoDialog
    // checks the opposite case.
    AppUpdateClient.offered = new ApkUpgradeInfo();
    ActivityController<UnityPlayerActivity> game = startGame();
    UnityPlayerActivity activity = game.get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    assertSame(activity, Utils.getInstance().getActivity());
    assertSame(activity, Huawei.getInstance().getActivity());
    assertTrue(BuoyClient.showing);
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    // Starting the host queries owned purchases once. The second start below runs init again, but
    // the query count must stay at 1.
    assertEquals(1, logged("Huawei", "obtainOwnedPurchases, success"));

    // The floating buoy follows the lifecycle: it is hidden on pause and shown again on resume.
    game.pause();
    assertFalse(BuoyClient.showing);
    game.resume();
    assertTrue(BuoyClient.showing);

    startGame();
    assertEquals(2, logged("Huawei", "init success"));
    assertEquals(1, logged("Huawei", "obtainOwnedPurchases, success"));

    // Back press must finish the activity, and destroying it then clears Huawei's reference to it.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    game.destroy();
    assertNull(Huawei.getInstance().getActivity());
  }

  @Test
  public void noUpdateOfferedShowsNoDialog() {
    startGame();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void antiAddictionExitEndsTheProcess() {
    UnityPlayerActivity activity = startGame().get();
    // The anti-addiction exit callback must both finish the activity and kill the app's own
    // process.
    JosAppsClient.antiAddictionCallback.onExit();
    assertTrue(activity.isFinishing());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void gameEventsKeepStateAndAskTheGame() throws Exception {
    UnityPlayerActivity activity = startGame().get();
    // Events 2 and 3 leave the state at the last event's number. In this order, they also ask the
    // game to log in again and to send its role info for a login.
    fromGame(() -> Utils.Events_Game(2));
    fromGame(() -> Utils.Events_Game(3));
    assertEquals(3, Utils.getInstance().getState());
    assertEquals("UIHall.ThirdReLoginT2G()", unity().get(0));
    assertEquals("UIHall.ThirdGetRoleInfo(login)", unity().get(1));
    fromGame(() -> Utils.Events_Game(9));
    assertEquals(9, Utils.getInstance().getState());

    // Event 4 asks in a dialog: the negative button keeps the game running, and the positive one
    // finishes the activity and kills the process.
    fromGame(() -> Utils.Events_Game(4));
    click(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(activity.isFinishing());
    fromGame(() -> Utils.Events_Game(4));
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void roleInfoIsSavedOnLoginOnly() throws Exception {
    startGame();
    String role = "{\"gameid\":1,\"uid\":42,\"nick\":\"Ann\",\"level\":7,\"vip\":0,\"coin\":5}";
    // Role info arrives as JSON, then '|', then a reason. Only the reason "login" saves it, and
    // JSON that won't parse saves nothing.
    fromGame(() -> Utils.getRoleInfoCallback(role + "|update"));
    assertNull(PlayersClient.saved);
    fromGame(() -> Utils.getRoleInfoCallback("{bad|login"));
    assertNull(PlayersClient.saved);
    fromGame(() -> Utils.getRoleInfoCallback(role + "|login"));
    // The saved fields are strings: level 7 becomes rank "7", nick becomes the role and uid 42
    // becomes player id "42".
    AppPlayerInfo saved = PlayersClient.saved;
    assertEquals("7", saved.rank);
    assertEquals("Ann", saved.role);
    assertEquals("42", saved.playerId);
  }

  @Test
  public void praiseOpensThisAppInTheMarketOrWaits() throws Exception {
    UnityPlayerActivity activity = startGame().get();
    // With a market package and class given, the positive button opens this app's market details
    // page in exactly that component and tells the game 1.
    fromGame(() -> Utils.showPraise("com.market", "com.market.Detail"));
    click(DialogInterface.BUTTON_POSITIVE);
    Intent market = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    assertEquals("com.market", market.getPackage());
    assertEquals("com.market.Detail", market.getComponent().getClassName());
    assertEquals("UIHall.ThirdMarketPraiseT2G(1)", unity().get(0));

    // Empty strings and the negative button start nothing and tell the game 0.
    fromGame(() -> Utils.showPraise("", ""));
    click(DialogInterface.BUTTON_NEGATIVE);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals("UIHall.ThirdMarketPraiseT2G(0)", unity().get(1));
  }

  @Test
  public void payNoticeAndParamsRoundTrip() throws Exception {
    startGame();
    fromGame(Utils::thirdPayG2T);
    // The pay notice carries an encoded empty JSON object. Stripping everything up to '(' and the
    // closing ')' and then decoding gives back "{}".
    String sent = unity().get(0);
    assertEquals("UIHall.ThirdPayT2G(" + Utils.paramEncode(new JSONObject()) + ")", sent);
    String arg = sent.substring(sent.indexOf('(') + 1, sent.length() - 1);
    assertEquals("{}", Utils.paramDecode(arg).toString());

    // The encoding must carry non-ASCII text and the characters +, / and = unchanged. Text that
    // can't be decoded gives null.
    JSONObject value = new JSONObject("{\"nick\":\"玩家+/=\",\"lv\":3}");
    assertEquals(value.toString(), Utils.paramDecode(Utils.paramEncode(value)).toString());
    assertNull(Utils.paramDecode("%%%"));
  }

  @Test
  public void metaDataReadsTheManifestOrDefaults() {
    UnityPlayerActivity activity = startGame().get();
    // Absent meta-data reads as "" and 0. Changing the package's meta-data and then reading the
    // new values shows that it is read on each call, not once.
    assertEquals("", Utils.getMetaDataString("channel"));
    assertEquals(0, Utils.getMetaDataInt("app_id"));
    Bundle metaData = new Bundle();
    metaData.putString("channel", "huawei");
    metaData.putInt("app_id", 1234);
    shadowOf(activity.getPackageManager())
        .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    assertEquals("huawei", Utils.getMetaDataString("channel"));
    assertEquals(1234, Utils.getMetaDataInt("app_id"));
  }

  /**
   * Clicks a button of the newest dialog, then idles the main looper so that work posted by the
   * click runs before the asserts.
   */
  private static void click(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }
}
