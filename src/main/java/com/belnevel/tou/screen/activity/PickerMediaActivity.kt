/*
 * Lets the user pick images, videos or audio from local storage in a grid and returns the chosen
 * MediaModel items to the caller. init reads a PickerMediaParameter and any earlier picks from the
 * intent, builds the title and adapter, then requests MANAGE_EXTERNAL_STORAGE. A grant leads to
 * loadMedia, which calls one MediaLoader method chosen by type. Each loader callback hands its
 * list to the adapter and then runs updateEmptyState. checkPermission reloads whenever the
 * permission is held, and confirmSelection checks the selection against the minimum before posting
 * the result and finishing.
 */
package com.belnevel.tou.screen.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.ResIds
import com.belnevel.tou.screen.adapter.MediaAdapter
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.entity.PickerMediaParameter
import com.belnevel.tou.screen.util.MediaLoader
import com.belnevel.tou.screen.view.PickerMediaContract
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : BaseActivity() {
    private lateinit var adapter: MediaAdapter
    private lateinit var pickerMediaParameter: PickerMediaParameter
    /**
     * Set once in init and never updated. For images it embeds a fixed "(0/max)" counter, so with
     * max 9 it is 图片(0/9), and every tip built from it carries that text. The live count is
     * written straight to the top bar in onCountChanged instead.
     */
    private lateinit var title: String

    /**
     * Called after every load. With at least one item the empty view is hidden and the
     * list is made visible. With none, the empty view shows "暂无" plus the title and no button.
     */
    private fun updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            findViewById<QMUIEmptyView>(ResIds.emptyView).hide()
            findViewById<RecyclerView>(ResIds.recyclerPickerMedia).visibility = View.VISIBLE
            return
        }
        findViewById<QMUIEmptyView>(ResIds.emptyView).show(false, "暂无$title", null, null, null)
    }

    private fun loadAudios() {
        // Each of the three loaders ends the same way. The list goes to adapter.setNewInstance
        // before updateEmptyState, so the visibility check reads the new item count.
        MediaLoader.loadAudios(this, object : MediaLoader.Callback {
            override fun onLoaded(mediaModels: ArrayList<MediaModel>?) {
                adapter.setNewInstance(mediaModels)
                updateEmptyState()
            }
        })
    }

    // type 1 = images, 2 = videos, anything else = audio
    private fun loadMedia() {
        val type = pickerMediaParameter.type
        if (type == 1) {
            loadImages()
        } else if (type != 2) {
            loadAudios()
        } else {
            loadVideos()
        }
    }

    private fun loadImages() {
        MediaLoader.loadImages(this, object : MediaLoader.Callback {
            override fun onLoaded(mediaModels: ArrayList<MediaModel>?) {
                adapter.setNewInstance(mediaModels)
                updateEmptyState()
            }
        })
    }

    private fun loadVideos() {
        MediaLoader.loadVideos(this, object : MediaLoader.Callback {
            override fun onLoaded(mediaModels: ArrayList<MediaModel>?) {
                adapter.setNewInstance(mediaModels)
                updateEmptyState()
            }
        })
    }

    private fun confirmSelection() {
        // The checks run in order: first an empty selection, then one below min. Only a selection
        // of at least min items reaches the result branch.
        if (adapter!!.selectedItems().isEmpty()) {
            showTip(findViewById(ResIds.topBar), "请选择$title")
        } else if (adapter!!.selectedItems().size < pickerMediaParameter!!.min) {
            // 张 is the counter word for images and 个 for any other type. With type 1, min 3, max 9
            // and two items picked, the tip reads 最少3张图片(0/9).
            val unit = if (pickerMediaParameter!!.type == 1) "张" else "个"
            showTip(
                findViewById(ResIds.topBar),
                "最少" + pickerMediaParameter!!.min + unit + title
            )
        } else {
            val intent = Intent()
            // The selected items go back under "PickerMediaOptions", the same key that init reads
            // the parameter from on the way in.
            intent.putExtra("PickerMediaOptions", adapter!!.selectedItems())
            // The caller tells a successful pick apart by PickerMediaContract.RESULT_PICKED.
            // Leaving through the back button sets no result here.
            setResult(PickerMediaContract.RESULT_PICKED, intent)
            finish()
        }
    }

    /**
     * The "去授权" button passes MANAGE_EXTERNAL_STORAGE to XXPermissions.startPermissionActivity. The message embeds the title.
     */
    private fun showPermissionDenied() {
        findViewById<QMUIEmptyView>(ResIds.emptyView).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权",
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    XXPermissions.startPermissionActivity(
                        this@PickerMediaActivity,
                        "android.permission.MANAGE_EXTERNAL_STORAGE"
                    )
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media

    }

    override fun checkPermission() {
        super.checkPermission()
        // The loading state and reload happen only when XXPermissions.isGranted returns true for
        // MANAGE_EXTERNAL_STORAGE. Otherwise the empty view is left as it was.
        if (XXPermissions.isGranted(
                this,
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        ) {
            // Passing true shows the loading indicator. It stays up until a loader callback runs
            // updateEmptyState, which either hides the view or replaces it with the empty message.
            findViewById<QMUIEmptyView>(ResIds.emptyView).show(
                true,
                "正在加载...",
                null,
                null,
                null
            )
            loadMedia()
        }
    }


    override fun init() {
        findViewById<QMUITopBarLayout>(ResIds.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }

        findViewById<QMUITopBarLayout>(ResIds.topBar).addRightTextButton("确定", R.id.top_bar_right_text)
            .setOnClickListener { confirmSelection() }

        // A missing extra falls back to a default-constructed parameter, so the code below always
        // has a value to read.
        this.pickerMediaParameter = intent.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions")
            ?: PickerMediaParameter()
        // Uses the same type branching as loadMedia: 1 is images, 2 is videos and anything else is
        // audio.
        title = if (this.pickerMediaParameter!!.type == 1) {
            "图片(0/" + this.pickerMediaParameter!!.max + ")"
        } else if (this.pickerMediaParameter!!.type != 2) {
            "音频"
        } else {
            "视频"
        }
        findViewById<QMUITopBarLayout>(ResIds.topBar).setTitle("选择$title")
        // A non-empty "PickerMedia" list goes to the three-argument MediaAdapter constructor. A
        // missing or empty one uses the two-argument form, and both start with an empty data list.
        val pickedMedia = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        adapter = if (pickedMedia == null || pickedMedia.isEmpty()) MediaAdapter(
            ArrayList(), pickerMediaParameter!!.max
        ) else MediaAdapter(
            ArrayList(), pickerMediaParameter!!.max, pickedMedia
        )
        adapter!!.setSelectionListener(object : MediaAdapter.SelectionListener {
            override fun onMaxReached() {
                // The tip uses the same unit words as confirmSelection. With max 9 and type 1 it
                // reads 最多9张图片(0/9).
                if (pickerMediaParameter!!.type == 1) {
                    showTip(
                        findViewById(ResIds.topBar),
                        "最多" + pickerMediaParameter!!.max + "张" + title
                    )
                } else {
                    showTip(
                        findViewById(ResIds.topBar),
                        "最多" + pickerMediaParameter!!.max + "个" + title
                    )
                }
            }

            override fun onCountChanged(selectedCount: Int) {
                // Only images show a running count. For example, 3 picked out of 9 gives the title
                // 选择图片(3/9). Video and audio titles stay as set in init.
                if (pickerMediaParameter!!.type == 1) {
                    findViewById<QMUITopBarLayout>(ResIds.topBar).setTitle("选择图片($selectedCount/" + pickerMediaParameter!!.max + ")")
                }
            }
        })
        // A grid of four columns.
        findViewById<RecyclerView>(ResIds.recyclerPickerMedia).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ResIds.recyclerPickerMedia).adapter = adapter
        (findViewById<RecyclerView>(ResIds.recyclerPickerMedia).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val request = XXPermissions.with(this)
        request.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        // onDenied always shows the denied state. onGranted loads media only when all are granted.
        request.request(object : OnPermissionCallback {
            override fun onDenied(
                permissions: List<String>,
                never: Boolean
            ) {
                showPermissionDenied()
            }

            // A partial grant is treated like a denial.
            override fun onGranted(permissions: List<String>?, all: Boolean) {
                if (all) {
                    loadMedia()
                } else {
                    showPermissionDenied()
                }
            }
        })

        // The banner loads whatever the permission outcome is.
        loadBanner(findViewById<FrameLayout>(ResIds.bannerContainer))

    }


}
