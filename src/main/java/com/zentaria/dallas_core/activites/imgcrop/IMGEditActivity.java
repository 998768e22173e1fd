/*
 * Edits a picture named by a content Uri and hands the result back to the caller. loadBitmap
 * decodes it in two passes, first for its size to pick a power-of-two sample size, then for the
 * pixels. onEditReady makes this activity the click listener of each editor button and enters clip
 * mode when started for a crop. Each editing callback forwards to imageCanvas, and the clip
 * callbacks also refresh the mode buttons and return to operation page 0.
 */
package com.zentaria.dallas_core.activites.imgcrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.imgcrop.core.IMGMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.camera.CropUtils;
import app.imgedit.ImageEditActivity;
import app.imgedit.core.TextItem;

/**
 * The image editor (doodle, mosaic, text, clip, rotate, undo) on the picture of EXTRA_IMAGE_URI.
 * Done saves the edited picture as JPEG to EXTRA_IMAGE_SAVE_PATH and answers RESULT_OK with its
 * file Uri as data; cancel answers RESULT_CANCELED. Started by {@link #crop} it opens in clip mode
 * (the crop step after a photo is taken).
 */
public class IMGEditActivity extends ImageEditActivity {
    /**
     * Extra keys; crop fills all three, and without EXTRA_IMAGE_URI loadBitmap returns null.
     */
    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    public static final String EXTRA_CLIP = "CLIP";
    /** Longest side the picture is decoded at. */
    private static final int MAX_SIDE = 2048;

    /** The editor in clip mode for the picture, saving into the crop folder (CropUtils). */
    public static Intent crop(Context context, Uri picture) {
        return new Intent(context, IMGEditActivity.class).putExtra(EXTRA_IMAGE_URI, picture)
                .putExtra(EXTRA_IMAGE_SAVE_PATH, CropUtils.createCropUri().getPath()).putExtra(EXTRA_CLIP, true);
    }

    @Override
    public Bitmap loadBitmap() {
        Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: no pixels are decoded, only outWidth and outHeight are filled.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Doubles the sample size until the longer side fits MAX_SIDE. A 5000x3000 picture
            // gives 5000, then 2500, then 1250 at size 4, so it loads at about 1250x750. An
            // unreadable stream leaves the size at -1, so the loop never runs and the second
            // decode yields null.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // A fresh stream is opened because the bounds pass has consumed the first one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onEditReady() {
        int[] buttons = {R.id.rb_doodle, R.id.btn_text, R.id.rb_mosaic, R.id.btn_clip, R.id.btn_undo, R.id.tv_done,
                R.id.tv_cancel, R.id.ib_clip_cancel, R.id.ib_clip_done, R.id.tv_clip_reset, R.id.ib_clip_rotate};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        if (getIntent().getBooleanExtra(EXTRA_CLIP, false)) {
            setMode(IMGMode.CLIP);
        }
    }

    /** The mode's button again turns the mode off. */
    @Override
    public void setMode(IMGMode mode) {
        // Picking the current mode again turns it off, so choosing CLIP twice ends in NONE. The
        // operation page follows the mode and is 1 only in CLIP.
        imageCanvas.setMode(imageCanvas.getMode() == mode ? IMGMode.NONE : mode);
        updateModeSelection();
        showOpPage(imageCanvas.getMode() == IMGMode.CLIP ? 1 : 0);
    }

    @Override
    public void onUndo() {
        imageCanvas.undo();
    }

    @Override
    public void onColorPicked(int color) {
        imageCanvas.setPenColor(color);
    }

    @Override
    public void onTextConfirmed(TextItem textItem) {
        imageCanvas.addText(textItem.getText(), textItem.getColor());
    }

    @Override
    public void onDone() {
        String path = getIntent().getStringExtra(EXTRA_IMAGE_SAVE_PATH);
        // Without a save path, the file goes to a new crop location from CropUtils.
        File file = new File(path != null ? path : CropUtils.createCropUri().getPath());
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes the rendered image as JPEG at quality 90. If the write fails, the catch runs
            // and the caller gets RESULT_CANCELED with no data.
            imageCanvas.saveBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClipCancel() {
        // Reverts the frame and the picture, then shows the normal page again, as onClipDone does.
        imageCanvas.cancelClip();
        updateModeSelection();
        showOpPage(0);
    }

    @Override
    public void onClipReset() {
        imageCanvas.resetClip();
    }

    @Override
    public void onClipRotate() {
        imageCanvas.rotate();
    }

    @Override
    public void onClipDone() {
        imageCanvas.doClip();
        updateModeSelection();
        showOpPage(0);
    }
}
