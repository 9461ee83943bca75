/*
 * Plain mutable node for a cached mind-map tree, wrapping one MindNoteBean as its value and
 * linking to its parent and children both by String and by object reference. Nothing here computes
 * floor, deep or leafCount or keeps the String and object links in step, so callers set each field
 * themselves.
 */
package com.zh.xmindeasy.bean;

import java.util.LinkedList;

/**
 * 思维导图缓存
 */
public class MapCacheBean {

    private String childs;
    /**
     * Null until set; the getter returns this same list, so edits made through it change this
     * node's children.
     */
    private LinkedList<MapCacheBean> childNodes;
    private String parent;
    private MapCacheBean parentNote;
    private MindNoteBean value;
    private int floor;
    private int deep;
    private int leafCount;

    public String getChilds() {
        return childs;
    }

    public void setChilds(String childs) {
        this.childs = childs;
    }

    public LinkedList<MapCacheBean> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(LinkedList<MapCacheBean> childNodes) {
        this.childNodes = childNodes;
    }

    public MapCacheBean getParentNote() {
        return parentNote;
    }

    public void setParentNote(MapCacheBean parentNote) {
        this.parentNote = parentNote;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public MindNoteBean getValue() {
        return value;
    }

    public void setValue(MindNoteBean value) {
        this.value = value;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getLeafCount() {
        return leafCount;
    }

    public void setLeafCount(int leafCount) {
        this.leafCount = leafCount;
    }
}
