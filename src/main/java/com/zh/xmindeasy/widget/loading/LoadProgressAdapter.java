/*
 * Builds each status view once per Holder and refreshes only the failure text on reuse. Success
 * returns null, so the Holder clears its view. The cancel and retry buttons run the Holder's tasks
 * when they are set.
 */
package com.zh.xmindeasy.widget.loading;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Status views built in code: a progress bar on a dim background with a cancel button while
 * loading, the failure message with a retry button, an empty-data text, and nothing on success.
 */
public class LoadProgressAdapter implements GLoading.Adapter {

    @Override
    public View getView(GLoading.Holder holder, View convertView, int status) {
        if (status == GLoading.STATUS_LOAD_SUCCESS) {
            return null;
        }
        // convertView is always a view this adapter built for the same status, because the
        // Holder's adapter is fixed, so the cast holds.
        LinearLayout view = (LinearLayout) convertView;
        if (view == null) {
            view = build(holder, status);
        }
        // Runs on every show, so a reused failure view picks up the current data.
        if (status == GLoading.STATUS_LOAD_FAILED) {
            Object data = holder.getData();
            // Null data, or data whose text is empty, falls back to the default text; otherwise
            // data's toString is shown.
            String msg = data == null ? "" : data.toString();
            ((TextView) view.getChildAt(0)).setText(msg.isEmpty() ? "加载失败" : msg);
        }
        return view;
    }

    private static LinearLayout build(final GLoading.Holder holder, int status) {
        Context context = holder.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Keeps taps from reaching the screen underneath.
        root.setClickable(true);
        if (status == GLoading.STATUS_LOADING) {
            root.setBackgroundColor(0x66000000);
            root.addView(new ProgressBar(context));
            TextView cancel = text(context, "取消", Color.WHITE);
            // The task is read at tap time, so a withCancel call made after the view was built
            // still takes effect.
            cancel.setOnClickListener(v -> run(holder.getCancelTask()));
            root.addView(cancel);
        } else if (status == GLoading.STATUS_LOAD_FAILED) {
            root.setBackgroundColor(Color.WHITE);
            // Left empty here and filled by getView, which expects it to stay child 0.
            root.addView(text(context, null, Color.DKGRAY));
            TextView retry = text(context, "重试", Color.BLUE);
            retry.setOnClickListener(v -> run(holder.getRetryTask()));
            root.addView(retry);
        } else {
            root.setBackgroundColor(Color.WHITE);
            root.addView(text(context, "暂无数据", Color.DKGRAY));
        }
        return root;
    }

    private static TextView text(Context context, String str, int color) {
        TextView tv = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(str);
        tv.setTextColor(color);
        return tv;
    }

    /**
     * A button does nothing when the Holder has no task for it.
     */
    private static void run(Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
