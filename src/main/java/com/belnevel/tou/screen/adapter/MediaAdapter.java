/*
 * Keeps the picks in an ordered list that the click listener changes through toggle(). Picks are
 * matched by path rather than by object, so items passed in from an earlier pick are recognised in
 * fresh data. The optional listener hears the count after every change, and hears when a tap was
 * refused at max.
 */
package com.belnevel.tou.screen.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.entity.MediaModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

/**
 * The picker's grid: a thumbnail per item, tapping toggles it, at most max items are selected.
 * Items picked earlier (matched by path) start selected and count towards max.
 */
public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public interface SelectionListener {
        void onMaxReached();

        void onCountChanged(int selectedCount);
    }

    /**
     * Upper bound on the number of picks, including those passed in as picked.
     */
    private final int max;
    private final ArrayList<MediaModel> selected = new ArrayList<>();
    private SelectionListener selectionListener;

    public MediaAdapter(ArrayList<MediaModel> data, int max) {
        this(data, max, new ArrayList<>());
    }

    public MediaAdapter(ArrayList<MediaModel> data, int max, ArrayList<MediaModel> picked) {
        super(R.layout.item_media, data);
        this.max = max;
        // Copies the elements, so later toggles never change the caller's list.
        selected.addAll(picked);
        setOnItemClickListener((adapter, view, position) -> toggle(position));
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        // Reports a non-empty starting count at once, so the caller's counter is right before any
        // tap.
        if (!selected.isEmpty()) listener.onCountChanged(selected.size());
    }

    /** The selected items in the order they were picked. */
    public ArrayList<MediaModel> selectedItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    private void toggle(int position) {
        MediaModel item = getItem(position);
        int index = indexOf(item);
        if (index >= 0) {
            selected.remove(index);
            notifyDataSetChanged();
        } else if (selected.size() >= max) {
            if (selectionListener != null) selectionListener.onMaxReached();
            return;
        } else {
            selected.add(item);
            // A new pick gets the highest number, so only its own cell needs a redraw.
            notifyItemChanged(position);
        }
        // Reached after an add or a removal, never after a refused tap.
        if (selectionListener != null) selectionListener.onCountChanged(selected.size());
    }

    private int indexOf(MediaModel item) {
        for (int i = 0; i < selected.size(); i++) {
            String path = selected.get(i).getPath();
            // An item with a null path never matches, so such items always count as unpicked.
            if (path != null && path.equals(item.getPath())) return i;
        }
        return -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        Glide.with(getContext()).load(item.getPath()).centerCrop().into((ImageView) holder.getView(R.id.iv_media));
        // Items without a duration text show neither a name nor a duration; only timed items show
        // both.
        boolean timed = item.getDuration() != null;
        holder.setText(R.id.tv_name, timed ? item.getName() : "");
        holder.setText(R.id.tv_duration, timed ? item.getDuration() : "");
        int index = indexOf(item);
        // The badge shows the pick order; numbers after a removed item shift down, hence notifyDataSetChanged on removal.
        holder.setText(R.id.tv_check, index >= 0 ? String.valueOf(index + 1) : "");
        View check = holder.getView(R.id.tv_check);
        check.setBackgroundColor(ContextCompat.getColor(getContext(),
                index >= 0 ? R.color.picker_checked : R.color.picker_unchecked));
    }
}
