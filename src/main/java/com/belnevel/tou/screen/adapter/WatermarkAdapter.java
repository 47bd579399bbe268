/*
 * Shows each watermark drawable id from ThisUtils.getWatermarks() as one image cell.
 */
package com.belnevel.tou.screen.adapter;

import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.util.ThisUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** The watermark stickers of ThisUtils.getWatermarks(), in that order. */
public class WatermarkAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public WatermarkAdapter() {
        super(R.layout.item_watermark, ThisUtils.getWatermarks());
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer resId) {
        // resId is a drawable resource id, set straight on the cell's image view.
        holder.setImageResource(R.id.iv_watermark, resId);
    }
}
