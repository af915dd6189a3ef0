/*
 * Shows the download tasks in a list with time line headers, and lets the user pause, resume or
 * clear them. onCreate wires up the toolbar, gets a DownloadTaskViewModel, builds the adapter and
 * observes viewModel.tasks(). Each emitted list goes through mapData, which turns it into (item,
 * layout) pairs, and replaceAll swaps the adapter contents. The layout id in each pair picks the
 * holder in initAdapter: a time line row for a String, or a task row that observes its own
 * MutableLiveData so progress redraws without rebuilding the list. Button taps go back to the view
 * model.
 */
package com.dravavia.wallpaper.app.view.download

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.Formatter
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.dravavia.init.adapter.MultiTypeAdapter
import com.dravavia.init.adapter.holderOf
import com.dravavia.init.adapter.multiAdapterOf
import com.dravavia.init.util.CoroutineViewModelFactory
import com.dravavia.wallpaper.R
import com.dravavia.wallpaper.app.framework.AppActivity
import com.dravavia.wallpaper.app.view.setting.ChangeSavePathActivity
import com.dravavia.wallpaper.app.viewmodel.DownloadTaskViewModel
import com.dravavia.wallpaper.model.enity.DownloadTask

class DownloadTaskActivity : AppActivity(), Toolbar.OnMenuItemClickListener {

    /**
     * Set in onCreate. The task row bindings read it when they draw state and handle taps, so it
     * must be assigned before any row is bound.
     */
    lateinit var viewModel: DownloadTaskViewModel

