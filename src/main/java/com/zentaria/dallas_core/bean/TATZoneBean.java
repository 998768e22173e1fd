/*
 * Extends CommonResult with a CutoffTime string and four independent lists of its own nested Data
 * row type. This Data is a separate class from TATStationBean.Data: it has ProjectCode and
 * TatSection where that one has StSection, TatHour and StationCode, so rows of one type cannot go
 * into the other's lists.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;
import java.util.List;

public class TATZoneBean extends CommonResult {
    private String CutoffTime;
    private List<Data> list;
    private List<Data> list2;
    private List<Data> list3;
    private List<Data> list4;

    public String getCutoffTime() {
        return CutoffTime;
    }

    public List<Data> getList() {
        return list;
    }

    public List<Data> getList2() {
        return list2;
    }

    public List<Data> getList3() {
        return list3;
    }

    public List<Data> getList4() {
        return list4;
    }

    public void setCutoffTime(String cutoffTime) {
        CutoffTime = cutoffTime;
    }

    public void setList(List<Data> list) {
        this.list = list;
    }

    public void setList2(List<Data> list2) {
        this.list2 = list2;
    }

    public void setList3(List<Data> list3) {
        this.list3 = list3;
    }

    public void setList4(List<Data> list4) {
        this.list4 = list4;
    }


    public static class Data implements Serializable {
        /**
         * Unset row and column default to 0, the same value as a real first position.
         */
        private int column;
        private String Num;
        private String ProjectCode;
        private int row;
        /**
         * TatSection and Num are strings, so a numeric comparison needs parsing first; text order
         * puts "10" before "9".
         */
        private String TatSection;

        public int getColumn() {
            return column;
        }

        public String getNum() {
            return Num;
        }

        public String getProjectCode() {
            return ProjectCode;
        }

        public int getRow() {
            return row;
        }

        public String getTatSection() {
            return TatSection;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setNum(String num) {
            Num = num;
        }

        public void setProjectCode(String projectCode) {
            ProjectCode = projectCode;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setTatSection(String tatSection) {
            TatSection = tatSection;
        }
    }

}
