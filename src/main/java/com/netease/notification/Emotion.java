package com.netease.notification;

/**
 * One emoji of the picker: the phrase the text holds and the picture shown for it.
 */
public class Emotion {

    private String phrase;
    private int drawableId;

    public Emotion(String phrase, int drawableId) {
        this.phrase = phrase;
        this.drawableId = drawableId;
    }

    public String getPhrase() {
        return phrase;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
