/*
 * Shows the chosen images as one vertical column, each scaled to half the screen width, and lets
 * the user put a frame around the column or crop every image from the sides. The image list comes
 * from the fragment arguments: initViews fills the column on a worker thread, then wires the crop
 * handles and the frame panel. Frame choices change the column's padding and background at once.
 * The crop panel lets two handles be dragged between measured bounds, and on confirm the same left
 * and right share is cut from every bitmap. Views are fetched through an id-to-view cache that is
 * emptied when the view is destroyed.
 */
package com.belnevel.tou.screen.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.ResIds
import com.belnevel.tou.screen.base.BaseFragment
import com.belnevel.tou.screen.adapter.ColorAdapter2
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.util.BitmapLoader
import com.belnevel.tou.screen.util.DimensUtil

import java.util.HashMap

class SplicingFragment() : BaseFragment() {
    // The list travels in the arguments, so the fragment that the framework rebuilds on a restore
    // still has it.
    constructor(list: ArrayList<MediaModel>) : this() {
        arguments = Bundle().apply { putParcelableArrayList("MODEL_LIST", list) }
    }

    /**
     * Read from the arguments on every access, so it throws if the fragment was built without the
     * list; the list constructor always puts it there.
     */
    private val list: ArrayList<MediaModel>
        get() = requireArguments().getParcelableArrayList("MODEL_LIST")!!
    /**
     * Both bounds are x positions in the handles' parent. A value of 0 means not yet measured,
     * which makes the cut button measure them again; cropSplicedBitmaps resets them to 0 after a
     * crop.
     */
    private var leftBound = 0f//裁剪左边边界
    private var rightBound = 0f//裁剪右边边界
    /**
     * Assigned in setupFrameControls; the radio listener and the crop-close handler read
     * selectedColor from it, so that setup has to have run before either can fire.
     */
    private lateinit var frameColorAdapter: ColorAdapter2

