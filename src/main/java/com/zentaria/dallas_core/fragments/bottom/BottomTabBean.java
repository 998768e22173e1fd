/*
 * Extends MenuBean with a check icon string and two int icon ids, all plain fields set through
 * setters, so both ids stay 0 until set.
 */
package com.zentaria.dallas_core.fragments.bottom;

import com.zentaria.dallas_core.bean.MenuBean;

public final class BottomTabBean extends MenuBean {
    private String checkIcon;
    private int checkIconId;
    private int iconId;

    public BottomTabBean() {
    }

    public String getCheckIcon() {
        return this.checkIcon;
    }

    public int getCheckIconId() {
        return this.checkIconId;
    }

    public int getIconId() {
        return this.iconId;
    }

    @Override
    public String toString() {
        // Mixes this class's checkIcon with fields inherited from MenuBean, leaves checkIconId and
        // iconId out of the text, and inserts values without escaping.
        return "{" +
                "\"checkIcon\":\"" + checkIcon + '\"' +
                ",\"menuId\":\"" + menuId + '\"' +
                ", \"menuName\":\"" + menuName + '\"' +
                ", \"icon\":\"" + icon + '\"' +
                ", \"linkType\":\"" + linkType + '\"' +
                ", \"webUrl\":\"" + webUrl + '\"' +
                ", \"androidClass\":\"" + androidClass + '\"' +
                '}';
    }

    public void setCheckIcon(String checkIcon) {
        this.checkIcon = checkIcon;
    }

    public void setCheckIconId(int checkIconId) {
        this.checkIconId = checkIconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
