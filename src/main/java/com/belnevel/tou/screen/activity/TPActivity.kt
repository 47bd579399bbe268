/*
 * Casts one video, one audio file or a list of images to a remote renderer through the app-wide
 * screenClient, and offers pause/play and mute controls. init reads the TYPE extra (1 images, 2
 * video, 3 audio) and routes to projectImage, projectVideo or projectAudio. Each of these builds a
 * CastParams, passes it to setPlayParams and then calls startPlay, so the params are always in
 * place before playback starts. The startPlay callbacks set ready and playing, which gate the
 * control buttons and the exit dialog. In image auto-play, each successful cast advances position
 * and posts mNextImageTask, which calls projectImage again; onDestroy breaks this loop.
 */
package com.belnevel.tou.screen.activity

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.cytavan.lib.screening.model.CastParams
import com.cytavan.lib.screening.listener.ProjectionListener
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.entity.MediaModel

import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.meta.Service
import kotlinx.android.synthetic.main.activity_tp.*
import org.fourthline.cling.support.model.PositionInfo

class TPActivity : BaseActivity() {

    /**
     * The mute state last requested from the receiver. For video it starts from the IS_MUTE extra
     * and is sent only after the cast starts.
     */
    private var muted = false
    /**
     * Whether the controls treat playback as running, so the play button decides between pause and
     * play. Only the audio and video startPlay successes set it to true.
     */
    private var playing = false
    /**
     * Set on the first startPlay success. Until then play taps are ignored and back exits without
     * asking to stop the cast.
     */
    private var ready = false

    /**
     * Index into modelList of the image cast next. It starts at 0 and is advanced with wraparound
     * in projectImage's success callback.
     */
    private var position = 0

    /**
     * Pause between slides, taken from autoPlayMode. A value of 0 turns the slideshow off.
     */
    private var delayMillis = 0L

    /**
     * The TYPE extra; it is also sent to the receiver as the CastParams media type.
     */
    private var type = 0

    private var autoPlayMode = 0

    /**
     * Images for type 1; the list stays empty for the other types.
     */
    private var modelList = ArrayList<MediaModel>()

    /**
     * Assigned only for types 2 and 3, so the image path must never read it.
     */
    private lateinit var currentModel: MediaModel

    override fun getLayoutId(): Int {
        return R.layout.activity_tp
    }

