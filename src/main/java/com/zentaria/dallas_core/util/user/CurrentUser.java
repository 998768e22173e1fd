/*
 * Gives the signed-in user's values under the names the chat and call screens use. Each method is
 * a one-line pass-through to an inherited DallasPreference accessor, and only the group list and
 * guide state can be written here.
 */
package com.zentaria.dallas_core.util.user;

import com.zentaria.dallas_core.util.storage.DallasPreference;

/**
 * The signed-in user as the chat and call screens name it; every value is the one stored in
 * {@link DallasPreference} at sign-in.
 */
public class CurrentUser extends DallasPreference {

    public static String getLanguageSetting() {
        return getLanguageType();
    }



    /**
     * getAccount, getUsername and getJid all return the same stored employee number, so they can
     * never differ.
     */
    public static String getAccount() {
        return getEmpNo();
    }

    public static String getUsername() {
        return getEmpNo();
    }

    public static String getJid() {
        return getEmpNo();
    }



    public static String getDeptCode() {
        return getEmpName();
    }

    public static String getEnglishName() {
        return getEnName();
    }

    public static String getExtension() {
        return getCompanyId();
    }

    public static String getCompanyCode() {
        return getCompanyId();
    }

    public static String getAvatarUrl() {
        return getHeadUrl();
    }

    public static String getGroups() {
        return getGroupData();
    }




    /**
     * Reads the same value that saveGroups writes and getGroups returns.
     */
    public static String getGroupCache() {
        return getGroupData();
    }

    public static void saveGroups(String groups) {
        setGroupData(groups);
    }

    public static String getGuideState() {
        return getContactsGroupTip();
    }

    public static void setGuideState(String state) {
        setContactsGroupTip(state);
    }
}
