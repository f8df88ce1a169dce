/*
 * Shows why a scanned code failed, from the "tips" extra (blank when missing), with one button
 * that reopens the QR scanner. Only a click on that button is handled here. It starts the scanner
 * and then finishes, so this screen does not stay behind the new scanner.
 */
package com.velrivik.devicelist.ui.scan

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.devicelist.R

/**
 * A code that leads nowhere: shows the text it was handed ("tips"); "scan again" reopens the
 * scanner and closes this screen.
 */
class ActivityScanFail : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int = R.layout.dl_activity_scan_result

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.dl_scan_fail_title)
        findViewById<TextView>(R.id.dl_tv_scan_result).text = intent.getStringExtra("tips") ?: ""
        val rescan = findViewById<Button>(R.id.dl_btn_scan_result)
        rescan.setText(R.string.dl_scan_rescan)
        rescan.setOnClickListener(this)
    }

    override fun initLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.dl_btn_scan_result) {
            RouterRuler.getInstance().startScanQRActivity(this)
            finish()
        }
    }
}
