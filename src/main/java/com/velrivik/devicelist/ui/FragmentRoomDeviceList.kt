/*
 * Shows the devices of one room of a family as a two-column grid and sends each tap to the screen
 * that fits the device. The family and room arrive as fragment arguments and are handed to the
 * view model in initData. The view model's device-list LiveData then refills mListData, which the
 * adapter draws, and the list is reloaded on every onResume. EventBus registration happens only
 * after the view model has been initialised, so the sticky FamilyEvent can read the family to show
 * or hide the add button. When isDebug is true, opening or adding a device first asks for an HTTP
 * host in a dialog and saves it before the detail screen starts.
 */
package com.velrivik.devicelist.ui

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.OtherUtils
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.adapter.DeviceListAdapter
import com.velrivik.devicelist.vm.RoomDeviceListViewModel
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentRoomDeviceList : BaseFragment<RoomDeviceListViewModel>() {
    /**
     * Backing list owned by this fragment and passed by reference to the adapter; it is cleared
     * and refilled in place on each LiveData update, so the adapter shows the new items after
     * notifyDataSetChanged.
     */
    private val mListData = ArrayList<TBDevice>()
    private var mListAdapter: DeviceListAdapter? = null
    var isDebug: Boolean = false
    /**
     * Built only in initData when isDebug is true, and read only on the isDebug branches of the
     * add-device click handler and gotoDeviceDetail.
     */
    lateinit var mDialogCommonEntity: DialogCommonEntity
    private var isHidun = true //是否隐藏入口

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_device_list
    }

    override fun initUi() {
        requireView().findViewById<RecyclerView>(R.id.rv_room_device_list).setLayoutManager(GridLayoutManager(context, 2))
        mListAdapter = DeviceListAdapter(context as Context, mListData)
        requireView().findViewById<RecyclerView>(R.id.rv_room_device_list).setAdapter(mListAdapter)
    }

    override fun initData() {
        if (getArguments() != null) {
            // Once arguments exist, both parcelables are required: a missing key yields null, and
            // the cast to the non-null entity type throws. newInstance writes both keys.
            val family = getArguments()!!.getParcelable<Parcelable>("family") as FamilyEntity
            val familyRoom = getArguments()!!.getParcelable<Parcelable>("room") as FamilyRoomEntity
            // The view model must hold the family before EventBus registration below, because the
            // sticky FamilyEvent is delivered during register and reads vm.getFamily().
            vm.init(family, familyRoom)
            // Registered once the family is set (the sticky FamilyEvent arrives at once and reads
            // it) and unregistered only in onDestroy.
            EventBus.getDefault().register(this)

            //设置下划线
            val paint = requireView().findViewById<TextView>(R.id.tv_virtual).getPaint()
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
            // The virtual-device link is shown only on the tab whose room name equals the
            // localized all-devices label.
            requireView().findViewById<TextView>(R.id.tv_virtual).setVisibility(
                if (familyRoom.roomName == context?.getString(R.string.device_list_room_tab_all_devices)) View.VISIBLE else View.GONE
            )
        }
        // This runs after the room check and overrides it: with isHidun at its default true, the
        // link stays gone on every tab.
        if (isHidun)
            requireView().findViewById<TextView>(R.id.tv_virtual).setVisibility(View.GONE)
        else
            requireView().findViewById<TextView>(R.id.tv_virtual).setVisibility(View.VISIBLE)

        // The fixed dialog settings are made once here; the prefilled input and the button
        // listener are set again on each click.
        if (isDebug) {
            mDialogCommonEntity = DialogCommonEntity()
            mDialogCommonEntity.inputHint = "请输入http_host"
            mDialogCommonEntity.cancelable = false
            mDialogCommonEntity.canceledOnTouchOutside = false
            mDialogCommonEntity.title = "RN服务端调试"
            mDialogCommonEntity.inputColor = ContextCompat.getColor(context!!, R.color.color_text_normal)
            mDialogCommonEntity.inputHintColor = ContextCompat.getColor(context!!, R.color.color_text_hint)
            mDialogCommonEntity.leftBtnText = getString(R.string.common_string_cancel)
            mDialogCommonEntity.rightBtnText = getString(R.string.common_text_confirm)
        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every return to the screen, not only the first show, so changes made
        // in other screens appear; results arrive through the observer set in initLiveData.
        vm.loadListData(context as Context)
    }

    override fun initListener() {
        //虚拟设备
        requireView().findViewById<TextView>(R.id.tv_virtual).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                RouterRuler.getInstance().startVirtualDeviceActivity(context)
            }
        })

        //添加设备
        requireView().findViewById<TextView>(R.id.tv_add_device).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isDebug) {
                    // The dialog is prefilled with the host saved by an earlier confirm.
                    mDialogCommonEntity.input = SPHelper.getString("http_host", "")
                    mDialogCommonEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                        override fun onLeft(o: Any?) {
                            DialogUtil.dismissDialog()
                        }

                        override fun onRight(o: Any) {
                            // Input that is blank or only whitespace shows a toast and stores
                            // nothing.
                            if (TextUtils.isEmpty(
                                    o
                                        .toString().trim())
                            ) {
                                playToast("请输入http_host")
                            } else {
                                SPHelper.put("http_host", o.toString().trim())
                                val editor =
                                    PreferenceManager.getDefaultSharedPreferences(getContext())
                                        .edit()
                                // commit writes synchronously, so the host is already persisted
                                // when the detail screen is started below.
                                editor.putString("debug_http_host", o.toString().trim())
                                    .commit()
                                // A fixed device uid and product id are used here instead of a
                                // list item, so adding in debug mode always opens the same
                                // product's detail screen, with an empty device id.
                                updateDeviceUid("7bd5a4608e584e048438cba9629bb1ad")
                                val name = OtherUtils.getProductId("7bd5a4608e584e048438cba9629bb1ad")
                                TBReactNative.setRnProductName(name)
                                TBReactNative.setRnName(name)
                                RouterRuler.getInstance().startDeviceDetailActivity(context, "", false)
                            }
                        }
                    }
                    DialogUtil.showCommonInputDialog(context, mDialogCommonEntity)
                } else {
                    val event = FamilyRoomEvent()
                    event.setFamilyRoomEntity(getArguments()?.getParcelable<FamilyRoomEntity>("room"))
                    // The event is posted sticky, so a subscriber that registers after the
                    // add-device screen opens still receives the current room.
                    EventBus.getDefault().postSticky(event)
                    RouterRuler.getInstance().startAddDeviceActivity(context, false)
                }
            }
        })

        mListAdapter?.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The bounds check ignores positions outside the list, such as a click that
                // arrives after mListData was cleared.
                if (position < mListData.size && position >= 0) gotoDeviceDetail(mListData.get(position))
            }
        })
    }

    override fun initLiveData() {
        vm.getDeviceListLiveData().observe(this, object : Observer<List<TBDevice>?> {
            override fun onChanged(tbDevices: List<TBDevice>?) {
                // The list is cleared first, so a null or empty update leaves the grid empty and
                // shows the empty-state layout instead.
                mListData.clear()
                if (tbDevices == null || tbDevices.isEmpty()) {
                    requireView().findViewById<View>(R.id.layout_room_device_list_empty).setVisibility(View.VISIBLE)
                } else {
                    mListData.addAll(tbDevices)
                    requireView().findViewById<View>(R.id.layout_room_device_list_empty).setVisibility(View.GONE)
                }
                mListAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun gotoDeviceDetail(tbDevice: TBDevice) {
        // Two product ids get their own screens; every other device goes through the React Native
        // detail screen.
        if (tbDevice.productId == "MAO_YAN") //萤石设备
            RouterRuler.getInstance().startEZDeviceActivity(context, tbDevice.deviceId)
        else if (tbDevice.productId == "87d07a60b8ad4a299c350e520203378a") { //Roomba
            RouterRuler.getInstance().startRoombaActivity(context, tbDevice.deviceId)
        } else {
            if (!isDebug) {
                //判断是否有网，设备是否开发完成
                if (!NetWorkUtil.isNetworkAvailable(context)) {
                    playToast(getString(R.string.error_259))
                } else {
                    val name = OtherUtils.getProductId(tbDevice.productId ?: "")
                    // A device counts as ready only if the app assets list a non-empty folder
                    // under the mapped product name; a missing or empty folder, or a null context,
                    // shows the developing toast.
                    val jsInfos = context?.getAssets()?.list(name)
                    if (jsInfos == null || jsInfos.isEmpty()) {
                        playToast(getString(R.string.device_list_developing))
                    } else {
                        // Before launch, the device uid is removed from the saved uid list and
                        // both React Native names are set to the mapped product name.
                        updateDeviceUid(tbDevice.deviceUid)
                        TBReactNative.setRnProductName(name)
                        TBReactNative.setRnName(name)
                        RouterRuler.getInstance().startDeviceDetailActivity(context, tbDevice.deviceId, true)
                    }
                }
            } else {
                // Debug mode skips the network and asset checks, asks for the host, and starts the
                // detail screen with false as its last argument.
                mDialogCommonEntity.input = SPHelper.getString("http_host", "")
                mDialogCommonEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                    override fun onLeft(o: Any?) {
                        DialogUtil.dismissDialog()
                    }

                    override fun onRight(o: Any) {
                        if (TextUtils.isEmpty(
                                o
                                    .toString().trim())
                        ) {
                            playToast("请输入http_host")
                        } else {
                            SPHelper.put("http_host", o.toString().trim())
                            val editor =
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            editor.putString("debug_http_host", o.toString().trim())
                                .commit()
                            updateDeviceUid(tbDevice.deviceUid)
                            val name = OtherUtils.getProductId(tbDevice.productId ?: "")
                            TBReactNative.setRnProductName(name)
                            TBReactNative.setRnName(name)
                            RouterRuler.getInstance().startDeviceDetailActivity(context, tbDevice.deviceId, false)
                        }
                    }
                }
                DialogUtil.showCommonInputDialog(context, mDialogCommonEntity)
            }
        }
    }

    /**
     * 从已保存的设备UID列表中移除该设备UID，并刷新列表
     *
     * @param deviceUid 设备UID
     */
    fun updateDeviceUid(deviceUid: String?) {
        // A null uid leaves the saved list and the grid untouched.
        if (deviceUid == null) return
        var deviceUids = SPHelper.getDeviceUid()
        // Saved uids form one comma-separated string, and the checks try the uid with a trailing
        // comma, then with a leading comma, then alone, so no stray comma is left behind. For
        // example, removing b from "a,b,c" matches "b," and gives "a,c", while removing c matches
        // ",c" and gives "a,b". replace removes every occurrence of the match.
        if (deviceUids.contains(deviceUid + ",")) {
            deviceUids = deviceUids.replace(deviceUid + ",", "")
        } else if (deviceUids.contains("," + deviceUid)) {
            deviceUids = deviceUids.replace("," + deviceUid, "")
        } else if (deviceUids.contains(deviceUid)) {
            deviceUids = deviceUids.replace(deviceUid, "")
        }
        SPHelper.setDeviceUid(deviceUids)
        // Only the adapter is redrawn; mListData itself is not changed here.
        mListAdapter?.notifyDataSetChanged()
    }

    /**
     * Because the subscription is sticky, the latest FamilyEvent posted before registration is
     * delivered on the main thread as soon as register runs. The event's contents are never read,
     * only the view model's family.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        // The view can be null when an event arrives while no view exists, so the lookup is
        // null-safe and does nothing in that case.
        val tvAdd = view?.findViewById<TextView>(R.id.tv_add_device)
        if (tvAdd != null) {
            // User types 0 and 3 see the add button; every other type hides it.
            tvAdd.setVisibility(if ((vm.getFamily().getUserType() == 0 || vm.getFamily().getUserType() == 3)) View.VISIBLE else View.GONE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initData, so the fragment receives no events after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(family: FamilyEntity, room: FamilyRoomEntity): Fragment {
            val fragment = FragmentRoomDeviceList()
            val bundle = Bundle()
            bundle.putParcelable("family", family)
            bundle.putParcelable("room", room)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
