/*
 * A serializable wrapper around one word string; wordName is null until set, and no trimming or
 * case folding happens here.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * One sensitive word of the Account-getSensitiveWords reply.
 */
public class SensitiveWordItemBean implements Serializable {
    private String wordName;

    public String getWordName() {
        return wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }
}