    private lateinit var adapter: MultiTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_task)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(this)
        viewModel = ViewModelProviders.of(this, CoroutineViewModelFactory)
            .get(DownloadTaskViewModel::class.java)
        // The adapter must exist before the RecyclerView takes it and before the observer below
        // calls replaceAll on it.
        initAdapter()
        findViewById<RecyclerView>(R.id.tasksView).run {
            layoutManager = LinearLayoutManager(this@DownloadTaskActivity)
            this.adapter = this@DownloadTaskActivity.adapter
        }
        viewModel.tasks().observe(this) {
            adapter.replaceAll(mapData(it))
        }
    }

    /**
     * Returns true for the two handled menu ids and false for any other id, which marks the click
     * as not handled here.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_change_save_path -> {
                startActivity(Intent(this, ChangeSavePathActivity::class.java))
            }
            R.id.menu_clear_all_download_task -> {
                // Clearing all records goes through a snackbar. Only pressing its action calls
                // deleteAll, and letting it time out does nothing.
                val snackbar = Snackbar.make(
                    findViewById(R.id.tasksView),
                    "确定要清除全部下载记录吗",
                    Snackbar.LENGTH_LONG
                )
                snackbar.view.setBackgroundColor(Color.WHITE)
                snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                    .setTextColor(Color.BLACK)
                snackbar.setAction("确定") {
                    viewModel.deleteAll()
                }.show()
            }
            else -> return false
        }
        return true
    }

    // Puts a time line entry before the first task and wherever the creation time changes.
    private fun mapData(list: List<MutableLiveData<DownloadTask>>): List<Pair<Any, Int>> {
        // Each pair holds the row item and the layout id that initAdapter uses to pick its holder:
        // a createTime String for time line rows, or the task's MutableLiveData for task rows.
        val data = mutableListOf<Pair<Any, Int>>()
        // Compares a task with the one before it. A header with the current task's createTime is
        // added only when both values are present and the times differ, and the task row always
        // follows.
        fun insertTimeLine(
            currentValue: MutableLiveData<DownloadTask>,
            nextValue: MutableLiveData<DownloadTask>
        ) {
            if (currentValue.value != null && nextValue.value != null) {
                if (currentValue.value!!.createTime != nextValue.value!!.createTime) {
                    data.add(
                        Pair(
                            currentValue.value!!.createTime,
                            R.layout.item_download_time_line_layout
                        )
                    )
                    data.add(Pair(currentValue, R.layout.item_download_image_layout))
                } else {
                    data.add(Pair(currentValue, R.layout.item_download_image_layout))
                }
            } else {
                data.add(Pair(currentValue, R.layout.item_download_image_layout))
            }
        }
        // For createTime values a, a, b, each ten characters or fewer, the result is [header a,
        // task0, task1, header b, task2]. Each task yields exactly one task row, and headers only
        // come before it.
        list.forEachIndexed { index, current ->
            try {
                when {
                    // The first task gets a header when its value is set. A null first value falls
                    // to the else branch and gets no header.
                    index == 0 && current.value != null -> {
                        data.add(Pair(current.value!!.createTime, R.layout.item_download_time_line_layout))
                        data.add(Pair(current, R.layout.item_download_image_layout))
                    }
                    // A createTime longer than ten characters skips the header check, so that task
                    // gets a task row with no header, even when its time differs from the previous
                    // task's.
                    current.value != null && current.value!!.createTime.length > 10 -> {
                        data.add(Pair(current, R.layout.item_download_image_layout))
                    }
                    else -> {
                        if (index != 0) {
                            if (list.get(index - 1).value != null && current.value != null) {
                                // Argument order matters: insertTimeLine labels the header with
                                // the current task's time, not the previous task's.
                                insertTimeLine(current, list[index - 1])
                            } else {
                                data.add(Pair(current, R.layout.item_download_image_layout))
                            }
                        } else {
                            data.add(Pair(current, R.layout.item_download_image_layout))
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception while mapping a task still adds its task row, so no task is dropped
                // from the list.
                data.add(Pair(current, R.layout.item_download_image_layout))
            }
        }
        return data
    }

    private fun initAdapter() {
        // multiAdapterOf builds the holder for each layout id found in the pairs. mapData only
        // emits these two ids, and any other id throws.
        adapter =
            multiAdapterOf { layoutRes, view ->
                when (layoutRes) {
                    R.layout.item_download_image_layout -> {
                        // The holder observes the item's LiveData with the activity as owner.
                        // Every change to the task redraws this row and sets its click handler
                        // again with the latest task.
                        holderOf<MutableLiveData<DownloadTask>>(view) { holder, item ->
                            holder.observe(this@DownloadTaskActivity, item, Observer { task ->
                                holder.text(R.id.filenameTextView, task.fileName)
                                holder.progress(R.id.downloadProgressBar, task.progress)
                                holder.text(R.id.progressTextView, "${task.progress}%")
                                // A finished task hides the controls and shows its contentLength,
                                // formatted as a readable size, in the status text.
                                if (task.isDone) {
                                    holder.gone(R.id.pauseButton)
                                    holder.gone(R.id.downloadProgressBar)
                                    holder.gone(R.id.progressTextView)
                                    holder.text(
                                        R.id.statusTextView, Formatter.formatFileSize(
                                            this@DownloadTaskActivity,
                                            task.contentLength
                                        )
                                    )
                                } else {
                                    // isDownloading is checked on every redraw. A running task
                                    // shows the pause icon and its progress; otherwise the play
                                    // icon shows and the progress is hidden.
                                    if (viewModel.isDownloading(task.task)) {
                                        holder.imageResource(
                                            R.id.pauseButton,
                                            R.drawable.ic_pause_black_24dp
                                        )
                                        holder.visible(R.id.pauseButton)
                                        holder.visible(R.id.downloadProgressBar)
                                        holder.visible(R.id.progressTextView)
                                        holder.text(
                                            R.id.statusTextView,
                                            "正在下载"
                                        )
                                    } else {
                                        holder.imageResource(
                                            R.id.pauseButton,
                                            R.drawable.ic_play_arrow_48px
                                        )
                                        holder.visible(R.id.pauseButton)
                                        holder.gone(R.id.downloadProgressBar)
                                        holder.gone(R.id.progressTextView)
                                        holder.text(R.id.statusTextView, "已暂停")
                                    }
                                }
                                holder.onClick(R.id.pauseButton) {
                                    // A paused task always resumes, whatever isDownloading
                                    // reports. Other states switch between pause and resume.
                                    if (task.taskState == DownloadTask.PAUSED) {
                                        viewModel.continueTask(task)
                                    } else {
                                        if (viewModel.isDownloading(task.task)) {
                                            viewModel.pauseTask(task.task)
                                        } else {
                                            viewModel.continueTask(task)
                                        }
                                    }
                                }
                            })
                        }
                    }
                    R.layout.item_download_time_line_layout -> {
                        // Header rows take the createTime String that mapData paired with this
                        // layout.
                        holderOf<String>(view) { holder, item ->
                            holder.text(R.id.timeTextView, item)
                        }
                    }
                    else -> throw IllegalArgumentException()
                }
            }
    }

}
