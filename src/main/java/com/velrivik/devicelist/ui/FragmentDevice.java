/*
 * Shows the current family's devices, with one ViewPager tab per room, inside a pull-to-refresh
 * layout. Loading runs as a chain of requests. A family list arriving refills mFamilyList, updates
 * the title and requests the device list. The device list's arrival requests the rooms, and the
 * rooms rebuild one page per room and end the refresh. The current family is kept in the view
 * model, and updateFamilyUI republishes it as a sticky FamilyEvent; pull-to-refresh, invitation
 * answers and EventBus XgEvents restart the chain at the family-list or device-list step.
 */
package com.velrivik.devicelist.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velrivik.base.BaseFragment;
import com.velrivik.base.RequestPermission;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.bean.FamilyRoomEvent;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.CommonPopupWindow;
import com.velrivik.base.view.DialogCommonEntity;
import com.velrivik.base.view.MaxHeightRecyclerView;
import com.velrivik.devicelist.adapter.FamilyListAdapter;
import com.velrivik.devicelist.adapter.TabFragmentAdapter;
import com.velrivik.devicelist.vm.DeviceListVM;
import com.velrivik.lib.rn.been.XgEvent;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDevice extends BaseFragment<DeviceListVM> {

    private TextView mTextTitle;
    private TextView mTextFamilyManagement;
    private ImageView mImageRoomManagement;
    private ImageView mImageAdd, mImageScan;
    private ConstraintLayout mTitleBar;
    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SmartRefreshLayout mRefreshView;

    private MaxHeightRecyclerView mRvFamilyList;
    /**
     * Shared by reference with FamilyListAdapter; it is cleared and refilled in place, never
     * reassigned.
     */
    private List<FamilyEntity> mFamilyList = new ArrayList<>();
    private FamilyListAdapter mFamilyListAdapter;
    private CommonPopupWindow mPopupFamilyList;

    /**
     * Shared with TabFragmentAdapter; page i of mFragments shows room i of this list.
     */
    private List<FamilyRoomEntity> mFamilyRoomList = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();

    private FamilyEvent mFamilyEvent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initUi() {
        mTitleBar = rootView.findViewById(R.id.title_bar);
        mTextTitle = rootView.findViewById(R.id.text_title);
        mImageAdd = rootView.findViewById(R.id.image_add);
        mImageScan = rootView.findViewById(R.id.image_scan);
        // Offsets the title bar below the status bar by both its top and its top margin, using
        // statusBarHeight from BaseFragment.
        mTitleBar.setTop(statusBarHeight);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        // Built once here and reused; it holds the family list and the family-management entry.
        mPopupFamilyList = new CommonPopupWindow.Builder(getContext())
                .view(R.layout.device_list_popup_family_list)
                .isFocusable(true)
                .isTouchable(true)
                .cancelTouchable(true)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .inAnimation(TextViewUtils.getTranslateAnimation(-1, 0, 300, new AccelerateDecelerateInterpolator()))
                .outAnimation(TextViewUtils.getTranslateAnimation(0, -1, 300, new AccelerateDecelerateInterpolator()))
                .animationDuration(300)
                .build();
        // These views are looked up in the popup's layout, not the fragment root.
        mTextFamilyManagement = (TextView) mPopupFamilyList.getChildView(R.id.text_family_management);
        mRvFamilyList = (MaxHeightRecyclerView) mPopupFamilyList.getChildView(R.id.rv_device_list);
        mRvFamilyList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFamilyListAdapter = new FamilyListAdapter(getContext(), mFamilyList);
        mRvFamilyList.setAdapter(mFamilyListAdapter);
        mFamilyListAdapter.setOnRvItemClickListener(new BaseRvAdapter.OnRvItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                mPopupFamilyList.dismiss();
                // The popup closes on any click, and positions outside the list are then ignored.
                if (position <= -1 || position >= mFamilyList.size()) {
                    return;
                }
                // flag 2 marks a pending invitation
                if (mFamilyList.get(position).getFlag() != 2) {
                    // Switching family sets it in the view model by id, refreshes the title and
                    // add button, then fetches devices, which in turn reloads the rooms.
                    vm.setCurrentFamily(mFamilyList.get(position).getId());
                    updateFamilyUI();
                    vm.getDeviceList(vm.getCurrentFamily().getId());
                } else {
                    waitJoin(mFamilyList.get(position));
                }

            }
        });
        mTabLayout = rootView.findViewById(R.id.tabLayout_device_list);
        mViewPager = rootView.findViewById(R.id.view_pager_device);
        mRefreshView = rootView.findViewById(R.id.refresh_fragment_container);
        mAppBarLayout = rootView.findViewById(R.id.appBarLayout);
        mImageRoomManagement = rootView.findViewById(R.id.image_room_management);
        // Hidden here, although its click handler is still registered in initListener.
        mImageRoomManagement.setVisibility(View.GONE);
        // The adapter receives the same list objects, so the room observer only needs to refill
        // them and call notifyDataSetChanged.
        mViewPager.setAdapter(new TabFragmentAdapter(mFragments, mFamilyRoomList, getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        // A pull restarts the whole chain; finishRefresh runs in the room observer, or in the
        // family observer on a null list.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                vm.getFamilyList();
            }
        });
        mRefreshView.setEnableLoadMore(false);
    }

    /**
     * true sets the scroll and exit-until-collapsed flags and reapplies the params; false sets the
     * flags to 0.
     */
    private void banAppBarScroll(boolean isScroll) {
        View appBarLayoutChild = mAppBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams appBarLayoutChildParams = (AppBarLayout.LayoutParams) appBarLayoutChild.getLayoutParams();
        if (isScroll) {
            appBarLayoutChildParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            appBarLayoutChild.setLayoutParams(appBarLayoutChildParams);
        } else {
            appBarLayoutChildParams.setScrollFlags(0);
        }

    }

    private void waitJoin(final FamilyEntity familyEntity) {
        DialogCommonEntity dialogCommonEntity = new DialogCommonEntity();
        dialogCommonEntity.title = getString(R.string.user_invite_to_family);
        dialogCommonEntity.titleSize = 18;
        dialogCommonEntity.titleColor = ContextCompat.getColor(getContext(), R.color.color_text_normal);
        // User type 1 picks one hint, and every other type picks the second; both are formatted
        // with the sender, then the family name.
        if (familyEntity.getUserType() == 1) {
            dialogCommonEntity.msg = String.format(getString(R.string.user_invite_to_family_hint), familyEntity.getSender(), familyEntity.getFamilyName());
        } else {
            dialogCommonEntity.msg = String.format(getString(R.string.user_invite_to_family_hint2), familyEntity.getSender(), familyEntity.getFamilyName());
        }
        dialogCommonEntity.msgColor = ContextCompat.getColor(getContext(), R.color.color_text_hint);
        dialogCommonEntity.msgGravity = Gravity.CENTER;
        dialogCommonEntity.msgSize = 14;
        // Touching outside does not close the dialog, so one of the two buttons must be chosen.
        dialogCommonEntity.canceledOnTouchOutside = false;
        dialogCommonEntity.leftBtnText = getString(R.string.user_refused_join);
        dialogCommonEntity.leftTextColorRes = R.color.color_text_hint;
        dialogCommonEntity.leftClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing passes 2 and accepting passes 1; the result arrives through
                // getFamilyInviteAcceptLiveData, which reloads the family list.
                vm.familyInviteAccept(familyEntity.getInviteId(), 2);
                DialogUtil.dismissDialog();
            }
        };
        dialogCommonEntity.rightBtnText = getString(R.string.user_accept_invite);
        dialogCommonEntity.rightTextColorRes = R.color.color_text_garnet;
        dialogCommonEntity.rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.familyInviteAccept(familyEntity.getInviteId(), 1);
                DialogUtil.dismissDialog();
            }
        };
        DialogUtil.showCommonTipDialog(getContext(), dialogCommonEntity);
    }

    @Override
    protected void initData() {
        // Registration comes before the first request so XgEvents are received from the start;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        vm.getFamilyList();
    }

    @Override
    protected void initListener() {
        mTextFamilyManagement.setOnClickListener(this);
        mImageRoomManagement.setOnClickListener(this);
        mTextTitle.setOnClickListener(this);
        mImageAdd.setOnClickListener(this);
        mImageScan.setOnClickListener(this);
    }

    @Override
    protected void initLiveData() {
        vm.getFamilyListLiveData().observe(this, new Observer<List<FamilyEntity>>() {
            @Override
            public void onChanged(List<FamilyEntity> familyEntities) {
                // A null list stops the chain, so the refresh indicator is ended here instead of
                // in the room observer.
                if (familyEntities != null) {
                    mFamilyList.clear();
                    mFamilyList.addAll(familyEntities);
                    updateFamilyUI();
                    vm.getDeviceList(vm.getCurrentFamily().getId());
                } else {
                    mRefreshView.finishRefresh();
                }
            }
        });
        vm.getDeviceListLiveData().observe(this, new Observer<List<TBDevice>>() {
            @Override
            public void onChanged(List<TBDevice> tbDevices) {
                // The device list content is not read here; its arrival only triggers the room
                // request for the current family.
                vm.getFamilyRoomList(getContext(), vm.getCurrentFamily().getId());
            }
        });
        vm.getFamilyRoomLiveData().observe(this, new Observer<List<FamilyRoomEntity>>() {
            @Override
            public void onChanged(List<FamilyRoomEntity> familyRoomEntities) {
                if (familyRoomEntities != null) {
                    mFamilyRoomList.clear();
                    mFamilyRoomList.addAll(familyRoomEntities);
                    // Pages are rebuilt from scratch, each created with the current family and its
                    // room.
                    mFragments.clear();
                    for (int i = 0; i < mFamilyRoomList.size(); i++) {
                        mFragments.add(FragmentRoomDeviceList.newInstance(vm.getCurrentFamily(), mFamilyRoomList.get(i)));
                    }
                    mViewPager.getAdapter().notifyDataSetChanged();
                    // The limit equals the page count so every room page stays alive; with 4 rooms
                    // the limit is 4.
                    mViewPager.setOffscreenPageLimit(mFragments.size());
                    // Posted so it runs after the TabLayout has rebuilt its tabs from the adapter
                    // change, then re-selects the tab of the pager's current page.
                    mTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mTabLayout.getTabAt(mViewPager.getCurrentItem()).select();
                        }
                    });
                }
                // Runs whether or not a list arrived, so the refresh always ends once rooms are
                // answered.
                mRefreshView.finishRefresh();
            }
        });
        vm.getFamilyInviteAcceptLiveData().observe(this, new Observer<JsonObject>() {
            @Override
            public void onChanged(JsonObject jsonObject) {
                if (jsonObject != null) {
                    vm.getFamilyList();
                }
            }
        });
    }

    private void updateFamilyUI() {
        // Does nothing without a current family. The title gets the drop-down arrow and is
        // clickable only when the family list is non-empty.
        if (vm.getCurrentFamily() != null) {
            mTextTitle.setText(vm.getCurrentFamily().getFamilyName());
            mTextTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_normal));
            mTextTitle.setTypeface(null, Typeface.BOLD);
            mTextTitle.invalidate();
            if (mFamilyList.size() > 0) {
                mTextTitle.setEnabled(true);
                TextViewUtils.setTextViewDrawable(getContext(), mTextTitle, 0, 0, R.drawable.home_arrow_icon_down, 0);
            } else {
                mTextTitle.setEnabled(false);
                TextViewUtils.setTextViewDrawable(getContext(), mTextTitle, 0, 0, 0, 0);
            }
            mFamilyListAdapter.setCurrentFamilyId(vm.getCurrentFamily().getId());
            // only user types 0 and 3 may add devices
            if (vm.getCurrentFamily().getUserType() == 0 || vm.getCurrentFamily().getUserType() == 3) {
                mImageAdd.setVisibility(View.VISIBLE);
            } else {
                mImageAdd.setVisibility(View.GONE);
            }
            // The old sticky event is removed first so only the newest family stays sticky, and
            // subscribers that register later receive it.
            EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
            FamilyEvent familyEvent = new FamilyEvent();
            familyEvent.setFamilyEntity(vm.getCurrentFamily());
            EventBus.getDefault().postSticky(familyEvent);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Toggles the popup. Showing is posted so the title bar has been measured, and the
        // negative offset of its height lines the popup up with the title bar's top.
        if (view.getId() == mTextTitle.getId()) {
            if (!mPopupFamilyList.isShowing()) {
                mTitleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupFamilyList.showAsDropDown(mTitleBar, 0, -mTitleBar.getMeasuredHeight(), Gravity.BOTTOM);
                    }
                });
            } else {
                mPopupFamilyList.dismiss();
            }
        } else if (view.getId() == mTextFamilyManagement.getId()) {
            mPopupFamilyList.dismiss();
            RouterRuler.getInstance().startFamilyManagementActivity(getContext());
        } else if (view.getId() == mImageRoomManagement.getId()) {
            if (vm.getCurrentFamily() != null) {
                RouterRuler.getInstance().startRoomManagementActivity(getContext(), vm.getCurrentFamily());
            }
        } else if (view.getId() == mImageAdd.getId()) {
            // The room on the current tab is posted as sticky only when rooms exist; the pager
            // index matches mFamilyRoomList because both share the same order. The add-device
            // screen opens either way.
            if (!mFamilyRoomList.isEmpty()) {
                FamilyRoomEvent familyRoomEvent = new FamilyRoomEvent();
                familyRoomEvent.setFamilyRoomEntity(mFamilyRoomList.get(mViewPager.getCurrentItem()));
                EventBus.getDefault().postSticky(familyRoomEvent);
            }
            RouterRuler.getInstance().startAddDeviceActivity(getContext(), false);
        } else if (view.getId() == mImageScan.getId()) {
            // Nothing happens if the host activity does not implement RequestPermission.
            if (getActivity() instanceof RequestPermission) {
                ((RequestPermission) getActivity()).whyShouldCameraPermission();
            }
        }
    }

    /**
     * Runs on the main thread. Device-list and room-list changes both refetch devices, which then
     * reloads the rooms; a family-list change reloads everything, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(XgEvent xgEvent) {
        if ("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE".equals(xgEvent.getAction())) {
            vm.getDeviceList(vm.getCurrentFamily().getId());
        } else if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE".equals(xgEvent.getAction())) {
            vm.getFamilyList();
        } else if ("com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE".equals(xgEvent.getAction())) {
            vm.getDeviceList(vm.getCurrentFamily().getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both sticky events are cleared so a later screen does not receive this fragment's stale
        // family or room.
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        EventBus.getDefault().removeStickyEvent(FamilyRoomEvent.class);
        EventBus.getDefault().unregister(this);
    }
}
