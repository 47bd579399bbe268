/*
 * Shows the media list as a horizontal strip of thumbnails, all scaled to one third of the screen
 * height, and lets the user add a coloured border around the strip or crop every thumbnail by the
 * same top and bottom fraction. initViews starts the background thumbnail load and then wires the
 * cut and frame controls, whose panels swap with the bottom toolbar using slide animations. The
 * frame radio group and the colour list both write the padding and background of llSplicing; cut
 * mode clears that border and restores it from the radio buttons when it closes. topLimit and
 * bottomLimit are shared by the handle touch listeners, the measuring step in btnCut and
 * cropThumbnails, which sets both back to zero after each crop.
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
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ThreadUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.ResIds
import com.belnevel.tou.screen.adapter.ColorAdapter2
import com.belnevel.tou.screen.base.BaseFragment
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.util.BitmapLoader
import com.belnevel.tou.screen.util.DimensUtil

/**
 * The no-argument primary constructor lets the framework recreate the fragment; the media list
 * then comes back from the arguments.
 */
class SpliceFragment() : BaseFragment() {
    // The list travels in the arguments, so the fragment that the framework rebuilds on a restore
    // still has it.
    constructor(mediaList: ArrayList<MediaModel>) : this() {
        arguments = Bundle().apply { putParcelableArrayList("MODEL_LIST", mediaList) }
    }

    /**
     * Read from the arguments on every access, so it throws if the fragment was created without a
     * list under MODEL_LIST.
     */
    private val mediaList: ArrayList<MediaModel>
        get() = requireArguments().getParcelableArrayList("MODEL_LIST")!!
    /**
     * Smallest y the top cut handle may take. Zero means not measured yet: btnCut measures it in
     * that case, and cropThumbnails resets it to zero after a crop.
     */
    private var topLimit = 0f
    /**
     * Largest y the bottom cut handle may take, with the same zero-means-unmeasured rule as
     * topLimit.
     */
    private var bottomLimit = 0f
    /**
     * Set in initFrameControls. The cut close handler also reads it, but only on a click, which
     * comes after initViews has run both init methods.
     */
    private lateinit var frameColorAdapter: ColorAdapter2

