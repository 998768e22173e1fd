/*
 * Lists the four editing modes, with NONE alongside doodle, mosaic and clip.
 */
package com.zentaria.dallas_core.activites.imgcrop.core;

public enum IMGMode {
    NONE,
    DOODLE,
    MOSAIC,
    CLIP
}
