/*
 * Base RecyclerView adapter that adds tap handling for items. Each time a holder is attached to
 * the window, a click listener is set on its item view. On a tap it passes the view and the item's
 * current position to the one optional OnRvItemClickListener.
 */
package com.velrivik.base.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter base: a tap on an item's view calls the OnRvItemClickListener with the
 * item's position.
 */
public abstract class BaseRvAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private OnRvItemClickListener mOnRvItemClickListener;

    public interface OnRvItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        mOnRvItemClickListener = listener;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final VH holder) {
        super.onViewAttachedToWindow(holder);
        // The position is read at tap time because item positions shift as items are inserted or
        // removed. While an item is being removed it can be RecyclerView.NO_POSITION (-1), and the
        // listener receives that value unchanged.
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after attach still works; with none
            // set, taps do nothing.
            if (mOnRvItemClickListener != null) {
                mOnRvItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
    }
}