    /**
     * Unknown TYPE values set no title and cast nothing. A missing MODEL extra returns before
     * showLoading, so no spinner is left up and currentModel stays unassigned.
     */
    override fun init() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        loadBanner(ad_container)
        type = intent.getIntExtra("TYPE", 0)
        when (type) {
            1 -> {
                topBar.setTitle("投图片")
                modelList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
                // An empty list returns before showLoading and before any cast, so the screen
                // shows only its title and banner.
                if (modelList.size == 0) {
                    return
                }
                autoPlayMode = intent.getIntExtra("AUTO_PLAY", 0)
                showLoading("正在准备投屏")
                // This must run before projectImage, because projectImage's success callback reads
                // delayMillis to decide whether to schedule the next slide.
                computeDelay()
                projectImage()
            }
            2 -> {
                topBar.setTitle("投视频")
                currentModel = intent.getParcelableExtra("MODEL") ?: return
                muted = intent.getBooleanExtra("IS_MUTE", false)
                showLoading("正在准备投屏")
                projectVideo()
            }
            3 -> {
                topBar.setTitle("投音频")
                currentModel = intent.getParcelableExtra("MODEL") ?: return
                showLoading("正在准备投屏")
                projectAudio()
            }
        }
    }

    /**
     * Maps AUTO_PLAY to a slide interval. For example, 2 gives 5000 ms, while 0 or any unlisted
     * value gives 0, which casts only the first image.
     */
    private fun computeDelay() {
        delayMillis = when (autoPlayMode) {
            1 -> 3000L
            2 -> 5000L
            3 -> 8000L
            4 -> 10000L
            5 -> 15000L
            else -> 0L
        }
    }

    /**
     * Uses a fixed audio icon as the cover instead of loading the file. The play and mute
     * listeners are attached right after startPlay without waiting for its result, which is why
     * they check ready.
     */
    private fun projectAudio() {
        try {
            cl_video_controller.setVisibility(View.VISIBLE)
            val path = currentModel.path
            iv_cover.setImageResource(R.mipmap.ic_audio_icon_5)
            val castParams = CastParams()
            // For an empty path no URL is set, so the receiver gets only the title and type.
            // Otherwise the path's UTF-8 bytes are sent Base64-encoded without line breaks,
            // alongside the raw path.
            if (!TextUtils.isEmpty(path)) {
                val pathEncoded = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                castParams.setEncodedUrl(pathEncoded)
                castParams.setUrl(path)
            }
            castParams.setTitle(currentModel.name)
            castParams.setMediaType(type)
            App.getContext().screenClient.setPlayParams(castParams)
            App.getContext().screenClient.startPlay(object : ProjectionListener {
                override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {
                    Log.i("8899", "onReceived: $extra")
                }

                // Any start failure shows a toast and closes the screen, so the user never stays
                // on controls that have nothing to drive.
                override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    dismissLoading()
                }

                override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {
                    dismissLoading()
                    ready = true
                    playing = true
                }
            })
            // The flag and icon flip before the receiver answers. The callbacks are empty, so both
            // stay as set whatever the remote result.
            iv_play.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!ready) {
                        return
                    }
                    if (playing) {
                        playing = false
                        iv_play.setImageResource(R.mipmap.ic_play)
                        App.getContext().screenClient.pause(object : ProjectionListener {
                            override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                            override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                            override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                        })
                    } else {
                        playing = true
                        iv_play.setImageResource(R.mipmap.ic_pause)
                        App.getContext().screenClient.play(object : ProjectionListener {
                            override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                            override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                            override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                        })
                    }
                }
            })
            iv_mute.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Flips the flag, shows a toast for the new state, then sends that state to
                    // the receiver.
                    muted = if (muted) {
                        ToastUtils.showShort("取消静音")
                        false
                    } else {
                        ToastUtils.showShort("已静音")
                        true
                    }
                    App.getContext().screenClient.setMute(muted, object : ProjectionListener {
                        override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                        override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                        override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                    })
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Casts modelList[position] and shows it locally through Glide. It is called once from init
     * and then again by mNextImageTask for each later slide. An out-of-range position throws
     * inside the try and is caught there.
     */
    private fun projectImage() {
        try {
            val model: MediaModel = modelList.get(position)
            val path = model.path
            Glide.with(mContext).load(path).into(iv_cover)
            val castParams = CastParams()
            if (!TextUtils.isEmpty(path)) {
                val pathEncoded = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                castParams.setEncodedUrl(pathEncoded)
                castParams.setUrl(path)
            }
            castParams.setTitle(modelList.get(position).name)
            castParams.setMediaType(type)
            App.getContext().screenClient.setPlayParams(castParams)
            App.getContext().screenClient.startPlay(object : ProjectionListener {
                override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {
                    Log.i("8899", "onReceived: $extra")
                }

                override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    dismissLoading()
                }

                override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {
                    dismissLoading()
                    ready = true
                    // Slideshow: move to the next image (wrapping around) and cast it after the delay
                    if (type == 1 && delayMillis > 0) {
                        // Wraps the index: with 3 images the order is 0, 1, 2, 0, and so on. The
                        // index moves only after a successful cast, so a failed cast ends the
                        // show.
                        if (position == modelList.size - 1) {
                            position = 0
                        } else {
                            position++
                        }
                        // Posted on topBar because onDestroy removes the task from that same view.
                        // Posting it elsewhere would let a slide fire after the screen is gone.
                        topBar.postDelayed(mNextImageTask, delayMillis)
                    }
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Same setup as the audio path, but the cover is loaded from the video path and the mute state
     * is applied once playback has started.
     */
    private fun projectVideo() {
        try {
            cl_video_controller.setVisibility(View.VISIBLE)
            val path = currentModel.path
            Glide.with(mContext).load(path).into(iv_cover)
            val castParams = CastParams()
            if (!TextUtils.isEmpty(path)) {
                val pathEncoded = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                castParams.setEncodedUrl(pathEncoded)
                castParams.setUrl(path)
            }
            castParams.setTitle(currentModel.name)
            castParams.setMediaType(type)
            App.getContext().screenClient.setPlayParams(castParams)
            App.getContext().screenClient.startPlay(object : ProjectionListener {
                override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {
                    Log.i("8899", "onReceived: $extra")
                }

                override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    dismissLoading()
                }

                // Marks the cast as controllable and applies the IS_MUTE choice. Mute is sent only
                // here because the receiver is playing at this point.
                override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {
                    dismissLoading()
                    ready = true
                    playing = true
                    if (muted) {
                        ToastUtils.showShort("已静音播放")
                    }
                    App.getContext().screenClient.setMute(muted, object : ProjectionListener {
                        override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                        override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                        override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                    })
                    // Runs the position query once, 3000 ms after start; nothing re-posts it.
                    iv_play.postDelayed(mPositionPollTask, 3000)
                }
            })
            iv_play.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!ready) {
                        return
                    }
                    if (playing) {
                        playing = false
                        iv_play.setImageResource(R.mipmap.ic_play)
                        App.getContext().screenClient.pause(object : ProjectionListener {
                            override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                            override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                            override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                        })
                    } else {
                        playing = true
                        iv_play.setImageResource(R.mipmap.ic_pause)
                        App.getContext().screenClient.play(object : ProjectionListener {
                            override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                            override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                            override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                        })
                    }
                }
            })
            iv_mute.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    muted = if (muted) {
                        ToastUtils.showShort("取消静音")
                        false
                    } else {
                        ToastUtils.showShort("已静音")
                        true
                    }
                    App.getContext().screenClient.setMute(muted, object : ProjectionListener {
                        override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {}

                        override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

                        override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
                    })
                }
            })
        } catch (e: Exception) {
        }
    }

    // Casts the next slide unless the screen is closing; removed at destroy so it no longer holds
    // the screen.
    private val mNextImageTask: Runnable = Runnable { if (!isFinishing) projectImage() }

    /**
     * Cancels any pending slide so no new cast starts after the screen is destroyed.
     */
    override fun onDestroy() {
        topBar.removeCallbacks(mNextImageTask)
        super.onDestroy()
    }

    // Queries the current playback position once and logs it
    private val mPositionPollTask: Runnable = Runnable {
        App.getContext().screenClient.getPositionInfo(object : ProjectionListener {
            override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {
                // Uses only the first extra, and only when it is a PositionInfo; anything else is
                // ignored.
                if (extra.size > 0) {
                    if (extra.get(0) is PositionInfo) {
                        val info = extra.get(0) as PositionInfo
                        LogUtils.i(info)
                    }
                }
            }

            override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {}

            override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {}
        })
    }

    /**
     * When a cast is active, back asks for confirmation and calls stopPlay. The image and video
     * screens and this one close only in stopPlay's success callback, so a failed stop keeps them
     * open. Before ready, those screens close at once and default back handling follows.
     */
    override fun handleBack() {
        if (ready) {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("是否退出投屏？")
                .addAction("取消", DismissListener)
                .addAction("确定") { dialog, index ->
                    dialog.dismiss()
                    App.getContext().screenClient.stopPlay(object : ProjectionListener {
                        override fun onReceived(service: ActionInvocation<out Service<*, *>>?, vararg extra: Any?) {
                        }

                        override fun onFailure(service: ActionInvocation<out Service<*, *>>?, errorCode: Int, message: String?) {
                        }

                        override fun onSuccess(service: ActionInvocation<out Service<*, *>>?) {
                            ActivityUtils.finishActivity(ImageTPActivity::class.java)
                            ActivityUtils.finishActivity(VideoTPActivity::class.java)
                            finish()
                        }
                    })
                }
                .show()
        } else {
            ActivityUtils.finishActivity(ImageTPActivity::class.java)
            ActivityUtils.finishActivity(VideoTPActivity::class.java)
            super.handleBack()
        }
    }

    /**
     * A stateless listener shared by every dialog; the cancel action only closes the dialog.
     */
    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }
}
