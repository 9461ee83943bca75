/*
 * Shows the starred mind maps from the view model's getLikeByLocal live data as a grid, with 4
 * columns in landscape and 2 in portrait. Tapping an item's picture, title or cover opens the
 * editor, and the more icon opens a menu to delete, retitle or toggle the star. Each menu action
 * edits the adapter's list in place, refreshes it and then persists through saveAllMind. A
 * returned activity result carrying path and mindId updates the matching item's thumb the same
 * way. The activity registers with EventBus in initAty and unregisters in onDestroy.
 */
package com.zh.xmindeasy.ui.aty

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zh.xmindeasy.R
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.event.RefreshListEvent
import com.zh.xmindeasy.adapter.XmindListAdapter
import com.zh.xmindeasy.listener.ItemClickCallback
import com.zh.xmindeasy.listener.ResultCallback
import com.zh.xmindeasy.ui.mvvm.SeriesListVm
import com.zh.xmindeasy.utils.UIhelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SeriesListAty : BaseAty<SeriesListVm>() {
    override fun getLayoutId(): Int = R.layout.activity_list_aty
    /**
     * Position of the last item whose child view was tapped, or -1 before any tap.
     */
    private var curIndex = -1

    /**
     * Each call adds another observer to the live data. Every emission builds a fresh adapter over
     * the emitted list and attaches it with a new GridLayoutManager of the given column count.
     */
    private fun loadList(columns: Int = 2) {
        mViewModel.getLikeByLocal().observe(this, Observer {
            mAdapter = XmindListAdapter(
                R.layout.item_main_ex, it
            ).also { adapter ->
                adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn)
                // With this false, the ScaleIn animation plays each time an item is bound, not
                // only on its first appearance.
                adapter.isAnimationFirstOnly = false
                adapter.setOnItemChildClickListener { parent, view, position ->
                    val item = parent.getItem(position) as MindCaseBean
                    when (view.id) {
                        R.id.ivPic, R.id.tvTitle, R.id.tvCover -> {//编辑
                            MindMapEditAty.launch(
                                curAty, item, false
                            )
                        }
                        R.id.ivMore -> { //打开菜单
                            showMoreEditDialog(
                                position, item.isStar, item.title
                            )
                        }
                    }
                    // Recorded after either branch, and also for taps on any other child view that
                    // matches neither branch.
                    curIndex = position

                }
            }
            // If the layout has no rvList view, rvList becomes null and no adapter is attached.
            rvList = findViewById<RecyclerView>(R.id.rvList)?.also { rv ->
                rv.layoutManager = GridLayoutManager(this, columns)
                rv.adapter = mAdapter
            }
        })
    }

    override fun initAty() {
        bindView()
        EventBus.getDefault().register(this)
    }

    private fun bindView() {
        titleBar = findViewById<MaterialToolbar>(R.id.mainToolbar)

       titleBar?.apply {
           setTitle("收藏列表")
           setNavigationOnClickListener {
               back()
           }
        }
        findViewById<FloatingActionButton>(R.id.mainScan).apply {
            visibility = View.GONE
        }

        // The column count follows the orientation at creation, for example landscape gives
        // loadList(4).
        resources.configuration.apply {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loadList(4)
            } else {
                loadList(2)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This reads the activity's resources after super has run. Any orientation other than
        // landscape or portrait leaves the grid as it is.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadList(4)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadList(2)
        }
    }

    private fun back(){
        finish()
    }

    /**
     * 首页列表点击更多：收藏、删除、编辑标题
     */
    private fun showMoreEditDialog(index: Int, isStar: Boolean, title: String?) {
        // The menu entries depend on isStar. The callback picks the action by comparing the
        // entry's label text des with the labels tested below.
        UIhelper.showCustomDialog(curAty,
            UIhelper.getMainMenuList(isStar),
            index,
            "操作：$title", object : ItemClickCallback {
                override fun onItemClick(position: Int, des: String?, tag: String?) {
                    if (des == "删除导图") {//delete
                        // The item is read at the dialog's index and saved with the true flag
                        // before it is removed from the adapter.
                        mViewModel.saveAllMind(
                            (mAdapter?.data as MutableList<MindCaseBean>)[index], true
                        )
                        mAdapter?.removeAt(position)
                    } else if (des == "编辑标题") { //编辑
                        UIhelper.showTxtInput(
                            curAty,
                            title,
                            object : ResultCallback {
                                override fun dialogCallback(result: String?) {
                                    (mAdapter?.getItem(index) as MindCaseBean).also {
                                        // The timestamp and title change on the same object that
                                        // is stored back at index, so the redraw and the save both
                                        // see the new title.
                                        it.modified_date = System.currentTimeMillis()
                                        it.title = result
                                        (mAdapter?.data as MutableList<MindCaseBean>)[index] = it
                                        mAdapter?.notifyDataSetChanged()
                                        mViewModel.saveAllMind((mAdapter?.data as MutableList<MindCaseBean>)[index])
                                    }
                                }

                            })
                    } else if (des == "收藏导图" || des == "取消收藏") {//收藏
                        (mAdapter?.getItem(index) as MindCaseBean).also {
                            it.modified_date = System.currentTimeMillis()
                            // isStar is the value captured when the dialog opened, so the stored
                            // flag becomes its opposite.
                            it.isStar =
                                isStar.not()
                            (mAdapter?.data as MutableList<MindCaseBean>)[index] = it
                            mAdapter?.notifyDataSetChanged()
                            mViewModel.saveAllMind(
                                (mAdapter?.data as MutableList<MindCaseBean>)[index]
                            )
                        }
                    }
                }

            })

    }


    /**
     * 更新图片成功
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.also {
            val strPath = it.getStringExtra("path")
            // With no mindId extra this is 0, which matches only a bean whose mindId is 0. i
            // tracks the loop position so the updated bean is written back at its own index.
            val mindId = it.getLongExtra("mindId", 0)
            //更新
            var i = -1
            for (bean in mAdapter?.data!! as MutableList<MindCaseBean>) {
                i += 1
                if (mindId == bean.mindId) {
                    bean.modified_date = System.currentTimeMillis()
                    bean.thumb = strPath
                    (mAdapter?.data as MutableList<MindCaseBean>)[i] = bean
                    //更新到本地
                    mViewModel.saveAllMind(bean)
                    break
                }
            }
            // Runs whether or not a matching bean was found.
            mAdapter?.notifyDataSetChanged()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: RefreshListEvent) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initAty.
        EventBus.getDefault().unregister(this)
    }
}
