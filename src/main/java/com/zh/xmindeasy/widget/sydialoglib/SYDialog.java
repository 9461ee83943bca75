/*
 * Builder collects the layout, dim amount, width share, gravity, animation and cancel settings.
 * Each show call creates a fresh dialog from them, inflates the layout, lets the listener wire up
 * its views, then sizes the window and shows it. setDialogView must be called first, since
 * inflating layout 0 fails.
 */
package com.zh.xmindeasy.widget.sydialoglib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zh.xmindeasy.widget.sydialoglib.manager.ScreenUtil;

/** A dialog showing one layout, set up through {@link Builder}. */
public class SYDialog extends Dialog implements IDialog {

    private SYDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutRes;
        /**
         * Defaults are half dim, 80% of the screen width, centred, no animation, and cancelable by
         * back press and outside touch.
         */
        private float mDimAmount = 0.5f;
        private float mWidthP = 0.8f;
        private int mGravity = Gravity.CENTER;
        private int mAnimStyle;
        private boolean mCancelable = true;
        private boolean mCancelableOutSide = true;
        private IDialog.OnBuildListener mBuildListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setDialogView(int layoutRes) {
            mLayoutRes = layoutRes;
            return this;
        }

        /** Dim amount behind the dialog, 0 to 1. */
        public Builder setWindowBackgroundP(float dimAmount) {
            mDimAmount = dimAmount;
            return this;
        }

        /** Dialog width as a share of the screen width. */
        public Builder setScreenWidthP(float widthP) {
            mWidthP = widthP;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /** Window animation style; 0 (the default) for none. */
        public Builder setAnimStyle(int animStyle) {
            mAnimStyle = animStyle;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            mCancelableOutSide = cancelableOutSide;
            return this;
        }

        public Builder setBuildChildListener(IDialog.OnBuildListener listener) {
            mBuildListener = listener;
            return this;
        }

        public SYDialog show() {
            SYDialog dialog = new SYDialog(mContext);
            // Must come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the root's own layout sizes are ignored and the window
            // width set below decides the width.
            View view = LayoutInflater.from(mContext).inflate(mLayoutRes, null);
            dialog.setContentView(view);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelableOutSide);
            if (mBuildListener != null) {
                // Runs before show, so the listener can reach the views while the dialog is not
                // yet on screen.
                mBuildListener.onBuildChildView(dialog, view, mLayoutRes);
            }
            Window window = dialog.getWindow();
            // A transparent window background lets only the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a screen 1080 px wide at 0.8 gives 864 px.
            lp.width = (int) (ScreenUtil.getScreenWidth(mContext) * mWidthP);
            // The height follows the content.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = mGravity;
            // Takes effect because FLAG_DIM_BEHIND is set above: 0 gives no dimming and 1 gives
            // full black.
            lp.dimAmount = mDimAmount;
            lp.windowAnimations = mAnimStyle;
            window.setAttributes(lp);
            dialog.show();
            return dialog;
        }
    }
}
