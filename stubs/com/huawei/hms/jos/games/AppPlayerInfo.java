// Stand-in for Huawei's SDK, which no registry serves: a role's info for the games service.
package com.huawei.hms.jos.games;

public class AppPlayerInfo {
  public String area;
  public String rank;
  public String role;
  public String sociaty;
  public String playerId;
}
