package com.zentaria.dallas_core.bean.msgbean;

/**
 * EventBus event: chat history was cleared, screens showing records refresh.
 */
public class CancelRecord {
    private int type;

    public CancelRecord(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
