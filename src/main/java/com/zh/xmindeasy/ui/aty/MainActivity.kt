/*
 * Runs the home screen that lists mind maps, with a toolbar search, a navigation drawer, a
 * floating add button and a grid whose column count follows screen orientation. initAty runs the
 * setup steps in a fixed order, because the search, drawer and button setups use views that
 * bindView looks up. The list is filled by observing MainVm.getAllMind into a new
 * XmindListAdapter. Every later change (rename, star, delete, or a map returned from the editor)
 * edits the adapter's data and is then written back through saveAllMind. An EventBus subscription
 * reloads the list on request, and the registration made in initAty is undone in onDestroy.
 */
package com.zh.xmindeasy.ui.aty

import android.Manifest.permission
import android.content.Intent
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.tencent.bugly.beta.Beta
import com.zh.xmindeasy.R
import com.zh.xmindeasy.adapter.XmindListAdapter
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.bean.MindCaseBean
import com.zh.xmindeasy.event.RefreshListEvent
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.listener.ItemClickCallback
import com.zh.xmindeasy.listener.ResultCallback
import com.zh.xmindeasy.ui.mvvm.MainVm
import com.zh.xmindeasy.utils.GetMacUtil
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.UIhelper
import com.zh.xmindeasy.utils.UIhelper.clickFilter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher reads this annotation to generate startReadDevWithPermissionCheck and the
 * two-argument onRequestPermissionsResult used below.
 */
@RuntimePermissions
class MainActivity : BaseAty<MainVm>() {
    private lateinit var addFab: FloatingActionButton
    private var animView: LottieAnimationView? = null
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navDrawerLayout: NavigationView
    /**
     * Toolbar menu item whose action view is searchView; onKeyDown checks whether it is expanded,
     * so Back closes the search before anything else.
     */
    private lateinit var searchMenu: MenuItem
    private lateinit var searchView: SearchView

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Registers for events first so that refresh requests are received from now on. bindView must
     * run before the three set…Act calls, because they read lateinit views; reading one before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    override fun initAty() {
        EventBus.getDefault().register(this)
        bindView()
        setDrawerAct()
        setSearchAct()
        setFabAct()
        startReadDevWithPermissionCheck()
    }

