/*
 * Maps each emotion set of the chat keyboard to the drawable of its tab and the class of the
 * fragment that shows its page; the two getters return these as given, and the enum keeps no other
 * state.
 */
package com.zentaria.dallas_core.util.msgutil.emoji;

import com.zentaria.dallas_core.R;

import app.ui.emotion.EmotionGifFragment;
import app.ui.emotion.EmotionHandFragment;
import app.ui.emotion.EmotionKeyboardFragment;
import app.ui.emotion.EmotionObjectFragment;
import app.ui.emotion.EmotionPicTextFragment;
import app.ui.emotion.EmotionSymbolFragment;

/**
 * The emotion sets of the chat keyboard: the tab icon and the page fragment of each set.
 */
public enum EmotionType {
    EMOTION_TYPE_CLASSIC(R.drawable.ic_emotion_classic, EmotionKeyboardFragment.class),
    EMOTION_TYPE_MAOMI(R.drawable.ic_emotion_maomi, EmotionSymbolFragment.class),
    EMOTION_TYPE_PIC(R.drawable.ic_emotion_pic, EmotionObjectFragment.class),
    EMOTION_TYPE_TEXT(R.drawable.ic_emotion_text, EmotionPicTextFragment.class),
    EMOTION_TYPE_CAT(R.drawable.ic_emotion_cat, EmotionHandFragment.class),
    EMOTION_TYPE_GIF(R.drawable.ic_emotion_gif, EmotionGifFragment.class),
    EMOTION_TYPE_MORE(R.drawable.ic_emotion_more, EmotionPicFragment.class);

    private final int emotionTypeIcon;
    /**
     * Typed as Class<?>, so the compiler does not check that each entry is a fragment class.
     */
    private final Class<?> fragmentClass;

    EmotionType(int emotionTypeIcon, Class<?> fragmentClass) {
        this.emotionTypeIcon = emotionTypeIcon;
        this.fragmentClass = fragmentClass;
    }

    public int getEmotionTypeIcon() {
        return emotionTypeIcon;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }
}
