/*
 * Sends the two network requests for linking a third-party account: a check of the account, and a
 * combined bind-and-login. Each method turns on the loading state and maps the third-party user to
 * a type code. It then passes the user's open id, token, nickname and avatar to the user API. The
 * reply goes to an HttpUICallback that wraps one of the two LiveData fields, which the screen
 * observes.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi

class BindThirdAccountVM : SmsCodeViewModel() {

    val thirdBindAccountCheckLiveData = MutableLiveData<JsonObject>()
    val thirdPartyBindAndLoginCoverLiveData = MutableLiveData<TBUser>()

    /**
     * 检测绑定账号情况
     */
    fun thirdBindAccountCheck(account: String, code: String, third: IUserInfo) {
        showLoading(true)
        // 1 = QQ, 2 = other third-party platforms
        val thirdType = if (third is QQUserInfo) 1 else 2
        // Nothing is sent when TSmartUser() returns null, because the ?. call is skipped, and no
        // value is ever posted to the LiveData.
        TSmartApi.TSmartUser()?.thirdBindAccountCheck(
            account, third.openId,
            thirdType, third.token, third.nickname, third.headImage,
            object : HttpUICallback<JsonObject>(thirdBindAccountCheckLiveData) {})
    }

    /**
     * 第三方登录/绑定
     */
    fun thirdPartyBindAndLoginCover(account: String, code: String, third: IUserInfo) {
        showLoading(true)
        // 1 = QQ, 2 = other third-party platforms
        val thirdType = if (third is QQUserInfo) 1 else 2
        TSmartApi.TSmartUser()?.thirdPartyBindAndLogin(
            account, code, third.openId,
            thirdType, third.token, third.nickname, third.headImage,
            object : HttpUICallback<TBUser>(thirdPartyBindAndLoginCoverLiveData) {}
        )
    }
}
