/*
 * Shows one swatch per colour and marks the selected one through the selection kept by
 * BaseListAdapter.
 */
package com.belnevel.tou.screen.adapter;

import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.util.ThisUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** The text colours of ThisUtils.getColor(); the selected one is framed. */
public class ColorAdapter extends BaseListAdapter<Integer, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.item_color, ThisUtils.getColor());
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer color) {
        holder.setBackgroundColor(R.id.v_color, color);
        // The selected state lets the item layout draw its frame. It is read at bind time, so
        // selectPosition's notifyItemChanged calls re-run this for the old and the new row.
        holder.itemView.setSelected(getSelectedPosition() == holder.getAdapterPosition());
    }
}
