/*
 * Shows a screen whose list holds one contact entry, a DialogMenuBean rendered by
 * DialogMenuAdapter, with the toolbar's navigation button closing the screen and the ivTest image
 * hidden. launch starts it from any Context.
 */
package com.zh.xmindeasy.ui.aty

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.zh.xmindeasy.R
import com.zh.xmindeasy.adapter.DialogMenuAdapter
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.bean.DialogMenuBean
import com.zh.xmindeasy.ui.mvvm.WorkVm

class WorkAty: BaseAty<WorkVm>() {

    private val mDataList: MutableList<DialogMenuBean> = ArrayList()

    override fun initAty() {
        titleBar?.setNavigationOnClickListener {
            finish()
        }
        // Clearing first means a second run of initAty still leaves exactly one entry instead of
        // adding a duplicate.
        mDataList.clear()
        mDataList.add(DialogMenuBean("客服电话 10000000000", 0))

        initCommonRv()
        mAdapter = DialogMenuAdapter(R.layout.item_dialog_menu, mDataList)
        rvList?.adapter = mAdapter

        // findViewById returns a non-null type here, so the layout must contain ivTest or this
        // line throws.
        val ivTest = findViewById<ImageView>(R.id.ivTest)
        ivTest.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_aty
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, WorkAty::class.java)
            context.startActivity(intent)
        }
    }
}
