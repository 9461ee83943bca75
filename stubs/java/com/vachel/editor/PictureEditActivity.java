/*
 * Stand-in for the picture editor library: a screen that shows a picture, writes texts onto it,
 * opens a sticker dialog, resets to a blank picture and saves the result.
 */
package com.vachel.editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vachel.editor.bean.StickerText;
import com.vachel.editor.util.Utils;

import java.io.File;

/**
 * Intent extras: "image_uri", the file Uri of the picture to edit; "RESET_IMAGE_URI", the file Uri
 * of the picture the reset button loads.
 */
public class PictureEditActivity extends AppCompatActivity {
    /** Shows the sticker button; subclasses set it in initData. */
    protected boolean mSupportEmoji;
    /** Set once the picture has been reset. */
    protected boolean isReset;
    protected Dialog mStickerImageDialog;
    private ImageView mImage;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        mImage = findViewById(R.id.editorImage);
        load(getIntent().getParcelableExtra("image_uri"));

        // An ImageButton shows no text, so its word is drawn into its image.
        ImageButton txtEdit = findViewById(R.id.ivTxtEdit);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        String word = "Text";
        Bitmap label = Bitmap.createBitmap((int) paint.measureText(word) + 2,
                (int) (paint.descent() - paint.ascent()) + 2, Bitmap.Config.ARGB_8888);
        new Canvas(label).drawText(word, 1, 1 - paint.ascent(), paint);
        txtEdit.setImageBitmap(label);
        txtEdit.setOnClickListener(v -> {
            EditText input = new EditText(this);
            new AlertDialog.Builder(this)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (d, w) ->
                            onText(new StickerText(input.getText().toString(), Color.BLACK), false))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });

        View sticker = findViewById(R.id.editorSticker);
        sticker.setOnClickListener(v -> {
            if (mStickerImageDialog == null) {
                mStickerImageDialog = new Dialog(this);
                mStickerImageDialog.setContentView(getStickerLayout());
            }
            mStickerImageDialog.show();
        });
        findViewById(R.id.editorReset).setOnClickListener(v -> {
            load(getIntent().getParcelableExtra("RESET_IMAGE_URI"));
            isReset = true;
        });
        findViewById(R.id.editorSave).setOnClickListener(v -> {
            String path = Utils.saveBitmapWithName(this, mBitmap, "edit_" + System.currentTimeMillis());
            if (path != null) {
                onSaveSuccess(path);
            }
        });

        initData();
        sticker.setVisibility(mSupportEmoji ? View.VISIBLE : View.GONE);
    }

    /** Decodes the file the Uri names into a mutable bitmap and shows it. */
    private void load(Uri uri) {
        Bitmap decoded = BitmapFactory.decodeFile(uri.getPath());
        if (decoded != null) {
            mBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
            mImage.setImageBitmap(mBitmap);
        }
    }

    /** Called at the end of onCreate, once the views are set up. */
    protected void initData() {
    }

    /** The content of the sticker dialog. */
    protected View getStickerLayout() {
        return new View(this);
    }

    /** Draws the text in the middle of the picture. isEdit is not used: texts become pixels. */
    public void onText(StickerText text, boolean isEdit) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.getColor());
        paint.setTextSize(mBitmap.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(mBitmap).drawText(text.getText(), mBitmap.getWidth() / 2f,
                mBitmap.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        mImage.setImageBitmap(mBitmap);
    }

    /** Called with the saved picture's path; the base returns it as the result and finishes. */
    protected void onSaveSuccess(String savePath) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(savePath))));
        finish();
    }
}
