/*
 * Lets the user step through a list of images received from the intent, add watermark and text
 * stickers over the current one, and then hand the list on to TPActivity for casting.
 * loadImageIntoEditor is the single path that shows modelList[imagePosition]: navigation, the
 * picker result and startup all change the list or index first and then call it. Whenever the
 * sticker layer is not empty, casting, prev, next and add-images stop and open
 * showSaveConfirmDialog. Confirming that dialog flattens the image and its stickers into a new
 * file, whose path replaces the entry in modelList. The bottom bar switches between timer options,
 * which set autoPlayIndex, and edit tools, which open the sliding panels.
 */
package com.belnevel.tou.screen.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.adapter.BaseListAdapter
import com.belnevel.tou.screen.adapter.ColorAdapter
import com.belnevel.tou.screen.adapter.WatermarkAdapter
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.entity.PickerMediaParameter
import com.belnevel.tou.screen.util.BigDecimalUtil
import com.belnevel.tou.screen.util.ImageSaver
import com.belnevel.tou.screen.util.ThisUtils
import com.belnevel.tou.screen.view.PickerMediaContract
import com.zero.magicshow.stickers.d_2

import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlinx.android.synthetic.main.activity_image_tp.*

import org.jetbrains.anko.startActivity

/**
 * 图片投屏进来的进行修改操作
 */
class ImageTPActivity : BaseActivity() {

