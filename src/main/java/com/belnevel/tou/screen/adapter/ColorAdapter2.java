package com.belnevel.tou.screen.adapter;

import com.belnevel.tou.screen.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/** A row of colour swatches (frame colours, pen colours) with exactly one selected; the first at start. */
public class ColorAdapter2 extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int selected = 0;

    public ColorAdapter2(List<Integer> colors) {
        super(R.layout.item_color2, colors);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer color) {
        holder.setBackgroundColor(R.id.v_color, color);
        holder.itemView.setSelected(holder.getLayoutPosition() == selected);
    }

    /** Moves the selection to position and redraws the old and the new swatch. */
    public void select(int position) {
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int selectedColor() {
        return getItem(selected);
    }
}
