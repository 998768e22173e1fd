package com.zentaria.dallas_mo.parkingprocess.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 * Reply of AppParkingManage-GetParkidOrCarnoInfoSp4: the slot found, cards of key/value rows
 * (List), and the audit reasons (List2).
 */
public class CarSlotSearch extends CommonResult {
    private String Slot;
    private List<Car> List;
    private List<Reason> List2;

    public String getSlot() {
        return Slot;
    }

    public void setSlot(String slot) {
        Slot = slot;
    }

    public List<Car> getList() {
        return List;
    }

    public void setList(List<Car> list) {
        List = list;
    }

    public List<Reason> getList2() {
        return List2;
    }

    public void setList2(List<Reason> list2) {
        List2 = list2;
    }

    /** One card: title, icon, coloured part of the title and its rows. */
    public static class Car {
        private String Name;
        private String Icon;
        private String ColorIndex;
        private String Color;
        private List<KV> List;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String icon) {
            Icon = icon;
        }

        public String getColorIndex() {
            return ColorIndex;
        }

        public void setColorIndex(String colorIndex) {
            ColorIndex = colorIndex;
        }

        public String getColor() {
            return Color;
        }

        public void setColor(String color) {
            Color = color;
        }

        public List<KV> getList() {
            return List;
        }

        public void setList(List<KV> list) {
            List = list;
        }
    }

    /**
     * One row: IsImg picks its kind (0 text, 1 photos, 2 slot edit, 3 remark, 4 photo picker,
     * 5 select, 6 slot grid, 7 licence edit); RightImg is an icon URL, a reason group or a column
     * count depending on the kind; ValIndex "start,end" with ValColor colours part of the value.
     */
    public static class KV {
        private String Name;
        private String Value;
        private String IsImg;
        private String RightImg;
        private String ValColor;
        private String ValIndex;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }

        public String getIsImg() {
            return IsImg;
        }

        public void setIsImg(String isImg) {
            IsImg = isImg;
        }

        public String getRightImg() {
            return RightImg;
        }

        public void setRightImg(String rightImg) {
            RightImg = rightImg;
        }

        public String getValColor() {
            return ValColor;
        }

        public void setValColor(String valColor) {
            ValColor = valColor;
        }

        public String getValIndex() {
            return ValIndex;
        }

        public void setValIndex(String valIndex) {
            ValIndex = valIndex;
        }
    }

    /** An audit reason of a group. */
    public static class Reason {
        private String GroupId;
        private String CodeDesc1;

        public String getGroupId() {
            return GroupId;
        }

        public void setGroupId(String groupId) {
            GroupId = groupId;
        }

        public String getCodeDesc1() {
            return CodeDesc1;
        }

        public void setCodeDesc1(String codeDesc1) {
            CodeDesc1 = codeDesc1;
        }
    }
}
