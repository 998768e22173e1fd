/*
 * Extends CommonResult with a CutoffTime string and four lists of the nested Data row type. Each
 * Data row pairs int row and column positions with four strings: StSection, Num, TatHour and
 * StationCode. The four lists share the Data type but are independent, and each is null until its
 * setter is called.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;
import java.util.List;

public class TATStationBean extends CommonResult {
    private String CutoffTime;
    /**
     * Fields are declared as list, list4, list3, list2, but each getter and setter pairs with the
     * field of the same number, so declaration order has no effect.
     */
    private List<Data> list;
    private List<Data> list4;
    private List<Data> list3;
    private List<Data> list2;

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
         * row and column are ints, so a Data whose positions were never set reads 0 for both,
         * which cannot be told apart from a real position 0.
         */
        private int column;
        private String StSection;
        /**
         * Num is text even when it holds a number, so summing it needs parsing first.
         */
        private String Num;
        private int row;
        private String TatHour;
        private String StationCode;

        public int getColumn() {
            return column;
        }

        public String getNum() {
            return Num;
        }

        public int getRow() {
            return row;
        }

        public String getStSection() {
            return StSection;
        }

        public String getStationCode() {
            return StationCode;
        }

        public String getTatHour() {
            return TatHour;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setNum(String num) {
            Num = num;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setStSection(String stSection) {
            StSection = stSection;
        }

        public void setStationCode(String stationCode) {
            StationCode = stationCode;
        }

        public void setTatHour(String tatHour) {
            TatHour = tatHour;
        }
    }

}
