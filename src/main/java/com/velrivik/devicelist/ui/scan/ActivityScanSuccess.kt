/*
 * Shows a scanned QR share from the "qr" extra and lets the user accept it. mQr, read in initData,
 * feeds both the text in initUi and the join request. The join button calls familyInviteAccept
 * with type 1. The observer in initLiveData reacts to a non-null answer by toasting, posting the
 * family-list change event and closing.
 */
package com.velrivik.devicelist.ui.scan

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.devicelist.vm.DeviceListVM
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.devicelist.R
import org.greenrobot.eventbus.EventBus

/**
 * A scanned family share (type 2) or invitation (type 3): shows it; "join" accepts it in the
 * cloud, then the family list is told to reload and the screen closes.
 */
class ActivityScanSuccess : BaseActivity<DeviceListVM>() {
    private var mQr: QRShareBean? = null

    override fun getCenterLayoutId(): Int = R.layout.dl_activity_scan_result

    override fun initData() {
        mQr = intent.getSerializableExtra("qr") as QRShareBean?
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.dl_scan_success_title)
        // Any type other than 2, including a missing bean, is shown as an invitation.
        val kind = getString(if (mQr?.common?.type == 2) R.string.dl_scan_share else R.string.dl_scan_invite)
        findViewById<TextView>(R.id.dl_tv_scan_result).text = "$kind\n${mQr?.payload?.inviteId ?: ""}"
        val join = findViewById<Button>(R.id.dl_btn_scan_result)
        join.setText(R.string.dl_scan_join)
        join.setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.getFamilyInviteAcceptLiveData().observe(this, Observer {
            // A null value is ignored, so only a non-null answer toasts and closes the screen.
            it ?: return@Observer
            playToast(R.string.dl_scan_joined)
            EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE" })
            finish()
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Type 1 accepts. A missing bean sends a null invite id.
        if (v.id == R.id.dl_btn_scan_result) vm.familyInviteAccept(mQr?.payload?.inviteId, 1)
    }
}
