package com.velrivik.devicelist.vm

import android.Manifest
import com.velrivik.base.BaseViewModel

/**
 * Scan screen: names the permission that the album picker needs.
 */
class ScanQrVM : BaseViewModel() {
    fun getStoragePermissionName(): String = Manifest.permission.READ_EXTERNAL_STORAGE
}
