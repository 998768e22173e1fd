/*
 * Holds data for a parking view: the IsOK, Msg, DialogType and ServerIP strings, display strings
 * such as Title, CarsTitle, Info, Type and PromptMessage, an admin-role flag, and three lists with
 * different element types. List holds ListBean rows with index, color and surplus-total strings.
 * List2 holds icon-and-info pairs. List3 holds car entries, each with an icon flag, a make and a
 * license. Every value is text, nothing is computed or validated, and each list stays null until
 * its setter is called.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

import java.util.List;

public class ParkingInfoBean {

    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;
    private String Title;
    /**
     * IsAdminRole is text rather than a boolean, so deciding the role means comparing strings.
     */
    private String IsAdminRole;
    /**
     * This outer Info is a separate field from List2Bean's Info, even though the names match.
     */
    private String Info;
    private String Type;
    private String CarsTitle;
    private String PromptMessage;
    private List<ListBean> List;
    private List<List2Bean> List2;
    private List<List3Bean> List3;

    public String getIsOK() {
        return IsOK;
    }

    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getIsAdminRole() {
        return IsAdminRole;
    }

    public void setIsAdminRole(String IsAdminRole) {
        this.IsAdminRole = IsAdminRole;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getCarsTitle() {
        return CarsTitle;
    }

    public void setCarsTitle(String CarsTitle) {
        this.CarsTitle = CarsTitle;
    }

    public String getPromptMessage() {
        return PromptMessage;
    }

    public void setPromptMessage(String PromptMessage) {
        this.PromptMessage = PromptMessage;
    }

    /**
     * Each list getter returns the stored list itself, not a copy, so callers share it with this
     * bean.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    public List<List2Bean> getList2() {
        return List2;
    }

    public void setList2(List<List2Bean> List2) {
        this.List2 = List2;
    }

    public List<List3Bean> getList3() {
        return List3;
    }

    public void setList3(List<List3Bean> List3) {
        this.List3 = List3;
    }

    public static class ListBean {

        private String NumIdex;
        private String NumColor;
        /**
         * SurplusTotal is a string, so a caller that needs a number must parse it and handle null
         * or non-numeric text.
         */
        private String SurplusTotal;
        private String Color;

        public String getNumIdex() {
            return NumIdex;
        }

        /**
         * The lowercase parameter differs from the capitalized field, so the bare NumIdex on the
         * left refers to the field.
         */
        public void setNumIdex(String numIdex) {
            NumIdex = numIdex;
        }

        public String getNumColor() {
            return NumColor;
        }

        public void setNumColor(String numColor) {
            NumColor = numColor;
        }

        public String getSurplusTotal() {
            return SurplusTotal;
        }

        public void setSurplusTotal(String SurplusTotal) {
            this.SurplusTotal = SurplusTotal;
        }

        public String getColor() {
            return Color;
        }

        public void setColor(String Color) {
            this.Color = Color;
        }
    }

    public static class List2Bean {

        private String Icon;
        private String Info;

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getInfo() {
            return Info;
        }

        public void setInfo(String Info) {
            this.Info = Info;
        }
    }

    public static class List3Bean {

        /**
         * IsIcon is a string flag with no default, so it reads null until setIsIcon runs.
         */
        private String IsIcon;
        private String CarMake;
        private String CarLicense;

        public String getIsIcon() {
            return IsIcon;
        }

        public void setIsIcon(String isIcon) {
            IsIcon = isIcon;
        }

        public String getCarMake() {
            return CarMake;
        }

        public void setCarMake(String CarMake) {
            this.CarMake = CarMake;
        }

        public String getCarLicense() {
            return CarLicense;
        }

        public void setCarLicense(String CarLicense) {
            this.CarLicense = CarLicense;
        }
    }
}