    private fun bindView() {
        titleBar = findViewById(R.id.mainToolbar)
        drawerLayout = findViewById(R.id.drawerLayout)
        navDrawerLayout = findViewById(R.id.nav)
        addFab = findViewById(R.id.mainFab)
        // titleBar's menu must already contain mainSearchMenu, and the !! throws if titleBar is
        // null.
        searchMenu = titleBar?.menu!!.findItem(R.id.mainSearchMenu)
        searchView = searchMenu.actionView as SearchView
        val tvVersion: TextView = navDrawerLayout.getHeaderView(0).findViewById(R.id.tvVersion)
        val strTip = "正式版"
        // Builds the label as prefix + "v" + version name + "." + version code; for example, name
        // 1.2 and code 5 give "…v1.2.5".
        tvVersion.text = strTip + "v" + UIhelper.getVersionName() + "." + UIhelper.getVersionCode()

        // The code is stored under DATA_LAST_VERSION.
        val versionCode = UIhelper.getVersionCode()
        MMKVUtil.addStr(AppConfig.DATA_LAST_VERSION, versionCode)
        animView = navDrawerLayout.getHeaderView(0).findViewById(R.id.anim)
        val tvAccount = navDrawerLayout.getHeaderView(0).findViewById<TextView>(R.id.tvAccount)
        val strAcc = MMKVUtil.getStr(AppConfig.DATA_USER_PHONE)
        // The account line is replaced only when a stored phone value exists; otherwise the header
        // keeps its layout text.
        if (!strAcc.isNullOrEmpty()) {
            tvAccount.text = UIhelper.getAppName(packageManager) + " " + strAcc
        }
        rvList = findViewById(R.id.rvList)
        refreshRoot = findViewById(R.id.refreshRoot)
        // Landscape gets 4 columns; every other orientation, including undefined, gets 2.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadList(4)
        } else {
            loadList(2)
        }
    }

    /**
     * Restyles the internal parts of the AppCompat SearchView, found by their ids, and filters the
     * list live as the text changes.
     */
    private fun setSearchAct() {
        val searchEditFrame = searchView.findViewById<LinearLayout>(R.id.search_edit_frame)
        val searchEditFrameParams = searchEditFrame.layoutParams as LinearLayout.LayoutParams
        searchEditFrameParams.leftMargin = 0
        val searchCloseIcon = searchView.findViewById<ImageView>(R.id.search_close_btn)
        val searchViewIcon = searchView.findViewById<ImageView>(R.id.search_mag_icon)
        searchCloseIcon.setImageResource(R.mipmap.ic_register_pwd)
        searchViewIcon.setImageResource(R.mipmap.ic_register_phone)
        val go = searchView.findViewById<ImageView>(R.id.search_button)
        go.setImageResource(R.drawable.ic_edit_black_24dp)
        searchView.queryHint = getString(R.string.tip_search)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning true marks submit as handled, so pressing the search key does nothing
                // further; filtering has already happened on each change.
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                // If no adapter has been built yet, the query is ignored. The cast relies on
                // loadList always installing an XmindListAdapter.
                mAdapter?.let { (it as XmindListAdapter).filtering(query) }
                return true
            }
        })
    }

    private fun setFabAct() {
        addFab.clickFilter {
            // Falls back to 0 when the adapter or its data is missing.
            val mindId = mAdapter?.data?.size?.toLong() ?: 0L
            val date = System.currentTimeMillis()
            val title = UIhelper.getString(R.string.def_file)
            // Uses the larger of the stored DATA_MIND_ID (which defaults to the list size) and the
            // list size, then adds 2. For example, stored 7 with 3 items gives id 9; nothing
            // stored with 3 items gives 3 + 2 = 5.
            var lastMindId = MMKVUtil.getLong(AppConfig.DATA_MIND_ID, mindId)!!
            if (lastMindId < mindId) {
                lastMindId = mindId
            }
            GlobalCode.printLog("mindId=$lastMindId")
            val newMind = MindCaseBean(
                lastMindId + 2,
                date, date, null, title, UIhelper.getFirstChar(), null, 1, null, false, null, 0
            )
            // Passes true here, whereas taps on existing items pass false.
            MindMapEditAty.launch(curAty, newMind, true)
        }
        // Runs once during setup, not on each button click.
        mViewModel.launchQuiet {
            UIhelper.copyTestImageToLocalIfNeed()
        }
    }

    private fun setDrawerAct() {
        // Each drawer entry opens a screen or runs an action, then the same fade transition is
        // applied and the drawer closes. Returning true marks the item as selected.
        navDrawerLayout.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.drawerEditorMenu -> {
                    PolicyAty.launch(curAty, PolicyAty.TYPE_USER)
                }
                R.id.drawerStarredMenu -> {
                    UIhelper.switch2Aty(curAty, SeriesListAty::class.java)
                }
                R.id.drawerSettingMenu -> {
                    UIhelper.switch2Aty(
                        curAty,
                        com.simplemobiletools.clock.activities.MainActivity::class.java
                    )
                }
                R.id.drawerUserMenu -> {
                    PolicyAty.launch(curAty, PolicyAty.TYPE_PER)
                }
                R.id.drawerLoginOutMenu -> {
                    // Logout happens only after the user confirms. finish() removes this screen so
                    // Back cannot return to it from the login screen.
                    UIhelper.showTip(curAty, "确定要退出当前账号吗?", Runnable {
                        mViewModel.loginOut()
                        UIhelper.switch2Aty(curAty, LoginAty::class.java, true)
                        finish()
                    })
                }
                R.id.drawerUpdateMenu -> {
                    // Starts Bugly's upgrade check.
                    Beta.checkUpgrade()
                }
            }
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        // The toolbar navigation icon opens the drawer from the start edge.
        titleBar?.setNavigationOnClickListener {
            GetMacUtil.getFormatMac()

            drawerLayout.openDrawer(GravityCompat.START)
            if (animView != null) {

            }
        }
    }

    /**
     * index is the adapter position of the tapped item, and isStar decides which menu entries
     * UIhelper.getMainMenuList returns. The callback compares the chosen entry's exact text
     * against the cases below, so an entry whose text matches none of them does nothing.
     */
    fun showMoreEditDialog(index: Int, isStar: Boolean, title: String?) {
        val list = UIhelper.getMainMenuList(isStar)
        UIhelper.showCustomDialog(curAty, list, index, "操作：$title",
            object : ItemClickCallback {
                override fun onItemClick(position: Int, des: String?, tag: String?) {
                    // The item is read at click time; the cast throws if there is no adapter.
                    val item = mAdapter?.getItem(index) as MindCaseBean
                    when (des) {
                        "删除导图" -> {
                            mAdapter?.removeAt(position)
                            // Deletion passes null with the mindId, while the other branches pass
                            // the whole list.
                            mViewModel.saveAllMind(null, item.mindId)
                        }
                        "编辑标题" -> {
                            UIhelper.showTxtInput(
                                curAty,
                                title,
                                object : ResultCallback {
                                    override fun dialogCallback(result: String?) {
                                        // The item is read again inside the rename callback,
                                        // because that callback runs later, after the text dialog
                                        // closes.
                                        val item = mAdapter?.getItem(index) as MindCaseBean
                                        item.modified_date = System.currentTimeMillis()
                                        item.title = result
                                        (mAdapter?.data as MutableList<MindCaseBean>)[index] = item
                                        mAdapter?.notifyDataSetChanged()
                                        mViewModel.saveAllMind((mAdapter as XmindListAdapter).allMinds)
                                    }
                                })
                        }
                        "收藏导图", "取消收藏" -> {
                            item.modified_date = System.currentTimeMillis()
                            // The new value is the opposite of isStar as captured when the dialog
                            // opened, not of the item's current field.
                            item.isStar = !isStar
                            (mAdapter?.data as MutableList<MindCaseBean>)[index] = item
                            mAdapter?.notifyDataSetChanged()
                            mViewModel.saveAllMind((mAdapter as XmindListAdapter).allMinds)
                        }
                    }
                }
            })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Unlike bindView, an orientation that is neither landscape nor portrait leaves the grid
        // unchanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadList(4)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadList(2)
        }
    }

    /**
     * initCommonRv receives the column count and a Runnable. The Runnable observes getAllMind with
     * this activity as the lifecycle owner. Each time the data is emitted, a new adapter is built,
     * installed and followed by loadComplete. Each call also adds another scroll listener.
     */
    private fun loadList(columns: Int = 2) {
        initCommonRv(Runnable {
            mViewModel.getAllMind().observe(this, Observer {
                mAdapter = XmindListAdapter(R.layout.item_main_ex, it).apply {
                    setOnItemChildClickListener { adapter, view, position ->
                        val item = adapter.getItem(position) as MindCaseBean
                        when (view.id) {
                            // Taps on the picture, title or cover open the editor; the more icon
                            // opens the action dialog.
                            R.id.ivPic, R.id.tvTitle, R.id.tvCover -> {
                                MindMapEditAty.launch(curAty, item, false)
                            }
                            R.id.ivMore -> {
                                showMoreEditDialog(position, item.isStar, item.title)
                            }
                        }
                    }
                    setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn)
                    // The scale-in animation plays every time an item is bound, not only on first
                    // display.
                    isAnimationFirstOnly = false
                }
                rvList?.adapter = mAdapter
                loadComplete()
            })
        }, columns)

        // Hide the add button while scrolling down, show it again while scrolling up
        rvList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // A dy of 0 leaves the button as it is.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                when {
                    dy > 0 -> {
                        addFab.hide()
                    }
                    dy < 0 -> {
                        addFab.show()
                    }

                }
            }
        })
        // Starts the refresh indicator after a 500 ms delay.
        refreshRoot?.autoRefresh(500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CODE_SUC carries an updated thumbnail path for one mindId. CODE_CREATE_MIND carries a
        // new serialized MindCaseBean to append. Any other result is ignored.
        if (resultCode == AppConfig.CODE_SUC) {
            if (data == null) return
            try {
                val strPath = data.getStringExtra("path")
                // Defaults to 0 when absent. If no item matches, the data stays unchanged but is
                // still notified and saved.
                val mindId = data.getLongExtra("mindId", 0L)
                var i = -1
                // The !! and the casts throw when there is no adapter; the catch only prints the
                // exception.
                for (bean in mAdapter?.data!! as MutableList<MindCaseBean>) {
                    i++
                    if (mindId == bean.mindId) {
                        bean.modified_date = System.currentTimeMillis()
                        bean.thumb = strPath
                        (mAdapter?.data as MutableList<MindCaseBean>)[i] = bean
                        break
                    }
                }
                mAdapter?.notifyDataSetChanged()
                mViewModel.saveAllMind((mAdapter as XmindListAdapter).allMinds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                if (resultCode == AppConfig.CODE_CREATE_MIND && data != null) {
                    val newMind: MindCaseBean =
                        data.getSerializableExtra("new") as MindCaseBean
                    (mAdapter as XmindListAdapter).addData(newMind)
                    mViewModel.saveAllMind((mAdapter as XmindListAdapter).allMinds)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Delivered on the main thread; an event whose isRefresh is false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: RefreshListEvent) {
        if (event.isRefresh) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loadList(4)
            } else {
                loadList(2)
            }
        }
    }

    /**
     * The generated helper calls this only once both permissions are granted.
     */
    @NeedsPermission(
        permission.WRITE_EXTERNAL_STORAGE,
        permission.READ_PHONE_STATE
    )
    fun startReadDev() {

    }

    @OnShowRationale(permission.WRITE_EXTERNAL_STORAGE)
    fun onDeclarePermission(request: PermissionRequest) {

    }

    @OnPermissionDenied(permission.WRITE_EXTERNAL_STORAGE)
    fun onStoragePermissionDenied() {

    }

    @OnNeverAskAgain(permission.WRITE_EXTERNAL_STORAGE)
    fun onPermissionAskAgain() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the PermissionsDispatcher extension, which calls the annotated
        // methods above.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back works in priority order: collapse the search, else close the drawer, else move the
        // task to the background instead of finishing this activity. Other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchMenu.isActionViewExpanded) {
                searchMenu.collapseActionView()
            } else {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    moveTaskToBack(true)
                }
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Elapsed time since the stored DATA_USED_TIME. If nothing is stored, the default 0 makes
        // this the full epoch time, which forces a refresh.
        val timeLeft = System.currentTimeMillis() - MMKVUtil.getLong(AppConfig.DATA_USED_TIME, 0L)!!
        GlobalCode.printLog("time.." + (timeLeft))
        val sleepTime = 5
        // Refreshes the token after more than 5 minutes (5 × 1000 × 60 = 300000 ms); for example,
        // a gap of 300001 ms triggers it, and exactly 300000 does not.
        if (System.currentTimeMillis() - MMKVUtil.getLong(AppConfig.DATA_USED_TIME, 0L)!! > sleepTime * 1000 * 60) {
            mViewModel.refreshToken()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initAty.
        EventBus.getDefault().unregister(this)
    }
}
