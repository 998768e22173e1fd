package com.zentaria.dallas_core.util.Iflytek;

import android.content.Context;

import app.speech.AbstractSpeechRecognizer;

/**
 * Turns a recorded voice message into text; the recognition is {@link AbstractSpeechRecognizer}'s,
 * the text (or error text) arrives in returnWords.
 */
public abstract class IflytekHandle extends AbstractSpeechRecognizer {

    public IflytekHandle(String voicePath, Context context) {
        super(voicePath, context);
    }

    public abstract void returnWords(String words);

    @Override
    public void onTextResult(String message) {
        returnWords(message);
    }
}
