/*
 * Shows the images passed in "MODEL_LIST" in two splice layouts on a two-page pager, with two tabs
 * to switch between them. init checks the list, wires the top bar and tabs, then calls setupPager
 * to build the fragments. Tab selection and pager index are kept in step in both directions. The
 * right top-bar button, or onConnected, runs saveImage. It captures the current page to a bitmap
 * on a background thread, saves it, then on the main thread opens TPActivity with the list.
 */
package com.belnevel.tou.screen.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import androidx.viewpager.widget.ViewPager
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.ResIds
import com.belnevel.tou.screen.adapter.PagePagerAdapter
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.base.BaseFragment
import com.belnevel.tou.screen.entity.MediaModel
import com.belnevel.tou.screen.fragment.SpliceFragment
import com.belnevel.tou.screen.fragment.SplicingFragment
import com.belnevel.tou.screen.util.ImageSaver
import org.jetbrains.anko.startActivity

class SplicingActivity : BaseActivity() {
    /**
     * Replaced in init before setupPager runs, because the fragments are built with this
     * reference. Building them earlier would hand them the empty starting list.
     */
    private var modelList: ArrayList<MediaModel> = ArrayList<MediaModel>()
    /**
     * Both fragments are assigned only in setupPager. saveImage reads them, so it must not run
     * before setupPager.
     */
    private lateinit var horizontalFragment: SpliceFragment
    private lateinit var verticalFragment: SplicingFragment


    /**
     * Both fragments are built with modelList. The add order fixes the page index: 0 is vertical and 1 is
     * horizontal. The tab buttons and saveImage rely on this mapping.
     */
    private fun setupPager() {
        val pages = ArrayList<BaseFragment>()
        // After a restore the pager shows the fragments that the framework rebuilt, so those are used.
        verticalFragment = supportFragmentManager.fragments.filterIsInstance<SplicingFragment>().firstOrNull() ?: SplicingFragment(modelList)
        horizontalFragment = supportFragmentManager.fragments.filterIsInstance<SpliceFragment>().firstOrNull() ?: SpliceFragment(modelList)
        pages.add(verticalFragment)
        pages.add(horizontalFragment)
        findViewById<QMUIViewPager>(ResIds.viewPager).setAdapter(
            PagePagerAdapter(
                supportFragmentManager, pages
            )
        )
        // A limit equal to the page count keeps both fragments' views alive, so switching pages
        // does not rebuild them.
        findViewById<QMUIViewPager>(ResIds.viewPager).setOffscreenPageLimit(pages.size)
        // A swipe selects the matching tab too, so a later tap on the other tab is not ignored.
        findViewById<QMUIViewPager>(ResIds.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(ResIds.tvVertical).isSelected = position == 0
                findViewById<TextView>(ResIds.tvHorizontal).isSelected = position == 1
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_splicing
    }

    private fun saveImage() {
        showLoading("正在保存图片")
        // Capture and save run off the main thread. Only the loading dismissal and the navigation
        // are posted back through runOnUiThread.
        Thread(object : Runnable {
            override fun run() {
                val bitmap = ImageSaver.captureView(
                    if (findViewById<QMUIViewPager>(ResIds.viewPager).getCurrentItem() == 0) {
                        verticalFragment.getSplicingView()
                    } else horizontalFragment.getSplicingLayout()
                )
                val path =
                    ImageSaver.saveBitmap(mContext, bitmap)
                runOnUiThread(object : Runnable {
                    override

                    fun run() {
                        dismissLoading()
                        // The name is the text after the last "/". For example, a path ending in
                        // /Pictures/a.jpg gives a.jpg. A path with no "/" gives -1 + 1 = 0, so the
                        // whole path is used.
                        val name = path.substring(path.lastIndexOf("/") + 1)
                        // Only the first model is changed, to point at the saved file. TPActivity
                        // then receives the spliced image as item 0, with the other items
                        // unchanged.
                        modelList[0].path = path
                        modelList[0].name = name
                        this@SplicingActivity.startActivity<TPActivity>(
                            "MODEL_LIST" to modelList, "TYPE" to 1, "AUTO_PLAY" to 0
                        )
                    }
                })
            }
        }).start()
    }

    override fun onConnected() {
        saveImage()
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ResIds.topBar).setTitle("拼接图片")
        findViewById<QMUITopBarLayout>(ResIds.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ResIds.topBar)
            .addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image)
            .setOnClickListener(View.OnClickListener {
                // With no device connected, the button only shows a toast and calls connectDevice.
                if (!App.getContext().deviceConnected) {
                    ToastUtils.showShort("请先连接设备")
                    connectDevice()
                } else {
                    saveImage()
                }
            })
        modelList =
            intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST") ?: ArrayList()
        // An empty list ends the activity. The return also skips setupPager and the banner.
        if (modelList.size == 0) {
            ToastUtils.showShort("请选择图片")
            finish()
            return
        }
        // The vertical tab starts selected to match the pager's first page, index 0.
        findViewById<TextView>(ResIds.tvVertical).isSelected = true
        findViewById<TextView>(ResIds.tvVertical).setOnClickListener(object : View.OnClickListener {

            override
            fun onClick(view: View?) {
                // A tap on the tab that is already selected does nothing, so the pager is not
                // reset to the same page.
                if (findViewById<TextView>(ResIds.tvVertical).isSelected()) {
                    return
                }
                findViewById<TextView>(ResIds.tvVertical).isSelected = true
                findViewById<TextView>(ResIds.tvHorizontal).isSelected = false
                findViewById<QMUIViewPager>(ResIds.viewPager).setCurrentItem(0)
            }
        })

        findViewById<TextView>(ResIds.tvHorizontal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<TextView>(ResIds.tvHorizontal).isSelected()) {
                    return
                }
                findViewById<TextView>(ResIds.tvVertical).isSelected = false
                findViewById<TextView>(ResIds.tvHorizontal).isSelected = true
                findViewById<QMUIViewPager>(ResIds.viewPager).setCurrentItem(1)
            }
        })

        setupPager()


        loadBanner(findViewById<FrameLayout>(ResIds.bannerContainer))

    }
}
