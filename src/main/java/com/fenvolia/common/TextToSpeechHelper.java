package com.fenvolia.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import io.reactivex.Single;

public class TextToSpeechHelper {
    /**
     * Emits the engine once it has initialised, or an error when it failed to.
     */
    public static Single<TextToSpeech> getTextToSpeech(Context context) {
        return Single.create(emitter -> {
            TextToSpeech[] engine = new TextToSpeech[1];
            engine[0] = new TextToSpeech(context, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    emitter.onSuccess(engine[0]);
                } else {
                    emitter.onError(new Exception("Text to speech could not start"));
                }
            });
        });
    }
}
