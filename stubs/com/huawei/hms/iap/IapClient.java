// Stand-in for Huawei's SDK, which no registry serves: the store's purchases. A purchase is paid only
// when a test has set Iap.paid, and stays owned until consumed. The store holds no key of the app's,
// so the signature it gives can never pass the app's check.
package com.huawei.hms.iap;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class IapClient {
  public static final String ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE";
  public static final String ACTION_SIGN_IN = "com.huawei.hms.iap.SIGN_IN";
  public static final int CANCELLED = 60000;
  public static final int NOT_OWNED = 1;

  /** The owned purchases' data, by purchase token. */
  public static final Map<String, String> owned = new LinkedHashMap<>();

  public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
    int failure = Iap.nextFailure;
    Iap.nextFailure = 0;
    if (failure != 0) {
      return Task.failed(new IapApiException(new Status(failure, new Intent(ACTION_SIGN_IN))));
    }
    Intent screen = new Intent(ACTION_PURCHASE)
        .putExtra("productId", req.getProductId())
        .putExtra("developerPayload", req.getDeveloperPayload());
    return Task.succeeded(new PurchaseIntentResult(new Status(0, screen)));
  }

  /** Reads what the purchase screen returns: the request it was started with. */
  public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
    if (!Iap.paid || data == null) {
      return new PurchaseResultInfo(CANCELLED, null, null);
    }
    String token = UUID.randomUUID().toString();
    Map<String, Object> purchase = new LinkedHashMap<>();
    purchase.put("productId", data.getStringExtra("productId"));
    purchase.put("purchaseToken", token);
    purchase.put("purchaseState", 0);
    purchase.put("developerPayload", data.getStringExtra("developerPayload"));
    String json = new JSONObject(purchase).toString();
    owned.put(token, json);
    return new PurchaseResultInfo(0, json, signature(token));
  }

  public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
    List<String> signatures = new ArrayList<>();
    for (String token : owned.keySet()) {
      signatures.add(signature(token));
    }
    return Task.succeeded(new OwnedPurchasesResult(new ArrayList<>(owned.values()), signatures));
  }

  public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
    if (owned.remove(req.getPurchaseToken()) == null) {
      return Task.failed(new IapApiException(new Status(NOT_OWNED)));
    }
    return Task.succeeded(null);
  }

  private static String signature(String token) {
    return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
  }
}
