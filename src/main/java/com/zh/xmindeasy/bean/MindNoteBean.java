/*
 * Mutable record of one mind-map note: its title, id and parent id, grade, counts and image path.
 * Fields are public and also exposed through getters and setters, and both routes read and write
 * the same storage.
 */
package com.zh.xmindeasy.bean;

/**
 * 思维导图节点
 */
public class MindNoteBean {

    public String title;
    public long noteId;
    public int grade;
    public long clock;
    public int msgCount;
    public int jump;
    public String tag;
    public long parentNoteId;
    public String firstChar;
    public String imgPath;

    /**
     * Parameter order differs from field order: jumpId fills jump, first fills firstChar and path
     * fills imgPath; tag is not a parameter, so it stays null until setTag is called.
     */
    public MindNoteBean(String title, long clock, int msgCount, int jumpId, int grade, String first, String path, long noteId, long parentNoteId) {
        this.title = title;
        this.parentNoteId = parentNoteId;
        this.firstChar = first;
        this.noteId = noteId;
        this.jump = jumpId;
        this.grade = grade;
        this.msgCount = msgCount;
        this.clock = clock;
        this.imgPath = path;
    }

    public long getParentNoteId() {
        return parentNoteId;
    }

    public void setParentNoteId(long parentNoteId) {
        this.parentNoteId = parentNoteId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getClock() {
        return clock;
    }

    public void setClock(long clock) {
        this.clock = clock;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getJump() {
        return jump;
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Includes only title, noteId, parentNoteId, grade, msgCount and imgPath; clock, jump, tag
        // and firstChar are left out, so two beans that differ only in those print alike.
        return "MindNoteBean["+title+" noteId="+ noteId +", parentNoteId="+ parentNoteId +", grade="+ grade + "msgCount="+msgCount+"image="+imgPath+" ]";
    }
}
