/*
 * Renders a tree view into a 400x300 thumbnail file. getViewBmp draws the view to a bitmap and
 * pads it to 4:3 with getCorrectBmp. It then scales the result, saves it under a name built from
 * the date and id, and returns the saved path, or null without a view.
 */
package com.zh.xmindeasy.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorvalin.treeview.GysoTreeView
import com.vachel.editor.util.Utils
import com.zh.xmindeasy.global.GlobalCode
import kotlin.math.max

object MapLoader {

    const val SAVE_PATH = "/mind/maps/"

    const val SAVE_THUMBNAIL_PATH = "/mind/.thumbnail/"

    const val THUMBNAIL_EXTENSION = ".thb"


    @JvmStatic
    fun getViewBmp(mindId: Long, createDate: Long, view: GysoTreeView?): String? { //返回缩略图保存路径
        var svpath: String? = null
        if (view != null) { //用于保存思维导图的位图
            var bmp: Bitmap
            //用于保存重排后的结果
            var cbmp: Bitmap
            bmp = Bitmap.createBitmap(
                    view.getWidth(),
                    view.getHeight(),
                    Bitmap.Config.ARGB_8888
            )
            //如果思维导图没加载完就调用这个函数结果会不理想。
            val canvas = Canvas(bmp)
            view.draw(canvas)
            //修正bmp为4:3的bitmap。
            val relWidth = max(view.getHeight() * 4 / 3, view.getWidth())
            val relHeight = max(view.getWidth() * 3 / 4, view.getHeight())
            cbmp = getCorrectBmp(bmp, relWidth, relHeight)
            // 4:3 input scales to 400x300 without distortion; getCorrectBmp has already recycled
            // the first bmp.
            bmp = Bitmap.createScaledBitmap(cbmp, 400, 300, true)
            cbmp.recycle()
            val path = "${createDate}_${mindId}"
            svpath = Utils.saveBitmapWithName(view.context, bmp, path)
            GlobalCode.printLog("resultPath=$svpath")
        }
        return svpath
    }

    @JvmStatic
    fun getCorrectBmp(srcBmp: Bitmap, relWidth: Int, relHeight: Int): Bitmap {
        val bmp = Bitmap.createBitmap(relWidth, relHeight, Bitmap.Config.ARGB_8888)
        //让bmp支持透明色
        bmp.setHasAlpha(true)
        // 像素缓冲区
        val pixels = IntArray(relWidth * relHeight)
        //获取srcBmp的像素
        val width = srcBmp.width
        val height = srcBmp.height
        // Reads with stride width into the larger buffer; relWidth*relHeight is never smaller than
        // width*height.
        srcBmp.getPixels(pixels, 0, width, 0, 0, width, height)
        // 把srcBmp的像素居中放入bmp
        bmp.setPixels(pixels, 0, width, (relWidth - width) / 2, (relHeight - height) / 2, width, height)
        //回收资源
        srcBmp.recycle()
        return bmp
    }

}
