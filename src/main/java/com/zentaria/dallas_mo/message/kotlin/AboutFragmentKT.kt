/*
 * Shows an about screen that displays the app version and a back button, and fills in the title
 * text; the fragment is its own click listener and registers itself only on the back button.
 */
package com.zentaria.dallas_mo.message.kotlin

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zentaria.dallas_core.fragments.DallasFragment
import com.zentaria.dallas_core.util.AppUtil
import com.zentaria.dallas_mo.R

class AboutFragmentKT:DallasFragment(),View.OnClickListener {
    override fun setLayout(): Any {
        return R.layout.fragment_about
    }

    override fun onBindView(savedInstanceState: Bundle?, root: View) {
        root.findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        val versionName:TextView=root.findViewById(R.id.tv_version_name)
        // Prefixes the version name with "V", so a version name of 1.2 shows as V1.2.
        versionName.text = "V${AppUtil.getVersionName()}"
        root.findViewById<TextView>(R.id.title).text=resources.getString(R.string.mine_about)
    }

    override fun onClick(v: View?) {
        // No view id is checked here, so this handler pops the fragment for any view it is
        // attached to.
        supportDelegate.pop()
    }
}
