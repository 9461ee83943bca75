/*
 * Turns the adapter's tree model into one child view per node and keeps that set in step with the
 * model. Every TreeViewNotifier callback ends in syncViews, which asks for a layout. onLayout lets
 * the layout manager place the views in content coordinates, then either centres the tree or
 * reapplies the current scale and translation to every child. dispatchDraw draws the
 * parent-to-child lines under that same mapping before the children draw. Touch handling pans and
 * zooms by changing scale, transX and transY and reapplying them.
 */
package com.dorvalin.treeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dorvalin.treeview.adapter.DrawInfo;
import com.dorvalin.treeview.adapter.TreeViewAdapter;
import com.dorvalin.treeview.adapter.TreeViewHolder;
import com.dorvalin.treeview.layout.TreeLayoutManager;
import com.dorvalin.treeview.line.BaseLine;
import com.dorvalin.treeview.listener.TreeViewControlListener;
import com.dorvalin.treeview.listener.TreeViewNotifier;
import com.dorvalin.treeview.model.ITraversal;
import com.dorvalin.treeview.model.NodeModel;
import com.dorvalin.treeview.model.TreeModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Shows the adapter's tree model as node views placed by the layout manager, with lines drawn
 * between parents and children. One finger drags the content, two fingers zoom it; taps still
 * reach the node views.
 * <p>
 * The content is moved by giving every child the same scale (pivot 0, 0) and a translation, so
 * touches and invalidation of children work as usual; lines are drawn with the same transform.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GysoTreeView extends ViewGroup implements TreeViewNotifier {

    // Zoom is clamped to this range, and reaching either end is reported to the control listener
    // with the matching flag.
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 2.0f;

    private TreeViewAdapter adapter;
    private TreeLayoutManager layoutManager;
    private TreeViewControlListener controlListener;
    private final TreeViewEditor editor = new TreeViewEditor(this);
    // One holder per node now in the model; a removed node leaves this map at once, even while its
    // view is still fading out as a child.
    private final Map<NodeModel<?>, TreeViewHolder<?>> holders = new HashMap<>();
    private boolean addAnim = true;
    private boolean removeAnim = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Reused for every line: one Paint and one Path are shared by all lines, while the canvas and
    // holders are replaced for each line.
    private final DrawInfo drawInfo = new DrawInfo();
    // Bounds of all node views from the last layout, in content coordinates; centre() works from
    // it.
    private Rect content = new Rect();
    // A content point x appears on screen at x * scale + transX, and likewise for y.
    private float scale = 1f;
    private float transX;
    private float transY;
    // Set when the next layout with a non-zero width must centre the tree instead of keeping the
    // current transform.
    private boolean centrePending;

    // Pixels one finger must move from the down point before the gesture is taken from the
    // children as a drag.
    private final int touchSlop;
    // lastX and lastY hold the previous focus, the mean of the pointers; lastDist holds the
    // previous distance of the first two pointers, and is 0 with one pointer.
    private float downX, downY, lastX, lastY, lastDist;
    // True when the next move must only set the baseline, because the pointers changed or the
    // gesture was just taken over; otherwise the content would jump.
    private boolean reseed;

    public GysoTreeView(Context context) {
        this(context, null);
    }

    public GysoTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GysoTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF888888);
        // Lines are 2 dp wide, e.g. 5.5 px at density 2.75.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        drawInfo.setPaint(paint);
        drawInfo.setPath(new Path());
    }

    public void setAdapter(TreeViewAdapter adapter) {
        this.adapter = adapter;
        // If the adapter already has a model, this rebuilds all node views at once through
        // onDataSetChange.
        adapter.setTreeViewNotifier(this);
    }

    public void setTreeLayoutManager(TreeLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    public void setTreeViewControlListener(TreeViewControlListener listener) {
        this.controlListener = listener;
    }

    /** Whether views of added nodes fade in. */
    public void setAddAnim(boolean addAnim) {
        this.addAnim = addAnim;
    }

    /** Whether views of removed nodes fade out; when off they are removed at once. */
    public void setRemoveAnim(boolean removeAnim) {
        this.removeAnim = removeAnim;
    }

    public TreeViewEditor getEditor() {
        return editor;
    }

    TreeModel treeModel() {
        // syncViews and onLayout do nothing while this is null.
        return adapter == null ? null : adapter.getTreeModel();
    }

    // ---- model changes ----

    @Override
    public void onAddNodes(NodeModel<?> addedNode, int insertPosition, NodeModel<?>... targetNodes) {
        // New nodes fade in only when addAnim is on; the flag passed to syncViews affects
        // additions only.
        syncViews(addAnim);
    }

    @Override
    public void onItemViewChange(NodeModel<?> changedNode) {
        // Nodes without a view are ignored; the rebind may change the view's size, hence the new
        // layout.
        TreeViewHolder<?> holder = holders.get(changedNode);
        if (holder != null) {
            adapter.onBindViewHolder(holder);
            requestLayout();
        }
    }

    @Override
    public void onDataSetChange() {
        // Everything is rebuilt from scratch, with no fade-in, and the next layout centres the new
        // tree.
        removeAllViews();
        holders.clear();
        centrePending = true;
        syncViews(false);
    }

    @Override
    public void onRemoveNode(NodeModel<?> removeNode) {
        // Views of the removed subtree drop out in syncViews, fading or not as removeAnim says.
        syncViews(false);
    }

    @Override
    public void onRemoveChildNodes(NodeModel<?> parent) {
        syncViews(false);
    }

    /**
     * Creates and binds views for nodes of the model that have none and drops the views of nodes
     * no longer in it.
     */
    private void syncViews(final boolean anim) {
        TreeModel model = treeModel();
        if (model == null) {
            return;
        }
        // The pre-order walk records every node still in the model and gives a view to each node
        // without a holder, so parents get views before their children.
        final Set<NodeModel<?>> inTree = new HashSet<>();
        model.doTraversalNodes(new ITraversal<NodeModel<?>>() {
            @Override
            public void next(NodeModel<?> node) {
                inTree.add(node);
                if (!holders.containsKey(node)) {
                    addNodeView(node, anim);
                }
            }
        });
        for (Iterator<Map.Entry<NodeModel<?>, TreeViewHolder<?>>> it = holders.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<NodeModel<?>, TreeViewHolder<?>> entry = it.next();
            if (!inTree.contains(entry.getKey())) {
                it.remove();
                removeNodeView(entry.getValue().getView());
            }
        }
        requestLayout();
        invalidate();
    }

    private void addNodeView(NodeModel<?> node, boolean anim) {
        TreeViewHolder<?> holder = adapter.onCreateViewHolder(this, node);
        View view = holder.getView();
        // The tag lets code that holds only the view find its holder.
        view.setTag(holder);
        holders.put(node, holder);
        adapter.onBindViewHolder(holder);
        // Appended as the last child, so it draws above the earlier node views.
        addView(view);
        if (anim) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300);
        }
    }

    private void removeNodeView(final View view) {
        if (removeAnim) {
            // The view stays a child during the 200 ms fade and is removed when it ends; it is
            // already out of holders, so it gets no line and keeps its last position.
            view.animate().alpha(0f).setDuration(200).withEndAction(() -> removeView(view));
        } else {
            // Stops any fade still running on the view before removing it at once.
            view.animate().cancel();
            removeView(view);
        }
    }

    // ---- measure, layout, draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with no limit, so each node view gets the size it wants whatever
        // this view's size; the layout manager reads those measured sizes.
        int wrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), wrap, wrap);
        }
        // This view's own size comes from its specs alone and never from the tree; with an exact
        // or at-most spec it takes the spec size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        TreeModel model = treeModel();
        if (model == null || layoutManager == null) {
            return;
        }
        // Places every node view through view.layout and returns their union; the transform comes
        // after, because it is computed from the new child positions.
        content = layoutManager.performLayout(model, holders);
        // Centring waits for a real width, since it divides the free space; a pending centre
        // therefore survives layouts at zero width.
        if (centrePending && getWidth() > 0) {
            centre();
        } else {
            applyTransform();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (adapter != null && layoutManager != null) {
            // Lines are drawn first, so they sit under the node views, with the same
            // content-to-screen mapping that applyTransform gives the children.
            canvas.save();
            canvas.translate(transX, transY);
            canvas.scale(scale, scale);
            drawInfo.setCanvas(canvas);
            drawInfo.setSpaceParentToChild(layoutManager.spaceParentToChild);
            drawInfo.setSpacePeerToPeer(layoutManager.spacePeerToPeer);
            // The root has no parent holder, since HashMap.get of null finds nothing here, so it
            // gets no line.
            for (TreeViewHolder<?> to : holders.values()) {
                TreeViewHolder<?> from = holders.get(to.getNode().getParentNode());
                if (from == null) {
                    continue;
                }
                drawInfo.setFromHolder(from);
                drawInfo.setToHolder(to);
                // The adapter may choose a line for each pair; null falls back to the layout
                // manager's line.
                BaseLine line = adapter.onDrawLine(drawInfo);
                (line != null ? line : layoutManager.line).draw(drawInfo);
            }
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    /** Gives every child the content scale and translation. */
    private void applyTransform() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With pivot 0,0, scaling keeps a child's top-left corner in place, so the translation
            // alone must move it from left to left * scale + transX. E.g. left 100, scale 2,
            // transX 10 gives translation 110 and screen x 210.
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(child.getLeft() * (scale - 1) + transX);
            child.setTranslationY(child.getTop() * (scale - 1) + transY);
        }
        invalidate();
    }

    /** Centres the whole tree at scale 1, now or after the pending layout. */
    void focusMidLocation() {
        centrePending = true;
        // While a layout is pending or the view has no size, the content bounds may be stale, so
        // onLayout does the centring instead.
        if (isLayoutRequested() || getWidth() == 0) {
            requestLayout();
        } else {
            centre();
        }
    }

    private void centre() {
        centrePending = false;
        scale = 1f;
        // E.g. width 1000 and content from 0 to 400 give transX 300, so the tree spans 300 to 700;
        // content top -150, height 300 and view height 800 give transY 400.
        transX = (getWidth() - content.width()) / 2f - content.left;
        transY = (getHeight() - content.height()) / 2f - content.top;
        applyTransform();
    }

    // ---- gestures ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down point is recorded; returning false lets the node views receive
                // taps.
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always takes the gesture for zooming.
                reseed = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop from the down point, or a move with several fingers,
                // becomes a drag; the children then get a cancel.
                if (ev.getPointerCount() > 1 || Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    reseed = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Any change in pointer count moves the focus and the distance, so the next move starts a
        // fresh baseline instead of jumping.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            reseed = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int count = ev.getPointerCount();
            // The focus is the mean of all pointers, and panning follows it, so a two-finger zoom
            // also pans.
            float focusX = 0, focusY = 0;
            for (int i = 0; i < count; i++) {
                focusX += ev.getX(i);
                focusY += ev.getY(i);
            }
            focusX /= count;
            focusY /= count;
            // Only the first two pointers count for the distance; 0 with one pointer turns zoom
            // off.
            float dist = count > 1 ? (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1)) : 0f;
            if (!reseed) {
                transX += focusX - lastX;
                transY += focusY - lastY;
                if (dist > 0 && lastDist > 0) {
                    // The factor is the change in finger distance, e.g. 200 px to 300 px gives
                    // 1.5; it is applied after the pan, about the new focus.
                    zoom(dist / lastDist, focusX, focusY);
                }
                applyTransform();
            }
            reseed = false;
            lastX = focusX;
            lastY = focusY;
            lastDist = dist;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    /** Scales the content by factor about (fx, fy), within the limits, and tells the listener. */
    private void zoom(float factor, float fx, float fy) {
        // E.g. scale 1.8 times factor 1.5 is 2.7, which is clamped to 2.0.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        // Keeps the content point under the focus fixed, (fx - transX) / scale before and after.
        // E.g. scale 1, transX 0, fx 100 and new scale 2 give transX -100, so content x 100 stays
        // at screen x 100.
        transX = fx - (fx - transX) * newScale / scale;
        transY = fy - (fy - transY) * newScale / scale;
        scale = newScale;
        if (controlListener != null) {
            // The flag comes from the clamped scale, and the second value is the scale in percent,
            // e.g. 0.3 gives 30.
            int flag = newScale <= MIN_SCALE ? TreeViewControlListener.MIN_SCALE
                    : newScale >= MAX_SCALE ? TreeViewControlListener.MAX_SCALE
                    : TreeViewControlListener.FREE_SCALE;
            controlListener.onScaling(flag, Math.round(newScale * 100));
        }
    }
}
