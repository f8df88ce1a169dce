// Stand-in for the TSmart cloud's user profile entity (part of TBUser).
package com.velrivik.tsmart.cloud.entity;

public class AppUserInfo {
    private String headImgUrl;
    private int sex;
    private String birthday;

    public String getHeadImgUrl() { return headImgUrl; }
    public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
}
