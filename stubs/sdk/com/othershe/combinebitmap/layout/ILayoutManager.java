// Stand-in for CombineBitmap (com.othershe.combinebitmap, JitPack only, not served by any registry):
// how the sub pictures of a group head picture are laid out into one bitmap.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;

public interface ILayoutManager {
    /**
     * @param size     width and height of the result, px
     * @param subSize  width and height of each sub picture, px
     * @param gap      gap between sub pictures (and around them), px
     * @param gapColor colour of the gaps / background
     * @param bitmaps  the sub pictures (a null entry leaves its cell empty)
     */
    Bitmap combineBitmap(int size, int subSize, int gap, int gapColor, Bitmap[] bitmaps);
}
