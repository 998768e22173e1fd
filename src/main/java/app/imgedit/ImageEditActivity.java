/*
 * Base screen for editing an image: subclasses supply the bitmap and implement the abstract
 * actions, while this class inflates the layout, binds the views and routes clicks to those
 * actions. onCreate calls loadBitmap first and finishes at once on null. Otherwise bindViews must
 * run before the canvas receives the bitmap, and onEditReady runs last as a hook.
 * updateModeSelection mirrors the canvas mode into the radio buttons and sub-operation panel. The
 * text dialog hides the operation bar while it is showing.
 */
package app.imgedit;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.imgcrop.core.IMGMode;
import com.zentaria.dallas_core.activites.imgcrop.view.IMGColorGroup;
import com.zentaria.dallas_core.activites.imgcrop.view.IMGView;

/**
 * Subclasses must also implement onTextConfirmed from ImageTextDialog.TextConfirmListener, because
 * this class only passes itself to the dialog.
 */
public abstract class ImageEditActivity extends Activity implements View.OnClickListener, ImageTextDialog.TextConfirmListener
        , RadioGroup.OnCheckedChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * get bitmap for edit
     *
     * @return bitmap to edit, or null to finish
     */
    public abstract Bitmap loadBitmap();

    /**
     * set edit mode,see {@link IMGMode}
     *
     * @param mode mode
     */
    public abstract void setMode(IMGMode mode);

    /**
     * called when the undo button is clicked
     */
    public abstract void onUndo();


    public abstract void onColorPicked(int color);


    public abstract void onDone();

    public abstract void onCancel();

    public abstract void onClipCancel();

    public abstract void onClipReset();

    public abstract void onClipRotate();


    public abstract void onClipDone();


    /**
     * image canvas
     */
    public IMGView imageCanvas;

    /**
     * mode radio buttons group
     */
    public RadioGroup modeGroup;


    /**
     * fist level operate page
     */
    public ViewSwitcher opSwitcher;
    public IMGColorGroup colorGroup;
    public ImageTextDialog textDialog;

    /**
     * sub operate page
     */
    public ViewSwitcher opSubSwitcher;
    public View subOpLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bitmap is loaded before setContentView so a null result ends the activity without
        // inflating the layout.
        Bitmap bitmap = loadBitmap();
        if (null == bitmap) {
            finish();
        } else {
            setContentView(R.layout.image_edit_activity);
            bindViews();

            imageCanvas.setImageBitmap(bitmap);
            onEditReady();
        }
    }

    /**
     * Empty hook, run once after the bitmap is on the canvas, for subclasses to finish their
     * setup.
     */
    public void onEditReady() {
    }

    public final void bindViews() {
        imageCanvas = (IMGView) findViewById(R.id.image_canvas);
        modeGroup = (RadioGroup) findViewById(R.id.rg_modes);
        opSwitcher = (ViewSwitcher) findViewById(R.id.vs_op);
        opSubSwitcher = (ViewSwitcher) findViewById(R.id.vs_op_sub);
        colorGroup = (IMGColorGroup) findViewById(R.id.cg_colors);
        // Only the color group reports checked changes to this activity; modeGroup gets no
        // listener here, so its checks never reach onCheckedChanged.
        colorGroup.setOnCheckedChangeListener(this);
        subOpLayout = findViewById(R.id.layout_op_sub);
    }

    public void showTextDialog() {
        // The dialog is created lazily and then reused. It registers this activity for show and
        // dismiss so the operation bar can be hidden in between.
        if (null == textDialog) {
            textDialog = new ImageTextDialog(this, this);
            textDialog.setOnShowListener(this);
            textDialog.setOnDismissListener(this);
        }
        textDialog.show();
    }

    public void showOpPage(int which) {
        // A negative index is ignored and the current page stays displayed.
        if (which >= 0)
            opSwitcher.setDisplayedChild(which);
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's current color instead of the checked id i, so subclasses receive a
        // color value.
        int color = colorGroup.getCheckColor();
        onColorPicked(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_doodle) {
            setMode(IMGMode.DOODLE);
        } else if (id == R.id.btn_text) {
            showTextDialog();
        } else if (id == R.id.rb_mosaic) {
            setMode(IMGMode.MOSAIC);
        } else if (id == R.id.btn_clip) {
            setMode(IMGMode.CLIP);
        } else if (id == R.id.btn_undo) {
            onUndo();
        } else if (id == R.id.tv_done) {
            onDone();
        } else if (id == R.id.tv_cancel) {
            onCancel();
        } else if (id == R.id.ib_clip_cancel) {
            onClipCancel();
        } else if (id == R.id.ib_clip_done) {
            onClipDone();
        } else if (id == R.id.tv_clip_reset) {
            onClipReset();
        } else if (id == R.id.ib_clip_rotate) {
            onClipRotate();
        }
    }

    /**
     * sync mode buttons and sub operate page with the canvas mode
     */
    public void updateModeSelection() {
        IMGMode mode = imageCanvas.getMode();
        switch (mode) {
            // NONE clears the buttons and hides the sub panel. CLIP and any other mode fall to
            // default and leave both unchanged.
            case NONE:
                modeGroup.clearCheck();
                showSubOpPage(-1);
                break;
            case DOODLE:
                modeGroup.check(R.id.rb_doodle);
                showSubOpPage(0);
                break;
            case MOSAIC:
                modeGroup.check(R.id.rb_mosaic);
                showSubOpPage(1);
                break;
            default:
                break;
        }
    }

    public void showSubOpPage(int i) {
        // Index -1 hides the panel; 0 shows the doodle page and 1 the mosaic page, as
        // updateModeSelection passes them.
        if (i < 0) {
            subOpLayout.setVisibility(View.GONE);
        } else {
            opSubSwitcher.setDisplayedChild(i);
            subOpLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        opSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        opSwitcher.setVisibility(View.VISIBLE);
    }
}
