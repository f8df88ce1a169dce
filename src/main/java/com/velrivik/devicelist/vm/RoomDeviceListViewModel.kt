/*
 * Loads the device list for one room of one family. init must run before getFamily or
 * loadListData, since both read lateinit fields. loadListData fetches all of the family's devices.
 * It posts them all for the room with id 0, and otherwise only those whose roomId matches. A
 * failure posts null.
 */
package com.velrivik.devicelist.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * One room's device grid: the family's devices in that room, or all of them for the
 * "all devices" room (id 0).
 */
class RoomDeviceListViewModel : BaseViewModel() {
    private lateinit var mFamily: FamilyEntity
    private lateinit var mRoom: FamilyRoomEntity
    private val mDeviceListLiveData = MutableLiveData<List<TBDevice>?>()

    fun init(family: FamilyEntity, room: FamilyRoomEntity) {
        mFamily = family
        mRoom = room
    }

    fun getFamily(): FamilyEntity = mFamily

    fun getDeviceListLiveData(): MutableLiveData<List<TBDevice>?> = mDeviceListLiveData

    fun loadListData(context: Context) {
        TSmartApi.TSmartDevice().getDeviceList(mFamily.id, object : HttpFormatCallback<List<TBDevice>> {
            override fun onSuccess(data: List<TBDevice>?) {
                mDeviceListLiveData.postValue(
                    if (mRoom.id == 0L) data else data?.filter { it.roomId == mRoom.id })
            }

            override fun onFailure(code: Int, msg: String?) {
                mDeviceListLiveData.postValue(null)
            }
        })
    }
}
