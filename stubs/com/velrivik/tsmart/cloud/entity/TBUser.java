// Stand-in for the TSmart cloud's user entity.
package com.velrivik.tsmart.cloud.entity;

public class TBUser {
    private String userName;
    private AppUserInfo appUserInfo = new AppUserInfo();

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public AppUserInfo getAppUserInfo() { return appUserInfo; }
    public void setAppUserInfo(AppUserInfo appUserInfo) { this.appUserInfo = appUserInfo; }
}
