/*
 * Lets the user preview one video, optionally trim it, mute it and overlay watermark or text
 * stickers, then passes the result to TPActivity. init reads the first MediaModel from the intent
 * and wires the controls, and the sticker view is sized to match the video view. The top bar's
 * right button calls saveVideo, which takes one of three paths. With stickers, prepareVideoFile
 * renders them to a PNG on a worker thread and builds an EpVideo with that drawing and any trim.
 * With only a trim, an EpVideo is built directly, and with neither, the unchanged model is passed
 * on; exportVideo runs the edit and either repoints model at the output or resumes playback on
 * failure.
 */
package com.belnevel.tou.screen.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaPlayer
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import VideoHandle.EpDraw
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import com.blankj.utilcode.util.ToastUtils
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.adapter.ColorAdapter
import com.belnevel.tou.screen.adapter.WatermarkAdapter
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.util.BigDecimalUtil
import com.belnevel.tou.screen.util.DebugUtils
import com.belnevel.tou.screen.util.ThisUtils

import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlinx.android.synthetic.main.activity_video_tp.*

import org.jetbrains.anko.startActivity

import java.io.File
import java.io.FileOutputStream

class VideoTPActivity : BaseActivity() {
    /**
     * Set only once the VideoView reports prepared; until then the mute button does nothing and
     * the pause and start calls are skipped by their null checks.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Its path, size and durationV drive playback, trimming and sticker scaling, and its name and
     * path are overwritten after a successful export.
     */
    private lateinit var model: MediaModel


    override fun getLayoutId(): Int
        = R.layout.activity_video_tp

    override fun init() {

        topBarLayout.setTitle("视频投屏")
        topBarLayout.addLeftBackImageButton()
            .setOnClickListener { finish() }
        topBarLayout.addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image)
            .setOnClickListener { saveVideo() }

        // A missing or empty list closes the screen and returns before model is assigned, so the
        // setup calls below, which all read model, never run then.
        val modelList = intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST") ?: arrayListOf()
        if (modelList.size == 0) {
            ToastUtils.showShort("请选择视频")
            finish()
            return
        }
        model = modelList[0]


