/*
 * Shows a PDF named by the launching intent in a full-screen viewer with an optional watermark.
 * onCreate reads the "filePath" and "fileName" extras, sets the title, prepares the watermark,
 * then builds a RemotePDFViewPager with this activity as its download listener and places it in
 * the root layout. When the download reports success, onSuccess builds a PDFPagerAdapter for the
 * returned location and hands it to the pager. The adapter is closed in onDestroy. Any pause
 * deletes the cache directory and finishes the activity, so the viewer never outlives leaving the
 * screen.
 */
package com.zentaria.dallas_core.activites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.web.WatermarkView;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import app.common2.AppUtils;
import app.util.file.FileUtils2;
import app.prefs.AppPrefs;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;

public class PDFActivity extends Activity implements DownloadFile.Listener {

    public String filePath = "";
    public String fileName = "";

    public RemotePDFViewPager remotePdfViewPager;
    public PDFPagerAdapter pdfAdapter;
    public RelativeLayout rootLayout;
    public TextView titleView;
    public LinearLayout watermarkLayout;

    public WatermarkView waterView1;
    public WatermarkView waterView2;
    public WatermarkView waterView3;
    public WatermarkView waterView4;
    public TextView markText1;
    public TextView markText2;
    public TextView markText3;
    public TextView markText4;
    public TextView markText5;
    public TextView markText6;
    public TextView markText7;
    public TextView markText8;

    /**
     * Set from the "waterMark" extra and false when the extra is absent.
     */
    public boolean watermarkEnabled;

    /**
     * Must run after setContentView because it looks up views. When disabled it returns early, so
     * the watermark and mark-text fields stay null. When enabled, FLAG_SECURE blocks screenshots
     * and display on non-secure screens.
     */
    public final void initWatermark() {
        watermarkEnabled = getIntent().getBooleanExtra("waterMark", false);
        watermarkLayout = (LinearLayout) findViewById(R.id.ll_watermark);
        if (watermarkEnabled) {
            watermarkLayout.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            watermarkLayout.setVisibility(View.GONE);
            return;
        }
        waterView1 = (WatermarkView) findViewById(R.id.water_view1);
        waterView2 = (WatermarkView) findViewById(R.id.water_view2);
        waterView3 = (WatermarkView) findViewById(R.id.water_view3);
        waterView4 = (WatermarkView) findViewById(R.id.water_view4);

        setWatermarkStyle(waterView1, 1);
        setWatermarkStyle(waterView2, 1);
        setWatermarkStyle(waterView3, 1);
        setWatermarkStyle(waterView4, 1);
        markText1 = (TextView) findViewById(R.id.tv_mark1);
        markText2 = (TextView) findViewById(R.id.tv_mark2);
        markText3 = (TextView) findViewById(R.id.tv_mark3);
        markText4 = (TextView) findViewById(R.id.tv_mark4);
        markText5 = (TextView) findViewById(R.id.tv_mark5);
        markText6 = (TextView) findViewById(R.id.tv_mark6);
        markText7 = (TextView) findViewById(R.id.tv_mark7);
        markText8 = (TextView) findViewById(R.id.tv_mark8);

        // The one value from AppPrefs.getEmpNo is written into all eight mark labels.
        String watermark = AppPrefs.getEmpNo();
        markText1.setText(watermark);
        markText2.setText(watermark);
        markText3.setText(watermark);
        markText4.setText(watermark);
        markText5.setText(watermark);
        markText6.setText(watermark);
        markText7.setText(watermark);
        markText8.setText(watermark);
    }

    public final void setWatermarkStyle(WatermarkView view, int style) {
        view.setStyle(style);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pdf);
        // getStringExtra yields null for a missing extra, replacing the "" defaults.
        filePath = getIntent().getStringExtra("filePath");
        fileName = getIntent().getStringExtra("fileName");

        rootLayout = findViewById(R.id.remote_pdf_root);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(fileName);
        initWatermark();
        // Passing this as the listener routes the download's outcome to onFailure,
        // onProgressUpdate and onSuccess below.
        remotePdfViewPager =
                new RemotePDFViewPager(this, filePath, this);
        // The pager is created in code, so it has no view ID until one is assigned here.
        remotePdfViewPager.setId(R.id.pdfViewPager);

        attachPdfView();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Removing the root's existing children first leaves the pager as its only child, at full
     * width and content height.
     */
    public final void attachPdfView() {
        rootLayout.removeAllViewsInLayout();
        rootLayout.addView(remotePdfViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int max) {

    }

    @Override
    public void onSuccess(final String id, final String pdfUrl) {
        // The adapter is kept in pdfAdapter so onDestroy can close it.
        PDFPagerAdapter adapter = new PDFPagerAdapter(this, pdfUrl);
        pdfAdapter = adapter;
        remotePdfViewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the download never succeeded.
        if (pdfAdapter != null) {
            pdfAdapter.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including switching to another app, removes everything under
        // FileUtils2.cachePath and then closes the viewer.
        AppUtils.deleteRecursively(new File(FileUtils2.cachePath));
        finish();
    }

}
