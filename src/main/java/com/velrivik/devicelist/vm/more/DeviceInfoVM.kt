package com.velrivik.devicelist.vm.more

import com.velrivik.base.BaseViewModel

/**
 * Device info screen: the screen reads the device from the SDK itself.
 */
class DeviceInfoVM : BaseViewModel()
