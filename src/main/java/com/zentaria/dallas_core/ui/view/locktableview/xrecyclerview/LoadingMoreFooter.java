/*
 * A loading row holding a progress switcher beside a text. setState takes 0 for loading, 1 for
 * done and 2 for no more, and shows the matching hint. The hints stay null until their setters
 * run, so those setters should be called before setState.
 */
package com.zentaria.dallas_core.ui.view.locktableview.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class LoadingMoreFooter extends LinearLayout {

    //===========================================================================================
    //private variable
    //===========================================================================================
    public SimpleViewSwitcher progressView;
    public TextView loadingText;
    public String loadingHint;
    public String noMoreHint;
    public String loadingDoneHint;

    //===========================================================================================
    //constructor
    //===========================================================================================
    public LoadingMoreFooter(Context context) {
        super(context);
        init();
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //===========================================================================================
    //internal method
    //===========================================================================================
    public void init() {
// 设置布局默认属性
        setGravity(Gravity.CENTER);
// 布局参数
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RecyclerView.LayoutParams lets this view serve directly as a full-width RecyclerView
        // item.
        setLayoutParams(lp);
// 进度条
        progressView = new SimpleViewSwitcher(getContext());
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(progressView);
// 文本
        loadingText = new TextView(getContext());
        // Shown only until the first setState call replaces it.
        loadingText.setText("正在加载...");
        LayoutParams ltp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingText.setLayoutParams(ltp);
        addView(loadingText);
    }

    //===========================================================================================
    //public method
    //===========================================================================================
    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    public void setProgressStyle(int style) {
        // -1 表示使用系统ProgressBar
        if (style == -1) {
            // Only -1 swaps in a system ProgressBar; other values keep the current view.
            progressView.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        }
    }

    public void setState(int state) {
        switch (state) {
            case 0: // 加载中
                // Progress is made visible again here because state 2 sets it GONE.
                progressView.setVisibility(View.VISIBLE);
                loadingText.setText(loadingHint);
                setVisibility(View.VISIBLE);
                break;
            case 2: // 没有更多
                loadingText.setText(noMoreHint);
                // GONE removes the progress from the row, so the text is centred on its own.
                progressView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            case 1: // 加载完成
                loadingText.setText(loadingDoneHint);
                // The whole footer is hidden; progressView keeps its own visibility, which the
                // next state 0 sets anyway.
                setVisibility(View.GONE);
                break;
            // Any other value changes nothing.
            default:
        }
    }
}
