/*
 * Collects app-wide helpers in one singleton object: starting activities, reading app and version
 * info from the package manager, resource lookups, dialogs built with SYDialog or AlertDialog, a
 * per-view click throttle, settings shortcuts and saving bitmaps under DCIM. Helpers without a
 * Context parameter go through getContext, which returns XEApp.context, so that context must be
 * set before they run. Bitmap saving branches on API level: from Q it inserts a MediaStore row and
 * writes through that row's output stream; below Q it writes a file under external storage, then
 * registers it with the media store and the media scanner. The click throttle keeps its state in
 * two view tags: clickFilter stores the delay, and clickEnable reads and updates the last click
 * time.
 */
package com.zh.xmindeasy.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vachel.editor.PictureEditor
import com.vachel.editor.util.Utils
import com.zh.xmindeasy.R
import com.zh.xmindeasy.adapter.DialogMenuAdapter
import com.zh.xmindeasy.bean.DialogMenuBean
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.global.XEApp
import com.zh.xmindeasy.listener.ItemClickCallback
import com.zh.xmindeasy.listener.ResultCallback
import com.zh.xmindeasy.widget.sydialoglib.IDialog
import com.zh.xmindeasy.widget.sydialoglib.SYDialog

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UIhelper {
    /**
     * 在主线程中跳转到指定的Activity
     */
    @JvmStatic
    fun switch2Aty(activity: Activity, cls: Class<*>?, isClearAll: Boolean = false) {
        // launch returns at once, and the intent is built and started later on the main
        // dispatcher, so callers on any thread can use this method.
        try {
            GlobalScope.launch(Dispatchers.Main) {
                val intent = Intent(activity, cls)
                if (isClearAll) {
                    // Assigning flags replaces any earlier flags rather than adding to them.
                    // CLEAR_TASK only takes effect together with NEW_TASK.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the argument is statically an Activity, Kotlin picks the more specific Activity
     * overload above, and this one handles every other Context.
     */
    @JvmStatic
    fun switch2Aty(activity: Context, cls: Class<*>?, isClearAll: Boolean = false) {
        try {
            // Same as the Activity overload, but it accepts any Context; outside an activity the
            // start needs NEW_TASK.
            GlobalScope.launch(Dispatchers.Main) {
                val intent = Intent(activity, cls)
                if (isClearAll) {
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // addFlags ORs into the existing flags, so with isClearAll the result stays
                // CLEAR_TASK | NEW_TASK, and without it NEW_TASK alone is added.
                if (activity !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获得当先第一个字母
     */
    @JvmStatic
    fun getFirstChar(): String {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and maps to A through G, so a
        // Wednesday (4) gives "D". The GMT+8 zone set above decides which day it is, whatever the
        // device zone. The else branch is only a fallback.
        return when (calendar[Calendar.DAY_OF_WEEK].toString()) {
            "1" -> "A"
            "2" -> "B"
            "3" -> "C"
            "4" -> "D"
            "5" -> "E"
            "6" -> "F"
            "7" -> "G"
            else -> "A"
        }
    }

    /**
     * 获取创建日期
     */
    @JvmStatic
    fun getCreateDate(parttern: String = "yyyyMMdd"): String {
        // Uses the device's default locale and time zone. The default pattern gives eight digits:
        // year, month, day.
        return SimpleDateFormat(parttern).format(Date())
    }

    @JvmStatic
    fun getContext(): Context {
        // Every helper here without a Context parameter reaches the app through this call.
        return XEApp.context
    }

    @JvmStatic
    fun getVersionName(): String {
        val pm = getContext().packageManager
        // The "1.0.0" default is returned only when the lookup throws NameNotFoundException.
        var result = "1.0.0"
        try {
            val pi = pm.getPackageInfo(getContext().packageName, 0)
            result = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun getVersionCode(): String {
        val pm = getContext().packageManager
        var result = "1.0.0"
        try {
            val pi = pm.getPackageInfo(getContext().packageName, 0)
            // versionCode is deprecated from P. longVersionCode also carries the major version in
            // its high 32 bits, so on P and later the string can differ from the old int value.
            result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                pi.versionCode.toString()
            } else {
                pi.longVersionCode.toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun getPackageName(): String {
        val pm = getContext().packageManager
        // No catch here, so a NameNotFoundException reaches the caller. For the app's own package,
        // the result equals getContext().packageName.
        val pi = pm.getPackageInfo(getContext().packageName, 0)
        return pi.packageName
    }

    @JvmStatic
    fun switch2SettingInfo() {
        val intent = Intent()
        // NEW_TASK is added because the start uses getContext() rather than a known activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= 9) {
            // The details page for this app is addressed by a "package:<name>" URI built with
            // Uri.fromParts.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", getPackageName(), null)
        } else {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName(
                "com.android.settings", "com.android.setting.InstalledAppDetails"
            )
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName())
        }
        getContext().startActivity(intent)
    }

    @JvmStatic
    fun getResource(): Resources {
        return getContext().resources
    }

    @JvmStatic
    fun getString(resId: Int): String {
        return getResource().getString(resId)
    }

    @JvmStatic
    fun getString(id: Int, vararg formatArgs: Any?): String {
        // formatArgs are spread into Resources.getString, which formats them with String.format
        // rules against the resource text.
        return getResource().getString(id, *formatArgs)
    }

    @JvmStatic
    fun getColor(colorId: Int): Int {
        return ContextCompat.getColor(getContext(), colorId)
    }

    @JvmStatic
    fun getFloatStr(data: Float): String {
        // Formats with the default locale and two decimals: 3.14159f gives "3.14", or "3,14" where
        // the locale uses a decimal comma.
        return String.format("%.2f", data)
    }

    /**
     * Maps a package name to its label. Entries are never removed, and getAppName always asks for
     * this app's own package, so the map holds at most one entry.
     */
    private val APP_NAME_CACHE: MutableMap<String, String> = LinkedHashMap<String, String>()


    /**
     * The first call loads the label through pm and stores it. Later calls return the cached label
     * without loading it again.
     */
    fun getAppName(pm: PackageManager): String {
        val pi = pm.getPackageInfo(getContext().packageName, 0)
        if (APP_NAME_CACHE.containsKey(pi.packageName)) {
            return APP_NAME_CACHE[pi.packageName] + ""
        }
        val appName = pi.applicationInfo.loadLabel(pm).toString()
        APP_NAME_CACHE[pi.packageName] = appName
        return appName
    }


    /**
     * 上一次点击的时间
     */
    private fun <T : View> T.getTriggerLastTime(): Long {
        // Returns 0 when no click has been recorded yet. The current time minus 0 exceeds any
        // delay, so the first click always passes.
        return if (getTag(R.id.triggerLastTimeKey) != null) {
            getTag(R.id.triggerLastTimeKey) as Long
        } else {
            0
        }
    }

    private fun <T : View> T.setTriggerLastTime(triggerLastTime: Long) {
        setTag(R.id.triggerLastTimeKey, triggerLastTime)
    }

    /**
     * 频率间隔
     */
    private fun <T : View> T.getTriggerDelay(): Long {
        // Returns -1 when clickFilter never stored a delay. A time difference is normally at least
        // 0, which is never below -1, so such a view is not throttled.
        return if (getTag(R.id.triggerDelayKey) != null) {
            getTag(R.id.triggerDelayKey) as Long
        } else {
            -1
        }
    }

    private fun <T : View> T.setTriggerDelay(triggerDelay: Long) {
        setTag(R.id.triggerDelayKey, triggerDelay)
    }

    /**
     * Worked example with delay 500: a click at t=1000 (last 0) passes; at 1300 the gap is 300, so
     * it is blocked; at 1700 the gap from 1300 is 400, so it is blocked again.
     */
    internal fun <T : View> T.clickEnable(): Boolean {
        var flag: Boolean
        val currentClickTime = System.currentTimeMillis()
        flag = currentClickTime - getTriggerLastTime() >= getTriggerDelay()
        // The time is stored even for rejected clicks, so a steady stream of rapid taps keeps the
        // view blocked until a gap of at least the delay occurs.
        setTriggerLastTime(currentClickTime)
        return flag
    }

    /**
     * 扩展函数
     * 带频率过滤的点击事件：距上一次点击不足delay毫秒的点击不会执行block
     * block是以当前View为接收者、无参无返回值的函数
     */
    fun <T : View> T.clickFilter(delay: Long = 500, block: T.() -> Unit) {
        //设置点击频率过滤时间
        setTriggerDelay(delay)
        // setOnClickListener replaces any earlier listener on the view. The delay tag is stored
        // first so it is in place before the first click, and block runs with the view as
        // receiver.
        this.setOnClickListener {
            if (clickEnable()) {
                block()
            }
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param etInput 预判断的EditText
     */
    @JvmStatic
    fun hideKeyboard(context: Context, etInput: EditText?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // isActive is checked first, and etInput only supplies the window token from which the
        // keyboard is hidden.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(etInput?.windowToken, 0)
        }
    }

    @JvmStatic
    fun getPieFileName(filePath: String?): String {
        return if (filePath != null) {
            // lastIndexOf gives -1 when there is no slash, so the +1 makes substring start at 0
            // and the whole string is returned: "/a/b/map.xmind" gives "map.xmind", "map" stays
            // "map", and a trailing slash gives "".
            filePath.substring(filePath.lastIndexOf("/") + 1)
        } else {
            ""
        }
    }


    /**
     * 显示文本输入对话框
     */
    @JvmStatic
    fun showTxtInput(
        context: Context,
        content: String?,
        callback: ResultCallback?,
        canEmpty: Boolean = true,
        title: String? = null
    ) {
        // The dialog can be dismissed with back or by touching outside. The build listener wires
        // the views inflated from dialog_input before show() displays it.
        SYDialog.Builder(context).setDialogView(R.layout.dialog_input).setWindowBackgroundP(0.8f)
            .setScreenWidthP(0.8f).setCancelableOutSide(true).setAnimStyle(0).setCancelable(true)
            .setBuildChildListener(object : IDialog.OnBuildListener {
                override fun onBuildChildView(dialog: IDialog, view: View, layoutRes: Int) {
                    val tvDone = view.findViewById<TextView>(R.id.tvDialogDone)
                    val tvCancel = view.findViewById<TextView>(R.id.tvDialogCancel)
                    val etInput = view.findViewById<EditText>(R.id.etDialog)
                    val tvTitle = view.findViewById<TextView>(R.id.tvDialogTitle)
                    tvDone.setOnClickListener {
                        // With canEmpty false, tapping Done on empty text only shows a toast, and
                        // the dialog stays open.
                        if (!canEmpty && TextUtils.isEmpty(etInput!!.text.toString())) {
                            ToastUtil.showToast("请你填写描述内容!")
                            return@setOnClickListener
                        }
                        // The dialog closes before the callback gets the text. A null callback
                        // just closes it, and Cancel never calls the callback.
                        dialog.dismiss()
                        callback?.dialogCallback(etInput!!.text.toString())
                    }
                    tvCancel.setOnClickListener {
                        dialog.dismiss()
                    }
                    // A null title keeps whatever title text the layout defines.
                    if (title != null) {
                        GlobalCode.printLog("null>>for set?")
                        tvTitle.setText(title)
                    }
                    if (content != null) {
                        etInput.setText(content)
                        // Puts the cursor after the prefilled text so typing continues at its end.
                        etInput.setSelection(content.length)
                    }
                }
            }).show()
    }

    /**
     * 判断是否是平板设备
     */
    @JvmStatic
    fun judgePad(c: Context): Boolean {
        val wm = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val screenWidth = display.width
        val screenHeight = display.height
        val dm = DisplayMetrics()
        display.getMetrics(dm)

        // Physical width and height in inches are pixel counts over dots per inch per axis. For
        // example, 1600×2560 px at 320 dpi gives 5 and 8 inches, a diagonal of sqrt(25+64) ≈ 9.43,
        // so the device counts as a pad.
        val x = (dm.widthPixels / dm.xdpi).toDouble().pow(2.0)
        val y = (dm.heightPixels / dm.ydpi).toDouble().pow(2.0)
        val screenInches = sqrt(x + y) // 屏幕尺寸
        // 不小于7.8英寸则为Pad
        return screenInches >= 7.8
    }

    @JvmStatic
    fun switch2WhiteList() {
        val intent = Intent()
        try {
            GlobalCode.printLog("当前设备型号为:" + Build.MANUFACTURER)
            // Matches the lowercased Build.BRAND against known brands to choose a brand-specific
            // startup or battery screen; any other brand gets null and falls back to the general
            // settings screen.
            val componet: ComponentName? = when (Build.BRAND.lowercase(Locale.getDefault())) {
                "huawei", "honor" -> ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                )

                "vivo" -> ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                )

                "xiaomi" -> ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )

                "samsung" -> ComponentName(
                    "com.samsung.android.sm",
                    "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"
                )

                "oppo" -> ComponentName(
                    "com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                )

                "meizu" -> ComponentName(
                    "com.meizu.safe",
                    "com.meizu.safe.permission.SmartBGActivity"
                )

                "oneplus" -> ComponentName(
                    "com.oneplus.security",
                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
                )

                "ulong" -> ComponentName(
                    "com.yulong.android.coolsafe",
                    ".ui.activity.autorun.AutoRunListActivity"
                )

                "360" -> ComponentName(
                    "com.yulong.android.coolsafe",
                    "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
                )

                else -> null
            }
            // NEW_TASK is needed because the start goes through getContext() rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (componet != null) {
                intent.component = componet
            } else {
                intent.action = Settings.ACTION_SETTINGS
            }
        } catch (e: Exception) {
            intent.action = Settings.ACTION_SETTINGS
        } finally {
            // A vendor screen that does not exist on this device falls back to the general
            // settings screen.
            if (intent.resolveActivity(getContext().packageManager) == null) {
                intent.component = null
                intent.action = Settings.ACTION_SETTINGS
            }
            // Runs on every path, after the catch too. If even ACTION_SETTINGS does not resolve,
            // startActivity throws ActivityNotFoundException to the caller.
            getContext().startActivity(intent)
        }
    }

    /**
     * 检查通知的权限是否打开，否的话，跳转到系统设置中，让用户打开
     */
    @JvmStatic
    fun checkNotifyPermission(context: Context) {
        //判断通知权限是否已开启
        val isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // Nothing is shown when notifications are enabled. AlertDialog buttons dismiss the dialog
        // themselves, so the empty negative handler only closes it.
        if (isOpen == false) {
            AlertDialog.Builder(context).setNegativeButton("取消") { dialog, which -> }
                .setPositiveButton("去开启") { dialog, which ->
                    if (Build.VERSION.SDK_INT >= 26) {
                        // android 8.0引导
                        val intent = Intent()
                        // Three branches by API level: 26 and above pass the package through the
                        // settings extra, 21 to 25 pass the "app_package" and "app_uid" extras,
                        // and 19 opens the app details page. On any other level the button only
                        // closes the dialog.
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName())
                        intent.putExtra(
                            "android.provider.extra.CHANNEL_ID",
                            context.getApplicationInfo().uid
                        )
                        context.startActivity(intent)
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        val intent = Intent()
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", getPackageName())
                        intent.putExtra("app_uid", context.getApplicationInfo().uid)
                        context.startActivity(intent)
                    } else if (Build.VERSION.SDK_INT == 19) {
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.data = Uri.parse("package:" + context.let { getPackageName() })
                        context.startActivity(intent)
                    }
                }
                .setCancelable(true)
                .setMessage("开启通知服务")
                .show()
        }

    }

    /**
     * @param c context
     * @param txt 文字
     * @param run  runnable
     * @param cancelRun cancel
     */
    @JvmStatic
    fun showTip(c: Context, txt: String, run: Runnable? = null, cancelRun: Runnable? = null) {
        val builder = AlertDialog.Builder(c)
        // txt is prefixed with "" to build a String. Each button runs its optional Runnable on the
        // UI thread and then dismisses. Dismissing with back runs neither Runnable.
        builder.setMessage("" + txt).setNegativeButton(
            "取消"
        ) { dialog, which ->
            if (cancelRun != null) {
                cancelRun.run()
            }
            dialog?.dismiss()
        }.setPositiveButton(
            "确定"
        ) { dialog, which ->
            if (run != null) {
                run.run()
            }
            dialog?.dismiss()
        }
        builder.show()
    }

    /**
     * 导图的操作菜单
     * isStar true 为已收藏 false 未收藏
     */
    fun getMainMenuList(isStar: Boolean = false): List<DialogMenuBean> {
        // The tags 0, 1 and 2 are what showCustomDialog passes back. The third entry changes its
        // text with isStar but keeps tag 2, so the caller must use its own star state or the text
        // to tell collect from uncollect.
        val menus = ArrayList<DialogMenuBean>()
        menus.add(DialogMenuBean("编辑标题", 0))
        menus.add(DialogMenuBean("删除导图", 1))
        if (!isStar) {
            menus.add(DialogMenuBean("收藏导图", 2))
        } else {
            menus.add(DialogMenuBean("取消收藏", 2))
        }
        return menus
    }

    /**
     * Tags 0 to 3 follow the display order of the four note actions.
     */
    fun getNoteMenuList(): List<DialogMenuBean> {
        val menus = ArrayList<DialogMenuBean>()
        menus.add(DialogMenuBean("编辑", 0))
        menus.add(DialogMenuBean("闹钟", 1))
        menus.add(DialogMenuBean("参见", 2))
        menus.add(DialogMenuBean("资料", 3))
        return menus
    }

    /**
     * 显示自定义的dialog
     */
    @JvmStatic
    fun showCustomDialog(
        context: Activity,
        menuList: List<DialogMenuBean>,
        itemIndex: Int,
        dialogTitle: String? = null,
        callBack: ItemClickCallback
    ) {
        // Shown full width at the bottom of the screen. menuList is shown as given, in a vertical
        // list.
        SYDialog.Builder(context).setDialogView(R.layout.dialog_custom).setWindowBackgroundP(0.8f)
            .setAnimStyle(0).setScreenWidthP(1.0f).setGravity(Gravity.BOTTOM).setCancelable(true)
            .setCancelableOutSide(true).setBuildChildListener(object : IDialog.OnBuildListener {
                override fun onBuildChildView(dialog: IDialog, view: View, layoutRes: Int) {
                    val rvDialog = view.findViewById<RecyclerView>(R.id.rvDialog)
                    val tvDes: TextView = view.findViewById(R.id.tvDialogDes)
                    if (dialogTitle != null) {
                        tvDes.setText(dialogTitle)
                    }
                    val adapter = DialogMenuAdapter(R.layout.item_dialog_menu, menuList)
                    rvDialog.layoutManager = LinearLayoutManager(context)
                    rvDialog.adapter = adapter
                    // itemIndex is passed through unchanged so the caller knows which item the
                    // menu was opened for, together with the chosen entry's des and tag. The
                    // dialog closes after the callback.
                    adapter.setOnItemClickListener { adapter, view, position ->
                        callBack.onItemClick(itemIndex,(adapter.getItem(position)as DialogMenuBean).des
                            ,(adapter.getItem(position)as DialogMenuBean).tag)
                        dialog.dismiss()
                    }
                }
            }).show()
    }


    //将拷贝一张图片到文件
    @JvmStatic
    fun copyTestImageToLocalIfNeed() {
        // Copies the white_bg.png asset into XEApp.imageCacheDir only once: an existing, non-empty
        // copy makes this return at once.
        val file = XEApp.imageCacheDir
        val path = file?.absolutePath
        val targetFile = File(path + File.separator + "white_bg.png")

        if (targetFile.exists() && targetFile.length() > 0) {
            return
        }

        var inputStream: InputStream? = null
        var os: OutputStream? = null
        try {
            inputStream = getContext().assets.open("white_bg.png")
            os = FileOutputStream(targetFile)
            Utils.copyStream(inputStream, os)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Either stream may still be null here when opening failed, and both are handed to
            // Utils.closeAll.
            Utils.closeAll(inputStream, os)
        }
    }

    /**
     * Returns the file path only when the save reported success. A failed save, or any exception,
     * gives null.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bmp: Bitmap, picName: String): String? {
        try {
            var isSuc = false
            var path: String?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isSuc = saveBitmapWithAndroidQ(context, bmp, picName)
                path = getSaveImagePathByName(picName)
            } else {
                path = getSaveFilePath(context, picName)
                isSuc = saveBitmapFile(context, bmp, path)
            }

            if (isSuc) {
                return path
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Android Q以下的保存路径
     */
    fun getSaveFilePath(context: Context?, fileName: String): String? {
        // Builds <external storage>/DCIM/<PictureEditor relativePath>/<fileName> and creates the
        // folders when missing. context is not used.
        val sdCard = Environment.getExternalStorageDirectory()
        val savePath = (sdCard.absolutePath
                + File.separator + Environment.DIRECTORY_DCIM + File.separator
                + PictureEditor.getInstance().relativePath)
        val outputDirectory = File(savePath)
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs()
        }
        return outputDirectory.absolutePath + File.separator + fileName
    }

    fun saveBitmapFile(
        context: Context,
        bitmap: Bitmap?,
        filePath: String?
    ): Boolean {
        // A null bitmap returns false before any file is touched.
        if (bitmap == null) {
            return false
        }
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            file = File(filePath)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            // Returning false from the catch still runs the finally block, so media registration
            // and closing happen before the method returns.
            return false
        } finally {
            try {
                // 把文件插入到系统图库: the written file itself is registered, not a second copy
                getImageContentUri(context, file!!)
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(file)
                intent.data = uri
                context.sendBroadcast(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // The stream is closed only after the media store and scanner steps above.
            closeAll(fos)
        }
        return true
    }

    /**
     * Each close failure is printed, and the loop goes on to the remaining closeables. Null
     * entries are skipped.
     */
    private fun closeAll(vararg closeables: Closeable?) {
        if (closeables == null) {
            return
        }
        for (closeable in closeables) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getSaveImagePathByName(displayName: String): String {
        // Gives the same folder that saveBitmapWithAndroidQ sets as RELATIVE_PATH, as an absolute
        // path under public DCIM plus displayName.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString()
                    + File.separator
                    + PictureEditor.getInstance().relativePath
                    + File.separator
                    + displayName
        )
        return file.absolutePath
    }

    /**
     * 保存bitmap到本地
     */
    fun saveBitmapWithAndroidQ(
        context: Context,
        bitmap: Bitmap,
        displayName: String
    ): Boolean {
        val values = ContentValues()
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName)
        val savePath = (Environment.DIRECTORY_DCIM + File.separator
                + PictureEditor.getInstance().relativePath + File.separator)
        // RELATIVE_PATH exists only from Q, which is why saveBitmap calls this method only on Q
        // and later.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, savePath)
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val insertUri = insert(resolver, uri, values)
        if (insertUri != null) {
            try {
                // use closes the stream, and returning true from inside the block still closes it
                // first. A null stream falls through to false.
                resolver.openOutputStream(insertUri).use { os ->
                    if (os != null) {
                        bitmap.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            os
                        )
                        return true
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }

    private fun insert(
        resolver: ContentResolver,
        uri: Uri,
        values: ContentValues
    ): Uri? {
        // Tries one second insert with a time-stamped name when the first returns null. If that
        // insert also fails, null is returned.
        var insertUri: Uri? = resolver.insert(uri, values)
        if (insertUri == null) {
            // 出现问题时，使用 appendFileNameTimeSuffix 重新尝试
            val originFileName: String = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)
            val newFileName: String = appendFileNameTimeSuffix(originFileName)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, newFileName)
            insertUri = resolver.insert(uri, values)
        }
        return insertUri
    }

    fun appendFileNameTimeSuffix(originFileName: String): String {
        // The suffix is the current milliseconds in parentheses, so "map.png" becomes
        // "map(<millis>).png".
        val suffix = "(" + System.currentTimeMillis() + ")"
        return appendFileSuffix(originFileName, suffix)
    }

    private fun appendFileSuffix(originFileName: String, suffix: String): String {
        var resultFileName: String
        val index: Int = originFileName.lastIndexOf(".")
        // Splits at the last dot: "photo" gives "photo(123)", ".png" gives "(123).png", and
        // "a.b.png" gives "a.b(123).png".
        if (index == -1) {
            // 不存在 . ，直接拼接后缀
            resultFileName = originFileName + suffix
        } else if (index == 0) {
            // 存在 . ，但是 . 是首字符，拼接前缀
            resultFileName = suffix + originFileName
        } else {
            // 存在 . ,并且不是首字符，在扩展名之前添加
            resultFileName = (originFileName.substring(0, index) + suffix
                    + originFileName.substring(index))
        }
        return resultFileName
    }

    /**
     * 获取图片的ContenValue
     *
     * @param file
     * @param time
     * @return
     */
    @JvmStatic
    fun getImageContentValues(file: File, time: Long): ContentValues {
        // MIME type is fixed to image/png whatever the file holds, and all three date columns
        // receive the same time value.
        val values = ContentValues()
        values.put(MediaStore.Images.ImageColumns.TITLE, file.name)
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
        values.put(
            MediaStore.Images.ImageColumns.MIME_TYPE,
            "image/png"
        )
        values.put("date_taken", time)
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time)
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time)
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0)
        values.put(MediaStore.Images.ImageColumns.DATA, file.absolutePath)
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length())
        return values
    }

    /**
     * Uri转换为真实路径
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri?): String? {
        var res: String? = null
        var cursor: Cursor? = null
        // A null URI, a null cursor, a missing DATA column or an empty result all end in the
        // catch. An empty cursor throws on getString after moveToFirst fails, and the method
        // returns null. The cursor is always closed.
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val resolver = context.contentResolver
            cursor = resolver.query(contentUri!!, proj, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            res = cursor.getString(column_index)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return res
    }

    /**
     * 获取图片 uri
     *
     * @param context   context
     * @param imageFile 图片文件
     * @return Uri
     */
    @SuppressLint("Range")
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )

        if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndex can return -1, which the Range lint warns about; here _ID is in the
            // projection, so the column is present.
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
            }
            return null
        }
    }
}
