/*
 * Declares one no-argument callback, goDownScuess, for implementers to receive.
 */
package com.zentaria.dallas_mo.face;

public interface ImageScrollDownListener {

    void goDownScuess();
}
