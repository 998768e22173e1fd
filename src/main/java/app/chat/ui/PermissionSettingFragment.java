/*
 * Shows whether the app holds the camera, storage and microphone permissions, and sends the user
 * to the system's app details screen to change them. onViewCreated binds the views and click
 * listeners. Every onResume re-reads all three permissions through refreshPermissionStatus, so
 * returning from the settings screen shows the new state. Tapping any of the three rows opens the
 * same settings screen, and the back button pops the fragment.
 */
package app.chat.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import androidx.core.content.ContextCompat;

import app.config.HorizontalAnimFragment;

public class PermissionSettingFragment extends HorizontalAnimFragment implements View.OnClickListener{
    /**
     * Set in onViewCreated; refreshPermissionStatus uses it for the permission checks and strings,
     * and onClick uses it for the package name.
     */
    public Context context;
    public TextView titleText,cameraStatusText,photosStatusText,microphoneStatusText;
    public LinearLayout cameraLayout,photosLayout,microphoneLayout;
    public Button backButton;

    @Override
    public Object setLayout() {
        return R.layout.msg_permission_setting_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking again on each resume is what updates a row after the user grants or revokes a
        // permission in system settings. This relies on onViewCreated having set context and the
        // status views before the first resume.
        refreshPermissionStatus();
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        context = getContext();
        titleText = (TextView) findView(R.id.title);
        titleText.setText(getResources().getString(R.string.permission_04));
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        cameraStatusText = (TextView) findView(R.id.tv_camera);
        photosStatusText = (TextView) findView(R.id.tv_photos);
        microphoneStatusText = (TextView) findView(R.id.tv_microphone);
        cameraLayout = (LinearLayout) findView(R.id.ly_camera);
        photosLayout = (LinearLayout) findView(R.id.ly_photos);
        microphoneLayout = (LinearLayout) findView(R.id.ly_microphone);
        cameraLayout.setOnClickListener(this);
        photosLayout.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
    }

    /**
     * Each of the three checks works the same way: a denied permission shows permission_01 in the
     * theme colour, and any other result shows permission_02 in gray.
     */
    public final void refreshPermissionStatus() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            cameraStatusText.setText(context.getResources().getString(R.string.permission_01));
            cameraStatusText.setTextColor(getResources().getColor(R.color.theme));
        } else {
            cameraStatusText.setText(context.getResources().getString(R.string.permission_02));
            cameraStatusText.setTextColor(getResources().getColor(R.color.text_gray));
        }
        // The photos row reflects WRITE_EXTERNAL_STORAGE; no separate media permission is checked.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            photosStatusText.setText(context.getResources().getString(R.string.permission_01));
            photosStatusText.setTextColor(getResources().getColor(R.color.theme));
        } else {
            photosStatusText.setText(context.getResources().getString(R.string.permission_02));
            photosStatusText.setTextColor(getResources().getColor(R.color.text_gray));

        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            microphoneStatusText.setText(context.getResources().getString(R.string.permission_01));
            microphoneStatusText.setTextColor(getResources().getColor(R.color.theme));
        } else {
            microphoneStatusText.setText(context.getResources().getString(R.string.permission_02));
            microphoneStatusText.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ly_camera || id == R.id.ly_photos || id == R.id.ly_microphone) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:<name>" URI selects this app's own details page rather than the general
            // settings list.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            startActivity(intent);
        }
    }
}
