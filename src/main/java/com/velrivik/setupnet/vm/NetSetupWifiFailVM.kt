/*
 * Holds one Boolean LiveData for the hotspot-failure screen; nothing in this class sets it.
 */
package com.velrivik.setupnet.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel

/**
 * Describe：设备热点连接失败页ViewModel.
 */
class NetSetupWifiFailVM : BaseViewModel() {
    val setupWifiFailInfo = MutableLiveData<Boolean>()
}
