/*
 * Wraps the SDK's family and device calls for the device screens. Each request delivers its answer
 * into one of four LiveData fields, which screens read through the matching getter. Most requests
 * hand that LiveData to an HttpUICallback. The room list uses its own callback so it can put a
 * synthetic "all devices" room in front. The current family is read and set directly on the SDK,
 * with no LiveData.
 */
package com.velrivik.devicelist.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.velrivik.base.BaseViewModel;
import com.velrivik.base.HttpUICallback;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Device tab: families, the current family, its devices and its rooms (with "all devices" first),
 * and answers to family invitations, all through the SDK.
 */
public class DeviceListVM extends BaseViewModel {

    private final MutableLiveData<List<FamilyEntity>> mFamilyListLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<TBDevice>> mDeviceListLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<FamilyRoomEntity>> mFamilyRoomLiveData = new MutableLiveData<>();
    private final MutableLiveData<JsonObject> mFamilyInviteAcceptLiveData = new MutableLiveData<>();

    public void getFamilyList() {
        TSmartApi.TSmartFamily().getFamilyList(new HttpUICallback<List<FamilyEntity>>(mFamilyListLiveData) {
        });
    }

    public MutableLiveData<List<FamilyEntity>> getFamilyListLiveData() {
        return mFamilyListLiveData;
    }

    public FamilyEntity getCurrentFamily() {
        return TSmartApi.TSmartFamily().getCurrentFamily();
    }

    public void setCurrentFamily(long familyId) {
        TSmartApi.TSmartFamily().setCurrentFamily(familyId);
    }

    /**
     * The caller picks the family; ActivityAddDevice, for example, passes the current family's id.
     */
    public void getDeviceList(long familyId) {
        TSmartApi.TSmartDevice().getDeviceList(familyId, new HttpUICallback<List<TBDevice>>(mDeviceListLiveData) {
        });
    }

    public MutableLiveData<List<TBDevice>> getDeviceListLiveData() {
        return mDeviceListLiveData;
    }

    /**
     * Posts the family's rooms behind an "all devices" entry (id 0), or null on failure.
     */
    public void getFamilyRoomList(Context context, final long familyId) {
        // The label is read here, before the request, so the callback needs no Context.
        final String allDevices = context.getString(R.string.device_list_room_tab_all_devices);
        TSmartApi.TSmartFamily().getRoomList(familyId, new HttpFormatCallback<List<FamilyRoomEntity>>() {
            @Override
            public void onSuccess(List<FamilyRoomEntity> data) {
                // Synthetic entry with id 0, kept first. RoomDeviceListViewModel treats room id 0
                // as every device of the family. For example, rooms Kitchen and Bed give [all
                // devices, Kitchen, Bed], and a null list gives only [all devices].
                FamilyRoomEntity all = new FamilyRoomEntity();
                all.setId(0);
                all.setFamilyId(familyId);
                all.setRoomName(allDevices);
                List<FamilyRoomEntity> rooms = new ArrayList<>();
                rooms.add(all);
                if (data != null) {
                    rooms.addAll(data);
                }
                // postValue delivers to observers on the main thread, whatever thread the SDK
                // calls back on.
                mFamilyRoomLiveData.postValue(rooms);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Null marks a failed load, unlike a family with no rooms, which still gets the
                // one-entry list.
                mFamilyRoomLiveData.postValue(null);
            }
        });
    }

    public MutableLiveData<List<FamilyRoomEntity>> getFamilyRoomLiveData() {
        return mFamilyRoomLiveData;
    }

    /**
     * type 1 accepts, 2 refuses.
     */
    public void familyInviteAccept(String inviteId, int type) {
        // The loading indicator is shown before the request starts; the answer goes to
        // mFamilyInviteAcceptLiveData.
        showLoading(true);
        TSmartApi.TSmartFamily().familyInviteAccept(inviteId, type, new HttpUICallback<JsonObject>(mFamilyInviteAcceptLiveData) {
        });
    }

    public MutableLiveData<JsonObject> getFamilyInviteAcceptLiveData() {
        return mFamilyInviteAcceptLiveData;
    }
}
