// Stand-in for Huawei's SDK, which no registry serves: a query for owned purchases of a type.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
  private int priceType;

  public void setPriceType(int priceType) {
    this.priceType = priceType;
  }
}
