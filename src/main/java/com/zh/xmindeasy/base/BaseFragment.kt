/*
 * Base fragment that inflates the subclass layout, creates a view model of its generic type once
 * the view exists, and maps the view model's loadState to a GLoading holder. The order
 * onCreateView, then onViewCreated with createViewModel, then initView means subclasses can use
 * mViewModel from initView on. The holder is built lazily by the first show method and wraps the
 * activity returned by ActivityStackUtil.getCurAty() rather than this fragment's view.
 */
package com.zh.xmindeasy.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.http.LoadState
import com.zh.xmindeasy.utils.ActivityStackUtil
import com.zh.xmindeasy.widget.loading.GLoading
import com.zh.xmindeasy.widget.loading.LoadProgressAdapter
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.cancel

abstract class BaseFragment<VM : BaseVM> : Fragment() {
    protected lateinit var mViewModel: VM
    protected var mRootView: View? = null
    protected var mLoading: GLoading.Holder? = null

    abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreate because observing uses viewLifecycleOwner, which
        // exists only once the view is created.
        createViewModel()
        initView(savedInstanceState)
    }

    open fun initView(savedInstanceState: Bundle?) {}
    private fun createViewModel() {
        // Same type lookup as BaseAty: the first type argument of the superclass, or BaseVM when
        // it is not a plain class.
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            @Suppress("UNCHECKED_CAST")
            var tClass: Class<VM> = type.actualTypeArguments[0] as? Class<VM>
                ?: BaseVM::class.java as Class<VM>
            // Scoped to the fragment itself, so it is not shared with the host activity or sibling
            // fragments.
            mViewModel = ViewModelProvider(this).get(tClass)
        }
        // Observes with the fragment's view as owner, so a recreated view does not add a second
        // observer. LoadRefresh states are not handled here.
        mViewModel.loadState.observe(viewLifecycleOwner, Observer {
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
                else -> {}
            }
        })
    }


    protected fun getMyContext():Context{
        // Throws if the fragment is not attached to an activity.
        return activity!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null activity counts as not changing configuration, so the scope is cancelled then.
        if (activity?.isChangingConfigurations != true) {
            mViewModel.viewModelScope.cancel()
        }
    }

    open fun initLoadingStatusViewIfNeed() {
            // Unlike BaseAty, setup failures are not caught here and reach the caller.
            if (mLoading == null) {
                GLoading.initDefault(LoadProgressAdapter())
                mLoading = GLoading.getDefault().wrap(ActivityStackUtil.getCurAty())
                    .withRetry { onLoadRetry() }
                    .withCancel { onLoadCancel() }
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
        GlobalCode.printLog("load_ing")
    }

    open fun showLoadSuc() {
        initLoadingStatusViewIfNeed()
        mLoading?.showLoadSuccess()
        GlobalCode.printLog("load_suc")
    }

    open fun showLoadErr(str: String) {
        initLoadingStatusViewIfNeed()
        mLoading?.showLoadFailed()
    }

    open fun showEmpty() {
        initLoadingStatusViewIfNeed()
        mLoading?.showEmpty()
    }

}
