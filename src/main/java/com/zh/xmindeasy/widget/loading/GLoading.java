/*
 * One default instance holds the Adapter set by initDefault, and wrap gives a Holder bound to an
 * activity's content frame. The Holder carries retry and cancel tasks and extra data for the
 * adapter to read. It asks the adapter for a view on each show and caches each status's view for
 * reuse. At most one status view is attached at a time, added after the content so it draws on
 * top.
 */
package com.zh.xmindeasy.widget.loading;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows loading, failed and empty views over an activity's content. The views come from an
 * {@link Adapter}; a status for which the adapter returns null shows nothing over the content.
 */
public class GLoading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    /**
     * Null until initDefault runs, so getDefault returns null before then.
     */
    private static GLoading sDefault;
    private final Adapter mAdapter;

    /** Builds the view of a status; convertView is the view it gave last time for that status. */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    private GLoading(Adapter adapter) {
        mAdapter = adapter;
    }

    public static void initDefault(Adapter adapter) {
        sDefault = new GLoading(adapter);
    }

    public static GLoading getDefault() {
        return sDefault;
    }

    /** Status views go over the activity's content frame (android.R.id.content). */
    public Holder wrap(Activity activity) {
        // Each call makes a fresh Holder, so cached status views belong to one Holder.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return new Holder(mAdapter, activity, content);
    }

    public static class Holder {
        private final Adapter mAdapter;
        private final Context mContext;
        private final ViewGroup mWrapper;
        /**
         * Maps a status code to the view the adapter last returned for it; that view is passed
         * back as convertView.
         */
        private final SparseArray<View> mViews = new SparseArray<>();
        /**
         * The status view now in the wrapper, or null when none is shown.
         */
        private View mCurView;
        private Runnable mRetryTask;
        private Runnable mCancelTask;
        private Object mData;

        private Holder(Adapter adapter, Context context, ViewGroup wrapper) {
            mAdapter = adapter;
            mContext = context;
            mWrapper = wrapper;
        }

        public Holder withRetry(Runnable task) {
            mRetryTask = task;
            return this;
        }

        public Holder withCancel(Runnable task) {
            mCancelTask = task;
            return this;
        }

        public Holder withData(Object data) {
            mData = data;
            return this;
        }

        public Object getData() {
            return mData;
        }

        public Runnable getRetryTask() {
            return mRetryTask;
        }

        public Runnable getCancelTask() {
            return mCancelTask;
        }

        public Context getContext() {
            return mContext;
        }

        public void showLoading() {
            show(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            show(STATUS_LOAD_SUCCESS);
        }

        public void showLoadFailed() {
            show(STATUS_LOAD_FAILED);
        }

        public void showEmpty() {
            show(STATUS_EMPTY_DATA);
        }

        /** Replaces the status view on top of the content with the one for status, if any. */
        private void show(int status) {
            // The cached view goes to the adapter, which may reuse it or return another.
            View view = mAdapter.getView(this, mViews.get(status), status);
            // A different view replaces the old one. The same view stays attached, so showing one
            // status twice keeps it in place.
            if (mCurView != null && mCurView != view) {
                mWrapper.removeView(mCurView);
            }
            mCurView = view;
            // A null view leaves nothing over the content and changes no cached entry.
            if (view == null) {
                return;
            }
            mViews.put(status, view);
            // A reused view that was removed earlier has no parent and is added back. A view still
            // attached is not added again, since addView would throw.
            if (view.getParent() == null) {
                // Added last, so it draws above the content and fills it.
                mWrapper.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
