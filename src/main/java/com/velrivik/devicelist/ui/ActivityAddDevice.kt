/*
 * Builds the add-device list. initData asks the view model for the current family's devices. The
 * observer in initLiveData turns them into one row per distinct product id, labelled by model. The
 * two parallel lists share indexes, so the tap handler in initUi maps a row position straight back
 * to its product id for network setup. The header reads the room from the sticky FamilyRoomEvent
 * without removing it.
 */
package com.velrivik.devicelist.ui

import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.vm.DeviceListVM
import com.velrivik.tsmart.devicelist.R
import org.greenrobot.eventbus.EventBus

/**
 * Add device: shows the room of the sticky FamilyRoomEvent and lists the products that the
 * cloud's devices are made of; a product tap starts network setup for it.
 */
class ActivityAddDevice : BaseActivity<DeviceListVM>() {
    /**
     * Row i of mProductIds and mProductNames is the same product. The adapter holds mProductNames
     * itself, so both lists are edited in place.
     */
    private val mProductIds = ArrayList<String>()
    private val mProductNames = ArrayList<String>()
    private lateinit var mAdapter: ArrayAdapter<String>

    override fun getCenterLayoutId(): Int = R.layout.dl_activity_list

    override fun initData() {
        // With no current family nothing is requested, and the list stays empty.
        vm.getCurrentFamily()?.let { vm.getDeviceList(it.id) }
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.dl_add_device)
        val room = EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)?.familyRoomEntity
        findViewById<TextView>(R.id.dl_tv_list_header).text =
            getString(R.string.dl_add_device_room, room?.roomName ?: "")
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mProductNames)
        val list = findViewById<ListView>(R.id.dl_lv_list)
        list.adapter = mAdapter
        list.setOnItemClickListener { _, _, position, _ ->
            RouterRuler.getInstance().startNetFirstActivity(this, mProductIds[position])
        }
    }

    override fun initLiveData() {
        vm.getDeviceListLiveData().observe(this, Observer { devices ->
            mProductIds.clear()
            mProductNames.clear()
            devices?.forEach {
                // Devices with no product id are skipped, and a product already listed adds no
                // row. For example, devices of products A, B, A give two rows, A and B.
                if (it.productId != null && !mProductIds.contains(it.productId)) {
                    mProductIds.add(it.productId!!)
                    // The product id is the label when model is null or empty.
                    mProductNames.add(if (it.model.isNullOrEmpty()) it.productId!! else it.model!!)
                }
            }
            mAdapter.notifyDataSetChanged()
        })
    }
}
