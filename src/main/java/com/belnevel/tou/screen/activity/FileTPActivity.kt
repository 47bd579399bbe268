/*
 * Lists document files found on external storage and lets the user filter them by type through a
 * horizontal tab row. On start it shows the files cached from the last scan. Once the storage
 * permission is granted, it walks the folder tree on a worker thread and collects files with one
 * of eight extensions. Back on the main thread it replaces both the shared cache and the tab
 * source, foundFiles, with the result. Tab taps rebuild the visible list from foundFiles by
 * extension, and tapping a row or its cast button only shows a toast that the file can't be cast.
 */
package com.belnevel.tou.screen.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belnevel.tou.screen.App
import com.belnevel.tou.screen.R
import com.belnevel.tou.screen.base.BaseActivity
import com.belnevel.tou.screen.adapter.BaseListAdapter
import com.belnevel.tou.screen.util.FileScanCache
import com.belnevel.tou.screen.util.PermissionHelper

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import java.io.File
import java.util.Locale

class FileTPActivity : BaseActivity() {

    // What the tabs filter: the cached files until the scan ends, then the scan's result. Only the
    // main thread reads or replaces it; the worker fills scannedFiles.
    private var foundFiles = ArrayList<File>(FileScanCache.getCachedFiles())
    /**
     * Written only by scanFilesRecursively on the worker thread; once the scan ends, foundFiles
     * and the list adapter are handed this same list object rather than a copy.
     */
    private val scannedFiles = ArrayList<File>()
    private lateinit var titleAdapter: TitleAdapter
    private lateinit var listAdapter: BaseQuickAdapter<File, BaseViewHolder>
    /**
     * Lower-case extensions the scan keeps; each one belongs to exactly one type tab, so every
     * scanned file appears under some tab besides 全部.
     */
    private val fileExtensions = arrayListOf("txt", "doc", "docx", "ppt", "pptx", "pdf", "xls", "xlsx")

