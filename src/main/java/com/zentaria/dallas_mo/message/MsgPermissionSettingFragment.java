/*
 * Shows whether the app holds the camera, external-storage write and record-audio permissions, and
 * sends the user to the system app-details screen to change them. The three labels are rechecked
 * on every onResume, so a change made in system settings shows up when the user comes back. Each
 * label reads permission_02 in gray when granted and permission_01 in the theme color otherwise.
 */
package com.zentaria.dallas_mo.message;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_mo.R;

public class MsgPermissionSettingFragment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private Button backButton;
    private TextView titleView;
    private TextView cameraText;
    private TextView photosText;
    private TextView microphoneText;

    private LinearLayout cameraLayout;
    private LinearLayout photosLayout;
    private LinearLayout microphoneLayout;

    @Override
    public Object getLayoutId() {
        return R.layout.msg_permission_setting_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        context = getContext();

        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.permission_04));
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);

        cameraText = findView(R.id.tv_camera);
        photosText = findView(R.id.tv_photos);
        microphoneText = findView(R.id.tv_microphone);

        cameraLayout = findView(R.id.ly_camera);
        photosLayout = findView(R.id.ly_photos);
        microphoneLayout = findView(R.id.ly_microphone);

        cameraLayout.setOnClickListener(this);
        photosLayout.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking here, not in onBindView, picks up permission changes made while the user was
        // in system settings; the views already exist because onBindView runs first.
        refreshPermissionStatus();
    }

    private void refreshPermissionStatus(){

        // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED; any result other than
        // granted is shown as not granted.
        int hasCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        // The photos row is driven by the storage write permission, not by a separate media
        // permission.
        int hasExternalStoragePermission = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasRecordAudioPermission = ContextCompat.checkSelfPermission(context,Manifest.permission.RECORD_AUDIO);

        // The same granted/not-granted pattern repeats for each of the three rows below.
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            cameraText.setText(context.getResources().getString(R.string.permission_02));
            cameraText.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            cameraText.setText(context.getResources().getString(R.string.permission_01));
            cameraText.setTextColor(getResources().getColor(R.color.theme));
        }

        if (hasExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            photosText.setText(context.getResources().getString(R.string.permission_02));
            photosText.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            photosText.setText(context.getResources().getString(R.string.permission_01));
            photosText.setTextColor(getResources().getColor(R.color.theme));
        }

        if (hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED) {
            microphoneText.setText(context.getResources().getString(R.string.permission_02));
            microphoneText.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            microphoneText.setText(context.getResources().getString(R.string.permission_01));
            microphoneText.setTextColor(getResources().getColor(R.color.theme));
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ly_camera || id == R.id.ly_photos || id == R.id.ly_microphone) {
            // All three rows open the same screen, since the app cannot change its permissions
            // itself; the user toggles them there.
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A "package" URI with this app's package name makes the settings screen show this
            // app's details.
            intent.setData(Uri.fromParts("package",context.getPackageName(),null));
            startActivity(intent);
        }

    }

}
