package com.zentaria.dallas_core.util.msgutil;

/**
 * The functions of the chat keyboard's "more" panel.
 */
public enum KeyBoardMoreFunType {
    FUN_TYPE_IMAGE(0),
    FUN_TYPE_TAKE_PHOTO(1),
    FUN_TYPE_FAST_REPLAY(2),
    FUN_TYPE_VOICE(3),
    FUN_TYPE_RECORD(4),
    FUN_TYPE_FILE(5),
    FUN_TYPE_WORD_CHAIN(6),
    FUN_TYPE_COMPLAINT(7),
    FUN_TYPE_LANDLINE(8),
    FUN_TYPE_SHORTTELNO(9);

    private final int value;

    KeyBoardMoreFunType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The type of a value, null when unknown. */
    public static KeyBoardMoreFunType getFunType(int value) {
        for (KeyBoardMoreFunType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
