/*
 * Runs the landscape editor for a single mind map, drawing its notes as a GysoTreeView tree that a
 * MindTreeAdapter fills. After the first layout pass it builds the tree either from a JSON list
 * cached in MMKV or from a new root. Taps on a node's buttons first set the shared targetNode and
 * then dispatch to add, insert, delete, edit, grade or note-list actions. Insert and delete-only
 * actions work in four steps: snapshot every note with rewritten parent ids, change the tree,
 * re-attach the detached notes inside the loading-view callback, then persist everything through
 * saveAllNote. Leaving through the back key or the back icon goes through updateThumb, which posts
 * a list refresh, sets the result and finishes.
 */
package com.zh.xmindeasy.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvalin.treeview.GysoTreeView;
import com.dorvalin.treeview.layout.RightTreeLayoutManager;
import com.dorvalin.treeview.layout.TreeLayoutManager;
import com.dorvalin.treeview.line.AngledLine;
import com.dorvalin.treeview.listener.TreeViewControlListener;
import com.dorvalin.treeview.model.NodeModel;
import com.dorvalin.treeview.model.TreeModel;
import com.zh.xmindeasy.R;
import com.zh.xmindeasy.adapter.MindTreeAdapter;
import com.zh.xmindeasy.base.BaseAty;
import com.zh.xmindeasy.bean.DialogMenuBean;
import com.zh.xmindeasy.bean.MapCacheBean;
import com.zh.xmindeasy.bean.MindCaseBean;
import com.zh.xmindeasy.bean.MindNoteBean;
import com.zh.xmindeasy.event.RefreshListEvent;
import com.zh.xmindeasy.global.AppConfig;
import com.zh.xmindeasy.global.GlobalCode;
import com.zh.xmindeasy.global.XEApp;
import com.zh.xmindeasy.listener.ItemClickCallback;
import com.zh.xmindeasy.ui.mvvm.MindEditVm;
import com.zh.xmindeasy.utils.ActivityStackUtil;
import com.zh.xmindeasy.utils.MMKVUtil;
import com.zh.xmindeasy.utils.MapLoader;
import com.zh.xmindeasy.utils.UIhelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:编辑页面
 */
public class MindMapEditAty extends BaseAty<MindEditVm> {

    /**
     * Intent extra key for the "new map" flag. launch writes it; initAty, the first-layout
     * listener and updateThumb read it back, each with a default of false.
     */
    public static String FLAG_IS_NEW_MIND = "FLAG_IS_NEW_MIND";
    private GysoTreeView baseTreeView;
    private ImageView viewCenterBt;
    private TextView scalePercent;

    private MindTreeAdapter mAdapter;
    private MindCaseBean mindCase;

    /**
     * Node the next edit acts on. onItemClick sets it, addNode moves it to the node it just made,
     * delNode moves it to the removed node's parent, and autoCreateRoot points it at the new root.
     * Edits made before any of these run see null.
     */
    private NodeModel<MindNoteBean> targetNode;
    /**
     * The request code matches the result code that updateThumb later sets: CODE_CREATE_MIND for a
     * new map, CODE_SUC for an existing one.
     */
    public static void launch(Activity context, MindCaseBean caseBean, Boolean isNew) {
        Intent intent = new Intent(context, MindMapEditAty.class);
        intent.putExtra(FLAG_IS_NEW_MIND, isNew);
        intent.putExtra("case", caseBean);
        if (isNew) {
            context.startActivityForResult(intent, AppConfig.CODE_CREATE_MIND);
        } else {
            context.startActivityForResult(intent, AppConfig.CODE_SUC);
        }
    }

    /**
     * Only reads the intent and wires the views here; the tree itself is built later, once the
     * first layout pass has run.
     */
    @Override
    public void initAty() {
        // A new map's id is stored under "DATA_MIND_ID_", the counter the add button counts on from.
        mindCase = (MindCaseBean)getIntent().getSerializableExtra("case");
        if (mindCase != null && getIntent().getBooleanExtra(FLAG_IS_NEW_MIND, false)) {
            MMKVUtil.addLong(AppConfig.DATA_MIND_ID, mindCase.getMindId());
        }

        // The case's modified date becomes the reference time for isJustRead. It is set only here
        // and never moved forward in this class.
        lastModify = mindCase.getModified_date();

        bindView();
    }

    /**
     * Created while the activity is being set up, so it posts to the main thread, where the hide
     * runnable touches the scale label.
     */
    private Handler handler  = new Handler();

