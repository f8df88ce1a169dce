package com.velrivik.setupnet

import com.velrivik.base.BaseApplication
import com.velrivik.tsmart.TSmartFullSdk
import com.velrivik.tsmart.cloud.db.GreenDaoHelper

/** Stands in for MyApp until it is on main: the SDK stand-in and the local store. */
class TestApp : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        TSmartFullSdk.init(this, 0, false, false)
        GreenDaoHelper.init(this)
    }
}
