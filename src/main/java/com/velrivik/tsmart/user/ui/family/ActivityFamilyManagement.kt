/*
 * Lists family names. initData requests the family list through DeviceListVM, and the observer
 * rebuilds the adapter's backing list from each answer.
 */
package com.velrivik.tsmart.user.ui.family

import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.vm.DeviceListVM
import com.velrivik.tsmart.user.R

/**
 * Family management: smallest screen listing the user's families from the cloud.
 */
class ActivityFamilyManagement : BaseActivity<DeviceListVM>() {
    private val mNames = ArrayList<String>()
    private lateinit var mAdapter: ArrayAdapter<String>

    override fun getCenterLayoutId(): Int = R.layout.dl_activity_list

    override fun initData() {
        vm.getFamilyList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.dl_family_management)
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mNames)
        findViewById<ListView>(R.id.dl_lv_list).adapter = mAdapter
    }

    override fun initLiveData() {
        vm.getFamilyListLiveData().observe(this, Observer { families ->
            mNames.clear()
            // A null list leaves the screen empty, and a family with no name gets a blank row, so
            // there is still one row per family.
            families?.forEach { mNames.add(it.familyName ?: "") }
            mAdapter.notifyDataSetChanged()
        })
    }
}