    override fun getLayoutId(): Int {
        return R.layout.activity_file_tp
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("文件投屏")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // setupViews must run before the permission request, because a granted callback leads to
        // searchFiles, whose main-thread step uses the lateinit titleAdapter and listAdapter.
        setupViews()
        // The scan starts only in onGranted; without the permission the list keeps showing the
        // cached files.
        PermissionHelper.requestPermissions(mActivity, object :
            PermissionHelper.PermissionCallback {
            override fun onGranted() {
                searchFiles()
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        loadBanner(findViewById<FrameLayout>(R.id.banner))
    }

    private fun setupViews() {
        val titleList = ArrayList<String>()
        titleList.add("全部")
        titleList.add("DOC")
        titleList.add("PDF")
        titleList.add("PPT")
        titleList.add("TXT")
        titleList.add("XLS")
        titleAdapter = TitleAdapter(titleList, R.layout.item_file_title, titleList)
        titleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The list is rebuilt only when selectPosition returns true. Tab 0 shows
                // foundFiles as it is; the others filter it by extension, so tab 3 keeps both
                // "a.ppt" and "b.PPTX" because getFileExtension lower-cases.
                if (titleAdapter.selectPosition(position)) {
                    when (position) {
                        0 -> {
                            listAdapter.setNewInstance(foundFiles)
                        }
                        else -> {
                            // The order of titleList sets the mapping: 1 DOC is doc/docx, 2 PDF, 3
                            // PPT is ppt/pptx, 4 TXT, 5 XLS is xls/xlsx; a position outside 1 to 5
                            // yields an empty list.
                            val files = ArrayList<File>()
                            foundFiles.forEach {
                                when (position) {
                                    1 -> {
                                        if (getFileExtension(it) == "doc" || getFileExtension(it) == "docx") {
                                            files.add(it)
                                        }
                                    }
                                    2 -> {
                                        if (getFileExtension(it) == "pdf") {
                                            files.add(it)
                                        }
                                    }
                                    3 -> {
                                        if (getFileExtension(it) == "ppt" || getFileExtension(it) == "pptx") {
                                            files.add(it)
                                        }
                                    }
                                    4 -> {
                                        if (getFileExtension(it) == "txt") {
                                            files.add(it)
                                        }
                                    }
                                    5 -> {
                                        if (getFileExtension(it) == "xls" || getFileExtension(it) == "xlsx") {
                                            files.add(it)
                                        }
                                    }
                                }
                            }
                            listAdapter.setNewInstance(files)
                        }
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view_title).adapter = titleAdapter
        findViewById<RecyclerView>(R.id.recycler_view_title).layoutManager = LinearLayoutManager(
            mContext, RecyclerView.HORIZONTAL, false
        )
        findViewById<RecyclerView>(R.id.recycler_view_title).setHasFixedSize(true)


        // Starts on the cache list object itself, not on the copy held in foundFiles, so until the
        // scan ends the rows and the tab filter read the same files from separate lists.
        listAdapter = object :
            BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_file, FileScanCache.getCachedFiles()) {
            override fun convert(holder: BaseViewHolder, item: File) {
                // The icon follows the same extension groups as the tabs, and anything outside
                // them falls back to the DOC icon.
                holder.setImageResource(R.id.iv_1, if (getFileExtension(item) == "doc" || getFileExtension(item) == "docx") {
                    R.mipmap.ic_file_icon_1
                } else {
                    if (getFileExtension(item) == "pdf") {
                        R.mipmap.ic_file_icon_2
                    } else {
                        if (getFileExtension(item) == "ppt" || getFileExtension(item) == "pptx") {
                            R.mipmap.ic_file_icon_3
                        } else {
                            if (getFileExtension(item) == "txt") {
                                R.mipmap.ic_file_icon_4
                            } else {
                                if (getFileExtension(item) == "xls" || getFileExtension(item) == "xlsx") {
                                    R.mipmap.ic_file_icon_5
                                } else {
                                    R.mipmap.ic_file_icon_1
                                }
                            }
                        }
                    }
                })
                holder.setText(R.id.tv_name, item.name)
                holder.setText(R.id.tv_size, FileUtils.getSize(item))
                // Listeners are set again on every bind, and the click reads the holder's position
                // at tap time. Deleting only drops the row from the adapter's list; nothing here
                // removes the file from storage.
                holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                    removeAt(holder.adapterPosition)
                }
                holder.getView<ImageView>(R.id.iv_tp).setOnClickListener {
                    showProjectionUnsupported(item)
                }
            }
        }
        // Tapping the row and tapping the cast button both end in the same toast.
        listAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                showProjectionUnsupported(listAdapter.getItem(position))
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = listAdapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)

    }

    /**
     * Appends every matching file under folder to scannedFiles, depth first. listFiles returns null
     * for unreadable folders, and those are skipped silently.
     */
    private fun scanFilesRecursively(folder: File) {
        val files = folder.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.name.startsWith(".")) { // 忽略所有隐藏文件和文件夹
                    continue
                }
                // Hidden folders are skipped with everything below them, since the dot check runs
                // before recursing.
                if (file.isDirectory) {
                    scanFilesRecursively(file)
                } else {
                    val fileName = file.name
                    val dotIndex = fileName.lastIndexOf(".")
                    // Same dotIndex > 0 rule as getFileExtension, so names like ".pdf" or "README"
                    // are never kept, while "Plan.DOCX" gives "docx" and is kept.
                    if (dotIndex > 0) {
                        val fileExtension = fileName.substring(dotIndex + 1).lowercase(Locale.getDefault())
                        if (fileExtensions.contains(fileExtension)) {
                            scannedFiles.add(file)
                        }
                    }
                }
            }
        }
    }

    private fun searchFiles() {
        // With a non-empty cache no loading dialog appears, and the cached rows stay usable while
        // the scan runs.
        if (FileScanCache.getCachedFiles().isEmpty()) {
            showLoading("正在查找文件")
        }
        // The scan runs off the main thread, and scannedFiles is read again only inside uiThread
        // after the scan finishes.
        doAsync {
            scanFilesRecursively(App.getContext().picturesParentDir)
            uiThread {
                // Replaces the cache's contents with the scan result, which the next open of this
                // screen starts from.
                FileScanCache.getCachedFiles().clear()
                FileScanCache.getCachedFiles().addAll(scannedFiles)
                foundFiles = scannedFiles
                // The full list shows under the all tab, so no type tab stays selected over it.
                titleAdapter.selectPosition(0)
                listAdapter.setNewInstance(foundFiles)
                dismissLoading()
            }
        }
    }

    /**
     * 显示无法投屏的提示。
     */
    private fun showProjectionUnsupported(file: File) {
        ToastUtils.showShort("文件暂时无法投屏${file.absolutePath}")
    }

    /**
     * 获取文件的后缀名。
     * @param file 文件对象
     * @return 文件的后缀名，如果文件没有后缀名则返回空字符串
     */
    fun getFileExtension(file: File): String {
        val fileName = file.name
        // Everything after the last dot is the extension, lower-cased. For example, "Notes.TXT"
        // gives "txt" and "report.final.pdf" gives "pdf". Names with no dot, or whose only dot is
        // at index 0, give an empty string.
        val dotIndex = fileName.lastIndexOf(".")
        return if (dotIndex > 0) {
            fileName.substring(dotIndex + 1).lowercase(Locale.getDefault())
        } else {
            "" // 文件无后缀名
        }
    }

    /**
     * setupViews passes titleList as both data and list, and only list reaches BaseListAdapter.
     */
    class TitleAdapter(data: ArrayList<String>, layoutId: Int, list: List<String>) :
        BaseListAdapter<String, BaseViewHolder>(layoutId, list){
        override fun convert(holder: BaseViewHolder, item: String) {
            val textView = holder.getView<TextView>(R.id.tv_title)
            textView.text = item
            // Only the row at selectedPosition, kept by BaseListAdapter, gets the selected state,
            // and every other row is cleared on bind.
            textView.isSelected = selectedPosition == holder.adapterPosition
        }
    }
}
