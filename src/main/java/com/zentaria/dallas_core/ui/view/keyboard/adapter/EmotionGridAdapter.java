package com.zentaria.dallas_core.ui.view.keyboard.adapter;

import android.content.Context;

import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.List;

import emoji.adapter.EmotionAdapter;

/**
 * Grid of emotion images of one type (the dallas_core name of emoji.adapter.EmotionAdapter).
 */
public class EmotionGridAdapter extends EmotionAdapter {
    public EmotionGridAdapter(Context context, List<String> emotions, int itemSize, EmotionType emotionType, boolean padded) {
        super(context, emotions, itemSize, emotionType, padded);
    }
}
