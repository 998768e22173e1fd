/*
 * Response wrapper for the personal portal. Besides CommonResult's fields it has DialogType,
 * ServerIP and Type strings and a Data list of entries. Each entry is a key with one name per
 * language and a local selection flag.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 *
 * 个人门户
 */
public class IportalTypeBean extends CommonResult {

    private String DialogType;
    private String ServerIP;
    private String Type;
    /**
     * Named Data rather than List, so its accessors are getData and setData.
     */
    private List<ListBean> Data;

    public String getDialogType() {
        return DialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public String getType() {
        return Type;
    }

    public List<ListBean> getData() {
        return Data;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public void setData(List<ListBean> Data) {
        this.Data = Data;
    }

    public static class ListBean {

        private String key;
        /**
         * One field per language and no fallback here: if the name for the wanted language is
         * null, the reader must pick another field itself.
         */
        private String name_zhCN;
        private String name_vi;
        private String name_en;
        private String name_Tamil;
        private String name_Kannada;
        /**
         * Starts false and changes only through setChick; it is local state kept beside the
         * received fields.
         */
        private boolean isChick = false;

        public String getKey() {
            return key;
        }

        public String getName_zhCN() {
            return name_zhCN;
        }

        public String getName_vi() {
            return name_vi;
        }

        public String getName_en() {
            return name_en;
        }

        public String getName_Tamil() {
            return name_Tamil;
        }

        public String getName_Kannada() {
            return name_Kannada;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setName_zhCN(String name_zhCN) {
            this.name_zhCN = name_zhCN;
        }

        public void setName_vi(String name_vi) {
            this.name_vi = name_vi;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public void setName_Tamil(String name_Tamil) {
            this.name_Tamil = name_Tamil;
        }

        public void setName_Kannada(String name_Kannada) {
            this.name_Kannada = name_Kannada;
        }

        public boolean isChick() {
            return isChick;
        }

        public void setChick(boolean chick) {
            isChick = chick;
        }
    }
}
