// Stand-in for the third-party sign-in library's user info.
package com.velrivik.lib.authorize.interfaces;

public interface IUserInfo {
    String getOpenId();

    String getToken();

    String getNickname();

    String getHeadImage();
}