    /**
     * Looks up the views, attaches the adapter and the layout manager, defers the tree load to the
     * first layout, and sets up the scale indicator.
     */
    private void bindView() {
        baseTreeView = findViewById(R.id.base_tree);
        scalePercent = findViewById(R.id.scale_percent);
        viewCenterBt = findViewById(R.id.view_center_bt);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOut();
            }
        });

        mAdapter  = new MindTreeAdapter(getCurAty());
        // The layout manager uses AngledLine for the connectors between nodes and is passed the
        // two numeric constants 40 and 20.
        TreeLayoutManager treeLayoutManager = new RightTreeLayoutManager(this, 40, 20, new AngledLine());
        baseTreeView.setAdapter(mAdapter);
        baseTreeView.setTreeLayoutManager(treeLayoutManager);

        // Loading waits for a global layout so the tree view has been measured before the model is
        // set. The listener removes itself after the first call, so the tree is loaded only once
        // per activity instance.
        baseTreeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadCacheTree(getIntent().getBooleanExtra(FLAG_IS_NEW_MIND, false));
                baseTreeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        doWorkAct();

        // A private object used as the message token, so removeCallbacksAndMessages(token) cancels
        // only the pending hide and leaves other messages on the shared handler alone.
        final Object token = new Object();
        final Runnable dismissRun = new Runnable() {
            @Override
            public void run() {
                scalePercent.setVisibility(View.GONE);
            }
        };

        baseTreeView.setTreeViewControlListener(new TreeViewControlListener() {
            @Override
            public void onScaling(int state, int percent) {
                scalePercent.setVisibility(View.VISIBLE);
                // MAX_SCALE and MIN_SCALE report the scale limit; any other state shows the percent value.
                if (state == MAX_SCALE) {
                    scalePercent.setText("MAX");
                }
                else if (state == MIN_SCALE) {
                    scalePercent.setText("MIN");
                }
                else {
                    scalePercent.setText(percent + "%");
                }

                // 重置消失时间
                handler.removeCallbacksAndMessages(token);
                // Each scaling event cancels the pending hide and schedules a new one 2000 ms
                // ahead. The label therefore stays up while scaling continues: events at t=0 and
                // t=1500 ms leave a single hide at t=3500 ms.
                handler.postAtTime(dismissRun, token, SystemClock.uptimeMillis() + 2000);
            }

            // Drag hits are left unhandled, so dragging a node onto another one never reaches the
            // notes or the cache here.
            @Override
            public void onDragMoveNodesHit(NodeModel<?> dragNode, NodeModel<?> hitNode, View dragView, View hitView) {
            }
        });
    }

    /**
     * Wires the recenter button and routes every sub-view click inside a node to the matching edit
     * action.
     */
    private void doWorkAct() {

        viewCenterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseTreeView.getEditor().focusMidLocation();
            }
        });

        // The item is stored as targetNode before the dispatch, so every branch, including the
        // deferred delete confirmation, works on the tapped node. The branch is chosen by the id
        // of the tapped sub-view.
        mAdapter.setOnItemListener(new MindTreeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NodeModel<MindNoteBean> item) {
                MindNoteBean noteBean = item.getValue();
                targetNode = item;
                if (view.getId() == R.id.iv_add_bro_note) {
                    //添加同级节点
                    addNode(false);
                }
                else if (view.getId() == R.id.iv_add_sub_note) {
                    //添加子节点
                    addNode(true);
                }
                else if (view.getId() == R.id.iv_note_insert) {
                    // Adds a new node above the tapped node and its siblings, or between the node
                    // and its children; insertTopNode picks which one.
                    insertTopNode();
                }
                else if (view.getId() == R.id.iv_del_note) {
                    //删除节点
                    String indexTitle = TextUtils.isEmpty(noteBean.getTitle()) ? "" : ("-"+noteBean.getTitle());
                    // The prompt shows the note title after a "-" only when the title is
                    // non-empty. Confirming runs delOnly, which lifts the node's children up
                    // instead of dropping them.
                    UIhelper.showTip(getCurAty(), "是否删除" + indexTitle, new Runnable() {
                        @Override
                        public void run() {
                            delOnly();
                        }
                    }, null);
                }
                else if (view.getId() == R.id.tv_note_title) {
                    //编辑标题
                    mViewModel.editRootName(
                            getCurAty(), noteBean.imgPath, noteBean.title, noteBean.noteId);
                }
                else if (view.getId() == R.id.iv_note_title) {
                    // The title icon opens the same editor as the title text. The CODE_SUC branch
                    // of onActivityResult reads a note id, a title and an image path back from the
                    // result intent.
                    mViewModel.editRootName(
                            getCurAty(), noteBean.imgPath, noteBean.title, noteBean.noteId);
                }
                else if (view.getId() == R.id.iv_note_clock) {
                    //打开闹钟页面
                    UIhelper.switch2Aty(getCurAty(), com.simplemobiletools.clock.activities.MainActivity.class, false);
                }
                else if (view.getId() == R.id.iv_note_grade) {
                    // Opens the A/B/C grade picker for this note; the choice is persisted and the
                    // tree is then rebuilt from the cache.
                    setGrade(noteBean);
                }
                else if (view.getId() == R.id.tv_note_msg) {
                    // Opens the note's item list. A CODE_UPDATE result comes back in
                    // onActivityResult with a size that is written as the message count.
                    ExListAty.launch(getCurAty(), item.getValue().getNoteId(),
                            item.getValue().getFirstChar(), item.getValue().getTitle());
                }
            }
        });
    }

    /**
     * Numbers the default titles of added nodes. It starts at 1, grows with every add and is not
     * saved, so a fresh activity starts again at "主题1".
     */
    int topicIndex = 1;

    /**
     * A child is appended under targetNode with targetNode's id as its parent id. A sibling gets
     * targetNode's parent id and goes just after targetNode. Either way the whole note list is
     * then saved.
     */
    private void addNode(boolean asSub) {
        if (targetNode == null) {
            Log.v("TAG", "没有选中节点》》");
            return;
        }

        NodeModel<MindNoteBean> newNode;
        if (asSub) {
            newNode = new NodeModel<>(
                    new MindNoteBean(
                            "主题"+(topicIndex++), 0, 0, 0, 1, mindCase.getFirstChar(), null, mViewModel.createNewNoteId(), targetNode.getValue().getNoteId()
                    ));
        }
        else {
            newNode = new NodeModel<>(
                    new MindNoteBean(
                            "主题"+(topicIndex++), 0, 0, 0, 1, mindCase.getFirstChar(), null, mViewModel.createNewNoteId(), targetNode.getParentNode().getValue().getNoteId()
                    ));
        }

        if (!asSub) {
            // index is the position after targetNode among its siblings. With a target at position
            // 2 of 4 children, index becomes 3. If no id matches it stays -1, the same value the
            // other calls here pass to append at the end.
            int index = -1;
            for (int i = 0; i < targetNode.getParentNode().childNodes.size(); i ++) {
                if (targetNode.getValue().getNoteId() == targetNode.getParentNode().childNodes.get(i).getValue().getNoteId()) {
                    index = i + 1;
                    break;
                }
            }
            GlobalCode.printLog("index=" + index);
            baseTreeView.getEditor().addChildNodes(targetNode.getParentNode(), index, newNode);
        }
        else {
            baseTreeView.getEditor().addChildNodes(targetNode, -1, newNode);
        }
        // Moving the target to the new node makes repeated taps chain: sibling after sibling, or a
        // child of each new child.
        targetNode = newNode;

        saveAllNote();
    }

    /**
     * 增加父节点
     */
    private void insertTopNode() {
        // With nothing selected, nothing happens. Which branch runs depends on
        // mAdapter.isSingleNode(); the else branch places the new node between targetNode and its
        // children.
        if (targetNode == null) {
            return;
        }

        if (mAdapter.isSingleNode()) {
            final NodeModel<MindNoteBean> clickNode = targetNode;
            final NodeModel<MindNoteBean> parentNode = targetNode.getParentNode();

            // The new node takes the tapped node's parent id, so it becomes a child of that
            // parent. Every note sharing that parent id, the tapped node and all its siblings, is
            // then moved under it. Example: P has children A and B; tapping A gives P→N→A,B.
            final NodeModel<MindNoteBean> insertNote = new NodeModel<>(
                    new MindNoteBean(
                            "新主题", 0, 0, 0, 1, mindCase.getFirstChar(), null, mViewModel.createNewNoteId(), clickNode.value.getParentNoteId()
                    ));
            final LinkedList<NodeModel<MindNoteBean>> tempList = new LinkedList<>();
            // Each note is copied into a fresh bean and NodeModel with its parent id rewritten.
            // mapSum indexes these copies by note id so the re-add step can find a node's new
            // parent. insertNote is not in the tree yet, so it is absent from the snapshot and
            // from mapSum.
            List<MapCacheBean> sumSource = mAdapter.getAllNote();
            final Map<Long, NodeModel<MindNoteBean>> mapSum = new HashMap<>();
            for (int i = 0; i < sumSource.size(); i ++) {
                MapCacheBean mapCacheBean = sumSource.get(i);
                MindNoteBean noteBean = mapCacheBean.getValue();
                long newParentId = mapCacheBean.getValue().getParentNoteId();
                if (mapCacheBean.getValue().getParentNoteId() == clickNode.getValue().getParentNoteId()) {
                    newParentId = insertNote.getValue().getNoteId();
                }

                MindNoteBean note = new MindNoteBean(noteBean.getTitle(), noteBean.getClock(), noteBean.getMsgCount(), noteBean.getJump(),
                        noteBean.getGrade(), noteBean.getFirstChar(), noteBean.getImgPath(), noteBean.getNoteId(), newParentId);
                NodeModel<MindNoteBean> nodeBean = new NodeModel<>(note);
                mapSum.put(noteBean.getNoteId(), nodeBean);

                tempList.add(nodeBean);
            }
            baseTreeView.setAddAnim(false);
            // Removes the whole child list of the tapped node's parent, detaching the tapped node,
            // its siblings and everything below them. Add animation is switched off first, so the
            // rebuilt nodes are not animated in.
            baseTreeView.getEditor().removeNodeChildren(targetNode.getParentNode());

            baseTreeView.getEditor().addChildNodes(parentNode, -1, insertNote);

            // After the removal, getAllNote lists only the notes still attached. Any snapshot
            // entry found there is dropped, which leaves tempList holding just the detached notes
            // that must be re-added.
            List<MapCacheBean> tempCache = mAdapter.getAllNote();
            for (Iterator<NodeModel<MindNoteBean>> it = tempList.iterator(); it.hasNext(); ) {
                NodeModel<MindNoteBean> node = it.next();
                for (int i = 0 ; i < tempCache.size(); i++) {
                    if (node.getValue().getNoteId() == tempCache.get(i).getValue().getNoteId()) {
                        it.remove();
                        break;
                    }
                }
            }

            for (int i = 0; i < tempList.size(); i ++) {
                GlobalCode.printLog("inr>>" + tempList.get(i).getValue().toString());
            }

            // Re-attachment happens in the view model's loading-view callback. Notes now parented
            // to insertNote go under it directly, because insertNote has no mapSum entry. The rest
            // attach to the fresh copy of their parent from mapSum, not to the removed original.
            mViewModel.showLoadingView(100, new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < tempList.size(); i ++) {
                        if (tempList.get(i).getValue().getParentNoteId() == insertNote.getValue().getNoteId()) {
                            baseTreeView.getEditor().addChildNodes(insertNote, -1, mapSum.get(tempList.get(i).getValue().getNoteId()));
                        }
                        else {
                            baseTreeView.getEditor().addChildNodes(mapSum.get(tempList.get(i).getValue().getParentNoteId()), -1, mapSum.get(tempList.get(i).getValue().getNoteId()));
                        }
                    }

                    // Recenters the view and saves only after every detached note is back, so the
                    // stored list includes the whole rebuilt subtree.
                    baseTreeView.getEditor().focusMidLocation();

                    saveAllNote();
                }
            });
        }
        else {
            insertEndNode();
        }
    }

    /**
     * 在当前节点与其子节点之间插入新节点
     */
    private void insertEndNode() {
        // The new node takes the tapped node's id as its parent id, and every note whose parent
        // was the tapped node is moved under the new node. Example: A→C1,C2 becomes A→N→C1,C2, and
        // deeper notes keep their own parents.
        final NodeModel<MindNoteBean> clickNode = targetNode;
        final NodeModel<MindNoteBean> insertNote = new NodeModel<>(
                new MindNoteBean(
                        "新主题", 0, 0, 0, 1, mindCase.getFirstChar(), null, mViewModel.createNewNoteId(), clickNode.value.getNoteId()
                ));
        final LinkedList<NodeModel<MindNoteBean>> tempList = new LinkedList<>();
        // Snapshot of the full note list with rewritten parent ids, built the same way as in
        // insertTopNode. insertNote is again absent from mapSum.
        List<MapCacheBean> sumSource = mAdapter.getAllNote();
        final Map<Long, NodeModel<MindNoteBean>> mapSum = new HashMap<>();
        for (int i = 0; i < sumSource.size(); i ++) {
            MapCacheBean mapCacheBean = sumSource.get(i);
            MindNoteBean noteBean = mapCacheBean.getValue();
            long newParentId = mapCacheBean.getValue().getParentNoteId();
            if (mapCacheBean.getValue().getParentNoteId() == clickNode.getValue().getNoteId()) {
                newParentId = insertNote.getValue().getNoteId();
            }

            MindNoteBean note = new MindNoteBean(noteBean.getTitle(), noteBean.getClock(), noteBean.getMsgCount(), noteBean.getJump(),
                    noteBean.getGrade(), noteBean.getFirstChar(), noteBean.getImgPath(), noteBean.getNoteId(), newParentId);
            NodeModel<MindNoteBean> nodeBean = new NodeModel<>(note);
            mapSum.put(noteBean.getNoteId(), nodeBean);

            tempList.add(nodeBean);
        }
        baseTreeView.setAddAnim(false);
        // Only the tapped node's children are detached here, so the tapped node stays where it is
        // and receives insertNote as its single child.
        baseTreeView.getEditor().removeNodeChildren(targetNode);

        baseTreeView.getEditor().addChildNodes(clickNode, -1, insertNote);

        // Keeps only the notes that the removal detached, by dropping every id still reported by
        // the adapter.
        List<MapCacheBean> tempCache = mAdapter.getAllNote();
        for (Iterator<NodeModel<MindNoteBean>> it = tempList.iterator(); it.hasNext(); ) {
            NodeModel<MindNoteBean> node = it.next();
            for (int i = 0 ; i < tempCache.size(); i++) {
                if (node.getValue().getNoteId() == tempCache.get(i).getValue().getNoteId()) {
                    it.remove();
                    break;
                }
            }
        }
            // Direct children go under insertNote; deeper notes go under the fresh copies of their
            // parents. The tree is then recentered and saved.
            mViewModel.showLoadingView(100, new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < tempList.size(); i ++) {
                        GlobalCode.printLog("ll=" + tempList.get(i).getValue().getParentNoteId() + " " + insertNote.getValue().getNoteId());
                        if (tempList.get(i).getValue().getParentNoteId() == insertNote.getValue().getNoteId()) {
                            baseTreeView.getEditor().addChildNodes(insertNote, -1, mapSum.get(tempList.get(i).getValue().getNoteId()));
                        }
                        else {
                            baseTreeView.getEditor().addChildNodes(mapSum.get(tempList.get(i).getValue().getParentNoteId()), -1, mapSum.get(tempList.get(i).getValue().getNoteId()));
                        }
                    }

                    baseTreeView.getEditor().focusMidLocation();

                    saveAllNote();
                }
            });
    }


    /**
     * 删除本级节点
     */
    private void delNode() {
        // Removes targetNode from the tree, moves the selection to its parent and persists the
        // result. delOnly relies on targetNode being moved here.
        NodeModel<MindNoteBean> parentNode = targetNode.parentNode;
        baseTreeView.getEditor().removeNode(targetNode);
        targetNode = parentNode;
        saveAllNote();
    }

    /**
     * 删除子节点
     */
    private void delBackNode() {
        // Removes every child of targetNode while keeping the node itself, then persists.
        NodeModel<MindNoteBean> parentNode = targetNode.parentNode;
        baseTreeView.getEditor().removeNodeChildren(targetNode);
        saveAllNote();
    }

    /**
     * Kept as a field because the anonymous Runnable in delOnly increments it, and a captured
     * local would have to be effectively final. It holds the deleted node's position among its
     * siblings; the promoted children are inserted from that position in sequence.
     */
    private int tmpRemoveIndex = -1;
    private void delOnly() {
        // Reset on every call, so a position left over from an earlier delete cannot carry into
        // this one.
        tmpRemoveIndex = -1;

        final NodeModel<MindNoteBean> parentNode = targetNode.parentNode;
        final LinkedList<NodeModel<MindNoteBean>> tempList = new LinkedList<>();
        List<MapCacheBean> sumSource = mAdapter.getAllNote();
        final Map<Long, NodeModel<MindNoteBean>> mapSum = new HashMap<>();
        for (int i = 0; i < sumSource.size(); i ++) {
            MapCacheBean mapCacheBean = sumSource.get(i);
            MindNoteBean noteBean = mapCacheBean.getValue();
            long newParentId = mapCacheBean.getValue().getParentNoteId();
            // Children of the deleted node are re-parented to its parent. The deleted note is left
            // out of both mapSum and tempList, so it is never re-added.
            if (sumSource.get(i).getValue().getParentNoteId() == targetNode.getValue().getNoteId()) {
                newParentId = parentNode.getValue().getNoteId();
            }

            MindNoteBean note = new MindNoteBean(noteBean.getTitle(), noteBean.getClock(), noteBean.getMsgCount(), noteBean.getJump(),
                    noteBean.getGrade(), noteBean.getFirstChar(), noteBean.getImgPath(), noteBean.getNoteId(), newParentId);
            NodeModel<MindNoteBean> nodeBean = new NodeModel<>(note);

            if (sumSource.get(i).getValue().getNoteId() != targetNode.getValue().getNoteId()) {
                mapSum.put(noteBean.getNoteId(), nodeBean);
                tempList.add(nodeBean);
            }
        }

        // Finds the deleted node's position. The loop has no break, so with duplicate ids the last
        // match would win.
        for (int i = 0; i < targetNode.getParentNode().childNodes.size(); i ++) {
            if (targetNode.getValue().getNoteId() == targetNode.getParentNode().childNodes.get(i).getValue().getNoteId()) {
                tmpRemoveIndex = i;
            }
        }

        // The removal is done without animation, and animation is switched back on straight after.
        baseTreeView.setRemoveAnim(false);
        delNode();
        baseTreeView.setRemoveAnim(true);

        // Drops the notes still attached after delNode, leaving only the deleted node's detached
        // descendants.
        List<MapCacheBean> tempCache = mAdapter.getAllNote();
        for (Iterator<NodeModel<MindNoteBean>> it = tempList.iterator(); it.hasNext(); ) {
            NodeModel<MindNoteBean> node = it.next();
            for (int i = 0 ; i < tempCache.size(); i++) {
                if (node.getValue().getNoteId() == tempCache.get(i).getValue().getNoteId()) {
                    it.remove();
                    break;
                }
            }
        }

        for (int i = 0; i < tempList.size(); i ++) {
            GlobalCode.printLog("er>>" + tempList.get(i).getValue().toString());
        }

        mViewModel.showLoadingView(100, new Runnable() {
            @Override
            public void run() {

                for (int i = 0 ; i < tempList.size(); i ++) {
                    GlobalCode.printLog("bean="+tempList.get(i).getValue().toString());
                    // Promoted children fill the deleted node's old slot in order. With siblings
                    // X,T,Y and T holding K1,K2, the result is X,K1,K2,Y. Deeper notes attach to
                    // fresh copies from mapSum.
                    if (tempList.get(i).getValue().getParentNoteId() == parentNode.getValue().getNoteId()) {
                        baseTreeView.getEditor().addChildNodes(parentNode, tmpRemoveIndex, mapSum.get(tempList.get(i).getValue().getNoteId()));
                        tmpRemoveIndex ++;
                    }
                    else {
                        baseTreeView.getEditor().addChildNodes(mapSum.get(tempList.get(i).getValue().getParentNoteId()), -1, mapSum.get(tempList.get(i).getValue().getNoteId()));
                    }
                }

                baseTreeView.getEditor().focusMidLocation();

                saveAllNote();
            }
        });
    }


    /**
     * Sends the adapter's complete current note list to the view model together with the map's id
     * and creation date. loadCacheTree reads the cache back under a key built from those same two
     * values.
     */
    private void saveAllNote() {
        mViewModel.saveAllNotes(
                mAdapter.getAllNote(), mindCase.getMindId(), mindCase.getCreate_date()
        );
    }

    /**
     * The root is titled "中心主题" and has parent id 0. It becomes targetNode so the add buttons work
     * at once, and it is saved straight away so a later load finds a non-empty cache.
     */
    private void autoCreateRoot() {
        NodeModel<MindNoteBean> root = new NodeModel<>(
                new MindNoteBean(
                        "中心主题", 0, 0, 0, 1, mindCase.getFirstChar(), null, mViewModel.createNewNoteId(), 0
                ));
        TreeModel<MindNoteBean> treeModel = new TreeModel<>(root);

        targetNode = root;
        mAdapter.setTreeModel(treeModel);

        saveAllNote();
    }

    /**
     * The dialog tags map to stored grades A→3, B→2 and C→1; any other tag also gives 3. The
     * callback rebuilds the tree from the cache and does not patch the node on screen.
     */
    private void setGrade(MindNoteBean noteBean) {
        List<DialogMenuBean> buttons = new ArrayList<>();
        buttons.add(new DialogMenuBean("A 重要的", 0, "A"));
        buttons.add(new DialogMenuBean("B 注意的", 1, "B"));
        buttons.add(new DialogMenuBean("C 一般的", 2, "C"));

        UIhelper.showCustomDialog(getCurAty(), buttons, 0, "设置等级", new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String menu, String tag) {
                int grade;
                if ("A".equals(tag)) {
                    grade = 3;
                }
                else if ("B".equals(tag)) {
                    grade = 2;
                }
                else if ("C".equals(tag)) {
                    grade = 1;
                }
                else {
                    grade = 3;
                }

                // Passes the note's current message count back unchanged, the chosen grade, and
                // null for the image and title arguments.
                mViewModel.updateNoteDetails(
                        mAdapter.getAllNote(), mindCase.getMindId(), mindCase.getCreate_date(),
                        noteBean.getNoteId(), noteBean.getMsgCount(), grade, null, null, new Runnable() {
                            @Override
                            public void run() {
                                loadCacheTree(false);
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode, not requestCode, so any activity returning one of
        // these codes lands here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ExListAty.CODE_UPDATE) {
            // A returned size is written as the note's message count. This branch passes -1 as the
            // grade, while setGrade passes 1 to 3.
            long noteId = data.getLongExtra("noteId", 0);
            int dataLength = data.getIntExtra("size", 0);
            mViewModel.updateNoteDetails(
                    mAdapter.getAllNote(), mindCase.getMindId(), mindCase.getCreate_date(),
                    noteId, dataLength, -1, null, null, new Runnable() {
                        @Override
                        public void run() {
                            loadCacheTree(false);
                        }
                    }
            );
        }
        else if (resultCode == AppConfig.CODE_SUC) {
            //标题和图片
            long noteId = data.getLongExtra("noteId", 0);
            String strTitle = data.getStringExtra("remark");

            // A non-empty image path is first copied into the app's image cache directory under
            // its own file name. The update then keeps the note's current message count, read from
            // the adapter.
            String nodeImgPath = data.getStringExtra("data");
            if (!TextUtils.isEmpty(nodeImgPath)) {
                mViewModel.copyFile(new File(nodeImgPath),new File(XEApp.getImageCacheDir(), getPieFileName(nodeImgPath)));
            }
            mViewModel.updateNoteDetails(
                    mAdapter.getAllNote(), mindCase.getMindId(), mindCase.getCreate_date(),
                    noteId, mAdapter.getNoteValue(noteId).getMsgCount(), -1, nodeImgPath, strTitle, new Runnable() {
                        @Override
                        public void run() {
                            loadCacheTree(false);
                        }
                    }
            );
        }
    }

    /**
     * Returns the part after the last "/": "/a/b/c.jpg" gives "c.jpg". A path with no slash gives
     * lastIndexOf -1, so substring(0) returns the whole string; null or empty gives "".
     */
    private String getPieFileName(String tmpPath) {
        if (TextUtils.isEmpty(tmpPath)) {
            return "";
        }
        return tmpPath.substring(tmpPath.lastIndexOf("/")+1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mind_edit_aty;
    }

    /**
     * A new map always gets a fresh root. Otherwise the cache key is the creation date formatted
     * with the pattern "yyyyHHdd" followed by the map id, and an empty entry also falls back to a
     * fresh root.
     */
    private void loadCacheTree(boolean isNew) {

        if (isNew) {
            autoCreateRoot();
        }
        else {
            String jsonCache = MMKVUtil.getStr(GlobalCode.long2DateStr(mindCase.getCreate_date(), "yyyyHHdd") + mindCase.getMindId());
            if (TextUtils.isEmpty(jsonCache)) {
                autoCreateRoot();
            }
            else {
                // The cached list is taken to start with the root, so entry 0 becomes the root and
                // every other entry is indexed by note id. The root is not in mapSum, which is why
                // its children are matched against the root's id separately.
                List<MapCacheBean> cacheList = new Gson().fromJson(jsonCache, new TypeToken<List<MapCacheBean>>(){}.getType());

                LinkedList<NodeModel<MindNoteBean>> listEdge = new LinkedList<>();

                NodeModel<MindNoteBean> root = null;
                Map<Long, NodeModel<MindNoteBean>> mapSum = new HashMap<>();
                for (int i = 0; i < cacheList.size(); i ++) {

                    MapCacheBean mapCacheBean = cacheList.get(i);
                    MindNoteBean noteBean = mapCacheBean.getValue();

                    if (i == 0) {
                        MindNoteBean note = new MindNoteBean(noteBean.getTitle(), noteBean.getClock(), noteBean.getMsgCount(), noteBean.getJump(),
                                noteBean.getGrade(), noteBean.getFirstChar(), noteBean.getImgPath(), noteBean.getNoteId(), noteBean.getParentNoteId());
                        root = new NodeModel<>(note);
                    }
                    else {
                        MindNoteBean note = new MindNoteBean(noteBean.getTitle(), noteBean.getClock(), noteBean.getMsgCount(), noteBean.getJump(),
                                noteBean.getGrade(), noteBean.getFirstChar(), noteBean.getImgPath(), noteBean.getNoteId(), noteBean.getParentNoteId());
                        NodeModel<MindNoteBean> nodeBean = new NodeModel<>(note);
                        listEdge.add(nodeBean);
                        mapSum.put(noteBean.getNoteId(), nodeBean);
                    }
                }
                TreeModel<MindNoteBean> treeModel = new TreeModel<>(root);

                // Second pass: each non-root note is attached at the end of its parent, which is
                // either the root or the copy found in mapSum under its parent id.
                for (int i = 0; i < listEdge.size(); i ++) {
                    if (listEdge.get(i).getValue().getParentNoteId() == root.getValue().getNoteId()) {
                        treeModel.addNode(root, -1, listEdge.get(i));
                    }
                    else {
                        treeModel.addNode(mapSum.get(listEdge.get(i).getValue().getParentNoteId()), -1, listEdge.get(i));
                    }
                }

                // Handing over a whole new TreeModel replaces what the adapter showed. targetNode
                // keeps pointing at whatever it held before.
                mAdapter.setTreeModel(treeModel);
            }
        }
    }

    private long lastModify = 0;
    /**
     * True while the current time is within 3000 ms of lastModify. For example, lastModify = now −
     * 2000 returns true. When it is true, the back-out paths skip the recenter, the refresh event
     * and the result, and only finish.
     */
    private boolean isJustRead() {
        return System.currentTimeMillis() - lastModify <= 3000;
    }

    private void backOut() {
        updateThumb();
    }

    /**
     * Like updateThumb, except the returned path comes from MapLoader.getViewBmp drawing the tree
     * view, and no refresh event is posted.
     */
    private void updateThumb2() {
        if (!isJustRead()) {
            baseTreeView.getEditor().focusMidLocation();
        }
        mViewModel.backOut(new Runnable() {
            @Override
            public void run() {
                if (!isJustRead()) {
                    String path = MapLoader.getViewBmp(mindCase.getMindId(), System.currentTimeMillis(), baseTreeView);
                    Intent intent = new Intent();
                    intent.putExtra("path", ""+path);
                    intent.putExtra("mindId", mindCase.getMindId());
                    if (getIntent().getBooleanExtra(FLAG_IS_NEW_MIND, false)) {
                        mindCase.setThumb(path);
                        mindCase.setModified_date(System.currentTimeMillis());
                        intent.putExtra("new", mindCase);
                        setResult(AppConfig.CODE_CREATE_MIND, intent);
                    }
                    else {
                        setResult(AppConfig.CODE_SUC, intent);
                    }
                }
                finish();
            }
        });
    }

    /**
     * Recenters before calling backOut so the tree is centred while the view model's callback
     * runs. finish runs in that callback whether or not a result was set.
     */
    private void updateThumb() {
        if (!isJustRead()) {
            baseTreeView.getEditor().focusMidLocation();
        }
        mViewModel.backOut(new Runnable() {
            @Override
            public void run() {
                if (!isJustRead()) {
                    //通知列表刷新
                    if (ActivityStackUtil.findAty(SeriesListAty.class) == null) {
                        EventBus.getDefault().post(new RefreshListEvent(false));
                    }
                    else {
                        EventBus.getDefault().post(new RefreshListEvent(true));
                    }

                    // The root's image path is used only if it is non-empty and contains ".";
                    // otherwise the root title is sent. Concatenating with "" turns a null title
                    // into the string "null".
                    String path = mAdapter.getTreeModel().getRootNode().getValue().imgPath;
                    if (TextUtils.isEmpty(path) || path.contains(".") == false) {
                        path = mAdapter.getTreeModel().getRootNode().getValue().title;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("path", ""+path);
                    intent.putExtra("mindId", mindCase.getMindId());
                    // A new map also gets its thumb and modified date set and travels back whole
                    // under "new" with CODE_CREATE_MIND. An existing map returns only the path and
                    // the id with CODE_SUC.
                    if (getIntent().getBooleanExtra(FLAG_IS_NEW_MIND, false)) {
                        mindCase.setThumb(path);
                        mindCase.setModified_date(System.currentTimeMillis());
                        intent.putExtra("new", mindCase);
                        setResult(AppConfig.CODE_CREATE_MIND, intent);
                    }
                    else {
                        setResult(AppConfig.CODE_SUC, intent);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void setScreen(boolean isLand) {
        // Ignores isLand and always requests landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through backOut, so the result is set before finishing;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backOut();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