    /**
     * Images being edited and cast; replaced wholesale by a picker result, and entries get a new
     * path after a confirmed save.
     */
    private var modelList = ArrayList<MediaModel>()
    /**
     * Index into modelList of the image shown in the editor; prev/next keep it within 0..size-1.
     */
    private var imagePosition = 0
    /**
     * Position of the chosen timer option, not a number of seconds: picking "5S" at index 2 sends
     * AUTO_PLAY 2, and the default 0 is the "关闭" entry.
     */
    private var autoPlayIndex = 0

    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_image_tp
    }

    override fun init() {
        mQMUIBarLayout.setTitle("图片投屏")

        mQMUIBarLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        mQMUIBarLayout.addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image)
            .setOnClickListener {
                // The same sticker_view.isNoneSticker() check guards casting, prev, next and adding images, so
                // the confirm dialog appears before leaving the current image.
                if (!sticker_view.isNoneSticker()) {
                    showSaveConfirmDialog()
                } else {
                    startActivity<TPActivity>(
                        "MODEL_LIST" to modelList,
                        "TYPE" to 1,
                        "AUTO_PLAY" to autoPlayIndex,
                    )
                }
            }

        // A missing extra becomes an empty list, so the size check below handles both cases and
        // returns before anything reads modelList[0].
        modelList =
            intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST") ?: arrayListOf()
        if (modelList.size == 0) {
            ToastUtils.showShort("请选择图片")
            finish()
            return
        }

        // Arrows are hidden when there is a single image; a picker result sets them again.
        iv_up.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
        iv_next.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE

        loadImageIntoEditor()

        iv_up.setOnClickListener {
            if (!sticker_view.isNoneSticker()) {
                showSaveConfirmDialog()
                return@setOnClickListener
            }

            if (imagePosition == 0) {
                ToastUtils.showShort("没有上一张了")
                return@setOnClickListener
            }

            imagePosition--
            loadImageIntoEditor()
        }
        iv_next.setOnClickListener {
            if (!sticker_view.isNoneSticker()) {
                showSaveConfirmDialog()
                return@setOnClickListener
            }

            if (imagePosition == modelList.size - 1) {
                ToastUtils.showShort("没有下一张了")
                return@setOnClickListener
            }

            imagePosition++
            loadImageIntoEditor()
        }

        // The auto-play tab starts selected; each tab's early return when it is already selected
        // keeps exactly one tab and one recycler active.
        tv_auto_play.isSelected = true
        tv_auto_play.setOnClickListener {
            if (tv_auto_play.isSelected) {
                return@setOnClickListener
            }
            tv_auto_play.isSelected = true
            tv_edit.isSelected = false

            recycler_view_auto_play.visibility = View.VISIBLE
            recycler_view_edit.visibility = View.GONE
        }
        tv_edit.setOnClickListener {
            if (tv_edit.isSelected) {
                return@setOnClickListener
            }
            tv_auto_play.isSelected = false
            tv_edit.isSelected = true

            recycler_view_auto_play.visibility = View.GONE
            recycler_view_edit.visibility = View.VISIBLE
        }

        initBottomMenus()

        loadBanner(mContentContainer)
    }

    /**
     * Cancel throws away the stickers without saving. Confirm bakes them into the image, so the
     * current image is left with no stickers either way and the guarded action can be tried again.
     */
    private fun showSaveConfirmDialog() {
        QMUIDialog.MessageDialogBuilder(this)
            .apply {
                setMessage("是否应用当前修改？")
                addAction("取消") { dialog, index ->
                    dialog.dismiss()
                    sticker_view.removeAllStickers()
                }
                addAction("确定") { dialog, index ->
                    showLoading("正在保存")
                    dialog.dismiss()
                    //停止手势操作
                    sticker_view.setLocked(true)
                    val merged = ImageSaver.mergeBitmaps(
                        ImageSaver.captureView(iv_image),
                        sticker_view.createBitmap()
                    )
                    // Writing the saved path back into modelList makes the edit survive navigation
                    // and be what TPActivity and the picker receive.
                    val savedPath = ImageSaver.saveBitmap(this@ImageTPActivity.mContext, merged)
                    //替换现在的
                    modelList[imagePosition].path = savedPath
                    iv_image.setImageBitmap(merged)

                    sticker_view.setLocked(false)
                    sticker_view.removeAllStickers()

                    dismissLoading()
                }
            }
            .show()
    }

    /**
     * Highlights the row whose adapter position equals selectedPosition kept by BaseListAdapter,
     * so only one timer option appears selected.
     */
    class TimerOptionAdapter(
        list: ArrayList<String>,
        layoutRes: Int,
        data: MutableList<String>
    ) : BaseListAdapter<String, BaseViewHolder>(layoutRes, data) {

        override fun convert(helper: BaseViewHolder, item: String) {
            val tvTitle = helper.getView<TextView>(R.id.tv_title)
            tvTitle.text = item
            tvTitle.isSelected = selectedPosition == helper.adapterPosition
        }
    }

    /**
     * Each item is a drawable resource id, bound straight into the row's image view.
     */
    class EditMenuAdapter(
        list: ArrayList<Int>,
        layoutRes: Int,
        data: MutableList<Int>
    ) : BaseQuickAdapter<Int, BaseViewHolder>(layoutRes, data) {

        override fun convert(helper: BaseViewHolder, item: Int) {
            bindIcon(helper, item)
        }

        protected fun bindIcon(helper: BaseViewHolder, item: Int) {
            helper.setImageResource(R.id.iv_image, item)
        }
    }

    private fun initBottomMenus() {
        val list = arrayListOf("关闭", "3S", "5S", "8S", "10S", "15S")

        TimerOptionAdapter(
            list,
            R.layout.item_image_tp, list
        ).apply {
            // autoPlayIndex changes only when selectPosition reports a change of selection.
            setOnItemClickListener { _, _, position ->
                if (this.selectPosition(position)) {
                    autoPlayIndex = position
                }
            }
            recycler_view_auto_play.adapter = this
            recycler_view_auto_play.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@ImageTPActivity.mContext, 3)
        }


        val list2 = arrayListOf(
            R.mipmap.ic_image_icon_add,
            R.mipmap.ic_image_icon_stickers,
            R.mipmap.ic_image_icon_text,
        )
        EditMenuAdapter(
            list2,
            R.layout.item_image_edit, list2
        ).apply {
            // Positions follow list2's order: 0 adds images, 1 opens the watermark panel, 2 opens
            // the text panel.
            setOnItemClickListener { _, _, position ->
                when (position) {
                    0 -> {
                        if (!sticker_view.isNoneSticker()) {
                            showSaveConfirmDialog()
                            return@setOnItemClickListener
                        }
                        pickerLauncher?.launch(
                            PickerMediaParameter().picture()
                                .max(20)
                                .pickerData(modelList)
                                .requestCode(1)
                        )
                    }

                    1 -> {
                        showPanelSlideUp(rl_watermark)
                    }

                    2 -> {
                        // The keyboard is hidden before the text panel slides in, so it only
                        // appears once the user taps the field.
                        QMUIKeyboardHelper.hideKeyboard(et_text)
                        showPanelSlideUp(rl_text)
                    }

                    else -> {
                        return@setOnItemClickListener
                    }
                }
            }
            recycler_view_edit.adapter = this
            recycler_view_edit.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@ImageTPActivity.mContext, 3)
        }

        // Only a result that was actually picked with request code 1, matching the launch above,
        // replaces the list; the index resets to 0 and the arrows are re-evaluated for the new
        // size.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker() && result.getRequestCode() == 1) {
                modelList = result.getResultData()
                imagePosition = 0
                iv_up.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                iv_next.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE

                loadImageIntoEditor()
            }
        }
    }

    private fun bindTextEditorListeners() {
        text_button_close.setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(et_text)
            hidePanelSlideDown(rl_text)
        }

        text_button_apply.setOnClickListener {
            val text = et_text.text.toString()
            // With empty input the panel stays open and the field's hint is shown as a tip
            // instead.
            if (text.isEmpty()) {
                showTip(mQMUIBarLayout, et_text.hint.toString())
                return@setOnClickListener
            }
            QMUIKeyboardHelper.hideKeyboard(et_text)
            hidePanelSlideDown(rl_text)
            // The preview's current color, typeface and alpha are passed together with the text,
            // so whatever styling the preview shows is handed over.
            d_2.b(
                sticker_view,
                text,
                tv_text.currentTextColor,
                tv_text.typeface,
                tv_text.alpha
            )
        }

        val colorAdapter = ColorAdapter()
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.selectPosition(position)) {
                tv_text.setTextColor(colorAdapter.getItem(position))
            }
        }
        recycler_text.apply {
            layoutManager = GridLayoutManager(this@ImageTPActivity.mContext, 10)
            adapter = colorAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        et_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Mirrors the typed text into the preview view, which carries the chosen color and
                // alpha.
                tv_text.text = et_text.text
            }
        })

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // progress is divided by 255, so a progress of 255 gives alpha 1.0, 0 makes the
                // preview transparent and about 128 gives roughly 0.5.
                val textAlpha = BigDecimalUtil.div(progress, 255, 1).toFloat()
                tv_alpha.text = "透明度:$textAlpha"
                tv_text.alpha = textAlpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    private fun bindWatermarkListeners() {
        watermark_button_back.setOnClickListener {
            hidePanelSlideDown(rl_watermark)
        }
        watermark_button_close.setOnClickListener {
            hidePanelSlideDown(rl_watermark)
        }

        val watermarkAdapter = WatermarkAdapter()
        // position is used directly as an index into ThisUtils.getWatermarks(), so the adapter's
        // items must be in that list's order.
        watermarkAdapter.setOnItemClickListener { _, _, position ->
            d_2.a(
                sticker_view,
                ThisUtils.getWatermarks()[position]
            )
        }
        recycler_watermark.apply {
            layoutManager = GridLayoutManager(this@ImageTPActivity, 5)
            adapter = watermarkAdapter
        }
    }

    private fun loadImageIntoEditor() {
        Glide.with(this)
            .asBitmap()
            .load(modelList[imagePosition].path)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Hides any loading indicator once the bitmap arrives, then shows it and
                    // rebinds the panels' listeners.
                    dismissLoading()
                    iv_image.setImageBitmap(resource)
                    // Posting defers the resize until the container has been laid out, so its
                    // width and height are measured values when the ratio is compared.
                    fl_picture_editor.post {
                        resizePreview(resource.width, resource.height)
                    }
                    bindWatermarkListeners()
                    bindTextEditorListeners()
                }

                override fun onLoadCleared(errorDrawable: Drawable?) {
                }
            })
    }

    // 按图片宽高比缩放预览图与贴纸层，使其适配容器
    private fun resizePreview(imageW: Int, imageH: Int) {
        val layoutParams = iv_image.layoutParams
        // Both the image and the container are reduced to width/height ratios. The wider one
        // decides which side fills the container: a 2000x1000 image (2.0) in a 1080x1440 box
        // (0.75) becomes 1080x540, while a 1000x2000 image (0.5) becomes 720x1440.
        val imageWH = imageW / imageH.toFloat()

        if (imageWH > fl_picture_editor.width / fl_picture_editor.height.toFloat()) {
            layoutParams.width = fl_picture_editor.width
            layoutParams.height = (fl_picture_editor.width / imageWH).toInt()
        } else {
            layoutParams.width = (fl_picture_editor.height * imageWH).toInt()
            layoutParams.height = fl_picture_editor.height
        }
        iv_image.layoutParams = layoutParams
        // The sticker layer gets exactly the image's size, so stickers line up with the picture
        // when the two are merged on save.
        val layoutParams2 = sticker_view.layoutParams
        layoutParams2.width = layoutParams.width
        layoutParams2.height = layoutParams.height
        sticker_view.layoutParams = layoutParams2
    }

    /**
     * Slides the panel in from the bottom over 200 ms; hidePanelSlideDown is its reverse.
     */
    private fun showPanelSlideUp(targetView: View) {
        QMUIViewHelper.slideIn(
            targetView,
            200,
            null,
            true,
            QMUIDirection.BOTTOM_TO_TOP
        )
    }

    private fun hidePanelSlideDown(targetView: View) {
        QMUIViewHelper.slideOut(
            targetView,
            200,
            null,
            true,
            QMUIDirection.TOP_TO_BOTTOM
        )
    }
}
