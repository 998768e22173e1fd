package com.zentaria.dallas_mo.message.kotlin

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zentaria.dallas_core.fragments.DallasFragment
import com.zentaria.dallas_core.util.LanguageUtil
import com.zentaria.dallas_core.util.date.DateUtil
import com.zentaria.dallas_mo.R

class ScanDownloadFragmentKT : DallasFragment(), View.OnClickListener {
    override fun setLayout(): Any {
        return R.layout.fragment_scan_download
    }

    override fun onBindView(bundle: Bundle?, root: View) {
        val btnBack = root.findViewById<Button>(R.id.btn_back)
        btnBack.setOnClickListener(this)
        val tvVersionName = root.findViewById<TextView>(R.id.tv_version_name)
        // The version name from LanguageUtil gets a "V" prefix, so a name of 1.2 displays as V1.2.
        tvVersionName.text = "V" + LanguageUtil.getVersionName()
        val tvTitle = root.findViewById<TextView>(R.id.title)
        tvTitle.text = resources.getString(R.string.mine_scan_download)
        // The replace below changes every occurrence of the year in the description, not just the
        // first.
        val desc = resources.getString(R.string.about_desc_s)
        val tvDesc = root.findViewById<TextView>(R.id.tv_version_desc)
        // Extend the copyright year to a range ending in the current year
        tvDesc.text = desc.replace(
            "2020",
            "2020-" + DateUtil.getCurrentYear(),
            false
        )
    }

    /**
     * Only the back button registers this listener, so any click here means going back.
     */
    override fun onClick(v: View?) {
        getHostFragment().goBack()
    }

    private var cache: HashMap<Any?, Any?>? = null
    fun clearCache() {
        cache?.clear()
    }

    /**
     * The cache is emptied each time the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
