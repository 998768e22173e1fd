package com.zentaria.dallas_core.util.speech;

import android.content.Context;

import app.speech.AbstractSpeechRecognizer;

/**
 * Turns a recorded voice message into text; the text (or error text) arrives in onResult.
 * See {@link AbstractSpeechRecognizer}.
 */
public abstract class VoiceToTextTask extends AbstractSpeechRecognizer {

    public VoiceToTextTask(String voicePath, Context context) {
        super(voicePath, context);
    }

    public abstract void onResult(String result);

    @Override
    public void onTextResult(String message) {
        onResult(message);
    }
}