        // Posted so the container has been laid out; before layout its width and height are still
        // zero and resizeVideoView's ratio math would be meaningless.
        fl_video_editor.post { resizeVideoView(model.width, model.height) }
        video_view.setVideoPath(model.path)
        video_view.start()
        // Playback is started at once and again when prepared; the prepared player is kept for
        // volume control and set to loop.
        video_view.setOnPreparedListener { mp ->
            mediaPlayer = mp
            mp.start()
            mp.isLooping = true
        }
        ivPlay.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ivPlay.setImageResource(R.mipmap.ic_play)
            } else {
                video_view.start()
                ivPlay.setImageResource(R.mipmap.ic_pause)
            }
        }

        ivCrop.setOnClickListener {
            if (video_crop_seek_bar.visibility == View.VISIBLE) {
                video_crop_seek_bar.visibility = View.GONE
            } else {
                video_crop_seek_bar.visibility = View.VISIBLE
            }
        }

        ivWatermark.setOnClickListener {
            showPanel(rl_watermark)
        }
        ivText.setOnClickListener {
            showPanel(rl_text)
        }

        // The selected state means muted: selected restores full volume, unselected sets zero,
        // then the flag flips. The same flag is sent to TPActivity as IS_MUTE.
        iv_mute.setOnClickListener {
            mediaPlayer?.let {
                if (iv_mute.isSelected) {
                    ToastUtils.showShort("取消静音")
                    it.setVolume(1f, 1f)
                } else {
                    ToastUtils.showShort("已静音")
                    it.setVolume(0f, 0f)
                }
                iv_mute.isSelected = !iv_mute.isSelected
            }
        }

        setupVideoCrop()
        setupWatermarkPanel()
        initTextEditor()
        loadBanner(flBanner)
    }

    // 文字编辑相关
    private fun initTextEditor() {
        ivClose.setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(et_text)
            hidePanel(rl_text)
        }
        // Empty text shows the field's hint as a tip and keeps the panel open; otherwise the text
        // goes to sticker_view with tv_text's current color, typeface and alpha, so the preview
        // settings carry over.
        ivDone.setOnClickListener {
            val text = et_text.text.toString()
            if (text.isEmpty()) {
                showTip(topBarLayout, et_text.hint.toString())
            } else {
                QMUIKeyboardHelper.hideKeyboard(et_text)
                hidePanel(rl_text)
                com.zero.magicshow.stickers.d_2.b(sticker_view, text, tv_text.currentTextColor, tv_text.typeface, tv_text.alpha)
            }
        }

        val colorAdapter = ColorAdapter()
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.selectPosition(position)) {
                tv_text.setTextColor(colorAdapter.getItem(position))
            }
        }
        recycler_text.layoutManager = GridLayoutManager(mContext, 10)
        recycler_text.adapter = colorAdapter
        (recycler_text.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        et_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Mirrors the edit field into tv_text, the preview whose color, typeface and alpha are
            // copied into the sticker.
            override fun afterTextChanged(s: Editable?) {
                tv_text.text = et_text.text
            }
        })
        seekBarAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Alpha is progress divided by 255 at one decimal place, so 0 gives 0 and 255
                // gives 1; the value is both shown in tv_alpha and applied to the preview.
                val alphaDec = BigDecimalUtil.div(progress, 255, 1).toFloat()
                tv_alpha.text = "透明度:$alphaDec"
                tv_text.alpha = alphaDec
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    private fun setupVideoCrop() {
        // leftSlideSecond and rightSlideSecond from this bar are read as milliseconds when saving,
        // as the division by 1000 there shows.
        video_crop_seek_bar.setVideoUri(Uri.parse(model.path))
        video_crop_seek_bar.setCropMaxInterval(model.durationV)
    }

    private fun setupWatermarkPanel() {
        ivBack.setOnClickListener { hidePanel(rl_watermark) }
        ivWatermarkDone.setOnClickListener { hidePanel(rl_watermark) }

        // A click takes the watermark at the same position in ThisUtils.getWatermarks(), so the
        // adapter's order has to match that list.
        val adapter = WatermarkAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            com.zero.magicshow.stickers.d_2.a(sticker_view, ThisUtils.getWatermarks()[position])
        }
        recycler_watermark.layoutManager = GridLayoutManager(this, 5)
        recycler_watermark.adapter = adapter
    }


    private fun saveVideo() {
        // Paused, not stopped, so the failure paths can start it again.
        mediaPlayer?.pause()
        showLoading("正在处理视频")
        // Stickers take the slower path: the panels slide away and rendering runs on a new thread,
        // which returns to the UI thread for the edit.
        if (!sticker_view.isNoneSticker()) {
            hidePanel(rl_watermark)
            hidePanel(rl_text)
            object : Thread() {
                override fun run() {
                    prepareVideoFile()
                }
            }.start()
        } else {
            // A trim counts when the left handle is past zero or the right handle differs from
            // video_view.duration by more than 10 ms. Example: left 2000, right 8000, duration
            // 10000 gives clip(2.0, 6.0), a start and a length in seconds.
            if (video_crop_seek_bar.leftSlideSecond > 0 || Math.abs(video_crop_seek_bar.rightSlideSecond - video_view.duration) > 10) {
                val path = model.path
                val mEditor = EpVideo(path)
                val start = video_crop_seek_bar.leftSlideSecond / 1000f
                mEditor.clip(
                    start,
                    video_crop_seek_bar.rightSlideSecond / 1000f - start
                )
                exportVideo(mEditor)
            } else {
                // With no stickers and no trim, nothing is exported and the unchanged model goes
                // on.
                dismissLoading()
                startActivity<TPActivity>(
                    "MODEL" to model,
                    "TYPE" to 2,
                    "IS_MUTE" to iv_mute.isSelected
                )
            }
        }
    }


    /**
     * Runs on the worker thread started by saveVideo. mediaFile is read only after the try
     * succeeds, because the catch always returns.
     */
    private fun prepareVideoFile() {
        lateinit var mediaFile: File
        try {
            // Locked while its bitmap is taken and unlocked on both the success and failure paths.
            sticker_view.setLocked(true)
            val currentBitmap = sticker_view.createBitmap()
            val matrix = Matrix()
            // The bitmap is view-sized, and resizeVideoView matched the view to the displayed
            // video, so it is scaled to the real video size. Example: a 1080x607 view over a
            // 1920x1080 video gives scaleX 1920/1080 ≈ 1.78 and scaleY 1080/607 ≈ 1.78.
            val scaleX = model.width * 1.0f / currentBitmap.width
            val scaleY = model.height * 1.0f / currentBitmap.height
            matrix.postScale(scaleX, scaleY) //长和宽放大缩小的比例
            val resizeBmp =
                Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.width, currentBitmap.height, matrix, true)
            mediaFile = File(App.getContext().picturesDir, "${System.currentTimeMillis()}.png")
            // Parent directories are created first so the stream can open.
            mediaFile.parentFile?.mkdirs()
            FileOutputStream(mediaFile).use { fos ->
                resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
            sticker_view.setLocked(false)
        } catch (e: Exception) {
            runOnUiThread {
                sticker_view.setLocked(false)
                dismissLoading()
                ToastUtils.showShort("视频编辑失败")
                mediaPlayer?.start()
            }
            return
        }

        // The PNG is drawn at 0,0 across the full video size, and the same trim rule as saveVideo
        // is applied before export.
        runOnUiThread {
            val mEditor = EpVideo(model.path)
            mEditor.addDraw(EpDraw(mediaFile.absolutePath, 0, 0, model.width.toFloat(), model.height.toFloat(), false))
            if (video_crop_seek_bar.leftSlideSecond > 0 || Math.abs(video_crop_seek_bar.rightSlideSecond - video_view.duration) > 10) {
                val start = video_crop_seek_bar.leftSlideSecond / 1000f
                mEditor.clip(
                    start,
                    video_crop_seek_bar.rightSlideSecond / 1000f - start
                )
            }
            exportVideo(mEditor)
        }
    }


    private fun exportVideo(mEditor: EpVideo) {
        val mp4Name = "video_${DebugUtils.uniqueId()}.mp4"
        val mp4Path = App.getContext().moviesDir.toString() + "/" + mp4Name
        EpEditor.exec(mEditor, EpEditor.OutputOption(mp4Path), object : OnEditorListener {
            override fun onSuccess() {
                runOnUiThread {
                    dismissLoading()
                    // The model now points at the exported file and goes to TPActivity with the
                    // current mute flag.
                    model.name = mp4Name
                    model.path = mp4Path
                    startActivity<TPActivity>(
                        "MODEL" to model,
                        "TYPE" to 2,
                        "IS_MUTE" to iv_mute.isSelected
                    )
                }

            }

            override fun onFailure() {
                // The output path is deleted, loading ends and the preview paused by saveVideo
                // resumes.
                DebugUtils.deleteFile(mp4Path)
                runOnUiThread {
                    dismissLoading()
                    ToastUtils.showShort("视频编辑失败")
                    mediaPlayer?.start()
                }

            }

            override fun onProgress(progress: Float) {
            }
        })
    }

    private fun showPanel(panelView: View) {
        QMUIViewHelper.slideIn(panelView, 200, null, true, com.qmuiteam.qmui.util.QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun hidePanel(panelView: View) {
        QMUIViewHelper.slideOut(panelView, 200, null, true, com.qmuiteam.qmui.util.QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * 调整videoView大小以适应视频容器
     * @param videoWidth video的实际宽度
     * @param videoHeight video的实际高度
     */
    private fun resizeVideoView(videoWidth: Int, videoHeight: Int) {
        // Fits the video inside the container by aspect ratio. Example: a 1080x1920 container and
        // a 1920x1080 video give ratio 1.78 > 0.56, so width is 1080 and height is 1080 / 1.78 =
        // 607.
        val layoutParams = video_view.layoutParams
        val videoRatio = videoWidth * 1.0f / videoHeight
        if (videoRatio > fl_video_editor.width * 1.0f / fl_video_editor.height) {
            layoutParams.width = fl_video_editor.width
            layoutParams.height = (fl_video_editor.width / videoRatio).toInt()
        } else {
            layoutParams.width = (fl_video_editor.height * videoRatio).toInt()
            layoutParams.height = fl_video_editor.height
        }
        video_view.layoutParams = layoutParams

        // The sticker view copies the same size so stickers line up with the video;
        // prepareVideoFile relies on this when scaling its bitmap.
        val stickerViewLayoutParam = sticker_view.layoutParams
        stickerViewLayoutParam.width = layoutParams.width
        stickerViewLayoutParam.height = layoutParams.height
        sticker_view.layoutParams = stickerViewLayoutParam
    }



}
