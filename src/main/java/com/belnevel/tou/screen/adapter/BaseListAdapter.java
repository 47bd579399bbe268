package com.belnevel.tou.screen.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A list adapter with one selected row (timer options, file-type tabs, colours). The first row
 * starts selected; subclasses mark the row whose adapter position equals getSelectedPosition().
 */
public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private int selectedPosition = 0;

    public BaseListAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the row and redraws the old and new one; returns false when it was already selected. */
    public boolean selectPosition(int position) {
        if (position == selectedPosition || position < 0 || position >= getData().size()) {
            return false;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old + getHeaderLayoutCount());
        notifyItemChanged(position + getHeaderLayoutCount());
        return true;
    }
}
