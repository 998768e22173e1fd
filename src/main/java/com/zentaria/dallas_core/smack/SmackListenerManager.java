package com.zentaria.dallas_core.smack;

import app.chat.invite.ChatListenerManager;

/**
 * The message/invitation listener registry under the name the dallas code uses; it is
 * {@link ChatListenerManager}.
 */
public class SmackListenerManager extends ChatListenerManager {
}
