/*
 * Shows the open-account layout with two actions. Back closes the screen. Enroll opens
 * OpenAccountActivity and then closes this screen, so backing out of OpenAccountActivity does not
 * return here.
 */
package com.zentaria.ichat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentaria.dallas_core.activites.PermissionCheckActivity;

public class LoginErrorActivity extends PermissionCheckActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Clicks on any other id are ignored.
        int id = view.getId();
        if (id != R.id.iv_back) {
            if (id == R.id.tv_enroll) {
                startActivity(new Intent(this, OpenAccountActivity.class));
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_open_account);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_enroll).setOnClickListener(this);
    }
}
