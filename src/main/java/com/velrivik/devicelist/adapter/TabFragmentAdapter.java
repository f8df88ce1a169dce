package com.velrivik.devicelist.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

import java.util.List;

/**
 * Room pages of the device tab, titled with the room names. The caller changes both lists in
 * place, so every page is rebuilt on notifyDataSetChanged.
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragments;
    private final List<FamilyRoomEntity> mRooms;

    public TabFragmentAdapter(List<Fragment> fragments, List<FamilyRoomEntity> rooms, FragmentManager fm) {
        super(fm);
        mFragments = fragments;
        mRooms = rooms;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mRooms.get(position).getRoomName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
