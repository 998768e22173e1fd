/*
 * Builds a black full-screen image view in code and loads the picture from the "pic" argument into
 * it with Glide; tapping the picture pops the screen.
 */
package com.zentaria.dallas_core.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * Shows one picture full screen; the argument "pic" is its URL or file path. A tap closes it.
 */
public class BigPicFragment extends DallasFragment {

    @Override
    public Object setLayout() {
        final ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER scales the whole picture to fit the view and keeps its aspect ratio, so the
        // black background fills the margins.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // With no arguments, pic stays null and is still handed to Glide as the source.
        final String pic = getArguments() == null ? null : getArguments().getString("pic");
        Glide.with(this).load(pic).into((ImageView) rootView);
        rootView.setOnClickListener(v -> pop());
    }
}
