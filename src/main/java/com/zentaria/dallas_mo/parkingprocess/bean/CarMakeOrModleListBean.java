/*
 * Holds a two-level list of car make and model entries plus the IsOK, Msg, DialogType and ServerIP
 * strings. The outer List holds ListBeanX groups, and each group has an Initialism string and its
 * own list of ListBean entries that pair a make with a model. Nothing is built, sorted or checked
 * here, and both list levels stay null until set.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

import java.util.List;

public class CarMakeOrModleListBean {

    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;
    /**
     * A field named List can sit beside the type java.util.List because Java keeps type names and
     * variable names in separate namespaces.
     */
    private List<ListBeanX> List;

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

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this bean.
     */
    public List<ListBeanX> getList() {
        return List;
    }

    public void setList(List<ListBeanX> List) {
        this.List = List;
    }

    public static class ListBeanX {

        private String Initialism;
        private List<ListBean> List;

        public String getInitialism() {
            return Initialism;
        }

        public void setInitialism(String Initialism) {
            this.Initialism = Initialism;
        }

        public List<ListBean> getList() {
            return List;
        }

        public void setList(List<ListBean> List) {
            this.List = List;
        }

        public static class ListBean {

            private String CarMake;
            private String CarModel;

            public String getCarModel() {
                return CarModel;
            }

            public void setCarModel(String carModel) {
                // No "this." is needed because the parameter carModel differs in case from the
                // field CarModel, so the bare name refers to the field.
                CarModel = carModel;
            }

            public String getCarMake() {
                return CarMake;
            }

            public void setCarMake(String CarMake) {
                this.CarMake = CarMake;
            }
        }
    }
}
