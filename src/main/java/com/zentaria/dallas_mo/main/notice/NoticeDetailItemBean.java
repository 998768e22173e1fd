/*
 * Holds one notice detail row as parsed from the server reply; every field is a string except the
 * nested content list. NoticeDetailAdapter reads these values to choose a row layout and color its
 * timeline. The adapter writes processDesc back as the user types, and onClick sends it to the
 * server later. The class is Serializable.
 */
package com.zentaria.dallas_mo.main.notice;

import java.io.Serializable;
import java.util.List;

public class NoticeDetailItemBean implements Serializable {
    private String id;
    private String refNo;
    private String curStationTime;
    /**
     * Passed to Color.parseColor for the row frame, so it must be a color string such as
     * "#RRGGBB".
     */
    private String backColor;
    private String timeColor;
    /**
     * The adapter compares it with "1" and "2" by calling equals on it, so it must not be null;
     * any other value shows the timeline.
     */
    private String taskType;
    /**
     * Compared with the logged-in employee number to decide whether a type "2" row is editable.
     */
    private String recEmpNo;
    /**
     * The only field the adapter writes: the description TextWatcher updates it, and onClick sends
     * it as Desc for a finish.
     */
    private String processDesc;
    /**
     * Its emptiness decides whether the receive stage is colored; processTime and finishTime gate
     * the later stages the same way.
     */
    private String receiveTime;
    private String receiveDate;
    private String receiveTitle;
    private String receiveEmpName;
    private String processTime;
    private String processDate;
    private String processTitle;
    private String processEmpName;
    private String finishTime;
    private String finishDate;
    private String finishTitle;
    private String finishEmpName;
    /**
     * Shown as plain text in the hours field of the read-only block.
     */
    private String processHours;
    /**
     * Given to NoticeDetailContentAdapter, which calls size() on it, so a row needs a non-null
     * list even when it is empty.
     */
    private List<NoticeDetailContentBean> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getCurStationTime() {
        return curStationTime;
    }

    public void setCurStationTime(String curStationTime) {
        this.curStationTime = curStationTime;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getTimeColor() {
        return timeColor;
    }

    public void setTimeColor(String timeColor) {
        this.timeColor = timeColor;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getRecEmpNo() {
        return recEmpNo;
    }

    public void setRecEmpNo(String recEmpNo) {
        this.recEmpNo = recEmpNo;
    }

    public String getProcessDesc() {
        return processDesc;
    }

    public void setProcessDesc(String processDesc) {
        this.processDesc = processDesc;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public String getReceiveTitle() {
        return receiveTitle;
    }

    public void setReceiveTitle(String receiveTitle) {
        this.receiveTitle = receiveTitle;
    }

    public String getReceiveEmpName() {
        return receiveEmpName;
    }

    public void setReceiveEmpName(String receiveEmpName) {
        this.receiveEmpName = receiveEmpName;
    }

    public String getProcessTime() {
        return processTime;
    }

    public void setProcessTime(String processTime) {
        this.processTime = processTime;
    }

    public String getProcessDate() {
        return processDate;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public String getProcessTitle() {
        return processTitle;
    }

    public void setProcessTitle(String processTitle) {
        this.processTitle = processTitle;
    }

    public String getProcessEmpName() {
        return processEmpName;
    }

    public void setProcessEmpName(String processEmpName) {
        this.processEmpName = processEmpName;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getFinishTitle() {
        return finishTitle;
    }

    public void setFinishTitle(String finishTitle) {
        this.finishTitle = finishTitle;
    }

    public String getFinishEmpName() {
        return finishEmpName;
    }

    public void setFinishEmpName(String finishEmpName) {
        this.finishEmpName = finishEmpName;
    }

    public String getProcessHours() {
        return processHours;
    }

    public void setProcessHours(String processHours) {
        this.processHours = processHours;
    }

    public List<NoticeDetailContentBean> getList() {
        return list;
    }

    public void setList(List<NoticeDetailContentBean> list) {
        this.list = list;
    }
}
