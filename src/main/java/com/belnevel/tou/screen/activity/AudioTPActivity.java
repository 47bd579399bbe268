/*
 * Lists audio files in a RecyclerView: MediaLoader fills the list asynchronously, each RecordEvent
 * from EventBus is added at the top, and a row's cast button opens TPActivity with the chosen item
 * and TYPE 3. The record button asks for microphone and storage-management permission, then shows
 * a RecordDialog popup. The static accessors give MediaListAdapter and the anonymous callbacks
 * access to the adapter, the host activity and context, and startTpActivity. initRecyclerView runs
 * in init before the load is started, because the load callback and the event handler both write
 * to listAdapter. A banner is loaded into its container at the end of init.
 */
package com.belnevel.tou.screen.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.common.BaseContainerActivity;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.entity.RecordEvent;
import com.belnevel.tou.screen.util.MediaLoader;
import com.belnevel.tou.screen.util.PermissionHelper;
import com.belnevel.tou.screen.view.RecordDialog;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class AudioTPActivity extends BaseContainerActivity {
    /**
     * Null until initRecyclerView runs; the load callback, doEventMessage and the row actions all
     * use this one instance.
     */
    private BaseQuickAdapter<MediaModel, BaseViewHolder> listAdapter;
    private HashMap viewCache;

    public static final BaseQuickAdapter getListAdapter(AudioTPActivity audioTPActivity) {
        return audioTPActivity.listAdapter;
    }

    /**
     * Exposes the inherited mActivity so the adapter can host RenameDialog and the permission
     * request can be given an activity.
     */
    public static final BaseActivity getHostActivity(AudioTPActivity audioTPActivity) {
        return audioTPActivity.mActivity;
    }

    public static final Context getHostContext(AudioTPActivity audioTPActivity) {
        return audioTPActivity.mContext;
    }

    /**
     * Called by MediaListAdapter when a row's cast button is tapped.
     */
    public static final void accessStartTpActivity(AudioTPActivity audioTPActivity, MediaModel mediaModel) {
        audioTPActivity.startTpActivity(mediaModel);
    }

    private final void initRecyclerView() {
        // The adapter gets this activity so its row buttons can call back here.
        this.listAdapter = new MediaListAdapter(this, R.layout.item_audio);

        int recyclerId = ResIds.resIdO0;
        RecyclerView recycler_view = (RecyclerView) findCachedView(recyclerId);
        BaseQuickAdapter<MediaModel, BaseViewHolder> adapter = this.listAdapter;
        recycler_view.setAdapter(adapter);

        // The repeated lookups all return the one RecyclerView stored by findCachedView.
        RecyclerView recycler_view2 = (RecyclerView) findCachedView(recyclerId);
        recycler_view2.setLayoutManager(new LinearLayoutManager(this.mContext));
        ((RecyclerView) findCachedView(recyclerId)).setHasFixedSize(true);
    }

    private final void startTpActivity(MediaModel mediaModel) {
        // Anko puts "MODEL" (the chosen MediaModel) and "TYPE" (3) into the Intent as extras.
        AnkoInternals.internalStartActivity(this, TPActivity.class, new Pair[]{TuplesKt.to("MODEL", mediaModel), TuplesKt.to("TYPE", 3)});
    }

    @Override // com.belnevel.tou.screen.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.activity_audio_tp;
    }

    // Looks up a view by id once and caches it.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * With ThreadMode.MAIN, EventBus calls this on the main thread, so the adapter can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(RecordEvent event) {
        MediaModel mediaModel = new MediaModel();
        mediaModel.setName(event.name);
        mediaModel.setPath(event.path);
        mediaModel.setDuration(event.duration);
        // The new recording is put at index 0, and the list scrolls to 0 so the newest item is
        // visible.
        this.listAdapter.addData(0, mediaModel);
        ((RecyclerView) findCachedView(ResIds.resIdO0)).scrollToPosition(0);
    }

    @Override // com.belnevel.tou.screen.base.BaseActivity
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ResIds.resIdLowerG1)).setTitle("音频投屏");
        ((QMUITopBarLayout) findCachedView(ResIds.resIdLowerG1)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AudioTPActivity.this.finish();
            }
        });
        initRecyclerView();

        // setNewInstance replaces the whole list with the loaded items, including any rows that
        // doEventMessage added before the load finished.
        MediaLoader.loadAudios(this.mActivity, new MediaLoader.Callback() {
            @Override // com.belnevel.tou.screen.util.MediaLoader.Callback
            public final void onLoaded(ArrayList<MediaModel> arrayList) {
                AudioTPActivity.getListAdapter(AudioTPActivity.this).setNewInstance(arrayList);
            }
        });
        ((ImageView) findCachedView(ResIds.resIdH)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // Both RECORD_AUDIO and MANAGE_EXTERNAL_STORAGE are requested; the popup is built
                // only inside onGranted.
                PermissionHelper.requestPermissions(AudioTPActivity.getHostActivity(AudioTPActivity.this), new PermissionHelper.PermissionCallback() {
                    @Override // com.belnevel.tou.screen.util.PermissionHelper.PermissionCallback
                    public final void onGranted() {
                        Context mContext = AudioTPActivity.getHostContext(AudioTPActivity.this);
                        XPopup.Builder builder = new XPopup.Builder(mContext);
                        // Back closes the popup, but a tap outside leaves it open.
                        builder.dismissOnBackPressed(true);
                        builder.dismissOnTouchOutside(false);
                        Context mContext2 = AudioTPActivity.getHostContext(AudioTPActivity.this);
                        BasePopupView basePopupView = new RecordDialog(mContext2);
                        // asCustom applies the builder's options to the dialog before show is
                        // called.
                        builder.asCustom(basePopupView);
                        basePopupView.show();
                    }
                }, "android.permission.RECORD_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });

        // The banner goes into the FrameLayout at resIdLowerC after the list is set up.
        loadBanner((FrameLayout) findCachedView(ResIds.resIdLowerC));
    }

}
