/*
 * Static screen that uses the list layout only for its header, which shows a fixed message under
 * the virtual-device title; it loads no data and observes nothing.
 */
package com.velrivik.devicelist.ui

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.devicelist.R

/**
 * Virtual device: smallest screen, a title and one line.
 */
class ActivityVirtualDevice : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int = R.layout.dl_activity_list

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.dl_virtual_device)
        findViewById<TextView>(R.id.dl_tv_list_header).setText(R.string.dl_virtual_device_msg)
    }

    override fun initLiveData() {
    }
}
