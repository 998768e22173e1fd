// Stand-in for CombineBitmap (com.othershe.combinebitmap, JitPack only, not served by any registry):
// the WeChat-style group head picture: up to 9 square pictures in rows of 1-3, the rows centred
// vertically and a short first row centred horizontally.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class WechatLayoutManager implements ILayoutManager {

    @Override
    public Bitmap combineBitmap(int size, int subSize, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (gapColor == 0) {
            gapColor = 0xFFDDDDDD;
        }
        canvas.drawColor(gapColor);
        int count = bitmaps == null ? 0 : Math.min(9, bitmaps.length);
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int firstRowCount = count - (rows - 1) * columns;
        float top = (size - rows * subSize - (rows - 1) * gap) / 2f;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRowCount : columns;
            float left = (size - inRow * subSize - (inRow - 1) * gap) / 2f;
            for (int col = 0; col < inRow; col++, index++) {
                Bitmap bitmap = bitmaps[index];
                if (bitmap != null) {
                    RectF dst = new RectF(left, top, left + subSize, top + subSize);
                    canvas.drawBitmap(bitmap, centreSquare(bitmap), dst, null);
                }
                left += subSize + gap;
            }
            top += subSize + gap;
        }
        return result;
    }

    private static Rect centreSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        return new Rect(x, y, x + side, y + side);
    }
}
