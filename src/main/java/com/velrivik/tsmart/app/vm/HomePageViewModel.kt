package com.velrivik.tsmart.app.vm

import com.velrivik.base.BaseViewModel
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.messagecenter.MessageManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback

import org.greenrobot.eventbus.EventBus

/**
 * Home page model: asks the message centre for unread messages and tells the home page to
 * show (intArg 1) or hide (0) its unread badge.
 */
class HomePageViewModel : BaseViewModel() {

    fun init() {
        MessageManager.getInstance().getUnreadCount(object : HttpFormatCallback<Int> {
            override fun onSuccess(data: Int?) {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE"
                event.intArg = if ((data ?: 0) > 0) 1 else 0
                EventBus.getDefault().post(event)
            }

            override fun onFailure(code: Int, msg: String?) {}
        })
    }
}
