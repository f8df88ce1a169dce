// Stand-in for the TSmart SDK's user service (account, profile, third-party binding, documents).
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.AgreementEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;

import java.util.List;

public interface TSmartUserApi {
    boolean isHttpLogin();

    /** The logged-in user, null when logged out. */
    TBUser loginUser();

    void login(String account, String password, HttpFormatCallback<TBUser> callback);

    void refreshUserInfo(HttpFormatCallback<TBUser> callback);

    /** Answers the new headImgUrl (a file URI of imgPath). */
    void modifyAvatar(String imgPath, HttpFormatCallback<String> callback);

    void modifyNickname(String nickname, HttpFormatCallback<JsonObject> callback);

    void modifySex(int sex, HttpFormatCallback<JsonObject> callback);

    void modifyBirthDay(String birthday, HttpFormatCallback<JsonObject> callback);

    void userLogout(HttpFormatCallback<JsonObject> callback);

    /** Answers {"bound": bool, "thirdType": int}. */
    void thirdBindAccountCheck(String account, String openId, int thirdType, String token, String nickname,
                               String headImage, HttpFormatCallback<JsonObject> callback);

    /** Binds the third-party account and logs in; code must equal the cloud's sms code. */
    void thirdPartyBindAndLogin(String account, String code, String openId, int thirdType, String token,
                                String nickname, String headImage, HttpFormatCallback<TBUser> callback);

    void getAgreementList(HttpFormatCallback<List<AgreementEntity>> callback);
}
