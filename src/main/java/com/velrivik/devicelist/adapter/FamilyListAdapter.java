/*
 * A RecyclerView adapter over a list of families that the caller owns and passes in. Each row
 * shows the family name and one mark: the invitation text when the family's flag is 2, otherwise
 * the current-family text when its id matches the stored current id, otherwise nothing. Setting
 * the current id refreshes every row.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.devicelist.R;

import java.util.List;

/**
 * Family popup list: each family's name, the current one marked, pending invitations (flag 2)
 * marked as such.
 */
public class FamilyListAdapter extends BaseRvAdapter<FamilyListAdapter.Holder> {
    private final Context mContext;
    private final List<FamilyEntity> mList;
    /**
     * -1 until setCurrentFamilyId is called, so at first no row is marked current unless a
     * family's id is -1.
     */
    private long mCurrentFamilyId = -1;

    public FamilyListAdapter(Context context, List<FamilyEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setCurrentFamilyId(long id) {
        mCurrentFamilyId = id;
        // A full refresh is needed because both the old and the new current row change their mark.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.dl_item_family, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FamilyEntity family = mList.get(position);
        holder.name.setText(family.getFamilyName());
        // The invitation check comes first, so a flag-2 family whose id equals the current id
        // still shows the invitation mark.
        if (family.getFlag() == 2) {
            holder.mark.setText(R.string.dl_family_invitation);
            holder.mark.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_garnet));
        } else if (family.getId() == mCurrentFamilyId) {
            holder.mark.setText(R.string.dl_family_current);
            holder.mark.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            // The mark is cleared because a recycled holder would otherwise keep the previous
            // row's text and colour.
            holder.mark.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the caller's list, so it changes as soon as that list changes.
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mark;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dl_tv_family_name);
            mark = itemView.findViewById(R.id.dl_tv_family_mark);
        }
    }
}
