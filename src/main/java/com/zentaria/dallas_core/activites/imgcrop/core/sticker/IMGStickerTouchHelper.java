/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentaria.dallas_core.activites.imgcrop.core.sticker;

public class IMGStickerTouchHelper {
}
