// Stand-in for Huawei's SDK, which no registry serves: keeps whether the float window shows.
package com.huawei.hms.jos.games;

public class BuoyClient {
  public static boolean showing;

  public void showFloatWindow() {
    showing = true;
  }

  public void hideFloatWindow() {
    showing = false;
  }
}
