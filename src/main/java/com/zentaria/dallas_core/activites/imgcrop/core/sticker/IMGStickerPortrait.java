package com.zentaria.dallas_core.activites.imgcrop.core.sticker;

/**
 * A sticker (e.g. a text) laid over the edited image: shown with a frame while selected.
 */
public interface IMGStickerPortrait {
    boolean show();

    boolean dismiss();

    boolean isShowing();

    boolean remove();
}
