// Stand-in for Huawei's SDK, which no registry serves: the notice that a purchase was delivered.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
  private String purchaseToken;

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public void setPurchaseToken(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }
}
