/*
 * Bridges a Unity game to the HMS game, account and in-app purchase services for one host
 * Activity; the host must call setActivity before onCreate and forward its lifecycle and
 * onActivityResult calls here. Login tries silent sign-in, falls back to an explicit sign-in
 * screen, fetches the current player and hands Unity a URL-encoded Base64 JSON token through
 * UnitySendMessage. Payment stores the order fields given to pay, creates a purchase intent and
 * gets results back through onActivityResult, then verifies each purchase, reports it to a server
 * on a background thread and consumes it. Mutable fields on the single instance carry state
 * between these asynchronous steps.
 */
package com.dalnovik.huawei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dalnovik.utils.AppUtil;
import com.dalnovik.utils.Http;
import com.dalnovik.utils.Utils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Huawei {
    public static final String TAG = Huawei.class.getSimpleName();

    /**
     * Request code for the pre-check screen that iapBuy starts on failure codes 60055 and 60050;
     * its result decides in onActivityResult whether iapBuy is retried.
     */
    public static final int REQ_CODE_LOGIN = 2001;
    /**
     * Request code for the purchase screen itself; its result intent is parsed by handlePayResult.
     */
    public static final int REQ_CODE_BUY = 4002;

    /**
     * One eagerly created instance holds all login, role and payment state for the process.
     */
    private final static Huawei _instance = new Huawei();

    /**
     * Context for every HMS client, dialog and UI-thread hop below; cleared in onDestroy, so calls
     * arriving after that have no Activity to use.
     */
    private Activity activity;

    private Huawei() {
    }

    public static Huawei getInstance() {
        return _instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * init only starts the HMS init task and registers listeners, so the one-time setup in
     * onSuccessListener runs when that task completes, not before this method returns. Always
     * returns true.
     */
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        init();
        playersClient = Games.getPlayersClient(activity);
        return true;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        this.activity = null;
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
        // The HMS floating window is hidden while paused and shown again in onResume.
        hideFloatWindow();
    }

    public void onResume() {
        showFloatWindow();
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Dispatches on three request codes: the explicit sign-in screen, the purchase pre-check
     * screen and the purchase screen; any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(data);
        } else if (REQ_CODE_LOGIN == requestCode) {
            // A pre-check result of 0 retries iapBuy with the order fields still stored from the
            // last pay call; every other code ends in payFail.
            int retCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (retCode == 0) {
                // 表示账号/地区支持支付服务。
                iapBuy();
            } else if (retCode == 60054) {
                Log.d(TAG, "账号/地区不支持~");
                payFail();
            } else {
                Log.d(TAG, "订单已取消~");
                payFail();
            }
        } else if (REQ_CODE_BUY == requestCode) {// 表示支付流程的返回码
            handlePayResult(data);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void showToastTips(final String tips) {
        Toast.makeText(activity,tips, Toast.LENGTH_LONG).show();
    }

    /**
     * isLogin blocks overlapping login attempts and is cleared by loginSucc, loginFail or the
     * cached-code path. isAutoLogin decides whether a new token goes to Unity at once or waits in
     * thirdLoginCode for the next thirdLogin call.
     */
    private boolean isLogin;
    private boolean isAutoLogin;
    private String thirdLoginCode;

    /**
     * Entry point for Unity login. The chain is silentSignIn, then getCurrentPlayer, then
     * loginSucc, then _setThirdLoginParams; a second call while one is running returns at once.
     */
    public void  thirdLogin(boolean isAutoLogin) {
        if (isLogin) return;
        isLogin = true;
        this.isAutoLogin = isAutoLogin;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A token cached by an earlier auto login is delivered straight away without
                // contacting HMS, and the guard is released because no asynchronous step follows.
                if (!TextUtils.isEmpty(thirdLoginCode)) {
                    isLogin = false;
                    _thirdLogin();
                    return;
                }
                showLog("game login: begin");
                Task<AuthHuaweiId> authHuaweiIdTask =
                        HuaweiIdAuthManager.getService(activity, getHuaweiIdParams()).silentSignIn();
                authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                    @Override
                    public void onSuccess(AuthHuaweiId huaweiId) {
                        showLog("silentSignIn success");
                        showLog("display:" + huaweiId.getDisplayName());
                        getCurrentPlayer();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // For status codes 7400 and 7401 dealLoginFailCode re-runs init and
                        // returns false, so the explicit sign-in screen is opened only for other
                        // codes; exceptions that are not ApiException end the attempt with
                        // loginFail.
                        if (exception instanceof ApiException) {
                            ApiException apiException = (ApiException) exception;
                            int statusCode = apiException.getStatusCode();
                            showLog("signIn failed:" + statusCode);
                            showLog("start getSignInIntent");
                            if (dealLoginFailCode(statusCode)) {
                                signInNewWay();
                            }
                        } else {
                            loginFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the login token from currentPlayer as {"custom":{"nick","ts","id","lv","sig"}},
     * Base64-encodes the JSON text and URL-encodes the result. A JSON or encoding exception is
     * only logged, which leaves thirdLoginCode unchanged and sends nothing to Unity.
     */
    private void _setThirdLoginParams() {
        try {
            JSONObject custom = new JSONObject();
            JSONObject loginObj = new JSONObject();
            custom.put("nick", currentPlayer.getDisplayName());
            custom.put("ts", currentPlayer.getSignTs());
            custom.put("id", currentPlayer.getPlayerId());
            custom.put("lv", currentPlayer.getLevel());
            custom.put("sig", currentPlayer.getPlayerSign());
            loginObj.put("custom", custom);
            String thirdLoginParams = loginObj.toString();
            Log.d(TAG, "ThirdLoginCallback code=" + thirdLoginParams);
            // getBytes uses the platform default charset. Base64.DEFAULT wraps its output with
            // line breaks, and URL encoding then escapes those together with '+', '/' and '=', so
            // Unity must URL-decode the token before Base64-decoding it.
            thirdLoginCode = URLEncoder.encode(Base64.encodeToString(thirdLoginParams.getBytes(), Base64.DEFAULT),"UTF-8");
            // For an auto login the token is only cached; Unity receives it through the
            // cached-code branch when it next calls thirdLogin.
            if (!isAutoLogin) _thirdLogin();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void _thirdLogin() {
        // The code is cleared once it is read, so each login code reaches Unity at most once.
        final String _thirdLoginParams = thirdLoginCode;
        thirdLoginCode = "";
        // Runs on whichever thread calls it: the UI thread from thirdLogin, or the HMS task
        // callback thread from loginSucc.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdLoginCallback", _thirdLoginParams);
    }

    /**
     * Only signals the Unity object UIHall; no sign-in state is reset here.
     */
    public void reLogin() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _reLogin();
            }
        });
    }

    private void _reLogin() {
        UnityPlayer.UnitySendMessage("UIHall", "ThirdReLoginT2G", "");
    }

    /**
     * Cleared and set again inside the same UI-thread runnable, around the iapBuy call.
     */
    private boolean _payEnable = true;

    /**
     * Stores the order fields for iapBuy; money becomes payMoney and is also what createPayReq
     * passes on. more is split into order id, title, description and an optional JSON object whose
     * "sign" value is read for logging.
     */
    public void pay(int money, int sp, final int spSub, String more) {
        if (!_payEnable) return;
        Log.d(TAG, "pay: money=" + money+", sp="+sp+", spSub="+spSub+", args="+more);
        try {
            String[] args;
            // The separator is three pipes, so "A1|||Gems|||100 gems|||{\"sign\":\"s\"}" gives
            // four parts and sets paySpConf, while "A1|||Gems|||100 gems" gives three.
            if (more != null) args = more.split("\\|\\|\\|");
            else args =new String[]{};
            payOrder = args[0];
            payTitle = args[1];
            payDesc = args[2];
            payMoney = money;
            if (args.length > 3) {
                // The fourth part is optional, so when it is absent paySpConf keeps the value from
                // the previous pay call.
                paySpConf = new JSONObject(args[3]);
            }
            // iapBuy reads the stored fields from the UI thread, so they must be set before this
            // runnable is posted.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    _payEnable = false;
                    String sign = paySpConf.optString("sign");
                    Log.d(TAG, "payDo: sign=" + sign);
                    iapBuy();
                    _payEnable = true;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase request is built by IAPSupport.createBuyIntent from the amount and the order
     * id.
     */
    private PurchaseIntentReq createPayReq(int money, String order, String title, String desc, String sign) {
        return IAPSupport.createBuyIntent(money, order);
    }

    public void thirdPayG2T() {
        // Sends an empty JSON object, encoded by Utils.paramEncode, to the Unity method
        // ThirdPayT2G.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdPayT2G", Utils.paramEncode(new JSONObject()));
    }


    /**
     * Starts a round trip: Unity answers through getRoleInfoCallback with the action "login",
     * which makes the role data get pushed to HMS.
     */
    public void onLoginLobby() {
        UnityPlayer.UnitySendMessage("UIHall", "ThirdGetRoleInfo", "login");
    }

    /**
     * Expects "json|action". The role JSON is always kept in roleInfo, but only the action "login"
     * pushes it to HMS on the UI thread.
     */
    public void getRoleInfoCallback(String params) {
        Log.d(TAG, "sendRoleInfoDo: code=" + params);
        // The split is on a single pipe, so "{\"uid\":5}|login" gives the JSON and "login"; the
        // JSON part must not contain '|'. Invalid JSON is only logged and the previous roleInfo
        // stays.
        String[] args = params.split("\\|");
        String code = args.length > 0 ? args[0] : "";
        String act = args.length > 1 ? args[1] : "";
        if (!TextUtils.isEmpty(code)) {
            try {
                roleInfo = new JSONObject(code);
                if ("login".equals(act)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            sendRoleInfo(roleInfo);
                        }
                    });
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads six keys in order and stops at the first missing or mistyped one. For example, if
     * "level" is absent, gameid, uid and nick keep their parsed values while level, vip and coin
     * stay 0. Only uid, nick and level reach HMS.
     */
    private void sendRoleInfo(JSONObject roleInfo) {
        int gameid = 0;
        int uid = 0;
        String nick = "";
        int level = 0;
        int vip = 0;
        int coin = 0;
        try {
            gameid = roleInfo.getInt("gameid");
            uid = roleInfo.getInt("uid");
            nick = roleInfo.getString("nick");
            level = roleInfo.getInt("level");
            vip = roleInfo.getInt("vip");
            coin = roleInfo.getInt("coin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendRoleInfoDo: gameid=" + gameid + ", uid=" + uid + ", nick=" + nick
                + ", level=" + level + ", vip=" + vip + ", coin=" + coin);
        // level becomes rank, nick becomes role and uid becomes playerId; area and sociaty are
        // always sent as empty strings.
        AppPlayerInfo appPlayerInfo = new AppPlayerInfo();
        appPlayerInfo.area = "";
        appPlayerInfo.rank = level + "";
        appPlayerInfo.role = nick;
        appPlayerInfo.sociaty = "";
        appPlayerInfo.playerId = uid + "";
        // The save result is only logged on either outcome; nothing is reported back to Unity.
        playersClient.savePlayerInfo(appPlayerInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showLog("save player info successfully ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            showLog("rtnCode:" + apiException.getStatusCode());
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable confirm dialog; only the positive button ends the process, and the
     * negative button just closes the dialog.
     */
    public void exitGame() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("是否退出游戏")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface p1, int p2) {
                                _exitGame();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface p1, int p2) {
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void _exitGame() {
        AppUtil.exitGameProcess(activity);
    }

    public void showPraise(final String marketPackageName, final String marketClassName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _showPraise(marketPackageName, marketClassName);
            }
        });
    }

    /**
     * The later button reports "0" to Unity at once. The review button reports "1" only from
     * openApplicationMarket, so if the app info lookup fails Unity gets no reply.
     */
    private void _showPraise(final String marketPackageName, final String marketClassName) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("")
                .setMessage("如果您觉得我们游戏不错，请给予一个合适的评论，鼓励一下我们吧！")
                .setPositiveButton("去评论", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface p1, int p2) {
                        Log.d(TAG, "showPraise: 去评论");
                        ApplicationInfo appInfo = getApplicationInfo(activity);
                        if (appInfo != null) {
                            openApplicationMarket(appInfo.packageName, marketPackageName, marketClassName);
                        }
                    }
                })
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface p1, int p2) {
                        Log.d(TAG, "showPraise: 下次再说");
                        UnityPlayer.UnitySendMessage("UIHall", "ThirdMarketPraiseT2G", "0");
                    }
                })
                .create()
                .show();
    }

    /**
     * Returns the ApplicationInfo of the calling app, or null when the package manager, the
     * package name or the lookup fails, so callers must check for null.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager = null;
        String packageName = null;
        try {
            packageManager = context.getPackageManager();
            packageName = context.getPackageName();
            if (null == packageManager || null == packageName)
                return null;
        } catch (RuntimeException e) {
            return null;
        }
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到应用信息时返回null
        }
        return null;
    }

    private void openApplicationMarket(String appPkg, String marketPkg, String marketCls) {
        try {
            Log.d(TAG, "openApplicationMarket: packageName=" + appPkg+", marketPackageName="+marketPkg+", marketClassName="+marketCls);
            Uri localUri = Uri.parse("market://details?id=" + appPkg);
            Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(marketPkg)) {
                localIntent.setPackage(marketPkg);
                if(!TextUtils.isEmpty(marketCls)) localIntent.setClassName(marketPkg, marketCls);
            }
            activity.startActivity(localIntent);
            // Reached only if startActivity did not throw; if no activity can handle the intent
            // the exception is caught and logged, and Unity gets no reply.
            UnityPlayer.UnitySendMessage("UIHall", "ThirdMarketPraiseT2G", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW for it, started from the host Activity.
     */
    private void openLinkBySystem(String url) {
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse(url));
        activity.startActivity(localIntent);
    }

    /**
     * Request code for the explicit sign-in screen opened by signInNewWay and handled in
     * onActivityResult.
     */
    private final static int SIGN_IN_INTENT = 3000;

    private PlayersClient playersClient;

    /**
     * isInit makes the setup in onSuccessListener run once even though dealLoginFailCode can call
     * init again. needLogin asks that next init success to start a non-auto login.
     */
    private boolean isInit;// 是否初始化成功
    private boolean needLogin;

    /**
     * Set by checkPrivacyPolicy; hasCheckPrivacyPolicy stays true once any call has passed "1".
     */
    private boolean isCheckPrivacyPolicy;
    private boolean hasCheckPrivacyPolicy;

    private JSONObject roleInfo;

    private String payOrder;
    private String payTitle;
    private String payDesc;
    private int payMoney;
    /**
     * Starts as an empty object, so optString("sign") returns an empty string until a pay call
     * supplies JSON.
     */
    private JSONObject paySpConf = new JSONObject();

    /**
     * Set by loginSucc and read by _setThirdLoginParams; being static, it outlives this instance's
     * Activity.
     */
    private static Player currentPlayer;

    private void showLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Calling this again after a success runs onSuccessListener again, but isInit then limits it
     * to the needLogin check.
     */
    private void init() {
        JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
        appsClient.init(new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME, antiAddictionCallback))
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }

    private final AntiAddictionCallback antiAddictionCallback = new AntiAddictionCallback() {
        @Override
        public void onExit() {
            // The anti-addiction callback's exit request ends the game process directly, with no
            // confirm dialog.
            _exitGame();
        }
    };

    private final OnSuccessListener<Void> onSuccessListener = new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
            showLog("init success");
            // First successful init only: shows the floating window, starts the update check and
            // delivers any consumable purchases still owned from earlier sessions.
            if (!isInit) {
                isInit = true;
                // 初始化浮窗
                showFloatWindow();
                // 检测新版本
                JosApps
                        .getAppUpdateClient(activity)
                        .checkAppUpdate(activity, new UpdateCallBack());
                // 查询订单
                queryPurchases();
            }
            // Set by dealLoginFailCode for codes 7400 and 7401; the retry is a non-auto login, so
            // its token goes straight to Unity.
            if (needLogin) {
                needLogin = false;
                thirdLogin(false);
            }
        }
    };

    private final OnFailureListener onFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            // Init failure is only logged, so a pending needLogin retry waits for a later
            // successful init.
            showLog("init failed, " + e.getMessage());
        }
    };

    private void signInNewWay() {
        // Uses the same auth parameters as the silent sign-in; the result returns through
        // onActivityResult under SIGN_IN_INTENT.
        Intent signInIntent = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams()).getSignInIntent();
        activity.startActivityForResult(signInIntent, SIGN_IN_INTENT);
    }

    private HuaweiIdAuthParams getHuaweiIdParams() {
        return new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
    }

    /**
     * Reads the sign-in result JSON from the intent extra "HUAWEIID_SIGNIN_RESULT". A null intent,
     * an empty extra or unparseable JSON ends in loginFail, and status 0 continues to
     * getCurrentPlayer.
     */
    private void handleSignInResult(Intent data) {
        if (null == data) {
            showLog("signIn inetnt is null");
            loginFail();
            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            showLog("SignIn result is empty");
            loginFail();
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            if (0 == signInResult.getStatus().getStatusCode()) {
                showLog("SignInIntent success.");
                showLog("Sign in result: " + signInResult.toJson());
                getCurrentPlayer();
            } else {
                int statusCode = signInResult.getStatus().getStatusCode();
                showLog("Sign in failed: " + statusCode);
                // For 7400 and 7401 dealLoginFailCode already calls loginFail and returns false,
                // so each failure shows the toast once.
                if (dealLoginFailCode(statusCode)) loginFail();
            }
        } catch (JSONException json) {
            showLog("Failed to convert json from signInResult.");
            loginFail();
        }
    }

    private void getCurrentPlayer() {
        // Shared last step of silent and explicit sign-in; any failure here ends the attempt with
        // loginFail.
        playersClient.getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        loginSucc(player);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        if (exception instanceof ApiException) {
                            ApiException apiException = (ApiException) exception;
                            showLog("getCurrentPlayer.onFailure: rtnCode=" + apiException.getStatusCode());
                        } else {
                            showLog("getCurrentPlayer.onFailure: message=" + exception.getMessage());
                        }
                        loginFail();
                    }
                });
    }

    private void loginSucc(Player player) {
        // The guard is released before the token is built, so a new thirdLogin call can start even
        // if building it fails.
        isLogin = false;
        StringBuilder builder = new StringBuilder();
        builder.append("display:")
                .append(player.getDisplayName())
                .append("\nplayerId:")
                .append(player.getPlayerId())
                .append("\nplayerLevel:")
                .append(player.getLevel())
                .append("\ntimestamp:")
                .append(player.getSignTs())
                .append("\nplayerSign:")
                .append(player.getPlayerSign());
        showLog(builder.toString());
        currentPlayer = player;

        _setThirdLoginParams();
    }

    /**
     * Returns true when the caller should go on with its normal failure handling. For 7400 and
     * 7401 it ends the attempt and sets needLogin, then re-runs init so the login restarts after
     * the next init success.
     */
    private boolean dealLoginFailCode(int code) {
        switch (code) {
            case 7400:
            case 7401:
                loginFail();
                needLogin = true;
                init();
                return false;
            default:
                return true;
        }
    }

    private void loginFail() {
        // Clears the login guard so Unity may call thirdLogin again.
        isLogin = false;
        showToastTips("登录失败");
    }

    private void payFail() {
        showToastTips("支付失败");
    }

    /**
     * A null parse result ends in payFail; otherwise the return code picks the action, and codes
     * not listed in the switch do nothing.
     */
    private void handlePayResult(Intent data) {
        PurchaseResultInfo result = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        if (result != null) {
            int returnCode = result.getReturnCode();
            showLog("iapRtnCode：" + returnCode);
            switch (returnCode) {
                // -1 and 60051 lead to a query of owned purchases, which delivers anything the
                // user already holds.
                case -1:
                case 60051:
                    queryPurchases();
                    break;
                case 0:
                    showToastTips("支付订单提交成功");
                    deliverProduct(result.getInAppPurchaseData(),
                            result.getInAppDataSignature());
                    break;
                case 60000:
                    showToastTips("订单已取消");
                    break;
            }
        } else {
            showLog("iap failed");
            payFail();
        }
    }

    /**
     * Needs payMoney and payOrder from pay. Success opens the purchase screen under REQ_CODE_BUY.
     * Failure codes 60055 and 60050 open a pre-check screen under REQ_CODE_LOGIN that may retry
     * this method, 60051 delivers owned items, and anything else ends in payFail.
     */
    private void iapBuy() {
        String sign = paySpConf.optString("sign");
        IapClient iapClient = Iap.getIapClient(activity);

        Task<PurchaseIntentResult> task = iapClient.createPurchaseIntent(createPayReq(payMoney, payOrder, payTitle, payDesc, sign));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                showLog("createPurchaseIntent success");
                // A null result or status cannot start the purchase screen, so the flow ends with
                // payFail.
                if (result == null) {
                    showLog("result is null");
                    payFail();
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    showLog("status is null");
                    payFail();
                    return;
                }
                IAPSupport.startResolutionForResult(activity, status, REQ_CODE_BUY);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "createPurchaseIntentWithPrice fail, message=" + e.getMessage());
                if (e instanceof IapApiException) {
                    int returnCode = ((ApiException) e).getStatusCode();
                    Status status = ((IapApiException) e).getStatus();

                    if (returnCode == 60055) {
                        IAPSupport.startResolutionForResult(activity, status, REQ_CODE_LOGIN);
                    } else if (returnCode == 60050) {
                        IAPSupport.startResolutionForResult(activity, status, REQ_CODE_LOGIN);
                    } else if (returnCode == 60051) {
                        queryPurchases();
                    } else {
                        showLog("getBuyIntentWithPrice failed");
                        payFail();
                    }
                } else {
                    payFail();
                }
            }
        });
    }

    /**
     * Lists owned consumable purchases and passes each one to deliverProduct; a failed or null
     * query is only logged.
     */
    private void queryPurchases() {
        int type = IAPSupport.PRICE_TYPE_CONSUMABLE;
        IAPSupport.obtainOwnedPurchases(Iap.getIapClient(activity), type, new QueryPurchasesCallback() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Log.e(TAG, "obtainOwnedPurchases result is null");
                    return;
                }
                Log.i(TAG, "obtainOwnedPurchases, " + "success");
                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignatureList = result.getInAppSignature();
                    // Data and signature lists are paired by index, so the signature list must be
                    // at least as long as the data list.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String inappPurchaseData = inAppPurchaseDataList.get(i);
                        String inappPurchaseDataSignature = inAppSignatureList.get(i);
                        deliverProduct(inappPurchaseData, inappPurchaseDataSignature);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, type=" + type + ", " + e.getMessage());
            }
        });
    }

    /**
     * Skips empty input, checks the signature with IAPSupport.doCheck, parses the purchase and
     * acts only when its state is 0. It then reports productId and purchaseToken to the server and
     * consumes the purchase only after the server confirms.
     */
    private void deliverProduct(String purchaseData, String signature) {
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            Log.d(TAG, "puchase data is error");
        } else {
            // 校验签名信息。
            boolean veriSuccess = IAPSupport.doCheck(purchaseData, signature);
            if (veriSuccess) {// 验签成功。
                InAppPurchaseData inAppPurchaseData = null;
                try {
                    inAppPurchaseData = new InAppPurchaseData(purchaseData);
                    int purchaseState = inAppPurchaseData.getPurchaseState();

                    if (purchaseState != 0) return;// 购买状态的判断。

                    // 向应用服务器发送请求，为用户发货。
                    final String purchaseToken = inAppPurchaseData.getPurchaseToken();
                    final String productId = inAppPurchaseData.getProductId();

                    final IapClient iapClient = Iap.getIapClient(activity);

                    payCallback(productId, purchaseToken, new PayCallback(){
                        public void onSuccess() {
                            Log.i(TAG, "delivery success");
                            Log.d(TAG, productId + " delivery success");
                            // 服务器发货完成后，使用consumeOwnedPurchase接口发货成功通知华为支付，华为支付会回收该商品，
                            // 这样用户才可以继续购买该商品
                            IAPSupport.consumeOwnedPurchase(iapClient, purchaseToken);
                        }
                        // On failure the purchase is not consumed, so it stays owned and a later
                        // queryPurchases call offers it for delivery again.
                        public void onFail(Exception e){
                            Log.e(TAG, productId + " delivery fail");
                        }
                    });
                } catch (JSONException e) {
                    String message = e.getMessage();
                    Log.e(TAG, "delivery:" + message);
                }
            } else {
                Log.e(TAG, "delivery: verify_signature_fail");
            }
        }
    }

    /**
     * Server endpoint that records deliveries; payCallback treats a response body of exactly "0"
     * as success.
     */
    private final static String PAY_URL = "https://api.payments.example/Api/PayCb/huawei_v4/appid/YOUR_APP_ID";

    /**
     * Posts form-encoded productId and purchaseToken on a new thread to keep network work off the
     * UI thread. Exactly one callback method runs, and it runs on that thread.
     */
    private void payCallback(final String productId, final String purchaseToken, final PayCallback callback) {
        new Thread() {
            public void run() {
                try {
                    String result = Http.post(PAY_URL, "productId=" + URLEncoder.encode(productId) + "&purchaseToken=" + URLEncoder.encode(purchaseToken));
                    Log.d(TAG, "payCallback: result=" + result);
                    if ("0".equals(result)) {
                        callback.onSuccess();
                        return;
                    }
                } catch (Exception e) {
                    callback.onFail(e);
                    e.printStackTrace();
                    return;
                }
                // Reached when the server replied with anything other than "0"; onFail then
                // receives null, so implementations must accept a null exception.
                callback.onFail(null);
            }
        }.start();
    }

    private void showFloatWindow() {
        Games.getBuoyClient(activity).showFloatWindow();
    }

    private void hideFloatWindow() {
        Games.getBuoyClient(activity).hideFloatWindow();
    }

    /**
     * Handles the update check started on first init. Only an ApkUpgradeInfo in the update extra
     * leads to the update dialog; the other callbacks just log.
     */
    private class UpdateCallBack implements CheckUpdateCallBack {
        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    Log.d(TAG, "check update success");
                    ApkUpgradeInfo upGradeInfo = (ApkUpgradeInfo) info;
                    // Passes false as the third argument of showUpdateDialog, together with the
                    // upgrade info just read.
                    JosApps.getAppUpdateClient(activity)
                            .showUpdateDialog(activity, upGradeInfo, false);
                } else {
                    Log.d(TAG, "check update failed");
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w(TAG, "info not instanceof ApkUpgradeInfo");
            Log.d(TAG, "check update failed");
        }

        @Override
        public void onMarketStoreError(int i) {
            Log.d(TAG, "check update failed");
        }

        @Override
        public void onUpdateStoreError(int i) {
            Log.d(TAG, "check update failed");
        }
    }

    /**
     * Only "1" turns the flag on; any other value, including null, turns it off, and
     * hasCheckPrivacyPolicy is set on the first "1" and never cleared.
     */
    public void checkPrivacyPolicy(String yes_no) {
        Log.d(TAG, "checkPrivacyPolicy: isOn=" + yes_no);
        isCheckPrivacyPolicy = "1".equals(yes_no);
        if (!hasCheckPrivacyPolicy && isCheckPrivacyPolicy) {
            hasCheckPrivacyPolicy = true;
        }
    }
}
