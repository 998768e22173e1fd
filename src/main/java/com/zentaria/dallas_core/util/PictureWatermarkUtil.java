/*
 * Stamps a faint, repeated two-line text watermark across a bitmap. Both public methods copy the
 * source into a mutable bitmap, rotate a canvas on it by -45 degrees and tile the lines in
 * staggered rows, using DPorSP to turn dp and sp sizes into pixels for the current display.
 * getMarkTextFile puts a fixed first line above the caller's text and hands the result to
 * bitmapToFile, which saves it as a JPEG in the app cache and returns the File. getMarkTextFileStr
 * takes both lines from the caller, draws them smaller and fainter, and returns the Bitmap. A null
 * input, or an OutOfMemoryError while drawing, yields null.
 */
package com.zentaria.dallas_core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片水印
 */

public class PictureWatermarkUtil {

    /**
     * Returns the watermarked copy saved as a JPEG file, or null when bitmap is null or the copy
     * runs out of memory; the source bitmap itself is never drawn on.
     */
    public static File getMarkTextFile(Context mContext, Bitmap bitmap, String str) {

        Bitmap markBitmap = null;

        File mFile = null;

        if (null != bitmap) {
            List<String> mTextString = new ArrayList<String>();
            mTextString.add("         机密文件 禁止外传");
            mTextString.add(str);
            int mTextColor = Color.parseColor("#AEAEAE");
            int mTextColorA = 30;
            int mTextSize = 6;
            int mX = DPorSP(mContext, true, 15);
            int mY = DPorSP(mContext, true, 40);


            // mTextSpaceY is the gap between the lines of one block, and mTextSpaceYY is the row
            // step, which grows with the number of lines; for example, 2 lines give 2*6+50 = 62
            // dp, which is 124 px at density 2.
            int mTextSpaceY = DPorSP(mContext, true, 8);

            int mTextSpaceYY = DPorSP(mContext, true, mTextString.size() * mTextSize + 50);
            // The horizontal step between blocks is twice the first line's width, which leaves a
            // gap one text width wide that the alternate rows fill.
            float mTextDensity = 2;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int sideLength;

            // Uses the diagonal of a square on the longer side so the rows still cover the image
            // after the canvas is rotated; for example, 1000 x 600 gives sqrt(2,000,000) = 1414.
            if (width > height) {
                sideLength = (int) Math.sqrt(width * width * 2);
            } else {
                sideLength = (int) Math.sqrt(height * height * 2);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // rect is never filled by a text-bounds call, so strwid and strhei are 0 and the row
            // step is mTextSpaceYY alone.
            Rect rect = new Rect();
            paint.setTextSize(DPorSP(mContext, false, mTextSize));
            int strwid = rect.width();
            int strhei = rect.height();
            Bitmap.Config config = bitmap.getConfig();

            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setColor(mTextColor);
            // This must follow setColor, because setColor also sets the alpha from the colour,
            // which for this grey is fully opaque; the reverse order would draw solid text.
            paint.setAlpha(mTextColorA);

            // getConfig can return null for some bitmap formats, so ARGB_8888 is used then to give
            // copy a valid config.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            try {

                // Canvas needs a mutable copy to draw into, and allocating this copy is the step
                // most likely to throw OutOfMemoryError.
                markBitmap = bitmap.copy(config, true);
                Canvas canvas = new Canvas(markBitmap);
                canvas.save();
                // Rotating about the top-left corner tilts the text up to the right and moves much
                // of the image to negative x, which is why each row starts at -width.
                canvas.rotate(-45);


                int count = 0;

                float textWidth = paint.measureText(mTextString.get(0));

                // The body ends in break, so only the first pass runs; the rows come from the
                // inner loop over j.
                for (int i = 0; i <= sideLength; i += strwid + mTextSpaceYY) {

                    int index = 0;

                    // With the 124 px step and a 1414 px side, rows fall at j = 0, 124, ..., 1364,
                    // which gives 12 rows; count rises once per row.
                    for (int j = 0; j <= sideLength; j = j + strhei + mTextSpaceYY, count++) {

                        // Every second row starts one text width further right, so its blocks fall
                        // into the gaps of the row above and form a staggered pattern.
                        float startX = -width + (index++ % 2) * textWidth;

                        // Both branches draw the same way; count only chooses which one runs.
                        if (count % 2 == 0) {
                            for (float z = startX; z < width; z += textWidth * mTextDensity) {
                                int y_ = 0;
                                // Each block prints its lines top to bottom, mTextSpaceY apart,
                                // offset by mX and mY from the row origin.
                                for (String text : mTextString) {
                                    canvas.drawText(text, mX + z, j + y_ + mY, paint);
                                    y_ += mTextSpaceY;
                                }
                            }
                        } else {
                            for (float z = startX; z < width; z += textWidth * mTextDensity) {
                                int y_ = 0;
                                for (String text : mTextString) {
                                    canvas.drawText(text, mX + z, j + y_ + mY, paint);
                                    y_ += mTextSpaceY;
                                }
                            }
                        }
                    }

                    break;
                }

                canvas.restore();
            } catch (OutOfMemoryError e) {
                if (null != markBitmap && !markBitmap.isRecycled()) {
                    markBitmap.recycle();
                    markBitmap = null;
                }
            }

            if (null != markBitmap) {
                mFile = bitmapToFile(mContext, markBitmap);
            }
        }
        return mFile;

    }

