/*
 * Integer codes 0 to 5 for text, voice and photo chat messages, three FROM and three TO.
 */
package com.zentaria.dallas_mo.bean;

public interface ChatMessgeType {
    public int TEXT_MSG_FROM = 0;
    int VOICE_MSG_FROM = 1;
    int PHOTO_MSG_FROM = 2;
    int TEXT_MSG_TO = 3;
    int VOICE_MSG_TO = 4;
    int PHOTO_MSG_TO = 5;
}
