package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * EventBus event for ConnectService: needUpdate tells it to reload the cached group list.
 */
public class ServiceBean implements Serializable {
    private boolean needUpdate;

    public ServiceBean(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
