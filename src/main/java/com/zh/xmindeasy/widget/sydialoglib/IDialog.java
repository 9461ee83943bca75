/*
 * Lets code that fills a dialog's content close the dialog, and hands that code the inflated view
 * through OnBuildListener.
 */
package com.zh.xmindeasy.widget.sydialoglib;

import android.view.View;

/** What a dialog's content code may do with the dialog. */
public interface IDialog {
    void dismiss();

    /** Called once the dialog's layout is inflated, before the dialog shows. */
    interface OnBuildListener {
        void onBuildChildView(IDialog dialog, View view, int layoutRes);
    }
}
