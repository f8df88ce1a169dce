/*
 * A RecyclerView adapter over a list of devices that the caller owns and passes in. Each bound row
 * shows the device's name and online or offline text with a matching colour, and shows the new
 * mark only when the device's uid is in the comma-separated string from SPHelper.getDeviceUid.
 * That string is read again on every bind, so a newly saved value shows once rows are rebound.
 * Changes to the list reach the screen only after the caller notifies the adapter.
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
import com.velrivik.base.utils.SPHelper;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;

import java.util.Arrays;
import java.util.List;

/**
 * Room device grid: name and online state of each device; devices whose uid is in the saved
 * new-device list (SPHelper.getDeviceUid, comma-separated) are marked new.
 */
public class DeviceListAdapter extends BaseRvAdapter<DeviceListAdapter.Holder> {
    private final Context mContext;
    /**
     * The caller's list is kept as given rather than copied, so adding or removing items outside
     * must be followed by a notify call.
     */
    private final List<TBDevice> mList;

    public DeviceListAdapter(Context context, List<TBDevice> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.dl_item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TBDevice device = mList.get(position);
        holder.name.setText(device.getDeviceName());
        // Text and colour are both chosen from isOnline, so every row is set one way or the other.
        holder.state.setText(device.isOnline() ? R.string.dl_device_online : R.string.dl_device_offline);
        holder.state.setTextColor(ContextCompat.getColor(mContext,
                device.isOnline() ? R.color.dl_color_online : R.color.dl_color_offline));
        // Splits on commas exactly: "a,b" gives "a" and "b", but "a, b" gives " b", which does not
        // equal a uid of "b".
        List<String> newUids = Arrays.asList(SPHelper.getDeviceUid().split(","));
        // Visibility is set both ways because recycled holders keep the state from their previous
        // row.
        holder.newMark.setVisibility(newUids.contains(device.getDeviceUid()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list, so it changes as soon as the caller changes that
        // list.
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final TextView newMark;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dl_tv_device_name);
            state = itemView.findViewById(R.id.dl_tv_device_state);
            newMark = itemView.findViewById(R.id.dl_tv_device_new);
        }
    }
}
