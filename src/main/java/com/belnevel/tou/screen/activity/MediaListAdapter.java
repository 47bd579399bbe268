/*
 * Binds each MediaModel to a row with its name and duration and three buttons. Delete removes the
 * row from the adapter. Cast asks the owning AudioTPActivity to open the player screen. Rename
 * opens RenameDialog with the name minus its extension and, on confirm, stores the new base name
 * with the old extension. In the code here, rename only changes the in-memory model and the shown
 * row.
 */
package com.belnevel.tou.screen.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.view.RenameDialog;

public final class MediaListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * The owning activity: it hosts RenameDialog and receives cast clicks.
     */
    final AudioTPActivity activity;

    /**
     * The constructor is package-private, so only classes in this package can create the adapter.
     */
    MediaListAdapter(AudioTPActivity audioTPActivity, int layoutResId) {
        super(layoutResId);
        this.activity = audioTPActivity;
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(final BaseViewHolder baseViewHolder, final MediaModel mediaModel) {
        baseViewHolder.setText(R.id.tv_name, mediaModel.getName());
        baseViewHolder.setText(R.id.tv_time, mediaModel.getDuration());
        baseViewHolder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // The position is read when the button is tapped, not when the row was bound, so
                // it still points at the right item after rows have been added at the top.
                MediaListAdapter.this.removeAt(baseViewHolder.getAdapterPosition());
            }
        });
        baseViewHolder.getView(R.id.iv_tp).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // The model captured when the row was bound is passed on unchanged.
                AudioTPActivity.accessStartTpActivity(activity, mediaModel);
            }
        });
        baseViewHolder.getView(R.id.iv_rename).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // Split the name into base name and extension; only the base name is edited.
                String name = mediaModel.getName();
                // The extension starts at the last dot: for "my.song.mp3" the base is "my.song" and
                // the extension ".mp3", so renaming to "tune" gives "tune.mp3". A name with no dot
                // has no extension.
                final int dot = name.lastIndexOf('.');
                final String baseName = dot < 0 ? name : name.substring(0, dot);
                final String extension = dot < 0 ? "" : name.substring(dot);
                // The dialog starts filled with the base name, so the user never edits the
                // extension.
                new RenameDialog(AudioTPActivity.getHostActivity(activity), baseName, new RenameDialog.OnClickBottomListener() {
                    @Override // com.belnevel.tou.screen.view.RenameDialog.OnClickBottomListener
                    public final void onPositiveClick(String newBaseName) {
                        // The old extension is added back, or nothing is added when the name had
                        // no dot.
                        mediaModel.setName(newBaseName + extension);
                        // The same changed object is written back at the row's current position,
                        // and the row is redrawn with the new name.
                        MediaListAdapter.this.setData(baseViewHolder.getAdapterPosition(), mediaModel);
                    }
                }).show();
            }
        });
    }
}
