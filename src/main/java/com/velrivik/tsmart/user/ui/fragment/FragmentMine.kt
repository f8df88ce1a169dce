/*
 * Shows the logged-in user's name and circle-cropped avatar, opens ActivityPersonalCenter from two
 * views, and toggles a new-version mark. onViewCreated wires the views and registers with the
 * default EventBus, and onDestroyView unregisters, so the user-info event refreshes the screen
 * only while a view exists. onNewVersionFound can be called before or after the view is created.
 * It stores the flag, and onViewCreated replays it.
 */
package com.velrivik.tsmart.user.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Mine tab of the home page: the logged-in user's name and avatar, a row to the personal
 * centre and the new-version mark. Refreshes when the user info changes.
 */
class FragmentMine : Fragment() {

    /**
     * Last value given to onNewVersionFound, kept so that a newly created view shows it.
     */
    private var mNewVersion = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.app_fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toPersonalCenter = View.OnClickListener {
            startActivity(Intent(requireContext(), ActivityPersonalCenter::class.java))
        }
        view.findViewById<View>(R.id.app_ll_mine_user).setOnClickListener(toPersonalCenter)
        view.findViewById<View>(R.id.app_tv_mine_personal_center).setOnClickListener(toPersonalCenter)
        showUser()
        // Applies a flag that arrived while there was no view.
        onNewVersionFound(mNewVersion)
        // Paired with unregister in onDestroyView. EventBus rejects registering the same
        // subscriber twice, so a recreated view registers again without error.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /** Shows or hides the new-version mark (kept until the view exists). */
    fun onNewVersionFound(found: Boolean) {
        mNewVersion = found
        // With no view, the safe call does nothing and only mNewVersion keeps the value.
        view?.findViewById<View>(R.id.app_tv_mine_new_version)?.visibility =
            if (found) View.VISIBLE else View.GONE
    }

    private fun showUser() {
        // Without a logged-in user, the name and avatar stay as laid out. requireView is safe here
        // because callers run only while a view exists.
        val user = TSmartApi.TSmartUser().loginUser() ?: return
        requireView().findViewById<TextView>(R.id.app_tv_mine_name).text = user.userName
        Glide.with(this).load(user.appUserInfo?.headImgUrl)
            .apply(RequestOptions.circleCropTransform())
            .into(requireView().findViewById<ImageView>(R.id.app_iv_mine_avatar))
    }

    /**
     * MAIN delivers on the main thread, so the views can be updated even if the event is posted
     * from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Every other action is ignored.
        if (event.action == "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO") showUser()
    }
}
