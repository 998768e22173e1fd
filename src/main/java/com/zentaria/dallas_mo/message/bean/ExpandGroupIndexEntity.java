package com.zentaria.dallas_mo.message.bean;

/**
 * Position index of an expandable group list row: which group, which child (-1 for the group
 * header row) and how many children the group has.
 */
public class ExpandGroupIndexEntity {
    private int groupIndex;
    private int childIndex;
    private int childCount;

    public ExpandGroupIndexEntity(int groupIndex, int childIndex, int childCount) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.childCount = childCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}
