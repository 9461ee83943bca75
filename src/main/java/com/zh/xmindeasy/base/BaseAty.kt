/*
 * Base activity that ties a screen to a view model of its generic type and turns that view model's
 * loadState values into loading, success, failure and list-refresh UI. onCreate runs a fixed
 * order: orientation, registration with ActivityStackUtil, view-model creation and observation,
 * layout, status bar, then the subclass's initAty. The GLoading holder is built lazily the first
 * time any show method runs. For list screens, initCommonRv wires rvList and refreshRoot, whose
 * listeners reset mCurPage and rerun the caller's load, and loadComplete later closes the refresh
 * and may show the empty view.
 */
package com.zh.xmindeasy.base

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.xmindeasy.R
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.LoadState
import com.zh.xmindeasy.utils.ActivityStackUtil
import com.zh.xmindeasy.utils.UIhelper
import com.zh.xmindeasy.widget.loading.GLoading
import com.zh.xmindeasy.widget.loading.LoadProgressAdapter
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.cancel

abstract class BaseAty<VM : BaseVM> : AppCompatActivity() {

    abstract fun getLayoutId(): Int
    abstract fun initAty()

    protected open fun createViewModel() {
        // Reads the type argument from the superclass declaration, e.g. class MainAty :
        // BaseAty<MainVM>() gives MainVM; if that argument is not a plain class, such as a type
        // variable, BaseVM itself is created.
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            @Suppress("UNCHECKED_CAST")
            var tClass: Class<VM> =
                type.actualTypeArguments[0] as? Class<VM> ?: BaseVM::class.java as Class<VM>
            // ViewModelProvider(this) scopes the view model to this activity, so the same instance
            // comes back after a configuration change.
            mViewModel = ViewModelProvider(this).get(tClass)
        }
        // Observed with the activity as owner; mViewModel must already be set at this point, which
        // only the parameterized branch above does.
        mViewModel.loadState.observe(this, Observer {
            when (it) {
                is LoadState.LoadSuc -> {
                    showLoadSuc()
                }
                is LoadState.LoadFail -> {
                    showLoadErr(it.msg)
                }
                is LoadState.Loading -> {
                    showLoading()
                }
                is LoadState.LoadRefresh -> {
                    // LoadRefresh only ends the pull-to-refresh and load-more animations through
                    // loadComplete; it does not change the GLoading state view.
                    loadComplete(it.msg)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops coroutines launched in the view model's scope once this screen is gone; a view
        // model kept for the recreated screen keeps its scope.
        if (!isChangingConfigurations) {
            mViewModel.viewModelScope.cancel()
        }
        ActivityStackUtil.del(weakRefActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate and before any layout is set.
        setScreen(false)
        super.onCreate(savedInstanceState)
        weakRefActivity = this
        // The same reference is passed to ActivityStackUtil.del in onDestroy.
        ActivityStackUtil.add(weakRefActivity)
        // Created before setContentView, so loadState is already observed when initAty starts any
        // load.
        createViewModel()
        setContentView(getLayoutId())
        // Must follow setContentView, since it looks up R.id.mainToolbar in the inflated layout.
        initImmersionBar()
        initAty()
    }

    /**
     * Page index for list loads; 0 is the first page, reset on pull-to-refresh and checked by
     * loadComplete before showing the empty view.
     */
    protected var mCurPage = 0
    private var mLoading: GLoading.Holder? = null
    var mAdapter: BaseQuickAdapter<*, *>? = null
    protected var titleBar: MaterialToolbar? = null
    protected var refreshRoot: SmartRefreshLayout? = null
    var rvList: RecyclerView? = null

    // Both branches lock the screen to landscape
    open fun setScreen(land: Boolean) {
        if (land) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private lateinit var weakRefActivity: Activity
    lateinit var mViewModel: VM
        protected set

    open fun initImmersionBar() {
        titleBar = findViewById(R.id.mainToolbar)

        ImmersionBar.with(this)
            .statusBarColor(R.color.cGrey)
            .statusBarDarkFont(true)
            .titleBar(titleBar)
            .navigationBarColor(R.color.cBlack)
            .init()
    }

    /**
     * Builds the holder once per screen; if setup throws, the error is only printed and mLoading
     * stays null, so every later mLoading?. call does nothing.
     */
    open fun initLoadingStatusViewIfNeed() {
        try {
            if (mLoading == null) {
                GLoading.initDefault(LoadProgressAdapter())
                mLoading = GLoading.getDefault().wrap(this)
                    .withRetry { onLoadRetry() }
                    .withCancel { onLoadCancel() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun onLoadRetry() {
        //implement by subclasses
    }

    open fun onLoadCancel() {
        //show Content view directly
        initLoadingStatusViewIfNeed()
        mLoading?.showLoadSuccess()
    }

    open fun showLoading() {
        initLoadingStatusViewIfNeed()
        mLoading?.showLoading()
    }

    open fun showLoadSuc() {
        initLoadingStatusViewIfNeed()
        mLoading?.showLoadSuccess()
    }

    open fun showLoadErr(str: String) {
        initLoadingStatusViewIfNeed()
        // The message is attached before showLoadFailed so the failed view can read it, and is
        // logged together with the holder's stored data.
        mLoading?.withData(str)
        mLoading?.showLoadFailed()
        GlobalCode.printLog("${str} ${mLoading?.data}")
    }

    open fun showEmpty() {
        initLoadingStatusViewIfNeed()
        mLoading?.showEmpty()
    }

    open fun loadComplete(str: String? = null) {
        // Does nothing on screens that never assigned refreshRoot.
        refreshRoot?.let { refreshRoot ->
            GlobalCode.printLog("loadComplete>>")
            refreshRoot.finishRefresh()
            refreshRoot.finishLoadMore()
            val size = mAdapter?.data?.size
            // Example: a refresh that returns no rows leaves size 0 with mCurPage 0, so the list
            // is reset and the empty view shown; a null adapter skips this block.
            if (size != null && size == 0) {
                if (mCurPage == 0) {
                    mAdapter?.setList(arrayListOf())
                    addEmptyView()
                }
                if (mAdapter?.data!!.size > 0) {
                    this.refreshRoot?.finishLoadMoreWithNoMoreData()
                }
            }
        }
    }

    /**
     * Exposes this screen as an AppCompatActivity for use as a Context in initCommonRv.
     */
    val curAty: AppCompatActivity
        get() = this

    open fun addEmptyView() {
        refreshRoot?.setEnableLoadMore(false)
        // rvList is passed only for layout parameters; with attachToRoot false the adapter, not
        // the inflater, places the view.
        val emptyView: View = layoutInflater.inflate(R.layout.empty_view, rvList, false)
        // Tapping the empty view starts a refresh, which runs the listener set in initCommonRv.
        emptyView.setOnClickListener { refreshRoot?.autoRefresh() }
        mAdapter?.setEmptyView(emptyView)
    }

    /**
     * refreshRoot must be assigned before this call, or the refresh header, footer and listeners
     * are skipped; num is the grid span count, so the default 1 gives a single column.
     */
    protected fun initCommonRv(
        runnable: Runnable? = null,
        num: Int = 1
    ) {
        rvList = findViewById(R.id.rvList)
        rvList?.let {
            it.layoutManager = GridLayoutManager(curAty, num)
        }
        refreshRoot?.let { refreshRoot ->
            val header: ClassicsHeader = ClassicsHeader(curAty)
            header.setPrimaryColor(UIhelper.getColor(R.color.cGrey))
            header.setAccentColor(UIhelper.getColor(R.color.cBlack))
            refreshRoot.setRefreshHeader(header)
            refreshRoot.setRefreshFooter(ClassicsFooter(curAty))
            refreshRoot.setEnableLoadMore(false)
            refreshRoot.setEnableHeaderTranslationContent(true)
            refreshRoot.setEnableFooterFollowWhenNoMoreData(true)
            refreshRoot.setEnableScrollContentWhenRefreshed(true)
            refreshRoot.setPrimaryColorsId(R.color.cWhite)
            // A refresh clears the no-more-data flag, returns to page 0, reruns the caller's load
            // and turns load-more off again after it.
            refreshRoot.setOnRefreshListener {
                this@BaseAty.refreshRoot?.resetNoMoreData()
                mCurPage = 0
                runnable?.run()
                this@BaseAty.refreshRoot?.setEnableLoadMore(false)

            }
            // Load-more reruns the same runnable without touching mCurPage.
            refreshRoot.setOnLoadMoreListener {
                runnable?.run()
            }
        }
    }
}
