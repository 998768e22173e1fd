/*
 * Starts either a camera capture or a gallery pick for a PermissionCheckFragment, through that
 * fragment's startActivityForResult, so results return to it with request code 4 for the camera
 * and 5 for the gallery. Each launch first sets the open-other-app preference. The capture path
 * stores its output Uri in CaptureUriHolder, so the same location can be read once the camera
 * returns. onClick maps the three dialog buttons to these actions and then cancels the dialog.
 */
package app.camera;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.zentaria.dallas_core.R;

import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

import java.io.File;

//拍照的dialog的点击事件监听类
public class PhotoDialogClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final PermissionCheckFragment fragment;

    public PhotoDialogClickListener(PermissionCheckFragment fragment) {
        this.fragment = fragment;
        // The dialog is built from the fragment's context; onClick cancels it after each button.
        this.dialog = new androidx.appcompat.app.AlertDialog.Builder(fragment.getContext()).create();
    }

    public final void takePhoto() {
        capturePhoto();
    }

    public final String createImageFileName() {
        return FileUtils2.createFileName("IMG", "jpg");
    }

    public final void pickFromGallery() {
        //设置可以打开其他app的标识
        AppPrefs.setOpenOtherApp(true);

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment. startActivityForResult(Intent.createChooser(intent, "选择获取图片的方式"), 5);
    }

    public final void capturePhoto() {
        //设置可以打开其他app的标识
        AppPrefs.setOpenOtherApp(true);
        String fileName = createImageFileName();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String dirPath = FileUtils2.cameraDir;
        // mkdir creates only the last segment of dirPath, not any missing parents.
        if (!new File(dirPath).exists()) {
            new File(dirPath).mkdir();
        }
        File file = new File(dirPath, fileName);

        // From Android N on, the camera gets a content Uri for a new MediaStore row whose DATA
        // column holds the target file path, not a file Uri, and the intent carries the read grant
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //非应用内，为应用外的共享目录创建路径并插入
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            Uri cpUri = fragment.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            CaptureUriHolder.getInstance().setUri(cpUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cpUri);
        } else {
            // Before N, a plain file Uri to the target file is handed to the camera.
            Uri uri = Uri.fromFile(file);
            CaptureUriHolder.getInstance().setUri(uri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        fragment.startActivityForResult(intent, 4);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_dialog_btn_cancel) { // 取消
            dialog.cancel();
        } else if (id == R.id.photo_dialog_btn_take) {
            // 拍照
            capturePhoto();
            dialog.cancel();
        } else if (id == R.id.photo_dialog_btn_native) {
            // 本地选择
            pickFromGallery();
            dialog.cancel();
        }
    }
}
