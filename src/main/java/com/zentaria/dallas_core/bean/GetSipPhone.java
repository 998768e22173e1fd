/*
 * Serializable result object with four string fields and two lists of ListBean rows, List and
 * List2, each reachable both as a public field and through a getter and setter. ListBean holds
 * nine strings, among them inner and outer register IP and port pairs. Personal is the only
 * private member, so it can be reached only through its accessors.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;
import java.util.List;

public class GetSipPhone implements Serializable {
    public String DialogType;
    public String IsOK;
    public String Msg;
    public String ServerIP;

    /**
     * A field named List sits beside the type List; Java keeps type names and field names in
     * separate namespaces, so List<ListBean> in the signatures below still means java.util.List.
     */
    public List<ListBean> List;

    public String getDialogType() {
        return DialogType;
    }

    public String getIsOK() {
        return IsOK;
    }

    public List<ListBean> getList() {
        return List;
    }
    /**
     * Returns the List2 field declared further down, since the order in which fields are declared
     * does not affect method access.
     */
    public List<ListBean> getList2() {
        return List2;
    }

    public String getMsg() {
        return Msg;
    }
    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String dialogType) {
        DialogType = dialogType;
    }

    public void setIsOK(String isOK) {
        IsOK = isOK;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    /**
     * The parameter name matches setList, but this writes List2; the two lists are independent and
     * either may be null.
     */
    public void setList2(List<ListBean> list) {
        List2 = list;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }


    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }
    /**
     * Public like the other fields, so callers can skip setList2 and assign it directly.
     */
    public List<ListBean> List2;

    public static class ListBean implements Serializable {

        /**
         * The only private field in ListBean; the others are public and can also be read or
         * written directly.
         */
        private String Personal;
        public String SipPwd;
        public String Telphone;
        public String InOut;
        public String Inuse;
        public String RegisterOutIp;
        /**
         * Ports are strings, so a caller that connects must parse them and handle null or
         * non-numeric values.
         */
        public String RegisterOutPort;
        public String RegisterInIp;
        public String RegisterInPort;

        public String getInOut() {
            return InOut;
        }

        public String getInuse() {
            return Inuse;
        }

        public String getPersonal() {
            return Personal;
        }

        public String getRegisterInIp() {
            return RegisterInIp;
        }

        public String getRegisterInPort() {
            return RegisterInPort;
        }

        public String getRegisterOutIp() {
            return RegisterOutIp;
        }

        public String getRegisterOutPort() {
            return RegisterOutPort;
        }

        public String getSipPwd() {
            return SipPwd;
        }

        public String getTelphone() {
            return Telphone;
        }

        public void setInOut(String inOut) {
            InOut = inOut;
        }

        public void setInuse(String inuse) {
            Inuse = inuse;
        }

        public void setPersonal(String personal) {
            Personal = personal;
        }

        public void setRegisterInIp(String registerInIp) {
            RegisterInIp = registerInIp;
        }

        public void setRegisterInPort(String registerInPort) {
            RegisterInPort = registerInPort;
        }

        public void setRegisterOutIp(String registerOutIp) {
            RegisterOutIp = registerOutIp;
        }

        public void setRegisterOutPort(String registerOutPort) {
            RegisterOutPort = registerOutPort;
        }

        public void setSipPwd(String sipPwd) {
            SipPwd = sipPwd;
        }

        public void setTelphone(String telphone) {
            Telphone = telphone;
        }
    }


}
