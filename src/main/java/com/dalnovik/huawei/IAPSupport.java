/*
 * Wraps the HMS in-app-purchase client for the store flow: it builds a consumable purchase
 * request, launches the screen that a failed status can resolve, queries and consumes owned
 * purchases, and checks a purchase's signature. The query and the consume calls are asynchronous
 * and return at once. The query hands its outcome to a QueryPurchasesCallback, while the consume
 * only logs it. Every method is static and keeps no state between calls, so the methods can be
 * called in any order.
 */
package com.dalnovik.huawei;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.support.api.client.Status;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The calls that Huawei makes on the store's in-app purchases.
 */
public class IAPSupport {
    /**
     * Tag for all of this class's log lines: the simple class name, "IAPSupport".
     */
    private static final String TAG = IAPSupport.class.getSimpleName();

    /** 商品类型：消耗型 */
    static final int PRICE_TYPE_CONSUMABLE = 0;

    /**
     * The app's IAP public key (Base64, X.509) from the store's console; a release replaces this
     * placeholder, as it does PAY_URL's app id.
     */
    private static final String PUBLIC_KEY = "YOUR_IAP_PUBLIC_KEY";

    /**
     * The purchase of a consumable whose product id is the money as text, the order going along
     * as the developer payload.
     */
    public static PurchaseIntentReq createBuyIntent(int money, String order) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        // The product id is the amount as decimal text, so money 100 asks the store for product id
        // "100".
        req.setProductId(String.valueOf(money));
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        // The payload goes out as given, with no splitting or length check.
        req.setDeveloperPayload(order);
        return req;
    }

    /**
     * Starts the screen that the status carries; its result arrives later in the activity's
     * onActivityResult under requestCode. A RuntimeException from the launch is only logged, and
     * then the caller gets no result at all.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        try {
            status.startResolutionForResult(activity, requestCode);
        } catch (RuntimeException e) {
            Log.e(TAG, "startResolutionForResult failed: " + e.getMessage());
        }
    }

    /**
     * The request goes out and the method returns before the answer comes. Later the callback gets
     * either onSuccess with the store's result or onFail with the task's exception.
     */
    public static void obtainOwnedPurchases(IapClient iapClient, int priceType,
            final QueryPurchasesCallback callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        iapClient.obtainOwnedPurchases(req)
                .addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        callback.onSuccess(result);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFail(e);
                    }
                });
    }

    public static void consumeOwnedPurchase(IapClient iapClient, String purchaseToken) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        // The outcome is only logged, so the caller is never told whether consumption worked.
        Task<Void> task = iapClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "consumeOwnedPurchase fail, message=" + e.getMessage());
            }
        });
    }

    /**
     * 校验签名：SHA256WithRSA over the purchase data with the app's public key; false on any
     * failure.
     */
    public static boolean doCheck(String content, String signature) {
        try {
            // The key is decoded and rebuilt from its X.509 form on every call; nothing is cached.
            byte[] encodedKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey pubKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature verifier = Signature.getInstance("SHA256WithRSA");
            verifier.initVerify(pubKey);
            // The UTF-8 bytes of content must match the signed bytes exactly, so the purchase data
            // has to arrive here unchanged.
            verifier.update(content.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "doCheck failed: " + e.getMessage());
            return false;
        }
    }
}
