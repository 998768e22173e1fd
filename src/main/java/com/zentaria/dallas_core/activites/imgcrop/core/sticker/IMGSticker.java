/*
 * Joins the sticker and view portrait contracts into one type, adding nothing.
 */
package com.zentaria.dallas_core.activites.imgcrop.core.sticker;

import com.zentaria.dallas_core.activites.imgcrop.core.IMGViewPortrait;

public interface IMGSticker extends IMGStickerPortrait, IMGViewPortrait {


}
