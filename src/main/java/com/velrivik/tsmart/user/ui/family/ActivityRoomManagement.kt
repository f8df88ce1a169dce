/*
 * Lists the room names of the family passed in the "family" extra. initData reads the family and
 * asks the view model for its room list, and initUi sets the title and header and binds an
 * ArrayAdapter to mNames. initLiveData refills mNames in place whenever the room LiveData changes.
 * The adapter must wrap this same list object, because the observer only mutates mNames and then
 * calls notifyDataSetChanged.
 */
package com.velrivik.tsmart.user.ui.family

import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.vm.DeviceListVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R

/**
 * Room management: smallest screen listing the rooms of the family it is handed ("family").
 */
class ActivityRoomManagement : BaseActivity<DeviceListVM>() {
    private var mFamily: FamilyEntity? = null
    /**
     * Backing list owned by mAdapter. It is cleared and refilled rather than replaced, so the
     * adapter always sees the current rows.
     */
    private val mNames = ArrayList<String>()
    private lateinit var mAdapter: ArrayAdapter<String>

    override fun getCenterLayoutId(): Int = R.layout.dl_activity_list

    override fun initData() {
        // A missing extra leaves mFamily null. Then no room request is sent, and the header shows
        // empty text.
        mFamily = intent.getParcelableExtra("family")
        mFamily?.let { vm.getFamilyRoomList(this, it.id) }
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.dl_room_management)
        findViewById<TextView>(R.id.dl_tv_list_header).text = mFamily?.familyName ?: ""
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mNames)
        findViewById<ListView>(R.id.dl_lv_list).adapter = mAdapter
    }

    override fun initLiveData() {
        // A null list just clears the rows. For [All devices, Living room, Bedroom], drop(1)
        // leaves two rows, and a null roomName becomes an empty row rather than being skipped.
        vm.getFamilyRoomLiveData().observe(this, Observer { rooms ->
            mNames.clear()
            // the first entry is the "all devices" tab, not a room
            rooms?.drop(1)?.forEach { mNames.add(it.roomName ?: "") }
            mAdapter.notifyDataSetChanged()
        })
    }
}
