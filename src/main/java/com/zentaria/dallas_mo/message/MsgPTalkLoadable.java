package com.zentaria.dallas_mo.message;

/**
 * The walkie-talkie tab as seen by its container: reload the room list, or show it empty.
 */
public interface MsgPTalkLoadable {
    void loadData();

    void onRefreshEmpty();
}
