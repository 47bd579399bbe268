/*
 * Builds the creation screen: the heading is pushed below the status bar, one media-picker
 * launcher is registered, and six image buttons open other screens. Picture, video and splicing
 * launch that picker with request codes 1, 2 and 3. The result callback uses the code to choose
 * the activity that receives the chosen list under MODEL_LIST. Picture, video and audio first
 * require App's deviceConnected flag.
 */
package com.belnevel.tou.screen.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.ResIds
import com.belnevel.tou.screen.activity.AudioTPActivity
import com.belnevel.tou.screen.activity.DrawActivity
import com.belnevel.tou.screen.activity.ImageTPActivity
import com.belnevel.tou.screen.activity.SplicingActivity
import com.belnevel.tou.screen.activity.VideoTPActivity
import com.belnevel.tou.screen.activity.WebInputActivity
import com.belnevel.tou.screen.base.BaseFragment
import com.belnevel.tou.screen.entity.PickerMediaParameter
import com.belnevel.tou.screen.entity.PickerMediaResult
import com.belnevel.tou.screen.view.PickerMediaContract
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.support.v4.startActivity

/**
 * 创作
 */
class CreationFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_creation;
    }

    /**
     * Set in initViews; taps call launch through ?. so a null launcher makes the tap do nothing.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    /**
     * Depends on requireView(), which throws if called before the view exists.
     */
    override fun initViews() {

        var textView = requireView().findViewById(ResIds.tv_1) as TextView
        var lp = textView.layoutParams
        // The cast fails if tv_1's parent is not a ConstraintLayout. The margin is status bar plus
        // 20dp: a 72px bar at density 3 gives 72 + 60 = 132px.
        var marginLp = lp as ConstraintLayout.LayoutParams?
        marginLp!!.topMargin = QMUIDisplayHelper.getStatusBarHeight(mContext) + QMUIDisplayHelper.dp2px(mContext, 20)
        // Reassigning the params makes the view request a new layout so the margin applies.
        textView.layoutParams = marginLp;


        // AndroidX requires registering before the fragment is STARTED, so it happens here rather
        // than on click.
        pickerLauncher =
            registerForActivityResult(PickerMediaContract(), object :
                ActivityResultCallback<PickerMediaResult> {
                override fun onActivityResult(result: PickerMediaResult) {
                    when {
                        // Results without isPicker set fall through the when and open no screen.
                        result.isPicker -> {
                            // Codes 1 to 3 match those passed to requestCode() at launch; any
                            // other code is ignored, and each target gets resultData as is.
                            when (result.requestCode) {
                                /* 图片 */
                                1 -> startActivity<ImageTPActivity>(
                                    "MODEL_LIST" to result.resultData
                                )
                                /* 视频 */
                                2 -> {
                                    startActivity<VideoTPActivity>(
                                        "MODEL_LIST" to result.resultData
                                    )
                                }
                                /* 图片拼接 */
                                3 -> startActivity<SplicingActivity>(
                                    "MODEL_LIST" to result.resultData
                                )
                            }
                        }
                    }
                }
            })

        /* Picture */
        requireView().findViewById<ImageView>(ResIds.iv_picture)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Without a connected device only a toast shows and nothing launches.
                    if (!App.getContext().deviceConnected) {
                        ToastUtils.showShort("请先连接设备")
                        return
                    }
                    // Up to 20 pictures, tagged 1 for ImageTPActivity.
                    pickerLauncher?.launch(
                        PickerMediaParameter().picture().max(20)
                            .requestCode(1)
                    )
                }
            })

        /* Video */
        requireView().findViewById<ImageView>(ResIds.iv_video)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!App.getContext().deviceConnected) {
                        ToastUtils.showShort("请先连接设备")
                        return
                    }
                    // One video, tagged 2 for VideoTPActivity.
                    pickerLauncher?.launch(
                        PickerMediaParameter().video().max(1)
                            .requestCode(2)
                    )
                }
            })

        /* Audio */
        requireView().findViewById<ImageView>(ResIds.iv_audio)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!App.getContext().deviceConnected) {
                        ToastUtils.showShort("请先连接设备")
                        return
                    }
                    // Audio bypasses the picker.
                    startActivity<AudioTPActivity>()
                }
            })

        /* 图片拼接 */
        requireView().findViewById<ImageView>(ResIds.iv_splicing)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Between 2 and 9 pictures, tagged 3 for SplicingActivity; there is no
                    // deviceConnected check here.
                    pickerLauncher?.launch(
                        PickerMediaParameter().picture().max(9).min(2)
                            .requestCode(3)
                    )
                }
            })

        /* 涂鸦 */
        requireView().findViewById<ImageView>(ResIds.iv_draw)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens with no device check or extras.
                    startActivity<DrawActivity>()
                }
            })

        /* 网页投屏 */
        requireView().findViewById<ImageView>(ResIds.iv_web)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Same as draw: no check and no extras.
                    startActivity<WebInputActivity>()
                }
            })

    }

    /**
     * Only delegates; pickerLauncher is not cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
