/*
 * Builds the home screen: the network label is offset below the status bar and filled with the
 * current network name, and the menu, picture, video, audio, recording and file buttons are wired.
 * Picture and video share one picker launcher, whose callback maps request codes 1 and 2 to the
 * image or video activity. The record button toggles App's screenClient between recording and
 * stopped. When a recording completes, a confirm dialog can start TPActivity with the recorded
 * file. The label is rewritten in initViews and again on every resume.
 */
package com.belnevel.tou.screen.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.cytavan.lib.screening.ScreenClient
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.ResIds
import com.belnevel.tou.screen.activity.AudioTPActivity
import com.belnevel.tou.screen.activity.FileTPActivity
import com.belnevel.tou.screen.activity.ImageTPActivity
import com.belnevel.tou.screen.activity.MainActivity
import com.belnevel.tou.screen.activity.TPActivity
import com.belnevel.tou.screen.activity.VideoTPActivity
import com.belnevel.tou.screen.base.BaseFragment
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.entity.PickerMediaParameter
import com.belnevel.tou.screen.entity.PickerMediaResult
import com.belnevel.tou.screen.util.NetworkUtils
import com.belnevel.tou.screen.view.PickerMediaContract
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.support.v4.startActivity

/**
 * 首页
 */
class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home;
    }

    /**
     * Assigned near the end of initViews; the picture and video handlers reach it through ?. and
     * do nothing while it is null.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    /**
     * Must run with a view present, since every lookup uses requireView().
     */
    override fun initViews() {

        var textView = requireView().findViewById(ResIds.tv_network_name) as TextView
        var lp = textView.layoutParams
        // The cast fails unless tv_network_name sits in a ConstraintLayout. The margin is status
        // bar plus 8dp: a 72px bar at density 3 gives 72 + 24 = 96px.
        var marginLp = lp as ConstraintLayout.LayoutParams?
        marginLp!!.topMargin = QMUIDisplayHelper.getStatusBarHeight(mContext) + QMUIDisplayHelper.dp2px(mContext, 8)
        // Reassigning the params makes the view request a new layout so the margin applies.
        textView.layoutParams = marginLp;


        requireView().findViewById<ImageView>(ResIds.iv_menu)
            .setOnClickListener(object : View.OnClickListener {
                // Throws ClassCastException if the host activity is not MainActivity.
                override fun onClick(view: View) {
                    (mActivity as MainActivity).openMenu()
                }
            })

        /* 图片 */
        requireView().findViewById<ImageView>(ResIds.iv_picture)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Shared guard: without a connected device a toast shows and nothing launches.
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

        /* 视频 */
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

        /* 音频 */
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

        /* 录屏投屏 */
        requireView().findViewById<ImageView>(ResIds.iv_record)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Recording is also gated on a device connection.
                    if (!App.getContext().deviceConnected) {
                        ToastUtils.showShort("请先连接设备")
                        return
                    }

                    // One button toggles the recording: a tap while isRecording is true calls
                    // stopRecord; otherwise recording starts with a listener for completion.
                    if (App.getContext().screenClient.isRecording) {
                        App.getContext().screenClient.stopRecord();
                    } else {
                        App.getContext().screenClient
                            .startRecord(object : ScreenClient.OnRecordListener {
                                // Asks before projecting: Cancel only dismisses, and Confirm
                                // builds a model from the returned path.
                                override fun onRecordComplete(path: String?) {
                                    val builder = QMUIDialog.MessageDialogBuilder(mActivity)
                                    builder.setMessage("录屏完成，是否开始投屏？")
                                    builder.addAction("取消", CancelDialogListener)
                                    builder.addAction("确认", object : QMUIDialogAction.ActionListener {
                                        override fun onClick(dialog: QMUIDialog, index: Int) {
                                            dialog.dismiss()

                                            // Only path and name are set on the model before it is
                                            // passed on.
                                            val model = MediaModel()
                                            // The name is everything after the last '/', so
                                            // "/sdcard/a.mp4" gives "a.mp4". With no '/',
                                            // lastIndexOf returns -1 and the whole path is kept. The
                                            // !! throws if the listener passes a null path.
                                            val name = path!!.substring(path.lastIndexOf("/") + 1);
                                            model.path = path;
                                            model.name = name;

                                            // Passes the model as an extra, with TYPE 2 and
                                            // IS_MUTE false.
                                            startActivity<TPActivity>(
                                                "MODEL" to model,
                                                "TYPE" to 2,
                                                "IS_MUTE" to false
                                            )
                                        }
                                    })
                                    builder.show()
                                }
                            });
                    }
                }
            })

        /* 文件投屏 */
        requireView().findViewById<ImageView>(ResIds.iv_file)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // File projection opens with no device check or extras.
                    startActivity<FileTPActivity>()
                }
            })

        // Registered after the listeners but still within initViews, before the fragment is
        // STARTED as AndroidX requires.
        pickerLauncher =
            registerForActivityResult(PickerMediaContract(), object :
                ActivityResultCallback<PickerMediaResult> {
                override fun onActivityResult(result: PickerMediaResult) {
                    when {
                        // Results without isPicker set open no screen.
                        result.isPicker -> {
                            // Only codes 1 and 2 are handled here; each target receives resultData
                            // under MODEL_LIST.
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
                            }
                        }
                    }
                }
            })

        // First fill of the label; the fixed prefix is joined to whatever
        // NetworkUtils.getNetworkName returns.
        requireView().findViewById<TextView>(ResIds.tv_network_name).setText(
            "当前网络：${NetworkUtils.getNetworkName(mContext)}"
        )
    }

    /**
     * Only delegates; nothing is released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        // Refreshes the label each time the fragment resumes, so a network change made elsewhere
        // shows on return; requireView() throws if this runs without a view.
        super.onResume()
        requireView().findViewById<TextView>(ResIds.tv_network_name).setText(
            "当前网络：${NetworkUtils.getNetworkName(mContext)}"
        )
    }

}