    /**
     * Builds a new list on each read.
     */
    private val frameColors: ArrayList<Int>
        get() = arrayListOf(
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

    /**
     * Wires the frame panel: the colour list, the radio group that chooses no border or one of two
     * border widths, and the buttons that open and close the panel.
     */
    private fun initFrameControls() {
        frameColorAdapter = ColorAdapter2(frameColors)
        // The selection is always recorded, but the colour is painted only when a bordered style
        // is checked; with rbFrame1 it waits until rb_frame2 or rb_frame3 reads it back through
        // selectedColor().
        frameColorAdapter.setOnItemClickListener { _, _, position ->
            frameColorAdapter.select(position)
            if (!requireView().findViewById<RadioButton>(ResIds.rbFrame1).isChecked) {
                requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                    frameColorAdapter.getItem(position)!!
                )
            }
        }
        requireView().findViewById<RecyclerView>(ResIds.recyclerFrameColor).layoutManager =
            LinearLayoutManager(
                mActivity,
                RecyclerView.HORIZONTAL,
                false
            )
        // Change animations are turned off, so rebinding a changed item swaps in place instead of
        // cross-fading.
        requireView().findViewById<RecyclerView>(ResIds.recyclerFrameColor).adapter = frameColorAdapter
        (requireView().findViewById<RecyclerView>(ResIds.recyclerFrameColor).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        // Slides the bottom toolbar out and the frame panel in. It also re-anchors the scroll
        // view's bottom to the top of the panel, so the strip stays above the panel instead of
        // sitting under it.
        requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnFrame)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().findViewById<LinearLayout>(ResIds.llSplicingBottom).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.down_out)
                    )
                    requireView().findViewById<LinearLayout>(ResIds.llSplicingFrame).visibility =
                        View.VISIBLE

                    val cutParams =
                        requireView().findViewById<HorizontalScrollView>(ResIds.hsvSplicing).layoutParams as ConstraintLayout.LayoutParams
                    cutParams.bottomToTop = R.id.ll_splicing_frame
                    // Assigning the params back is what makes the view lay out again with the new
                    // anchor; changing the field alone does not.
                    requireView().findViewById<HorizontalScrollView>(ResIds.hsvSplicing).layoutParams =
                        cutParams

                    requireView().findViewById<LinearLayout>(ResIds.llSplicingFrame).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.down_in)
                    )
                }
            })

        // The border is padding on llSplicing with its background showing through: rb_frame1 means
        // no padding and a transparent background, rb_frame2 means 5dp on every side and rb_frame3
        // means 10dp, both in the selected colour.
        requireView().findViewById<RadioGroup>(ResIds.rgFrame).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_frame1 -> {
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(0, 0, 0, 0)
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                            Color.TRANSPARENT
                        )
                    }

                    R.id.rb_frame2 -> {
                        val spacing = DimensUtil.dp2px(mActivity, 5f)
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(
                            spacing, spacing, spacing, spacing
                        )
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                            frameColorAdapter.selectedColor()
                        )
                    }

                    R.id.rb_frame3 -> {
                        val spacing = DimensUtil.dp2px(mActivity, 10f)
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(
                            spacing, spacing, spacing, spacing
                        )
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                            frameColorAdapter.selectedColor()
                        )
                    }
                }
            }
        })
        // Reverses btnFrame. The panel is hidden only when its slide-out animation ends, and the
        // scroll view is anchored back to the bottom toolbar.
        requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnFrameClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    animateOutView(requireView().findViewById<LinearLayout>(ResIds.llSplicingFrame))

                    val cutParams =
                        requireView().findViewById<HorizontalScrollView>(ResIds.hsvSplicing).layoutParams as ConstraintLayout.LayoutParams
                    cutParams.bottomToTop = R.id.ll_splicing_bottom
                    requireView().findViewById<HorizontalScrollView>(ResIds.hsvSplicing).layoutParams =
                        cutParams

                    requireView().findViewById<LinearLayout>(ResIds.llSplicingBottom).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.down_in)
                    )
                }
            })
        // Frame changes are already applied as they are picked, so confirming only has to close
        // the panel.
        requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnFrameConfirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnFrameClose).callOnClick()
                }
            })
    }

    /**
     * Wires the cut panel: two draggable handles that mark a top and a bottom band, the button
     * that opens cut mode and measures the handle limits, and the close and confirm buttons.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initCutControls() {
        // Dragging the top handle keeps it between topLimit and the bottom handle
        requireView().findViewById<ImageView>(ResIds.ivFrameCutTop)
            .setOnTouchListener(object : View.OnTouchListener {
                // Touch y at the press, in the handle's own coordinates. Because the handle moves
                // with the finger, each move event's y minus this value is only the distance moved
                // since the last event. For example, press at 20, finger moves 15: y is 35 and the
                // handle moves 15, and on the next event y is back near 20.
                private var down = 0f
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    val y = event.y
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        down = event.y
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        val newY = y - down
                        // Clamps the new position between topLimit and the bottom handle's y minus
                        // this handle's height, so the two handles never overlap. For example,
                        // with topLimit 100, the bottom handle at 500 and a 40 px handle, the top
                        // handle's y stays within 100 to 460.
                        requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y =
                            if (requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y + newY < topLimit
                                ) topLimit else if (requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y + newY > requireView().findViewById<ImageView>(
                                    ResIds.ivFrameCutBottom
                                ).y - requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).height)
                                requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y - requireView().findViewById<ImageView>(
                                    ResIds.ivFrameCutTop
                                ).height else requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y + newY
                    }
                    // Returning true for DOWN is what makes the view receive the MOVE events that
                    // follow.
                    return true
                }
            })

        // Dragging the bottom handle keeps it between the top handle and bottomLimit
        requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom)
            .setOnTouchListener(object : View.OnTouchListener {
                private var down = 0f
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    val y = event.y
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        down = event.y
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        val newY = y - down
                        // Mirror of the top handle: the y stays between the top handle's bottom
                        // edge (its y plus its height) and bottomLimit.
                        requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y =
                            if (requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y + newY > bottomLimit
                                ) bottomLimit else if (requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y + newY < requireView().findViewById<ImageView>(
                                    ResIds.ivFrameCutTop
                                ).y + requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).height)
                                requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y + requireView().findViewById<ImageView>(
                                    ResIds.ivFrameCutTop
                                ).height else requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y + newY
                    }
                    return true
                }
            })

        // Opens cut mode. The border is removed while cutting and the handles are shown; the close
        // handler later puts the border back from the checked radio button.
        requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnCut)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().findViewById<LinearLayout>(ResIds.llSplicingBottom).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.down_out)
                    )
                    requireView().findViewById<RelativeLayout>(ResIds.rlSplicingFrameCut).visibility =
                        View.VISIBLE

                    requireView().findViewById<RelativeLayout>(ResIds.rlSplicingFrameCut).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.down_in)
                    )
                    requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(0, 0, 0, 0)
                    requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).visibility = View.VISIBLE

                    // Limits are measured on the first open and again after a crop has reset them.
                    // After a plain close they are kept, and the handles stay where they were
                    // left.
                    if (topLimit == 0f || bottomLimit == 0f) {
                        val spacing = DimensUtil.dp2px(mActivity, 6f)
                        // Limits are measured once layout has placed the handles
                        requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom)
                            .post(object : Runnable {
                                override fun run() {
                                    // The limits let each handle go spacing past the strip's
                                    // edges. For example, with the strip at y 200, a height of
                                    // 600, a 48 px handle and a spacing of 18, topLimit is 182 and
                                    // bottomLimit is 200 + 600 - 48 + 18 = 770.
                                    topLimit = requireView().findViewById<LinearLayout>(
                                        ResIds.llSplicing
                                    ).y - spacing
                                    bottomLimit = requireView().findViewById<LinearLayout>(
                                        ResIds.llSplicing
                                    ).y + requireView().findViewById<LinearLayout>(
                                        ResIds.llSplicing
                                    ).height - requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).height + spacing
                                    // Starting both handles at their limits gives crop ratios of
                                    // zero, which cropThumbnails treats as nothing to cut.
                                    requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y =
                                        topLimit
                                    requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y =
                                        bottomLimit
                                }
                            })
                    }
                }
            })

        // Leaves cut mode: slides the panel out, re-anchors the scroll view to the bottom toolbar,
        // hides the handles and reapplies the border from the checked radio button. The padding
        // and colours are the same as in onCheckedChanged.
        requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnCutClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    animateOutView(requireView().findViewById<RelativeLayout>(ResIds.rlSplicingFrameCut))

                    val cutParams =
                        requireView().findViewById<HorizontalScrollView>(ResIds.hsvSplicing).layoutParams as ConstraintLayout.LayoutParams
                    cutParams.bottomToTop = R.id.ll_splicing_bottom
                    requireView().findViewById<HorizontalScrollView>(ResIds.hsvSplicing).layoutParams =
                        cutParams

                    requireView().findViewById<LinearLayout>(ResIds.llSplicingBottom).startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.down_in)
                    )
                    // GONE hides the handles, but their y values stay as they are, so
                    // cropThumbnails can still read them after close.
                    requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).visibility = View.GONE
                    requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).visibility = View.GONE

                    if (requireView().findViewById<RadioButton>(ResIds.rbFrame1).isChecked) {
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(0, 0, 0, 0)
                        requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                            Color.TRANSPARENT
                        )
                    } else {
                        if (requireView().findViewById<RadioButton>(ResIds.rbFrame2).isChecked) {
                            val spacing = DimensUtil.dp2px(mActivity, 5f)
                            requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(
                                spacing, spacing, spacing, spacing
                            )
                            requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                                frameColorAdapter.selectedColor()
                            )
                        } else if (requireView().findViewById<RadioButton>(ResIds.rbFrame3).isChecked) {
                            val spacing = DimensUtil.dp2px(mActivity, 10f)
                            requireView().findViewById<LinearLayout>(ResIds.llSplicing).setPadding(
                                spacing, spacing, spacing, spacing
                            )
                            requireView().findViewById<LinearLayout>(ResIds.llSplicing).setBackgroundColor(
                                frameColorAdapter.selectedColor()
                            )
                        }
                    }
                }
            })

        // Closes first, which restores the border and hides the handles, and then crops from the
        // handle positions that are still stored.
        requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnCutConfirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().findViewById<QMUIAlphaImageButton>(ResIds.btnCutClose).callOnClick()
                    cropThumbnails()
                }
            })
    }

    /**
     * Clears the strip, then on a worker thread loads each bitmap, scales it to maxHeight and
     * posts the new view to the UI thread. The posts are queued in order, so thumbnails appear in
     * list order and dismissLoading runs after the last one is added.
     */
    private fun loadThumbnails() {
        requireView().findViewById<LinearLayout>(ResIds.llSplicing).removeAllViews()
        showLoading("")
        Thread(object : Runnable {
            override fun run() {
                // One third of the screen height, used as the height of every thumbnail view.
                val maxHeight = DimensUtil.getScreenHeight(mActivity) / 3f
                for (item in mediaList) {
                    val bitmap = BitmapLoader.loadBitmap(item.path)
                    val imageView = ImageView(
                        mActivity
                    )
                    // WRAP_CONTENT, so the width follows the scaled bitmap.
                    imageView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        maxHeight.toInt()
                    )
                    // FIT_XY stretches the image to the view's bounds, so the view keeps exactly
                    // maxHeight even when the scaled bitmap's size was rounded.
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    // The same factor is used on both axes to keep the aspect ratio. For example,
                    // with maxHeight 800, a 1200x1600 bitmap gets a rate of 0.5 and becomes
                    // 600x800, and a 400 px tall bitmap gets a rate of 2.0 and is enlarged.
                    val scaleRate = maxHeight / bitmap.height
                    val matrix = Matrix()
                    matrix.postScale(scaleRate, scaleRate)
                    imageView.setImageBitmap(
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
                    ThreadUtils.runOnUiThread(object : Runnable {
                        override fun run() {
                            // After the view is destroyed there is no strip to add to.
                            view?.findViewById<LinearLayout>(ResIds.llSplicing)?.addView(
                                imageView
                            )
                        }
                    })
                }
                // Posted after every addView, so the loading indicator is dismissed only once all
                // thumbnails are in the strip.
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        dismissLoading()
                    }
                })
            }
        }).start()
    }

    /**
     * Plays the slide-out animation and sets the view to GONE when it ends, so the panel stays
     * hidden once the animation is over.
     */
    private fun animateOutView(view: View) {
        val animation = AnimationUtils.loadAnimation(mActivity, R.anim.down_out)
        animation.setAnimationListener(HideOnAnimationEnd(view))
        view.startAnimation(animation)
    }

    /**
     * Cuts the same fraction from the top and bottom of every thumbnail, using the handles'
     * offsets inside the limit range. It then zeroes the limits so the next cut measures them
     * again.
     */
    private fun cropThumbnails() {
        // If both handles are still at their limits there is nothing to cut. This return also
        // skips resetting the limits, so they are kept for the next cut.
        if (requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y == topLimit && requireView().findViewById<ImageView>(
                ResIds.ivFrameCutBottom
            ).y == bottomLimit
        ) {
            return
        }
        // Handle offsets relative to the full range, applied to every thumbnail
        val totalHeight = bottomLimit - topLimit
        // Worked example: with limits 182 and 770 (a range of 588), the top handle at 241 and the
        // bottom handle at 652, topRatio is 59/588, about 0.1, and bottomRatio is 118/588, about
        // 0.2.
        val topRatio =
            (requireView().findViewById<ImageView>(ResIds.ivFrameCutTop).y - topLimit) / totalHeight
        val bottomRatio =
            (bottomLimit - requireView().findViewById<ImageView>(ResIds.ivFrameCutBottom).y) / totalHeight
        try {
            var cropTop: Int
            var cropHeight: Int
            var i = 0
            // Each crop works on the bitmap currently shown, so repeated cuts compound. For
            // example, an 800 px thumbnail with ratios of 0.1 and 0.2 gets cropTop 80 and
            // cropHeight 800 - 80 - 160 = 560.
            while (i < requireView().findViewById<LinearLayout>(ResIds.llSplicing).childCount) {
                val bitmap =
                    (requireView().findViewById<LinearLayout>(ResIds.llSplicing).getChildAt(i) as ImageView).drawable as BitmapDrawable
                val origin = bitmap.bitmap
                cropTop = (origin.height * topRatio).toInt()
                cropHeight = (origin.height - cropTop - origin.height * bottomRatio).toInt()
                val cropped = Bitmap.createBitmap(origin, 0, cropTop, origin.width, cropHeight)
                // The view takes the cropped height, so FIT_XY does not stretch it back.
                (requireView().findViewById<LinearLayout>(ResIds.llSplicing).getChildAt(i) as ImageView).layoutParams.height = cropHeight
                (requireView().findViewById<LinearLayout>(ResIds.llSplicing).getChildAt(i) as ImageView).setImageBitmap(
                    cropped
                )
                i++
            }
        } catch (e: Exception) {
            // An exception ends the loop: thumbnails before the failing one stay cropped and the
            // rest are left as they were. The limits below are reset in either case.
            e.printStackTrace()
        }
        topLimit = 0f
        bottomLimit = 0f
    }

    /**
     * Returns the strip itself, whose padding and background carry the chosen border. It needs the
     * fragment's view to exist.
     */
    fun getSplicingLayout(): View {
        return requireView().findViewById<LinearLayout>(ResIds.llSplicing)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_horizontal
    }

    /**
     * loadThumbnails returns at once because its work runs on a thread, so the controls are wired
     * while the thumbnails are still loading.
     */
    override fun initViews() {
        loadThumbnails()
        initCutControls()
        initFrameControls()
        requireView().findViewById<RelativeLayout>(ResIds.rlSplicing)
            .post(object : Runnable {
                override fun run() {
                    // Runs after layout, and makes the container at least as wide as the screen
                    // even when the thumbnails together are narrower.
                    requireView().findViewById<RelativeLayout>(ResIds.rlSplicing).setMinimumWidth(
                        DimensUtil.getScreenWidth(
                            mActivity
                        )
                    )
                }
            })
    }

    /**
     * Animation listener that hides its view at the end, so a slide-out does not leave the view
     * visible once the animation is over.
     */
    private class HideOnAnimationEnd : Animation.AnimationListener {
        private var view: View

        constructor(view: View) {
            this.view = view
        }

        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.GONE
            // Detaches the finished animation from the view, so it no longer stays attached to the
            // hidden view.
            view.clearAnimation()
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }
}
