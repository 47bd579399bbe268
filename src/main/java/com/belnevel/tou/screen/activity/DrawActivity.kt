/*
 * Provides a drawing screen where the user paints or erases over a background image and can send
 * the result to a connected device. On start, init wires the toolbar, the width slider, the color
 * list, the brush and eraser buttons and the image picker, then loads the background. The
 * unsavedChanges flag is shared by these handlers: edits set it, and only a finished save clears
 * it. The cast button needs a connected device; the image is captured and written to a file on a
 * worker thread and then handed to TPActivity on the UI thread. Going back with unsaved edits asks
 * for confirmation first.
 */
package com.belnevel.tou.screen.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.SeekBar
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.adapter.ColorAdapter2
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.entity.PickerMediaParameter
import com.belnevel.tou.screen.entity.PickerMediaResult
import com.belnevel.tou.screen.util.ImageSaver
import com.belnevel.tou.screen.util.ThisUtils
import com.belnevel.tou.screen.view.PickerMediaContract
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase
import kotlinx.android.synthetic.main.activity_draw.*
import org.jetbrains.anko.startActivity

/**
 * The layout's editPanel holds the image_edit background and the paint_panel strokes, and saving
 * captures that whole panel.
 */
class DrawActivity : BaseActivity() {
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    /**
     * An empty path means no picture has been chosen, so the built-in R.mipmap.kb image is shown
     * instead.
     */
    private var imagePath = ""

    /**
     * Set by strokes, width changes, tool switches and picking a picture, and cleared only after a
     * save finishes, so handleBack knows whether to ask before leaving.
     */
    private var unsavedChanges = false


    /**
     * Stateless, so one shared instance serves as the cancel action of every exit dialog.
     */
    object DismissDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog!!.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_draw
    }


    override fun init() {
        topBar.setTitle("画图")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        topBar.addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image).setOnClickListener {
            // Casting needs a connected device first
            if (!App.getContext().deviceConnected) {
                ToastUtils.showShort("请先连接设备")
                connectDevice()
                return@setOnClickListener
            }
            saveAndOpenImage()
        }

        seek_bar_graffiti.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            // Width is applied only when the drag ends, with an offset of 10 so progress 0 gives
            // width 10 and progress 5 gives 15; the value of paint_panel.c() decides which of the
            // two widths gets it.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                if (paint_panel.c()) {
                    paint_panel.eraserWidth = (seek_bar_graffiti.progress + 10).toFloat()
                } else {
                    paint_panel.paintWidth = (seek_bar_graffiti.progress + 10).toFloat()
                }
                unsavedChanges = true
            }

        })


        paint_panel.setColor(ThisUtils.getColor()[0])
        // Returning false leaves the touch to the panel's own handling, so drawing still works;
        // this listener only marks the work as changed.
        paint_panel.setOnTouchListener { _, _ -> unsavedChanges = true; false }

        val paintColorAdapter = ColorAdapter2(ThisUtils.getColor())
        paintColorAdapter.setOnItemClickListener { _, _, position ->
            paintColorAdapter.select(position)
            paint_panel.setColor(paintColorAdapter.getItem(position)!!)
        }
        rv_color.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rv_color.adapter = paintColorAdapter
        (rv_color.itemAnimator as SimpleItemAnimator?)!!.setSupportsChangeAnimations(false)

        ic_1.isSelected = true
        ic_1.setOnClickListener {
            if (!ic_1.isSelected) {
                ic_1.isSelected = true
                ic_1.setImageResource(R.mipmap.ic_draw_icon_1)
                ic_2.isSelected = false
                ic_2.setImageResource(R.mipmap.ic_draw_icon_2_d)
                paint_panel.setEraser(false)
                // Reverses the slider offset so the slider shows the brush width again, for
                // example width 25 becomes progress 15.
                seek_bar_graffiti.progress = paint_panel.paintWidth.toInt() - 10
                unsavedChanges = true
            }
        }
        ic_2.setOnClickListener {
            if (!ic_2.isSelected) {
                ic_1.isSelected = false
                ic_1.setImageResource(R.mipmap.ic_draw_icon_1_d)
                ic_2.isSelected = true
                ic_2.setImageResource(R.mipmap.ic_draw_icon_2)
                paint_panel.setEraser(true)
                // Same reverse mapping for the eraser, so each tool keeps its own width when
                // switching.
                seek_bar_graffiti.progress = paint_panel.eraserWidth.toInt() - 10
                unsavedChanges = true
            }
        }
        // The picker asks for at most one picture, so only the first result is used, and the
        // background reloads from its path.
        pickerLauncher = registerForActivityResult(PickerMediaContract(), object : ActivityResultCallback<PickerMediaResult> {
            override fun onActivityResult(result: PickerMediaResult) {
                if (result.isPicker) {
                    val model = result.resultData[0]
                    imagePath = model.path
                    loadEditImage()
                    unsavedChanges = true
                }
            }
        })

        // First load shows the default image, since imagePath is still empty here.
        loadEditImage()

        ic_picture.setOnClickListener {
            pickerLauncher?.launch(PickerMediaParameter().picture().max(1).requestCode(1))
        }

        loadBanner(previewFrame)
    }

    private fun loadEditImage() {
        // Glide decodes to a Bitmap off the UI thread; the result is fitted to the screen inside
        // the zoomable image view.
        Glide.with(mContext)
                .asBitmap()
                .load(if ("" == imagePath) R.mipmap.kb else imagePath)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        image_edit.setImageBitmap(resource)
                        image_edit.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                    }
                })
    }

    private fun saveAndOpenImage() {
        showLoading("正在保存图片")
        // Capturing and saving run on a new thread so file writing does not block the UI, and the
        // loading dialog is dismissed back on the UI thread.
        Thread(Runnable {
            val bitmap = ImageSaver.captureView(editPanel)
            val path = ImageSaver.saveBitmap(mContext, bitmap)

            runOnUiThread {
                dismissLoading()
                // Takes the text after the last slash as the file name; with no slash, lastIndexOf
                // gives -1 and the whole path is used.
                val name = path.substring(path.lastIndexOf("/") + 1)
                val result = ArrayList<MediaModel>()
                val model = MediaModel()
                model.setPath(path)
                model.setName(name)
                result.add(model)
                startActivity<TPActivity>("MODEL_LIST" to result, "TYPE" to 1, "AUTO_PLAY" to 0)
                unsavedChanges = false
            }
        }).start()
    }

    /**
     * Whenever the base class reports a connection, the image is saved and opened just as the cast
     * button does.
     */
    override fun onConnected() {
        saveAndOpenImage()
    }

    /**
     * With unsaved edits, the cancel action only closes the dialog and the confirm action runs the
     * base back handling; without edits the base handling runs at once.
     */
    override fun handleBack() {
        if (unsavedChanges) {
            val builder = QMUIDialog.MessageDialogBuilder(mContext)
            builder.setMessage("编辑的图片还未保存,确认退出吗？")
            builder.addAction("取消", DismissDialogListener)
            builder.addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog?, index: Int) {
                    dialog!!.dismiss()
                    super@DrawActivity.handleBack()
                }
            })
            builder.show()
        } else {
            super.handleBack()
        }
    }
}
