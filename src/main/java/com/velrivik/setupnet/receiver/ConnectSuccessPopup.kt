package com.velrivik.setupnet.receiver

import android.content.Context
import android.widget.Toast
import com.velrivik.tsmart.setupnet.R

/**
 * Describe：连接设备热点成功提示。A long toast, so that it shows over the system Wi-Fi settings
 * too, asking the user to return to the app; close() takes it down.
 */
class ConnectSuccessPopup private constructor(private val mContext: Context) {

    private var mToast: Toast? = null

    fun show() {
        close()
        mToast = Toast.makeText(mContext, R.string.setupnet_pop_connected, Toast.LENGTH_LONG)
        mToast?.show()
    }

    fun close() {
        mToast?.cancel()
        mToast = null
    }

    companion object {
        private var sInstance: ConnectSuccessPopup? = null

        fun getInstance(context: Context): ConnectSuccessPopup? {
            if (sInstance == null) {
                sInstance = ConnectSuccessPopup(context.applicationContext)
            }
            return sInstance
        }
    }
}
