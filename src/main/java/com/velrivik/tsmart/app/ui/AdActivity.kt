/*
 * Shows a full-screen page that, half a second after data init, opens an agreement dialog for the
 * user protocol and privacy policy and routes on from the user's answer and login state. Tapping a
 * highlighted term asks WelcomeVM to load the document list, and the LiveData observers open each
 * matching entry in CommonWebPageActivity. Agreeing stores consent and opens home for an
 * HTTP-logged-in user, or login otherwise. Declining stores refusal and closes the page. skipPage,
 * onClick and onActivityResult share the isDetails flag, so opening the ad link holds navigation
 * until that web page returns.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.timing.TimingView
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.WelcomeVM
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

class AdActivity : BaseActivity<WelcomeVM>() {

    /**
     * Assigned in showProtocolPrivate; the listener callbacks that use it are created there after
     * the assignment.
     */
    private lateinit var mPopForCommonRemind: PopForCommonRemind //对话框
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null

    /**
     * True while the ad's web page is open; skipPage does nothing while it is set, and
     * onActivityResult clears it.
     */
    private var isDetails = false

    private var mAdEntity: AdEntity? = null

    /**
     * Created on the main thread during construction; onDestroy removes its pending callbacks so
     * the delayed dialog is not built for a destroyed activity.
     */
    private val mHandler = Handler()

    override fun getCenterLayoutId(): Int = R.layout.activity_ad

    override fun initData() {
        // The dialog is posted 500 ms later rather than built inline.
        mHandler.postDelayed({ showProtocolPrivate() }, 500)
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
    }

    override fun initLiveData() {
        // A null list is ignored; every entry with type 1 starts its own web page, so two such
        // entries would open two pages.
        vm.getUserProtocolLiveData().observe(this) {
            if (null != it) {
                for (item in it) {
                    if (item.type == 1) {
                        toH5Page(
                            item.url,
                            R.string.user_login_top_title_hint_protocol_h5_title
                        )
                    }
                }
            }
        }
        // Same as the protocol observer, but matches entries of type 2.
        vm.getPrivacyPolicyLiveData().observe(this) {
            if (null != it) {
                for (item in it) {
                    if (item.type == 2) {
                        toH5Page(item.url, R.string.user_login_top_title_hint_privacy_h5_title)
                    }
                }
            }
        }
    }

    private fun showProtocolPrivate() {
        mPopForCommonRemind = PopForCommonRemind(this)
        // Outside touches don't close the dialog, so the user must pick agree or decline.
        mPopForCommonRemind.setOutsideTouchable(false)
        mPopForCommonRemind.setSureText(getString(R.string.user_agree))
        mPopForCommonRemind.setCancelText(getString(R.string.user_disagree_quit))
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg text: Any?) {
                super.onSure(*text)
                // Consent is saved before routing, so WelcomeActivity's isAgreePrivacy check skips
                // this page on later launches.
                SPHelper.setAgreePrivacy(true)
                mPopForCommonRemind.dismissPopWindow()
                val user = TSmartApi.TSmartUser()
                // A null user or one not logged in over HTTP goes to login instead of home.
                if (null != user && user.isHttpLogin) {
                    val intent = Intent(this@AdActivity, HomePageActivity::class.java)
                    startActivity(intent)
                } else {
                    RouterRuler.getInstance().startLoginActivity(this@AdActivity, null)
                }
                // Runs after either route, so going back does not return to this page.
                finish()
            }

            override fun onCancel() {
                super.onCancel()
                // Refusal is stored and the activity closes without starting another screen.
                SPHelper.setAgreePrivacy(false)
                mPopForCommonRemind.dismissPopWindow()
                finish()
            }
        }
        // Tapping only starts the fetch; the page opens when getUserProtocolLiveData emits.
        val clickableProtocol: NoUnderLineSpan =
            object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content_first), false) {
                override fun onClick(widget: View) {
                    vm.getUserProtocol()
                }
            }
        val clickablePrivate: NoUnderLineSpan =
            object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content_first), false) {
                override fun onClick(widget: View) {
                    vm.getPrivacyPolicy()
                }
            }
        // The keyword array and span array are passed in the same order, protocol first and
        // privacy second.
        val msg = TextViewUtils.matcherSearchTitle(
            ContextCompat.getColor(this, R.color.color_text_garnet),
            getString(R.string.user_login_protocol_and_private_content_first),
            true,
            arrayOf(
                getString(R.string.user_login_top_title_hint_protocol),
                getString(R.string.user_login_top_title_hint_privacy)
            ),
            arrayOf(
                clickableProtocol,
                clickablePrivate
            )
        )

        mPopForCommonRemind.initPopShow(mOnPopClickListener,
            getString(R.string.user_login_protocol_and_private_title),
            msg
        )
    }

    /**
     * title is a string resource id, resolved here into the extra.
     */
    private fun toH5Page(url: String, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    /**
     * Continues only once the countdown view has stopped and no ad page is open; a first launch
     * goes to the guide, otherwise home for a logged-in user or login.
     */
    fun skipPage() {
        val timingView = findViewById<TimingView>(R.id.view_timing)
        if (!timingView.isRunning && !isDetails) {
            if (SPHelper.isFirstLaunch()) {
                startActivity(Intent(this, GuideActivity::class.java))
                finish()
            } else {
                val user = TSmartApi.TSmartUser()
                if (null != user && user.isHttpLogin) {
                    RouterRuler.getInstance().startHomeActivity(this)
                } else {
                    startActivity(Intent(this, ActivityLogin::class.java))
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Here the skip button only stops the countdown view's animation.
            R.id.btn_skip -> findViewById<TimingView>(R.id.view_timing).stopAnim()
            R.id.image_ad -> {
                // Set before launching so skipPage holds off while the ad page is open.
                isDetails = true
                val intent = Intent(this, CommonWebPageActivity::class.java)
                // Without an ad entity, both extras are null.
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, mAdEntity?.title)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, mAdEntity?.linkPath)
                startActivityForResult(intent, 100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cleared for any request code, but skipPage is retried only for request 100.
        isDetails = false
        if (requestCode == 100) skipPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}
