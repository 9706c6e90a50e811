/*
 * Base RecyclerView adapter over a caller-owned list. Subclasses map each view type to a layout
 * through getLayoutId and fill each row in convert. onCreateViewHolder inflates that layout into a
 * caching ViewHolder, and onBindViewHolder attaches the current click listener before calling
 * convert.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * A list adapter over a list of items: each view type has its layout, and each row is bound by
 * convert. A click on a row reaches the item click listener.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected final Context mContext;
    /**
     * Kept as the same list the caller passed in, so changes made through either reference show in
     * the adapter only after a matching notify call.
     */
    protected final List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The false argument lets the layout use the parent's layout params while leaving
        // RecyclerView to attach the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The listener is read at bind time, so rows bound before setOnItemClickListener have no
        // click handler until they are bound again.
        if (mOnItemClickListener != null) {
            // The position is read when the click happens, not captured at bind, so it stays
            // correct after items move; it can be RecyclerView.NO_POSITION while a row is being
            // removed.
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition()));
        }
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Empty implementation for callers that want to override the method selectively.
     */
    public static class SimpleOnItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        }
    }
}