    /**
     * Wires the color strip, the frame radio group and the frame panel's open, close and confirm
     * buttons; every change is applied to the column immediately.
     */
    private fun setupFrameControls() {
        frameColorAdapter = ColorAdapter2(presetColors()).apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    frameColorAdapter.select(position)
                    // The adapter field is already set by the time a click arrives. With the
                    // no-frame option checked the color is only selected, not shown, so it appears
                    // when a framed option is picked.
                    if (!(getCachedView(ResIds.rb_frame1) as RadioButton).isChecked) {
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(
                            frameColorAdapter.getItem(position)
                        )
                    }
                }
            })
        }
        (getCachedView(ResIds.recycler_frame_color) as RecyclerView).layoutManager =
            LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        (getCachedView(ResIds.recycler_frame_color) as RecyclerView).adapter = frameColorAdapter
        ((getCachedView(ResIds.recycler_frame_color) as RecyclerView).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        (getCachedView(ResIds.qib_frame) as QMUIAlphaImageButton).setOnClickListener(object : View.OnClickListener {
            // Slides the bottom bar out and the frame panel in, and anchors the scroll view above
            // the panel so the column is not covered.
            override fun onClick(v: View) {
                (getCachedView(ResIds.ll_splicing_bottom) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(
                        mActivity,
                        R.anim.down_out
                    )
                )
                (getCachedView(ResIds.ll_splicing_frame) as LinearLayout).visibility = View.VISIBLE
                // The layout params are changed in place and set back on the view, so the
                // constraint change is applied.
                val layoutParams =
                    (getCachedView(ResIds.sv_splicing) as ScrollView).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomToTop = R.id.ll_splicing_frame
                (getCachedView(ResIds.sv_splicing) as ScrollView).layoutParams = layoutParams
                (getCachedView(ResIds.ll_splicing_frame) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(
                        mActivity,
                        R.anim.down_in
                    )
                )
            }
        })
        (getCachedView(ResIds.rg_frame) as RadioGroup).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Assigned only in the framed branches; the no-frame branch clears padding and
                // background instead.
                val padding: Int
                when (checkedId) {
                    R.id.rb_frame1 -> {
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setPadding(0, 0, 0, 0)
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(Color.TRANSPARENT)
                    }
                    R.id.rb_frame2 -> {
                        // 5 dp of padding around the column, filled with the currently selected
                        // color; a 3x screen gives 15 px.
                        padding = DimensUtil.dp2px(mActivity, 5f)
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setPadding(padding, padding, padding, padding)
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(frameColorAdapter.selectedColor())
                    }
                    R.id.rb_frame3 -> {
                        // Same as the thin frame but with 10 dp, so 30 px on a 3x screen.
                        padding = DimensUtil.dp2px(mActivity, 10f)
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setPadding(padding, padding, padding, padding)
                        (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(frameColorAdapter.selectedColor())
                    }
                }
            }
        })
        (getCachedView(ResIds.qib_frame_close) as QMUIAlphaImageButton).setOnClickListener(object : View.OnClickListener {
            // Reverses the open step: the frame panel hides after its exit animation, and the
            // scroll view is anchored back to the bottom bar.
            override fun onClick(v: View) {
                animateOutAndHide(getCachedView(ResIds.ll_splicing_frame) as LinearLayout)
                val layoutParams =
                    (getCachedView(ResIds.sv_splicing) as ScrollView).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomToTop = R.id.ll_splicing_bottom
                (getCachedView(ResIds.sv_splicing) as ScrollView).layoutParams = layoutParams
                (getCachedView(ResIds.ll_splicing_bottom) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(
                        mActivity,
                        R.anim.down_in
                    )
                )
            }
        })

        (getCachedView(ResIds.qib_frame_confirm) as QMUIAlphaImageButton).setOnClickListener {
            (getCachedView(ResIds.qib_frame_close) as QMUIAlphaImageButton).callOnClick()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupCutHandles() {
        // Touch offset inside the left handle at ACTION_DOWN, shared with its listener across
        // events.
        var downX = 0f
        (getCachedView(ResIds.iv_frame_cut_left) as ImageView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // event.x is measured from the handle's own left edge, and the handle moves with
                // the drag. So x minus downX is the movement since the last event, not since the
                // press.
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val move = x - downX
                    // Clamped between leftBound and the right handle's left edge minus this
                    // handle's width. With the right handle at 200 and a handle width of 30, the
                    // left handle stops at 170.
                    if ((getCachedView(ResIds.iv_frame_cut_left) as ImageView).x + move < leftBound) {
                        (getCachedView(ResIds.iv_frame_cut_left) as ImageView).x = leftBound
                    } else if ((getCachedView(ResIds.iv_frame_cut_left) as ImageView).x + move > (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x - (getCachedView(
                            ResIds.iv_frame_cut_left
                        ) as ImageView).width//左指针移动左指针不能越界右指针并且左指针不压右指针
                    ) {
                        (getCachedView(ResIds.iv_frame_cut_left) as ImageView).x =
                            (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x - (getCachedView(ResIds.iv_frame_cut_left) as ImageView).width
                    } else {
                        (getCachedView(ResIds.iv_frame_cut_left) as ImageView).x = (getCachedView(ResIds.iv_frame_cut_left) as ImageView).x + move
                    }
                }
                // Returning true for ACTION_DOWN is what keeps the following MOVE events coming to
                // this listener.
                return true
            }
        })
        // Same touch offset as downX, but for the right handle.
        var rightDownX = 0f
        (getCachedView(ResIds.iv_frame_cut_right) as ImageView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    rightDownX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val move = x - rightDownX
                    // Mirror of the left rule: no farther right than rightBound, and no closer to
                    // the left handle than the left handle's x plus its width.
                    if ((getCachedView(ResIds.iv_frame_cut_right) as ImageView).x + move > rightBound) {
                        (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x = rightBound
                    } else if ((getCachedView(ResIds.iv_frame_cut_right) as ImageView).x + move < (getCachedView(
                            ResIds.iv_frame_cut_left
                        ) as ImageView).x + (getCachedView(ResIds.iv_frame_cut_left) as ImageView).width//右指针移动右指针不能越界左指针并且右指针不压左指针
                    ) {
                        (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x =
                            (getCachedView(ResIds.iv_frame_cut_left) as ImageView).x + (getCachedView(ResIds.iv_frame_cut_left) as ImageView).width
                    } else {
                        (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x = (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x + move
                    }
                }
                return true
            }
        })
        (getCachedView(ResIds.qib_frame_cut) as QMUIAlphaImageButton).setOnClickListener(object : View.OnClickListener {
            // Opens the crop panel, shows both handles and drops the frame, so the bounds are
            // measured against the bare column.
            override fun onClick(v: View) {
                (getCachedView(ResIds.ll_splicing_bottom) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(
                        mActivity,
                        R.anim.down_out
                    )
                )
                (getCachedView(ResIds.rl_splicing_frame_cut) as RelativeLayout).visibility = View.VISIBLE
                (getCachedView(ResIds.rl_splicing_frame_cut) as RelativeLayout).startAnimation(
                    AnimationUtils.loadAnimation(
                        mActivity,
                        R.anim.down_in
                    )
                )
                (getCachedView(ResIds.ll_splicing) as LinearLayout).setPadding(0, 0, 0, 0)
                (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(Color.TRANSPARENT)

                //获取左指针的坐标与右指针的坐标
                (getCachedView(ResIds.iv_frame_cut_left) as ImageView).visibility = View.VISIBLE
                (getCachedView(ResIds.iv_frame_cut_right) as ImageView).visibility = View.VISIBLE
                // Bounds are measured only when unset, so after a close without cropping the
                // handles keep their bounds and positions.
                if (leftBound == 0f || rightBound == 0f) {
                    //左边界 = 背景的x - 间距，右边界 = (背景的宽度+背景的x) - 指针的宽度 + 间距
                    val distance = DimensUtil.dp2px(mActivity, 6f)
                    (getCachedView(ResIds.iv_frame_cut_right) as ImageView).post(object : Runnable {
                        // Posted, so the column's x and width are read on a later message-loop
                        // pass, after the padding and visibility changes above have been
                        // requested.
                        override fun run() {
                            //取得 背景的x，再减去间距
                            leftBound =
                                (getCachedView(ResIds.ll_splicing) as LinearLayout).x - distance
                            // With the column at x 20 and 600 wide, a handle 30 wide and 18 px of
                            // spacing, leftBound is 2 and rightBound is 608.
                            rightBound =
                                (getCachedView(ResIds.ll_splicing) as LinearLayout).x + (getCachedView(
                                    ResIds.ll_splicing
                                ) as LinearLayout).width - (getCachedView(ResIds.iv_frame_cut_right) as ImageView).width + distance

                            //设置指针的位置
                            (getCachedView(ResIds.iv_frame_cut_left) as ImageView).x = leftBound
                            (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x = rightBound
                        }
                    })
                }
            }
        })
        (getCachedView(ResIds.qib_frame_cut_close) as QMUIAlphaImageButton).setOnClickListener(object : View.OnClickListener {
            // Hides the crop panel and handles, then puts back the frame that the radio group
            // shows, since the cut button had removed it.
            override fun onClick(v: View) {
                animateOutAndHide(getCachedView(ResIds.rl_splicing_frame_cut) as RelativeLayout)
                (getCachedView(ResIds.ll_splicing_bottom) as LinearLayout).startAnimation(
                    AnimationUtils.loadAnimation(
                        mActivity,
                        R.anim.down_in
                    )
                )
                //隐藏指针
                (getCachedView(ResIds.iv_frame_cut_left) as ImageView).visibility = View.GONE
                (getCachedView(ResIds.iv_frame_cut_right) as ImageView).visibility = View.GONE

                //设置之前选中的 预设值的padding
                if ((getCachedView(ResIds.rb_frame1) as RadioButton).isChecked) {
                    (getCachedView(ResIds.ll_splicing) as LinearLayout).setPadding(0, 0, 0, 0)
                    (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(Color.TRANSPARENT)
                } else {
                    val padding: Int
                    if ((getCachedView(ResIds.rb_frame2) as RadioButton).isChecked) {
                        padding = DimensUtil.dp2px(mActivity, 5f)
                    } else if ((getCachedView(ResIds.rb_frame3) as RadioButton).isChecked) {
                        padding = DimensUtil.dp2px(mActivity, 10f)
                    } else {
                        // With no radio option checked, no frame is put back.
                        return
                    }
                    (getCachedView(ResIds.ll_splicing) as LinearLayout).setPadding(padding, padding, padding, padding)
                    (getCachedView(ResIds.ll_splicing) as LinearLayout).setBackgroundColor(frameColorAdapter.selectedColor())
                }
            }
        })
        (getCachedView(ResIds.qib_frame_cut_confirm) as QMUIAlphaImageButton).setOnClickListener(object : View.OnClickListener {
            // Closing first restores the frame. It does not move the handles, so the crop below
            // still reads their final positions.
            override fun onClick(v: View) {
                (getCachedView(ResIds.qib_frame_cut_close) as QMUIAlphaImageButton).callOnClick()
                cropSplicedBitmaps()
            }
        })
    }

    /**
     * Replaces the column with one image view per list entry, in list order; the decoding and
     * scaling run off the main thread.
     */
    private fun loadSplicingPreviews() {
        (getCachedView(ResIds.ll_splicing) as LinearLayout).removeAllViews()
        showLoading("")
        Thread {
            // For example, a 1080 px screen gives 540 px per image.
            val imageViewWidth = DimensUtil.getScreenWidth(mActivity) / 2.0f
            list.forEach {
                val bitmap = BitmapLoader.loadBitmap(it.path)
                val layoutParams =
                    LinearLayout.LayoutParams(imageViewWidth.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
                val newImage = ImageView(mActivity).apply {
                    this.layoutParams = layoutParams
                    scaleType = ImageView.ScaleType.FIT_XY
                    // Width and height use one factor, so aspect is kept: a 2000x3000 bitmap with
                    // scale 0.27 becomes 540x810.
                    val scale = imageViewWidth / bitmap.width
                    val matrix = Matrix()
                    matrix.postScale(scale, scale)
                    setImageBitmap(
                        Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            true
                        )
                    )
                }
                // After the view is destroyed there is no column to add to.
                ThreadUtils.runOnUiThread(Runnable { (getCachedView(ResIds.ll_splicing) as LinearLayout?)?.addView(newImage) })
            }
            // Queued after every addView, so the loading indicator closes once all images have
            // been handed to the main thread.
            ThreadUtils.runOnUiThread {
                dismissLoading()
            }
        }.start()
    }

    /**
     * The layout that holds the column, the bottom bar and both panels.
     */
    override fun getLayoutId(): Int
        = R.layout.fragment_vertical

    /**
     * The column is filled first; the listeners are wired next, and their bounds are measured
     * later, on the first tap of the cut button.
     */
    override fun initViews() {
        loadSplicingPreviews()
        setupCutHandles()
        setupFrameControls()
        (getCachedView(ResIds.rl_splicing) as RelativeLayout).post {
            (getCachedView(ResIds.rl_splicing) as RelativeLayout).minimumHeight =
                DimensUtil.getScreenHeight(mActivity) / 2
        }
    }

    /**
     * Plays the slide-out animation, then hides the view once it ends through HideAfterAnimation.
     */
    private fun animateOutAndHide(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                mActivity,
                R.anim.down_out
            ).apply {
                // The listener is attached before startAnimation, so the end callback is in place
                // when the animation starts.
                setAnimationListener(HideAfterAnimation(view))
            }
        )
    }

    private class HideAfterAnimation(private val view: View) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        /**
         * Setting GONE after the exit animation avoids an instant hide, and clearAnimation
         * detaches the finished animation from the view.
         */
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.GONE
            view.clearAnimation()
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Exposes the column view to callers outside this fragment.
     */
    fun getSplicingView(): View = getCachedView(ResIds.ll_splicing) as LinearLayout

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view for an id, or finds it in the fragment view and caches it. It
     * returns null when there is no view or no match, and a null is not cached, so a later call
     * looks again.
     */
    fun getCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    /**
     * Emptying the cache here keeps views from a destroyed layout from being returned after the
     * view is rebuilt.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Cuts every image by the share the handles moved in from their bounds. If both handles still
     * sit on their bounds, it returns early and leaves the bounds set.
     */
    private fun cropSplicedBitmaps() {
        if ((getCachedView(ResIds.iv_frame_cut_left) as ImageView).x == leftBound && (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x == rightBound) {
            return
        }
        // Both shares are fractions of this span, so one cut applies to images of any width.
        val imageWidth = rightBound - leftBound

        //占比
        val splicedLeftOutPercent = ((getCachedView(ResIds.iv_frame_cut_left) as ImageView).x - leftBound) / imageWidth
        // For example, with bounds 10 and 310 and handles at 40 and 250, the left share is 0.1 and
        // the right share is 0.2.
        val splicedRightOutPercent = (rightBound - (getCachedView(ResIds.iv_frame_cut_right) as ImageView).x) / imageWidth

        //遍历子View
        try {
            val childCount = (getCachedView(ResIds.ll_splicing) as LinearLayout).childCount
            for (i in 0 until childCount) {
                (getCachedView(ResIds.ll_splicing) as LinearLayout).getChildAt(i).let {
                    val imageView = it as ImageView
                    val drawable = imageView.drawable
                    // The source is the bitmap currently shown, so a second crop cuts the already
                    // cropped image again.
                    val fromBitmap = (drawable as BitmapDrawable).bitmap
                    // A 540 px bitmap with shares 0.1 and 0.2 loses 54 px on the left and 108 px
                    // on the right, keeping 378 px.
                    val leftOut = (fromBitmap.width * splicedLeftOutPercent).toInt()
                    // The view takes the cropped width, so FIT_XY does not stretch it back.
                    imageView.layoutParams.width = (fromBitmap.width - leftOut - fromBitmap.width * splicedRightOutPercent).toInt()
                    imageView.setImageBitmap(
                        Bitmap.createBitmap(
                            fromBitmap,
                            leftOut,
                            0,
                            (fromBitmap.width - leftOut - fromBitmap.width * splicedRightOutPercent).toInt(),
                            fromBitmap.height
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // A failure stops the loop, so images before the failing child stay cropped and the
            // rest keep their old bitmaps.
            e.printStackTrace()
        }
        //清空边界值
        leftBound = 0f
        // With both bounds back at 0, the next opening of the crop panel measures them and puts
        // the handles back at the edges.
        rightBound = 0f
    }

    /**
     * Sixteen colors, white and black first; the order matters because the adapter's item
     * positions index into this list.
     */
    private fun presetColors(): ArrayList<Int> {
        return arrayListOf(
            Color.WHITE,
            Color.BLACK,
            Color.parseColor("#44D7B6"),
            Color.parseColor("#FA6400"),
            Color.parseColor("#F7B500"),
            Color.parseColor("#F71100"),
            Color.parseColor("#0091FF"),
            Color.parseColor("#6236FF"),
            Color.parseColor("#B620E0"),
            Color.parseColor("#2035E0"),
            Color.parseColor("#44FF00"),
            Color.parseColor("#3ECAF7"),
            Color.parseColor("#3EF7CB"),
            Color.parseColor("#FAC400"),
            Color.parseColor("#F0FA00"),
            Color.parseColor("#0089FA")
        )
    }
}
