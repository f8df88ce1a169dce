// Stand-in for the third-party sign-in library's QQ user info bean.
package com.velrivik.lib.authorize.entity;

import com.velrivik.lib.authorize.interfaces.IUserInfo;

public class QQUserInfo implements IUserInfo {
    private String openId;
    private String token;
    private String nickname;
    private String headImage;

    @Override public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    @Override public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    @Override public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    @Override public String getHeadImage() { return headImage; }
    public void setHeadImage(String headImage) { this.headImage = headImage; }
}