    /**
     * Converts value from dp (isDP true) or from sp to pixels for the current display and
     * truncates the result; for example, 15 dp at density 2.0 gives 30, while sp also follows the
     * user's font scale.
     */
    private static int DPorSP(Context mContext, boolean isDP, int value) {
        if (isDP) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
        } else {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, mContext.getResources().getDisplayMetrics());
        }
    }


    /**
     * Encodes the whole bitmap as a JPEG at quality 100 in memory, then writes it to the cache
     * directory under the current time in milliseconds; two calls in the same millisecond use the
     * same name, and the later one overwrites the earlier. The File is returned even when opening
     * or writing fails, so it may be missing or incomplete.
     */
    private static File bitmapToFile(Context mContext, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        File file = new File(mContext.getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                safeClose(fos);
            }
        }

        return file;
    }

    /**
     * Closes the stream if it is non-null and swallows any IOException thrown by close.
     */
    public static void safeClose(FileOutputStream closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Uses the same tiling as getMarkTextFile, but with both lines from the caller, 2 sp text,
     * alpha 15 and a 4 dp line gap, and it returns the watermarked Bitmap instead of a file; the
     * result is null on null input or OutOfMemoryError.
     */
    public static Bitmap getMarkTextFileStr(Context mContext, Bitmap bitmap, String strFirst, String strSectond) {

        Bitmap markBitmap = null;

        if (null != bitmap) {
            List<String> mTextString = new ArrayList<String>();
            mTextString.add(strFirst);
            mTextString.add(strSectond);
            int mTextColor = Color.parseColor("#AEAEAE");
            int mTextColorA = 15;
            int mTextSize = 2;
            int mX = DPorSP(mContext, true, 15);
            int mY = DPorSP(mContext, true, 40);


            int mTextSpaceY = DPorSP(mContext, true, 4);

            // The row step is 2*2+10 = 14 dp, which is 28 px at density 2, so the rows are much
            // denser than in getMarkTextFile.
            int mTextSpaceYY = DPorSP(mContext, true, mTextString.size() * mTextSize + 10);
            float mTextDensity = 2;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int sideLength;

            if (width > height) {
                sideLength = (int) Math.sqrt(width * width * 2);
            } else {
                sideLength = (int) Math.sqrt(height * height * 2);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect();
            paint.setTextSize(DPorSP(mContext, false, mTextSize));
            int strwid = rect.width();
            int strhei = rect.height();
            Bitmap.Config config = bitmap.getConfig();

            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setColor(mTextColor);
            paint.setAlpha(mTextColorA);


            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            try {

                markBitmap = bitmap.copy(config, true);
                Canvas canvas = new Canvas(markBitmap);
                canvas.save();
                canvas.rotate(-45);


                int count = 0;

                float textWidth = paint.measureText(mTextString.get(0));
                // Falls back to the second line when the first measures zero, for example when it
                // is empty.
                if (textWidth <= 0) {
                    textWidth = paint.measureText(mTextString.get(1));
                }

                // The textWidth > 0 guard is needed because a zero width would make the z step
                // zero and the drawing loop would never end; when both lines are empty, the
                // unmarked copy is returned.
                for (int i = 0; i <= sideLength && textWidth > 0; i += strwid + mTextSpaceYY) {

                    int index = 0;

                    for (int j = 0; j <= sideLength; j = j + strhei + mTextSpaceYY, count++) {

                        float startX = -width + (index++ % 2) * textWidth;

                        if (count % 2 == 0) {
                            for (float z = startX; z < width; z += textWidth * mTextDensity) {
                                int y_ = 0;
                                for (String text : mTextString) {
                                    canvas.drawText(text, mX + z, j + y_ + mY, paint);
                                    y_ += mTextSpaceY;
                                }
                            }
                        } else {
                            for (float z = startX; z < width; z += textWidth * mTextDensity) {
                                int y_ = 0;
                                for (String text : mTextString) {
                                    canvas.drawText(text, mX + z, j + y_ + mY, paint);
                                    y_ += mTextSpaceY;
                                }
                            }
                        }
                    }

                    break;
                }

                canvas.restore();
            } catch (OutOfMemoryError e) {
                if (null != markBitmap && !markBitmap.isRecycled()) {
                    markBitmap.recycle();
                    markBitmap = null;
                }
            }

        }
        return markBitmap;

    }

}
