package com.elvania.crm.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;
import com.netease.notification.Emotion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji: the picker's list, the recently used ones and the pictures in a text.
 */
public class EmojiUtils {

    /** Indexes into the emotion list of the recently used emoji, in the order first used. */
    public static List<Integer> INDEX = new ArrayList<Integer>();

    private static final Pattern PHRASE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /** Every emoji: the phrases of R.array.emotion_phrases with the pictures of R.array.emotion_drawables. */
    public static ArrayList<Emotion> loadEmotions(Context context) {
        String[] phrases = context.getResources().getStringArray(R.array.emotion_phrases);
        TypedArray drawables = context.getResources().obtainTypedArray(R.array.emotion_drawables);
        ArrayList<Emotion> emotions = new ArrayList<Emotion>();
        for (int i = 0; i < phrases.length; i++) {
            emotions.add(new Emotion(phrases[i], drawables.getResourceId(i, 0)));
        }
        drawables.recycle();
        return emotions;
    }

    /** The text with each known phrase such as "[微笑]" shown as its picture, sizePx square. */
    public static SpannableString getExpressionString(String text, int sizePx) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        List<Emotion> emotions = MainApplication.getInstance().getPreferces().getEmotionsList();
        if (emotions == null) {
            return result;
        }
        Matcher matcher = PHRASE.matcher(result);
        while (matcher.find()) {
            for (Emotion emotion : emotions) {
                if (emotion.getPhrase().equals(matcher.group())) {
                    Drawable drawable = MainApplication.getInstance().getResources().getDrawable(emotion.getDrawableId());
                    drawable.setBounds(0, 0, sizePx, sizePx);
                    result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        return result;
    }
}
