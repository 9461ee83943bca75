/*
 * Picture-editing screen built on PictureEditActivity that adds emoji stickers and a text remark.
 * The launchAty helpers check the write-storage permission and then start the screen for a result.
 * They pass the image URI, a reset image URI, the remark, a flag for the key button and, in one
 * variant, a note id. Inside, initData reads those extras. Both a finished remark edit through
 * UIhelper.showTxtInput and a successful save end in backOut. backOut returns the note id, remark
 * and saved path under AppConfig.CODE_SUC and finishes the screen.
 */
package com.zh.xmindeasy.ui.aty

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.vachel.editor.PictureEditActivity
import com.vachel.editor.bean.StickerText
import com.vachel.editor.util.Utils
import com.zh.xmindeasy.R
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.global.XEApp
import com.zh.xmindeasy.listener.ResultCallback
import com.zh.xmindeasy.utils.UIhelper
import com.zh.xmindeasy.widget.emoji.Emoji
import com.zh.xmindeasy.widget.emoji.EmojiDrawer
import com.zh.xmindeasy.widget.emoji.IEmojiCallback
import java.io.File

class CanvasAty : PictureEditActivity(), IEmojiCallback {
    /**
     * Remark text from the launching intent, replaced by whatever the text dialog returns.
     */
    private var strRemark: String? = null

    /**
     * Note id from the intent; 0 means none was passed, which stops initData from opening the
     * remark dialog automatically.
     */
    private var noteId: Long = 0

    /**
     * Shows the key button only when the "key" extra was true. When a remark and a non-zero note
     * id are present and isReset is false, it opens the text dialog at once, so the remark can be
     * edited and returned without drawing.
     */
    override fun initData() {
        mSupportEmoji = true
        strRemark = intent.getStringExtra("remark")
        noteId = intent.getLongExtra("noteId", 0)
        val isShowKey = intent.getBooleanExtra("key", false)
        val ivKey: ImageButton = findViewById(R.id.ivTxtEdit)
        ivKey.setVisibility(if (isShowKey) View.VISIBLE else View.GONE)

        if (!TextUtils.isEmpty(strRemark) && noteId != 0L && !isReset) {
            UIhelper.showTxtInput(this, intent.getStringExtra("remark"), object : ResultCallback {
                override fun dialogCallback(result: String) {
                    strRemark = result
                    backOut(strRemark, null)
                }
            }, false)
        }
    }

    /**
     * The sticker panel is an EmojiDrawer bound back to this activity, so its taps arrive in
     * onEmojiClick and onBackClick.
     */
    override fun getStickerLayout(): View {
        return EmojiDrawer(this).bindCallback(this)
    }

    /**
     * A tapped emoji is added as a white text sticker, then the sticker dialog is closed.
     */
    override fun onEmojiClick(emoji: String) {
        val stickerText = StickerText(emoji, Color.WHITE)
        onText(stickerText, false)
        Utils.dismissDialog(mStickerImageDialog)
    }

    override fun onBackClick() {
        mStickerImageDialog.dismiss()
    }

    /**
     * The dialog starts from the remark in the launch intent, not from strRemark.
     */
    override fun onEditClick() {
        UIhelper.showTxtInput(this, intent.getStringExtra("remark"), object : ResultCallback {
            override fun dialogCallback(result: String) {
                strRemark = result
                backOut(strRemark, null)
            }
        }, false)
    }

    /**
     * Builds the result intent. With only txt, "data" is an empty string. With savePath, "data"
     * holds the path and "remark" is set to txt, which is null on the save route. For example,
     * onSaveSuccess("/x.png") returns remark null and data "/x.png".
     */
    private fun backOut(txt: String?, savePath: String?) {
        val intent = Intent()
        intent.putExtra("noteId", noteId)
        txt?.apply {
            intent.putExtra("remark", this)
            intent.putExtra("data", "")
        }
        savePath?.apply {
            intent.putExtra("remark", txt)
            intent.putExtra("data", this)
        }
        setResult(AppConfig.CODE_SUC, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        Emoji.recycleAllEmoji()
    }

    /**
     * A successful save leaves the screen with the saved path and no remark.
     */
    override fun onSaveSuccess(savePath: String?) {
        GlobalCode.printLog("savePath=${savePath}")
        backOut(null, savePath)
    }

    companion object {
        /**
         * Does nothing for a null or empty path. If the permission is missing, it only requests it
         * and does not start the editor, and nothing here retries after the grant.
         */
        fun launchAty(context: Activity, filePath: String?, remark: String?, isShowKey: Boolean = false) {


            if (filePath.isNullOrEmpty()) {
                return
            }
            if (askPermission(context)) {
                val intent = Intent(context, CanvasAty::class.java)
                val uri: Uri = Uri.fromFile(File(filePath))
                if (remark != null) intent.putExtra("remark", remark)

                // The reset image is white_bg.png in the app image cache directory, sent as
                // RESET_IMAGE_URI.
                val resetPath =
                    XEApp.imageCacheDir?.absolutePath + File.separator + "white_bg.png"

                intent.putExtra("RESET_IMAGE_URI", Uri.fromFile(File(resetPath)))
                intent.putExtra("image_uri", uri)
                intent.putExtra(
                    "key",
                    isShowKey
                )
                // The request code is the same value as the result code AppConfig.CODE_SUC, so the
                // caller can check both against one constant.
                context.startActivityForResult(intent, AppConfig.CODE_SUC)
            }
        }

        /**
         * This variant also sends noteId and shows the key button by default. It has no empty-path
         * check, so filePath must be non-null.
         */
        fun launchAty(
            context: Activity,
            noteId: Long,
            filePath: String?,
            remark: String?,
            isShowKey: Boolean = true
        ) {
            if (askPermission(context)) {
                val intent = Intent(context, CanvasAty::class.java)
                val uri: Uri = Uri.fromFile(File(filePath))
                if (remark != null) {
                    intent.putExtra("remark", remark)
                }
                val resetPath =
                    XEApp.imageCacheDir?.absolutePath + File.separator + "white_bg.png"

                intent.putExtra("RESET_IMAGE_URI", Uri.fromFile(File(resetPath)))
                intent.putExtra("image_uri", uri)
                intent.putExtra(
                    "key",
                    isShowKey
                )
                // With a remark also present, this id lets initData open the remark dialog
                // immediately.
                intent.putExtra("noteId", noteId)
                context.startActivityForResult(intent, AppConfig.CODE_SUC)
            }
        }

        /**
         * True only if WRITE_EXTERNAL_STORAGE is already granted; otherwise it requests it with
         * request code 1 and returns false.
         */
        private fun askPermission(context: Activity): Boolean {
            val selfPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
                )
                return false
            }
            return true
        }
    }
}
