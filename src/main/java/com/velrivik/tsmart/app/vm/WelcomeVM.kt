/*
 * Serves the launch screens. init requests the launch ad and posts it to adResult, or posts null
 * on failure, unless release was called first. getUserProtocol and getPrivacyPolicy each show
 * loading and fill their own LiveData from the agreement list.
 */
package com.velrivik.tsmart.app.vm

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.ad.AdService
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.cloud.entity.AgreementEntity
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Start screens' model: the launch ad (an AdEntity, or null when there is none) and the
 * user agreement / privacy policy documents from the cloud.
 */
class WelcomeVM : BaseViewModel() {

    private val adResult = MutableLiveData<AdEntity?>()
    private val userProtocolLiveData = MutableLiveData<List<AgreementEntity>>()
    private val privacyPolicyLiveData = MutableLiveData<List<AgreementEntity>>()
    /**
     * Set once by release and never reset, so a released view model drops every later ad answer.
     */
    private var released = false

    fun getAdResult(): MutableLiveData<AdEntity?> = adResult
    fun getUserProtocolLiveData(): MutableLiveData<List<AgreementEntity>> = userProtocolLiveData
    fun getPrivacyPolicyLiveData(): MutableLiveData<List<AgreementEntity>> = privacyPolicyLiveData

    fun init(activity: Activity) {
        AdService.getInstance().getAd(object : HttpFormatCallback<AdEntity> {
            override fun onSuccess(data: AdEntity?) {
                // A null data is posted as is, so observers read null as "no ad" on both paths.
                if (!released) adResult.postValue(data)
            }

            override fun onFailure(code: Int, msg: String?) {
                if (!released) adResult.postValue(null)
            }
        })
    }

    /** Drops an ad answer that comes after the screen is gone. */
    fun release() {
        released = true
    }

    fun getUserProtocol() {
        showLoading(true)
        // Both agreement requests call the same getAgreementList. Only the target LiveData
        // differs, so observers tell the answers apart by which one they watch.
        TSmartApi.TSmartUser().getAgreementList(object : HttpUICallback<List<AgreementEntity>>(userProtocolLiveData) {})
    }

    fun getPrivacyPolicy() {
        showLoading(true)
        TSmartApi.TSmartUser().getAgreementList(object : HttpUICallback<List<AgreementEntity>>(privacyPolicyLiveData) {})
    }
}
