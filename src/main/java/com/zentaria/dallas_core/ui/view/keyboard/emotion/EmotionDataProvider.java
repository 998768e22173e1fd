package com.zentaria.dallas_core.ui.view.keyboard.emotion;

import androidx.collection.ArrayMap;

import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.List;

/**
 * The emotion tables under the names the emotion fragments use (see EmotionDataHelper).
 */
public class EmotionDataProvider extends EmotionDataHelper {

    public static ArrayMap<String, Integer> getEmotionMap(EmotionType type) {
        return getEmotionsForType(type);
    }

    /** Names of the emotions, in table order. */
    public static List<String> getTextEmotionNames() {
        return getNameList();
    }

    public static List<String> getPicEmotionNames() {
        return getNameList();
    }
}
